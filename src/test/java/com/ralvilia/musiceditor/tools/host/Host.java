package com.ralvilia.musiceditor.tools.host;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ralvilia.musiceditor.tools.R;
import com.ralvilia.musiceditor.tools.activities.AudioPicker;
import com.ralvilia.musiceditor.tools.fragments.FileManagerFragment;
import com.ralvilia.musiceditor.tools.fragments.Mp3GalleryFragment;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The Android host around the app under Robolectric: an empty external storage folder
 * (target/sdcard), the storage permission granted, the media database stand-in, MediaPlayer
 * durations read with ffprobe, and the steps a user takes (taps, menus, dialogs), plus ffmpeg and
 * ffprobe to make and read media files.
 */
public final class Host {
    private static final Map<String, Long> DURATIONS = new HashMap<>();

    private Host() {
    }

    public static File storage() {
        return new File("target/sdcard").getAbsoluteFile();
    }

    public static void start() {
        File storage = storage();
        delete(storage);
        storage.mkdirs();
        ShadowEnvironment.setExternalStorageDirectory(storage.toPath());
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            long duration = durationMs(new File(path(source)));
            return duration > 0 ? new ShadowMediaPlayer.MediaInfo((int) duration, 0) : null;
        });
    }

    /**
     * Starts the manifest's launcher activity.
     */
    public static Activity launch() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return start(intent);
    }

    /**
     * Starts the activity that from asked for last.
     */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T next(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no activity started", intent);
        return (T) start(intent);
    }

    private static Activity start(Intent intent) {
        try {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(type, intent).setup().get();
            idle();
            return activity;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Runs what the main thread has to do now and in the next frame.
     */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    /**
     * Runs the main looper until the condition holds, while background work (ffmpeg, media scans)
     * goes on; fails after a minute.
     */
    public static void idleUntil(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 60000;
        try {
            while (System.currentTimeMillis() < end) {
                idle();
                if (condition.call()) {
                    return;
                }
                Thread.sleep(20);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        fail("timed out");
    }

    /**
     * Taps the row at position, scrolling it into view first.
     */
    public static void tap(RecyclerView list, int position) {
        list.scrollToPosition(position);
        idle();
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        assertNotNull("no row " + position, holder);
        holder.itemView.performClick();
        idle();
    }

    /**
     * The position of the first row whose TextView textId shows text, or -1.
     */
    public static int row(RecyclerView list, int textId, String text) {
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            idle();
            TextView view = list.findViewHolderForAdapterPosition(i).itemView.findViewById(textId);
            if (text.equals(view.getText().toString())) {
                return i;
            }
        }
        return -1;
    }

    public static void tap(RecyclerView list, int textId, String text) {
        int position = row(list, textId, text);
        if (position < 0) {
            fail("no row shows " + text);
        }
        tap(list, position);
    }

    /**
     * Swipes the row at position sideways across the list.
     */
    public static void swipe(RecyclerView list, int position) {
        View item = list.findViewHolderForAdapterPosition(position).itemView;
        gesture(list, item.getX() + item.getWidth() / 4f, item.getY() + item.getHeight() / 2f, list.getWidth(), 0);
    }

    /**
     * Drags the row at position by its handle, rows rows down (up if negative).
     */
    public static void drag(RecyclerView list, int position, int handleId, int rows) {
        View item = list.findViewHolderForAdapterPosition(position).itemView;
        View handle = item.findViewById(handleId);
        gesture(list, item.getX() + handle.getX() + handle.getWidth() / 2f,
                item.getY() + handle.getY() + handle.getHeight() / 2f, 0, rows * (item.getHeight() + 2));
    }

    private static void gesture(View view, float x, float y, float dx, float dy) {
        long down = SystemClock.uptimeMillis();
        touch(view, down, MotionEvent.ACTION_DOWN, x, y);
        for (int step = 1; step <= 10; step++) {
            touch(view, down, MotionEvent.ACTION_MOVE, x + dx * step / 10, y + dy * step / 10);
        }
        touch(view, down, MotionEvent.ACTION_UP, x + dx, y + dy);
        for (int i = 0; i < 50; i++) {
            idle();
        }
    }

    private static void touch(View view, long down, int action, float x, float y) {
        MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
        idle();
    }

    /**
     * From the home screen's tile, picks file in the picker's Gallery tab (fromFileManager false)
     * or in its FileManager tab, and returns the screen that the pick opens.
     */
    public static <T extends Activity> T pick(int tile, File file, boolean fromFileManager) {
        Activity main = launch();
        tap((RecyclerView) main.findViewById(R.id.recycler_view), tile);
        AudioPicker picker = next(main);
        choose(picker, file, fromFileManager);
        return next(picker);
    }

    /**
     * Taps file in the picker's Gallery tab or in its FileManager tab, whose
     * folders are entered from the storage root.
     */
    public static void choose(AudioPicker picker, File file, boolean fromFileManager) {
        if (fromFileManager) {
            RecyclerView list = fileManager(picker).getView().findViewById(R.id.lview1);
            tap(list, 0);
            String relative = storage().toURI().relativize(file.toURI()).getPath();
            for (String name : relative.split("/")) {
                tap(list, R.id.pathmain, name);
            }
        } else {
            // audio rows show the media title, video rows the file name
            RecyclerView list = gallery(picker);
            String name = file.getName();
            int position = row(list, R.id.name, name.substring(0, name.lastIndexOf('.')));
            tap(list, position >= 0 ? position : row(list, R.id.name, name));
        }
    }

    /**
     * The Gallery tab's list, once its media scan has finished.
     */
    public static RecyclerView gallery(AudioPicker picker) {
        for (Fragment fragment : picker.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof Mp3GalleryFragment) {
                final Mp3GalleryFragment gallery = (Mp3GalleryFragment) fragment;
                idleUntil(() -> gallery.progressBar.getVisibility() == View.GONE);
                return gallery.view.findViewById(R.id.recycler_view);
            }
        }
        throw new AssertionError("no gallery tab");
    }

    public static FileManagerFragment fileManager(AudioPicker picker) {
        for (Fragment fragment : picker.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof FileManagerFragment) {
                return (FileManagerFragment) fragment;
            }
        }
        throw new AssertionError("no file manager tab");
    }

    /**
     * Chooses Save in the editor's menu and confirms the name dialog with name.
     */
    public static void save(Activity editor, String name) {
        shadowOf(editor).clickMenuItem(R.id.action_save);
        idle();
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.title)).setText(name);
        dialog.findViewById(R.id.ok).performClick();
        idle();
    }

    /**
     * Makes a file in the storage folder with ffmpeg from the given input arguments.
     */
    public static File make(String name, String... args) {
        File file = new File(storage(), name);
        file.getParentFile().mkdirs();
        List<String> command = new ArrayList<>(Arrays.asList("ffmpeg", "-y", "-v", "error"));
        command.addAll(Arrays.asList(args));
        command.add(file.getPath());
        run(command.toArray(new String[0]));
        return file;
    }

    /**
     * Makes an audio file in the storage folder: a stereo 44.1 kHz sine tone, silent between
     * silentFrom and silentTo seconds.
     */
    public static File tone(String name, double seconds, double silentFrom, double silentTo) {
        return make(name, "-f", "lavfi", "-i", "sine=frequency=440:sample_rate=44100:duration=" + seconds,
                "-af", "volume=enable='between(t," + silentFrom + "," + silentTo + ")':volume=0", "-ac", "2");
    }

    public static File tone(String name, double seconds, double silentUntil) {
        return tone(name, seconds, 0, silentUntil);
    }

    public static File tone(String name, double seconds) {
        return tone(name, seconds, 0);
    }

    /**
     * Makes a video file with a sound track in the storage folder.
     */
    public static File video(String name, double seconds) {
        return make(name, "-f", "lavfi", "-i", "testsrc=size=160x120:rate=10:duration=" + seconds,
                "-f", "lavfi", "-i", "sine=frequency=330:duration=" + seconds, "-c:v", "mpeg4", "-c:a", "aac", "-shortest");
    }

    /**
     * ffprobe's values of the given entries (e.g. "stream=codec_name"), one per line.
     */
    public static String probe(File file, String entries) {
        return run("ffprobe", "-v", "error", "-show_entries", entries, "-of", "default=nw=1:nk=1", file.getPath()).trim();
    }

    public static double seconds(File file) {
        return Double.parseDouble(probe(file, "format=duration"));
    }

    /**
     * The mean volume in dB of the part [from, from + length] seconds, by ffmpeg's volumedetect.
     */
    public static double meanVolume(File file, double from, double length) {
        String out = run("ffmpeg", "-v", "info", "-ss", String.valueOf(from), "-t", String.valueOf(length), "-i",
                file.getPath(), "-af", "volumedetect", "-f", "null", "-");
        String value = out.substring(out.indexOf("mean_volume:") + 12, out.indexOf(" dB", out.indexOf("mean_volume:")));
        return Double.parseDouble(value.trim());
    }

    static synchronized long durationMs(File file) {
        String key = file.getPath() + ":" + file.lastModified() + ":" + file.length();
        Long duration = DURATIONS.get(key);
        if (duration == null) {
            duration = 0L;
            if (file.isFile()) {
                try {
                    duration = Math.round(seconds(file) * 1000);
                } catch (AssertionError | NumberFormatException e) {
                    // not a media file ffprobe can read
                    duration = 0L;
                }
            }
            DURATIONS.put(key, duration);
        }
        return duration;
    }

    private static String path(DataSource source) {
        try {
            Field field = DataSource.class.getDeclaredField("dataSource");
            field.setAccessible(true);
            return String.valueOf(field.get(source)).replaceFirst("^file://", "");
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    public static String run(String... command) {
        try {
            Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
            StringBuilder out = new StringBuilder();
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line;
            while ((line = reader.readLine()) != null) {
                out.append(line).append('\n');
            }
            if (process.waitFor() != 0) {
                throw new AssertionError(Arrays.toString(command) + " failed:\n" + out);
            }
            return out.toString();
        } catch (IOException | InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    public static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }
}
