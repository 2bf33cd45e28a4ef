/*
 * Shows media items with name, size, time, type, album art and a play icon, and adds a
 * multi-select mode. A long press starts a support action mode whose callback turns multiSelect on
 * and stores the mode in the static actionMode. While the mode is on, taps toggle positions in
 * selectedItems instead of opening the item through FolderList. Selected rows get a translucent
 * white background, and the menu's delete item hands the selection to FolderList.onMultiDelete.
 * Ending the mode clears the selection and redraws the list.
 */
package com.ralvilia.musiceditor.tools.adapters;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.ActionMode;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ralvilia.musiceditor.tools.R;
import com.ralvilia.musiceditor.tools.interfaces.FolderList;
import com.ralvilia.musiceditor.tools.interfaces.RecyclerItemClick;
import com.ralvilia.musiceditor.tools.models.MusicModel;
import com.ralvilia.musiceditor.tools.utils.Constants;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

public class FolderListAdapter extends RecyclerView.Adapter<FolderListAdapter.MyViewHolder> {

    public List<MusicModel> musicModels;
    public Context context;
    FolderList folderList;
    RecyclerItemClick recyclerItemClick;
    MediaPlayer mp;
    private boolean multiSelect = false;
    /**
     * Holds adapter positions, not models, as boxed Integers. Each position appears at most once,
     * because selectItem toggles it.
     */
    private ArrayList<Integer> selectedItems = new ArrayList<>();
    public FolderListAdapter(Context context, List<MusicModel> musicModels, FolderList folderList, RecyclerItemClick recyclerItemClick) {
        this.context = context;
        this.musicModels =musicModels;
        this.folderList =folderList;
        this.recyclerItemClick =recyclerItemClick;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.raw_gallery_items, parent, false);
        mp = new MediaPlayer();
        return new MyViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        MusicModel model = musicModels.get(position);
        holder.name.setText(model.getName());
        holder.size.setText(String.valueOf(model.getSize()));
        holder.time.setText(String.valueOf(model.getTime()));
        holder.type.setText(String.valueOf(model.getType()));
        // Nothing here sets isPlayed, so the animated icon changes only when the model is updated
        // and the row is rebound.
        if (model.isPlayed()){
            Glide.with(context)
                    .load(Constants.ASSEST_PATH+"play_gif.gif")
                    .into(holder.play);

        }else {
            Glide.with(context)
                    .load(Constants.ASSEST_PATH+"play.png")
                    .into(holder.play);
        }
        // Both branches set a background because holders are reused; without the transparent
        // reset, a recycled row would keep the highlight.
        if (selectedItems.contains(position)) {
            holder.cardcolor.setBackgroundColor(context.getResources().getColor(R.color.whiteopacity));

        } else {
            holder.cardcolor.setBackgroundColor(context.getResources().getColor(android.R.color.transparent));

        }
        // Album art comes from the model's URI string, and the song drawable shows while it loads
        // and when loading fails.
        Glide.with(context)
                .load(Uri.parse(model.getAlbumurl()))
                .error(R.drawable.song)
                .placeholder(R.drawable.song)
                .into(holder.profile_image);
    }

    @Override
    public int getItemCount() {
        return musicModels.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        public TextView name;
        public TextView size;
        public TextView time;
        public TextView type;
        public ImageView play;
        LinearLayout cardcolor;
        CircleImageView profile_image;
        public MyViewHolder(View itemView) {
            super(itemView);
            name=(TextView)itemView.findViewById(R.id.name);
            size=(TextView)itemView.findViewById(R.id.size);
            time=(TextView)itemView.findViewById(R.id.time);
            type=(TextView)itemView.findViewById(R.id.type);
            play=(ImageView)itemView.findViewById(R.id.play);
            cardcolor=(LinearLayout) itemView.findViewById(R.id.cardcolor);
            profile_image=(CircleImageView) itemView.findViewById(R.id.profile_image);
            play.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A row waiting for the next layout has no position, and the tap is ignored.
                    if (getAdapterPosition() == RecyclerView.NO_POSITION)
                        return;
                    // onClickPlay gets the position and whether the item is audio, so one callback
                    // serves both audio and video.
                    if (musicModels.get(getAdapterPosition()).isAudioFile())
                        recyclerItemClick.onClickPlay(getAdapterPosition(),true);
                    else
                        recyclerItemClick.onClickPlay(getAdapterPosition(),false);
                }
            });
           itemView.setOnClickListener(new View.OnClickListener() {
               @Override
               public void onClick(View view) {
                    if (getAdapterPosition() == RecyclerView.NO_POSITION)
                        return;
                   // In multi-select mode a tap toggles the row; otherwise the row is opened
                   // through FolderList.
                   if (multiSelect) {
                       selectItem(getAdapterPosition());
                   } else {
                       folderList.onClick(getAdapterPosition());
                   }
               }
           });

            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    if (getAdapterPosition() == RecyclerView.NO_POSITION)
                        return true;
                    // Starting the mode runs the callback that sets multiSelect, and selectItem
                    // records a position only when multiSelect is already true. Returning true
                    // consumes the long press, so no click follows it.
                    if (!multiSelect) {
                        ((AppCompatActivity) view.getContext()).startSupportActionMode(callback);
                        selectItem(getAdapterPosition());
                    }
                    return true;
                }
            });
        }

        /**
         * The Integer parameter makes remove resolve to remove(Object): toggling 3 in [3, 5]
         * leaves [5], where an int would have been read as index 3. The title then shows the
         * count, such as "1 selected", and the mode finishes once the count reaches zero. The
         * whole list is redrawn to update the highlights.
         */
        void selectItem(Integer item) {
            if (multiSelect) {
                if (selectedItems.contains(item)) {
                    selectedItems.remove(item);
                } else {
                    selectedItems.add(item);
                }
            }
            if (actionMode != null) {
                actionMode.setTitle(selectedItems.size() + " selected");
                if(selectedItems.size() == 0) {
                   actionMode.finish();
                }
            }
            notifyDataSetChanged();
        }
    }

    /**
     * Static, so it is shared by every instance; cleared when the mode ends.
     */
    public static ActionMode actionMode;


    private ActionMode.Callback callback = new ActionMode.Callback() {
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            try {
                multiSelect = true;
                actionMode = mode;
                mode.getMenuInflater().inflate(R.menu.action_menu, menu);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // Returning false reports that the menu was not changed when the mode was prepared.
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            if(item.getItemId() == R.id.delete) {
                // The live selectedItems list is passed, and it is the same list that
                // onDestroyActionMode clears.
                folderList.onMultiDelete(selectedItems);
           }
            return true;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // However the mode ends, this turns multi-select off, drops the shared mode reference,
            // empties the selection and redraws so no highlight stays.
            multiSelect = false;
            actionMode = null;
            mode.finish();
            selectedItems.clear();
            notifyDataSetChanged();
        }
    };
}
