/*
 * Drives the audio picker from the main grid: open taps a tile and returns the picker, and text
 * and play reach rows by adapter position. The tests create media files on host storage before
 * opening the picker. They then check which files the Gallery and FileManager tabs list for tile 0
 * and tile 3.
 */
package com.ralvilia.musiceditor.tools.activities;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.ralvilia.musiceditor.tools.R;
import com.ralvilia.musiceditor.tools.adapters.GalleryAdapter;
import com.ralvilia.musiceditor.tools.host.Host;
import com.ralvilia.musiceditor.tools.host.HostTest;
import com.ralvilia.musiceditor.tools.utils.Constants;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The picker's two tabs: the device's media in Gallery, the storage folders in FileManager.
 */
public class AudioPickerTest extends HostTest {
    private static AudioPicker open(int tile) {
        Activity main = Host.launch();
        Host.tap((RecyclerView) main.findViewById(R.id.recycler_view), tile);
        return Host.next(main);
    }

    private static String text(RecyclerView list, int position, int id) {
        // Scrolls first because findViewHolderForAdapterPosition returns null for rows not laid
        // out; idling lets the list lay out the row.
        list.scrollToPosition(position);
        Host.idle();
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(id)).getText().toString();
    }

    private static void play(RecyclerView list, int position) {
        list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.play).performClick();
        Host.idle();
    }

    @Test
    public void galleryListsTheAudioWithItsDetailsAndTogglesThePreview() {
        Host.tone("song.mp3", 3);
        Host.tone("music/clip.m4a", 65);
        Host.video("movie.mp4", 2);
        RecyclerView gallery = Host.gallery(open(0));
        // Tile 0 lists the two audio files only; the video is left out.
        assertEquals(2, gallery.getAdapter().getItemCount());
        int clip = Host.row(gallery, R.id.name, "clip");
        // The clip made with 65 shows as 01:05, one minute and five seconds.
        assertEquals("01:05", text(gallery, clip, R.id.time));
        assertEquals(".m4a", text(gallery, clip, R.id.type));
        // The expected size comes from Constants.getFileSize on the real file length, so the check
        // holds whatever that formatting is.
        assertEquals(Constants.getFileSize(new File(Host.storage(), "music/clip.m4a").length()), text(gallery, clip, R.id.size));

        GalleryAdapter adapter = (GalleryAdapter) gallery.getAdapter();
        play(gallery, clip);
        // The first tap marks the row played and the second clears it.
        assertTrue(adapter.musicModels.get(clip).isPlayed());
        play(gallery, clip);
        assertFalse(adapter.musicModels.get(clip).isPlayed());
        // a file gone since the scan doesn't play, and a second tap on it is no crash
        int song = Host.row(gallery, R.id.name, "song");
        assertTrue(new File(Host.storage(), "song.mp3").delete());
        play(gallery, song);
        play(gallery, song);
        assertFalse(adapter.musicModels.get(song).isPlayed());

        // Tile 3 lists the video only, so the audio files are left out there.
        RecyclerView videos = Host.gallery(open(3));
        assertEquals(1, videos.getAdapter().getItemCount());
        assertEquals("movie.mp4", text(videos, 0, R.id.name));
    }

    @Test
    public void anEmptyDeviceSaysSo() {
        assertEquals(0, Host.gallery(open(0)).getAdapter().getItemCount());
        assertEquals("No Audio File Available..!!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void fileManagerEntersFoldersAndGoesBack() throws Exception {
        Host.tone("song.mp3", 1);
        Host.tone("music/clip.aac", 1);
        Host.video("music/movie.mp4", 1);
        assertTrue(new File(Host.storage(), "notes.txt").createNewFile());
        AudioPicker picker = open(0);
        View tab = Host.fileManager(picker).getView();
        RecyclerView list = tab.findViewById(R.id.lview1);
        assertEquals(Host.storage().getPath(), text(list, 0, R.id.pathmain));
        // a second tap on the row while the folder's listing replaces it is ignored
        View root = list.findViewHolderForAdapterPosition(0).itemView;
        root.performClick();
        root.performClick();
        Host.idle();
        // Two rows, song.mp3 and the music folder; notes.txt is not listed.
        assertEquals(2, list.getAdapter().getItemCount());
        assertTrue(Host.row(list, R.id.pathmain, "song.mp3") >= 0);
        Host.tap(list, R.id.pathmain, "music");
        // Inside music, only clip.aac is listed for tile 0, not the video.
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("clip.aac", text(list, 0, R.id.pathmain));

        tab.findViewById(R.id.back).performClick();
        assertEquals(2, list.getAdapter().getItemCount());
        // The second back returns to the storage root row and hides the back bar.
        tab.findViewById(R.id.back).performClick();
        assertEquals(Host.storage().getPath(), text(list, 0, R.id.pathmain));
        assertEquals(View.GONE, tab.findViewById(R.id.backlayout).getVisibility());

        picker = open(3);
        list = Host.fileManager(picker).getView().findViewById(R.id.lview1);
        // Tapping row 0, the storage root, enters it before the music folder is tapped.
        Host.tap(list, 0);
        Host.tap(list, R.id.pathmain, "music");
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("movie.mp4", text(list, 0, R.id.pathmain));
    }
}
