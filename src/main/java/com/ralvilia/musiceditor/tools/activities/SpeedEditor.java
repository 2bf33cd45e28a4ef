/*
 * Lets the user choose a speed factor for one audio file passed in through the launching intent,
 * preview the file at that speed in a bottom sheet player, and save a re-timed MP3 copy with
 * FFmpeg. onCreate reads the model and wires the views, and the speed seek bar writes the chosen
 * factor into seekbarvalue. Both the preview player and the export command read that factor.
 * Saving runs from the menu: a name dialog, then SavingAudio, whose FFmpeg callbacks report
 * progress and open SavedMp3 on success. The mediaPlayer and timer fields are shared by playSong,
 * startTimer and clearMediaPlayer, which together start, track and tear down playback.
 */
package com.ralvilia.musiceditor.tools.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.os.Build;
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
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;
import java.util.Scanner;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Pattern;

public class SpeedEditor extends AppCompatActivity implements MediaPlayer.OnCompletionListener {
    private static final String TAG = "SpeedEditor";

    Toolbar toolbar;
    public String AudioName = "";
    ImageView fab;

    TextView speedofmusic, title, path, duration;
    float seekbarvalue = 0.0f;
    /**
     * Sixteen speed factors from 0.5 to 2.0 in 0.1 steps. A speed seek bar progress of 0 to 15 is
     * used directly as an index into this array, so the bar's max must stay at length minus one.
     */
    float[] seekvalues = {0.5f, 0.6f, 0.7f, 0.8f, 0.9f, 1.0f, 1.1f, 1.2f, 1.3f, 1.4f, 1.5f, 1.6f, 1.7f, 1.8f, 1.9f, 2.0f};

    SeekBar speedseekbar, seekBar;
    TextView play;
    MusicModel musicModel;
    FFmpeg fFmpeg;
    MediaPlayer mediaPlayer;
    /**
     * Output folder for exported files. Created in onCreate if it is absent, and used both to
     * build the FFmpeg output path and to find the partial file to delete on cancel.
     */
    File myDir;
    boolean isfromFileManager = false;
    /**
     * Source duration in milliseconds. It is the denominator of the export progress percentage,
     * and it is formatted as the total time when the file came from the file manager.
     */
    long song1time;
    BottomSheetDialog mBottomSheetDialog;
    /**
     * Total-length text shown in the preview bottom sheet. It comes from the model's own time
     * string or from song1time, depending on where the file came from.
     */
    String dialogTime;
    Timer timer;

    Progress_Dialog _progressDialog;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_speed_editor);
        init();
        setToolbar();
        setupView();

        // Runs after setupView, so the folder exists before any save can be started from the menu.
        myDir = new File(Constants.SPEED_EDITOR_PATH);

        if (!myDir.exists())
            myDir.mkdir();

    }

    private void init() {
        // The model must be present here, because getSongDuration below dereferences its path
        // without a null check.
        musicModel = getIntent().getParcelableExtra(Constants.PASSMODEL);
        isfromFileManager = getIntent().getBooleanExtra(Constants.IS_FROM_FILE_MANAGER, false);
        path = findViewById(R.id.path);
        title = findViewById(R.id.title);
        duration = findViewById(R.id.duration);
        speedofmusic = findViewById(R.id.speedofmusic);
        speedseekbar = findViewById(R.id.speedseekbar);
        play = findViewById(R.id.play);
        song1time = Constants.getSongDuration(musicModel.getPath());

    }



    private void setToolbar() {


        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setTitle("Speed Editor");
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
        // Max 15 gives 16 positions, one for each entry of seekvalues.
        speedseekbar.setMax(15);
        if (musicModel != null) {
            song1time = Constants.getSongDuration(musicModel.getPath());
            // Files picked from the file manager have no usable name or time in the model, so the
            // title is derived from the path and the duration is formatted from the measured
            // length.
            if (!isfromFileManager) {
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

        // 16 / 2 = 8, so the bar starts at position 8.
        speedseekbar.setProgress(seekvalues.length / 2);
        speedofSeekbar(speedseekbar.getProgress());

        speedseekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                speedofSeekbar(progress);


            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                CallMediaPlayer();
            }
        });


    }

    /**
     * Stores the factor that both preview and export read and shows it with one decimal. For
     * example, index 3 gives 0.8f and the label "0.8x". A value outside 0..15 throws
     * ArrayIndexOutOfBoundsException.
     */
    public void speedofSeekbar(int val) {
        seekbarvalue = seekvalues[val];
        speedofmusic.setText(formateDouble(seekvalues[val]) + "x");

    }

    public static String formateDouble(float v) {
        // Locale.US symbols keep the decimal separator a dot whatever the device locale, so 1.5f
        // always prints "1.5" and never "1,5".
        DecimalFormatSymbols symbols = DecimalFormatSymbols.getInstance(Locale.US);
        DecimalFormat decimalFormat = new DecimalFormat("0.0", symbols);
        return decimalFormat.format(v);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.action_intent, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_save:
                CustumNameDailog();
                break;

            case R.id.addsong:
                Intent intent = new Intent(SpeedEditor.this, AudioPicker.class);
                intent.putExtra(Constants.PASSVALUE, Constants.SPEED_EDITOR);
                // CLEAR_TOP reuses an existing AudioPicker in the back stack and removes the
                // activities above it, rather than stacking a new copy.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                startActivity(intent);
                break;

            case R.id.song:

                Intent intent2 = new Intent(SpeedEditor.this, SavedMp3.class);
                intent2.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                startActivity(intent2);
                break;

        }
        return true;
    }

    private void CustumNameDailog() {
        ViewGroup viewGroup = findViewById(android.R.id.content);
        View dialogView = LayoutInflater.from
                (SpeedEditor.this).inflate(R.layout.custum_name_dialog, viewGroup, false);
        TextView cancle = dialogView.findViewById(R.id.cancle);
        TextView ok = dialogView.findViewById(R.id.ok);
        final EditText title = dialogView.findViewById(R.id.title);
        // Create an alert builder
        AlertDialog.Builder builder = new AlertDialog.Builder(SpeedEditor.this);
        builder.setView(dialogView);
        final AlertDialog alertDialog = builder.create();
        // A transparent window background lets the inflated layout's own shape show instead of the
        // default dialog frame.
        alertDialog.getWindow().setBackgroundDrawable(
                new ColorDrawable(Color.TRANSPARENT));
        alertDialog.show();

        // Pre-fills a suggested name derived from the output folder, the source path and the
        // ".mp3" extension, which the user can edit.
        title.setText(Constants.getFilePathofSavedAudio(Constants.SPEED_EDITOR_PATH, musicModel.getPath(), ".mp3"));

        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Only an empty name is rejected. Any non-empty text is accepted as is and passed
                // to SavingAudio.
                if (title.getText().toString().length() > 0) {
                    AudioName =
                            title.getText().toString();
                    alertDialog.dismiss();
                    SavingAudio();

                } else {
                    Toast.makeText(SpeedEditor.this, "Please Enter Valid File Name.", Toast.LENGTH_SHORT).show();
                }
            }
        });
        cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
            }
        });


    }


    private void SavingAudio() {

        // The extension is appended to whatever the user typed, so the name stored in AudioName is
        // the full output file name from here on.
        AudioName = AudioName + ".mp3";

        // dialog open
        InItFF();
        // The cancel callback stops any running FFmpeg process and then deletes the output file so
        // that a partly written file is not left behind. It acts only when istrue is set.
        _progressDialog = new Progress_Dialog(this, new CancelTask() {
            @Override
            public void cancelTask(boolean istrue) {
                if (istrue) {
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

            // If another command is still running, it is killed and a fresh instance is obtained
            // before this export starts. The user is told with a toast.
            if (fFmpeg.isFFmpegCommandRunning()) {
                fFmpeg.killRunningProcesses();
                fFmpeg = FFmpeg.getInstance(this);

                Toast.makeText(this, "Already Running..!!", Toast.LENGTH_SHORT).show();

            }

            // The command is built from the source path, the current seekbarvalue and the output
            // path under myDir. FFmpegCommandAlreadyRunningException is caught below and only
            // logged, in which case the progress dialog stays open.
            fFmpeg.execute(NativeUtils.speedCommand(getApplicationContext(), musicModel.getPath(),
                    seekbarvalue,
                    String.valueOf(Constants.getConvertedFile(String.valueOf(myDir), AudioName))),
                    new FFmpegExecuteResponseHandler() {
                        @Override
                        public void onSuccess(String s) {
                            Log.e(TAG, "onSuccess: " + s.toString());
                            // Asks the system to rescan the new file so that other apps can see
                            // it, then closes the dialog and replaces this screen with the
                            // saved-files list.
                            Constants.refreshGallery(String.valueOf(Constants.getConvertedFile_old(String.valueOf(myDir), AudioName)), SpeedEditor.this);
                            _progressDialog.dialogDismiss();
                            Intent inte = new Intent(SpeedEditor.this,
                                    SavedMp3.class)
                                    .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(inte);

                            finish();
                        }

                        @Override
                        public void onProgress(String s) {
                            // FFmpeg progress lines contain "time=HH:MM:SS.xx". The lookbehind
                            // captures only the digits, colons and dots that follow it.
                            Pattern timePattern = Pattern.compile("(?<=time=)[\\d:.]+");
                            String progress = new Scanner(s).findWithinHorizon(timePattern, 0);

                            String[] flag = new String[0];

                            if (progress != null) {
                                flag = progress.split(":");
                                // Guards the division by song1time. A line without a time match is
                                // skipped because progress stays null.
                                if (song1time != 0) {
                                    // The encoded time is converted to milliseconds, times 100,
                                    // divided by the output length, the source length over the
                                    // factor. For example, "00:01:30.50" against 180000 ms at 1.0x
                                    // gives 90.5 × 1000 × 100 / 180000 ≈ 50.28, which rounds to 50.
                                    float Progress = (float) Math.round(((Integer.parseInt(flag[0]) * 3600
                                            + Integer.parseInt(flag[1]) * 60 +
                                            Float.parseFloat(flag[2])) * 1000f * 100) * seekbarvalue / song1time);
                                    // Whole seconds only, since the fractional part is truncated
                                    // by the cast. "00:01:30.50" gives 90 seconds, shown as
                                    // formatted time next to the total.
                                    long time = (long) Integer.parseInt(flag[0]) * 3600 + Integer.parseInt(flag[1]) * 60
                                            + (long) Float.parseFloat(flag[2]);


                                    // Seconds to milliseconds
                                    long milliseconds = time * 1000;

                                    String formatedTime =
                                            Constants.getFormateTime(milliseconds);

                                    String achivedPers = Math.round(Progress) + " % (" + formatedTime + "/" + Constants.getFormateTime((long) (song1time / seekbarvalue)) + ")";
                                    Log.e("FormateString", achivedPers + "");
                                    _progressDialog.setTextOfProgress(achivedPers);
                                }
                            }


                        }

                        @Override
                        public void onFailure(String s) {
                            _progressDialog.dialogDismiss();
                            Log.e(TAG, "onFailure: " + s.toString());
                            Toast.makeText(SpeedEditor.this, "Oops..!! Something Went Wrong"
                                    , Toast.LENGTH_SHORT).show();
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


    public void InItFF() {
        fFmpeg = FFmpeg.getInstance(this);
        // Throws FFmpegNotSupportedException on devices whose CPU the library cannot serve. That
        // case is silently ignored, so a later execute is what would fail.
        try {
            fFmpeg.loadBinary(new LoadBinaryResponseHandler() {

                @Override
                public void onFailure() {
                }

                @Override
                public void onSuccess() {
                }

                @Override
                public void onStart() {
                }

                @Override
                public void onFinish() {
                }

            });
        } catch (FFmpegNotSupportedException e) {
            // Ignored when FFmpeg is not supported by the device
        }
    }


    @Override
    public void onCompletion(MediaPlayer mp) {
        if (mBottomSheetDialog != null) {
            mBottomSheetDialog.dismiss();
        }
        clearMediaPlayer();
    }


    public void CallMediaPlayer() {

        // A new sheet is built on every play tap. Its dismiss listener releases the player, so
        // each sheet opens with a fresh player from playSong.
        mBottomSheetDialog = new BottomSheetDialog(this);
        View bottomlayout = getLayoutInflater().inflate(R.layout.dialog_mediaplayer, null);
        mBottomSheetDialog.setContentView(bottomlayout);
        mBottomSheetDialog.show();
        final TextView mCurrentTimeHint = (TextView) bottomlayout.findViewById(R.id.textView);

        TextView mSongTitle = (TextView) bottomlayout.findViewById(R.id.name);
        TextView mTotalLength = (TextView) bottomlayout.findViewById(R.id.total_time);
        fab = bottomlayout.findViewById(R.id.button);
        seekBar = (SeekBar) bottomlayout.findViewById(R.id.seekbar);

        mSongTitle.setText(musicModel.getName());
        mTotalLength.setText(dialogTime);

        mBottomSheetDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (null != mediaPlayer) {
                    clearMediaPlayer();
                }
            }
        });
        try {

            // The first playSong call finds mediaPlayer null and so creates and prepares the
            // player. Later taps on the sheet's button toggle between pause and resume.
            playSong();

        } catch (Exception e) {
            e.printStackTrace();
        }

        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                playSong();
            }
        });

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

                mCurrentTimeHint.setVisibility(View.VISIBLE);
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                mCurrentTimeHint.setVisibility(View.VISIBLE);

                // Converts the progress in milliseconds to whole seconds, rounded up, then formats
                // it as m:ss. For example, 75000 gives 75 and then "1:15", 5000 gives "0:05", and
                // 1 rounds up to "0:01".
                int x = (int) Math.ceil(i / 1000f);

                if (x < 10)
                    mCurrentTimeHint.setText("0:0" + x);
                else if (x >= 10 && x < 60)
                    mCurrentTimeHint.setText("0:" + x);
                else if (x >= 60) {
                    int seconds = x % 60;
                    if (seconds < 10)
                        mCurrentTimeHint.setText((x / 60) + ":0" + seconds);
                    else
                        mCurrentTimeHint.setText((x / 60) + ":" + seconds);
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (null != mediaPlayer) {
                    // Seeking happens only when the drag ends, so a drag does not issue a seek for
                    // every intermediate position.
                    mediaPlayer.seekTo(seekBar.getProgress());
                }
            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the player and stops the timer so neither outlives the activity.
        clearMediaPlayer();
    }

    /**
     * Idempotent: nulling mediaPlayer after release makes repeated calls from onCompletion, the
     * dismiss listener and onDestroy harmless.
     */
    private void clearMediaPlayer() {
        if (null != mediaPlayer) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        if (timer != null)
            timer.cancel();
    }

    public void playSong() {
        try {

            if (null != mediaPlayer) {
                // Pausing cancels the timer, and resuming starts a new one, because a cancelled
                // Timer cannot be scheduled again.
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

                if (null == mediaPlayer) {
                    mediaPlayer = new MediaPlayer();
                }
                fab.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.pause_new));

                mediaPlayer.setDataSource(musicModel.getPath());


                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // Playback speed can only be set from API 23. On older devices the preview
                    // plays at normal speed while the export still uses seekbarvalue.
                    mediaPlayer.setPlaybackParams(mediaPlayer.getPlaybackParams().setSpeed(seekbarvalue));
                }
                // prepare() is synchronous, so the duration is known right after it and can set
                // the seek bar max in milliseconds. An error closes the sheet, whose dismiss
                // listener releases the player.
                mediaPlayer.prepare();
                mediaPlayer.setVolume(0.5f, 0.5f);
                mediaPlayer.setLooping(false);
                mediaPlayer.setOnCompletionListener(SpeedEditor.this);

                seekBar.setMax(mediaPlayer.getDuration());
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
     * Start Timer
     */
    void startTimer() {
        // A new Timer is created each time because playSong cancels the previous one on pause.
        timer = new Timer();

        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {

                timerTask();
            }
        };

        // Fires immediately and then every second on the timer's background thread. The work is
        // handed to timerTask, which moves to the UI thread.
        timer.scheduleAtFixedRate(timerTask, 0L, 1000L);
    }

    /**
     * Helps to set Progress
     */
    private void timerTask() {
        // Seek bar updates must run on the UI thread. The player is checked for null because it
        // may already have been released by the time this runs.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (null != mediaPlayer) {
                    if (mediaPlayer.isPlaying()) {
                        seekBar.setProgress(mediaPlayer.getCurrentPosition());
                    }
                }

            }
        });
    }

}
