/*
 * Binds media items to the row layout that FolderListAdapter also uses, showing name, size, time,
 * type, a play icon and a round preview. Audio items show album art from a URI, and video items
 * show a frame of the file itself; both fall back to a drawable. Row taps and play-button taps
 * each report the adapter position to RecyclerItemClick, and a play tap also says whether the item
 * is audio. The list is held by reference and is not changed here.
 */
package com.ralvilia.musiceditor.tools.adapters;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ralvilia.musiceditor.tools.R;
import com.ralvilia.musiceditor.tools.interfaces.RecyclerItemClick;
import com.ralvilia.musiceditor.tools.models.MusicModel;
import com.ralvilia.musiceditor.tools.utils.Constants;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.util.List;

public class GalleryAdapter extends RecyclerView.Adapter<GalleryAdapter.MyViewHolder>  {

    public List<MusicModel> musicModels;
    public Context context;
    RecyclerItemClick recyclerItemClick;
    MediaPlayer mp;
    public GalleryAdapter(Context context, List<MusicModel> musicModels, RecyclerItemClick recyclerItemClick) {
        this.context = context;
        this.musicModels =musicModels;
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
        Log.d("TYPE",model.getType());
        holder.type.setText(String.valueOf(model.getType()));
        // Nothing here sets isPlayed, so the animated icon switches only when the model is updated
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
        // Audio rows load album art from the model's URI string, with the song drawable as
        // placeholder and error image.
        if (model.isAudioFile()){


            Glide.with(context)
                    .load(Uri.parse(model.getAlbumurl()))
                    .error(R.drawable.song)
                    .placeholder(R.drawable.song)
                    .into(holder.profile_image);

        }else {
            // Video rows load the file from its path. thumbnail(0.1f) first shows a copy at a
            // tenth of the target size while the full frame loads, and the video drawable covers
            // both loading and failure.
            Glide.with(context)
                    .load(Uri.fromFile(new File(model.getPath())))
                    .thumbnail(0.1f)
                    .placeholder(R.drawable.video)
                    .error(R.drawable.video)
                    .into(holder.profile_image);

        }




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
        CircleImageView profile_image;
        public MyViewHolder(View itemView) {
            super(itemView);
            name=(TextView)itemView.findViewById(R.id.name);
            size=(TextView)itemView.findViewById(R.id.size);
            time=(TextView)itemView.findViewById(R.id.time);
            type=(TextView)itemView.findViewById(R.id.type);
            play=(ImageView)itemView.findViewById(R.id.play);
            profile_image=(CircleImageView) itemView.findViewById(R.id.profile_image);
            play.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A row waiting for the next layout has no position, and the tap is ignored.
                    if (getAdapterPosition() == RecyclerView.NO_POSITION)
                        return;
                    // One callback serves both media kinds, and the boolean tells audio from
                    // video.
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
                       // There is no selection mode here, so every row tap with a valid position
                       // goes straight to RecyclerItemClick.
                       recyclerItemClick.onClick(getAdapterPosition());
               }
           });
        }
    }
}
