/*
 * Drives the Remove Part, Mute Part and Volume Booster editors end to end. Each test makes a sine
 * tone with ffmpeg and opens the editor through Host.pick from home tile 12, 10 or 11. It then
 * sets a range or a level, saves under a name, and checks the written file's length with ffprobe
 * and its loudness with ffmpeg's volumedetect. Outputs are read from a folder named after the
 * editor's title.
 */
package com.ralvilia.musiceditor.tools.activities;

import android.app.Activity;
import android.widget.SeekBar;

import com.ralvilia.musiceditor.tools.R;
import com.ralvilia.musiceditor.tools.host.Host;
import com.ralvilia.musiceditor.tools.host.HostTest;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * RemovePart's three tiles: remove part (tail, head and middle), mute part and volume booster.
 */
public class RemovePartTest extends HostTest {
    /**
     * A thumb value past the end puts that thumb on the end.
     */
    private static final float END = Float.MAX_VALUE;

    /**
     * Resolves a path such as "Remove Part/start.mp3" under EditorsTest.OUTPUTS, whose first
     * segment is the editor's title.
     */
    private static File output(String path) {
        return new File(EditorsTest.OUTPUTS, path);
    }

    @Test
    public void removingTheTailKeepsTheStart() {
        Activity remove = Host.pick(12, Host.tone("song.mp3", 10), false);
        assertEquals("Remove Part", EditorsTest.title(remove));
        EditorsTest.range(remove, 3000, END);
        EditorsTest.saveAndWait(remove, "start");
        // A 10 s tone cut from 3 s to the end should leave 3 s, within 0.1 s.
        assertEquals(3.0, Host.seconds(output("Remove Part/start.mp3")), 0.1);
    }

    @Test
    public void removingTheHeadKeepsTheRest() {
        // This clip is silent for its first 4 s and lies in the music folder, so it is reached
        // through the FileManager tab.
        Activity remove = Host.pick(12, Host.tone("music/clip.m4a", 10, 4), true);
        EditorsTest.range(remove, 0, 4000);
        EditorsTest.saveAndWait(remove, "rest");
        File out = output("Remove Part/rest.m4a");
        // Removing 0–4 s of 10 s leaves 6 s, and a mean level above −28 dB over the first 5.5 s
        // shows that the silent head was dropped, not the tone.
        assertEquals(6.0, Host.seconds(out), 0.15);
        assertTrue(Host.meanVolume(out, 0, 5.5) > -28);
    }

    @Test
    public void removingTheMiddleJoinsTheTwoSides() {
        // Silent from 2 s to 5 s, so cutting exactly 2000–5000 ms should leave only tone.
        Activity remove = Host.pick(12, Host.tone("song.m4a", 10, 2, 5), false);
        EditorsTest.range(remove, 2000, 5000);
        Host.save(remove, "sides");
        // Saves without EditorsTest's wait and instead polls until the editor finishes, so the
        // cache folder is checked only after the join.
        Host.idleUntil(remove::isFinishing);
        File out = output("Remove Part/sides.m4a");
        assertEquals(7.0, Host.seconds(out), 0.15);
        assertTrue(Host.meanVolume(out, 0.1, 6.5) > -28);
        // No intermediate piece named remove1.m4a may remain in the cache once the editor is done.
        assertFalse(new File(remove.getCacheDir(), "remove1.m4a").exists());
    }

    @Test
    public void aRangeThatRemovesNothingOrEverythingIsRefused() {
        Activity remove = Host.pick(12, Host.tone("song.mp3", 4), false);
        // Equal thumbs remove nothing and give the first message; 0 to the end removes everything
        // and gives the second.
        EditorsTest.range(remove, 2000, 2000);
        Host.save(remove, "none");
        assertEquals("Start Time is equal to End Time, Please Check And Correct.", ShadowToast.getTextOfLatestToast());
        EditorsTest.range(remove, 0, END);
        Host.save(remove, "all");
        assertEquals("Please Choose Correct Start Time And End Time", ShadowToast.getTextOfLatestToast());
        // Neither refused save closes the editor.
        assertFalse(remove.isFinishing());
    }

    @Test
    public void muteSilencesTheChosenPart() {
        Activity mute = Host.pick(10, Host.tone("song.mp3", 10), false);
        assertEquals("Mute Part", EditorsTest.title(mute));
        EditorsTest.range(mute, 3000, 6000);
        EditorsTest.saveAndWait(mute, "quiet");
        File out = output("Mute Part/quiet.mp3");
        assertEquals(10.0, Host.seconds(out), 0.15);
        // Reading 3.2 s onward for 2.6 s covers 3.2–5.8 s, inside the muted 3–6 s with a margin at
        // each edge.
        assertTrue(Host.meanVolume(out, 3.2, 2.6) < -60);
        assertTrue(Host.meanVolume(out, 0, 2.8) > -30);
        assertTrue(Host.meanVolume(out, 6.2, 3.5) > -30);

        // An .aac input picked from the FileManager tab still gives an .mp3 output, as the next
        // assertion's path shows.
        mute = Host.pick(10, Host.tone("clip.aac", 6), true);
        EditorsTest.range(mute, 0, 2000);
        EditorsTest.saveAndWait(mute, "clip");
        assertTrue(Host.meanVolume(output("Mute Part/clip.mp3"), 0, 1.8) < -60);
    }

    @Test
    public void volumeBoosterChangesTheLevelByTheChosenDecibels() {
        File song = Host.tone("song.mp3", 4);
        Activity boost = Host.pick(11, song, false);
        assertEquals("Volume Booster", EditorsTest.title(boost));
        ((SeekBar) boost.findViewById(R.id.seekbar)).setProgress(26);
        EditorsTest.saveAndWait(boost, "loud");
        // The output is compared with the source's own mean level, within 1 dB.
        assertEquals(Host.meanVolume(song, 0, 4) + 6, Host.meanVolume(output("Volume Booster/loud.mp3"), 0, 4), 1);

        File clip = Host.tone("clip.m4a", 3);
        boost = Host.pick(11, clip, true);
        ((SeekBar) boost.findViewById(R.id.seekbar)).setProgress(10);
        EditorsTest.saveAndWait(boost, "soft");
        assertEquals(Host.meanVolume(clip, 0, 3) - 10, Host.meanVolume(output("Volume Booster/soft.mp3"), 0, 3), 1);
    }
}
