/*
 * Runs each single-file editor end to end on the host. Host.pick opens an editor from a tile and a
 * file, and the test sets the editor's controls. saveAndWait then saves, waits for the activity to
 * finish, and checks the progress text and the SavedMp3 launch. Outputs are read back from storage
 * with Host.seconds, Host.probe and Host.meanVolume. Most tests pick once with false and once with
 * true. The last four cover a file without a duration, a cancel, a failing command and an empty
 * name.
 */
package com.ralvilia.musiceditor.tools.activities;

import android.app.Activity;
import android.app.Dialog;
import android.support.v7.widget.Toolbar;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.crystal.crystalrangeseekbar.widgets.CrystalRangeSeekbar;
import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.ralvilia.musiceditor.tools.R;
import com.ralvilia.musiceditor.tools.host.Host;
import com.ralvilia.musiceditor.tools.host.HostTest;
import com.ralvilia.musiceditor.tools.utils.Progress_Dialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The single-file editors, each run from its tile through the picker's Gallery and FileManager
 * tabs to its output file.
 */
public class EditorsTest extends HostTest {
    /**
     * Each editor writes to a folder named after its toolbar title inside this one, e.g. Trim
     * Audio/cut.mp3.
     */
    static final File OUTPUTS = new File(Host.storage(), "MusicEditorAudios");

    static String title(Activity editor) {
        return ((Toolbar) editor.findViewById(R.id.toolbar)).getTitle().toString();
    }

    /**
     * Saves under name, waits for the job and checks that it showed ffmpeg's progress and then
     * opened SavedMp3.
     */
    static void saveAndWait(Activity editor, String name) {
        Host.save(editor, name);
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress instanceof Progress_Dialog);
        // Waiting for isFinishing means the job has ended before the progress text and the started
        // activity are read.
        Host.idleUntil(editor::isFinishing);
        String text = ((TextView) progress.findViewById(R.id.progress)).getText().toString();
        // Matches text like 42 % (00:03/00:10): a percentage and two mm:ss times.
        assertTrue(text, text.matches("\\d+ % \\(\\d\\d:\\d\\d/\\d\\d:\\d\\d\\)"));
        assertEquals(SavedMp3.class.getName(), shadowOf(editor).getNextStartedActivity().getComponent().getClassName());
    }

    static void range(Activity editor, float min, float max) {
        CrystalRangeSeekbar range = editor.findViewById(R.id.rangeSeekbar1);
        range.setMinStartValue(min);
        range.setMaxStartValue(max);
        // Calling apply makes the start values take effect; the trim test's 4000 to 8000 gives a
        // 4-second file, so the values act as milliseconds.
        range.apply();
    }

    @Test
    public void trimKeepsTheChosenWindow() {
        Activity trim = Host.pick(0, Host.tone("song.mp3", 10, 3), false);
        assertEquals("Trim Audio", title(trim));
        range(trim, 4000, 8000);
        saveAndWait(trim, "cut");
        File out = new File(OUTPUTS, "Trim Audio/cut.mp3");
        assertEquals(4.0, Host.seconds(out), 0.1);
        // The kept window is expected loud, above -28 dB mean volume.
        assertTrue(Host.meanVolume(out, 0, 4) > -28);

        trim = Host.pick(0, Host.tone("music/clip.m4a", 8), true);
        range(trim, 1000, 3000);
        saveAndWait(trim, "clip");
        out = new File(OUTPUTS, "Trim Audio/clip.m4a");
        assertEquals(2.0, Host.seconds(out), 0.1);
        // An m4a source keeps its AAC codec, and 1000 to 3000 gives 2 seconds.
        assertEquals("aac", Host.probe(out, "stream=codec_name"));
    }

    @Test
    public void audioConverterWritesTheChosenFormat() {
        Activity converter = Host.pick(2, Host.tone("song.mp3", 3), false);
        assertEquals("Audio Converter", title(converter));
        // Selects the m4a output, which the probe then finds as AAC.
        converter.findViewById(R.id.m4a).performClick();
        saveAndWait(converter, "song");
        assertEquals("aac", Host.probe(new File(OUTPUTS, "Audio Converter/song.m4a"), "stream=codec_name"));

        File clip = Host.make("clip.aac", "-f", "lavfi", "-i", "sine=duration=2", "-c:a", "aac");
        converter = Host.pick(2, clip, true);
        converter.findViewById(R.id.wav).performClick();
        saveAndWait(converter, "clip");
        File out = new File(OUTPUTS, "Audio Converter/clip.wav");
        // WAV output is 16-bit little-endian PCM, and the source's length is kept.
        assertEquals("pcm_s16le", Host.probe(out, "stream=codec_name"));
        assertEquals(2.0, Host.seconds(out), 0.1);
    }

    @Test
    public void videoToAudioKeepsTheSoundOnly() {
        Activity converter = Host.pick(3, Host.video("movie.mp4", 3), false);
        assertEquals("Video to Audio Converter", title(converter));
        saveAndWait(converter, "movie");
        File out = new File(OUTPUTS, "Video to Audio Converter/movie.mp3");
        // Only an audio stream is left, and with no format chosen the output is an mp3.
        assertEquals("audio", Host.probe(out, "stream=codec_type"));
        assertEquals(3.0, Host.seconds(out), 0.15);

        converter = Host.pick(3, Host.video("camera/clip.mp4", 2), true);
        converter.findViewById(R.id.wav).performClick();
        saveAndWait(converter, "clip");
        assertEquals("audio", Host.probe(new File(OUTPUTS, "Video to Audio Converter/clip.wav"), "stream=codec_type"));
    }

    @Test
    public void compressUsesTheChosenBitrateSampleRateAndChannels() {
        Activity compress = Host.pick(4, Host.tone("song.mp3", 4), false);
        assertEquals("Compress Audio", title(compress));
        ((Spinner) compress.findViewById(R.id.bitrate)).setSelection(1);
        ((Spinner) compress.findViewById(R.id.samplerate)).setSelection(2);
        Host.idle();
        saveAndWait(compress, "small");
        File out = new File(OUTPUTS, "Compress Audio/small.mp3");
        // Probe prints one value per line, so this reads sample rate 22050 and one channel; the
        // bitrate check below allows 96000 plus or minus 5000.
        assertEquals("22050\n1", Host.probe(out, "stream=sample_rate,channels"));
        assertEquals(96000, Double.parseDouble(Host.probe(out, "format=bit_rate")), 5000);

        // A new editor starts with its spinners at their defaults, which the checks below show as
        // 8000 Hz and about 32 kbit/s; only stereo is changed.
        compress = Host.pick(4, Host.tone("clip.m4a", 4), true);
        compress.findViewById(R.id.strereo).performClick();
        saveAndWait(compress, "clip");
        out = new File(OUTPUTS, "Compress Audio/clip.mp3");
        assertEquals("8000\n2", Host.probe(out, "stream=sample_rate,channels"));
        assertEquals(32000, Double.parseDouble(Host.probe(out, "format=bit_rate")), 3000);
    }

    @Test
    public void reverseTurnsTheSoundAround() {
        Activity reverse = Host.pick(7, Host.tone("song.mp3", 6, 3), false);
        assertEquals("Reverse Audio", title(reverse));
        saveAndWait(reverse, "back");
        File out = new File(OUTPUTS, "Reverse Audio/back.mp3");
        // The reversed output is expected loud near its start and silent from 3.5 seconds on.
        assertTrue(Host.meanVolume(out, 0.2, 2.5) > -30);
        assertTrue(Host.meanVolume(out, 3.5, 2.3) < -60);

        reverse = Host.pick(7, Host.tone("clip.aac", 4, 2), true);
        saveAndWait(reverse, "clip");
        assertTrue(Host.meanVolume(new File(OUTPUTS, "Reverse Audio/clip.mp3"), 0.2, 1.5) > -30);
    }

    @Test
    public void speedDividesTheDurationByTheFactor() {
        Activity speed = Host.pick(8, Host.tone("song.mp3", 8), false);
        assertEquals("Speed Editor", title(speed));
        ((SeekBar) speed.findViewById(R.id.speedseekbar)).setProgress(15);
        // Progress 15 reads 2.0x, and the 8-second source comes out at 4 seconds.
        assertEquals("2.0x", ((TextView) speed.findViewById(R.id.speedofmusic)).getText().toString());
        saveAndWait(speed, "fast");
        assertEquals(4.0, Host.seconds(new File(OUTPUTS, "Speed Editor/fast.mp3")), 0.15);

        speed = Host.pick(8, Host.tone("clip.m4a", 3), true);
        ((SeekBar) speed.findViewById(R.id.speedseekbar)).setProgress(0);
        saveAndWait(speed, "slow");
        // Progress 0 halves the speed, so 3 seconds become 6.
        assertEquals(6.0, Host.seconds(new File(OUTPUTS, "Speed Editor/slow.mp3")), 0.15);
    }

    @Test
    public void aFileWithoutADurationStillOpens() throws Exception {
        File broken = new File(Host.storage(), "broken.mp3");
        Files.write(broken.toPath(), "not audio".getBytes());
        // Tiles 2, 4, 7, 8 and 12 each open on a file with no readable duration and still show its
        // path.
        for (int tile : new int[]{2, 4, 7, 8, 12}) {
            Activity editor = Host.pick(tile, broken, true);
            assertEquals(broken.getPath(), ((TextView) editor.findViewById(R.id.path)).getText().toString());
        }
    }

    @Test
    public void cancelKillsFfmpegAndDeletesThePartialFile() {
        // A 900-second source gives the job time to be cancelled while it runs.
        File song = Host.make("long.mp3", "-f", "lavfi", "-i", "sine=sample_rate=8000:duration=900", "-b:a", "16k");
        Activity compress = Host.pick(4, song, false);
        ((Spinner) compress.findViewById(R.id.samplerate)).setSelection(5);
        Host.idle();
        Host.save(compress, "long");
        final File out = new File(OUTPUTS, "Compress Audio/long.mp3");
        // Waits until the output exists, so the cancel hits a running job with a partial file.
        Host.idleUntil(out::exists);
        ShadowDialog.getLatestDialog().findViewById(R.id.cancel).performClick();
        Host.idle();
        assertFalse(FFmpeg.getInstance(compress).isFFmpegCommandRunning());
        assertFalse(out.exists());
        assertFalse(compress.isFinishing());
    }

    @Test
    public void failedCommandShowsOops() {
        File song = Host.tone("song.mp3", 2);
        Activity reverse = Host.pick(7, song, false);
        // The source is deleted after the editor opened, so the ffmpeg command fails.
        song.delete();
        Host.save(reverse, "gone");
        Host.idleUntil(() -> "Oops..!! Something Went Wrong".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(reverse.isFinishing());
    }

    @Test
    public void emptyNameIsRefused() {
        Activity speed = Host.pick(8, Host.tone("song.mp3", 2), false);
        Host.save(speed, "");
        assertEquals("Please Enter Valid File Name.", ShadowToast.getTextOfLatestToast());
        assertFalse(FFmpeg.getInstance(speed).isFFmpegCommandRunning());
        // No SavedMp3 launch follows, because the empty name stops the save before any job starts.
        assertNull(shadowOf(speed).getNextStartedActivity());
    }
}
