/*
 * Lets the user retag one audio file without changing it. onCreate reads the path from the intent,
 * fills the header views, pre-fills the six edit fields from Constants.getTagInfo, then makes sure
 * the output folder exists. The save menu item opens a name dialog, and a non-empty name leads to
 * SavingAudio. SavingAudio copies the source into myDir, opens the copy with jaudiotagger, sets or
 * deletes each field through setField, and commits. Success refreshes the media gallery and moves
 * to SavedMp3; any exception deletes the copy and shows a toast.
 */
package com.ralvilia.musiceditor.tools.activities;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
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
import android.widget.TextView;
import android.widget.Toast;

import com.ralvilia.musiceditor.tools.R;
import com.ralvilia.musiceditor.tools.models.Mp3TagEditorModel;
import com.ralvilia.musiceditor.tools.utils.Constants;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Edits the title, composer, artist, album, disc and track tags of one audio file. Saving copies
 * the source to Constants.TAG_EDITOR_PATH under the chosen name and writes the typed tags into
 * the copy, so the source stays as it was.
 */
public class Mp3TagEditor extends AppCompatActivity {

    private static final String TAG = "Mp3TagEditor";
    Toolbar toolbar;
    TextView title, duration, path;
    /**
     * The six editable tag fields; SavingAudio maps each one to a single FieldKey, and setupView
     * fills them in the same pairing from the model.
     */
    EditText titel, composer, artist, album, diskno, trakno;
    String filePath;
    /**
     * Extension of the source including its dot, such as ".mp3"; it is appended to the typed name
     * so the copy keeps the source's format.
     */
    String ext;
    /**
     * Output folder, set in onCreate; only SavingAudio reads it, and that runs from the menu after
     * onCreate has finished.
     */
    File myDir;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mp3_tag_editor);
        // init must come first, because setToolbar and setupView use the views it finds and the
        // path it reads.
        init();
        setToolbar();
        setupView();
        myDir = new File(Constants.TAG_EDITOR_PATH);
        if (!myDir.exists()) {
            myDir.mkdir();
        }
    }

    private void init() {
        // Required: setupView calls substring on this path, so a missing extra, which comes back
        // as null, fails there.
        filePath = getIntent().getStringExtra(Constants.FILE_PATH);
        title = (TextView) findViewById(R.id.title);
        duration = (TextView) findViewById(R.id.duration);
        path = (TextView) findViewById(R.id.path);
        titel = (EditText) findViewById(R.id.titel);
        composer = (EditText) findViewById(R.id.composer);
        artist = (EditText) findViewById(R.id.artist);
        album = (EditText) findViewById(R.id.album);
        diskno = (EditText) findViewById(R.id.diskno);
        trakno = (EditText) findViewById(R.id.trakno);
    }

    private void setToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("Tag Editor");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        // Home-as-up is off and a custom icon is set instead; tapping it goes through
        // onBackPressed like the system back key.
        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.back));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    private void setupView() {
        title.setText(Constants.getTitleForFileManager(filePath, getApplicationContext()));
        duration.setText(Constants.GetTimeNew(Constants.getSongDuration(filePath)));
        path.setText(filePath);
        // Takes everything from the last dot to the end, so "/sdcard/Music/song.mp3" gives ".mp3";
        // with no dot, lastIndexOf returns -1 and substring(-1) throws.
        ext = filePath.substring(filePath.lastIndexOf("."));
        // Where jaudiotagger can't read the file the fields stay empty.
        Mp3TagEditorModel model = Constants.getTagInfo(filePath, getApplicationContext());
        if (model != null) {
            titel.setText(model.getTitel());
            composer.setText(model.getComposer());
            artist.setText(model.getArtist());
            album.setText(model.getAlbum());
            diskno.setText(model.getDiskno());
            trakno.setText(model.getTrakno());
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.action_intent, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every branch, known or not, returns true, so the menu event always counts as handled.
        switch (item.getItemId()) {
            case R.id.action_save:
                CustumNameDailog();
                break;
            case R.id.song:
                Intent si = new Intent(Mp3TagEditor.this, SavedMp3.class);
                // CLEAR_TOP clears the activities above an existing SavedMp3 in the task instead
                // of stacking another one on top.
                si.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(si);
                break;
            case R.id.addsong:
                Intent intent = new Intent(Mp3TagEditor.this, AudioPicker.class);
                // PASSVALUE tells the picker which tool opened it, here the tag editor.
                intent.putExtra(Constants.PASSVALUE, Constants.TAG_EDITOR);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                break;
        }
        return true;
    }

    private void CustumNameDailog() {
        ViewGroup viewGroup = findViewById(android.R.id.content);
        // The content view is passed only for layout parameters; attachToRoot is false because the
        // dialog takes the view through setView.
        View dialogView = LayoutInflater.from(this).inflate(R.layout.custum_name_dialog, viewGroup, false);
        final TextView cancel = dialogView.findViewById(R.id.cancle);
        final TextView ok = dialogView.findViewById(R.id.ok);
        final EditText edt = dialogView.findViewById(R.id.title);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(dialogView);
        final AlertDialog alertDialog = builder.create();
        // A transparent window background means only the custom layout's own shape is drawn.
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        alertDialog.show();

        edt.setText(Constants.getFilePathofSavedAudio(Constants.TAG_EDITOR_PATH, filePath, ext));
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only an empty name is refused; a name made only of spaces passes and becomes
                // part of the file name.
                if (edt.getText().toString().length() > 0) {
                    alertDialog.dismiss();
                    // ext is added here, so typing "mix" for a ".mp3" source saves "mix.mp3".
                    SavingAudio(edt.getText().toString() + ext);
                } else {
                    Toast.makeText(Mp3TagEditor.this, "Please Enter Valid File Name.", Toast.LENGTH_SHORT).show();
                }
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
            }
        });
    }

    private void SavingAudio(String audioName) {
        File output = Constants.getConvertedFile(String.valueOf(myDir), audioName);
        try {
            // The copy is made first and all tag writes go to it, so the source file is only ever
            // read.
            copy(new File(filePath), output);
            AudioFile audioFile = AudioFileIO.read(output);
            // A file with no tag gets a default one, so setField has a Tag to work on.
            Tag tag = audioFile.getTagOrCreateAndSetDefault();
            setField(tag, FieldKey.TITLE, titel);
            setField(tag, FieldKey.COMPOSER, composer);
            setField(tag, FieldKey.ARTIST, artist);
            setField(tag, FieldKey.ALBUM, album);
            setField(tag, FieldKey.DISC_NO, diskno);
            setField(tag, FieldKey.TRACK, trakno);
            // commit writes the changed tag into the output file; until then the copy still holds
            // the source's tags.
            audioFile.commit();
        } catch (Exception e) {
            Log.e(TAG, "SavingAudio: " + e.getMessage());
            // A failure in the copy, the read, any field or the commit removes the output, so no
            // half-made file is left in the folder.
            output.delete();
            Toast.makeText(Mp3TagEditor.this, "Oops..!! Something Went Wrong", Toast.LENGTH_SHORT).show();
            return;
        }
        // Reached only after a successful commit; the editor then finishes, so Back from SavedMp3
        // does not return to it.
        Constants.refreshGallery(output.getPath(), Mp3TagEditor.this);
        startActivity(new Intent(Mp3TagEditor.this, SavedMp3.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
        finish();
    }

    /**
     * An empty field removes the tag, since jaudiotagger refuses an empty value.
     */
    private static void setField(Tag tag, FieldKey key, EditText field) throws Exception {
        // trim makes a field of only spaces count as empty, so that field's tag is removed rather
        // than stored as blanks.
        String value = field.getText().toString().trim();
        if (value.isEmpty()) {
            tag.deleteField(key);
        } else {
            tag.setField(key, value);
        }
    }

    private static void copy(File source, File target) throws IOException {
        InputStream in = new FileInputStream(source);
        try {
            OutputStream out = new FileOutputStream(target);
            try {
                // Copies in 8192-byte blocks until read returns -1, writing only the bytes
                // actually read, since a block can come back short.
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
            } finally {
                // The nested finally blocks close the output before the input, and they close the
                // input even when opening the output throws.
                out.close();
            }
        } finally {
            in.close();
        }
    }
}
