/*
 * Converts a chosen audio file to another audio format, or extracts the audio track from a video,
 * by running an FFmpeg command and showing its progress in a dialog. onCreate binds the toolbar
 * and views, then reads the passed MusicModel. That model decides the output folder, the default
 * format and whether mp3 is offered. The radio group keeps filrFormate in step with the selected
 * format. The save menu opens a name dialog whose text, plus that extension, becomes AudioName
 * before SavingAudio builds and runs the command. Audio inputs can be previewed in a bottom sheet
 * whose MediaPlayer position a one-second Timer copies into the seek bar; clearMediaPlayer
 * releases both on completion, on sheet dismissal and in onDestroy.
 */
package com.ralvilia.musiceditor.tools.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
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
import android.widget.RadioButton;
import android.widget.RadioGroup;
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

public class AudioConverter extends AppCompatActivity implements MediaPlayer.OnCompletionListener {

    private static final String TAG = "AudioConverter";
    ImageView fab;
    MusicModel audiolist;
    TextView title, path, duration, play;
    Toolbar toolbar;
    /**
     * Name typed in the save dialog. SavingAudio appends filrFormate to it, and the cancel and
     * success callbacks reuse the combined name to locate the output file.
     */
    public String AudioName = "";
    SeekBar seekBar;
    Progress_Dialog _progressDialog;
    FFmpeg fFmpeg;
    RadioButton mp3, aac, m4a, wav;
    RadioGroup format;
    BottomSheetDialog mBottomSheetDialog;
    /**
     * Extension of the output file, changed only by the format listener. InIt registers that
     * listener before getIntentData checks a default button.
     */
    String filrFormate = ".aac";

    /**
     * Output folder for converted files, chosen in getIntentData from the input kind and created
     * there if absent.
     */
    File myDir;

    String dialogtime;
    MediaPlayer mediaPlayer;
    /**
     * Input duration from Constants.getSongDuration. onProgress multiplies elapsed seconds by 1000
     * before dividing by it, so it is treated as milliseconds; a value of 0 suppresses the
     * progress text.
     */
    long song1time;
    /**
     * Replaced by startTimer on each start, because a cancelled java.util.Timer cannot schedule
     * new tasks.
     */
    Timer timer;
    /**
     * When true, the shown duration is formatted from song1time instead of taken from the model's
     * own time text.
     */
    boolean isfromFileManager=false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audio_converter);
        // Views must be bound by InIt before getIntentData writes into path, duration, title and
        // the radio buttons.
        setToolbar();
        InIt();

        getIntentData();
    }


    /**
     * Runs on the Timer's background thread, so it posts to the UI thread before touching the seek
     * bar. The null check covers a player released by clearMediaPlayer between the tick and the
     * post.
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

    private void getIntentData() {
        // Starts as an empty model so the click handlers and menu, which read audiolist, always
        // have an object even when no extra was passed.
        audiolist = new MusicModel();
        if (getIntent() != null) {

            if (getIntent().getParcelableExtra(Constants.PASSMODEL) != null) {

                audiolist = getIntent().getParcelableExtra(Constants.PASSMODEL);
                isfromFileManager=getIntent().getBooleanExtra(Constants.IS_FROM_FILE_MANAGER,false);
                path.setText(audiolist.getPath());

                song1time=Constants.getSongDuration(audiolist.getPath());

                if(isfromFileManager){
                    dialogtime = Constants.GetTimeNew(song1time);
                    duration.setText(dialogtime);

                }else {
                    duration.setText(audiolist.getTime());
                    dialogtime = audiolist.getTime();
                }
                // Audio inputs default to aac and hide mp3; video inputs default to mp3 and show
                // it. Each kind writes to its own folder.
                if (audiolist.isAudioFile()) {

                    aac.setChecked(true);
                    mp3.setVisibility(View.GONE);
                    myDir = new File(Constants.AUDIO_CONVERTER_PATH);

                    if (!myDir.exists()) {
                        // mkdir creates only the last path segment, so this relies on the parent
                        // folders of AUDIO_CONVERTER_PATH existing.
                        myDir.mkdir();
                    }
                    title.setText(Constants.getTitleForFileManager(audiolist.getPath(),getApplicationContext()));

                    setTitle("Audio Converter");
                } else {
                    mp3.setChecked(true);
                    mp3.setVisibility(View.VISIBLE);

                    myDir = new File(Constants.VIDEO_CONVERTER_PATH);

                    title.setText(audiolist.getName());

                    if (!myDir.exists()) {
                        myDir.mkdir();
                    }

                    setTitle("Video to Audio Converter");

                }
            }
        }
    }

    private void InIt() {
        play = (TextView) findViewById(R.id.play);
        path = (TextView) findViewById(R.id.path);
        title = (TextView) findViewById(R.id.title);
        duration = (TextView) findViewById(R.id.duration);
        aac = (RadioButton) findViewById(R.id.aac);
        m4a = (RadioButton) findViewById(R.id.m4a);
        wav = (RadioButton) findViewById(R.id.wav);
        format = findViewById(R.id.format);
        mp3 = findViewById(R.id.mp3);

        play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Audio is previewed in the in-app sheet. Video is handed to an external viewer as
                // a Uri of the path, typed video/mp4.
                if (audiolist.isAudioFile()) {
                    CallMediaPlayer();
                } else {
                    Intent intent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse(audiolist.getPath()));
                    intent.setDataAndType(Uri.parse(audiolist.getPath()), "video/mp4");
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }
            }
        });

        format.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                // Maps the checked button id to an extension; any other id leaves the previous
                // extension in place.
                switch (i) {
                    case R.id.wav:
                        filrFormate = ".wav";
                        break;
                    case R.id.aac:
                        filrFormate = ".aac";
                        break;
                    case R.id.m4a:
                        filrFormate = ".m4a";
                        break;
                    case R.id.mp3:
                        filrFormate = ".mp3";
                        break;
                }
            }
        });
    }



    private void setToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.back));
        // The toolbar's back arrow behaves like the system back button.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.action_intent, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        // addsong reopens AudioPicker in the mode matching the current input kind, song opens the
        // list of saved files, and action_save starts the naming flow that leads to conversion.
        switch (id) {
            case R.id.addsong:
                if (audiolist.isAudioFile()) {
                    Intent MyintentAudio = new Intent(AudioConverter.this, AudioPicker.class);
                    MyintentAudio.putExtra(Constants.PASSVALUE, Constants.AUDIO_CONVETER);
                    MyintentAudio.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(MyintentAudio);
                } else {
                    Intent MyintentVideo = new Intent(AudioConverter.this, AudioPicker.class);
                    MyintentVideo.putExtra(Constants.PASSVALUE, Constants.VIDIEO_CONVETER);
                    MyintentVideo.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(MyintentVideo);
                }
                break;

            case R.id.song:
                Intent Myintent = new Intent(AudioConverter.this, SavedMp3.class);
                Myintent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(Myintent);
                break;
            case R.id.action_save:
                CustumNameDailog();
                break;
        }

        // Returns true for every item, including ids not handled above.
        return true;
    }


    /**
     * The local title EditText shadows the field of the same name. It is pre-filled from the
     * current output folder, input path and selected extension, so changing the format after
     * opening the dialog does not update the suggested name.
     */
    private void CustumNameDailog() {
        final ViewGroup contentParent = (ViewGroup) findViewById(android.R.id.content);
        final View dialogView = LayoutInflater.from(this).inflate(R.layout.custum_name_dialog,
                contentParent, false);
        final TextView cancle = (TextView) dialogView.findViewById(R.id.cancle);
        final TextView ok = (TextView) dialogView.findViewById(R.id.ok);
        final EditText title = (EditText) dialogView.findViewById(R.id.title);
        AlertDialog.Builder build = new AlertDialog.Builder(AudioConverter.this);
        build.setView(dialogView);
        final AlertDialog alert = build.create();
        alert.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        alert.show();

        if (audiolist.isAudioFile()) {
            title.setText(Constants.getFilePathofSavedAudio(Constants.AUDIO_CONVERTER_PATH,audiolist.getPath(),filrFormate));
        } else {
            title.setText(Constants.getFilePathofSavedAudio(Constants.VIDEO_CONVERTER_PATH,audiolist.getPath(),filrFormate));
        }

        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Only empty text is rejected; any non-empty text, even spaces, is accepted as the
                // name.
                if (title.getText().toString().length() > 0) {
                    AudioName = title.getText().toString();
                    alert.dismiss();
                    SavingAudio();
                } else {
                    Toast.makeText(AudioConverter.this, "Please Enter Valid File Name.", Toast.LENGTH_SHORT).show();
                }
            }
        });
        cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alert.dismiss();
            }
        });
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        // Dismissing the sheet already runs its dismiss listener, which clears the player. The
        // later clearMediaPlayer then finds the player null and only cancels the timer again,
        // which Timer allows.
        if (mBottomSheetDialog != null)
            mBottomSheetDialog.dismiss();

        clearMediaPlayer();

    }

    private void SavingAudio() {
        // The extension is appended here on every call; the name dialog sets AudioName afresh
        // before each call, so extensions do not pile up across saves.
        AudioName = AudioName + filrFormate;
        // Starts loading the FFmpeg binary; the load callbacks are empty, so nothing here waits
        // for the result.
        InItFF();

        // Cancelling the progress dialog kills any running FFmpeg process and deletes the partly
        // written output file if it exists.
        _progressDialog = new Progress_Dialog(this, new CancelTask() {
            @Override
            public void cancelTask(boolean cancle) {
                if (cancle) {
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

        String[] cmd;
        // The output path is the same in both branches; only the command builder differs by input
        // kind.
        if (audiolist.isAudioFile()) {
            cmd = NativeUtils.audioConverterCommand(audiolist.getPath(), String.valueOf(Constants.getConvertedFile(String.valueOf(myDir), AudioName)));
        } else {
            cmd = NativeUtils.videoToAudioCommand(audiolist.getPath(), String.valueOf(Constants.getConvertedFile(String.valueOf(myDir), AudioName)));
        }

        fFmpeg = FFmpeg.getInstance(this);
        try {
            // A command still running is killed before the new one starts, since execute throws
            // FFmpegCommandAlreadyRunningException while another runs.
            if (fFmpeg.isFFmpegCommandRunning()) {
                fFmpeg.killRunningProcesses();
                fFmpeg = FFmpeg.getInstance(this);
                Toast.makeText(this, "Already Running..!!", Toast.LENGTH_SHORT).show();
            }
            fFmpeg.execute(cmd, new FFmpegExecuteResponseHandler() {
                @Override
                public void onSuccess(String message) {
                    Log.e("Sucess", message);

                    // On success the new file is registered with the gallery, the dialog closes,
                    // and the saved-files screen replaces this activity.
                    Constants.refreshGallery(String.valueOf(Constants.getConvertedFile_old(String.valueOf(myDir), AudioName)), AudioConverter.this);
                    _progressDialog.dialogDismiss();
                    startActivity(new Intent(AudioConverter.this, SavedMp3.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                    finish();
                }

                @Override
                public void onProgress(String message) {
                    // The lookbehind matches only the digits, colons and dots that follow "time=".
                    // Lines without that key, or with a value such as "N/A", yield null and are
                    // ignored, so only lines carrying a timestamp update the dialog.
                    Pattern timePattern = Pattern.compile("(?<=time=)[\\d:.]+");
                    // A horizon of 0 lets the scanner search the whole message without a length
                    // limit.
                    String output = new Scanner(message).findWithinHorizon(timePattern, 0);

                    if (output != null) {
                        // The timestamp splits into hours, minutes and seconds. For example,
                        // "00:01:30.50" with song1time 180000 gives (0*3600 + 1*60 + 30.5) * 1000
                        // * 100 / 180000 = 50.28, shown as 50 %.
                        String[] arrayString = output.split(":");
                        if (song1time != 0) {
                            double progress = (Integer.parseInt(arrayString[0]) * 3600 + Integer.parseInt(arrayString[1]) * 60 + Float.parseFloat(arrayString[2])) * 1000 * 100 / (song1time);

                            // The cast to long applies to the seconds before multiplying by 1000,
                            // so fractional seconds drop; "00:01:30.50" becomes 90000 ms here.
                            long strprogress = (long) (Integer.parseInt(arrayString[0]) * 3600 + Integer.parseInt(arrayString[1]) * 60 + Float.parseFloat(arrayString[2])) * 1000;
                            String totalProgress = Constants.getFormateTime(strprogress);

                            String stringAdd = "" + Math.round(progress) + " % (" + totalProgress + "/" + Constants.getFormateTime(song1time) + ")";
                            Log.e("FormateString", "" + stringAdd);

                            _progressDialog.setTextOfProgress(stringAdd);
                        }
                    }
                }

                @Override
                public void onFailure(String message) {
                    // On failure the progress dialog closes, the message is logged, and the user
                    // sees a generic toast.
                    _progressDialog.dialogDismiss();
                    Log.e(TAG, "onFailure: " + message.toString());
                    Toast.makeText(AudioConverter.this, "Oops..!! Something Went Wrong", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onStart() {
                }

                @Override
                public void onFinish() {
                }
            });
        } catch (FFmpegCommandAlreadyRunningException e) {
            // Only logged; the progress dialog shown above stays open in this case.
            Log.e(TAG, "SavingAudio: eeeeeeeee " + e.getMessage());
            e.printStackTrace();
        }
    }


    /**
     * Also called from SavingAudio just before the command is built. FFmpegNotSupportedException,
     * thrown on devices the library cannot serve, is swallowed silently.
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

    public void CallMediaPlayer() {
        // A new sheet is created on each call, and the seekBar and fab fields are repointed at its
        // views, so the timer and playSong always use the latest sheet.
        mBottomSheetDialog = new BottomSheetDialog(AudioConverter.this);
        View view = getLayoutInflater().inflate(R.layout.dialog_mediaplayer,null);
        mBottomSheetDialog.setContentView(view);
        mBottomSheetDialog.show();

        final TextView seekBarhint = view.findViewById(R.id.textView);
        TextView name = view.findViewById(R.id.name);
        TextView totalTime = view.findViewById(R.id.total_time);

        fab = view.findViewById(R.id.button);
        seekBar = view.findViewById(R.id.seekbar);

        name.setText(audiolist.getName());
        totalTime.setText(dialogtime);

        // Closing the sheet in any way, including by swipe, releases the player and stops the
        // timer.
        mBottomSheetDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                if (mediaPlayer != null) {
                    clearMediaPlayer();
                }
            }
        });

        try {
            // The first call takes the create-and-prepare branch of playSong, because mediaPlayer
            // is null after any earlier clear.
            playSong();
        } catch (Exception e) {
            e.printStackTrace();
        }

        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Later taps find a player and toggle between pause and resume.
                playSong();

            }
        });

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {

                seekBarhint.setVisibility(View.VISIBLE);
                // Progress is in milliseconds and is rounded up to whole seconds. For example,
                // 65400 gives 66, shown as "1:06"; 9001 gives 10, shown as "0:10"; 0 gives "0:00".
                double pos = (i / (double) 1000);
                double posRound = Math.ceil(pos);
                int posInt = (int) posRound;

                if (posInt < 10) {
                    seekBarhint.setText("0:0" + posInt);
                } else if (posInt >= 10 && posInt < 60) {
                    seekBarhint.setText("0:" + posInt);
                } else if (posInt >= 60) {
                    int seconds = posInt % 60;
                    if (seconds < 10) {
                        int minutes = (posInt / 60);
                        seekBarhint.setText(minutes + ":0" + seconds);
                    } else {
                        int minutes = (posInt / 60);
                        seekBarhint.setText(minutes + ":" + seconds);
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                seekBarhint.setVisibility(View.VISIBLE);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Seeking happens only when the finger lifts, so dragging updates the hint without
                // moving playback.
                if (mediaPlayer != null) {
                    mediaPlayer.seekTo(seekBar.getProgress());
                }
            }
        });
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the player and timer if the activity closes while a preview is open.
        clearMediaPlayer();

    }

    private void clearMediaPlayer() {

        // Setting the field to null makes the next playSong build a fresh player instead of
        // reusing a released one.
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        if (timer != null)
            timer.cancel();
    }

    /**
     * The first tick runs immediately and then repeats every 1000 ms.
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
     * This acts as a play/pause toggle once a player exists. The first call creates and prepares a
     * player for the current path, sets the seek bar range to its duration, and starts the timer.
     * An error closes the sheet, whose dismiss listener releases the player.
     */
    public void playSong() {
        try {
            if (mediaPlayer != null) {
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                    fab.setImageDrawable(ContextCompat.getDrawable(AudioConverter.this, R.drawable.play_new));
                    // Pausing cancels the timer, so the seek bar stops updating until the next
                    // start.
                    timer.cancel();
                } else {
                    mediaPlayer.start();
                    // A new Timer is needed here because the paused one was cancelled.
                    startTimer();
                    fab.setImageDrawable(ContextCompat.getDrawable(AudioConverter.this, R.drawable.pause_new));
                }
            } else {
                if (mediaPlayer == null) {
                    mediaPlayer = new MediaPlayer();
                }
                fab.setImageDrawable(ContextCompat.getDrawable(AudioConverter.this, R.drawable.pause_new));

                mediaPlayer.setDataSource(audiolist.getPath());

                mediaPlayer.prepare();
                mediaPlayer.setVolume(0.5f, 0.5f);
                mediaPlayer.setLooping(false);

                mediaPlayer.setOnCompletionListener(this);
                // The seek bar range is the duration in milliseconds, the same unit as
                // getCurrentPosition and seekTo used by the timer and seek listener.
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
            // Any error in setup or toggling closes the sheet.
            mBottomSheetDialog.dismiss();
        }
    }
}
