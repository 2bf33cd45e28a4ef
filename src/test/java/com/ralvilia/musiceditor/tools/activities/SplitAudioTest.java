/*
 * Drives the Split Audio editor from home tile 9. The seek bar sets the split point in
 * milliseconds, and Save writes two parts, named with _part_1 and _part_2, into the Split Audio
 * outputs folder before SavedMp3 opens. The tests check the parts' lengths and that an existing
 * part's name is not reused.
 */
package com.ralvilia.musiceditor.tools.activities;

import android.app.Activity;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ralvilia.musiceditor.tools.R;
import com.ralvilia.musiceditor.tools.host.Host;
import com.ralvilia.musiceditor.tools.host.HostTest;

import org.junit.Test;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SplitAudioTest extends HostTest {
    private static final File SPLIT = new File(EditorsTest.OUTPUTS, "Split Audio");

    private static void split(Activity split, int atMs) {
        ((SeekBar) split.findViewById(R.id.seekbar)).setProgress(atMs);
        // Save here shows no name dialog; the helper waits until the editor finishes and then
        // expects SavedMp3 to have been started.
        shadowOf(split).clickMenuItem(R.id.action_save);
        Host.idleUntil(split::isFinishing);
        assertEquals(SavedMp3.class.getName(), shadowOf(split).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void splitWritesBothPartsAtThePoint() {
        File song = Host.tone("song.mp3", 10);
        Activity split = Host.pick(9, song, false);
        assertEquals("Split Audio", EditorsTest.title(split));
        // Before any move, the split point shows 00:05, half of the 10 s tone.
        assertEquals("00:05", ((TextView) split.findViewById(R.id.time)).getText().toString());
        split(split, 4000);
        double first = Host.seconds(new File(SPLIT, "song_part_1.mp3"));
        double second = Host.seconds(new File(SPLIT, "song_part_2.mp3"));
        assertEquals(4.0, first, 0.1);
        // The two parts must add up to the source's length within 0.15 s.
        assertEquals(Host.seconds(song), first + second, 0.15);
    }

    @Test
    public void splitNamesDoNotOverwriteEarlierParts() throws Exception {
        SPLIT.mkdirs();
        // An empty clip_part_1.m4a already exists, so the first part gets " 1" added to its name,
        // the second keeps the plain name, and the empty file stays at zero bytes.
        assertTrue(new File(SPLIT, "clip_part_1.m4a").createNewFile());
        Activity split = Host.pick(9, Host.tone("music/clip.m4a", 6), true);
        split(split, 1500);
        assertEquals(1.5, Host.seconds(new File(SPLIT, "clip_part_1 1.m4a")), 0.1);
        assertEquals(4.5, Host.seconds(new File(SPLIT, "clip_part_2.m4a")), 0.1);
        assertEquals(0, new File(SPLIT, "clip_part_1.m4a").length());
    }
}
