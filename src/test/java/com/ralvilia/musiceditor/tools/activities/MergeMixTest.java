/*
 * Runs the two multi-file tools on the host. Files chosen in the picker collect in selectedaudio,
 * whose strip can be reordered by drag and trimmed by swipe. next_layout passes them on to
 * MergeAudio or MixAudio. Merge can take more files through its addsong item, whose picker returns
 * its choice as an activity result. The saved output is then checked for length and for where the
 * sound is loud or silent.
 */
package com.ralvilia.musiceditor.tools.activities;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.SeekBar;

import com.ralvilia.musiceditor.tools.R;
import com.ralvilia.musiceditor.tools.host.Host;
import com.ralvilia.musiceditor.tools.host.HostTest;
import com.ralvilia.musiceditor.tools.models.MusicModel;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Merge (tile 1) and mix (tile 6): files collected in the picker's strip, then joined or mixed.
 */
public class MergeMixTest extends HostTest {
    private static AudioPicker open(int tile) {
        Activity main = Host.launch();
        Host.tap((RecyclerView) main.findViewById(R.id.recycler_view), tile);
        return Host.next(main);
    }

    private static List<String> names(List<MusicModel> models) {
        List<String> names = new ArrayList<>();
        for (MusicModel model : models) {
            // Keeps only file names, so order checks read as short lists.
            names.add(new File(model.getPath()).getName());
        }
        return names;
    }

    @Test
    public void mergeJoinsTheFilesInTheStripsOrder() {
        File a = Host.tone("a.mp3", 2);
        File b = Host.tone("music/b.m4a", 3, 0, 3);
        File c = Host.tone("c.mp3", 1);
        File d = Host.tone("d.mp3", 1);
        AudioPicker picker = open(1);
        Host.choose(picker, a, false);
        Host.choose(picker, b, true);
        Host.choose(picker, d, false);
        // The counter shows the selection size as two digits: three files give 03.
        assertEquals("03", picker.next.getText().toString());
        picker.up.performClick();
        Host.idle();

        // Swiping row 2 removes d.mp3, leaving a then b and a count of 02.
        Host.swipe(picker.recycler_view, 2);
        assertEquals("02", picker.next.getText().toString());
        // Dragging row 0 by its handle to position 1 turns [a, b] into [b, a].
        Host.drag(picker.recycler_view, 0, R.id.drag, 1);
        assertEquals("[b.m4a, a.mp3]", names(picker.selectedaudio).toString());

        picker.next_layout.performClick();
        MergeAudio merge = Host.next(picker);
        assertEquals("Merge Audio", EditorsTest.title(merge));
        shadowOf(merge).clickMenuItem(R.id.addsong);
        AudioPicker more = Host.next(merge);
        Host.choose(more, c, false);
        more.next_layout.performClick();
        assertTrue(more.isFinishing());
        // The finished picker's result is handed to merge through the shadow, which appends c to
        // the list.
        shadowOf(merge).receiveResult(more.getIntent(), shadowOf(more).getResultCode(), shadowOf(more).getResultIntent());
        assertEquals("[b.m4a, a.mp3, c.mp3]", names(merge.audiolist).toString());

        EditorsTest.saveAndWait(merge, "joined");
        File out = new File(EditorsTest.OUTPUTS, "Merge Audio/joined.mp3");
        // The 3, 2 and 1 seconds of input join into 6.
        assertEquals(6.0, Host.seconds(out), 0.15);
        // b fills the first 3 seconds and is expected silent; a and c after it are expected loud.
        assertTrue(Host.meanVolume(out, 0.2, 2.6) < -60);
        assertTrue(Host.meanVolume(out, 3.2, 2.6) > -30);
    }

    @Test
    public void mergePreviewPlaysTheTappedFile() {
        File a = Host.tone("a.mp3", 2);
        File b = Host.tone("b.mp3", 3);
        AudioPicker picker = open(1);
        Host.choose(picker, a, false);
        Host.choose(picker, b, false);
        picker.next_layout.performClick();
        final MergeAudio merge = Host.next(picker);
        // state errors as on a device
        shadowOf(merge.mp).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
        RecyclerView list = merge.findViewById(R.id.recycler_view);
        // Taken before the swipe, so the click below reaches the button of a row no longer in the
        // list.
        View removed = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.play);
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.play).performClick();
        Host.idle();
        assertTrue(merge.mp.isPlaying());
        // the row above the playing one is swiped away; its play button then does nothing
        Host.swipe(list, 0);
        removed.performClick();
        assertEquals("[b.mp3]", names(merge.audiolist).toString());
        assertTrue(merge.mp.isPlaying());
        // the end of the preview clears the played row
        Host.idleUntil(() -> !merge.audiolist.get(0).isPlayed());
    }

    @Test
    public void pickerNeedsTwoFilesAndMixTakesNoMoreThanTwo() {
        File a = Host.tone("a.mp3", 1);
        File b = Host.tone("b.mp3", 1);
        AudioPicker merge = open(1);
        Host.choose(merge, a, false);
        merge.next_layout.performClick();
        // Merge refuses to go on with one file.
        assertEquals("Please Add Minimum Two Audio Files.", ShadowToast.getTextOfLatestToast());

        AudioPicker mix = open(6);
        Host.choose(mix, a, false);
        Host.choose(mix, b, false);
        Host.choose(mix, b, true);
        // A third choice, b again picked with true, is refused and the selection stays at two.
        assertEquals("You Cannot Select More Than Two Audio..!!", ShadowToast.getTextOfLatestToast());
        assertEquals(2, mix.selectedaudio.size());
    }

    @Test
    public void mixLastsAsTheChosenModeSays() {
        File a = Host.tone("a.mp3", 2);
        File b = Host.tone("music/b.m4a", 4);
        AudioPicker picker = open(6);
        Host.choose(picker, a, false);
        Host.choose(picker, b, true);
        picker.next_layout.performClick();
        MixAudio mix = Host.next(picker);
        assertEquals("Mix Audio", EditorsTest.title(mix));
        EditorsTest.saveAndWait(mix, "short");
        // By default the mix lasts as long as the shorter input: 2 seconds from inputs of 2 and 4.
        assertEquals(2.0, Host.seconds(new File(EditorsTest.OUTPUTS, "Mix Audio/short.mp3")), 0.15);

        picker = open(6);
        Host.choose(picker, a, true);
        Host.choose(picker, b, false);
        picker.next_layout.performClick();
        mix = Host.next(picker);
        // The longest option makes the mix last 4 seconds, as long as the longer file.
        mix.findViewById(R.id.longest).performClick();
        ((SeekBar) mix.findViewById(R.id.seekbar2)).setProgress(0);
        EditorsTest.saveAndWait(mix, "long");
        File out = new File(EditorsTest.OUTPUTS, "Mix Audio/long.mp3");
        assertEquals(4.0, Host.seconds(out), 0.15);
        assertTrue(Host.meanVolume(out, 0.2, 1.6) > -30);
        // With seekbar2 at 0, the stretch after the 2-second file ends is expected silent while
        // the start stays loud.
        assertTrue(Host.meanVolume(out, 2.3, 1.5) < -60);
    }
}
