package com.ralvilia.musiceditor.tools.host;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Host stand-in for the device's media database (authority "media"): on each query it lists the
 * audio and video files under the external storage folder into in-memory SQLite tables, with
 * durations read by ffprobe, and runs the app's own projection, selection and order on them.
 */
public class MediaStoreProvider extends ContentProvider {
    private static final List<String> AUDIO = Arrays.asList(".mp3", ".aac", ".m4a", ".wav", ".flac", ".wma");
    /**
     * One database at a time: each test's start replaces the previous test's provider.
     */
    private static SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        if (db != null) {
            db.close();
        }
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE audio (_id INTEGER PRIMARY KEY, _data TEXT, title TEXT, _display_name TEXT,"
                + " duration INTEGER, _size INTEGER, album_id INTEGER, is_music INTEGER, date_modified INTEGER)");
        db.execSQL("CREATE TABLE video (_id INTEGER PRIMARY KEY, _data TEXT, title TEXT, _display_name TEXT,"
                + " duration INTEGER, _size INTEGER, datetaken INTEGER, date_modified INTEGER)");
        return true;
    }

    /**
     * The app queries from the main thread and from background tasks at once: one scan and query
     * at a time, the rows read into the cursor before the next scan.
     */
    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        db.delete("audio", null, null);
        db.delete("video", null, null);
        scan(Host.storage());
        String table = uri.getPathSegments().contains("video") ? "video" : "audio";
        Cursor cursor = db.query(table, projection, selection, selectionArgs, null, null, sortOrder);
        cursor.getCount();
        return cursor;
    }

    private void scan(File folder) {
        File[] files = folder.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                scan(file);
                continue;
            }
            String name = file.getName();
            int dot = name.lastIndexOf('.');
            String ext = dot < 0 ? "" : name.substring(dot).toLowerCase(Locale.ROOT);
            boolean audio = AUDIO.contains(ext);
            if (!audio && !ext.equals(".mp4")) {
                continue;
            }
            ContentValues values = new ContentValues();
            values.put("_data", file.getPath());
            values.put("title", dot < 0 ? name : name.substring(0, dot));
            values.put("_display_name", name);
            values.put("duration", Host.durationMs(file));
            values.put("_size", file.length());
            values.put("date_modified", file.lastModified() / 1000);
            if (audio) {
                values.put("album_id", Math.abs(file.getParent().hashCode()));
                values.put("is_music", 1);
            } else {
                values.put("datetaken", file.lastModified());
            }
            db.insert(audio ? "audio" : "video", null, values);
        }
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
