/*
 * Checks the tag editor. It fills its fields from the picked file's tags, saves a tagged copy
 * under the output folder and leaves the source as it was. When the file's tags can't be read, it
 * shows an error and stays open.
 */
package com.ralvilia.musiceditor.tools.activities;

import android.app.Activity;
import android.widget.EditText;

import com.ralvilia.musiceditor.tools.R;
import com.ralvilia.musiceditor.tools.host.Host;
import com.ralvilia.musiceditor.tools.host.HostTest;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

public class Mp3TagEditorTest extends HostTest {
    private static String field(Activity editor, int id) {
        return ((EditText) editor.findViewById(id)).getText().toString();
    }

    @Test
    public void savedCopyCarriesTheEditedTagsAndTheSourceStays() {
        File song = Host.make("song.mp3", "-f", "lavfi", "-i", "sine=duration=2",
                "-metadata", "title=Old Title", "-metadata", "artist=Someone", "-metadata", "album=First");
        Activity editor = Host.pick(5, song, false);
        assertEquals("Tag Editor", EditorsTest.title(editor));
        assertEquals("Old Title", field(editor, R.id.titel));
        assertEquals("Someone", field(editor, R.id.artist));
        ((EditText) editor.findViewById(R.id.titel)).setText("New Title");
        ((EditText) editor.findViewById(R.id.artist)).setText("Another");
        ((EditText) editor.findViewById(R.id.trakno)).setText("7");

        Host.save(editor, "tagged");
        Host.idleUntil(editor::isFinishing);
        File out = new File(EditorsTest.OUTPUTS, "Tag Editor/tagged.mp3");
        // Probe prints each tag on its own line in the order asked: the edited title and artist,
        // the untouched album and the new track number.
        assertEquals("New Title\nAnother\nFirst\n7", Host.probe(out, "format_tags=title,artist,album,track"));
        // The source keeps its old tags, so only the copy was changed.
        assertEquals("Old Title\nSomeone", Host.probe(song, "format_tags=title,artist"));
    }

    @Test
    public void unreadableFileLeavesTheFieldsEmptyAndFailsToSave() {
        File clip = Host.make("clip.aac", "-f", "lavfi", "-i", "sine=duration=2", "-c:a", "aac");
        Activity editor = Host.pick(5, clip, true);
        assertEquals("", field(editor, R.id.titel));
        assertEquals("", field(editor, R.id.album));

        Host.save(editor, "");
        assertEquals("Please Enter Valid File Name.", ShadowToast.getTextOfLatestToast());
        Host.save(editor, "clip");
        // A valid name on the AAC clip fails, with no output written and the editor still open.
        assertEquals("Oops..!! Something Went Wrong", ShadowToast.getTextOfLatestToast());
        assertFalse(new File(EditorsTest.OUTPUTS, "Tag Editor/clip.aac").exists());
        assertFalse(editor.isFinishing());
    }
}
