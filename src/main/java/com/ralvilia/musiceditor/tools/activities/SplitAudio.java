/*
 * Splits one audio file at a user-chosen time and can also play it for preview. setupView sets the
 * split seek bar to the file's length in milliseconds and starts it at the midpoint. On save,
 * SavingAudio converts the point to seconds, names both output files and shows a Progress_Dialog
 * whose cancel kills ffmpeg and deletes both files. execute runs the first command, and only its
 * onSuccess starts the second, whose own onSuccess refreshes the gallery and opens SavedMp3.
 * Separately, the play button opens a bottom sheet; its MediaPlayer and Timer are torn down
 * together by clearMediaPlayer on completion, dismissal or destroy.
 */
package com.ralvilia.musiceditor.tools.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.design.widget.BottomSheetDialog;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.github.hiteshsondhi88.libffmpeg.FFmpegExecuteResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;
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
 * Splits one audio file in two at the point chosen on the seek bar: part 1 holds [0, t] and part
 * 2 holds [t, end]. The two ffmpeg commands run one after the other into Constants.SPLIT_PATH,
 * each named after the source with "_part_1" or "_part_2" and the source's extension.
 */
public class SplitAudio extends AppCompatActivity implements MediaPlayer.OnCompletionListener {

    private static final String TAG = "SplitAudio";
    Toolbar toolbar;
    TextView play, path, title, duration, time;
    SeekBar seekbar;
    MusicModel musicModel;
    /**
     * Chooses where the header text comes from: the model's own name and time, or, for
     * file-manager entries, a title from Constants and a duration built from song1time.
     */
    boolean isfromFileManager = false;
    /**
     * Source length in milliseconds; the split seek bar runs from 0 to this value.
     */
    long song1time;
    /**
     * Source extension with its dot, added to both part names.
     */
    String ext;
    File myDir;
    /**
     * The two output files of the current split; Cancel deletes both.
     */
    File firstPart, secondPart;
    /**
     * Set in SavingAudio; the cancel callback and execute both use this same instance.
     */
    FFmpeg fFmpeg;
    /**
     * Created anew for each save; execute's callbacks write progress into it and dismiss it.
     */
    Progress_Dialog _progressDialog;

    //Media Player
    MediaPlayer mediaPlayer;
    BottomSheetDialog mBottomSheetDialog;
    /**
     * Playback seek bar in the bottom sheet, measured in player milliseconds; it is separate from
     * the split seek bar.
     */
    SeekBar mediaSeekBar;
    ImageView fab;
    /**
     * Replaced by each startTimer call and cancelled on pause and in clearMediaPlayer.
     */
    Timer timer;
    /**
     * Duration text shown in the header and reused as the sheet's total time.
     */
    String dialogTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_split_audio);
        init();
        setToolbar();
        setupView();
        myDir = new File(Constants.SPLIT_PATH);
        if (!myDir.exists()) {
            myDir.mkdir();
        }
    }

    private void init() {
        // musicModel is required, because setupView reads its path straight away.
        musicModel = getIntent().getParcelableExtra(Constants.PASSMODEL);
        isfromFileManager = getIntent().getBooleanExtra(Constants.IS_FROM_FILE_MANAGER, false);
        play = (TextView) findViewById(R.id.play);
        path = (TextView) findViewById(R.id.path);
        title = (TextView) findViewById(R.id.title);
        duration = (TextView) findViewById(R.id.duration);
        time = (TextView) findViewById(R.id.time);
        seekbar = (SeekBar) findViewById(R.id.seekbar);
    }

    private void setToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("Split Audio");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.back));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    private void setupView() {
        // Length in milliseconds; it also sets the split seek bar's range below.
        song1time = Constants.getSongDuration(musicModel.getPath());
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
        String source = musicModel.getPath();
        ext = source.substring(source.lastIndexOf("."));

        seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The progress is a time in milliseconds, shown as the split point while the user
                // drags.
                time.setText(Constants.getFormateTime(progress));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        // The split point starts in the middle of the song.
        seekbar.setMax((int) song1time);
        seekbar.setProgress((int) (song1time / 2));
        // Set directly because setProgress fires no change event when the value stays at 0, as it
        // does for a length of 0 or 1 ms.
        time.setText(Constants.getFormateTime(seekbar.getProgress()));

        play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CallMediaPlayer();
            }
        });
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
                SavingAudio();
                break;
            case R.id.song:
                Intent si = new Intent(SplitAudio.this, SavedMp3.class);
                si.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(si);
                break;
            case R.id.addsong:
                Intent intent = new Intent(SplitAudio.this, AudioPicker.class);
                intent.putExtra(Constants.PASSVALUE, Constants.SPLIT_AUDIO);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                break;
        }
        return true;
    }

    /**
     * Writes part 1 and, once it has succeeded, part 2. Times go to ffmpeg in seconds.
     */
    private void SavingAudio() {
        final String source = musicModel.getPath();
        // Split point in milliseconds, read from the current seek bar position.
        final long splitPoint = seekbar.getProgress();
        final float splitSecond = splitPoint / 1000f;
        // Example: a 200000 ms song split at 75500 ms gives splitSecond 75.5 and restSecond 124.5,
        // the length of part 2.
        final float restSecond = song1time / 1000f - splitSecond;
        // Both names come from the source name with a part marker; the extension is added after
        // Constants picks the name, then the file is placed in myDir.
        firstPart = Constants.getConvertedFile(String.valueOf(myDir), Constants.getFilePathofSavedAudioForSplit(
                Constants.SPLIT_PATH, Constants.getSplitFileName(true, source), ext) + ext);
        secondPart = Constants.getConvertedFile(String.valueOf(myDir), Constants.getFilePathofSavedAudioForSplit(
                Constants.SPLIT_PATH, Constants.getSplitFileName(false, source), ext) + ext);

        _progressDialog = new Progress_Dialog(SplitAudio.this, new CancelTask() {
            @Override
            public void cancelTask(boolean isCancel) {
                // On cancel, any running command is stopped before the parts are deleted, so
                // ffmpeg is not still writing a file while it is removed.
                if (isCancel) {
                    if (fFmpeg.isFFmpegCommandRunning()) {
                        fFmpeg.killRunningProcesses();
                    }
                    if (firstPart.exists()) {
                        firstPart.delete();
                    }
                    if (secondPart.exists()) {
                        secondPart.delete();
                    }
                }
            }
        });
        _progressDialog.show();
        fFmpeg = FFmpeg.getInstance(this);
        // A leftover command is killed and the toast shown, but the new split still goes ahead.
        if (fFmpeg.isFFmpegCommandRunning()) {
            fFmpeg.killRunningProcesses();
            Toast.makeText(SplitAudio.this, "Already Running..!!", Toast.LENGTH_SHORT).show();
        }
        // Part 1 is splitPoint ms long and part 2 is song1time - splitPoint ms; each length is the
        // denominator of its own percentage.
        execute(NativeUtils.splitCommand_1(source, String.valueOf(splitSecond), firstPart.getPath()), splitPoint, new Runnable() {
            @Override
            public void run() {
                execute(NativeUtils.splitCommand_2(source, String.valueOf(splitSecond), String.valueOf(restSecond),
                        secondPart.getPath()), song1time - splitPoint, new Runnable() {
                    @Override
                    public void run() {
                        // Runs only after both commands have succeeded, so both files are complete
                        // when they are scanned.
                        Constants.refreshGallery(firstPart.getPath(), SplitAudio.this);
                        Constants.refreshGallery(secondPart.getPath(), SplitAudio.this);
                        _progressDialog.dialogDismiss();
                        // The activity finishes here, so Back from SavedMp3 does not return to
                        // this screen.
                        startActivity(new Intent(SplitAudio.this, SavedMp3.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                        finish();
                    }
                });
            }
        });
    }

    /**
     * Runs one command whose output is partTime ms long, showing its progress, and calls next when
     * it succeeds.
     */
    private void execute(String[] cmd, final long partTime, final Runnable next) {
        try {
            fFmpeg.execute(cmd, new FFmpegExecuteResponseHandler() {
                @Override
                public void onSuccess(String message) {
                    // The chain moves on only from onSuccess; after onFailure, next never runs, so
                    // part 2 is not started when part 1 fails.
                    next.run();
                }

                @Override
                public void onProgress(String message) {
                    // Matches the run of digits, colons and dots that follows "time=" in an ffmpeg
                    // status line, without including "time=" itself.
                    Pattern timePattern = Pattern.compile("(?<=time=)[\\d:.]+");
                    // A horizon of 0 searches the whole message; lines with no time give null and
                    // are skipped.
                    String progress = new Scanner(message).findWithinHorizon(timePattern, 0);
                    // The partTime check keeps the percentage from dividing by zero for an empty
                    // part.
                    if (progress != null && partTime != 0) {
                        String[] a = progress.split(":");
                        // Reads hh:mm:ss.xx, so "00:01:15.50" gives 0*3600 + 1*60 + 15.5 = 75.5
                        // seconds.
                        float seconds = Integer.parseInt(a[0]) * 3600 + Integer.parseInt(a[1]) * 60 + Float.parseFloat(a[2]);
                        String h = Constants.getFormateTime((long) (seconds * 1000)) + "/" + Constants.getFormateTime(partTime);
                        // With 75.5 s done of a 151000 ms part, 75500 * 100 / 151000 = 50, shown
                        // as "50 % (elapsed/total)".
                        _progressDialog.setTextOfProgress(Math.round(seconds * 1000 * 100 / partTime) + " % (" + h + ")");
                    }
                }

                @Override
                public void onFailure(String message) {
                    // Any failing command ends the save: the dialog closes and the user sees a
                    // toast.
                    _progressDialog.dialogDismiss();
                    Log.e(TAG, "onFailure: " + message);
                    Toast.makeText(SplitAudio.this, "Oops..!! Something Went Wrong", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onStart() {
                }

                @Override
                public void onFinish() {
                }
            });
        } catch (FFmpegCommandAlreadyRunningException e) {
            // Only logged; no handler is attached for this command, so neither next nor onFailure
            // runs for it.
            Log.e(TAG, "SavingAudio: " + e.getMessage());
        }
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        // The sheet and the player both end here; clearMediaPlayer can also be reached from the
        // sheet's dismiss listener, which is harmless because it nulls the player and Timer.cancel
        // may repeat.
        if (mBottomSheetDialog != null)
            mBottomSheetDialog.dismiss();
        clearMediaPlayer();
    }

    /**
     * Stop, release, then null: the null lets playSong build a fresh player next time, and it
     * makes the checks in the timer and listeners skip a released player.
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

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Playback and the timer stop with the activity, so neither outlives it.
        clearMediaPlayer();
    }

    public void CallMediaPlayer() {
        // A new sheet is built on each tap, and its views are looked up from this freshly inflated
        // layout.
        mBottomSheetDialog = new BottomSheetDialog(SplitAudio.this);
        View sheetView = getLayoutInflater().inflate(R.layout.dialog_mediaplayer, null);
        mBottomSheetDialog.setContentView(sheetView);
        mBottomSheetDialog.show();
        final TextView seekBarHint = (TextView) sheetView.findViewById(R.id.textView);
        ((TextView) sheetView.findViewById(R.id.name)).setText(musicModel.getName());
        ((TextView) sheetView.findViewById(R.id.total_time)).setText(dialogTime);
        fab = (ImageView) sheetView.findViewById(R.id.button);
        mediaSeekBar = (SeekBar) sheetView.findViewById(R.id.seekbar);
        // However the sheet closes, by swipe, back or code, the player and timer are released.
        mBottomSheetDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                if (mediaPlayer != null)
                    clearMediaPlayer();
            }
        });
        // Starts playback at once; when no player exists, playSong creates one.
        playSong();
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                playSong();
            }
        });
        mediaSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar bar) {
                // Seeks only when the finger lifts, in the same milliseconds as the max set from
                // getDuration.
                if (mediaPlayer != null)
                    mediaPlayer.seekTo(bar.getProgress());
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
                seekBarHint.setVisibility(View.VISIBLE);
            }

            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                // Fires for timer updates as well as for drags, so the hint follows playback.
                seekBarHint.setVisibility(View.VISIBLE);
                seekBarHint.setText(Constants.getFormateTime(progress));
            }
        });
    }

    /**
     * Toggles pause and play when a player exists, otherwise creates, prepares and starts one.
     */
    public void playSong() {
        try {
            if (mediaPlayer != null) {
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                    fab.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.play_new));
                    // A timer exists here because startTimer ran when this player started.
                    timer.cancel();
                } else {
                    mediaPlayer.start();
                    startTimer();
                    fab.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.pause_new));
                }
            } else {
                mediaPlayer = new MediaPlayer();
                fab.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.pause_new));
                mediaPlayer.setDataSource(musicModel.getPath());
                // prepare is synchronous, so getDuration is valid for setMax before playback
                // starts.
                mediaPlayer.prepare();
                mediaSeekBar.setMax(mediaPlayer.getDuration());
                // Completion goes to onCompletion, which closes the sheet and releases the player.
                mediaPlayer.setOnCompletionListener(this);
                mediaPlayer.start();
                startTimer();
            }
        } catch (Exception ex) {
            // Errors from the data source or from prepare are only logged; the sheet stays open
            // without sound.
            Log.e(TAG, "playSong: " + ex.getMessage());
        }
    }

    void startTimer() {
        // Each start makes a new Timer, since a cancelled Timer cannot schedule again.
        timer = new Timer();
        timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                // A TimerTask runs on the Timer's own thread, so the seek bar is updated through
                // the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The player may have been released between scheduling and this run, hence
                        // the null and playing check.
                        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                            mediaSeekBar.setProgress(mediaPlayer.getCurrentPosition());
                        }
                    }
                });
            }
        }, 0, 1000);
    }
}
