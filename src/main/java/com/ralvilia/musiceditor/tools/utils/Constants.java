/*
 * Static helpers for the audio tools, built around one output root on external storage with one
 * subfolder per tool, all derived from FOLDER_NAME when the class loads. MakeFirstTimeDirectory
 * creates that tree, and getCreationModel then reads it back to count the files in each subfolder,
 * so the folders must exist before that call. The naming helpers probe an output folder for a free
 * file name, and getConvertedFile hands back the final output File. The remaining methods turn
 * durations and byte counts into display text, and read durations, tags and MediaStore titles for
 * a given path.
 */
package com.ralvilia.musiceditor.tools.utils;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import com.ralvilia.musiceditor.tools.R;
import com.ralvilia.musiceditor.tools.models.CreationModel;
import com.ralvilia.musiceditor.tools.models.ModelFunction;
import com.ralvilia.musiceditor.tools.models.Mp3TagEditorModel;

import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;

/**
 * Shared static helpers, request codes, intent keys and output folder paths for the editing tools.
 * All members are static and the class keeps state between calls in modelFunction, creationModel
 * and makeFile.
 */
public class Constants {
    /**
     * Rebound once per entry by getData, so after that call it refers only to the last entry
     * built, not to a list item being edited.
     */
    public static ModelFunction modelFunction;
    /**
     * Rebound once per entry by getCreationModel; after that call it holds the last folder entry.
     */
    public static CreationModel creationModel;
    /**
     * URL prefix that addresses files in the app's assets folder.
     */
    public static String ASSEST_PATH = "file:///android_asset/";
    /**
     * Request codes passed with startActivityForResult-style calls; the two values differ so that
     * results can be told apart.
     */
    public static int SELECT_AUDIO_CODE = 1001;
    public static int CREATION_CODE = 2001;
    /**
     * Both external-storage permissions, requested together as one array.
     */
    public static String[] perms = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
    public static final String MP3FORMATES = ".mp3";
    /**
     * Intent extra keys: these strings only have to match between the sender and the reader of an
     * extra.
     */
    public static String TRIM_AUDIO = "TRIM_AUDIO";
    public static String PASSVALUE = "PassValue";
    public static String PASSMODEL= "PASS_MODEL_VALUES";

    public static String AUDIO_CONVETER= "IS_AUDIO_CONVETER";
    public static String VIDIEO_CONVETER= "IS_VIDEO_CONVERTER";
    public static String COMPRESS_AUDIO = "CompressAudio";
    public static String SPLIT_AUDIO = "SplitAudio";
    public static String REVERSE_AUDIO = "ReverseAudio";
    public static String SPEED_EDITOR = "SpeedEditor";
    public static String MIX_AUDIO= "IS_MIX_AUDOIO";
    public static String TAG_EDITOR= "IS_TAG_EDITOR";
    public static String REMOVE_PART= "IS_REMOVE_PART";
    public static String MUTE_PART= "IS_MUTE_PART";
    public static String VOLUME_BOOSTER= "IS_VOLUME_BOOSTER";

    /**
     * Extra key under which a file path is passed.
     */
    public static final String FILE_PATH="FILE_PATH_NAME";
    public static final String DELETE_TOTAL = "Delete Total";
    public static final String MERGE_AUDIO = "MERGE_AUDIO";
    public static final String ISBOOST = "IS_BOOST";
    public static final String TITLE_OF_FOLDER = "Title";
    public static final String IS_FROM_FILE_MANAGER = "isFromFile";
    public static final String ALBUM_ID = "AlbumID";

    ///final defination permission
    public static final int STORAGE_PERMISIION = 189;
    public static final int STORAGE_PERMISIION2 = 199;
    public static final int STORAGE_PERMISIION3 = 179;
    /**
     * Name of the root folder under external storage that every tool subfolder sits in.
     */
    public static final String FOLDER_NAME = "MusicEditorAudios";

    /**
     * Subfolder names; each one is appended to the root folder in the matching *_PATH field below.
     */
    public static String FOLDER_TRIM = "Trim Audio";
    public static String FOLDER_MERGE = "Merge Audio";
    public static String FOLDER_AUDIO_CONVERTER = "Audio Converter";
    public static String FOLDER_VIDEO_CONVERTER = "Video to Audio Converter";
    public static String FOLDER_MIX_AUDIO = "Mix Audio";
    public static String FOLDER_COMPRESS = "Compress Audio";
    public static String FOLDER_TAG = "Tag Editor";
    public static String FOLDER_SPLIT = "Split Audio";
    public static String FOLDER_REVERSE = "Reverse Audio";
    public static String FOLDER_SPEED_EDITOR = "Speed Editor";
    public static String FOLDER_REMOVE_PART = "Remove Part";
    public static String FOLDER_MUTE = "Mute Part";
    public static String FOLDER_VOLUME_BOOSTER = "Volume Booster";
    /**
     * Computed once when the class is initialised, so a later change in the external storage
     * location is not picked up.
     */
    public static String TRIM_PATH = Environment.getExternalStorageDirectory() + "/" + FOLDER_NAME + "/" + FOLDER_TRIM;
    public static String MERGE_PATH = Environment.getExternalStorageDirectory() + "/" + FOLDER_NAME + "/" + FOLDER_MERGE;
    public static String AUDIO_CONVERTER_PATH = Environment.getExternalStorageDirectory() + "/" + FOLDER_NAME + "/" + FOLDER_AUDIO_CONVERTER;
    public static String VIDEO_CONVERTER_PATH = Environment.getExternalStorageDirectory() + "/" + FOLDER_NAME + "/" + FOLDER_VIDEO_CONVERTER;
    public static String MIX_AUDIO_PATH = Environment.getExternalStorageDirectory() + "/" + FOLDER_NAME + "/" + FOLDER_MIX_AUDIO;
    public static String COMPRESS_PATH = Environment.getExternalStorageDirectory() + "/" + FOLDER_NAME + "/" + FOLDER_COMPRESS;
    public static String TAG_EDITOR_PATH = Environment.getExternalStorageDirectory() + "/" + FOLDER_NAME + "/" + FOLDER_TAG;
    public static String SPLIT_PATH = Environment.getExternalStorageDirectory() + "/" + FOLDER_NAME + "/" + FOLDER_SPLIT;
    public static String REVERSE_PATH = Environment.getExternalStorageDirectory() + "/" + FOLDER_NAME + "/" + FOLDER_REVERSE;
    public static String SPEED_EDITOR_PATH = Environment.getExternalStorageDirectory() + "/" + FOLDER_NAME + "/" + FOLDER_SPEED_EDITOR;
    public static String REMOCE_PART_PATH = Environment.getExternalStorageDirectory() + "/" + FOLDER_NAME + "/" + FOLDER_REMOVE_PART;
    public static String MUTE_PART_PATH = Environment.getExternalStorageDirectory() + "/" + FOLDER_NAME + "/" + FOLDER_MUTE;
    public static String VOLUME_BOOSTER_PATH = Environment.getExternalStorageDirectory() + "/" + FOLDER_NAME + "/" + FOLDER_VOLUME_BOOSTER;

    /**
     * Formats milliseconds as MM:SS, where the seconds are the total seconds minus the whole
     * minutes. Example: 125000 ms gives 2 minutes and 125 - 120 = 5 seconds, so "02:05". Minutes
     * are not wrapped at 60, so 3725000 ms gives "62:05".
     */
    public static String GetTimeNew(long millis) {
        return String.format("%02d:%02d",
                TimeUnit.MILLISECONDS.toMinutes(millis),
                TimeUnit.MILLISECONDS.toSeconds(millis) -
                        TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millis))
        );
    }

    /**
     * Name based on the current time in milliseconds, e.g. "AUD_" followed by the epoch millis;
     * two calls within the same millisecond return the same name.
     */
    public static String getName() {
        return "AUD_" + System.currentTimeMillis();
    }

    /**
     * Display labels for output bit rates and sample rates; each label includes its unit text.
     */
    public static String[] bitrate = new String[]{"32 kbps","96 kbps","128 kbps","192 kbps","256 kbps","320 kbps"};
    public static String[] sampelrate = new String[]{"8000 Hz","11025 Hz","22050 Hz","32000 Hz","44100 Hz","48000 Hz"};

    /**
     * Builds the home-screen tool list in a fixed order, with the creations entry added last. The
     * static modelFunction is replaced for each entry and holds the final one once the method
     * returns.
     */
    public static ArrayList<ModelFunction> getData(Context context) {
        ArrayList<ModelFunction> arrayList = new ArrayList<>();
        Constants.modelFunction = new ModelFunction();
        // Title and colour come from app resources, and the drawable is stored as a plain file
        // name string; the same three setters repeat for every tool below.
        Constants.modelFunction.setTitle(context.getResources().getString(R.string.trimAudio));
        Constants.modelFunction.setDrawable("trim_audio.png");
        Constants.modelFunction.setColor(context.getResources().getColor(R.color.trimAudio));
        arrayList.add(Constants.modelFunction);
        Constants.modelFunction = new ModelFunction();
        Constants.modelFunction.setTitle(context.getResources().getString(R.string.mergeAudio));
        Constants.modelFunction.setDrawable("merge_audio.png");
        Constants.modelFunction.setColor(context.getResources().getColor(R.color.mergeAudio));
        arrayList.add(Constants.modelFunction);

        Constants.modelFunction = new ModelFunction();
        Constants.modelFunction.setTitle(context.getResources().getString(R.string.audioConveter));
        Constants.modelFunction.setDrawable("audio_conveter.png");
        Constants.modelFunction.setColor(context.getResources().getColor(R.color.audioConveter));
        arrayList.add(Constants.modelFunction);

        Constants.modelFunction = new ModelFunction();
        Constants.modelFunction.setTitle(context.getResources().getString(R.string.videoToAudio));
        Constants.modelFunction.setDrawable("video_to_audio.png");
        Constants.modelFunction.setColor(context.getResources().getColor(R.color.videoToAudio));
        arrayList.add(Constants.modelFunction);

        Constants.modelFunction = new ModelFunction();
        Constants.modelFunction.setTitle(context.getResources().getString(R.string.compressAudio));
        Constants.modelFunction.setDrawable("compress_audio.png");
        Constants.modelFunction.setColor(context.getResources().getColor(R.color.compressAudio));
        arrayList.add(Constants.modelFunction);

        Constants.modelFunction = new ModelFunction();
        Constants.modelFunction.setTitle(context.getResources().getString(R.string.tagEditor));
        Constants.modelFunction.setDrawable("tag_editor.png");
        Constants.modelFunction.setColor(context.getResources().getColor(R.color.tagEditor));
        arrayList.add(Constants.modelFunction);

        Constants.modelFunction = new ModelFunction();
        Constants.modelFunction.setTitle(context.getResources().getString(R.string.mixAudio));
        Constants.modelFunction.setDrawable("mix_audio.png");
        Constants.modelFunction.setColor(context.getResources().getColor(R.color.mixAudio));
        arrayList.add(Constants.modelFunction);

        Constants.modelFunction = new ModelFunction();
        Constants.modelFunction.setTitle(context.getResources().getString(R.string.reverseAudio));
        Constants.modelFunction.setDrawable("reverse_audio.png");
        Constants.modelFunction.setColor(context.getResources().getColor(R.color.reverseAudio));
        arrayList.add(Constants.modelFunction);

        Constants.modelFunction = new ModelFunction();
        Constants.modelFunction.setTitle(context.getResources().getString(R.string.speedEditor));
        Constants.modelFunction.setDrawable("speed_editor.png");
        Constants.modelFunction.setColor(context.getResources().getColor(R.color.speedEditor));
        arrayList.add(Constants.modelFunction);

        Constants.modelFunction = new ModelFunction();
        Constants.modelFunction.setTitle(context.getResources().getString(R.string.splitAudio));
        Constants.modelFunction.setDrawable("split_audio.png");
        Constants.modelFunction.setColor(context.getResources().getColor(R.color.splitAudio));
        arrayList.add(Constants.modelFunction);

        Constants.modelFunction = new ModelFunction();
        Constants.modelFunction.setTitle(context.getResources().getString(R.string.mutePart));
        Constants.modelFunction.setDrawable("mute_part.png");
        Constants.modelFunction.setColor(context.getResources().getColor(R.color.mutePart));
        arrayList.add(Constants.modelFunction);

        Constants.modelFunction = new ModelFunction();
        Constants.modelFunction.setTitle(context.getResources().getString(R.string.volumeBooster));
        Constants.modelFunction.setDrawable("volume_booster.png");
        Constants.modelFunction.setColor(context.getResources().getColor(R.color.volumeBooster));
        arrayList.add(Constants.modelFunction);

        Constants.modelFunction = new ModelFunction();
        Constants.modelFunction.setTitle(context.getResources().getString(R.string.removePart));
        Constants.modelFunction.setDrawable("remove_part.png");
        Constants.modelFunction.setColor(context.getResources().getColor(R.color.removePart));
        arrayList.add(Constants.modelFunction);


        Constants.modelFunction = new ModelFunction();
        Constants.modelFunction.setTitle(context.getResources().getString(R.string.myCreation));
        Constants.modelFunction.setDrawable("my_creation.png");
        Constants.modelFunction.setColor(context.getResources().getColor(R.color.myCreation));
        arrayList.add(Constants.modelFunction);
        return arrayList;
    }

    /**
     * Builds one entry per tool output folder, 13 in all. Each entry holds a label, the folder
     * path, the number of entries listFiles() returns for it (files and subfolders alike), an
     * image file name and the folder name. Each folder must already exist as a readable directory,
     * as MakeFirstTimeDirectory sets up, because the listFiles() result is used directly. The
     * order here differs from the tool order in getData.
     */
    public static ArrayList<CreationModel> getCreationModel(Context context) {
        ArrayList<CreationModel> arrayList = new ArrayList<>();
        Constants.creationModel = new CreationModel();
        Constants.creationModel.setTiltle("Trimmed");
        Constants.creationModel.setPath(TRIM_PATH);
        Constants.creationModel.setLength(new File(TRIM_PATH).listFiles().length);
        Constants.creationModel.setImagepath("trim_audio_sec.png");
        Constants.creationModel.setFolderName(FOLDER_TRIM);
        arrayList.add(Constants.creationModel);

        Constants.creationModel = new CreationModel();
        Constants.creationModel.setTiltle("Merged");
        Constants.creationModel.setPath(MERGE_PATH);
        Constants.creationModel.setLength(new File(MERGE_PATH).listFiles().length);
        Constants.creationModel.setImagepath("merge_audio_sec.png");
        Constants.creationModel.setFolderName(FOLDER_MERGE);
        arrayList.add(Constants.creationModel);

        Constants.creationModel = new CreationModel();
        Constants.creationModel.setTiltle("Converted");
        Constants.creationModel.setPath(AUDIO_CONVERTER_PATH);
        Constants.creationModel.setLength(new File(AUDIO_CONVERTER_PATH).listFiles().length);
        Constants.creationModel.setImagepath("audio_converter_sec.png");
        Constants.creationModel.setFolderName(FOLDER_AUDIO_CONVERTER);
        arrayList.add(Constants.creationModel);

        Constants.creationModel = new CreationModel();
        Constants.creationModel.setTiltle("Video to Audio");
        Constants.creationModel.setPath(VIDEO_CONVERTER_PATH);
        Constants.creationModel.setLength(new File(VIDEO_CONVERTER_PATH).listFiles().length);
        Constants.creationModel.setImagepath("video_to_audio_sec.png");
        Constants.creationModel.setFolderName(FOLDER_VIDEO_CONVERTER);
        arrayList.add(Constants.creationModel);

        Constants.creationModel = new CreationModel();
        Constants.creationModel.setTiltle("Mixed");
        Constants.creationModel.setPath(MIX_AUDIO_PATH);
        Constants.creationModel.setLength(new File(MIX_AUDIO_PATH).listFiles().length);
        Constants.creationModel.setImagepath("mix_audio_sec.png");
        Constants.creationModel.setFolderName(FOLDER_MIX_AUDIO);
        arrayList.add(Constants.creationModel);

        Constants.creationModel = new CreationModel();
        Constants.creationModel.setTiltle("Compressed");
        Constants.creationModel.setPath(COMPRESS_PATH);
        Constants.creationModel.setLength(new File(COMPRESS_PATH).listFiles().length);
        Constants.creationModel.setImagepath("compress_audio_sec.png");
        Constants.creationModel.setFolderName(FOLDER_COMPRESS);
        arrayList.add(Constants.creationModel);

        Constants.creationModel = new CreationModel();
        Constants.creationModel.setTiltle("Tag Editor");
        Constants.creationModel.setPath(TAG_EDITOR_PATH);
        Constants.creationModel.setLength(new File(TAG_EDITOR_PATH).listFiles().length);
        Constants.creationModel.setImagepath("tag_editor_sec.png");
        Constants.creationModel.setFolderName(FOLDER_TAG);
        arrayList.add(Constants.creationModel);

        Constants.creationModel = new CreationModel();
        Constants.creationModel.setTiltle("Split");
        Constants.creationModel.setPath(SPLIT_PATH);
        Constants.creationModel.setLength(new File(SPLIT_PATH).listFiles().length);
        Constants.creationModel.setImagepath("split_audio_sec.png");
        Constants.creationModel.setFolderName(FOLDER_SPLIT);
        arrayList.add(Constants.creationModel);

        Constants.creationModel = new CreationModel();
        Constants.creationModel.setTiltle("Reversed");
        Constants.creationModel.setPath(REVERSE_PATH);
        Constants.creationModel.setLength(new File(REVERSE_PATH).listFiles().length);
        Constants.creationModel.setImagepath("reverse_audio_sec.png");
        Constants.creationModel.setFolderName(FOLDER_REVERSE);
        arrayList.add(Constants.creationModel);

        Constants.creationModel = new CreationModel();
        Constants.creationModel.setTiltle("Speed Editor");
        Constants.creationModel.setPath(SPEED_EDITOR_PATH);
        Constants.creationModel.setLength(new File(SPEED_EDITOR_PATH).listFiles().length);
        Constants.creationModel.setImagepath("speed_editor_sec.png");
        Constants.creationModel.setFolderName(FOLDER_SPEED_EDITOR);
        arrayList.add(Constants.creationModel);

        Constants.creationModel = new CreationModel();
        Constants.creationModel.setTiltle("Remove Part");
        Constants.creationModel.setPath(REMOCE_PART_PATH);
        Constants.creationModel.setLength(new File(REMOCE_PART_PATH).listFiles().length);
        Constants.creationModel.setImagepath("remove_part_sec.png");
        Constants.creationModel.setFolderName(FOLDER_REMOVE_PART);
        arrayList.add(Constants.creationModel);

        Constants.creationModel = new CreationModel();
        Constants.creationModel.setTiltle("Mute Part");
        Constants.creationModel.setPath(MUTE_PART_PATH);
        Constants.creationModel.setLength(new File(MUTE_PART_PATH).listFiles().length);
        Constants.creationModel.setImagepath("mute_part_sec.png");
        Constants.creationModel.setFolderName(FOLDER_MUTE);
        arrayList.add(Constants.creationModel);

        Constants.creationModel = new CreationModel();
        Constants.creationModel.setTiltle("Volume Booster");
        Constants.creationModel.setPath(VOLUME_BOOSTER_PATH);
        Constants.creationModel.setLength(new File(VOLUME_BOOSTER_PATH).listFiles().length);
        Constants.creationModel.setImagepath("volume_booster_sec.png");
        Constants.creationModel.setFolderName(FOLDER_VOLUME_BOOSTER);
        arrayList.add(Constants.creationModel);
        return arrayList;
    }

    /**
     * Creates only the root output folder if it is missing and returns it. mkdir makes one level,
     * so external storage itself must already exist; the result of mkdir is not checked.
     */
    public static File SaveDirectory(String path) {
        File mFile  = new File(Environment.getExternalStorageDirectory() + "/" + Constants.FOLDER_NAME);
        if (!mFile.exists()) {
            mFile.mkdir();
        }
        return mFile;
    }
    /**
     * Scratch reference reused for each folder by MakeFirstTimeDirectory; afterwards it points at
     * the volume booster folder.
     */
    public static File makeFile;
    /**
     * The root is made first because mkdir creates only the last path component; a tool subfolder
     * cannot be made before its parent exists. Existing folders are left unchanged, so calling
     * this again is harmless.
     */
    public static void MakeFirstTimeDirectory() {
        makeFile = new File(Environment.getExternalStorageDirectory() + "/" + Constants.FOLDER_NAME);
        if (!makeFile.exists()) {
            makeFile.mkdir();
        }
        makeFile = new File(Constants.TRIM_PATH);
        if (!makeFile.exists()) {
            makeFile.mkdir();
        }
        makeFile = new File(Constants.MERGE_PATH);
        if (!makeFile.exists()) {
            makeFile.mkdir();
        }
        makeFile = new File(Constants.AUDIO_CONVERTER_PATH);
        if (!makeFile.exists()) {
            makeFile.mkdir();
        }makeFile = new File(Constants.VIDEO_CONVERTER_PATH);
        if (!makeFile.exists()) {
            makeFile.mkdir();
        }makeFile = new File(Constants.MIX_AUDIO_PATH);
        if (!makeFile.exists()) {
            makeFile.mkdir();
        }
        makeFile = new File(COMPRESS_PATH);
        if (!makeFile.exists()) {
            makeFile.mkdir();
        }
        makeFile = new File(TAG_EDITOR_PATH);
        if (!makeFile.exists()) {
            makeFile.mkdir();
        }
        makeFile = new File(SPLIT_PATH);
        if (!makeFile.exists()) {
            makeFile.mkdir();
        }
        makeFile = new File(REVERSE_PATH);
        if (!makeFile.exists()) {
            makeFile.mkdir();
        }
        makeFile = new File(SPEED_EDITOR_PATH);
        if (!makeFile.exists()) {
            makeFile.mkdir();
        }
        makeFile = new File(REMOCE_PART_PATH);
        if (!makeFile.exists()) {
            makeFile.mkdir();
        }
        makeFile = new File(MUTE_PART_PATH);
        if (!makeFile.exists()) {
            makeFile.mkdir();
        }
        makeFile = new File(VOLUME_BOOSTER_PATH);
        if (!makeFile.exists()) {
            makeFile.mkdir();
        }
    }


    /**
     * Picks the largest 1024-based unit that fits by taking log base 1024 of the size. Example:
     * 1536 bytes gives log10(1536)/log10(1024) ≈ 1.06, which truncates to 1, so 1536 / 1024 = 1.5
     * is shown as "1.5 KB". Zero or a negative size returns "0" without a unit.
     */
    public static String getFileSize(long size) {
        if (size <= 0) {
            return "0";
        }
        final String[] units = new String[]{"B", "KB", "MB", "GB", "TB"};
        // Truncating the log picks the unit index: 0 for under 1024 bytes, 1 for KB, and so on up
        // to 4 for TB.
        int digitGroups = (int) (Math.log10(size) / Math.log10(1024));
        return new DecimalFormat("#,##0.#").format(size / Math.pow(1024, digitGroups)) + " "
                + units[digitGroups];
    }

    /**
     * Duration of the media at path formatted as MM:SS, via GetTime_pre and GetTimeNew.
     */
    public static String GetTime(Context context, String path) {
        return GetTimeNew(GetTime_pre(context, path));
    }

    /**
     * MediaPlayer.create returns null when the URI can't be prepared, in which case the duration
     * stays 0. The player is released straight after reading the duration, so no native player
     * stays open.
     */
    public static long GetTime_pre(Context context, String path) {
        Uri uri = Uri.parse(path);
        MediaPlayer player = MediaPlayer.create(context, uri);
        int duration = 0;
        if (player != null) {
            duration = player.getDuration();
        }
        if (player != null) {
            player.release();
        }

        return duration;
    }


    /**
     * Keeps only the minutes within the hour and the seconds, and drops whole hours. Example: 3725
     * s gives s = 5 and m = 62 % 60 = 2, so "02:05".
     */
    public static String convertSecondsToHMmSs(long seconds) {
        long s = seconds % 60;
        long m = (seconds / 60) % 60;
        return String.format("%02d:%02d", m, s);
    }


    /**
     * Parses "MM:SS" into total seconds as a Double. Example: "02:05" gives 2 * 60 + 5 = 125.0.
     * Parts after the second colon are ignored. Input with no colon throws
     * ArrayIndexOutOfBoundsException, and non-numeric parts throw NumberFormatException.
     */
    public static Double convertHMmSsToSeconds(String time) {

        String[] stringSpiltList = time.split(":");
        String minut = stringSpiltList[0];
        String second = stringSpiltList[1];

        double total = 0;

        int mintoSecond = Integer.parseInt(minut);
        int secondValue = Integer.parseInt(second);

        total = mintoSecond * 60 + secondValue + total;

        return total;
    }


    /**
     * Sums file lengths in bytes, recursing into each subfolder. A plain file returns its own
     * length, and a path that is neither a file nor a directory returns 0.
     */
    public static long getFileFolderSize(File folder) {
        long foldersize = 0;
        if (folder.isDirectory()) {
            for (File file : folder.listFiles()) {
                if (file.isFile())
                    foldersize += file.length();
                else
                    foldersize += getFileFolderSize(file);
            }
        } else if (folder.isFile()) {
            foldersize += folder.length();
        }
        return foldersize;
    }

    /**
     * Broadcasts a media-scanner request for the file so the system media index picks up a newly
     * written output. Any exception while building or sending the intent is printed and otherwise
     * ignored.
     */
    public static void refreshGallery(String path, Context context) {
        File file = new File(path);
        try {
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            Uri uri = Uri.fromFile(file);
            Log.i("refreshGallery", "refreshGallery: " + uri);
            intent.setData(uri);
            context.sendBroadcast(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * METADATA_KEY_DURATION is the duration in milliseconds as text. A path the retriever can't
     * open, or a missing value (NumberFormatException), gives 0. The retriever is released on
     * every path; release() declares IOException from Android 10 on.
     */
    public static long getSongDuration(String path) {
        MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
        try {
            mediaMetadataRetriever.setDataSource(path);
            return Long.parseLong(mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            return 0;
        } finally {
            try {
                mediaMetadataRetriever.release();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Unlike GetTimeNew, minutes wrap at 60 and hours are shown only when non-zero. Example:
     * 3725000 ms gives 1 hour, 62 % 60 = 2 minutes and 3725 % 60 = 5 seconds, so "01:02:05";
     * 125000 ms gives "02:05".
     */
    public static String getFormateTime(long millis) {
        long hours = TimeUnit.MILLISECONDS.toHours(millis);
        int minutes = (int) (TimeUnit.MILLISECONDS.toMinutes(millis) % 60);
        int seconds = (int) (TimeUnit.MILLISECONDS.toSeconds(millis) % 60);
        if (hours > 0) {
            return String.format("%02d:%02d:%02d", hours, minutes, seconds);
        }
        return String.format("%02d:%02d", minutes, seconds);
    }

    /**
     * Returns null when jaudiotagger can't read the file. Otherwise getTagOrCreateAndSetDefault
     * supplies a tag even for a file without one; it is only attached to the in-memory AudioFile,
     * and nothing is written back here. Each model field takes the first value of its tag key.
     */
    public static Mp3TagEditorModel getTagInfo(String path, Context context) {
        File f = new File(path);
        AudioFile audioFile = null;
        try {
            audioFile = AudioFileIO.read(f);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        Tag tag = audioFile.getTagOrCreateAndSetDefault();
        Mp3TagEditorModel model = new Mp3TagEditorModel();
        model.setTitel(tag.getFirst(FieldKey.TITLE));
        model.setComposer(tag.getFirst(FieldKey.COMPOSER));
        model.setArtist(tag.getFirst(FieldKey.ARTIST));
        model.setAlbum(tag.getFirst(FieldKey.ALBUM));
        model.setDiskno(tag.getFirst(FieldKey.DISC_NO));
        model.setTrakno(tag.getFirst(FieldKey.TRACK));
        return model;
    }

    /**
     * Looks up the MediaStore audio row whose DATA column equals the given path and returns its
     * TITLE. With several matches the last row read wins. With no match or any exception, the
     * result is the empty string.
     */
    public static String getTitleForFileManager(String mFilePath, Context context) {
        String size = "";

        Cursor cursor = null;
        try {
            File f = new File(mFilePath);
            String mPath = f.getPath();
            String[] projection = {MediaStore.Files.FileColumns.TITLE,};
            String selection = MediaStore.Files.FileColumns.DATA + " = ?";
            String[] selecArg = {mPath};
            String order = "";
            // The path is bound as a selection argument rather than spliced into the selection
            // text, so quotes in file names need no escaping.
            cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection, selection, selecArg, order);

            while (cursor != null && cursor.moveToNext()) {
                size = cursor.getString(0);


            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Closed outside the try so that the cursor is also released when reading a row throws.
        if (cursor != null) {
            cursor.close();
        }
        return size;
    }


    /**
     * Creates the output folder and any missing parents with mkdirs, then returns the File for
     * fileName inside it. An existing file at that name is left in place.
     */
    public static File getConvertedFile_old(String dirName, String fileName) {
        String outPutPath = dirName;
        File outputDir = new File(outPutPath );
        if (!outputDir.exists()) {
            outputDir.mkdirs();
        }
        File f = new File(outputDir.getPath() + File.separator + fileName);
        return f;
    }

    /**
     * Same as getConvertedFile_old except that an existing file at the target name is deleted
     * first, so the caller always writes a fresh file.
     */
    public static File getConvertedFile(String dirName, String fileName) {
        String outPutPath = dirName;
        File outputDir = new File(outPutPath );
        if (!outputDir.exists()) {
            outputDir.mkdirs();
        }
        File f = new File(outputDir.getPath() + File.separator + fileName);
        if(f.exists()){
            f.delete();
        }
        return f;
    }


    /**
     * Returns a base name, without extension, that is free in folderPath when ext is appended. The
     * extension of name is stripped first. Example: name "/x/song.mp3" with ext ".wav" checks
     * "song.wav", then "song1.wav", "song2.wav" and so on, and returns "song" or "songN". The
     * caller must append ext itself.
     */
    public static String getFilePathofSavedAudio(String folderPath, String name, String ext) {
        String temp_name = "";
        String originName = "";
        File file = new File(name);
        try {
            // A name with no dot makes lastIndexOf return -1, and substring then throws; the catch
            // falls back to the whole file name.
            temp_name = file.getName().substring(0, file.getName().lastIndexOf("."))+ext;
            originName = file.getName().substring(0, file.getName().lastIndexOf("."));
        } catch (Exception e) {
            originName = file.getName();
            temp_name = originName + ext;
            e.printStackTrace();
        }

        int count = 0;
        Log.d("PATH", temp_name);
        //Checks if the file with same name exists
        File savedFile = new File(folderPath, temp_name );
        temp_name = originName;
        while (savedFile.exists()) {
            temp_name = originName + (++count);
            savedFile = new File(folderPath, temp_name +ext);
        }
        return temp_name;
    }

    /**
     * Like getFilePathofSavedAudio, but name is used as given, with no path or extension
     * stripping, and the counter follows a space. Example: "track" with ".mp3" tries "track.mp3",
     * then "track 1.mp3", and returns "track" or "track N".
     */
    public static String getFilePathofSavedAudioForSplit(String folderPath, String name, String ext) {

        String temp_name = "";
        String originName = name;
        try {
            temp_name = name+ext;
        } catch (Exception e) {
            temp_name = "";
            e.printStackTrace();
        }

        int count = 0;
        Log.d("PATH", temp_name);
        //Checks if the file with same name exists
        File savedFile = new File(folderPath, temp_name );
        temp_name = originName;
        while (savedFile.exists()) {
            temp_name = originName + " "+(++count);
            savedFile = new File(folderPath, temp_name +ext);
        }
        return temp_name;
    }


    /**
     * Takes the last path segment without its extension and adds "_part_1" or "_part_2". Example:
     * "/a/song.mp3" with isFirstPart true gives "song_part_1". If the name has no dot, substring
     * throws and the bare file name is returned with no part suffix.
     */
    public static String getSplitFileName(boolean isFirstPart, String folderPath) {

        File file = new File(folderPath);
        String temp_name = file.getName();
        try {
            temp_name = file.getName().substring(0, file.getName().lastIndexOf("."));
            if (isFirstPart)
                return temp_name + "_part_1";
            else
                return temp_name + "_part_2";
        } catch (Exception e) {
            e.printStackTrace();
            return temp_name;
        }


    }
    /**
     * Treats time as epoch milliseconds and formats it with the given DateFormat.
     */
    public static String getFormattedDate(long time, DateFormat df){
        Date date = new Date(time);
        return df.format(date);
    }
    public static String IS_APPEND_SONG = "IsAppendSong";
    public static String IMAGE_URL = "imageUrl";
    public static int EASY_IMAGE_PICKER = 596;

    /**
     * Extra key whose value tells a shared screen whether it is removing or muting a part;
     * ISREMOVE and ISMUTE are the two values.
     */
    public static String CHECK = "iS_REMOVE_OR_MUTE";
    public static String ISREMOVE= "IS_REMOVE";
    public static String ISMUTE= "IS_MUTE";

    /**
     * The pattern starts with a space, and df1 below uses it to show day/month/year with a 24-hour
     * time.
     */
    public static String FORMAT_DATE = " dd/MM/yyyy HH:mm";
    public static final DateFormat df1 = new SimpleDateFormat(FORMAT_DATE);

    public static String TERMS_OF_SERVICE_URL = "http://policies.example/terms/termsofservice.html";  // add your Terms Of Service URL
    public static String PRIVACY_POLICY_URL = "http://policies.example/terms/index.html";  // add your Privacy Policy URL
    public static String DISCLOSURE_DIALOG_DESC = "We would like to inform you regarding the 'Consent to Collection and Use Of Data'\n\n" +
            "To pick audio files and convert audio files in your local phone, allow access to storage permission.\n\n" +
            "We store your data on your device only, we don\u2019t store them on our server.";  // add your disclosure dialog description
}
