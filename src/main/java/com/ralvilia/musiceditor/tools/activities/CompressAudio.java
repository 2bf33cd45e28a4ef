/*
 * Lets the user compress one audio file handed over in the launching intent, and preview it in a
 * bottom-sheet player. onCreate reads the MusicModel and fills the views. The spinner and radio
 * listeners keep three int fields in step with the chosen bitrate, sample rate and channel count.
 * The save menu opens a name dialog, and its OK button runs SavingAudio. SavingAudio builds an
 * FFmpeg command from those fields and turns FFmpeg's "time=" output into a percentage of
 * song1time. The player shares mediaPlayer, timer, seekBar and fab across CallMediaPlayer,
 * playSong, startTimer and clearMediaPlayer.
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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.Spinner;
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

public class CompressAudio extends AppCompatActivity implements MediaPlayer.OnCompletionListener {
    private static final String TAG = "CompressAudio";
    Toolbar toolbar;
    TextView title, path, duration;
    TextView play;
    MusicModel musicModel;
    /**
     * These defaults match spinner position 0 and the mono button, so a save with no selection
     * made still gets 32000 bps, 8000 Hz and one channel.
     */
    int bitratevalue = 32000;
    int samplerateValue = 8000;
    int chanelmode = 1;
    RadioGroup chanel;
    Spinner bitrate, samplerate;
    /**
     * Duration of the source file from Constants.getSongDuration; the progress formula in
     * SavingAudio treats it as milliseconds.
     */
    long song1time;
    /**
     * Holds the name typed in the dialog; SavingAudio then appends ".mp3" to it, and the cancel
     * and success callbacks use the result to locate the output.
     */
    public String AudioName = "";
    File myDir;
    FFmpeg fFmpeg;
    Progress_Dialog _progressDialog;
    BottomSheetDialog mBottomSheetDialog;
    /**
     * Duration text shown as the total time in the player sheet; it comes from the model or from
     * song1time, depending on the launch source.
     */
    String dialogtime;
    MediaPlayer mediaPlayer;
    Timer timer;
    SeekBar seekBar;
    ImageView fab;
    boolean isfromFileManager = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_compress_audio);
        // init must run first: setupView writes to the views it finds and reads musicModel,
        // song1time and isfromFileManager.
        init();
        setToolbar();
        setupView();
        // File.mkdir creates only the last folder level, so the parent of COMPRESS_PATH must
        // already exist for this to succeed.
        myDir = new File(Constants.COMPRESS_PATH);
        if (!myDir.exists()) {
            myDir.mkdir();
        }
    }

    private void setToolbar() {
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setTitle("Compress Audio");
        // The built-in up arrow is turned off and replaced by a custom navigation icon whose click
        // behaves like the back button.
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.back));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    /**
     * Runs on the Timer's background thread, so the seek bar update is posted to the UI thread.
     * Because the bar's max is the duration in milliseconds, the current position maps onto it
     * directly.
     */
    private void timerTask() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if ((mediaPlayer != null) && mediaPlayer.isPlaying()) {
                    seekBar.setProgress(mediaPlayer.getCurrentPosition());
                }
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
        bitrate = (Spinner) findViewById(R.id.bitrate);
        samplerate = (Spinner) findViewById(R.id.samplerate);
        chanel = (RadioGroup) findViewById(R.id.chanel);
        // Computed here, before setupView, because the file-manager branch formats its duration
        // text from this value.
        song1time = Constants.getSongDuration(musicModel.getPath());
    }


    private void setupView() {
        setSpinnerAdapter();
        if (musicModel != null) {
            // Files picked through the file manager take their title from the path and their
            // duration from song1time; other sources use the name and time stored in the model.
            if (!isfromFileManager) {
                title.setText(musicModel.getName());
                duration.setText(musicModel.getTime());
                dialogtime = musicModel.getTime();
            } else {
                title.setText(Constants.getTitleForFileManager(
                        musicModel.getPath(), getApplicationContext()));
                dialogtime = Constants.GetTimeNew(song1time);
                duration.setText(dialogtime);
            }
            path.setText(musicModel.getPath());
        }

        // Maps the spinner position to bits per second in the same order as Constants.bitrate,
        // e.g. position 2 gives 128000. Any position outside 0 to 5 leaves the previous value.
        bitrate.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (position == 0) {
                    bitratevalue = 32000;
                }
                if (position == 1) {
                    bitratevalue = 96000;
                }
                if (position == 2) {
                    bitratevalue = 128000;
                }
                if (position == 3) {
                    bitratevalue = 192000;
                }
                if (position == 4) {
                    bitratevalue = 256000;
                }
                if (position == 5) {
                    bitratevalue = 320000;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Maps the spinner position to a sample rate in Hz, in the order of Constants.sampelrate,
        // e.g. position 4 gives 44100. Other positions keep the last value.
        samplerate.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (position == 0) {
                    samplerateValue = 8000;
                }
                if (position == 1) {
                    samplerateValue = 11025;
                }
                if (position == 2) {
                    samplerateValue = 22050;
                }
                if (position == 3) {
                    samplerateValue = 32000;
                }
                if (position == 4) {
                    samplerateValue = 44100;
                }
                if (position == 5) {
                    samplerateValue = 48000;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // The mono button gives 1 channel and the stereo button gives 2; any other checked id
        // leaves chanelmode unchanged.
        chanel.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkId) {
                if (checkId == R.id.mono) {
                    chanelmode = 1;
                }
                if (checkId == R.id.strereo) {
                    chanelmode = 2;
                }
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
     * Both spinners use the same closed and open item layouts. Their item order must match the
     * position tables in setupView.
     */
    private void setSpinnerAdapter() {
        ArrayAdapter<String> bitrateAdapter =
                new ArrayAdapter<String>(this, R.layout.spinner_item, Constants.bitrate);
        bitrateAdapter.setDropDownViewResource(R.layout.spinner_item_open);
        bitrate.setAdapter(bitrateAdapter);


        ArrayAdapter<String> sampleRateAdapter =
                new ArrayAdapter<String>(this, R.layout.spinner_item, Constants.sampelrate);
        sampleRateAdapter.setDropDownViewResource(R.layout.spinner_item_open);
        samplerate.setAdapter(sampleRateAdapter);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.action_intent, menu);
        return true;
    }

    /**
     * Returns true for every item, handled or not. Both navigation targets use CLEAR_TOP so an
     * existing instance of that screen is reused rather than stacked.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case R.id.action_save:
                CustumNameDailog();
                break;
            case R.id.addsong:
                Intent intent = new Intent(CompressAudio.this, AudioPicker.class);
                intent.putExtra(Constants.PASSVALUE, Constants.COMPRESS_AUDIO);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                break;
            case R.id.song:
                Intent intent1 = new Intent(CompressAudio.this, SavedMp3.class);
                intent1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent1);
                break;
        }
        return true;
    }

    /**
     * Shows a name prompt prefilled by Constants.getFilePathofSavedAudio from the compress folder,
     * the source path and ".mp3". Only non-empty text closes it and starts the save; empty text
     * shows a toast and keeps the dialog open.
     */
    private void CustumNameDailog() {
        ViewGroup viewGroup = findViewById(android.R.id.content);
        final View dialogView = LayoutInflater.from(this).inflate(R.layout.custum_name_dialog, viewGroup, false);
        final TextView cancle = dialogView.findViewById(R.id.cancle);
        final TextView ok = dialogView.findViewById(R.id.ok);
        final EditText title = dialogView.findViewById(R.id.title);
        AlertDialog.Builder builder = new AlertDialog.Builder(CompressAudio.this);
        builder.setView(dialogView);
        final AlertDialog alertDialog = builder.create();
        // A transparent window background leaves only the inflated layout visible.
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        alertDialog.show();
        title.setText(Constants.getFilePathofSavedAudio(Constants.COMPRESS_PATH, musicModel.getPath(), ".mp3"));
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (title.getText().toString().length() > 0) {
                    AudioName = title.getText().toString();
                    alertDialog.dismiss();
                    SavingAudio();
                } else {
                    Toast.makeText(CompressAudio.this, "Please Enter Valid File Name.", Toast.LENGTH_SHORT).show();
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
        // For example, a typed name "song" becomes "song.mp3" before any path is built from it.
        AudioName = AudioName + ".mp3";
        InItFF();
        // If the user cancels, any running FFmpeg process is killed and the partly written file at
        // the getConvertedFile_old path for AudioName is deleted.
        _progressDialog = new Progress_Dialog(this, new CancelTask() {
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
            // A command still running would make execute throw, so it is killed and the instance
            // fetched again before the new command starts.
            if (fFmpeg.isFFmpegCommandRunning()) {
                fFmpeg.killRunningProcesses();
                fFmpeg = FFmpeg.getInstance(this);
                Toast.makeText(this, "Already Running..!!", Toast.LENGTH_SHORT).show();
            }
            fFmpeg.execute(compressCommand(), new FFmpegExecuteResponseHandler() {
                @Override
                public void onSuccess(String message) {
                    Log.e(TAG, "onSuccess: " + message.toString());
                    // Asks Constants.refreshGallery to register the new file, closes the progress
                    // dialog, then opens the saved list and finishes so that back does not return
                    // to this screen.
                    Constants.refreshGallery(String.valueOf(Constants.getConvertedFile_old(String.valueOf(myDir), AudioName)), CompressAudio.this);
                    _progressDialog.dialogDismiss();
                    startActivity(new Intent(CompressAudio.this, SavedMp3.class)
                            .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                    finish();
                }

                @Override
                public void onProgress(String message) {
                    // The lookbehind pulls the value after "time=" out of an FFmpeg output line.
                    // For "time=00:01:30.50", the elapsed time is 0*3600+1*60+30.5 = 90.5 s, i.e.
                    // 90500 ms. With song1time 181000 this gives 50 %.
                    Pattern timePattern = Pattern.compile("(?<=time=)[\\d:.]+");
                    String timeString = new Scanner(message).findWithinHorizon(timePattern, 0);
                    if (timeString != null) {
                        // Expects exactly three fields, hours:minutes:seconds, with seconds
                        // possibly fractional.
                        String[] time = timeString.split(":");
                        // A zero duration would divide by zero, so the progress text is not
                        // updated in that case.
                        if (song1time != 0) {
                            float Progress = (Integer.parseInt(time[0]) * 3600 + Integer.parseInt(time[1]) * 60 +
                                    Float.parseFloat(time[2])) * 1000 * 100 / song1time;
                            // The long cast applies to the seconds sum before the multiplication,
                            // so fractional seconds are dropped: 90.5 becomes 90000 ms for the
                            // elapsed label.
                            String elapsedTime = Constants.getFormateTime((long) (Integer.parseInt(time[0]) * 3600 + Integer.parseInt(time[1]) * 60 +
                                    Float.parseFloat(time[2])) * 1000);
                            String s = Math.round(Progress) + " % " + "(" + elapsedTime +
                                    "/" + Constants.getFormateTime(song1time) + ")";
                            Log.e("FormateString", "" + s);
                            _progressDialog.setTextOfProgress(s);
                        }
                    }
                }

                @Override
                public void onFailure(String message) {
                    // On failure the screen stays open, so the user can change the settings and
                    // save again.
                    _progressDialog.dialogDismiss();
                    Log.e(TAG, "onFailure: " + message.toString());
                    Toast.makeText(CompressAudio.this, "Oops..!! Something Went Wrong", Toast.LENGTH_SHORT).show();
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

    /**
     * Passes the input path, channel count, bitrate, sample rate and output path as strings to
     * NativeUtils.compressCommand; the defaults give "1", "32000" and "8000".
     */
    private String[] compressCommand() {
        return NativeUtils.compressCommand(musicModel.getPath(),
                String.valueOf(chanelmode),
                String.valueOf(bitratevalue),
                String.valueOf(samplerateValue),
                String.valueOf(Constants.getConvertedFile(String.valueOf(myDir), AudioName)));
    }

    /**
     * Loads the FFmpeg binary before a command runs. Every handler is empty, and an unsupported
     * device is caught silently, so neither outcome is reported to the user.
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
            // Ignored: the device does not support FFmpeg
        }
    }

    /**
     * When playback ends, the sheet is closed and the player and timer are released. The sheet's
     * dismiss listener runs too, but the null check in clearMediaPlayer makes the second release
     * harmless.
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        if (mBottomSheetDialog != null) {
            mBottomSheetDialog.dismiss();
        }
        clearMediaPlayer();
    }

    /**
     * Builds a new sheet on each call and rebinds the fab and seekBar fields, which playSong and
     * timerTask then use. Playback starts at once.
     */
    public void CallMediaPlayer() {
        mBottomSheetDialog = new BottomSheetDialog(this);
        View sheetView = getLayoutInflater().inflate(R.layout.dialog_mediaplayer, null);
        mBottomSheetDialog.setContentView(sheetView);
        mBottomSheetDialog.show();
        final TextView seekBarHint = (TextView) sheetView.findViewById(R.id.textView);
        TextView name = (TextView) sheetView.findViewById(R.id.name);
        TextView total_time = (TextView) sheetView.findViewById(R.id.total_time);
        fab = (ImageView) sheetView.findViewById(R.id.button);
        seekBar = (SeekBar) sheetView.findViewById(R.id.seekbar);
        name.setText(musicModel.getName());
        total_time.setText(dialogtime);
        mBottomSheetDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (mediaPlayer != null) {
                    clearMediaPlayer();
                }
            }
        });
        try {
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
                seekBarHint.setVisibility(View.VISIBLE);
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                seekBarHint.setVisibility(View.VISIBLE);
                // Rounds milliseconds up to whole seconds and formats them as m:ss. For example,
                // 75400 becomes 76 s, shown as "1:16", and 5000 shows "0:05".
                int x = (int) Math.ceil(i / 1000f);

                if (x < 10)
                    seekBarHint.setText("0:0" + x);
                else if (x >= 10 && x < 60)
                    seekBarHint.setText("0:" + x);
                else if (x >= 60) {
                    int seconds = x % 60;
                    if (seconds < 10)
                        seekBarHint.setText((x / 60) + ":0" + seconds);
                    else
                        seekBarHint.setText((x / 60) + ":" + seconds);
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The player seeks only when the finger is lifted, not on every progress change.
                if (mediaPlayer != null)
                    mediaPlayer.seekTo(seekBar.getProgress());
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
     * Setting the player to null makes the next playSong create and prepare a fresh one. The timer
     * is cancelled but not cleared.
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

    /**
     * Toggles play and pause on an existing player, or creates and prepares a new one on first
     * use. An error closes the sheet, whose dismiss listener releases the player.
     */
    public void playSong() {
        try {
            if (mediaPlayer != null) {
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                    fab.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.play_new));
                    // A cancelled Timer cannot schedule again, so resuming playback creates a new
                    // one in startTimer.
                    timer.cancel();
                } else {
                    mediaPlayer.start();
                    startTimer();
                    fab.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.pause_new));
                }
            } else {
                if (mediaPlayer == null)
                    mediaPlayer = new MediaPlayer();

                fab.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.pause_new));
                mediaPlayer.setDataSource(musicModel.getPath());
                // prepare() is synchronous, but its prepared event reaches the listener set further
                // down on the main thread after this method returns, and starts playback.
                mediaPlayer.prepare();
                mediaPlayer.setVolume(0.5f, 0.5f);
                mediaPlayer.setLooping(false);
                // Sets the bar's max to the duration in milliseconds, which timerTask and the seek
                // listener rely on.
                seekBar.setMax(mediaPlayer.getDuration());
                startTimer();
                mediaPlayer.setOnCompletionListener(this);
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
     * Creates a new Timer each call and overwrites the field. It runs timerTask immediately and
     * then once per second until cancelled.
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
}
