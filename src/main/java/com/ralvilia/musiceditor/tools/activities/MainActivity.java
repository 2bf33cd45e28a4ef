/*
 * Main menu screen that shows the editor's functions as a three-column tile grid and sends each
 * tap to the matching screen once storage permission is held. A tap stores its index in the shared
 * position field and calls the permission-gated method. If permission is missing, EasyPermissions
 * asks for it and, once granted, runs that method again, which reads position again. Most tiles
 * open AudioPicker with a mode string under Constants.PASSVALUE, and the last opens SavedMp3. The
 * options menu and the back button add a shortcut to saved files, sharing, links and a rating
 * dialog that is shown at most once automatically.
 */
package com.ralvilia.musiceditor.tools.activities;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import com.codemybrainsout.ratingdialog.RatingDialog;
import com.ralvilia.musiceditor.tools.R;
import com.ralvilia.musiceditor.tools.adapters.FunctionAdapter;
import com.ralvilia.musiceditor.tools.interfaces.RecyclerItemClick;
import com.ralvilia.musiceditor.tools.models.ModelFunction;
import com.ralvilia.musiceditor.tools.utils.AppPref;
import com.ralvilia.musiceditor.tools.utils.Constants;

import java.util.ArrayList;
import java.util.List;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

public class MainActivity extends AppCompatActivity implements EasyPermissions.PermissionCallbacks {
    /**
     * Index of the last tapped tile, kept in a field because the permission callback reruns
     * methodRequiresStoragePermission with no arguments; -1 means the pending request came from
     * the menu, not a tile.
     */
    public int position = 0;
    public int second_position = 0;
    public boolean recycler_check = false;
    FunctionAdapter adapter;
    ArrayList<ModelFunction> modelFunctions;
    Toolbar toolbar;
    RecyclerView recyclerView;
    /**
     * Checked in onPermissionsDenied, while the request itself uses Constants.perms.
     */
    String[] permissons = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
    String playStoreUrl = "";
    String title = "How was your experience with us?";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main
        );

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getResources().getString(R.string.app_name));

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        // Store page for this package, handed to the rating dialog in showDialog.
        playStoreUrl = "https://play.google.com/store/apps/details?id=" + getPackageName();
        setRecycle();
    }


    /**
     * Builds the grid from Constants.getData; tile index n here becomes position n in
     * RecyclerItemViewClick, so the list order and the switch must stay aligned.
     */
    private void setRecycle() {
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        modelFunctions = new ArrayList<>();
        modelFunctions = Constants.getData(this);

        adapter = new FunctionAdapter(this, modelFunctions, new RecyclerItemClick() {
            @Override
            public void deleteSize(int pos, boolean click) {

            }

            // Only a plain tap does anything on this screen; the delete, play and played-position
            // callbacks are left empty.
            @Override
            public void onClick(int pos) {
                position = pos;
                recycler_check = true;
                methodRequiresStoragePermission();
            }

            @Override
            public void onClickPlay(int position, boolean isPlaying) {

            }

            @Override
            public void updateIfPlayedPosition(int IsPlayedPosition) {
            }
        });
        // Three tiles per row, so the fourteen indices handled below fill five rows.
        GridLayoutManager mLayoutManager = new GridLayoutManager(this, 3);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        if (adapter != null) {
            recyclerView.setAdapter(adapter);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Request code 189 links this method to the requests made below and in onOptionsItemSelected;
     * after those permissions are granted, EasyPermissions calls this method again.
     */
    @AfterPermissionGranted(Constants.STORAGE_PERMISIION)
    private void methodRequiresStoragePermission() {
        if (EasyPermissions.hasPermissions(this, Constants.perms)) {

            // Skips navigation when the request came from the saved-files menu item, which sets
            // position to -1, so a grant after a menu tap opens nothing.
            if (position != -1) {
                RecyclerItemViewClick(position);
            }
        } else {
            EasyPermissions.requestPermissions(this, getString(R.string.storage_permission),
                    Constants.STORAGE_PERMISIION, Constants.perms);
        }
    }

    /**
     * Maps a tile index to a screen: 0 to 12 open AudioPicker with a mode value, 13 opens
     * SavedMp3, and any other index falls through with no action.
     */
    private void RecyclerItemViewClick(int position) {
        switch (position) {
            case 0: {
                Intent intent = new Intent(MainActivity.this, AudioPicker.class);
                intent.putExtra(Constants.PASSVALUE, Constants.TRIM_AUDIO);
                // CLEAR_TOP makes an existing AudioPicker in the task come to the front with the
                // activities above it removed, instead of a second copy being stacked.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                break;
            }
            case 1: {
                Intent intent = new Intent(MainActivity.this, AudioPicker.class);
                intent.putExtra(Constants.PASSVALUE, Constants.MERGE_AUDIO);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                break;
            }
            case 2: {
                Intent intent = new Intent(MainActivity.this, AudioPicker.class);
                intent.putExtra(Constants.PASSVALUE, Constants.AUDIO_CONVETER);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                break;
            }
            case 3: {
                Intent intent = new Intent(MainActivity.this, AudioPicker.class);
                intent.putExtra(Constants.PASSVALUE, Constants.VIDIEO_CONVETER);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                break;
            }
            case 4: {
                Intent intent = new Intent(MainActivity.this, AudioPicker.class);
                intent.putExtra(Constants.PASSVALUE, Constants.COMPRESS_AUDIO);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                break;
            }
            case 5: {
                Intent intent = new Intent(MainActivity.this, AudioPicker.class);
                intent.putExtra(Constants.PASSVALUE, Constants.TAG_EDITOR);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                break;
            }
            case 6: {
                Intent intent = new Intent(MainActivity.this, AudioPicker.class);
                intent.putExtra(Constants.PASSVALUE, Constants.MIX_AUDIO);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                break;
            }
            case 7: {
                Intent intent = new Intent(MainActivity.this, AudioPicker.class);
                    intent.putExtra(Constants.PASSVALUE, Constants.REVERSE_AUDIO);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                break;
            }
            case 8: {
                Intent intent = new Intent(MainActivity.this, AudioPicker.class);
                intent.putExtra(Constants.PASSVALUE, Constants.SPEED_EDITOR);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                break;
            }
            case 9: {
                Intent intent = new Intent(MainActivity.this, AudioPicker.class);
                intent.putExtra(Constants.PASSVALUE, Constants.SPLIT_AUDIO);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                break;
            }
            case 10: {
                Intent intent = new Intent(MainActivity.this, AudioPicker.class);
                intent.putExtra(Constants.PASSVALUE, Constants.MUTE_PART);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                break;
            }
            case 11: {
                Intent intent = new Intent(MainActivity.this, AudioPicker.class);
                intent.putExtra(Constants.PASSVALUE, Constants.VOLUME_BOOSTER);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                break;
            }
            case 12: {
                Intent intent = new Intent(MainActivity.this, AudioPicker.class);
                intent.putExtra(Constants.PASSVALUE, Constants.REMOVE_PART);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                break;
            }
            case 13: {
                // The saved-files screen takes no mode extra.
                Intent intent = new Intent(MainActivity.this, SavedMp3.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                break;
            }

        }
    }


    /**
     * Hands the system result to EasyPermissions, which calls onPermissionsGranted or
     * onPermissionsDenied and reruns the method marked with the same request code.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, MainActivity.this);
    }

    /**
     * Nothing is needed here because methodRequiresStoragePermission is rerun automatically on
     * grant.
     */
    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
    }

    /**
     * Both branches open the app settings screen: first when any permission was permanently
     * denied, otherwise when any of the storage permissions is still denied.
     */
    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            new AppSettingsDialog.Builder(this).build().show();
        } else if (EasyPermissions.somePermissionDenied(this, permissons)) {
            new AppSettingsDialog.Builder(this).build().show();
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.mainmenu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.nav_generatedSong:
                // Marks the request as coming from the menu, so a later grant does not also reopen
                // the last tapped tile.
                position=-1;
                if (EasyPermissions.hasPermissions(this, Constants.perms)) {
                    Intent intent = new Intent(MainActivity.this, SavedMp3.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);

                } else {
                    EasyPermissions.requestPermissions(this, getString(R.string.storage_permission),
                            Constants.STORAGE_PERMISIION, Constants.perms);
                }


                break;
            case R.id.rateus:
                showDialog();
                break;
            case R.id.share:
                shareapp();
                break;
            case R.id.privarcypolicy:
                uriparse(Constants.PRIVACY_POLICY_URL);
                break;
            case R.id.termsofService:
                uriparse(Constants.TERMS_OF_SERVICE_URL);
                break;

        }
        // Every item falls through to the superclass, which then handles the selection as well.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Shares a fixed promotional text ending in this app's store link through the system chooser;
     * any failure while building or starting it is only logged.
     */
    public void shareapp() {
        try {
            Intent sharingIntent = new Intent(Intent.ACTION_SEND);
            sharingIntent.setType("text/plain");
            sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "Music Editor: TrimAudio, Cut, Merge, Convert to Mp3");
            sharingIntent.putExtra(Intent.EXTRA_TEXT, "Music Editor: TrimAudio, Cut, Merge, Convert to Mp3\n" +
                    "- Audio Cutter help to TrimAudio and Create Ringtones\n" +
                    "- Mix two or more Audios of any format to create new remixes or mashups.\n" +
                    "- Ringtone Cutter, MP3 Cutter or Ringtone maker\n" +
                    "- Video to Audio, Video to Mp3 file, Convert to MP3\n\n" + "https://play.google.com/store/apps/details?id=" + getPackageName());
            startActivity(Intent.createChooser(sharingIntent, "Share via"));
        } catch (Exception e) {
            Log.d("", e.toString());
        }
    }

    /**
     * Opens a mailto view intent whose subject carries the app name and package and whose body
     * appends device manufacturer, model, Android release and a fixed app version to the user's
     * feedback. Request code 9 is passed, but no result handling is shown here.
     */
    public void EmailUs(String feedback) {
        try {
            String model = android.os.Build.MODEL;
            String manufacturer = android.os.Build.MANUFACTURER;
            Intent i = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("mailto:" + "feedback@editor.example"));
            i.putExtra(Intent.EXTRA_SUBJECT, "Your Suggestion" + " - " + getString(R.string.app_name) + "(" + getPackageName() + ")");
            i.putExtra(Intent.EXTRA_TEXT, feedback + "\n\n" + "Device Manufacturer : " + manufacturer + "\nDevice Model : " + model + "\nAndroid Version : " + Build.VERSION.RELEASE
                    + "\n" + "App Version : 1.0");
            startActivityForResult(i, 9);
        } catch (Exception exp) {
            Log.d("", exp.toString());
        }
    }

    /**
     * Builds the rating dialog every time, then shows it only if the "shownever" flag has not been
     * stored yet; otherwise a toast appears instead.
     */
    private void showDialog() {
        final SharedPreferences sharedpreferences;
        sharedpreferences = getApplicationContext().getSharedPreferences("com.ralvilia.musiceditor.tools", Context.MODE_PRIVATE);
        // session(1) lets the dialog appear from its first session, and with threshold(4) ratings
        // of four or five go to the store URL while lower ratings open the feedback form.
        final RatingDialog ratingDialog = new RatingDialog.Builder(MainActivity.this)
                .session(1)
                .title(title)
                .threshold(4)

                .icon(getResources().getDrawable(R.mipmap.ic_launcher))
                .titleTextColor(R.color.colorPrimaryDark)
                .negativeButtonText("Never")
                .positiveButtonTextColor(R.color.colorPrimary)
                .negativeButtonTextColor(R.color.colorPrimary)
                .formTitle("Submit Feedback")
                .formHint("Tell us where we can improve")
                .formSubmitText("Submit")
                .formCancelText("Cancel")
                .ratingBarColor(R.color.ratingBarColor)
                .ratingBarBackgroundColor(R.color.ratingBarBackgroundColor)
                .playstoreUrl(playStoreUrl)
                .onRatingBarFormSumbit(new RatingDialog.Builder.RatingDialogFormListener() {
                    // Sending feedback emails it and sets "shownever", so later calls to
                    // showDialog show the toast and not the dialog.
                    @Override
                    public void onFormSubmitted(String feedback) {
                        EmailUs(feedback);
                        SharedPreferences.Editor editor = sharedpreferences.edit();
                        editor.putBoolean("shownever", true);
                        // commit writes synchronously, so the flag is stored before this callback
                        // returns.
                        editor.commit();
                    }
                }).build();


        if (sharedpreferences.getBoolean("shownever", false)) {
            Toast.makeText(MainActivity.this, "Already Submitted", Toast.LENGTH_SHORT).show();
        } else {
            ratingDialog.show();
        }

    }

    public void uriparse(String url) {
        Uri uri = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // Opens the target in its own new document task with no history entry, so leaving it does
        // not return to a stale copy.
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY
                | Intent.FLAG_ACTIVITY_NEW_DOCUMENT
                | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException ex) {

            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse(url)));
        }
    }

    /**
     * The first back press stores the rate-us flag and shows the dialog instead of leaving; every
     * later press, including the next one, closes the activity normally.
     */
    @Override
    public void onBackPressed() {

        if (!AppPref.IsRateUS(MainActivity.this)) {
            // The flag is set before the dialog is shown, so the dialog appears automatically only
            // once whatever the user picks, and only showDialog's own "shownever" check stops it
            // from the menu.
            AppPref.setIsRateUS(MainActivity.this, true);

            showDialog();
        } else {
            super.onBackPressed();
        }
    }


}
