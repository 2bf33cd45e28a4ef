/*
 * Lists the device's audio files, or its videos when the hosting picker is in video-converter
 * mode, and sends a tapped item to the editing screen chosen by the picker's getValue string. The
 * hosting activity must be an AudioPicker, because it is cast to one both when a row is tapped and
 * in the background task. onActivityCreated starts AsyncTaskRunner, which queries MediaStore off
 * the main thread and appends the results to tempAudioList, the same list the adapter was given in
 * setAdapter. A single MediaPlayer field previews audio rows; each MusicModel's played flag marks
 * the row being previewed, and playingpos records its index so that completion and pause can clear
 * it.
 */
package com.ralvilia.musiceditor.tools.fragments;

import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.ralvilia.musiceditor.tools.R;
import com.ralvilia.musiceditor.tools.activities.AudioConverter;
import com.ralvilia.musiceditor.tools.activities.AudioPicker;
import com.ralvilia.musiceditor.tools.activities.CompressAudio;
import com.ralvilia.musiceditor.tools.activities.Mp3TagEditor;
import com.ralvilia.musiceditor.tools.activities.RemovePart;
import com.ralvilia.musiceditor.tools.activities.ReverseAudio;
import com.ralvilia.musiceditor.tools.activities.SpeedEditor;
import com.ralvilia.musiceditor.tools.activities.SplitAudio;
import com.ralvilia.musiceditor.tools.activities.TrimAudio;
import com.ralvilia.musiceditor.tools.adapters.GalleryAdapter;
import com.ralvilia.musiceditor.tools.interfaces.RecyclerItemClick;
import com.ralvilia.musiceditor.tools.models.MusicModel;
import com.ralvilia.musiceditor.tools.utils.Constants;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements OnCompletionListener so the fragment itself can be registered on each new player that
 * audioPlayer creates.
 */
public class Mp3GalleryFragment extends Fragment implements MediaPlayer.OnCompletionListener {
    public View view;


    RecyclerView recyclerView;
    GalleryAdapter galleryAdapter;
    public ProgressBar progressBar;
    int lastpos = 0;
    /**
     * -1 means no preview has been started yet. It is set only in onClickPlay and is not reset
     * when playback ends, so it can still hold the index of the last previewed row.
     */
    int playingpos = -1;
    /**
     * Replaced by a new instance on every preview in audioPlayer and released in onDestroy.
     */
    public MediaPlayer mp;
    /**
     * Shared by reference with the adapter, so it is changed in place with addAll or setPlayed,
     * followed by notifyDataSetChanged, and is never reassigned after setAdapter runs.
     */
    private List<MusicModel> tempAudioList;
    private static final String TAG = "Mp3GalleryFragment";


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Kept in a field because onActivityCreated finds the progress bar and the list inside
        // this view.
        view = inflater.inflate(R.layout.gallery_fragment, container, false);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        progressBar = view.findViewById(R.id.progressBar);
        recyclerView = view.findViewById(R.id.recycler_view);
        // The task starts before setAdapter creates tempAudioList and galleryAdapter. This works
        // because onPreExecute runs at once and only touches progressBar, while onPostExecute is
        // posted to the main thread and runs after this callback returns.
        new AsyncTaskRunner().execute();
        // This first player has no data source; audioPlayer stops and releases it before it
        // creates a player for the chosen path.
        mp = new MediaPlayer();
        setAdapter();
    }


    // Sets up the RecyclerView and its adapter
    private void setAdapter() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        tempAudioList = new ArrayList<>();
        galleryAdapter = new GalleryAdapter(getActivity(), tempAudioList, new RecyclerItemClick() {
            @Override
            public void updateIfPlayedPosition(int position) {

            }

            @Override
            public void onClick(int position) {
                // A preview of the tapped row is stopped before the app leaves this screen or adds
                // the row to a selection.
                if (tempAudioList.get(position).isPlayed()) {
                    stopplaying(position);
                }
                // The mode string comes from the picker, and a value that matches no case makes
                // the tap do nothing. Each case that launches a screen passes the MusicModel under
                // Constants.PASSMODEL, clears the activities above the target and finishes the
                // picker.
                switch (((AudioPicker) getActivity()).getValue) {
                    case "TRIM_AUDIO": {
                        Intent intent = new Intent(getActivity(), TrimAudio.class);
                        intent.putExtra(Constants.PASSMODEL, tempAudioList.get(position));
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        getActivity().finish();
                        break;
                    }
                    case "IS_AUDIO_CONVETER": {
                        Intent intent = new Intent(getActivity(), AudioConverter.class);
                        intent.putExtra(Constants.PASSMODEL, tempAudioList.get(position));
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        getActivity().finish();
                        break;
                    }
                    // Video-converter mode opens the same AudioConverter screen as audio
                    // conversion.
                    case "IS_VIDEO_CONVERTER": {
                        Intent intent = new Intent(getActivity(), AudioConverter.class);
                        intent.putExtra(Constants.PASSMODEL, tempAudioList.get(position));
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        getActivity().finish();
                        break;
                    }
                    case "CompressAudio": {
                        Intent intent = new Intent(getActivity(), CompressAudio.class);
                        intent.putExtra(Constants.PASSMODEL, tempAudioList.get(position));
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        getActivity().finish();
                        break;
                    }
                    case "SplitAudio": {
                        Intent intent = new Intent(getActivity(), SplitAudio.class);
                        intent.putExtra(Constants.PASSMODEL, tempAudioList.get(position));
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        getActivity().finish();
                        break;
                    }
                    case "ReverseAudio": {
                        Intent intent = new Intent(getActivity(), ReverseAudio.class);
                        intent.putExtra(Constants.PASSMODEL, tempAudioList.get(position));
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        getActivity().finish();
                        break;
                    }
                    case "SpeedEditor": {
                        Intent intent = new Intent(getActivity(), SpeedEditor.class);
                        intent.putExtra(Constants.PASSMODEL, tempAudioList.get(position));
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        getActivity().finish();
                        break;
                    }
                    // Merge and mix modes stay on this screen and only add the item to the
                    // picker's selection, so the user can tap several items one after another.
                    case "MERGE_AUDIO": {
                        fillAudioMultipelList(position);
                        break;
                    }
                    case "IS_MIX_AUDOIO": {
                        fillAudioMultipelList(position);
                        break;
                    }
                    // The tag editor receives only the file path under Constants.FILE_PATH, not
                    // the whole model.
                    case "IS_TAG_EDITOR": {
                        Intent intent = new Intent(getActivity(), Mp3TagEditor.class);
                        intent.putExtra(Constants.FILE_PATH, tempAudioList.get(position).getPath());
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        getActivity().finish();
                        break;
                    }
                    // Remove, mute and volume boost all open RemovePart and differ only in the
                    // value put under Constants.CHECK.
                    case "IS_REMOVE_PART": {
                        Intent intent = new Intent(getActivity(), RemovePart.class);
                        intent.putExtra(Constants.CHECK, Constants.ISREMOVE);
                        intent.putExtra(Constants.PASSMODEL, tempAudioList.get(position));
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        getActivity().finish();
                        break;
                    }
                    case "IS_MUTE_PART": {
                        Intent intent = new Intent(getActivity(), RemovePart.class);
                        intent.putExtra(Constants.CHECK, Constants.ISMUTE);
                        intent.putExtra(Constants.PASSMODEL, tempAudioList.get(position));
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        getActivity().finish();
                        break;
                    }
                    case "IS_VOLUME_BOOSTER": {
                        Intent intent = new Intent(getActivity(), RemovePart.class);
                        intent.putExtra(Constants.CHECK, Constants.ISBOOST);
                        intent.putExtra(Constants.PASSMODEL, tempAudioList.get(position));
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        getActivity().finish();
                        break;
                    }
                }

            }

            @Override
            public void deleteSize(int position, boolean key) {

            }

            @Override
            public void onClickPlay(int position, boolean isAudio) {
                // isAudio chooses between an in-app preview, for audio, and handing the file to an
                // external viewer, for video.
                if (isAudio) {
                    // Pressing play on a row that is already marked played turns it off: its flag
                    // is cleared and the player is stopped.
                    if (tempAudioList.get(position).isPlayed()) {
                        tempAudioList.get(position).setPlayed(false);
                        galleryAdapter.notifyDataSetChanged();
                        if (mp != null && mp.isPlaying()) {
                            mp.stop();
                        }
                    } else {
                        // Every flag is cleared first, so at most one row is marked played. For
                        // example, with row 2 playing, pressing play on row 5 clears row 2, marks
                        // row 5 and sets playingpos to 5.
                        for (int i = 0; i < tempAudioList.size(); i++) {
                            if (tempAudioList.get(i).isPlayed()) {
                                tempAudioList.get(i).setPlayed(false);
                            }
                        }
                        tempAudioList.get(position).setPlayed(true);
                        playingpos = position;
                        audioPlayer(tempAudioList.get(position).getPath());
                        galleryAdapter.notifyDataSetChanged();
                    }
                } else {
                    // The path is parsed as a URI and given the type video/mp4 so that an app that
                    // plays mp4 can take it; setDataAndType sets the data and the type together.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(tempAudioList.get(position).getPath()));
                    intent.setDataAndType(Uri.parse(tempAudioList.get(position).getPath()), "video/mp4");
                    startActivity(intent);

                }
            }
        });
       recyclerView.setAdapter(galleryAdapter);

    }

    // Adds the chosen item to the picker's selection list

    private void fillAudioMultipelList(int position) {
        ((AudioPicker) getActivity()).putSelectAudio(tempAudioList.get(position));

    }

    // Resets the played state when playback completes

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        mediaPlayer.stop();
        // Only the row recorded in playingpos is cleared, and -1 means no preview was ever
        // started.
        if (playingpos != -1) {
            tempAudioList.get(playingpos).setPlayed(false);
            galleryAdapter.notifyDataSetChanged();
        }
    }

    // Loads all videos
    private ArrayList<MusicModel> scanDeviceForMp4Files() {
        MusicModel mp4;
        ArrayList<MusicModel> arrayList = new ArrayList<>();
        Cursor videocursor;
        Uri list;
        String columns[];
        String condition;
        String order;
        // Queries all external videos, newest first by DATE_TAKEN, with no selection filter.
        list = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        columns = new String[]{MediaStore.Video.Media.DATA,
                MediaStore.Video.Media.DATA, MediaStore.Video.Media.SIZE, MediaStore.Video.Media.DISPLAY_NAME, MediaStore.Video.Media.DURATION};
        order = MediaStore.Video.Media.DATE_TAKEN + " DESC";
        videocursor = getActivity().getContentResolver().query(list, columns, null, null, order);
        int pathColumn = videocursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA);
        int nameColumn = videocursor.getColumnIndexOrThrow(MediaStore.Video.Media.DISPLAY_NAME);
        int sizeColumn = videocursor.getColumnIndexOrThrow(MediaStore.Video.Media.SIZE);
        int durationColumn = videocursor.getColumnIndex(MediaStore.Video.Media.DURATION);
        while (videocursor.moveToNext()) {
            String fullPath = videocursor.getString(pathColumn);
            // Rows with a duration of zero are left out.
            if (videocursor.getLong(durationColumn) != 0) {
                try {
                    mp4 = new MusicModel();
                    mp4.setPath(fullPath);
                    mp4.setName(videocursor.getString(nameColumn));
                    long timeInMilliseconds = videocursor.getLong(durationColumn);
                    // The duration is in milliseconds and goes to Constants.GetTimeNew to build
                    // the display text.
                    mp4.setTime(Constants.GetTimeNew(timeInMilliseconds));
                    // SIZE is read as text and parsed; an entry whose value fails to parse is
                    // skipped.
                    mp4.setSize(Constants.getFileSize(Long.parseLong(videocursor.getString(sizeColumn))));
                    // The type is the extension including its dot; for example, /sdcard/a.mp4
                    // gives .mp4.
                    mp4.setType(fullPath.substring(fullPath.lastIndexOf(".")));
                    mp4.setAudioFile(false);
                } catch (NumberFormatException e) {
                    Log.e(TAG, "fn_video: " + e.getMessage());
                    e.printStackTrace();
                    continue;
                }
                // Reached only when no parse failure occurred, because the catch continues to the
                // next row.
                arrayList.add(mp4);
            }
        }
        videocursor.close();
        return arrayList;
    }

    // Checks whether the file contains a video track
    private boolean checkforValidFiles(String path) {
        // Returns true only when the retriever opens the path and reports HAS_VIDEO as yes. Any
        // exception or error while opening is swallowed, and the method then returns false.
        MediaMetadataRetriever metadataRetriever = new MediaMetadataRetriever();
        boolean isMP4 = false;
        try {
            metadataRetriever.setDataSource(path);
            String check = metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO);
            if (check != null && check.equals("yes")) {
                isMP4 = true;
            }
        } catch (Exception ignored) {

        } catch (Error error) {

        }
        return isMP4;
    }

    // Plays an audio item from the list
    public void audioPlayer(String path) {
        try {
            if (mp != null) {
                // The old player is stopped and released before a new one replaces it.
                mp.stop();
                mp.release();
            }
            // MediaPlayer.create returns a player that is already prepared, or null on failure. A
            // null result makes the next call throw, and the catch below logs it.
            mp = MediaPlayer.create(getActivity(), Uri.parse(path));
            mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer player) {
                    mp.start();
                }
            });
            // The completion listener is set on each new player, because listeners do not carry
            // over from the released one.
            mp.setOnCompletionListener(this);
        } catch (Exception e) {
            // Failures are logged and not rethrown, so the caller goes on to refresh the adapter
            // either way.
            Log.e(TAG, "audioPlayer: EEEEE" + e.getMessage());
            e.printStackTrace();
        }
    }

    // Loads all audio files from the media store
    private ArrayList<MusicModel> scanDeviceForMp3Files() {

        ArrayList<MusicModel> musicModelArrayList = new ArrayList<>();
        Uri uri;
        Cursor musicCursor = null;
        uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        // The loop reads these columns by position 0 to 4, so their order here must match the
        // getString and getLong indexes below.
        String[] projection = new String[]{
                MediaStore.Audio.Media.DATA,
                MediaStore.Audio.Media.TITLE,
                MediaStore.Audio.Media.DURATION,
                MediaStore.Audio.Media.SIZE,
                MediaStore.Audio.Media.ALBUM_ID
        };
        try {
            // Returns only rows flagged IS_MUSIC, sorted by display name using the localized
            // collation.
            musicCursor = getActivity().getContentResolver().query(uri, projection,
                    MediaStore.Audio.Media.IS_MUSIC + " != 0",
                    null,
                    MediaStore.Audio.Media.DISPLAY_NAME + " COLLATE LOCALIZED ASC"); //cursor pointing to all resources on storage

            if (musicCursor != null) {
                // The loop has no update clause; moveToNext below advances the cursor before the
                // filter is applied, so rows that are skipped still move the loop forward.
                for (musicCursor.moveToFirst(); !musicCursor.isAfterLast(); ) {
                    String path, title;
                    long duration;
                    long size;
                    long albumId;
                    path = musicCursor.getString(0);
                    title = musicCursor.getString(1);
                    duration = musicCursor.getLong(2);
                    size = musicCursor.getLong(3);
                    albumId = musicCursor.getLong(4);
                    final Uri sArtworkUri = Uri
                            .parse("content://media/external/audio/albumart");
                    Uri albumArtUri = ContentUris.withAppendedId(sArtworkUri, albumId);
                    musicCursor.moveToNext();
                    // .mp3, .aac and .flac must match with their dot, while m4a, wma and wav only
                    // need to end the path. Rows with a null path or zero duration are left out.
                    if ((path != null && (path.endsWith(".mp3") || path.endsWith(".aac") || path.endsWith("m4a") || path.endsWith("wma") || path.endsWith("wav") || path.endsWith(".flac"))) && duration != 0) {
                        MusicModel mp3 = null;

                        try {
                            mp3 = new MusicModel();
                            mp3.setPath(path);
                            mp3.setName(title);
                            //we are getting time in millisecond so we are doing this thing
                            mp3.setTime(Constants.GetTimeNew(duration));
                            // The size is in bytes and goes to Constants.getFileSize for display.
                            mp3.setSize(Constants.getFileSize(size));
                            mp3.setType(path.substring(path.lastIndexOf(".")));
                            mp3.setPlayed(false);
                            mp3.setAudioFile(true);
                            mp3.setAlbumurl(albumArtUri.toString());
                        } catch (NumberFormatException e) {
                            Log.e(TAG, "fn_video: " + e.getMessage());
                            e.printStackTrace();
                        }
                        musicModelArrayList.add(mp3);

                    }
                }
            }
            return musicModelArrayList;
        } catch (Exception e) {
            // An exception during the query or the loop is logged, and the rows collected so far
            // are returned by the last statement.
            Log.e("TAG", e.toString());
        } finally {
            // The cursor is closed on both the normal path and the exception path.
            if (musicCursor != null)
                musicCursor.close();
        }
        return musicModelArrayList;
    }


    // Stops audio playback
    @Override
    public void onPause() {
        super.onPause();
        // Pausing ends any preview and clears the row at playingpos, the row started most recently
        // by onClickPlay.
        if (mp != null && mp.isPlaying()) {
            tempAudioList.get(playingpos).setPlayed(false);
            galleryAdapter.notifyDataSetChanged();
            mp.stop();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the player that audioPlayer created most recently, or the idle one from
        // onActivityCreated if nothing was played.
        if (mp != null) {
            mp.release();
        }
    }

    // Stops playback and clears the played state of the given position
    public void stopplaying(int position) {
        // Clears the flag of the given position rather than playingpos. Nothing changes when the
        // player is not playing, for example after onCompletion has already stopped it and cleared
        // the flag.
        if (mp != null && mp.isPlaying()) {
            tempAudioList.get(position).setPlayed(false);
            galleryAdapter.notifyDataSetChanged();
            mp.stop();
        }
    }

    // Loads the media list in the background
    public class AsyncTaskRunner extends AsyncTask<String, Void, ArrayList<MusicModel>> {
        @Override
        protected ArrayList<MusicModel> doInBackground(String... strings) {
            try {
                // Videos are scanned only when the picker's mode equals Constants.VIDIEO_CONVETER;
                // every other mode, including an unknown one, lists audio.
                if (!((AudioPicker) getActivity()).getValue.equals(Constants.VIDIEO_CONVETER)) {
                    return scanDeviceForMp3Files();
                } else {
                    return scanDeviceForMp4Files();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // null marks a failure; onPostExecute then leaves the list unchanged and only hides
            // the progress bar.
            return null;
        }

        @Override
        protected void onPreExecute() {
            // Runs on the calling thread right after execute, which is why progressBar is assigned
            // before the task starts.
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected void onPostExecute(ArrayList<MusicModel> musicModels) {
            super.onPostExecute(musicModels);
            if (musicModels != null) {
                // Results are appended to the adapter's list on the main thread. The toast appears
                // only when a scan succeeded but found nothing.
                tempAudioList.addAll(musicModels);
                galleryAdapter.notifyDataSetChanged();
                if (tempAudioList.size() == 0) {
                    Toast.makeText(getActivity(), "No Audio File Available..!!", Toast.LENGTH_SHORT).show();
                }
            }
            // The bar is hidden whether the scan succeeded or failed.
            progressBar.setVisibility(View.GONE);
        }
    }


}
