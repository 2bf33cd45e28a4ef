/*
 * Binds a list of CreationModel items to rows, each showing an image loaded by Glide from
 * Constants.ASSEST_PATH plus the item's image path, the item's title and a count of at least two
 * digits. The list is held by reference, so changes to it show only after the owner notifies the
 * adapter. Row taps reach RecyclerItemClick as an adapter position, and the listener looks the
 * item up in its own list.
 */
package com.ralvilia.musiceditor.tools.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ralvilia.musiceditor.tools.R;
import com.ralvilia.musiceditor.tools.interfaces.RecyclerItemClick;
import com.ralvilia.musiceditor.tools.models.CreationModel;
import com.ralvilia.musiceditor.tools.utils.Constants;

import java.util.ArrayList;

public class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.MyView> {
    Context context;
    ArrayList<CreationModel> creationModelArrayList;
    RecyclerItemClick recyclerItemClick;
    public CategoryAdapter(Context context, ArrayList<CreationModel> creationModelArrayList, RecyclerItemClick recyclerItemClick) {
        this.context=context;
        this.creationModelArrayList=creationModelArrayList;
        this.recyclerItemClick=recyclerItemClick;
    }

    @NonNull
    @Override
    public CategoryAdapter.MyView onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        return  new CategoryAdapter.MyView(LayoutInflater.from(viewGroup.getContext()).inflate( R.layout.raw_creation_layout,viewGroup,false));
    }

    @Override
    public void onBindViewHolder(@NonNull CategoryAdapter.MyView myView, int i) {
        Glide.with(context)
                .load(Constants.ASSEST_PATH+creationModelArrayList.get(i).getImagepath())
                .into(myView.image);

        myView.title.setText(creationModelArrayList.get(i).getTiltle());

        // Counts below ten get a leading zero so each count shows at least two digits: a length of
        // 7 becomes "07", while 12 stays "12".
        if (creationModelArrayList.get(i).getLength()<10){

            myView.filecount.setText("0"+String.valueOf(creationModelArrayList.get(i).getLength()));
        }else {
            myView.filecount.setText(String.valueOf(creationModelArrayList.get(i).getLength()));

        }

    }

    @Override
    public int getItemCount() {
        return creationModelArrayList.size();
    }

    public class MyView extends RecyclerView.ViewHolder {
        ImageView image;
        TextView title,filecount;

        public MyView(@NonNull View itemView) {
            super(itemView);
            image=(ImageView)itemView.findViewById(R.id.image);
            title=(TextView)itemView.findViewById(R.id.title);
            filecount=(TextView) itemView.findViewById(R.id.filecount);
            // The listener is set once per holder and reads getAdapterPosition at tap time, so a
            // recycled holder reports the row it shows now.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    recyclerItemClick.onClick(getAdapterPosition());
                }
            });
        }
    }
}
