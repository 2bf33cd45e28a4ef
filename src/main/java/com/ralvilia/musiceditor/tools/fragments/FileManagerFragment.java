/*
 * Browses device storage for media files and hands the chosen one to the editing screen picked by
 * the host AudioPicker's getValue. The first screen lists the internal storage root and, if one is
 * found, a removable card; opening a folder rebuilds directoryModelArrayList from its children,
 * keeping sub-folders and only files with the matching extensions. setAdapter pushes each new list
 * into the shared FileAdapter, and row taps come back as indexes into that same list. Merge and
 * mix modes add the file to the picker's selection and stay on this screen, while every other mode
 * starts an editor activity and finishes the picker. A MediaPlayer is created after setup and is
 * released on completion or destroy.
 */
package com.ralvilia.musiceditor.tools.fragments;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ralvilia.musiceditor.tools.R;
import com.ralvilia.musiceditor.tools.activities.AudioConverter;
import com.ralvilia.musiceditor.tools.activities.AudioPicker;
import com.ralvilia.musiceditor.tools.activities.CompressAudio;
import com.ralvilia.musiceditor.tools.activities.Mp3TagEditor;
import com.ralvilia.musiceditor.tools.activities.RemovePart;
import com.ralvilia.musiceditor.tools.activities.ReverseAudio;
import com.ralvilia.musiceditor.tools.activities.SpeedEditor;
import com.ralvilia.musiceditor.tools.activities.SplitAudio;
import com.ralvilia.musiceditor.tools.activities.TrimAudio;
import com.ralvilia.musiceditor.tools.adapters.FileAdapter;
import com.ralvilia.musiceditor.tools.interfaces.RecyclerItemClick;
import com.ralvilia.musiceditor.tools.models.MusicModel;
import com.ralvilia.musiceditor.tools.utils.Constants;

import java.io.File;
import java.util.ArrayList;

public class FileManagerFragment extends Fragment implements MediaPlayer.OnCompletionListener {

    private static final String TAG = "FileManagerFragment";
    public static ArrayList<String> absolutepath;
    /**
     * Read once, when the class is loaded, so it holds the primary external storage path used as
     * the first top-level entry.
     */
    public static String FILEPATH = Environment.getExternalStorageDirectory().getPath();
    public MediaPlayer mp;
    public TextView path;
    FileAdapter fileAdapter;
    MusicModel directoryModel;
    ProgressBar progressbar;
    RecyclerView lview1;
    View view;
    /**
     * Always the list most recently passed to the adapter; the position in onClick is used as an
     * index into it.
     */
    ArrayList<MusicModel> directoryModelArrayList;
    ImageView back;
    LinearLayout backlayout;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.filemanager_fragment, container, false);
        return view;
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so view is already inflated when inIt looks up its children.
        inIt();
        mp = new MediaPlayer();
    }

    /**
     * base initialization of the view
     */
    private void inIt() {
        // All of these lookups depend on view from onCreateView, so calling inIt before then would
        // fail.
        progressbar = view.findViewById(R.id.progressbar);
        backlayout = view.findViewById(R.id.backlayout);
        lview1 = view.findViewById(R.id.lview1);
        back = (ImageView) view.findViewById(R.id.back);
        path = (TextView) view.findViewById(R.id.path);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        lview1.setLayoutManager(layoutManager);
        lview1.setItemAnimator(new DefaultItemAnimator());
        // file adapter in initialization
        fileAdapter = new FileAdapter(getActivity(), FileManagerFragment.this, new RecyclerItemClick() {
            @Override
            public void onClick(int position) {
                // The host must be an AudioPicker, because its getValue string selects the action;
                // a value that matches no case makes the tap do nothing.
                switch (((AudioPicker) getActivity()).getValue) {
                    case "TRIM_AUDIO":
                        // Each editor screen gets the tapped model under PASSMODEL along with
                        // IS_FROM_FILE_MANAGER set to true; CLEAR_TOP is set and the picker is
                        // finished, so back navigation skips this chooser.
                        Intent trimAudio = new Intent(getActivity(), TrimAudio.class);
                        trimAudio.putExtra(Constants.PASSMODEL, directoryModelArrayList.get(position));
                        trimAudio.putExtra(Constants.IS_FROM_FILE_MANAGER, true);
                        trimAudio.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(trimAudio);
                        getActivity().finish();
                        break;
                    case "IS_AUDIO_CONVETER":
                        Intent audioConverterIntent = new Intent(getActivity(), AudioConverter.class);
                        audioConverterIntent.putExtra(Constants.PASSMODEL, directoryModelArrayList.get(position));
                        audioConverterIntent.putExtra(Constants.IS_FROM_FILE_MANAGER, true);
                        audioConverterIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(audioConverterIntent);
                        getActivity().finish();
                        break;
                    case "IS_VIDEO_CONVERTER":
                        // The video mode opens the same AudioConverter screen as the audio mode,
                        // and only the file listing differs, since mp4 files are shown instead of
                        // audio files.
                        Intent videoConverterIntent = new Intent(getActivity(), AudioConverter.class);
                        videoConverterIntent.putExtra(Constants.PASSMODEL, directoryModelArrayList.get(position));
                        videoConverterIntent.putExtra(Constants.IS_FROM_FILE_MANAGER, true);
                        videoConverterIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(videoConverterIntent);
                        getActivity().finish();
                        break;
                    case "CompressAudio":
                        Intent compressIntent = new Intent(getActivity(), CompressAudio.class);
                        compressIntent.putExtra(Constants.PASSMODEL, directoryModelArrayList.get(position));
                        compressIntent.putExtra(Constants.IS_FROM_FILE_MANAGER, true);
                        compressIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(compressIntent);
                        getActivity().finish();
                        break;
                    case "SplitAudio":
                        Intent splitIntent = new Intent(getActivity(), SplitAudio.class);
                        splitIntent.putExtra(Constants.PASSMODEL, directoryModelArrayList.get(position));
                        splitIntent.putExtra(Constants.IS_FROM_FILE_MANAGER, true);
                        splitIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(splitIntent);
                        getActivity().finish();
                        break;
                    case "ReverseAudio":
                        Intent reverseAudioIndent = new Intent(getActivity(), ReverseAudio.class);
                        reverseAudioIndent.putExtra(Constants.PASSMODEL, directoryModelArrayList.get(position));
                        reverseAudioIndent.putExtra(Constants.IS_FROM_FILE_MANAGER, true);
                        reverseAudioIndent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(reverseAudioIndent);
                        getActivity().finish();
                        break;
                    case "SpeedEditor":
                        Intent speedIntent = new Intent(getActivity(), SpeedEditor.class);
                        speedIntent.putExtra(Constants.PASSMODEL, directoryModelArrayList.get(position));
                        speedIntent.putExtra(Constants.IS_FROM_FILE_MANAGER, true);
                        speedIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(speedIntent);
                        getActivity().finish();
                        break;
                    case "MERGE_AUDIO":
                        // Merge and mix both collect several files, so the tap adds to the
                        // picker's selection without leaving this screen.
                        fillAudioMultipelList(position);
                        break;
                    case "IS_MIX_AUDOIO":
                        fillAudioMultipelList(position);
                        break;
                    case "IS_TAG_EDITOR":
                        Intent mp3TagEditor = new Intent(getActivity(), Mp3TagEditor.class);
                        // The tag editor is the only screen given just the file path under
                        // FILE_PATH instead of the whole model.
                        mp3TagEditor.putExtra(Constants.FILE_PATH, directoryModelArrayList.get(position).getPath());
                        mp3TagEditor.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(mp3TagEditor);
                        getActivity().finish();
                        break;
                    case "IS_REMOVE_PART":
                        Intent remove_part = new Intent(getActivity(), RemovePart.class);
                        // Remove, mute and volume boost all open RemovePart, and the CHECK extra
                        // tells it which of the three operations to run.
                        remove_part.putExtra(Constants.CHECK, Constants.ISREMOVE);
                        remove_part.putExtra(Constants.PASSMODEL, directoryModelArrayList.get(position));
                        remove_part.putExtra(Constants.IS_FROM_FILE_MANAGER, true);
                        remove_part.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(remove_part);
                        getActivity().finish();
                        break;
                    case "IS_MUTE_PART":
                        Intent mute_part = new Intent(getActivity(), RemovePart.class);
                        mute_part.putExtra(Constants.CHECK, Constants.ISMUTE);
                        mute_part.putExtra(Constants.PASSMODEL, directoryModelArrayList.get(position));
                        mute_part.putExtra(Constants.IS_FROM_FILE_MANAGER, true);
                        mute_part.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(mute_part);
                        getActivity().finish();
                        break;
                    case "IS_VOLUME_BOOSTER":
                        Intent volume_booster = new Intent(getActivity(), RemovePart.class);
                        volume_booster.putExtra(Constants.CHECK, Constants.ISBOOST);
                        volume_booster.putExtra(Constants.PASSMODEL, directoryModelArrayList.get(position));
                        volume_booster.putExtra(Constants.IS_FROM_FILE_MANAGER, true);
                        volume_booster.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(volume_booster);
                        getActivity().finish();
                        break;
                }
            }

            // The other three callbacks have empty bodies here, so only onClick has any effect for
            // this list.
            @Override
            public void deleteSize(int size, boolean isPlayedAudio) {

            }

            @Override
            public void updateIfPlayedPosition(int i) {

            }

            @Override
            public void onClickPlay(int position, boolean isPlayedAudio) {

            }
        });
        // The top-level list is built before the back listener is attached, so the first screen
        // never shows the back row.
        populateRecyclerViewValuesFirstTime();
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setupBackView();
            }
        });

    }

    private void fillAudioMultipelList(int position) {
        // The tapped entry's time and title are filled in from its path on the entry itself before
        // it is handed over. A second tap fills the same object again.
        directoryModelArrayList.get(position).setTime(Constants.GetTime(getActivity(), directoryModelArrayList.get(position).getPath()));
        directoryModelArrayList.get(position).setName(Constants.getTitleForFileManager(directoryModelArrayList.get(position).getPath(), getActivity()));
        ((AudioPicker) getActivity()).putSelectAudio(directoryModelArrayList.get(position));
    }

    void setupBackView() {
        // When goBack returns true, the whole task is moved to the background instead of the
        // activity being finished.
        if (fileAdapter.goBack()) {
            getActivity().moveTaskToBack(true);
        }
    }

    /**
     * for first time entry of the view
     */
    @SuppressLint("StaticFieldLeak")
    public void populateRecyclerViewValuesFirstTime() {
        // A fresh list is built on each call, so the adapter never sees entries from a folder
        // viewed earlier.
        directoryModelArrayList = new ArrayList<>();
        String phoneStorage = FILEPATH;
        // The top-level entries use the full path as both path and name, with 0 as the third
        // argument.
        directoryModel = new MusicModel(phoneStorage, phoneStorage, 0);
        directoryModelArrayList.add(directoryModel);
        String sdCardPath = null;
        sdCardPath = getExternalStoragePath();
        // The card entry is added only when getExternalStoragePath finds one, so the first screen
        // has either one row or two.
        if (sdCardPath != null) {
            directoryModel = new MusicModel(sdCardPath, sdCardPath, 0);
            directoryModelArrayList.add(directoryModel);
        }
        backlayout.setVisibility(View.GONE);
        setAdapter();
    }

    private void setAdapter() {
        // Swaps in the current list, re-attaches the adapter and hides the progress bar each time
        // a list is built.
        if (directoryModelArrayList != null) {
            fileAdapter.setListContent(directoryModelArrayList);
            lview1.setAdapter(fileAdapter);
            progressbar.setVisibility(View.GONE);
        }
    }

    /**
     * @param fileName String of the Directory Path location
     */
    public void populateRecyclerViewValues(String fileName) {
        // The body runs on the UI thread because it changes views and the adapter, whichever
        // thread the call comes from.
        getActivity().runOnUiThread((new Runnable() {
            public void run() {
                // The literal name root hides the back row; any other path shows it.
                if (fileName.equals("root")) {
                    backlayout.setVisibility(View.GONE);
                } else {
                    backlayout.setVisibility(View.VISIBLE);
                }
                directoryModelArrayList = new ArrayList<>();
                // listFiles returns null when the path is not a readable directory, and then the
                // empty list is shown.
                File[] files = new File(fileName).listFiles();
                if (files != null) {
                    for (int i = 0; i < files.length; i++) {
                        // Sub-folders are always listed, with their name and last-modified time,
                        // so the user can go deeper.
                        if (files[i].isDirectory()) {
                            directoryModel = new MusicModel(files[i].getPath(), files[i].getName(), files[i].lastModified());
                            directoryModelArrayList.add(directoryModel);
                        }
                        if (files[i].isFile()) {
                            // for video only mp4 files are listed
                            if (((AudioPicker) getActivity()).getValue.equals(Constants.VIDIEO_CONVETER)) {
                                // The extension checks are case-sensitive, so a name ending in
                                // .MP4 or .MP3 is not listed.
                                if (files[i].getName().endsWith(".mp4")) {
                                    // Files get their size from getFileFolderSize, formatted by
                                    // getFileSize. The last argument is false for these mp4
                                    // entries.
                                    directoryModel = new MusicModel(files[i].getPath(), files[i].getName(),
                                            files[i].lastModified(), Constants.getFileSize(Constants.getFileFolderSize(files[i])), false);
                                    directoryModelArrayList.add(directoryModel);
                                }
                            } else {
                                if (files[i].getName().endsWith(".mp3") || files[i].getName().endsWith(".aac")
                                        || files[i].getName().endsWith(".m4a")) {
                                    // Audio entries pass true as the last argument, while mp4
                                    // entries in video mode pass false.
                                    directoryModel = new MusicModel(files[i].getPath(), files[i].getName(),
                                            files[i].lastModified(), Constants.getFileSize(Constants.getFileFolderSize(files[i])), true);
                                    directoryModelArrayList.add(directoryModel);
                                }

                            }
                        }
                    }
                }
                setAdapter();
            }
        }));
    }

    /**
     * @return String  path of the SdCard
     */
    //get getExternalStoragePath
    public static String getExternalStoragePath() {
        // The SD card is looked for among the siblings of the internal storage root.
        String internalRootDirPath = Environment.getExternalStorageDirectory().getAbsolutePath();
        String sdCardDirPath = "/";
        // Picks the first non-empty path segment as the mount parent. For example,
        // /storage/emulated/0 splits into "", storage, emulated and 0, and gives /storage.
        String[] pathSegments = internalRootDirPath.split("/");
        for (String pathSegment : pathSegments) {
            if (pathSegment.trim().length() > 0) {
                sdCardDirPath = "/" + pathSegment;
                break;
            }
        }

        File extDirFile = new File(sdCardDirPath);
        if (!extDirFile.exists()) {
            return null;
        }

        File[] dirs = extDirFile.listFiles();
        if (dirs == null) {
            return null;
        }
        for (File dir : dirs) {
            String dirPath = dir.getAbsolutePath();
            // An entry whose path equals the internal root path is passed over.
            if (dirPath.equals(internalRootDirPath)) {
                continue;
            }
            // A name containing sdcard in any letter case is taken at once, without the removable
            // check.
            if (dirPath.toLowerCase().contains("sdcard")) {
                return dirPath;
            }
            // On API 21 and up, the first entry reported as removable is returned. A
            // RuntimeException from that check is swallowed, so that entry is simply passed over.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) { // check isExternalStorageRemovable() in api>=21
                try {
                    boolean isRemovable = Environment.isExternalStorageRemovable(dir);
                    if (isRemovable) {
                        return dirPath;
                    }
                } catch (RuntimeException ignored) {
                }
            }
        }
        // Null means no card was found; the caller then lists internal storage only.
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the player that onActivityCreated or onCompletion left in mp.
        if (mp != null) {
            mp.release();
        }
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        // The finished player is released and a new one is stored in mp, so onDestroy releases the
        // current instance.
        mediaPlayer.release();
        mp = new MediaPlayer();
    }

    /**
     * Shows the progress bar, builds the top-level list through
     * populateRecyclerViewValuesFirstTime in doInBackground, logs any exception, and hides the bar
     * again when it finishes.
     */
    private class AsyncOtherVideoRunner extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            progressbar.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... strings) {
            try {
                populateRecyclerViewValuesFirstTime();
            } catch (Exception e) {
                Log.e(TAG, "doInBackground: EXEC -- " + e.getMessage());
                e.printStackTrace();
            }
            return null;

        }

        @Override
        protected void onPostExecute(String result) {
            progressbar.setVisibility(View.GONE);
        }
    }

}
