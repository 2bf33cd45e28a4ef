/*
 * Checks the saved-creations screens. open seeds four tones in three editor folders under
 * MusicEditorAudios, then launches the app and opens SavedMp3 from home tile 13, which lists
 * folders with two-digit file counts. folder opens a FolderWiseFile for one row and waits for its
 * listing, and operation taps a file row and presses a button in the dialog that opens. back hands
 * the folder's result to SavedMp3 so its counts can be read again. Tests cover listing, playing,
 * sharing through a content URI, details, single delete and multi-select delete, on screen and on
 * disk.
 */
package com.ralvilia.musiceditor.tools.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.support.design.widget.BottomSheetDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.ralvilia.musiceditor.tools.R;
import com.ralvilia.musiceditor.tools.host.Host;
import com.ralvilia.musiceditor.tools.host.HostTest;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.InputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * My creations: SavedMp3's folders with their counts, and FolderWiseFile's actions on the files.
 */
public class SavedFilesTest extends HostTest {
    /**
     * Set by open and read by count and folder, so each test must call open first.
     */
    private SavedMp3 saved;

    /**
     * Per the later assertions, row 0 is Trim Audio with one file, row 2 is Audio Converter with
     * two and row 3 is Video to Audio Converter with one.
     */
    private SavedMp3 open() {
        Host.tone("MusicEditorAudios/Audio Converter/one.mp3", 2);
        Host.tone("MusicEditorAudios/Audio Converter/two.m4a", 3);
        Host.tone("MusicEditorAudios/Video to Audio Converter/film.mp3", 2);
        Host.tone("MusicEditorAudios/Trim Audio/cut.mp3", 1);
        Activity main = Host.launch();
        Host.tap((RecyclerView) main.findViewById(R.id.recycler_view), 13);
        saved = Host.next(main);
        return saved;
    }

    private String count(int row) {
        RecyclerView list = saved.findViewById(R.id.creationview);
        // Scrolls first because findViewHolderForAdapterPosition finds only rows that are laid
        // out, and an off-screen row would give null.
        list.scrollToPosition(row);
        Host.idle();
        return ((TextView) list.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.filecount)).getText().toString();
    }

    /**
     * Opens the folder at row and waits for its list.
     */
    private FolderWiseFile folder(int row) {
        Host.tap((RecyclerView) saved.findViewById(R.id.creationview), row);
        final FolderWiseFile folder = Host.next(saved);
        // The listing is ready once the progress bar is GONE; idleUntil keeps the main looper
        // running until then and fails after a minute.
        Host.idleUntil(() -> folder.progressBar.getVisibility() == View.GONE);
        return folder;
    }

    private static void back(SavedMp3 saved, FolderWiseFile folder) {
        folder.onBackPressed();
        // The two activities were built separately, so the folder's result code and intent are
        // delivered to saved by hand; the recounts checked after back rely on this.
        shadowOf(saved).receiveResult(folder.getIntent(), shadowOf(folder).getResultCode(), shadowOf(folder).getResultIntent());
        Host.idle();
    }

    private static Dialog operation(FolderWiseFile folder, int row, int button) {
        Host.tap(folder.listingview, row);
        // The row tap opens a dialog of operations, and the requested button is pressed there.
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
        Host.idle();
        // Read again after the click, since the button may open another dialog, such as a
        // confirmation or the details, which the caller then uses.
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void foldersShowTheirCountsAndListOnlyTheirOwnFiles() {
        open();
        // Thirteen folder rows are shown even where a folder is empty, as row 12's "00" shows.
        assertEquals(13, ((RecyclerView) saved.findViewById(R.id.creationview)).getAdapter().getItemCount());
        assertEquals("01", count(0));
        assertEquals("02", count(2));
        assertEquals("01", count(3));
        assertEquals("00", count(12));

        FolderWiseFile folder = folder(2);
        // The Audio Converter folder's screen is titled Converted, and its rows show file names
        // without extensions.
        assertEquals("Converted", EditorsTest.title(folder));
        assertEquals(2, folder.listingview.getAdapter().getItemCount());
        assertTrue(Host.row(folder.listingview, R.id.name, "one") >= 0);
        assertTrue(Host.row(folder.listingview, R.id.name, "two") >= 0);
    }

    @Test
    public void playShowsThePlayerAndPlays() {
        open();
        FolderWiseFile folder = folder(0);
        // Pressing the row's play icon, not the row itself, is what opens the player sheet.
        folder.listingview.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.play).performClick();
        Host.idle();
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet instanceof BottomSheetDialog);
        assertEquals("cut", ((TextView) sheet.findViewById(R.id.name)).getText().toString());
        // Playback under Robolectric needs a duration from the media info provider that Host.start
        // installs, read from the file by ffprobe.
        assertTrue(folder.mediaPlayer.isPlaying());
    }

    @Test
    public void shareHandsAContentUriThatOpensTheFile() throws Exception {
        open();
        // Row 3 is the Video to Audio Converter folder, whose only file is film.mp3.
        FolderWiseFile folder = folder(3);
        operation(folder, 0, R.id.share);
        Intent chooser = shadowOf(folder).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The receiving app needs this read grant to open the content URI.
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.ralvilia.musiceditor.tools.provider", uri.getAuthority());
        File film = new File(Host.storage(), "MusicEditorAudios/Video to Audio Converter/film.mp3");
        try (InputStream in = folder.getContentResolver().openInputStream(uri)) {
            // One byte larger than the file, so that if the stream were longer, the extra byte
            // would be read and the length check would fail. The loop stops on −1 at the end of
            // the stream, or on 0 once the buffer is full.
            byte[] bytes = new byte[(int) film.length() + 1];
            int read = 0;
            for (int n; (n = in.read(bytes, read, bytes.length - read)) > 0; ) {
                read += n;
            }
            assertEquals(film.length(), read);
        }
    }

    @Test
    public void detailsShowNameSizeTimeAndPath() {
        open();
        FolderWiseFile folder = folder(0);
        Dialog details = operation(folder, 0, R.id.details);
        File cut = new File(Host.storage(), "MusicEditorAudios/Trim Audio/cut.mp3");
        assertEquals("cut", ((TextView) details.findViewById(R.id.title)).getText().toString());
        // The 1 s tone shows as minutes and seconds.
        assertEquals("00:01", ((TextView) details.findViewById(R.id.duration)).getText().toString());
        // The size text is compared with the app's own formatter rather than a fixed string.
        assertEquals(com.ralvilia.musiceditor.tools.utils.Constants.getFileSize(cut.length()),
                ((TextView) details.findViewById(R.id.size)).getText().toString());
        assertEquals(cut.getPath(), ((TextView) details.findViewById(R.id.Path)).getText().toString());
    }

    @Test
    public void deleteRemovesTheFileAndLowersTheFolderCount() {
        open();
        FolderWiseFile folder = folder(2);
        Dialog confirm = operation(folder, 0, R.id.delete);
        confirm.findViewById(R.id.ok).performClick();
        Host.idle();
        assertEquals(1, folder.listingview.getAdapter().getItemCount());
        // The file must also be gone from disk, not only from the list.
        assertEquals(1, new File(Host.storage(), "MusicEditorAudios/Audio Converter").list().length);
        back(saved, folder);
        // Audio Converter drops from 02 to 01 once SavedMp3 has the folder's result.
        assertEquals("01", count(2));
    }

    @Test
    public void multiSelectDeletesTheChosenFiles() {
        open();
        FolderWiseFile folder = folder(2);
        // A long click starts selection with row 0, and the tap below adds row 1.
        folder.listingview.findViewHolderForAdapterPosition(0).itemView.performLongClick();
        Host.idle();
        Host.tap(folder.listingview, 1);
        // The delete action sits in the activity's window, not in a row or a dialog.
        folder.getWindow().getDecorView().findViewById(R.id.delete).performClick();
        Host.idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
        Host.idle();
        assertEquals(0, folder.listingview.getAdapter().getItemCount());
        // With every file gone, the empty-state view replaces the list.
        assertEquals(View.VISIBLE, folder.no_data.getVisibility());
        assertFalse(new File(Host.storage(), "MusicEditorAudios/Audio Converter/one.mp3").exists());
        back(saved, folder);
        assertEquals("00", count(2));
    }
}
