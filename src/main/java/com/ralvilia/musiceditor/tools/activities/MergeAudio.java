/*
 * An Android screen that lets the user preview, reorder and remove a list of audio files and then
 * join them into one mp3 with an FFmpeg binary. The list arrives as a parcelable extra, and its
 * total length in song1time later scales the progress display. Adapter callbacks share one
 * MediaPlayer and the playingpos index, so at most one row is marked as playing. Saving runs a
 * fixed chain: a name dialog, then SavingAudio, which stops the preview, loads the binary and runs
 * the command built from audiolist in its current order. Success opens SavedMp3 and closes this
 * screen.
 */
package com.ralvilia.musiceditor.tools.activities;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.github.hiteshsondhi88.libffmpeg.FFmpegExecuteResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.LoadBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegNotSupportedException;
import com.ralvilia.musiceditor.tools.R;
import com.ralvilia.musiceditor.tools.adapters.SelectedAudioAdapter;
import com.ralvilia.musiceditor.tools.interfaces.CancelTask;
import com.ralvilia.musiceditor.tools.interfaces.RecyclerItemClick;
import com.ralvilia.musiceditor.tools.models.MusicModel;
import com.ralvilia.musiceditor.tools.utils.Constants;
import com.ralvilia.musiceditor.tools.utils.NativeUtils;
import com.ralvilia.musiceditor.tools.utils.Progress_Dialog;
import com.ralvilia.musiceditor.tools.utils.SwipeAndDragHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Scanner;
import java.util.regex.Pattern;

/**
 * The activity is its own completion listener, so audioPlayer can register it to clear the playing
 * row's flag when a preview ends.
 */
public class MergeAudio extends AppCompatActivity implements  MediaPlayer.OnCompletionListener {

    private static final String TAG = "MergeAudio";
    RecyclerView recycler_view;
    Toolbar toolbar;
    SelectedAudioAdapter adapter;
    ArrayList<MusicModel> audiolist;
    /**
     * Index of the row last started for preview; -1 until a row is played, which onCompletion
     * checks before touching the list.
     */
    int playingpos = -1;
    public MediaPlayer mp;
    /**
     * Filled from the name dialog; SavingAudio appends ".mp3", and the command, cancel and gallery
     * paths all read it afterwards.
     */
    public String AudioName = "";
    FFmpeg fFmpeg;
    Progress_Dialog _progressDialog;
    File myDir;
    /**
     * Total length of the files that came in the intent, treated as milliseconds by the progress
     * percentage and by getFormateTime.
     */
    long song1time;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_merge_audio);
        // An empty player exists from the start so the isPlaying checks in stop, pause and save
        // have an object to query before any preview runs.
        mp = new MediaPlayer();
        inIt();
        setToolbar();
        setAdapter();
        // mkdir creates only the last folder level, so the parent of MERGE_PATH must already
        // exist.
        myDir = new File(Constants.MERGE_PATH);
        if (!myDir.exists()) {
            myDir.mkdir();
        }

    }

    private void setToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setTitle("Merge Audio");
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.back));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                onBackPressed();
            }
        });
    }

    private void setAdapter() {
        LinearLayoutManager lLayout = new LinearLayoutManager(this);
        recycler_view.setLayoutManager(lLayout);
        adapter = new SelectedAudioAdapter(this, audiolist, new RecyclerItemClick() {
            @Override
            public void onClick(int position) {

            }

            @Override
            public void onClickPlay(int pos, boolean isPlay) {
                // Only calls with isPlay true act; a second tap on the playing row stops it, while
                // a tap on any other row switches the preview to that row.
                if (isPlay) {
                    if (audiolist.get(pos).isPlayed()) {
                        audiolist.get(pos).setPlayed(false);
                        adapter.notifyDataSetChanged();
                        if (mp != null) {
                            if (mp.isPlaying()) {
                                mp.stop();
                            }
                        }
                    } else {
                        // Clears every other row's flag first so the list never shows two rows as
                        // playing.
                        for (int k = 0; k < audiolist.size(); k++) {
                            if (audiolist.get(k).isPlayed()) {
                                audiolist.get(k).setPlayed(false);
                            }
                        }
                        audiolist.get(pos).setPlayed(true);
                        playingpos = pos;
                        // audioPlayer replaces mp, so the previous preview is released before the
                        // new one starts.
                        audioPlayer(audiolist.get(pos).getPath());
                        adapter.notifyDataSetChanged();
                    }
                }
            }

            @Override
            public void deleteSize(int post, boolean b) {
                // The adapter passes true when the removed item affects playback, and only then is
                // the preview stopped.
                if (b == true) {
                    stopMediaPlayer();
                }

            }

            @Override
            public void updateIfPlayedPosition(int pos) {
                // Lets the adapter report a new index for the playing row, keeping playingpos in
                // step with the list after it changes.
                playingpos = pos;
            }
        }, true);

        // Drag and swipe go through SwipeAndDragHelper on the same adapter; because mergeCommand
        // reads audiolist in order, the order shown on screen is the order of the merged file.
        SwipeAndDragHelper swipeAndDragHelper = new SwipeAndDragHelper(adapter);
        final ItemTouchHelper mItemTouchHelper = new ItemTouchHelper(swipeAndDragHelper);
        adapter.setTouchHelper(mItemTouchHelper);
        recycler_view.setAdapter(adapter);
        mItemTouchHelper.attachToRecyclerView(recycler_view);

    }

    void stopMediaPlayer() {
        if (mp != null) {
            if (mp.isPlaying()) {
                mp.stop();
            }
        }
    }


    private void inIt() {
        recycler_view = (RecyclerView) findViewById(R.id.recycler_view);
        audiolist = new ArrayList<>();

        // Without the extra the list stays empty and song1time stays 0, which later turns off the
        // percentage display.
        if (getIntent() != null && getIntent().getParcelableArrayListExtra(Constants.PASSMODEL) != null) {

            audiolist = getIntent().getParcelableArrayListExtra(Constants.PASSMODEL);


            // Durations are added in list order; files of 60000, 90000 and 30000 give song1time =
            // 180000.
            for (int k = 0; k < audiolist.size(); k++) {
                song1time = song1time + Constants.getSongDuration(audiolist.get(k).getPath());
            }

        }
    }


    /**
     * Stops and releases the current preview and replaces the player, so two previews never play
     * together.
     */
    public void audioPlayer(String path) {
        try {
            if (mp != null) {
                mp.stop();
                mp.release();
            }

            // MediaPlayer.create returns a player that is already prepared; any exception here is
            // logged and swallowed, leaving no preview playing.
            mp = MediaPlayer.create(getApplicationContext(), Uri.parse(path));
            mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

                @Override
                public void onPrepared(MediaPlayer arg0) {
                    mp.start();
                }
            });
            mp.setOnCompletionListener(this);
        } catch (Exception e) {
            Log.e("MergeAudio", "audioPlayer: EEEEE" + e.getMessage());
            e.printStackTrace();
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // The row flag is cleared only when a row was ever started, so the play icons return to
        // their idle state.
        mp.stop();
        if (playingpos != -1) {
            audiolist.get(playingpos).setPlayed(false);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the native player when the screen goes away; the player is not used after this.
        if (mp != null) {
            mp.release();
        }
    }

    public void onPause() {
        super.onPause();
        if (mp != null) {
            if (mp.isPlaying()) {
                // Leaving the screen stops the preview and resets the row icon, so playback never
                // continues in the background.
                audiolist.get(playingpos).setPlayed(false);
                adapter.notifyDataSetChanged();
                mp.stop();
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.action_intent, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
          switch (item.getItemId()) {
            case R.id.action_save:
                     // At least two files are required before the name dialog is shown.
                     if (audiolist.size()>=2){
                         CustumNameDailog();
                     }else {
                         Toast.makeText(MergeAudio.this, "Please Select Minimum Two Audio Files.",
                                 Toast.LENGTH_SHORT).show();
                     }
                break;
            case R.id.addsong:
                // The picker is opened in append mode; its picks come back through
                // onActivityResult and are added to the end of the list.
                Intent i = new Intent(MergeAudio.this, AudioPicker.class);
                i.putExtra(Constants.IS_APPEND_SONG, true);
                i.putExtra(Constants.PASSVALUE, Constants.MERGE_AUDIO);
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivityForResult(i, Constants.SELECT_AUDIO_CODE);
                break;
            case R.id.song:
                Intent intent = new Intent(MergeAudio.this, SavedMp3.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
        }
        return true;
    }

    private void CustumNameDailog() {
        //before inflating the custom alert dialog layout, we will get the current activity viewgroup
        ViewGroup viewGroup = (ViewGroup) findViewById(android.R.id.content);

        //then we will inflate the custom alert dialog xml that we created
        View dialogView = LayoutInflater.from(this).inflate(R.layout.custum_name_dialog, viewGroup, false);

        final TextView cancle = (TextView) dialogView.findViewById(R.id.cancle);
        final TextView ok = (TextView) dialogView.findViewById(R.id.ok);
        final EditText title = (EditText) dialogView.findViewById(R.id.title);
        //Now we need an AlertDialog.Builder object
        AlertDialog.Builder builder = new AlertDialog.Builder(MergeAudio.this);

        //setting the view of the builder to our custom view that we already inflated
        builder.setView(dialogView);

        //finally creating the alert dialog and displaying it
        final AlertDialog alertDialog = builder.create();
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        alertDialog.show();

        // The suggested name is built from the first file's path inside MERGE_PATH with the ".mp3"
        // extension.
        title.setText(Constants.getFilePathofSavedAudio(Constants.MERGE_PATH,
                audiolist.get(0).getPath(), ".mp3"));

        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any non-empty text is accepted as it stands; an empty field keeps the dialog
                // open with a toast.
                if (title.getText().toString().length() > 0) {
                    AudioName = title.getText().toString();
                    alertDialog.dismiss();
                    SavingAudio();
                } else {
                    Toast.makeText(MergeAudio.this, "Please Enter Valid File Name.",
                            Toast.LENGTH_SHORT).show();
                }
            }
        });

        cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();

            }
        });


    }

    private void SavingAudio() {

        if (mp != null) {
            if (mp.isPlaying()) {
                mp.stop();
                audiolist.get(playingpos).setPlayed(false);
                adapter.notifyDataSetChanged();
            }
        }

        // A typed name of "mix" becomes "mix.mp3" for every path built from it below.
        AudioName = AudioName + ".mp3";
        InItFF();

        // Cancelling kills the running command and deletes the partial output so no broken file is
        // left behind.
        _progressDialog = new Progress_Dialog(MergeAudio.this, new CancelTask() {
            @Override
            public void cancelTask(boolean b) {
                if (b == true) {
                    if (fFmpeg.isFFmpegCommandRunning()) {
                        fFmpeg.killRunningProcesses();
                    }
                    File file = new File(Constants.getConvertedFile_old(String.valueOf(myDir), AudioName).getPath());
                    if (file.exists()) {
                        file.delete();
                    }
                }
            }
        });
        _progressDialog.show();
        fFmpeg = FFmpeg.getInstance(MergeAudio.this);
        try {
            // Any command still running is killed first, so execute does not meet a busy instance.
            if (fFmpeg.isFFmpegCommandRunning()) {
                fFmpeg.killRunningProcesses();
                fFmpeg = FFmpeg.getInstance(MergeAudio.this);
                Toast.makeText(MergeAudio.this, "Already Running..!!", Toast.LENGTH_SHORT).show();
            }


            fFmpeg.execute(mergeCommand(), new FFmpegExecuteResponseHandler() {


                @Override
                public void onStart() {

                }

                @Override
                public void onProgress(String progress) {
                    // Reads the "time=" value from an FFmpeg progress line; "time=00:01:30.50"
                    // splits into 0, 1 and 30.50, which gives 90.5 seconds.
                    Pattern timePattern = Pattern.compile("(?<=time=)[\\d:.]+");
                    Scanner sc = new Scanner(progress);
                    String match = sc.findWithinHorizon(timePattern, 0);
                    if (match != null) {
                        String[] matchSplit = match.split(":");
                        // A zero total is skipped so the division cannot fail; with 90.5 s done
                        // and song1time 181000, the percentage is 90500 × 100 / 181000 = 50.
                        if (song1time != 0) {
                            float persentage = (Integer.parseInt(matchSplit[0]) * 3600 + Integer.parseInt(matchSplit[1]) * 60 +
                                    Float.parseFloat(matchSplit[2])) * 1000 * (100) / song1time;

                            // The (long) cast applies to the seconds before multiplying, so 90.5 s
                            // shows as 90000 ms and fractions are dropped.
                            String s = Constants.getFormateTime((long) (Integer.parseInt(matchSplit[0]) * 3600 + Integer.parseInt(matchSplit[1]) * 60 +
                                    Float.parseFloat(matchSplit[2])) * 1000L);

                            String FormateString = Math.round(persentage) + " % (" + s + "/" +
                                    Constants.getFormateTime(song1time) + ")";

                            Log.e("FormateString", "" + FormateString);

                            _progressDialog.setTextOfProgress(FormateString);

                        }
                    }


                }

                @Override
                public void onSuccess(String message) {
                    Log.e(TAG, "onSuccess: " + message.toString());
                    // Adds the new file to the media gallery before the dialog closes and the
                    // saved-files screen opens.
                    Constants.refreshGallery(String.valueOf(Constants.getConvertedFile_old(String.valueOf(myDir), AudioName)), MergeAudio.this);
                    _progressDialog.dialogDismiss();
                    startActivity(new Intent(MergeAudio.this, SavedMp3.class));
                    finish();

                }

                @Override
                public void onFailure(String message) {
                    // On failure the dialog closes and the user stays on this screen with the list
                    // unchanged, so the merge can be tried again.
                    _progressDialog.dialogDismiss();
                    Log.e(TAG, "onFailure: " + message.toString());
                    Toast.makeText(MergeAudio.this, "Oops..!! Something Went Wrong", Toast.LENGTH_SHORT).show();

                }

                @Override
                public void onFinish() {

                }
            });
        } catch (FFmpegCommandAlreadyRunningException e) {
            Log.e(TAG, "SavingAudio: eeeeeeeee " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Every load callback is empty, so SavingAudio calls execute without waiting for a load
     * result; an unsupported device is silently ignored here.
     */
    public void InItFF() {
        fFmpeg = FFmpeg.getInstance(MergeAudio.this);
        try {
            fFmpeg.loadBinary(new LoadBinaryResponseHandler() {

                @Override
                public void onStart() {
                }


                @Override
                public void onFailure() {
                }

                @Override
                public void onSuccess() {

                }

                @Override
                public void onFinish() {
                }


            });
        } catch (FFmpegNotSupportedException e) {
            // FFmpeg is not supported on this device; ignored
        }
    }


    /**
     * Input paths follow audiolist order, and the output goes to the converted-file path for
     * AudioName inside myDir; null and "" are passed to NativeUtils as they are.
     */
    public String[] mergeCommand() {


        String[] inputPaths = new String[audiolist.size()];
        for (int k = 0; k < audiolist.size(); k++) {
            inputPaths[k] = audiolist.get(k).getPath();
        }
        String[] Command = NativeUtils.mergeCommand(null, "", inputPaths,
                String.valueOf(Constants.getConvertedFile(String.valueOf(myDir),
                        AudioName)));

        return Command;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A null result, such as when the picker closes without a choice, leaves the list
        // unchanged; otherwise the picks are appended after the existing rows.
        if (requestCode == Constants.SELECT_AUDIO_CODE) {
            if (data != null) {
                audiolist.addAll(data.getParcelableArrayListExtra(Constants.PASSMODEL));
                Log.e(TAG, "onActivityResult: " + audiolist.size());
                adapter.notifyDataSetChanged();
            }


        }
    }
}
