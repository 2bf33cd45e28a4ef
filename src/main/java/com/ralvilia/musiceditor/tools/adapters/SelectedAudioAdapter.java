/*
 * Shows the user's chosen audio items as rows with name, size, time, type, album art and a play
 * icon, and lets rows be reordered by a drag handle or removed by a swipe. SwipeAndDragHelper
 * calls back into onViewMoved, reallyMoved and onViewSwiped, and these edit musicModels in place
 * and notify the RecyclerView. Play taps, row taps, the new index of the playing item and the
 * remaining count after a swipe all go out through RecyclerItemClick. The isplay flag decides both
 * whether the play button shows and whether index updates are sent.
 */
package com.ralvilia.musiceditor.tools.adapters;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ralvilia.musiceditor.tools.R;
import com.ralvilia.musiceditor.tools.interfaces.RecyclerItemClick;
import com.ralvilia.musiceditor.tools.models.MusicModel;
import com.ralvilia.musiceditor.tools.utils.Constants;
import com.ralvilia.musiceditor.tools.utils.SwipeAndDragHelper;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class SelectedAudioAdapter extends RecyclerView.Adapter<SelectedAudioAdapter.MyViewHolder> implements SwipeAndDragHelper.ActionCompletionContract {
    /**
     * The caller's list reference is kept, so every reorder or removal made here also changes the
     * caller's list.
     */
    public List<MusicModel> musicModels;
    /**
     * Must be set through setTouchHelper before any drag handle is touched, because the handle's
     * touch listener calls startDrag on it directly.
     */
    public ItemTouchHelper itemTouchHelper;
    RecyclerItemClick recyclerItemClick;
    public Context context;
    MediaPlayer mp;
    /**
     * Set once in the constructor; it hides or shows the play button in each holder and turns off
     * played-position updates when false.
     */
    boolean isplay;

    public SelectedAudioAdapter(Context context, List<MusicModel> musicModels, RecyclerItemClick recyclerItemClick, boolean isplay) {
        this.context = context;
        this.musicModels = musicModels;
        this.recyclerItemClick = recyclerItemClick;
        this.isplay = isplay;
    }

    @Override

    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.raw_selected_items, parent, false);
        mp = new MediaPlayer();
        return new MyViewHolder(v);
    }

    @Override

    public void onBindViewHolder(@NonNull final MyViewHolder holder, int position) {
        MusicModel model = musicModels.get(position);
        holder.name.setText(model.getName());
        holder.size.setText(String.valueOf(model.getSize()));
        holder.time.setText(String.valueOf(model.getTime()));
        holder.type.setText(model.getType());

        // The album URL is parsed as a Uri; the song drawable shows while loading and when loading
        // fails.
        Glide.with(context)
                .load(Uri.parse(model.getAlbumurl()))
                .error(R.drawable.song)
                .placeholder(R.drawable.song)
                .into(holder.profile_image);

        holder.drag.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Dragging starts on the press itself, so the handle reorders at once without a
                // long press; returning false lets the event carry on to other handlers.
                if (event.getActionMasked() ==
                        MotionEvent.ACTION_DOWN) {
                    itemTouchHelper.startDrag(holder);
                }
                return false;


            }


        });
        // The animated GIF marks the item whose isPlayed flag is set; every other row gets the
        // static icon.
        if (model.isPlayed()) {
            Glide.with(context).load(Constants.ASSEST_PATH + "play_gif.gif").into(holder.play);
        } else {
            Glide.with(context).load(Constants.ASSEST_PATH + "play.png").into(holder.play);

        }
    }

    @Override
    public int getItemCount() {
        return musicModels.size();
    }


    @Override
    public void onViewMoved(int oldPosition, int newPosition) {
        // The item is copied before it is removed and then reinserted at the target index. For
        // example, moving 0 to 1 in [A,B,C] first gives [B,C] and then [B,A,C].
        MusicModel movedItem = new MusicModel(musicModels.get(oldPosition));
        musicModels.remove(oldPosition);
        musicModels.add(newPosition, movedItem);
        notifyItemMoved(oldPosition, newPosition);
        // Only the dragged item is checked, so the listener hears about a new index only when the
        // playing row itself moved.
        if (isplay && musicModels.get(newPosition).isPlayed()) {
            recyclerItemClick.updateIfPlayedPosition(newPosition);
        }
    }

    @Override
    public void reallyMoved(int fromPosition, int toPosition) {
        // Once the drag ends, every row is rebound so that the bound views match the final order.
        notifyDataSetChanged();
    }

    @Override
    public void onViewSwiped(int position) {
        // Read before removal, because the entry is gone afterwards and deleteSize needs to know
        // whether the removed one was playing.
        boolean isPlayed = musicModels.get(position).isPlayed();
        musicModels.remove(position);
        notifyItemRemoved(position);
        // Rebinds the rows from the removed index on, since each of them has shifted up by one.
        notifyItemRangeChanged(position, musicModels.size());
        // The playing item may have moved up, so its new index goes to the listener as after a drag.
        for (int i = 0; isplay && i < musicModels.size(); i++) {
            if (musicModels.get(i).isPlayed())
                recyclerItemClick.updateIfPlayedPosition(i);
        }
        // Reports the new item count together with whether the swiped item was the playing one.
        recyclerItemClick.deleteSize(musicModels.size(), isPlayed);

    }

    public void setTouchHelper(ItemTouchHelper touchHelper) {
        itemTouchHelper = touchHelper;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView name, size, time, type;
        public ImageView drag, play;
        CircleImageView profile_image;

        public MyViewHolder(View view) {
            super(view);
            name = (TextView) view.findViewById(R.id.name);
            size = (TextView) view.findViewById(R.id.size);
            time = (TextView) view.findViewById(R.id.time);
            type = (TextView) view.findViewById(R.id.type);
            drag = (ImageView) view.findViewById(R.id.drag);
            play = (ImageView) view.findViewById(R.id.play);
            profile_image = (CircleImageView) view.findViewById(R.id.profile_image);
            // Visibility is fixed when the holder is built, because isplay does not change after
            // construction.
            if (isplay) {
                play.setVisibility(View.VISIBLE);

            } else {
                play.setVisibility(View.GONE);

            }


            play.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // getAdapterPosition is read at click time, so the index follows any moves. It
                    // is NO_POSITION while a removal is still animating, and the tap is ignored.
                    if (getAdapterPosition() == RecyclerView.NO_POSITION)
                        return;
                    // The position is read again for each call, so the index passed out is the
                    // row's current one.
                    if (musicModels.get(getAdapterPosition()).isAudioFile()) {
                        recyclerItemClick.onClickPlay(getAdapterPosition(), true);
                    } else {
                        recyclerItemClick.onClickPlay(getAdapterPosition(), false);

                    }


                }
            });
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The current adapter position at tap time is passed through to the listener.
                    recyclerItemClick.onClick(getAdapterPosition());
                }
            });
        }

    }


}
