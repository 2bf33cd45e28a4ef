/*
 * Runs a file browser list for FileManagerFragment. Each row shows a name, an optional date and an
 * icon: a folder icon for directories, and a song or video icon for files. A stack of folder paths
 * records where the user is. Tapping a folder pushes its path and asks the fragment to reload the
 * listing, and goBack pops the stack and reloads the folder below. Tapping a file is passed to
 * RecyclerItemClick by position, and the path bar on the fragment follows every tap.
 */
package com.ralvilia.musiceditor.tools.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ralvilia.musiceditor.tools.R;
import com.ralvilia.musiceditor.tools.fragments.FileManagerFragment;
import com.ralvilia.musiceditor.tools.interfaces.RecyclerItemClick;
import com.ralvilia.musiceditor.tools.models.FolderHistory;
import com.ralvilia.musiceditor.tools.models.MusicModel;
import com.ralvilia.musiceditor.tools.utils.Constants;

import java.io.File;
import java.util.ArrayList;
import java.util.Stack;

public class FileAdapter extends RecyclerView.Adapter<FileAdapter.MyviewHolder>{
    Context context;
    /**
     * The top of this stack is the folder on screen, and the entry "root" marks the starting
     * listing, which populateRecyclerViewValuesFirstTime rebuilds.
     */
    public Stack<String> folderHistory;
    FolderHistory fh;
    FileManagerFragment fragment;
    RecyclerItemClick recycleItemClick;
    ArrayList<MusicModel> directoryModelsArrayList;
    public FileAdapter(Context context, FileManagerFragment fragment, RecyclerItemClick recyclerItemClick) {
        this.context=context;
        fh=new FolderHistory();
        folderHistory = fh.getHistory();
        this.fragment=fragment;
        this.recycleItemClick=recyclerItemClick;
    }

    /**
     * Replaces the rows and resets the fragment's shared absolutepath list to a new empty one. It
     * does not notify the RecyclerView, so the caller has to. It must run before the first layout,
     * since getItemCount reads this list's size.
     */
    public void setListContent(ArrayList<MusicModel> mediaList) {
        this.directoryModelsArrayList = mediaList;
        FileManagerFragment.absolutepath=new ArrayList<>();

    }



    @Override
    public void onBindViewHolder(@NonNull MyviewHolder holder, int position) {
        MusicModel dmodel = directoryModelsArrayList.get(position);
        holder.filetext.setText(dmodel.getName());
       
        // Zero or negative timestamps show no date.
        if (dmodel.getLastmodified()>0)
            holder.lastmodified.setText(Constants.getFormattedDate(dmodel.getLastmodified(),Constants.df1));
        else
            holder.lastmodified.setText("");

        // The kind of each row is checked on disk at every bind, not stored in the model.
        // Directories hide their size and contents.
        File directory = new File(dmodel.getPath());
        if (directory.isDirectory()) {
            Glide.with(context).load(R.drawable.folder).into(holder.imagetype);
            holder.size.setVisibility(View.GONE);
            holder.contents.setVisibility(View.GONE);
        } else {
            if (dmodel.isAudioFile() ){
                Glide.with(context).load(Constants.ASSEST_PATH+"song.png").into(holder.imagetype);

            }else {
                Glide.with(context).load(Constants.ASSEST_PATH+"video.png").into(holder.imagetype);

            }
            // Holders are reused, so a file row has to set size and contents back to VISIBLE after
            // a folder row may have hidden them.
            holder.size.setText(dmodel.getSize());
            holder.size.setVisibility(View.VISIBLE);
            holder.contents.setVisibility(View.VISIBLE);
        }
    }



    @NonNull
    @Override
    public FileAdapter.MyviewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        LayoutInflater li = LayoutInflater.from(viewGroup.getContext());
        View view = li.inflate(R.layout.raw_folder_items, viewGroup, false);
        FileAdapter.MyviewHolder myviewHolder = new FileAdapter.MyviewHolder(view);
        return myviewHolder;
    }

    @Override
    public int getItemCount() {
        return directoryModelsArrayList.size();
    }
    /**
     * With one entry left this changes nothing and returns true. Otherwise it pops, shows the new
     * top path, reloads that folder and returns false, which it also returns when there is no
     * history. Example: [root, /sdcard, /sdcard/Music] pops to /sdcard and reloads it. The next
     * call pops to root and calls populateRecyclerViewValuesFirstTime, and a third call returns
     * true.
     */
    public boolean goBack() {
        if (folderHistory != null) { // If history exists
            if (folderHistory.size() == 1) {
                return true;
            }

            folderHistory.pop(); // Remove top element
            fragment.path.setText(String.valueOf(folderHistory.peek()));
            if (folderHistory.peek().equals("root")){
                fragment.populateRecyclerViewValuesFirstTime();

            }else fragment.populateRecyclerViewValues(folderHistory.peek());
        }
        return false;
    }

    public class MyviewHolder extends RecyclerView.ViewHolder {
        TextView filetext;
        TextView size;
        RelativeLayout contents;
        ImageView imagetype;
        TextView lastmodified;

        public MyviewHolder(View view) {
            // Stores the itemView in a public final member variable that can be used
            // to access the context from any ViewHolder instance.
            super(view);
            filetext =(TextView) view.findViewById(R.id.pathmain);
            lastmodified=(TextView) view.findViewById(R.id.lastmodified);
            size=(TextView) view.findViewById(R.id.size);
            imagetype=(ImageView)view.findViewById(R.id.image);
            contents=(RelativeLayout) view.findViewById(R.id.contents);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A row whose listing is being replaced has no position until the next layout.
                    if (getAdapterPosition() == RecyclerView.NO_POSITION)
                        return;
                    // An emptied stack is replaced by the one FolderHistory returns before
                    // anything is pushed.
                    if (folderHistory.isEmpty())
                        folderHistory = fh.getHistory();
                    File f = new File(directoryModelsArrayList.get(getAdapterPosition()).getPath());
                    fragment.path.setText(String.valueOf(directoryModelsArrayList.get(getAdapterPosition()).getPath()));

                    // A folder's path is pushed before the fragment reloads, so goBack can return
                    // to the current level.
                    if (f.isDirectory()) {
                        folderHistory.push(f.toString());
                        fragment.populateRecyclerViewValues(f.toString());
                    }else {
                        recycleItemClick.onClick(getAdapterPosition());
                    }

                }
            });

        }
    }
}
