/*
 * Lists the audio files that MediaStore indexes under a named folder, plays them in a bottom
 * sheet, and lets the user share, inspect or delete them. A background task fills
 * musicModelArrayList, the one list that the RecyclerView adapter, the dialogs, the player and the
 * delete code all index by position. Playback uses a single MediaPlayer field plus a one-second
 * Timer that moves the seek bar; closing the sheet or finishing playback releases both. Deletions
 * remove the file and its list entry and are counted, and back navigation returns that count with
 * the incoming position as the activity result.
 */
package com.ralvilia.musiceditor.tools.activities;

import android.content.ActivityNotFoundException;
import android.content.ContentUris;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.design.widget.BottomSheetDialog;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ralvilia.musiceditor.tools.R;
import com.ralvilia.musiceditor.tools.adapters.FolderListAdapter;
import com.ralvilia.musiceditor.tools.interfaces.FolderList;
import com.ralvilia.musiceditor.tools.interfaces.RecyclerItemClick;
import com.ralvilia.musiceditor.tools.models.CreationModel;
import com.ralvilia.musiceditor.tools.models.MusicModel;
import com.ralvilia.musiceditor.tools.utils.Constants;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The activity is both the adapter's FolderList listener (row menu and multi-delete) and the
 * MediaPlayer's completion listener.
 */
public class FolderWiseFile extends AppCompatActivity implements FolderList, android.media.MediaPlayer.OnCompletionListener {
    ProgressBar progressBar;
    /**
     * Set from the launching intent in init and used only by the background scan, where it becomes
     * one path segment of a LIKE pattern.
     */
    String FILE_PATH = "";

    RecyclerView listingview;
    ArrayList<MusicModel> musicModelArrayList;
    FolderListAdapter folderListAdapter;

    MediaPlayer mediaPlayer;
    SeekBar seekBar;
    ImageView fab;
    CreationModel creationModel;
    BottomSheetDialog mBottomSheetDialog;

    long song1time;
    Timer timer;
    RelativeLayout no_data;

    File[] files;

    /**
     * Holds the latest delete confirmation so deleteOperation can dismiss it; the menu and details
     * dialogs use locals of the same name instead.
     */
    AlertDialog dialog;
    /**
     * isdelete turns true on the first successful deletion and decides whether onBackPressed sets
     * a result.
     */
    boolean isdelete = false;
    /**
     * pos is the position passed in the "Pos" extra and sent back unchanged; many methods shadow
     * it with a parameter of the same name. deletecount counts only deletions whose File.delete
     * succeeded.
     */
    int pos, deletecount;

    /**
     * Index of the row last started in the player, -1 until then; onCompletion uses it to clear
     * that row's played flag.
     */
    int playingpos = -1;

    @Override

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_folder_wise_file);
        // init must run first because setupView needs the list, views and progress bar it sets up.
        init();
        setToolbar();
        setupView();
    }

    private void init() {
        musicModelArrayList = new ArrayList<>();
        FILE_PATH = getIntent().getStringExtra(Constants.FILE_PATH);
        // Defaults to 0 when the extra is absent.
        pos = getIntent().getIntExtra("Pos", 0);

        listingview = (RecyclerView) findViewById(R.id.listingview);
        no_data = (RelativeLayout) findViewById(R.id.no_data);

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
    }

    private void setToolbar() {

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setTitle(getIntent().getStringExtra(Constants.TITLE_OF_FOLDER));
        // The built-in up arrow is off; a custom navigation icon routes to onBackPressed so the
        // delete result is still set.
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.back));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }


    private void setupView() {
        // onPreExecute runs inside execute and only needs the progress bar, while onPostExecute
        // runs later on the main thread, after setAdapter below has created the adapter it
        // notifies.
        new AsyncTaskRunner().execute();
        setAdapter();
    }


    private void setAdapter() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext());
        listingview.setLayoutManager(layoutManager);

        // The adapter receives the same list instance, so additions and removals here appear once
        // notifyDataSetChanged is called.
        folderListAdapter = new FolderListAdapter(getApplicationContext(), musicModelArrayList, FolderWiseFile.this, new RecyclerItemClick() {
            @Override
            public void onClick(int pos) {

            }

            @Override
            public void onClickPlay(int pos, boolean isaudio) {
                // Audio rows open the in-app player; other rows hand the path to an external
                // viewer as video/mp4.
                if (isaudio) {
                    // playingpos is recorded before playback so onCompletion can later reset this
                    // row.
                    playingpos = pos;
                    CallMediaPlayer(musicModelArrayList.get(pos).getPath(), pos);
                    folderListAdapter.notifyDataSetChanged();
                } else {
                    // setDataAndType replaces the data from the constructor with the same Uri and
                    // adds the MIME type.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(musicModelArrayList.get(pos).getPath()));
                    intent.setDataAndType(Uri.parse(musicModelArrayList.get(pos).getPath()), "video/mp4");
                    startActivity(intent);
                }
            }

            @Override
            public void updateIfPlayedPosition(int pos) {

            }

            @Override
            public void deleteSize(int i, boolean b) {

            }
        });
        listingview.setAdapter(folderListAdapter);

    }

    /**
     * Shows the empty-state layout when the adapter has no rows; called after loading and after
     * each delete confirmation.
     */
    private void CheckData() {
        if (folderListAdapter.getItemCount() == 0) {
            no_data.setVisibility(View.VISIBLE);

        } else {
            no_data.setVisibility(View.GONE);
        }
    }


    @Override
    public void onCompletion(android.media.MediaPlayer mp) {
        // The sheet's dismiss listener also releases the player, but clearMediaPlayer checks for
        // null and cancelling a Timer twice is harmless, so releasing here as well does not depend
        // on when that listener runs.
        if (mBottomSheetDialog != null)
            mBottomSheetDialog.dismiss();
        clearMediaPlayer();
        // playingpos is not reset, so a later completion touches the same index again.
        if (playingpos != -1) {
            musicModelArrayList.get(playingpos).setPlayed(false);
            folderListAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(int pos) {
        // Opens the share, delete and details menu for the tapped row.
        setupListoperation(pos);
    }


    @Override
    public void onMultiDelete(ArrayList<Integer> position) {

        if (musicModelArrayList != null) {
            // A pos of -1 together with a non-null list tells deleteFile to run in multi-delete
            // mode.
            deleteFile(-1, position);
        }
    }


    /**
     * Each button reads musicModelArrayList.get(pos) when it is clicked, so pos must still be a
     * valid index at that moment.
     */
    private void setupListoperation(final int pos) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = getLayoutInflater().inflate(R.layout.dialog_listoperation, null);
        builder.setView(view);
        Button share, delete, details;
        share = view.findViewById(R.id.share);
        delete = view.findViewById(R.id.delete);
        details = view.findViewById(R.id.details);
        final AlertDialog dialog = builder.create();
        dialog.show();
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareFile(musicModelArrayList.get(pos).getPath());
                dialog.dismiss();
            }
        });


        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteFile(pos, null);
                dialog.dismiss();
            }
        });

        details.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                details(pos);
                dialog.dismiss();
            }
        });
    }


    private void details(final int pos) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = getLayoutInflater().inflate(R.layout.dialog_details, null);
        builder.setView(view);
        TextView title, duration, size, path;
        title = view.findViewById(R.id.title);
        duration = view.findViewById(R.id.duration);
        size = view.findViewById(R.id.size);
        path = view.findViewById(R.id.Path);
        title.setText(musicModelArrayList.get(pos).getName());
        // Size and time are the display strings formatted during the scan.
        size.setText(musicModelArrayList.get(pos).getSize());
        duration.setText(musicModelArrayList.get(pos).getTime());
        path.setText(musicModelArrayList.get(pos).getPath());
        AlertDialog dialog = builder.create();
        dialog.show();
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
    }

    /**
     * Single delete passes a row index and null; multi-delete passes -1 and the selected indexes.
     */
    private void deleteFile(final int pos, final ArrayList<Integer> positions) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = getLayoutInflater().inflate(R.layout.dialog_delete, null);

        LinearLayout ok = (LinearLayout) view.findViewById(R.id.ok);
        LinearLayout cancel = (LinearLayout) view.findViewById(R.id.cancel);

        builder.setView(view);

        // Stored in the field, not a local, so that deleteOperation can close it after a
        // successful deletion.
        dialog = builder.create();
        dialog.show();
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);


        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (positions != null && pos == -1) {
                    // Delete from the highest index down so earlier removals don't shift later positions
                    Collections.sort(positions);
                    Collections.reverse(positions);
                    for (int i = 0; i < positions.size(); i++) {
                        deleteOperation(positions.get(i));
                    }

                } else {
                    deleteOperation(pos);
                }
                // actionMode is a static field on the adapter; finishing it ends selection mode
                // once the rows are gone.
                if (FolderListAdapter.actionMode != null) {
                    FolderListAdapter.actionMode.finish();
                }
                // If no file could be deleted the confirmation stays open, because only
                // deleteOperation dismisses it.
                folderListAdapter.notifyDataSetChanged();
                CheckData();

            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });


    }


    /**
     * List removal, counting and the media refresh happen only when the file exists and
     * File.delete returns true; otherwise the row stays in the list.
     */
    void deleteOperation(int pos) {


        File deleteFile = new File(musicModelArrayList.get(pos).getPath());
        if (deleteFile.exists()) {

            if (deleteFile.delete()) {
                // Runs before remove because it reads the path from the entry that is about to be
                // removed.
                Constants.refreshGallery(musicModelArrayList.get(pos).getPath(), FolderWiseFile.this);

                musicModelArrayList.remove(pos);

                if (!isdelete)
                    isdelete = true;

                deletecount++;
                if (dialog != null) {

                    dialog.dismiss();
                }
                // Redraws after every single removal; the caller redraws once more when all
                // removals are done.
                folderListAdapter.notifyDataSetChanged();

            }
        }


    }

    private void shareFile(String filePath) {
        File myFile = new File(filePath);
        Intent intent_upload = new Intent(Intent.ACTION_SEND);
        // A wildcard type, because shared items may have any of the audio extensions accepted by
        // the scan.
        intent_upload.setType("*/*");
        intent_upload.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        // Grants the receiving app read access to the content Uri produced by FileProvider.
        intent_upload.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // The authority string must match the provider declared for this app; getUriForFile throws
        // IllegalArgumentException for files outside that provider's configured paths.
        intent_upload.putExtra(Intent.EXTRA_STREAM, FileProvider
                .getUriForFile(getApplicationContext(), "com.ralvilia.musiceditor.tools.provider",
                        myFile));

        try {
            startActivity(Intent.createChooser(intent_upload, "Share File "));
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onBackPressed() {
        // With no successful deletion no result is set, so the caller receives RESULT_CANCELED;
        // otherwise the result code is Constants.CREATION_CODE rather than RESULT_OK.
        if (isdelete) {
            Intent resultIntent = new Intent();
            resultIntent.putExtra(Constants.DELETE_TOTAL, deletecount);
            resultIntent.putExtra("Pos", pos);
            setResult(Constants.CREATION_CODE, resultIntent);
        }
        finish();
    }


    public void CallMediaPlayer(final String url, final int pos) {

        // Each call builds a new sheet and reassigns fab and seekBar, which playSong and the timer
        // then use.
        mBottomSheetDialog = new BottomSheetDialog(this);
        final View sheetView = getLayoutInflater().inflate(R.layout.dialog_mediaplayer, null);
        mBottomSheetDialog.setContentView(sheetView);
        mBottomSheetDialog.show();
        final TextView seekBarHint = sheetView.findViewById(R.id.textView);
        TextView name, totaltime;
        name = sheetView.findViewById(R.id.name);
        totaltime = sheetView.findViewById(R.id.total_time);
        fab = sheetView.findViewById(R.id.button);
        seekBar = sheetView.findViewById(R.id.seekbar);
        name.setText(musicModelArrayList.get(pos).getName());
        totaltime.setText(musicModelArrayList.get(pos).getTime());
        // Closing the sheet by swipe or back stops and releases the player, so audio does not go
        // on without controls.
        mBottomSheetDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (mediaPlayer != null)
                    clearMediaPlayer();
            }
        });


        try {
            // The first call finds no player and loads url; later fab taps call playSong again to
            // toggle pause and resume on that same player.
            playSong(url);
        } catch (Exception e) {

            e.printStackTrace();
        }
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playSong(url);
            }
        });


        // Progress values are milliseconds, because playSong sets the seek bar's max to the
        // player's duration.
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            public void onStopTrackingTouch(SeekBar seekBar) {

                // Seeks only when the thumb is released, not on every step of a drag.
                if (mediaPlayer != null)
                    mediaPlayer.seekTo(seekBar.getProgress());
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
                seekBarHint.setVisibility(View.VISIBLE);
            }

            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {

                // fromUser is ignored, so timer-driven updates also show and refresh the hint.
                seekBarHint.setVisibility(View.VISIBLE);


                // Worked examples: progress 9200 ms gives ceil(9.2) = 10 and "0:10"; 61500 ms
                // gives 62 s, minutes 1 and seconds 2, so "1:02"; 0 gives "0:00". Minutes are
                // never split into hours, so 3725 s shows as "62:05".
                int currentPosition = (int) Math.ceil(progress / 1000f);

                if (currentPosition < 10) {


                    seekBarHint.setText("0:0" + currentPosition);

                } else if (currentPosition >= 10 && currentPosition < 60) {

                    seekBarHint.setText("0:" + currentPosition);

                } else if (currentPosition >= 60) {

                    int sec = (currentPosition % 60);


                    if (sec < 10) {

                        seekBarHint.setText((currentPosition / 60) + ":" + "0" + sec);

                    } else {


                        seekBarHint.setText((currentPosition / 60) + ":" + sec);
                    }
                }
            }
        });


    }

    /**
     * Toggles playback when a player exists; otherwise it creates and prepares a player for url.
     * prepare() is synchronous, but its prepared event reaches the OnPreparedListener registered
     * after it on the main thread, which starts playback. Any exception, such as a bad path,
     * closes the sheet, whose dismiss listener releases the player.
     */
    public void playSong(String url) {
        try {

            // An existing player means a toggle request; no player means url still has to be
            // loaded.
            if (mediaPlayer != null) {
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                    fab.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.play_new));
                    // The timer is cancelled on pause, and resume calls startTimer for a new one,
                    // because a cancelled java.util.Timer cannot schedule further tasks.
                    timer.cancel();
                } else {
                    mediaPlayer.start();
                    startTimer();
                    fab.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.pause_new));
                }

            } else {

                if (mediaPlayer == null) {
                    mediaPlayer = new MediaPlayer();
                }
                fab.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.pause_new));
                mediaPlayer.setDataSource(url);
                mediaPlayer.prepare();
                mediaPlayer.setVolume(0.5f, 0.5f);
                mediaPlayer.setLooping(false);
                // With the max in milliseconds, getCurrentPosition can be fed to setProgress
                // unchanged.
                seekBar.setMax(mediaPlayer.getDuration());
                mediaPlayer.setOnCompletionListener(this);
                // The timer starts at once; ticks move the bar only while isPlaying is true.
                startTimer();


                mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        mediaPlayer.start();
                    }
                });


            }

        } catch (Exception e) {
            mBottomSheetDialog.dismiss();
        }
    }

    /**
     * Nulling the field makes the next playSong create a new player instead of toggling a released
     * one; the timer field itself is left in place.
     */
    private void clearMediaPlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        if (timer != null) {
            timer.cancel();
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the player and stops the timer thread when the activity goes away.
        clearMediaPlayer();
    }

    /**
     * Each call replaces the timer field with a new Timer that fires immediately and then every
     * 1000 ms on its own background thread.
     */
    void startTimer() {
        timer = new Timer();
        timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                timerTask();
            }
        }, 0, 1000);
    }


    private void timerTask() {
        // Posts to the UI thread because the seek bar may only be changed there; the null check
        // covers a player released between the tick and this runnable.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                    seekBar.setProgress(mediaPlayer.getCurrentPosition());
                }
            }
        });
    }


    /**
     * An inner class so it can read FILE_PATH and reach the views and adapter of the activity.
     */
    public class AsyncTaskRunner extends AsyncTask<String, Void, ArrayList<MusicModel>> {

        @Override
        protected ArrayList<MusicModel> doInBackground(String... strings) {
            try {
                // The scan catches its own exceptions, so null comes back only if something
                // outside it fails; then the list and empty view are left unchanged.
                return scanDeviceForMp3Files(FILE_PATH);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPreExecute() {
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected void onPostExecute(ArrayList<MusicModel> searchlistModels) {
            super.onPostExecute(searchlistModels);
            if (searchlistModels != null) {

                // Appends to the shared list the adapter already holds rather than replacing it.
                musicModelArrayList.addAll(searchlistModels);
                folderListAdapter.notifyDataSetChanged();
                CheckData();
            }
            progressBar.setVisibility(View.GONE);
        }
    }


    /**
     * Queries MediaStore audio whose DATA path lies in the folder named path (SQL LIKE on
     * "%/path/%"), newest modified first. An empty result or any exception yields an empty list
     * rather than null.
     */
    private ArrayList<MusicModel> scanDeviceForMp3Files(String path) {

        ArrayList<MusicModel> musicSearchList = new ArrayList<>();
        Cursor cursor;


        try {

            String[] projection = {MediaStore.Audio.AudioColumns.DATA, MediaStore.Audio.AudioColumns.TITLE, MediaStore.Audio.AudioColumns.DURATION, MediaStore.Audio.AudioColumns.SIZE, MediaStore.Audio.AudioColumns.ALBUM_ID};
            Uri allsongsuri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
            String selection = MediaStore.Audio.Media.DATA + " like?";
            // Example: path "Music" gives "%/Music/%", which matches
            // "/storage/emulated/0/Music/a.mp3" and also files in deeper folders such as
            // ".../Music/Old/b.mp3".
            String[] selectionArgs = {"%/" + path + "/%"};
            // The sort string is passed through as the ORDER BY clause, so the newest files come
            // first.
            cursor = getApplicationContext().getContentResolver().query(allsongsuri, projection, selection, selectionArgs, "date_modified DESC");
            cursor.getCount();
            if (cursor != null) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    String songLocation = cursor.getString(0);
                    String songName = cursor.getString(1);
                    long songTime = cursor.getLong(2);
                    long size = cursor.getLong(3);
                    long albumId = cursor.getLong(4);
                    // withAppendedId adds the album id as the last path segment, e.g. album 12
                    // gives ".../audio/albumart/12".
                    Uri sArtworkUri = Uri
                            .parse("content://media/external/audio/albumart");
                    Uri uri = ContentUris.withAppendedId(sArtworkUri, albumId);
                    // The cursor advances before the filter, so rejected rows need no separate
                    // step to move on.
                    cursor.moveToNext();
                    // Rows without a DATA value are skipped. The last four suffixes other than
                    // ".flac" are matched without a dot.
                    if (songLocation != null && (songLocation.endsWith(".mp3") || songLocation.endsWith(".aac") || songLocation.endsWith("m4a") || songLocation.endsWith("wma") || songLocation.endsWith("wav") || songLocation.endsWith(".flac"))) {
                        MusicModel musicModel = null;
                        try {
                            musicModel = new MusicModel();
                            musicModel.setPath(songLocation);
                            musicModel.setName(songName);
                            musicModel.setTime(Constants.GetTimeNew(songTime));
                            musicModel.setSize(Constants.getFileSize(size));
                            // Type keeps the dot, e.g. "song.m4a" gives ".m4a".
                            musicModel.setType(songLocation.substring(songLocation.lastIndexOf(".")));
                            musicModel.setPlayed(false);
                            musicModel.setAudioFile(true);
                            musicModel.setAlbumurl(uri.toString());
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }


                        musicSearchList.add(musicModel);
                    }
                }
                cursor.close();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Rows added before an exception stopped the loop are still returned.
        return musicSearchList;
    }
}
