/*
 * Shows one audio file passed in the starting intent, lets the user preview it in a bottom-sheet
 * player, and saves a reversed copy through FFmpeg. onCreate reads the intent extras in init
 * before setupView fills the labels, and only then creates the output folder. Saving runs from the
 * save menu item through the name dialog into SavingAudio, which runs the command from
 * reverseCommand, turns FFmpeg progress lines into a percentage, and opens SavedMp3 on success.
 * The preview path goes from CallMediaPlayer to playSong, with a one-second Timer driving the seek
 * bar. clearMediaPlayer is the shared teardown for completion, sheet dismissal and onDestroy.
 */
package com.ralvilia.musiceditor.tools.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.design.widget.BottomSheetDialog;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.github.hiteshsondhi88.libffmpeg.FFmpegExecuteResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.LoadBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegNotSupportedException;
import com.ralvilia.musiceditor.tools.R;
import com.ralvilia.musiceditor.tools.interfaces.CancelTask;
import com.ralvilia.musiceditor.tools.models.MusicModel;
import com.ralvilia.musiceditor.tools.utils.Constants;
import com.ralvilia.musiceditor.tools.utils.NativeUtils;
import com.ralvilia.musiceditor.tools.utils.Progress_Dialog;

import java.io.File;
import java.util.Scanner;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Pattern;

public class ReverseAudio extends AppCompatActivity implements MediaPlayer.OnCompletionListener {

    private static final String TAG = "ReverseAudio";
    /**
     * Length of the source file. The progress math treats it as milliseconds, and a value of 0
     * turns off the progress text.
     */
    long song1time;
    Progress_Dialog _progressDialog;
    Toolbar toolbar;
    /**
     * Output file name typed by the user. SavingAudio appends ".mp3" to it, and the cancel
     * handler, the FFmpeg command and the success handler all read the result.
     */
    public String AudioName = "";
    TextView play, path, title, duration;
    MusicModel musicModel;

    File myDir;
    FFmpeg fFmpeg;
    boolean isfromFileManager = false;

    //Media Player
    Timer timer;
    MediaPlayer mediaPlayer;
    SeekBar seekBar;
    /**
     * Duration text shown in the player sheet. setupView fills it from the model, or from the
     * measured length when the file came from the file manager.
     */
    String dialogTime;
    ImageView fab;
    /**
     * The sheet currently showing. It is replaced on each play tap, and onCompletion dismisses the
     * latest one.
     */
    BottomSheetDialog mBottomSheetDialog;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reverse_audio);
        init();
        setToolbar();
        setupView();
        myDir = new File(Constants.REVERSE_PATH);
        if (!myDir.exists()) {
            myDir.mkdir();
        }
    }

    private void setupView() {
        if (musicModel != null) {
            song1time = Constants.getSongDuration(musicModel.getPath());
            // For file-manager launches, the model's name and time are not used. The title is
            // taken from the path and the time is formatted from song1time.
            if (isfromFileManager != true) {
                title.setText(musicModel.getName());
                duration.setText(musicModel.getTime());
                dialogTime = musicModel.getTime();
            } else {
                title.setText(Constants.getTitleForFileManager(musicModel.getPath(), getApplicationContext()));
                dialogTime = Constants.GetTimeNew(song1time);
                duration.setText(dialogTime);
            }
            path.setText(musicModel.getPath());
        }
        play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CallMediaPlayer();
            }
        });

    }

    private void init() {
        musicModel = getIntent().getParcelableExtra(Constants.PASSMODEL);
        isfromFileManager = getIntent().getBooleanExtra(Constants.IS_FROM_FILE_MANAGER, false);
        play = (TextView) findViewById(R.id.play);
        path = (TextView) findViewById(R.id.path);
        title = (TextView) findViewById(R.id.title);
        duration = (TextView) findViewById(R.id.duration);
    }


    private void setToolbar() {

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setTitle("Reverse Audio");
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.back));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate menu to add items to action bar if it is present.
        getMenuInflater().inflate(R.menu.action_intent, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.action_save:
                CustumNameDailog();
                break;
            case R.id.song:
                Intent si = new Intent(ReverseAudio.this, SavedMp3.class);
                si.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(si);
                break;

            case R.id.addsong:
                Intent intent = new Intent(ReverseAudio.this, AudioPicker.class);
                intent.putExtra(Constants.PASSVALUE, Constants.REVERSE_AUDIO);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                break;
        }
        return true;
    }


    private void CustumNameDailog() {

        ViewGroup viewGroup = findViewById(android.R.id.content);
        View dialogView = LayoutInflater.from(this).inflate(R.layout.custum_name_dialog, viewGroup, false);
        final TextView cancel = dialogView.findViewById(R.id.cancle);
        final TextView ok = dialogView.findViewById(R.id.ok);

        final EditText edt = dialogView.findViewById(R.id.title);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(dialogView);
        final AlertDialog alertDialog = builder.create();
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        alertDialog.show();

        // Prefills the name field with a suggestion Constants builds from the reverse folder and
        // the source path.
        edt.setText(Constants.getFilePathofSavedAudio(Constants.REVERSE_PATH, musicModel.getPath(), ".mp3"));
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Only an empty name is rejected. Any other text is accepted and passed on
                // unchanged.
                if (edt.getText().toString().length() > 0) {
                    AudioName = edt.getText().toString();
                    alertDialog.dismiss();
                    SavingAudio();
                } else {
                    Toast.makeText(ReverseAudio.this, "Please Enter Valid File Name.", Toast.LENGTH_SHORT).show();
                }
            }

        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
            }
        });
    }


    private void SavingAudio() {
        // The extension is appended here on every call. The dialog reassigns AudioName before each
        // save, so the suffix is added only once per save.
        AudioName = AudioName + ".mp3";
        InItFF();
        // Cancelling stops any running FFmpeg process and deletes the output file at the path
        // given by getConvertedFile_old.
        _progressDialog = new Progress_Dialog(ReverseAudio.this, new CancelTask() {
            @Override
            public void cancelTask(boolean isCancel) {
                if (isCancel) {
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
        fFmpeg = FFmpeg.getInstance(this);
        try {
            // If another command is still running, it is killed and the instance is fetched again
            // before the new command starts.
            if (fFmpeg.isFFmpegCommandRunning()) {
                fFmpeg.killRunningProcesses();
                fFmpeg = FFmpeg.getInstance(this);
                Toast.makeText(ReverseAudio.this, "Already Running..!!", Toast.LENGTH_SHORT).show();
            }
            fFmpeg.execute(reverseCommand(), new FFmpegExecuteResponseHandler() {
                @Override
                public void onSuccess(String message) {
                    Log.e(TAG, "onSuccess: " + message.toString());
                    // On success, the output path goes to Constants.refreshGallery, the progress
                    // dialog closes, and SavedMp3 opens in place of this screen.
                    File scanFileData = Constants.getConvertedFile_old(String.valueOf(myDir), AudioName);
                    Constants.refreshGallery(scanFileData + "", ReverseAudio.this);
                    _progressDialog.dialogDismiss();
                    Intent intent = new Intent(ReverseAudio.this, SavedMp3.class);
                    startActivity(intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                    finish();

                }

                @Override
                public void onProgress(String message) {
                    // Captures the digits, colons and dots that follow "time=" in an FFmpeg
                    // progress line, for example "00:01:30.50". A horizon of 0 lets the Scanner
                    // search the whole message.
                    Pattern timePattern = Pattern.compile("(?<=time=)[\\d:.]+");
                    String progress = new Scanner(message).findWithinHorizon(timePattern, 0);
                    if (progress != null) {
                        String[] timeParts = progress.split(":");
                        // Skipping a zero duration avoids dividing by zero below.
                        if (song1time != 0) {

                            // Example: "00:01:30.50" gives 90.5 s. With song1time at 180000, the
                            // result is 90.5*1000*100/180000 = 50.28, which rounds to 50 %.
                            float percentage = ((Integer.parseInt(timeParts[0]) * 3600) + (Integer.parseInt(timeParts[1]) * 60) + Float.parseFloat(timeParts[2])) * 1000 * 100 / song1time;
                            // The cast applies to the seconds sum before the multiply, so 90.5 s
                            // becomes 90 and then 90000 ms. The displayed elapsed time therefore
                            // steps in whole seconds.
                            long elapsedTime = (long) ((Integer.parseInt(timeParts[0]) * 3600) + (Integer.parseInt(timeParts[1]) * 60) + Float.parseFloat(timeParts[2])) * 1000;
                            String s = Constants.getFormateTime(elapsedTime);
                            String progressText = s + "/" + Constants.getFormateTime(song1time);
                            progressText = "" + (Math.round(percentage)) + " % " + "(" + progressText + ")";
                            Log.e("FormateString", "" + progressText);
                            _progressDialog.setTextOfProgress(progressText);
                        }
                    }


                }

                @Override
                public void onFailure(String message) {
                    // On failure, the dialog closes and a toast appears. The user stays on this
                    // screen and can try again.
                    _progressDialog.dialogDismiss();
                    Log.e(TAG, "onFailure: " + message.toString());
                    Toast.makeText(ReverseAudio.this, "Oops..!! Something Went Wrong", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onStart() {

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

    private String[] reverseCommand() {
        // The input is the model's path. The output is built by Constants.getConvertedFile from
        // the reverse folder and AudioName.
        return NativeUtils.reverseCommand(musicModel.getPath(), String.valueOf(Constants.getConvertedFile(String.valueOf(myDir), AudioName)));
    }


    /**
     * Asks the FFmpeg library to load its binary before a command runs. None of the load callbacks
     * take any action.
     */
    public void InItFF() {
        fFmpeg = FFmpeg.getInstance(this);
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

        }
    }

    /**
     * When playback reaches the end, the sheet closes and the player and timer are released.
     */
    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        if (mBottomSheetDialog != null)
            mBottomSheetDialog.dismiss();
        clearMediaPlayer();
    }

    /**
     * Setting the player to null makes the next playSong build a fresh one. Cancelling the timer
     * stops seek-bar updates. The null check lets completion, dismissal and onDestroy each call
     * this in any order.
     */
    private void clearMediaPlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        if (timer != null)
            timer.cancel();
    }

    /**
     * Each call inflates a new bottom sheet and starts playback at once. The button then toggles
     * pause and play, and the seek bar maps to playback position in milliseconds.
     */
    public void CallMediaPlayer() {
        mBottomSheetDialog = new BottomSheetDialog(ReverseAudio.this);
        View sheetView = getLayoutInflater().inflate(R.layout.dialog_mediaplayer, null);
        mBottomSheetDialog.setContentView(sheetView);
        mBottomSheetDialog.show();

        final TextView seekBarHint = (TextView) sheetView.findViewById(R.id.textView);
        TextView name = (TextView) sheetView.findViewById(R.id.name);
        TextView totalTime = (TextView) sheetView.findViewById(R.id.total_time);
        fab = (ImageView) sheetView.findViewById(R.id.button);
        seekBar = (SeekBar) sheetView.findViewById(R.id.seekbar);
        name.setText(musicModel.getName());
        totalTime.setText(dialogTime);
        // Closing the sheet by any route, including onCompletion, releases the player so it never
        // outlives its sheet.
        mBottomSheetDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                if (mediaPlayer != null)
                    clearMediaPlayer();
            }
        });
        try {
            playSong();
        } catch (Exception e) {
            e.printStackTrace();
        }
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                playSong();
            }
        });

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            // The player seeks only when the user lets go, not on every step of the drag.
            public void onStopTrackingTouch(SeekBar bar) {

                if (mediaPlayer != null)
                    mediaPlayer.seekTo(bar.getProgress());
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
                seekBarHint.setVisibility(View.VISIBLE);
            }

            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                seekBarHint.setVisibility(View.VISIBLE);
                int current = 0;
                // Progress is in milliseconds and is rounded up to whole seconds. Example: 75400
                // becomes 76, then 76/60 = 1 and 76%60 = 16, which displays as "1:16".
                float c = (float) progress / 1000;
                current = (int) Math.ceil(c);

                // Formats the time as m:ss, padding seconds under 10. For example, 5 seconds
                // displays as "0:05".
                if (current < 10) {
                    seekBarHint.setText("0:0" + current);
                } else if (current >= 10 && current < 60) {
                    seekBarHint.setText("0:" + current);
                } else if (current >= 60) {
                    int sec = current % 60;
                    if (sec < 10) {
                        seekBarHint.setText((current / 60) + ":0" + sec);
                    } else {
                        seekBarHint.setText((current / 60) + ":" + sec);
                    }

                }

            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        clearMediaPlayer();
    }

    /**
     * Toggles pause and play when a player exists, otherwise creates and prepares one. An error
     * closes the sheet, whose dismiss listener releases the player.
     */
    public void playSong() {
        try {
            if (mediaPlayer != null) {
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                    fab.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.play_new));
                    // A cancelled Timer cannot schedule again, so resuming calls startTimer to
                    // build a new one.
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
                mediaPlayer.setDataSource(musicModel.getPath());
                mediaPlayer.prepare();
                mediaPlayer.setVolume(0.5f, 0.5f);
                mediaPlayer.setLooping(false);
                // Setting the maximum to the player's duration makes seek-bar progress equal the
                // playback position in milliseconds.
                seekBar.setMax(mediaPlayer.getDuration());
                mediaPlayer.setOnCompletionListener(this);
                startTimer();
                // prepare() above is synchronous, but its prepared event reaches this listener on
                // the main thread after this method returns, and starts playback.
                mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    public void onPrepared(MediaPlayer mp) {
                        mediaPlayer.start();
                    }
                });
            }


        } catch (Exception ex) {
            mBottomSheetDialog.dismiss();
        }
    }

    /**
     * Creates a new Timer on each call that fires at once and then every 1000 ms. The field keeps
     * only the latest one, which clearMediaPlayer and pause cancel.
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

    /**
     * Timer tasks run on a background thread, so the seek-bar update is posted to the UI thread.
     * It is skipped unless the player exists and is playing.
     */
    private void timerTask() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                    seekBar.setProgress(mediaPlayer.getCurrentPosition());
                }
            }
        });
    }


}
