/*
 * Lets the user mix two audio tracks handed in through the launching intent, give each its own
 * volume, choose whether the result follows the shorter or the longer track, preview both together
 * and save the mix. onCreate wires the views, reads the two MusicModel entries and their
 * durations, and makes sure the output directory exists; every later step reads audiolist indices
 * 0 and 1. Saving runs from the options menu through a name dialog to SavingAudio, which executes
 * the FFmpeg command built by MixAudio() and turns FFmpeg's time= progress lines into a
 * percentage. Previewing opens a bottom sheet whose two MediaPlayers, shared Timer and position
 * bar are driven by playSong, the completion listeners and clearMediaPlayer, all steered by
 * mixMode and the two stored durations.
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
import java.io.IOException;
import java.util.ArrayList;
import java.util.Scanner;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Pattern;

/**
 * Keeps all state in fields so the many anonymous listeners below can read and change it; there
 * are no helper classes.
 */
public class MixAudio extends AppCompatActivity {
    private static final String TAG = "MixAudio";

    /**
     * Tracks from the intent; only indices 0 and 1 are ever read, as first and second track, so it
     * must hold at least two entries once onCreate has run.
     */
    ArrayList<MusicModel> audiolist;
    Toolbar toolbar;
    TextView title, duration,path,percentage,title2, duration2,path2,percentage2,play;
    RadioButton shortest,longest;
    RadioGroup format;
    SeekBar seekbar,seekbar2;
    FFmpeg fFmpeg;
    /**
     * Created in inIt, stopped in onBackPressed and released in onDestroy; preview playback itself
     * runs on mediaPlayer and mediaPlayer_second.
     */
    public MediaPlayer song1mp, song2mp;

    /**
     * Track durations from Constants.getSongDuration, treated as milliseconds by the seek bar
     * maximums and the progress formula; finalduration is the length the saved mix is expected to
     * reach.
     */
    long song1duration,song1time,song2duration,finalduration;
    Progress_Dialog _progressDialog;
    /**
     * Either "shortest" or "longest", set by the radio group and passed as-is to
     * NativeUtils.mixAudioCommand; every branch compares it by exact string, so both spellings
     * must match the radio handler.
     */
    String mixMode="shortest";
    File myDir;
    /**
     * Name typed in the dialog; SavingAudio appends ".mp3", after which the cancel handler,
     * MixAudio() and onSuccess all derive the output file from it.
     */
    public String AudioName="";

    /**
     * Preview volumes as progress/100, updated only when a drag ends (progress 40 gives 0.4); they
     * apply only when playSong creates new players.
     */
    float song1volume=1f,song2volume=1f;

    /**
     * Preview players; each is null whenever it is not loaded, and playSong chooses its branch
     * from which of them are null, so every release must also null the field.
     */
    MediaPlayer mediaPlayer, mediaPlayer_second;
    BottomSheetDialog mBottomSheetDialog;
    ImageView fab;
    /**
     * Position bar in the preview sheet, in milliseconds; unlike seekbar and seekbar2 it does not
     * set volume.
     */
    SeekBar seekBar;
    TextView total_time;
    /**
     * Ticks once a second while the preview plays; startTimer makes a fresh Timer at each start
     * and pauses cancel it.
     */
    Timer timer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mix_audio);
        finalduration = 0;
        setToolbar();
        inIt();
        getIntentValue();
        // File.mkdir creates only the last directory level, so the parents of MIX_AUDIO_PATH must
        // already exist for this to succeed.
        myDir = new File(Constants.MIX_AUDIO_PATH);
        if (!myDir.exists()) {
            myDir.mkdir();
        }
    }

    /**
     * Fills both track cards from the first two PASSMODEL entries and reads both durations;
     * without that extra, audiolist stays null. It runs after inIt because it writes into views
     * and seek bars that inIt looks up and attaches listeners to.
     */
    private void getIntentValue() {
        if (getIntent() != null) {
            if (getIntent().getParcelableArrayListExtra(Constants.PASSMODEL) != null) {
                audiolist = getIntent().getParcelableArrayListExtra(Constants.PASSMODEL);
                Log.d("SIZE", "" + audiolist.size());
                title.setText(audiolist.get(0).getName());
                title2.setText(audiolist.get(1).getName());

                duration.setText(audiolist.get(0).getTime());
                duration2.setText(audiolist.get(1).getTime());

                path.setText(audiolist.get(0).getPath());
                path2.setText(audiolist.get(1).getPath());

                // 100 matches the initial volume of 1f used by the preview, and MixAudio() turns
                // it into 100*0.01*2 = 2.0 for the command.
                seekbar.setProgress(100);
                seekbar2.setProgress(100);

                song1duration = Constants.getSongDuration(audiolist.get(0).getPath());
                song2duration = Constants.getSongDuration(audiolist.get(1).getPath());

            }
        }
    }

    /**
     * Looks up every view of the main layout and attaches the mode, volume and play listeners; the
     * preview sheet's own views are looked up later in CallMediaPlayer.
     */
    private void inIt() {
        title = (TextView) findViewById(R.id.title);
        duration = (TextView) findViewById(R.id.duration);
        path = (TextView) findViewById(R.id.path);
        percentage = (TextView) findViewById(R.id.percentage);
        title2 = (TextView) findViewById(R.id.title2);
        duration2 = (TextView) findViewById(R.id.duration2);
        path2 = (TextView) findViewById(R.id.path2);
        percentage2 = (TextView) findViewById(R.id.percentage2);
        play = (TextView) findViewById(R.id.play);
        song1mp=new MediaPlayer();
        song2mp=new MediaPlayer();
        seekbar = (SeekBar) findViewById(R.id.seekbar);
        seekbar2 = (SeekBar) findViewById(R.id.seekbar2);
        shortest=(RadioButton)findViewById(R.id.shortest);
        longest=(RadioButton)findViewById(R.id.longest);

        format=(RadioGroup)findViewById(R.id.format);
        // Only records the mode; finalduration, the seek bar maximum and the completion rules read
        // it later, when saving or when a preview starts.
        format.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                switch (i)
                {
                    case R.id.longest:
                        mixMode="longest";
                        Log.e("test", "onCheckedChanged: "+mixMode );

                        break;
                    case R.id.shortest:
                        mixMode="shortest";
                        Log.e("test", "onCheckedChanged: "+mixMode );
                        break;
                }

            }
        });

        // The label follows the thumb live, while song1volume changes only once the drag ends.
        seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                percentage.setText(String.valueOf(i));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

                    // Float division keeps the fraction: progress 75 gives 0.75 instead of integer
                    // 0.
                    song1volume=(float) seekBar.getProgress()/100;


            }
        });

        seekbar2.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                percentage2.setText(String.valueOf(i));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                    song2volume=(float) seekBar.getProgress()/100;
            }
        });
        // Any exception from opening the preview is printed and swallowed so the screen stays
        // open.
        play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                try {
                    CallMediaPlayer();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });



    }

    /**
     * The navigation icon calls onBackPressed so the toolbar back arrow stops playback exactly as
     * the system back key does.
     */
    private void setToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setTitle("Mix Audio");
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
        getMenuInflater().inflate(R.menu.action_intent, menu);
        return true;
    }

    /**
     * Save needs at least two tracks; "add song" reopens AudioPicker in mix mode with CLEAR_TOP,
     * and "song" opens the list of saved files. Every item returns true, including ids not matched
     * here.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.action_save:
                if (audiolist.size() >= 2) {
                    CustumNameDailog();
                } else {
                    Toast.makeText(this, "Please Select Minimum Two Audio Files.", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.addsong:
                Intent intent = new Intent(this,AudioPicker.class);
                intent.putExtra(Constants.PASSVALUE,Constants.MIX_AUDIO);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                break;
            case R.id.song:
                Intent mp3 = new Intent(this, SavedMp3.class);
                mp3.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(mp3);
                break;
        }
        return true;
    }

    /**
     * Shows the name dialog prefilled by Constants.getFilePathofSavedAudio for the first track's
     * path; OK with non-empty text stores it in AudioName and starts saving, so an empty name
     * never reaches SavingAudio.
     */
    private void CustumNameDailog() {
        ViewGroup viewGroup = findViewById(android.R.id.content);
        final View dialogView = LayoutInflater.from(this).inflate(R.layout.custum_name_dialog, viewGroup, false);
        TextView cancle = (TextView) dialogView.findViewById(R.id.cancle);
        TextView ok = (TextView) dialogView.findViewById(R.id.ok);
        final EditText title = (EditText) dialogView.findViewById(R.id.title);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(dialogView);
        final AlertDialog alertDialog = builder.create();
        // A transparent window background lets the inflated layout's own shape show instead of the
        // default dialog frame.
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        alertDialog.show();

        // Suggest a default file name
         String file =Constants.getFilePathofSavedAudio(Constants.MIX_AUDIO_PATH,audiolist.get(0).getPath(),".mp3");
        title.setText(file);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (title.getText().toString().length() > 0) {
                    AudioName = title.getText().toString();
                    alertDialog.dismiss();
                    SavingAudio();
                } else {
                    Toast.makeText(MixAudio.this, "Please Enter Valid File Name.", Toast.LENGTH_SHORT).show();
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

    /**
     * Adds the extension, requests the FFmpeg binary, shows a progress dialog, fixes finalduration
     * from the mode, then starts the command. The dialog's cancel callback kills a running command
     * and deletes the file at the old-style converted path.
     */
    private void SavingAudio() {
        // The extension is appended here, after the dialog has just reset AudioName, so each save
        // adds it once.
        AudioName = AudioName + ".mp3";
        InItFF();
        _progressDialog = new Progress_Dialog(MixAudio.this, new CancelTask() {
            @Override
            public void cancelTask(boolean cancel) {
                if (fFmpeg.isFFmpegCommandRunning()) {
                    fFmpeg.killRunningProcesses();
                }
                File file = Constants.getConvertedFile_old(String.valueOf(myDir), AudioName);
                if (file.exists()) {
                    file.delete();
                }
            }
        });

        _progressDialog.show();


        // Longest takes the larger duration and shortest the smaller, with ties taking the first
        // track; for 180000 and 240000 ms, longest gives 240000 and shortest 180000.
        if (mixMode.equals("longest"))
        {
            if (song1duration > song2duration){
                finalduration =song1duration;

            }else if (song2duration > song1duration)
            {
                finalduration = song2duration;
            }else {finalduration =song1duration;}
        }
        else
        {
            if (song1duration > song2duration){
                finalduration =song2duration;

            }else if (song2duration > song1duration)
            {
                finalduration = song1duration;
            }else {finalduration =song1duration;}
        }

        fFmpeg = FFmpeg.getInstance(this);
        try {
            // FFmpeg.getInstance returns a shared instance, so a command still running from an
            // earlier save is killed before execute, which would otherwise throw
            // FFmpegCommandAlreadyRunningException.
            if (fFmpeg.isFFmpegCommandRunning()) {
                fFmpeg.killRunningProcesses();
                fFmpeg = FFmpeg.getInstance(this);
                Toast.makeText(this, "Already Running..!!", Toast.LENGTH_SHORT).show();
            }
            fFmpeg.execute(MixAudio(), new FFmpegExecuteResponseHandler() {
                @Override
                public void onStart() {

                }

                @Override
                public void onProgress(String message) {


                    // The lookbehind keeps only what follows "time=", for example "00:01:30.50";
                    // lines without it give null and are skipped.
                    Pattern p = Pattern.compile("(?<=time=)[\\d:.]+");
                    String timeString= new Scanner(message).findWithinHorizon(p, 0);

                    if (timeString != null) {

                        String[] output = timeString.split(":");

                        // Skipping a zero finalduration avoids dividing by zero when a duration
                        // could not be read.
                        if (finalduration != 0) {
                            // Hours, minutes and seconds become milliseconds, times 100, over
                            // finalduration: 00:01:30.50 gives 90.5 s, so 90500*100/180000 =
                            // 50.28, shown as 50. It needs exactly three colon-separated parts in
                            // the matched value.
                            float progress = (Integer.parseInt(output[0])*60*60 +(Integer.parseInt(output[1])*60) + (Float.parseFloat(output[2]))) * 1000 * 100 / finalduration;
                            // The cast applies to the summed seconds before the *1000, so
                            // fractions drop: 90.5 s is shown as 90000 ms.
                            String fTime=Constants.getFormateTime((long) ((Integer.parseInt(output[0])*60*60 + (Integer.parseInt(output[1])*60)+(Float.parseFloat(output[2]))))*1000);
                            String FormateString = Math.round(progress) +" % ("+fTime+"/"+Constants.getFormateTime(finalduration)+")";
                            Log.e("FormateString", ""+FormateString );
                            _progressDialog.setTextOfProgress(FormateString);
                        }

                    }
                }

                // Refreshes the gallery for the new file, then opens SavedMp3 and finishes this
                // activity so back does not return to the finished mix.
                @Override
                public void onSuccess(String message) {
                    Log.e(TAG, "onSuccess: "+message.toString() );
                    File file = Constants.getConvertedFile_old(String.valueOf(myDir), AudioName);
                    Constants.refreshGallery(String.valueOf(file), MixAudio.this);
                    _progressDialog.dialogDismiss();
                    Intent intent =new Intent(MixAudio.this, SavedMp3.class);
                    startActivity(intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                    finish();


                }

                // The screen and all choices stay as they were, so the user can try saving again.
                @Override
                public void onFailure(String message) {
                    _progressDialog.dialogDismiss();
                    Log.e(TAG, "onFailure: "+message.toString() );
                    Toast.makeText(MixAudio.this, "Oops..!! Something Went Wrong", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onFinish() {

                }
            });
        } catch (FFmpegCommandAlreadyRunningException e) {
            // Handle if FFmpeg is already running
            Log.e(TAG, "SavingAudio: eeeeeeeee "+e.getMessage() );
            e.printStackTrace();
        }


    }

    /**
     * Asks the library to load its binary with handlers that do nothing and ignores
     * FFmpegNotSupportedException; SavingAudio goes on to execute without waiting for this handler
     * to report.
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
     * Builds the command arguments from both paths, a volume factor per bar of progress*0.01*2
     * (100 gives 2.0, 50 gives 1.0), the mode and the output path from Constants.getConvertedFile.
     * It reads the bars directly rather than song1volume and song2volume.
     */
    public String[] MixAudio() {
        File file = Constants.getConvertedFile(String.valueOf(myDir), AudioName);
        String[] commands = NativeUtils.mixAudioCommand(audiolist.get(0).getPath(),audiolist.get(1).getPath(),seekbar.getProgress()*0.01f*2,seekbar2.getProgress()*0.01f*2,mixMode,String.valueOf(file));
        return commands;
    }



    /**
     * Stops song1mp and song2mp if either plays; the preview players are released by the sheet's
     * dismiss listener and by onDestroy.
     */
    @Override
    public void onBackPressed() {
        if (song1mp.isPlaying() || song2mp.isPlaying()) {
            song2mp.stop();
            song1mp.stop();
        }
        super.onBackPressed();
    }


    /**
     * Builds a new sheet on each call and starts playback at once through playSong; the sheet's
     * button toggles play and pause, and dismissing the sheet releases both players.
     */
    public void CallMediaPlayer() {

        mBottomSheetDialog = new BottomSheetDialog (this);
        View sheetView = getLayoutInflater().inflate(R.layout.dialog_mediaplayer, null);
        mBottomSheetDialog.setContentView(sheetView);
        mBottomSheetDialog.show();

        final TextView seekBarHint= (TextView) sheetView.findViewById(R.id.textView);
        TextView name=(TextView)sheetView.findViewById(R.id.name);
        total_time=(TextView)sheetView.findViewById(R.id.total_time);
        fab=(ImageView)sheetView.findViewById(R.id.button);
        seekBar = (SeekBar)sheetView.findViewById(R.id.seekbar);
        name.setText(audiolist.get(0).getName()+"&"+audiolist.get(1).getName());

        // Runs on every dismissal, whether by the user or by a completion listener calling
        // dismiss, so players and timer are always cleared together.
        mBottomSheetDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                if (mediaPlayer != null || mediaPlayer_second != null) {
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
            public void onStartTrackingTouch(SeekBar seek_bar) {
                seekBarHint.setVisibility(View.VISIBLE);

            }

            @Override
            public void onProgressChanged(SeekBar seek_bar, int progress, boolean from_user) {

                // Progress in milliseconds is rounded up to whole seconds and shown as m:ss: 75400
                // gives 76 s, shown as "1:16"; 5000 gives "0:05".
                int currentSecond = (int) Math.ceil(progress / 1000f);
                if (currentSecond < 10) {
                    seekBarHint.setText("0:" + "0" + currentSecond);
                } else if (currentSecond >= 10 && currentSecond < 60) {
                    seekBarHint.setText("0:" + currentSecond);
                } else if (currentSecond >= 60) {
                    int second = currentSecond % 60;
                    if (second < 10) {
                        seekBarHint.setText((currentSecond / 60) + ":" + "0" + second);
                    } else {
                        seekBarHint.setText((currentSecond / 60) + ":" + second);
                    }
                }
            }

            // Longest mode seeks only the longer track (the first if strictly longer, else the
            // second), since its shorter partner may already be released by its completion
            // listener; shortest mode seeks both, and only while both are playing.
            @Override
            public void onStopTrackingTouch(SeekBar seek_bar) {
                if (mixMode.equals("longest"))
                {
                    if (song1duration > song2duration){
                        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                            mediaPlayer.seekTo(seek_bar.getProgress());
                        }

                    }else
                    {
                        if (mediaPlayer_second != null && mediaPlayer_second.isPlaying()) {
                            mediaPlayer_second.seekTo(seek_bar.getProgress());
                        }
                    }

                        }
                else
                {

                    if ( mediaPlayer != null && mediaPlayer_second != null &&mediaPlayer.isPlaying() && mediaPlayer_second.isPlaying())
                    {
                        mediaPlayer.seekTo(seek_bar.getProgress());
                        mediaPlayer_second.seekTo(seek_bar.getProgress());
                    }

                }


            }
        });


    }

    /**
     * clearMediaPlayer releases the preview players and cancels the timer; song1mp and song2mp are
     * released here.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        clearMediaPlayer();
        song1mp.release();
        song2mp.release();
    }


    /**
     * Releases and nulls each preview player so the next playSong takes its create branch; the
     * timer is only cancelled, and Timer.cancel is harmless when repeated.
     */
    private void clearMediaPlayer(){
        if (mediaPlayer != null){
            mediaPlayer.release();
            mediaPlayer =null;
        }

        if(timer != null){
            timer.cancel();
        }

        if (mediaPlayer_second != null){
            mediaPlayer_second.release();
            mediaPlayer_second =null;
        }
    }

    /**
     * Chooses by which players exist: with both, they pause together only when both are playing
     * and otherwise start together; with one, that one toggles alone, which is the case after the
     * shorter track has finished in longest mode; with none, both are created and started.
     */
    public void playSong() {

            if (mediaPlayer != null && mediaPlayer_second != null) {
                if (mediaPlayer.isPlaying() && mediaPlayer_second.isPlaying()) {
                    mediaPlayer.pause();
                    mediaPlayer_second.pause();
                    // Every start branch calls startTimer, so a timer exists whenever a pause
                    // reaches this line.
                    timer.cancel();
                    fab.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.play_new));
                } else {
                    mediaPlayer.start();
                    mediaPlayer_second.start();
                    fab.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.pause_new));
                    startTimer();
                }
            } else if (mediaPlayer != null && mediaPlayer_second == null) {
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                    timer.cancel();
                    fab.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.play_new));
                } else {
                    mediaPlayer.start();
                    fab.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.pause_new));
                    startTimer();
                }
            } else if (mediaPlayer_second != null && mediaPlayer == null) {
                if (mediaPlayer_second.isPlaying()) {
                    mediaPlayer_second.pause();
                    timer.cancel();
                    fab.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.play_new));
                } else {
                    mediaPlayer_second.start();
                    fab.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.pause_new));
                    startTimer();
                }
            } else if (mediaPlayer == null && mediaPlayer_second == null) {
                try {

                    // prepare() blocks until each file is ready, so volume and start can follow
                    // directly; an IOException dismisses the sheet, whose dismiss listener
                    // releases whatever was created.
                    mediaPlayer = new MediaPlayer();
                    mediaPlayer_second = new MediaPlayer();
                    mediaPlayer.setDataSource(audiolist.get(0).getPath());
                    mediaPlayer.prepare();
                    mediaPlayer.setVolume(song1volume, song1volume);
                    mediaPlayer.setLooping(false);
                    mediaPlayer_second.setDataSource(audiolist.get(1).getPath());
                    mediaPlayer_second.prepare();
                    mediaPlayer_second.setVolume(song2volume, song2volume);
                    mediaPlayer_second.setLooping(false);


                    // Sets the bar maximum and total label by the same rule as finalduration: the
                    // longer track in longest mode, the shorter in shortest mode, and the first
                    // track on a tie.
                    if (mixMode.equals("longest"))
                    {
                        if (song1duration > song2duration){
                            seekBar.setMax((int) song1duration);
                            total_time.setText(audiolist.get(0).getTime());

                        }else if (song1duration < song2duration)
                        {
                            total_time.setText(audiolist.get(1).getTime());
                            seekBar.setMax((int) song2duration);

                        }else {
                            total_time.setText(audiolist.get(0).getTime());
                            seekBar.setMax((int) song1duration);
                        }
                    }
                    else
                    {
                        if (song1duration > song2duration){
                            total_time.setText(audiolist.get(1).getTime());
                            seekBar.setMax((int) song2duration);

                        }else if (song1duration < song2duration)
                        {
                            total_time.setText(audiolist.get(0).getTime());
                            seekBar.setMax((int) song1duration);

                        }else {
                            total_time.setText(audiolist.get(0).getTime());
                            seekBar.setMax((int) song1duration);
                        }
                    }

                    fab.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.pause_new));
                    mediaPlayer.start();
                    mediaPlayer_second.start();
                    startTimer();

                    // When the first track ends: in shortest mode, if it is strictly shorter, both
                    // players stop and the sheet closes. In longest mode, a strictly shorter first
                    // track releases only itself so the second plays on, and a strictly longer one
                    // releases both and closes the sheet. Equal durations match none of these
                    // branches.
                    mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            if (mixMode.equals("shortest"))
                            {
                                if (song1duration < song2duration){

                                    if (mediaPlayer != null) {
                                        mp.stop();
                                        mp.release();
                                        mediaPlayer = null;
                                    }
                                    if (mediaPlayer_second != null){
                                        mediaPlayer_second.stop();
                                        mediaPlayer_second.release();
                                        mediaPlayer_second = null;
                                    }
                                    mBottomSheetDialog.dismiss();

                                }
                            }
                            else
                            {
                                if (song1duration < song2duration){

                                    if (mediaPlayer != null) {
                                        mp.stop();
                                        mp.release();
                                        mediaPlayer = null;
                                    }
                                }
                                else if (song1duration > song2duration)
                                {
                                    if (mediaPlayer != null) {
                                        mp.stop();
                                        mp.release();
                                        mediaPlayer = null;
                                    }
                                    if (mediaPlayer_second != null){
                                        mediaPlayer_second.stop();
                                        mediaPlayer_second.release();
                                        mediaPlayer_second = null;
                                    }
                                    mBottomSheetDialog.dismiss();
                                }

                            }



                        }
                    });

                } catch (IOException e) {
                    e.printStackTrace();
                    // the sheet's dismiss listener releases both players
                    mBottomSheetDialog.dismiss();
                }

                // Mirrors the first listener for the second track: in shortest mode, if it is
                // strictly shorter, it releases itself (only while still reported playing) and the
                // first, then closes the sheet. In longest mode a shorter second track releases
                // only itself, and a longer one releases both and closes the sheet.
                mediaPlayer_second.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {

                        if (mixMode.equals("shortest"))
                        {
                            if (song1duration > song2duration){

                                if (mp != null && mp.isPlaying()) {
                                    mp.stop();
                                    mp.release();
                                    mediaPlayer_second = null;
                                }

                                if (mediaPlayer != null){
                                    mediaPlayer.stop();
                                    mediaPlayer.release();
                                    mediaPlayer = null;
                                }
                                mBottomSheetDialog.dismiss();
                            }

                        }
                        else
                        {
                            if (song1duration > song2duration){
                                if (mp != null) {
                                    mp.stop();
                                    mp.release();
                                    mediaPlayer_second = null;
                                }
                            }else if (song2duration > song1duration)
                            {
                                if (mp != null) {
                                    mp.stop();
                                    mp.release();
                                    mediaPlayer_second = null;
                                }
                                if (mediaPlayer != null){
                                    mediaPlayer.stop();
                                    mediaPlayer.release();
                                    mediaPlayer = null;
                                }
                                mBottomSheetDialog.dismiss();
                            }

                        }



                    }

                });
            }


    }

    /**
     * Runs the first tick immediately and then every 1000 ms on the Timer's own thread, so
     * timerTask posts the view update to the UI thread.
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
     * Moves the bar to the track that defines the preview length: the longer one in longest mode
     * (the first if strictly longer, else the second) and the shorter one in shortest mode (the
     * second if the first is strictly longer, else the first). It updates only while that player
     * exists and plays, and exceptions such as a call on a released player are printed instead of
     * ending the timer.
     */
    private void timerTask() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (mixMode.equals("longest"))
                    {
                        if (song1duration > song2duration){
                            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                                seekBar.setProgress(mediaPlayer.getCurrentPosition());
                            }

                        }else
                        {
                            if (mediaPlayer_second != null && mediaPlayer_second.isPlaying()) {
                                seekBar.setProgress(mediaPlayer_second.getCurrentPosition());
                            }
                        }

                    }
                    else
                    {
                        if (song1duration > song2duration){
                            if (mediaPlayer_second != null && mediaPlayer_second.isPlaying()) {
                                seekBar.setProgress(mediaPlayer_second.getCurrentPosition());
                            }

                        }else
                        {
                            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                                seekBar.setProgress(mediaPlayer.getCurrentPosition());
                            }
                        }

                    }


                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
    }
}
