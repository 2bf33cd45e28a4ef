/*
 * Runs one editing screen for a single audio file in one of three modes, chosen by the CHECK
 * intent extra: cutting out a time range, silencing a time range, or raising the volume of the
 * whole file. onCreate wires the toolbar and views and then reads the intent, which sets the mode,
 * the selection in milliseconds and the output folder. The save menu opens a name dialog that
 * starts the matching ffmpeg save. The middle-range cut chains three ffmpeg runs through their
 * success callbacks: copy the head, copy the tail, then merge. A bottom-sheet preview plays the
 * source while a one-second Timer either jumps over the removed range, mutes the selected range,
 * or only moves the progress bar. The methods share the selection fields, song1time, the ffmpeg
 * instance, the progress dialog and the preview MediaPlayer.
 */
package com.ralvilia.musiceditor.tools.activities;

import android.annotation.TargetApi;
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
 * Registered as the preview player's completion listener, so reaching the end of the file tears
 * the preview down through clearMediaPlayer.
 */
public class RemovePart extends AppCompatActivity  implements MediaPlayer.OnCompletionListener {
    /**
     * Its bounds are in milliseconds, because the maximum is set to song1time.
     */
    CrystalRangeSeekbar rangeSeekbar;
    TextView tvMin, tvMax;
    private static final String TAG = "RemovePart";
    /**
     * Created in InIt and stopped in onPause; the preview sheet plays through the separate
     * mediaPlayer field.
     */
    public MediaPlayer mp;
    TextView path, title, duration, play;
    MusicModel audiolist;
    /**
     * Holds the name typed in the dialog; each save method appends the extension before building
     * the output path.
     */
    public String AudioName = "";
    /**
     * Selection bounds in milliseconds; comparing them with 0 and song1time picks the remove, mute
     * and preview cases throughout the class.
     */
    int min = 0, max = 0;
    SeekBar seekbar;
    /**
     * Mode string from the intent; any value other than ISREMOVE or ISMUTE takes the
     * volume-booster branch in every dispatch below.
     */
    String Check_Activity = " ";
    TextView remove_text;
    Toolbar toolbar;
    File myDir;
    FFmpeg ffmpeg;
    Progress_Dialog _progressDialog;
    String ext;
    /**
     * mintime and maxtime are the selection in seconds, written only by the range listener;
     * totaldurationinsecond is song1time divided by 1000.
     */
    float mintime = 0, maxtime = 0, totaldurationinsecond = 0;
    File file;
    /**
     * Duration of the source in milliseconds, read from the file's metadata rather than from the
     * model.
     */
    long song1time=0;
    /**
     * Makes sure the preview jumps over the removed range only once per pass; without it, every
     * timer tick past min would seek again.
     */
    boolean isseekPerform=false;

/**
 * Formatted duration that the preview sheet shows as its total time in mute and booster modes.
 */
String dialogTime;
    /**
     * Preview player; it is null whenever no preview is active, and playSong builds a new one when
     * it is null.
     */
    MediaPlayer mediaPlayer;
    BottomSheetDialog mBottomSheetDialog;



    TextView total_time;
    SeekBar mediaseekbar;

    ImageView fab ;

    /**
     * Replaced by a new Timer on every startTimer call, because a cancelled Timer cannot be
     * scheduled again.
     */
    Timer timer;

    /**
     * When true, the title and duration text come from the file path instead of the passed model.
     */
    boolean isfromFileManager =false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_remove_part);
        setToolBar();
        InIt();
        getDataFromIntent();
    }

    @TargetApi(Build.VERSION_CODES.N)
    private void getDataFromIntent() {
        audiolist = new MusicModel();
        if (getIntent() != null) {
            if (getIntent().getParcelableExtra(Constants.PASSMODEL) != null) {
                audiolist = getIntent().getParcelableExtra(Constants.PASSMODEL);
                isfromFileManager = getIntent().getBooleanExtra(Constants.IS_FROM_FILE_MANAGER,false);
                // A file that reports no duration, or can't be opened, gives 0.
                song1time = Constants.getSongDuration(audiolist.getPath());

                path.setText(audiolist.getPath());
                // Intent extras from the picker carry a name and formatted time; for files from
                // the file manager both are derived from the path and the measured duration.
                if (!isfromFileManager) {
                    title.setText(audiolist.getName());
                    duration.setText(audiolist.getTime());
                    dialogTime = audiolist.getTime();
                } else {
                    title.setText(Constants.getTitleForFileManager(audiolist.getPath(),getApplicationContext()));
                    dialogTime = Constants.GetTimeNew(song1time);
                    duration.setText(dialogTime);
                }

        // Example: 185000 ms becomes 185.0 seconds; the head-removal save subtracts maxtime from
        // this value.
        totaldurationinsecond = song1time / 1000f;


        // The maximum has to be set before the start values so they fall inside the new range;
        // apply() then pushes all three to the widget.
        try {
                rangeSeekbar.setMaxValue(song1time);

                    // Example: for a 200000 ms song the thumbs start at 60000 and 140000 ms.
                    float minStartvalue=(float)(song1time *0.3);
                    rangeSeekbar.setMinStartValue(minStartvalue);
                float maxstartvalue=(float)(song1time *0.7);
                    rangeSeekbar.setMaxStartValue(maxstartvalue);
                    rangeSeekbar.apply();
        } catch (Exception e) {
            e.printStackTrace();
        }

                // initial selection: 30% to 70% of the song
                tvMin.setText(Constants.getFormateTime((int) (song1time * 0.3)));
                tvMax.setText(Constants.getFormateTime((int) (song1time * 0.7)));
                // Set directly so the play button and the save cases have a selection even if the
                // user never drags a thumb.
                min = (int) (song1time * 0.3);
                max = (int) (song1time * 0.7);
                if (getIntent().getStringExtra(Constants.CHECK) != null) {
                    Check_Activity = getIntent().getStringExtra(Constants.CHECK);
                    if (Check_Activity.equals(Constants.ISREMOVE)) {
                        // change top heading
                        setTitle("Remove Part");
                        tvMin.setVisibility(View.VISIBLE);
                        remove_text.setText(getResources().getString(R.string.remove_part));
                        seekbar.setVisibility(View.GONE);
                        rangeSeekbar.setVisibility(View.VISIBLE);
                        // mkdir creates only the last folder of the path, so the parent folders
                        // have to exist already.
                        myDir = new File(Constants.REMOCE_PART_PATH);
                        if (!myDir.exists()) {
                            myDir.mkdir();
                        }

                        // The extension is picked by a substring match anywhere in the path,
                        // tested in the order mp3, aac, m4a, wav; a path matching none keeps .mp3.
                        ext = ".mp3";

                        if (audiolist.getPath().contains(".mp3") || audiolist.getPath().contains(".MP3") ) {
                            ext = ".mp3";
                        } else if (audiolist.getPath().contains(".aac") || audiolist.getPath().contains(".AAC")) {
                            ext = ".aac";
                        } else if (audiolist.getPath().contains(".m4a") || audiolist.getPath().contains(".M4A")) {
                            ext = ".m4a";
                        }else if (audiolist.getPath().contains(".wav") || audiolist.getPath().contains(".WAV")) {
                            ext = ".wav";
                        }


                        // Cache files that hold the kept head and tail during a middle cut;
                        // clearing them here keeps leftovers from an earlier failed run out of the
                        // merge.
                        REMOVE_ONE_PRIVATE_PATH = getApplicationContext().getCacheDir() + File.separator + "remove1"+ext;
                        REMOVE_SECOND_PRIVATE_PATH = getApplicationContext().getCacheDir() + File.separator + "remove2"+ext;

                        file = new File(REMOVE_ONE_PRIVATE_PATH);
                        if (file.exists()) {
                            file.delete();
                        }
                        file = new File(REMOVE_SECOND_PRIVATE_PATH);
                        if (file.exists()) {
                            file.delete();
                        }

                    }else if (Check_Activity.equals(Constants.ISMUTE)) {

                            rangeSeekbar.setVisibility(View.VISIBLE);
                            seekbar.setVisibility(View.GONE);
                            setTitle("Mute Part");
                            remove_text.setText(getResources().getString(R.string.mute_part));
                            tvMin.setVisibility(View.VISIBLE);
                            myDir = new File(Constants.MUTE_PART_PATH);
                            if (!myDir.exists()) {
                                myDir.mkdir();
                            }

                    } else {
                        // Booster mode shows a single bar whose progress minus 20 is the gain in
                        // dB, so the starting progress of 22 matches the 2db label.
                        rangeSeekbar.setVisibility(View.GONE);
                        seekbar.setVisibility(View.VISIBLE);
                        tvMin.setVisibility(View.GONE);
                        remove_text.setText(getResources().getString(R.string.volume_booster));
                        // change top heading
                        setTitle("Volume Booster");
                        seekbar.setProgress(22);
                        tvMax.setText(String.valueOf(2) + "db");
                        myDir = new File(Constants.VOLUME_BOOSTER_PATH);
                        if (!myDir.exists()) {
                            myDir.mkdir();
                        }
                    }

                }

            }

        }

    }

    /**
     * Assigned only in remove mode; the middle-cut steps read them.
     */
    String REMOVE_ONE_PRIVATE_PATH;
    String REMOVE_SECOND_PRIVATE_PATH;

    /**
     * Binds the views and attaches the listeners that keep min, max, mintime, maxtime and the
     * labels in step with the bars.
     */
    private void InIt() {
        rangeSeekbar = findViewById(R.id.rangeSeekbar1);
        tvMin = findViewById(R.id.textMin1);
        tvMax = findViewById(R.id.textMax1);
        remove_text = findViewById(R.id.remove_text);
        seekbar = findViewById(R.id.seekbar);
        mp = new MediaPlayer();
        play = findViewById(R.id.play);
        path = findViewById(R.id.path);
        title = findViewById(R.id.title);
        duration = findViewById(R.id.duration);
        play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Preview is refused only when the selection covers the whole song, since then
                // nothing would be cut or muted.
                if(!(min == 0 && max == song1time)){
                    CallMediaPlayer();
                }
            }
        });

        rangeSeekbar.setOnRangeSeekbarChangeListener(new OnRangeSeekbarChangeListener() {
            @Override
            public void valueChanged(Number minValue, Number maxValue) {
                // Goes through the decimal string, so this relies on the bar reporting whole
                // numbers; a value printed with a decimal point would throw NumberFormatException.
                min = Integer.parseInt(String.valueOf(minValue));
                max = Integer.parseInt(String.valueOf(maxValue));
                // Example: 60500 ms becomes 60.5 seconds, the unit the ffmpeg command builders
                // receive.
                mintime = min / 1000f;
                maxtime = max / 1000f;
                tvMin.setText(Constants.getFormateTime(min));
                tvMax.setText(Constants.getFormateTime(max));
           }
        });

        seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress 0 shows -20db and progress 22 shows 2db; VolumeBooster uses the same
                // offset.
                tvMax.setText(String.valueOf(progress - 20) + "db");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }


    /**
     * The title set here is overwritten per mode in getDataFromIntent; the navigation icon simply
     * calls onBackPressed.
     */
    private void setToolBar() {
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setTitle("Remove Part");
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
     * Fires every 1000 ms starting at once; the ticks run on the timer thread, so timerTask hands
     * the work to the UI thread.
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
     * Does nothing unless the preview is playing, then dispatches to the tick method of the
     * current mode.
     */
    private void timerTask() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                if (mediaPlayer != null) {
                    if (mediaPlayer.isPlaying()) {
                        if (Check_Activity.equals(Constants.ISREMOVE)) {
                            setupRemoveMediaPlayer_TIMER();
                        } else if (Check_Activity.equals(Constants.ISMUTE)) {
                            setupMuteMediaPlayer_TIMER();
                        } else {
                            setVolumeBoostePlayer_TIMER();
                        }

                    }
                }
            }
        });
    }
    @Override
    public void onCompletion(MediaPlayer mp) {
        clearMediaPlayer();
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
            case R.id.song:
                Intent in = new Intent(RemovePart.this, SavedMp3.class);
                in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(in);
                break;
            case R.id.addsong:
                Intent intent = new Intent(RemovePart.this, AudioPicker.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                if (Check_Activity.equals(Constants.ISREMOVE)) {
                    intent.putExtra(Constants.PASSVALUE, Constants.REMOVE_PART);
                }
                else if (Check_Activity.equals(Constants.ISMUTE)) {
                    intent.putExtra(Constants.PASSVALUE, Constants.MUTE_PART);
                }
                else {
                    intent.putExtra(Constants.PASSVALUE, Constants.VOLUME_BOOSTER);
                }
                startActivity(intent);
                break;
        }
        return true;
    }

    /**
     * Shows a name dialog prefilled with a suggested path from Constants and, on OK with any
     * non-empty text, starts the save that matches the mode.
     */
    private void CustumNameDailog() {
        ViewGroup viewGroup = findViewById(android.R.id.content);

        View dialogView = LayoutInflater.from(this).inflate(R.layout.custum_name_dialog, viewGroup, false);
        final TextView cancle = dialogView.findViewById(R.id.cancle);
        final TextView ok = dialogView.findViewById(R.id.ok);
        final EditText title = dialogView.findViewById(R.id.title);
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(dialogView);
        final AlertDialog alertDialog = builder.create();
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        alertDialog.show();

        if (Check_Activity.equals(Constants.ISREMOVE)) {
            Log.d("EXTENSION",ext);
            // Remove mode keeps the source's extension; mute and booster output is always named
            // .mp3.
            title.setText(Constants.getFilePathofSavedAudio(Constants.REMOCE_PART_PATH,audiolist.getPath(),ext));
        }else if (Check_Activity.equals(Constants.ISMUTE)) {
            title.setText(Constants.getFilePathofSavedAudio(Constants.MUTE_PART_PATH,audiolist.getPath(),".mp3"));
        } else {
            title.setText(Constants.getFilePathofSavedAudio(Constants.VOLUME_BOOSTER_PATH,audiolist.getPath(),".mp3"));
        }
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only an empty field is rejected; blanks or path characters pass through to the
                // save.
                if (title.getText().toString().length() > 0) {
                    AudioName = title.getText().toString();
                    alertDialog.dismiss();
                    if (Check_Activity.equals(Constants.ISREMOVE)) {
                        SavingAudio();
                    }else if(Check_Activity.equals(Constants.ISMUTE)){
                        SaveMuteAudio();
                    } else {
                        SaveBoosterAudio();
                    }


                } else {
                    Toast.makeText(RemovePart.this, "Please Enter Valid File Name.", Toast.LENGTH_SHORT).show();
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

    /**
     * Raises the volume of the whole file in a single ffmpeg run and opens the saved list on
     * success.
     */
    private void SaveBoosterAudio() {
        // The extension is appended here, so a name typed with one ends up with two.
        AudioName = AudioName + ".mp3";
        InItFF();

        // Cancel kills the running command and deletes the partial output; unlike the other
        // dialogs here it does not check isClick.
        _progressDialog = new Progress_Dialog(RemovePart.this, new CancelTask() {
            @Override
            public void cancelTask(boolean isClick) {
                if (ffmpeg.isFFmpegCommandRunning()) {
                    ffmpeg.killRunningProcesses();
                }
                File file = new File(Constants.getConvertedFile_old(String.valueOf(myDir), AudioName).getPath());
                if (file.exists()) {
                    file.delete();
                }
            }
        });
        _progressDialog.show();

        ffmpeg = FFmpeg.getInstance(RemovePart.this);

        try {
            ffmpeg.execute(VolumeBooster(), new FFmpegExecuteResponseHandler() {
                @Override
                public void onSuccess(String message) {
                    Log.e(TAG, "onSuccess: " + message.toString());

                    Constants.refreshGallery(String.valueOf(Constants.getConvertedFile_old(String.valueOf(myDir), AudioName)), RemovePart.this);
                    _progressDialog.dialogDismiss();
                    startActivity(new Intent(RemovePart.this, SavedMp3.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                    finish();
                }

                @Override
                public void onProgress(String message) {
                    Log.e(TAG, "onProgress: " + message);
                    String progressText;
                    // ffmpeg progress lines contain time=HH:MM:SS.ss; the lookbehind captures only
                    // the clock value, and lines without it are ignored.
                    Pattern timePattern = Pattern.compile("(?<=time=)[\\d:.]+");
                    Scanner sc = new Scanner(message);
                    String match = sc.findWithinHorizon(timePattern, 0);

                    if (match != null) {
                        String[] matchSplit = match.split(":");
                        // Prevents a division by zero when the duration is unknown.
                        if(song1time !=0) {
                            // Example: time=00:01:30.50 is 90.5 s, or 90500 ms, and with song1time
                            // 181000 that gives 50%.
                            float persentage = ((Integer.parseInt(matchSplit[0]) * 3600 + Integer.parseInt(matchSplit[1]) * 60 + Float.parseFloat(matchSplit[2])) * 1000 * 100) / song1time;
                            // The cast truncates to whole seconds before the multiply, so the
                            // shown time can trail the percentage by under a second.
                            long elapsedTime= (long) (Integer.parseInt(matchSplit[0]) * 3600 + Integer.parseInt(matchSplit[1]) * 60 + Float.parseFloat(matchSplit[2]));
                            elapsedTime = elapsedTime * 1000;
                            String time = Constants.getFormateTime(elapsedTime);
                            String totalTime = Constants.getFormateTime(song1time);
                            int percent = Math.round(persentage);
                            progressText = percent + " % (" + time + "/" + totalTime + ")";
                            Log.e("FormateString", "" + progressText);
                            _progressDialog.setTextOfProgress(progressText);
                        }


                    }
                }

                @Override
                public void onFailure(String message) {
                    _progressDialog.dialogDismiss();
                    Log.e(TAG, "onFailure: " + message.toString());
                    Toast.makeText(RemovePart.this, "Oops..!! Something Went Wrong", Toast.LENGTH_SHORT).show();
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
     * Passes progress minus 20 as the gain in dB, the same mapping the label uses.
     */
    private String[] VolumeBooster(){
        return NativeUtils.volumeBoosterCommand(audiolist.getPath(), seekbar.getProgress() - 20, String.valueOf(Constants.getConvertedFile(String.valueOf(myDir), AudioName)));
    }

    /**
     * Picks one of four cases from the selection: empty, whole song, tail cut, or middle cut. It
     * calls a single ffmpeg command when only one side of the file remains and the three-step
     * chain otherwise.
     */
    private void SavingAudio() {
        AudioName = AudioName + ext;
        InItFF();

        ffmpeg = FFmpeg.getInstance(RemovePart.this);
        // A zero-length selection would remove nothing.
        if (min == max) {
            Toast.makeText(RemovePart.this, "Start Time is equal to End Time, Please Check And Correct.", Toast.LENGTH_SHORT).show();
        } else if (min == 0 && max == song1time) {
            Toast.makeText(RemovePart.this, "Please Choose Correct Start Time And End Time", Toast.LENGTH_SHORT).show();
        } else if (min != 0 && max == song1time) {
            _progressDialog = new Progress_Dialog(RemovePart.this, new CancelTask() {
                @Override
                public void cancelTask(boolean isClick) {
                    if (isClick) {

                        if (ffmpeg.isFFmpegCommandRunning()) {
                            ffmpeg.killRunningProcesses();
                        }
                        File file = new File(Constants.getConvertedFile_old(String.valueOf(myDir), AudioName).getPath());
                        if (file.exists()) {
                            file.delete();
                        }

                    }
                }
            });
            _progressDialog.show();

            executeSingelCommand(NativeUtils.splitCommand_1(audiolist.getPath(), String.valueOf(mintime), String.valueOf(Constants.getConvertedFile(String.valueOf(myDir), AudioName))), min);

        } else if (min == 0 && max != song1time) {
            _progressDialog = new Progress_Dialog(RemovePart.this, new CancelTask() {
                @Override
                public void cancelTask(boolean isClick) {
                    if (isClick) {
                        if (ffmpeg.isFFmpegCommandRunning()) {
                            ffmpeg.killRunningProcesses();
                        }
                        File file = new File(Constants.getConvertedFile_old(String.valueOf(myDir), AudioName).getPath());
                        if (file.exists()) {
                            file.delete();
                        }
                    }
                }
            });
            _progressDialog.show();
            executeSingelCommand(NativeUtils.splitCommand_2(audiolist.getPath(), String.valueOf(maxtime), String.valueOf((totaldurationinsecond - maxtime)), String.valueOf(Constants.getConvertedFile(String.valueOf(myDir), AudioName))), song1time - max);

        } else {
            _progressDialog = new Progress_Dialog(RemovePart.this, new CancelTask() {
                @Override
                public void cancelTask(boolean isClick) {
                    if (isClick) {
                        if (ffmpeg.isFFmpegCommandRunning()) {
                            ffmpeg.killRunningProcesses();
                        }
                        File file = new File(Constants.getConvertedFile_old(String.valueOf(myDir), AudioName).getPath());
                        if (file.exists()) {
                            file.delete();
                        }

                        File firstPiece= new File(REMOVE_ONE_PRIVATE_PATH);
                        if (firstPiece.exists()) {
                            firstPiece.delete();
                        }
                        File secondPiece = new File(REMOVE_SECOND_PRIVATE_PATH);
                        if (secondPiece.exists()) {
                            secondPiece.delete();
                        }

                    }


                }
            });
            _progressDialog.show();
            // First step of the chain: the head of the file, with "0" and mintime as its time
            // arguments, written to REMOVE_ONE_PRIVATE_PATH.
            executeRemoveCommand(NativeUtils.copyCommand(audiolist.getPath(),"0",String.valueOf(mintime),REMOVE_ONE_PRIVATE_PATH));
        }
    }

    /**
     * Runs one command whose output is songtimme ms long; that length is the divisor for the
     * progress percentage and the total shown in the dialog.
     */
    private void executeSingelCommand(String[] cmd, final long songtimme) {
        try {
            ffmpeg.execute(cmd, new FFmpegExecuteResponseHandler() {
                @Override
                public void onSuccess(String message) {
                    _progressDialog.dialogDismiss();
                    startActivity(new Intent(RemovePart.this, SavedMp3.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                    finish();

                }

                @Override
                public void onFailure(String s) {

                    // Failure only closes the dialog here; no message is shown.
                    _progressDialog.dialogDismiss();
                }

                @Override
                public void onProgress(String s) {
                    String progressText;
                    Pattern timePattern = Pattern.compile("(?<=time=)[\\d:.]+");
                    Scanner sc = new Scanner(s);
                    String match = sc.findWithinHorizon(timePattern, 0);
                    if (match != null) {
                        String[] matchSplit = match.split(":");
                        if(song1time !=0) {
                            float persentage = ((Integer.parseInt(matchSplit[0]) * 3600 + Integer.parseInt(matchSplit[1]) * 60 + Float.parseFloat(matchSplit[2])) * 1000 * 100) / songtimme;
                            long elapsedTime= (long) (Integer.parseInt(matchSplit[0]) * 3600 + Integer.parseInt(matchSplit[1]) * 60 + Float.parseFloat(matchSplit[2]));
                            elapsedTime = elapsedTime * 1000;
                            String time = Constants.getFormateTime(elapsedTime);
                            String totalTime = Constants.getFormateTime(songtimme);
                            int percent = Math.round(persentage);
                            progressText = percent + " % (" + time + "/" + totalTime + ")";
                            Log.e("FormateString", "" + progressText);
                            _progressDialog.setTextOfProgress(progressText);
                        }


                    }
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
     * Starts the head copy and, only after it succeeds, the tail copy. A failure stops the chain
     * with a toast. If ffmpeg is null nothing runs and only a log line is written.
     */
    private void executeRemoveCommand(String[] cmd){
        try {
            if(ffmpeg !=null){
                ffmpeg.execute(cmd, new FFmpegExecuteResponseHandler() {
                    @Override
                    public void onSuccess(String s) {
                        // The tail copy starts from maxtime and writes to
                        // REMOVE_SECOND_PRIVATE_PATH.
                        String cmd[] = NativeUtils.copyCommand(audiolist.getPath(),String.valueOf(maxtime),String.valueOf((song1time-maxtime)),REMOVE_SECOND_PRIVATE_PATH);
                            executeRemoveCommand_SECOND(cmd);

                    }

                    @Override
                    public void onProgress(String s) {
                        Log.e(TAG, "onProgress: " + s);
                    }

                    @Override
                    public void onFailure(String s) {
                        _progressDialog.dialogDismiss();
                        Log.e(TAG, "onFailure: " + s.toString());
                        Toast.makeText(RemovePart.this, "Oops..!! Something Went Wrong", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onFinish() {

                    }
                });

            }else{
                Log.e("NULL","NULL");
            }


        } catch (FFmpegCommandAlreadyRunningException e) {
            Log.e(TAG, "SavingAudio: eeeeeeeee " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Second step: on success it sums the lengths of both pieces and starts the merge.
     */
    private void executeRemoveCommand_SECOND(String[] cmd){
        try {
            ffmpeg.execute(cmd, new FFmpegExecuteResponseHandler() {
                @Override
                public void onSuccess(String s) {
                   // Example: a 60000 ms head plus an 80000 ms tail gives 140000 ms, the progress
                   // total for the merge.
                   long piecesDuration = (Constants.getSongDuration(REMOVE_ONE_PRIVATE_PATH)+ Constants.getSongDuration(REMOVE_SECOND_PRIVATE_PATH));
                    executemergeCommand(piecesDuration);

                }

                @Override
                public void onProgress(String s) {
                    Log.e(TAG, "onProgress: " + s);
                }

                @Override
                public void onFailure(String s) {
                    _progressDialog.dialogDismiss();
                    Log.e(TAG, "onFailure: " + s.toString());
                    Toast.makeText(RemovePart.this, "Oops..!! Something Went Wrong", Toast.LENGTH_SHORT).show();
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
     * Last step: merges the two pieces into the output file, then deletes the scratch files,
     * rescans the result for the gallery and opens the saved list.
     */
    private void executemergeCommand(final long totalduration) {
        try {
            ffmpeg.execute(mergeCommand(), new FFmpegExecuteResponseHandler() {
                @Override
                public void onSuccess(String s) {
                    // The scratch files are deleted only on success; after a failure they stay
                    // until remove mode is opened again and getDataFromIntent clears them.
                    file = new File(REMOVE_ONE_PRIVATE_PATH);
                    if(file.exists()){
                        file.delete();
                    }
                    file = new File(REMOVE_SECOND_PRIVATE_PATH);
                    if(file.exists()){
                        file.delete();
                    }

                    Constants.refreshGallery(String.valueOf(Constants.getConvertedFile_old(String.valueOf(myDir), AudioName)), RemovePart.this);

                    _progressDialog.dialogDismiss();
                    startActivity(new Intent(RemovePart.this, SavedMp3.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                    finish();
                }

                @Override
                public void onProgress(String s) {
                    Log.e(TAG, "onProgress: " + s);
                    String progressText;
                    Pattern timePattern = Pattern.compile("(?<=time=)[\\d:.]+");
                    Scanner sc = new Scanner(s);
                    String match = sc.findWithinHorizon(timePattern, 0);

                    if (match != null) {
                        String[] matchSplit = match.split(":");
                        // Guards the percentage against a zero total when neither piece reports a
                        // duration.
                        if (totalduration != 0) {
                            float persentage = ((Integer.parseInt(matchSplit[0]) * 3600 + Integer.parseInt(matchSplit[1]) * 60 + Float.parseFloat(matchSplit[2])) * 1000 * 100) / totalduration;
                            long elapsedTime = (long) (Integer.parseInt(matchSplit[0]) * 3600 + Integer.parseInt(matchSplit[1]) * 60 + Float.parseFloat(matchSplit[2]));
                            elapsedTime = elapsedTime * 1000;
                            String time = Constants.getFormateTime(elapsedTime);
                            String totalTime = Constants.getFormateTime(totalduration);
                            int percent = Math.round(persentage);
                            progressText = percent + " % (" + time + "/" + totalTime + ")";
                            Log.d("FormateString", "" + progressText);
                            _progressDialog.setTextOfProgress(progressText);
                        }
                    }
                }

                // Failure closes the dialog without a message and leaves the scratch files in
                // place.
                @Override
                public void onFailure(String s) {
                    Log.e(TAG, "onFailure: " + s.toString());
                    _progressDialog.dialogDismiss();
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

    private String[] mergeCommand(){
       return NativeUtils.removePartMergeCommand(REMOVE_ONE_PRIVATE_PATH,REMOVE_SECOND_PRIVATE_PATH,String.valueOf(Constants.getConvertedFile(String.valueOf(myDir), AudioName)));
    }

    /**
     * Asks the library to load its binary; every callback is empty and FFmpegNotSupportedException
     * is swallowed, so nothing here reports whether loading worked.
     */
    public void InItFF(){

        ffmpeg = FFmpeg.getInstance(RemovePart.this);
        try {
            ffmpeg.loadBinary(new
                                      LoadBinaryResponseHandler() {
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
     * Silences the selected range in a single ffmpeg run, with progress measured against the full
     * song length.
     */
    private void SaveMuteAudio() {
        AudioName = AudioName + ".mp3";

        InItFF();
        _progressDialog = new Progress_Dialog(RemovePart.this, new CancelTask() {
            @Override
            public void cancelTask(boolean isClick) {
                // Only a cancel that reports a click stops ffmpeg and removes the partial file.
                if (isClick) {
                    if (ffmpeg.isFFmpegCommandRunning()) {
                        ffmpeg.killRunningProcesses();
                    }
                    File file = new File(Constants.getConvertedFile_old(String.valueOf(myDir), AudioName).getPath());
                if (file.exists()) {
                    file.delete();
                }


                }
            }
        });
        _progressDialog.show();

        ffmpeg = FFmpeg.getInstance(RemovePart.this);

        try {
            ffmpeg.execute(MuteCommand(), new FFmpegExecuteResponseHandler() {
                @Override
                public void onSuccess(String message) {
                    Log.e(TAG, "onSuccess: " + message.toString());
                    Constants.refreshGallery(String.valueOf(Constants.getConvertedFile_old(String.valueOf(myDir), AudioName)), RemovePart.this);
                    _progressDialog.dialogDismiss();
                    startActivity(new Intent(RemovePart.this, SavedMp3.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                    finish();

                }

                @Override
                public void onProgress(String message) {
                    Log.e(TAG, "onProgress: " + message);
                    String progressText;
                    Pattern timePattern = Pattern.compile("(?<=time=)[\\d:.]+");
                    Scanner sc = new Scanner(message);
                    String match = sc.findWithinHorizon(timePattern, 0);

                    if (match != null) {
                        String[] matchSplit = match.split(":");
                        if(song1time !=0) {
                            float persentage = ((Integer.parseInt(matchSplit[0]) * 3600 + Integer.parseInt(matchSplit[1]) * 60 + Float.parseFloat(matchSplit[2])) * 1000 * 100) / song1time;
                            long elapsedTime= (long) (Integer.parseInt(matchSplit[0]) * 3600 + Integer.parseInt(matchSplit[1]) * 60 + Float.parseFloat(matchSplit[2]));
                            elapsedTime = elapsedTime * 1000;
                            String time = Constants.getFormateTime(elapsedTime);
                            String totalTime = Constants.getFormateTime(song1time);
                            int percent = Math.round(persentage);
                            progressText = percent + " % (" + time + "/" + totalTime + ")";
                            Log.e("FormateString", "" + progressText);
                            _progressDialog.setTextOfProgress(progressText);
                        }


                    }
                }

                @Override
                public void onFailure(String message) {
                    _progressDialog.dialogDismiss();
                    Log.e(TAG, "onFailure: " + message.toString());
                    Toast.makeText(RemovePart.this, "Oops..!! Something Went Wrong", Toast.LENGTH_SHORT).show();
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
     * Integer division cuts the bounds to whole seconds; for example min 60500 and max 140900
     * become 60 and 140.
     */
    public String[] MuteCommand() {
        return NativeUtils.muteCommand(audiolist.getPath(), min/1000, max/1000, String.valueOf(Constants.getConvertedFile(String.valueOf(myDir), AudioName)));
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mp != null) {
            if (mp.isPlaying()) {
                mp.stop();
            }
        }
    }

    /**
     * Opens the preview sheet and starts playback at once. The round button toggles pause,
     * releasing the seek bar seeks according to the mode, and dismissing the sheet releases the
     * player.
     */
    public void CallMediaPlayer() {
        mBottomSheetDialog = new BottomSheetDialog(RemovePart.this);
        final View sheetView = getLayoutInflater().inflate(R.layout.dialog_mediaplayer, null);
        mBottomSheetDialog.setContentView(sheetView);
        mBottomSheetDialog.show();
        final TextView seekBarHint = sheetView.findViewById(R.id.textView);
        TextView name = sheetView.findViewById(R.id.name);
        total_time = sheetView.findViewById(R.id.total_time);
        fab = sheetView.findViewById(R.id.button);
        mediaseekbar = sheetView.findViewById(R.id.seekbar);

        name.setText(audiolist.getName());

        mBottomSheetDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if(mediaPlayer != null) {
                    clearMediaPlayer();
                }
            }
        });

        try {
            // playSong catches its own exceptions, so this catch guards nothing more than it does.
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

        mediaseekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Makes the position label visible and shows the bar value as a time; in remove
                // mode this is the position within the shortened result, not within the source.
                seekBarHint.setVisibility(View.VISIBLE);
                Log.d("PROGRESS",""+progress);
                seekBarHint.setText(Constants.getFormateTime(progress));

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

                seekBarHint.setVisibility(View.VISIBLE);

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Seeking happens only when the thumb is released, mapped from bar position to
                // source position by the mode's handler.
                if (mediaPlayer != null) {
                    if (Check_Activity.equals(Constants.ISREMOVE)) {
                        removeSeekbarChange(seekBar.getProgress());
                    }else if(Check_Activity.equals(Constants.ISMUTE)){
                        muteSeekbarChange(seekBar.getProgress());
                    } else {
                        volumeBoosterSeekbarChange(seekBar.getProgress());
                    }
                }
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
     * Releases the preview and nulls the field before dismissing the sheet, so the dismiss
     * listener finds null and doesn't re-enter; it also stops the tick timer.
     */
    private void clearMediaPlayer(){
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        if (mBottomSheetDialog != null && mBottomSheetDialog.isShowing()){
            mBottomSheetDialog.dismiss();
        }
        if(timer !=null){
            timer.cancel();
        }
    }

    /**
     * With a player, toggles pause and play together with the timer and icon; without one, it
     * builds, prepares and starts a new player from the source path. An exception releases the
     * player and closes the sheet.
     */
    public void playSong() {
        try {
            if (mediaPlayer != null) {
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                    fab.setImageDrawable(ContextCompat.getDrawable(RemovePart.this,R.drawable.play_new));
                    // Pausing cancels the timer, and resuming schedules a fresh one through
                    // startTimer.
                    timer.cancel();
                } else {
                    mediaPlayer.start();
                    startTimer();
                    fab.setImageDrawable(ContextCompat.getDrawable(RemovePart.this,R.drawable.pause_new));
                }

            } else {
                if (mediaPlayer == null) {
                    mediaPlayer = new MediaPlayer();
                }
                fab.setImageDrawable(ContextCompat.getDrawable(RemovePart.this,R.drawable.pause_new));
                mediaPlayer.setDataSource(audiolist.getPath());
                // prepare() is synchronous, so the file is ready before the mode start method
                // seeks or starts it.
                mediaPlayer.prepare();
                // Baseline volume of 0.5; mute preview switches between 0 and this level.
                mediaPlayer.setVolume(0.5F, 0.5F);
                mediaPlayer.setLooping(false);
                mediaPlayer.setOnCompletionListener(this);

                if (Check_Activity.equals(Constants.ISREMOVE)) {
                    removePartMediaStart();

                }else if(Check_Activity.equals(Constants.ISMUTE)){
                    mediaStart();
                } else {
                    mediaStart();
                }

            }

        } catch (Exception e) {
            clearMediaPlayer();
        }

    }

    /**
     * Mute and booster previews play the whole song, so the bar spans song1time.
     */
    private void mediaStart() {
        setSeekbarMax((int) song1time);
        total_time.setText(dialogTime);
        startTimer();
        mediaPlayer.start();
    }

    /**
     * Sizes the bar to the length that remains after the cut and starts where the result would
     * start.
     */
    void removePartMediaStart() {
        if (min != 0 && max != song1time) {
            // Example: song 200000, min 60000, max 140000 leaves 60000 + 60000 = 120000 ms.
            long totalremaingduration = (min + (song1time - max));
            setSeekbarMax((int) totalremaingduration);
            total_time.setText(Constants.getFormateTime(totalremaingduration));
            startTimer();
            mediaPlayer.start();
            // Clears the flag so this new pass jumps over the range once.
            isseekPerform=false;
        } else if (min != 0 && max == song1time) {
            setSeekbarMax((int) min);
           total_time.setText(Constants.getFormateTime(min));
            startTimer();
            mediaPlayer.start();
        } else if (min == 0 && max != song1time) {
            // Example: max 50000 of a 200000 ms song leaves 150000 ms, and playback starts by
            // seeking to max.
            long totalremaingduration = (song1time - max);
            setSeekbarMax((int) totalremaingduration);
             total_time.setText(Constants.getFormateTime(totalremaingduration));
            startTimer();
            if(mediaPlayer !=null)
            {
                mediaPlayer.seekTo(max);
            }
            mediaPlayer.start();
        }
    }

    /**
     * Called each second while playing; it moves the bar to the position within the shortened
     * result and skips or stops at the removed range.
     */
    private void setupRemoveMediaPlayer_TIMER() {
        if (min != 0 && max != song1time) {
            // Example: min 60000 and max 140000 make an 80000 ms gap; at 61000 the player seeks to
            // 140000, and at 150000 the bar shows 60000 + (150000 - 140000) = 70000.
            int removedDuration = (max - min);

            // once playback passes the start of the removed range, jump over it
            if(mediaPlayer.getCurrentPosition() > min)
            {
                // Ticks are one second apart, so up to about a second of the removed audio can
                // play before the jump.
                if(!isseekPerform)
                {
                    isseekPerform=true;
                    if(mediaPlayer != null)
                    {
                        mediaPlayer.seekTo((min + removedDuration));
                    }
                }
                mediaseekbar.setProgress(min + (mediaPlayer.getCurrentPosition() - max));
            }
            else
            {
                mediaseekbar.setProgress(mediaPlayer.getCurrentPosition());
            }

        } else if (min != 0 && max == song1time) {

            // For a tail cut the preview ends once playback passes min.
            if(mediaPlayer.getCurrentPosition() > min){
                clearMediaPlayer();
            }else{
                mediaseekbar.setProgress(mediaPlayer.getCurrentPosition());
            }

        } else if (min == 0 && max != song1time) {
            if(mediaPlayer.getCurrentPosition() > (song1time))
            {
                clearMediaPlayer();
            }
            else
            {
                // For a head cut the source position is shifted back by max, so the bar starts at
                // 0 at the cut point.
                mediaseekbar.setProgress(mediaPlayer.getCurrentPosition() - max);
            }

        }
    }

    /**
     * Called each second while playing; it updates the volume for the current position and moves
     * the bar.
     */
    void setupMuteMediaPlayer_TIMER(){

        mediaTimerForMute(mediaPlayer.getCurrentPosition());
        mediaseekbar.setProgress(mediaPlayer.getCurrentPosition());

    }


    /**
     * Silences the player inside the selection and restores 0.5 outside it, checking once per
     * tick. The comparisons are strict, and a selection covering the whole song matches no branch
     * and leaves the volume unchanged.
     */
    private void mediaTimerForMute(int curTime) {
        if (min != 0 && max != song1time) {

            if (curTime > min && curTime < max) {
                mediaPlayer.setVolume(0.0f, 0.0f);
            } else {
                mediaPlayer.setVolume(0.5f, 0.5f);
            }
        } else if (min != 0 && max == song1time) {
            if (curTime > min) {
                mediaPlayer.setVolume(0.0f, 0.0f);
            } else {
                mediaPlayer.setVolume(0.5f, 0.5f);
            }
        }
        else if (min == 0 && max != song1time) {
            if(curTime>max){
                mediaPlayer.setVolume(0.5f, 0.5f);
            }else{
                mediaPlayer.setVolume(0.0f, 0.0f);
            }

        }
    }

        /**
         * The booster preview plays the source at the baseline volume; this tick only moves the
         * bar.
         */
        void setVolumeBoostePlayer_TIMER() {
        mediaseekbar.setProgress(mediaPlayer.getCurrentPosition());
        }

    // maps a preview seekbar position (removed range excluded) to a position in the song
    void removeSeekbarChange(int position) {
        if (min != 0 && max != song1time) {
            if(position > min){
                mediaPlayer.seekTo(position + (max-min));
                // Marks the jump as done so the next tick doesn't seek again.
                isseekPerform=true;
            } else{
                isseekPerform=false;
                mediaPlayer.seekTo(position);
            }

        }else if (min != 0 && max == song1time) {
            // For a tail cut the result and the source share the same start, so no offset is
            // needed.
            mediaPlayer.seekTo(position);

        }else if (min == 0 && max != song1time) {
            // For a head cut the result begins at max in the source.
            mediaPlayer.seekTo(position + max);

        }
    }

    void muteSeekbarChange(int position) {
            mediaPlayer.seekTo(position);
            // Applies the mute state for the new position at once, instead of waiting up to a
            // second for the next tick.
            mediaTimerForMute(position);
    }

    void volumeBoosterSeekbarChange(int position) {
        mediaPlayer.seekTo(position);
    }

    public void setSeekbarMax(final int seeksongmax) {
        // Bar units are milliseconds, matching getCurrentPosition and seekTo.
        mediaseekbar.setMax(seeksongmax);
    }

}
