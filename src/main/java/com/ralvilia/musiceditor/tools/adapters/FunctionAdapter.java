/*
 * Shows ModelFunction entries as colored cards with a title and an icon, loaded by Glide from
 * Constants.ASSEST_PATH plus the entry's drawable value. The list is kept by reference. Taps
 * report the adapter position to RecyclerItemClick, which maps it back to the entry.
 */
package com.ralvilia.musiceditor.tools.adapters;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ralvilia.musiceditor.tools.R;
import com.ralvilia.musiceditor.tools.interfaces.RecyclerItemClick;
import com.ralvilia.musiceditor.tools.models.ModelFunction;
import com.ralvilia.musiceditor.tools.utils.Constants;

import java.util.ArrayList;

public class FunctionAdapter extends RecyclerView.Adapter<FunctionAdapter.MyViewHolder> {

    public ArrayList<ModelFunction> modelFunctions;
    public Context context;
    RecyclerItemClick recyclerItemClick;
    public FunctionAdapter(Context context, ArrayList<ModelFunction> modelFunctions, RecyclerItemClick recyclerItemClick) {
        this.context = context;
        this.modelFunctions =modelFunctions;
        this.recyclerItemClick =recyclerItemClick;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.raw_function, parent, false);
        return new MyViewHolder(v);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        ModelFunction modelFunction = modelFunctions.get(position);
                 holder.title.setText(modelFunction.getTitle());
                // getColor is passed straight to setCardBackgroundColor, so it must hold a color
                // value, not a resource id.
                holder.card.setCardBackgroundColor(modelFunction.getColor());
            // The drawable value is appended as text to the asset path; it is not loaded as an
            // Android resource.
            Glide.with(context)
                    .load(Constants.ASSEST_PATH+modelFunction.getDrawable())
                    .into(holder.image);

        }




    @Override
    public int getItemCount() {
        return modelFunctions.size();

    }


    public class MyViewHolder extends RecyclerView.ViewHolder {

        public TextView title;
        public ImageView image;
        public CardView card;
        public MyViewHolder(View itemView) {
            super(itemView);
            title=(TextView)itemView.findViewById(R.id.title);
            image=(ImageView)itemView.findViewById(R.id.image);
            card=(CardView)itemView.findViewById(R.id.card);
           // getAdapterPosition is read at tap time, so a reused holder reports the row it shows
           // now.
           itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                            recyclerItemClick.onClick(getAdapterPosition());
                }
           });
        }
    }
}
