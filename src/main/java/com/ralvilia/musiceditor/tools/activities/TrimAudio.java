/*
 * Lets the user choose a time window of one audio file on a range seekbar, preview that window in
 * a bottom-sheet player, and save it as a new file through an FFmpeg trim command. onCreate finds
 * the views, then reads the passed MusicModel, which sets the total duration, an initial 30%–70%
 * window and the output extension. The min and max fields in milliseconds, and mintime and maxtime
 * in seconds, are written by the range listener and read by preview playback, the progress timer,
 * seeking and saving. Preview runs CallMediaPlayer, then playSong and mediaStart, then a
 * one-second Timer whose ticks call setupTimer on the UI thread; clearMediaPlayer tears all of it
 * down. Saving runs from the menu through the name dialog to SavingAudio, which executes FFmpeg,
 * shows parsed progress and opens SavedMp3 on success.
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

import com.crystal.crystalrangeseekbar.interfaces.OnRangeSeekbarChangeListener;
import com.crystal.crystalrangeseekbar.widgets.CrystalRangeSeekbar;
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

/**
 * Implements OnCompletionListener so that reaching the end of the file during preview releases the
 * player and closes the sheet.
 */
public class TrimAudio extends AppCompatActivity implements MediaPlayer.OnCompletionListener {
    CrystalRangeSeekbar rangeSeekbar;
    TextView tvMin, tvMax, remove_text, play, path, title, duration;
    public MediaPlayer mp;
    /**
     * Selected window bounds in milliseconds, the same unit as song1time; GetIntent sets them to
     * 30% and 70% of the duration before any user input.
     */
    int min, max;
    /**
     * mintime and maxtime are the window bounds in seconds, as used in the FFmpeg command; they
     * stay 0 until the range listener first fires.
     */
    float mintime = 0, maxtime = 0, totaldurationinsecond = 0;
    FFmpeg fFmpeg;
    boolean isseekPerform = false;
    Progress_Dialog _progressDialog;
    BottomSheetDialog mBottomSheetDialog;
    /**
     * Preview player, non-null only while a preview is loaded; clearMediaPlayer resets it to null,
     * and playSong uses null to decide whether to build a new player or toggle the existing one.
     */
    MediaPlayer mediaPlayer;
    Timer timer;
    TextView total_time;
    ImageView fab;
    SeekBar mediaseekbar;
    /**
     * Total length of the source file in milliseconds; every window case compares min and max
     * against it.
     */
    long song1time;
    ImageView reverseCheck;
    MusicModel audiolist;
    /**
     * When true, preview is limited to the selected window; when false, the whole file plays. The
     * reverseCheck image toggles it.
     */
    boolean isChecked = true;
    String FilePath;
    File file;
    Toolbar toolbar;
    public String AudioName = "";
    String ext;
    File myDir;
    private static final String TAG = "TrimAudio";
    /**
     * dialogtime holds the formatted full duration, shown as the sheet's total when the whole file
     * is previewed.
     */
    String mTitle, mArtist, mInfoContent, dialogtime;
    boolean isfromFileManager = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trim);
        setToolBar();
        // InIt must run before GetIntent because GetIntent writes into the views and seekbar that
        // InIt looks up.
        InIt();
        GetIntent();
        myDir = new File(Constants.TRIM_PATH);
        // mkdir creates only the last directory level, so TRIM_PATH's parent must already exist
        // for the folder to appear.
        if (!myDir.exists())
            myDir.mkdir();
    }


    private void GetIntent() {
        audiolist = new MusicModel();
        if (getIntent() != null) {
            // With no model extra, audiolist stays an empty MusicModel and neither the range nor
            // the extension is set up.
            if (getIntent() != null && getIntent().getParcelableExtra(Constants.PASSMODEL) != null) {
                audiolist = getIntent().getParcelableExtra(Constants.PASSMODEL);
                isfromFileManager = getIntent().getBooleanExtra(Constants.IS_FROM_FILE_MANAGER, false);
                song1time = Constants.getSongDuration(audiolist.getPath());
                // Items passed from a file manager take their title from the path and their
                // duration text from the measured length; other items use the model's own name and
                // time strings.
                if (!isfromFileManager) {
                    title.setText(audiolist.getName());
                    duration.setText(audiolist.getTime());
                    dialogtime = audiolist.getTime();
                } else {
                    title.setText(Constants.getTitleForFileManager(audiolist.getPath(), getApplicationContext()));
                    dialogtime = Constants.GetTimeNew(song1time);
                    duration.setText(dialogtime);
                }
                path.setText(audiolist.getPath());
                totaldurationinsecond = song1time / 1000f;
                // Failures while configuring the range seekbar are only printed, so the text
                // labels and the min and max fields below are still set.
                try {
                    rangeSeekbar.setMaxValue(song1time);
                    // For a 200000 ms file the thumbs start at 60000 and 140000 ms.
                    rangeSeekbar.setMinStartValue((float) (song1time * 0.3));
                    rangeSeekbar.setMaxStartValue((float) (song1time * 0.7));
                    rangeSeekbar.apply();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                tvMin.setText(Constants.getFormateTime((int) (song1time * 0.3)));
                tvMax.setText(Constants.getFormateTime((int) (song1time * 0.7)));
                // Set directly here so that preview and save have a window even if the user never
                // moves a thumb.
                min = (int) (song1time * 0.3);
                max = (int) (song1time * 0.7);
                // Defaults to .mp3; the path is matched by substring in the order mp3, aac, m4a,
                // wav, so "/music/a.m4a" gives ".m4a" and the first matching extension anywhere in
                // the path wins.
                ext = ".mp3";
                if (audiolist.getPath().contains(".mp3") || audiolist.getPath().contains(".MP3")) {
                    ext = ".mp3";
                } else if (audiolist.getPath().contains(".aac") || audiolist.getPath().contains(".AAC")) {
                    ext = ".aac";
                } else if (audiolist.getPath().contains(".m4a") || audiolist.getPath().contains(".M4A")) {
                    ext = ".m4a";
                } else if (audiolist.getPath().contains(".wav") || audiolist.getPath().contains(".WAV")) {
                    ext = ".wav";
                }
            }
        }
    }

    private void setToolBar() {
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setTitle("Trim Audio");
        // The default up arrow is off; the custom navigation icon below instead routes to
        // onBackPressed.
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.back));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TrimAudio.this.onBackPressed();
            }
        });
    }

    private void InIt() {
        rangeSeekbar = (CrystalRangeSeekbar) findViewById(R.id.rangeSeekbar1);
        tvMin = (TextView) findViewById(R.id.textMin1);
        tvMax = (TextView) findViewById(R.id.textMax1);
        remove_text = (TextView) findViewById(R.id.remove_text);
        mp = new MediaPlayer();
        play = findViewById(R.id.play);
        path = findViewById(R.id.path);
        title = (TextView) findViewById(R.id.title);
        duration = findViewById(R.id.duration);

        reverseCheck = findViewById(R.id.reverseCheck);

        play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Preview opens only when the window differs from the full file, i.e. not both min
                // == 0 and max == song1time; mediaStart and setupTimer have no branch for that
                // full-range case while isChecked is true.
                if (min != 0 || max != song1time) {
                    CallMediaPlayer();
                }
            }
        });

        rangeSeekbar.setOnRangeSeekbarChangeListener(new OnRangeSeekbarChangeListener() {
            @Override
            public void valueChanged(Number minValue, Number maxValue) {
                //Now you have the minValue and maxValue of your RangeSeekbar
                Log.e(TAG, "valueChanged: " + minValue + " --- max -- " + maxValue);
                // Parses the Number's string form as an int, so the seekbar must report whole
                // numbers; a string such as "12.5" would make parseInt throw.
                min = Integer.parseInt(String.valueOf(minValue));
                max = Integer.parseInt(String.valueOf(maxValue));
                // For example, 90500 ms becomes 90.5 s.
                mintime = min / 1000f;
                maxtime = max / 1000f;
                tvMin.setText(Constants.getFormateTime(min));
                tvMax.setText(Constants.getFormateTime(max));

            }
        });

        reverseCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips isChecked and swaps the check image to match; the new value takes effect
                // on the next preview start.
                if (!isChecked) {
                    reverseCheck.setImageDrawable(getResources().getDrawable(R.drawable.check_checked));
                    isChecked = true;
                } else {
                    isChecked = false;
                    reverseCheck.setImageDrawable(getResources().getDrawable(R.drawable.check_unchecked));
                }

            }
        });
    }

    /**
     * Builds a new bottom sheet on every call and stores its total_time, fab and mediaseekbar
     * views in fields that playSong, mediaStart and setupTimer use, so it must run before those
     * methods.
     */
    public void CallMediaPlayer() {
        mBottomSheetDialog = new BottomSheetDialog(TrimAudio.this);
        final View sheetView = getLayoutInflater().inflate(R.layout.dialog_mediaplayer, null);
        mBottomSheetDialog.setContentView(sheetView);
        mBottomSheetDialog.show();
        final TextView seekBarHint = sheetView.findViewById(R.id.textView);
        final TextView nameView = sheetView.findViewById(R.id.name);
        total_time = sheetView.findViewById(R.id.total_time);
        fab = sheetView.findViewById(R.id.button);
        mediaseekbar = sheetView.findViewById(R.id.seekbar);
        nameView.setText(audiolist.getName());

        // Closing the sheet by hand also stops and releases the player and cancels the timer.
        mBottomSheetDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (mediaPlayer != null)
                    clearMediaPlayer();
            }
        });

        try {
            // Playback starts as soon as the sheet opens; mediaPlayer is null at this point after
            // a previous clear, so playSong takes its load path.
            playSong();
        } catch (Exception e) {
            e.printStackTrace();
        }

        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Later presses toggle between pause and resume on the same player.
                playSong();
            }
        });

        mediaseekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                seekBarHint.setVisibility(View.VISIBLE);
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                seekBarHint.setVisibility(View.VISIBLE);
                seekBarHint.setText(Constants.getFormateTime(progress));

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Seeking is applied only when the drag ends, mapping the relative progress back
                // to a file position.
                if (mediaPlayer != null)
                    removeSeekbarChange(seekBar.getProgress());
            }
        });
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        clearMediaPlayer();
        mp.release();

    }

    /**
     * Every step is guarded, so repeated calls are harmless. The player is nulled before the sheet
     * is dismissed, so the dismiss listener that calls back into this method finds mediaPlayer
     * null and does not run it again.
     */
    private void clearMediaPlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        if (mBottomSheetDialog != null && mBottomSheetDialog.isShowing()) {
            mBottomSheetDialog.dismiss();
        }
        if (timer != null) {
            // Timer.cancel may be called repeatedly; the field is not cleared, and startTimer
            // replaces it with a new Timer.
            timer.cancel();
        }
    }

    /**
     * Has three states: playing pauses and cancels the timer; paused resumes and starts a new
     * timer; with no player, it loads the file and starts through mediaStart.
     */
    public void playSong() {
        try {
            if (mediaPlayer != null) {
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                    fab.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.play_new));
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
                mediaPlayer.setDataSource(audiolist.getPath());
                // prepare is synchronous, so loading blocks the UI thread until the file is ready.
                mediaPlayer.prepare(); // might take long! (for buffering, etc)
                mediaPlayer.setVolume(0.5f, 0.5f);
                mediaPlayer.setLooping(false);
                mediaPlayer.setOnCompletionListener(this);
                mediaStart();
            }
        } catch (Exception e) {
            clearMediaPlayer();
        }
    }

    /**
     * Sets the sheet seekbar's range relative to the window and seeks to its start. For min 60000
     * and max 140000 the bar spans 80000 ms and playback begins at 60000; with min 0 no seek is
     * needed.
     */
    private void mediaStart() {
        if (isChecked) {
            if (min != 0 && max != song1time) {
                setSeekbarMax(max - min);
                total_time.setText(Constants.getFormateTime(max - min));
                if (mediaPlayer != null)
                    mediaPlayer.seekTo(min);
            } else if (min == 0 && max != song1time) {
                setSeekbarMax(max);
                total_time.setText(Constants.getFormateTime(max));

            } else if (min != 0 && max == song1time) {
                setSeekbarMax((int) (song1time - min));
                total_time.setText(Constants.getFormateTime(song1time - min));
                if (mediaPlayer != null)
                    mediaPlayer.seekTo(min);
            }
        } else {
            // With the window check off, the bar spans the whole file and playback starts from 0.
            setSeekbarMax((int) song1time);
            total_time.setText(dialogtime);
        }
        // The timer starts before playback; its first tick runs at once, but setupTimer only runs
        // once isPlaying is true.
        startTimer();
        mediaPlayer.start();
    }

    /**
     * Each call creates a new Timer whose tick fires immediately and then every 1000 ms on a
     * background thread; callers cancel the previous timer first, as playSong does on pause.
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
        // Ticks arrive on the Timer thread, so the work is posted to the UI thread, where the
        // views and the player are touched.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                    setupTimer();
                }
            }
        });
    }

    /**
     * Maps the player position to progress relative to the window and ends the preview once the
     * position passes max. With min 60000 and position 75000, progress is 15000. When max is the
     * file end, there is no check here and onCompletion ends playback.
     */
    private void setupTimer() {
        if (isChecked) {
            if (min != 0 && max != song1time) {
                if (mediaPlayer.getCurrentPosition() > max) {
                    clearMediaPlayer();
                } else {
                    mediaseekbar.setProgress(mediaPlayer.getCurrentPosition() - min);
                }

            } else if (min == 0 && max != song1time) {
                if (mediaPlayer.getCurrentPosition() > max) {
                    clearMediaPlayer();
                } else {
                    mediaseekbar.setProgress(mediaPlayer.getCurrentPosition());
                }

            } else if (min != 0 && max == song1time) {
                mediaseekbar.setProgress(mediaPlayer.getCurrentPosition() - min);
            }
        } else {
            mediaseekbar.setProgress(mediaPlayer.getCurrentPosition());
        }
    }

    /**
     * Inverse of setupTimer's mapping: progress 15000 with min 60000 seeks to 75000. It acts only
     * while playing, so a drag during pause changes the bar but not the player position.
     */
    void removeSeekbarChange(int pogress) {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            if (isChecked) {
                if (min != 0 && max != song1time) {
                    mediaPlayer.seekTo(min + pogress);
                } else if (min == 0 && max != song1time) {
                    mediaPlayer.seekTo(pogress);
                } else if (min != 0 && max == song1time) {
                    mediaPlayer.seekTo(min + pogress);
                }
            } else {
                mediaPlayer.seekTo(pogress);
            }
        }
    }


    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        // Releases the player, dismisses the sheet and stops the timer when the file ends.
        clearMediaPlayer();
    }

    public void setSeekbarMax(int value) {
        mediaseekbar.setMax(value);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.action_intent, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.action_save:
                CustumNameDailog();
                break;

            case R.id.song:
                // CLEAR_TOP reuses a SavedMp3 instance already on the back stack, closing
                // activities above it.
                startActivity(new Intent(TrimAudio.this, SavedMp3.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                break;
            case R.id.addsong:
                Intent intent = new Intent(TrimAudio.this, AudioPicker.class);
                // Opens the picker with Constants.TRIM_AUDIO under PASSVALUE.
                intent.putExtra(Constants.PASSVALUE, Constants.TRIM_AUDIO);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);

        }
        // Returns true for every item, including ids not handled above.
        return true;
    }

    private void CustumNameDailog() {
        ViewGroup viewGroup = findViewById(android.R.id.content);
        // Inflates with the content view as parent for layout params but does not attach it; the
        // AlertDialog hosts the view.
        final View dialogView = LayoutInflater.from(this).inflate(R.layout.custum_name_dialog, viewGroup, false);
        final TextView canclebtn = dialogView.findViewById(R.id.cancle);
        final TextView okbtn = dialogView.findViewById(R.id.ok);
        final EditText title = dialogView.findViewById(R.id.title);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(dialogView);
        final AlertDialog alertDialog = builder.create();
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        alertDialog.show();

        // Pre-fills a suggested name from the source path, the trim folder and the chosen
        // extension.
        title.setText(Constants.getFilePathofSavedAudio(Constants.TRIM_PATH, audiolist.getPath(),ext));

        okbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Any non-empty text is accepted, including spaces only; the extension is added
                // later in SavingAudio.
                if (title.getText().toString().length() > 0) {
                    AudioName = title.getText().toString();
                    alertDialog.dismiss();
                    SavingAudio();

                } else {
                    Toast.makeText(TrimAudio.this, "Please Enter Valid File Name.", Toast.LENGTH_SHORT).show();
                }
            }
        });
        canclebtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
            }
        });

    }


    private void SavingAudio() {
        // AudioName is set fresh from the dialog before each call, so the extension is appended
        // once per save.
        AudioName = AudioName + ext;
        InItFF();
        // Cancelling from the progress dialog stops any running FFmpeg process and deletes the
        // partly written output file.
        _progressDialog = new Progress_Dialog(this, new CancelTask() {
            @Override
            public void cancelTask(boolean isCancel) {
                if (isCancel) {
                    if (fFmpeg.isFFmpegCommandRunning()) {
                        fFmpeg.killRunningProcesses();
                    }

                    File file = new File(Constants.getConvertedFile_old(String.valueOf(myDir), AudioName).getPath());
                    if (file.exists())
                        file.delete();
                }
            }
        });

        _progressDialog.show();

        float durationInSeconds;
        long trimmedDuration;


        // Computes the FFmpeg duration in seconds and the expected output length in milliseconds
        // for progress. For min 60000 and max 140000 (mintime 60.0, maxtime 140.0) this gives 80.0
        // s and 80000 ms.
        if (min != 0 && max != song1time) {
            durationInSeconds = maxtime - mintime;
            trimmedDuration = max - min;
        } else if (min == 0 && max != song1time) {
            durationInSeconds = maxtime;
            trimmedDuration = max;
        } else if (min != 0 && max == song1time) {
            // For 200500 ms and mintime 60.0 the duration is 140.5 s.
            durationInSeconds = (song1time / 1000f) - mintime;
            trimmedDuration = song1time - min;
        } else {
            // A full-file window keeps the whole file.
            durationInSeconds = song1time / 1000f;
            trimmedDuration = song1time;
        }


        // The command takes the source path, start seconds, duration seconds and target file, each
        // as a string.
        String[] commnad = NativeUtils.trimeCommand(audiolist.getPath(), String.valueOf(mintime), String.valueOf(durationInSeconds), String.valueOf(Constants.getConvertedFile(String.valueOf(myDir), AudioName)));
        Log.d("PATH", AudioName + " " + Constants.getConvertedFile(String.valueOf(myDir), AudioName));


        fFmpeg = FFmpeg.getInstance(this);
        try {
            // An FFmpeg command still running is killed before this one starts, and a toast
            // reports it.
            if (fFmpeg.isFFmpegCommandRunning()) {
                fFmpeg.killRunningProcesses();
                fFmpeg = FFmpeg.getInstance(this);
                Toast.makeText(this, "Already Running..!!", Toast.LENGTH_SHORT).show();
            }
            fFmpeg.execute(commnad, new FFmpegExecuteResponseHandler() {
                @Override
                public void onSuccess(String message) {
                    Log.e(TAG, "onSuccess: " + message.toString());
                    // Registers the new file with the media store so other apps can see it, then
                    // opens the saved list and closes this screen.
                    Constants.refreshGallery(String.valueOf(Constants.getConvertedFile_old(String.valueOf(myDir), AudioName)), TrimAudio.this);
                    _progressDialog.dialogDismiss();
                    startActivity(new Intent(TrimAudio.this, SavedMp3.class));
                    finish();

                }

                @Override
                public void onProgress(String message) {
                    // The lookbehind takes the value after "time=" in an FFmpeg log line. For
                    // "time=00:00:40.50" and an expected length of 80000 ms, progress is 40.5 ×
                    // 1000 × 100 / 80000 = 50.625, shown as 51.
                    Pattern timePattern = Pattern.compile("(?<=time=)[\\d:.]+");
                    String output = new Scanner(message).findWithinHorizon(timePattern, 0);
                    if (output != null) {
                        float progressV = 0;
                        long progressVSence = 0;
                        String outputTime[] = output.split(":");
                        if (song1time != 0) {
                            // The numerator is a float, so a zero expected length gives Infinity
                            // rather than an exception.
                            progressV = (((Integer.parseInt(outputTime[0]) * 3600) + (Integer.parseInt(outputTime[1]) * 60) + Float.parseFloat(outputTime[2])) * 1000) * 100 / trimmedDuration;
                            // The cast to long applies before multiplying by 1000, so 40.5 s is
                            // shown as 40000 ms.
                            progressVSence = (long) ((Integer.parseInt(outputTime[0]) * 3600) + (Integer.parseInt(outputTime[1]) * 60) + Float.parseFloat(outputTime[2])) * 1000L;
                            String formateString = Constants.getFormateTime(progressVSence) + "/" + Constants.getFormateTime(trimmedDuration);
                            String convertedProgress = Math.round(progressV) + " % (" + formateString + ")";
                            Log.e("FormateString", "" + convertedProgress);
                            _progressDialog.setTextOfProgress(convertedProgress);
                        }
                    }
                }

                @Override
                public void onFailure(String message) {
                    // The dialog is dismissed and a toast shown; the activity stays open so the
                    // user can try again.
                    _progressDialog.dialogDismiss();
                    Log.e(TAG, "onFailure: " + message.toString());
                    Toast.makeText(TrimAudio.this, "Oops..!! Something Went Wrong", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onStart() {

                }

                @Override
                public void onFinish() {

                }
            });
        } catch (FFmpegCommandAlreadyRunningException e) {
            // Thrown when execute finds a command still running; it is only logged, and the
            // progress dialog stays open.
            Log.e(TAG, "SavingAudio: eeeeeeeee " + e.getMessage());
            e.printStackTrace();
        }
    }


    /**
     * Asks the library to load its binary before each save; all four callbacks take no action, and
     * FFmpegNotSupportedException is caught without any response.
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

}
