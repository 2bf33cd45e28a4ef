/*
 * Checks the main screen's tile grid, its storage permission flow and its navigation menu on the
 * host. The helpers share main. denyStorage revokes both storage permissions, and
 * assertPermissionRequested reads the request the activity made. answerPermission replays the
 * system's reply through onRequestPermissionsResult. Started intents are read with
 * getNextStartedActivity, which takes each one off the queue, so every check consumes what it
 * reads.
 */
package com.ralvilia.musiceditor.tools.activities;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.RatingBar;

import com.codemybrainsout.ratingdialog.RatingDialog;
import com.ralvilia.musiceditor.tools.R;
import com.ralvilia.musiceditor.tools.host.Host;
import com.ralvilia.musiceditor.tools.host.HostTest;
import com.ralvilia.musiceditor.tools.utils.Constants;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainActivityTest extends HostTest {
    /**
     * Write and read external storage, granted or denied together.
     */
    private static final String[] STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};

    private Activity main;

    private RecyclerView grid() {
        return main.findViewById(R.id.recycler_view);
    }

    private void denyStorage() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).denyPermissions(STORAGE);
    }

    /**
     * A request with code 189 was made (the host's permission screen), and nothing else opened.
     */
    private void assertPermissionRequested() {
        assertEquals(189, shadowOf(main).getLastRequestedPermission().requestCode);
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(main).getNextStartedActivity().getAction());
        // A second read finds nothing, so the tile's own screen did not open before the answer.
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    private void answerPermission(int result) {
        // On a grant the shadow app is updated first, so a check the activity makes after the
        // callback sees the permission.
        if (result == PackageManager.PERMISSION_GRANTED) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        }
        // The reply reuses code 189 and gives one result per requested permission.
        main.onRequestPermissionsResult(189, STORAGE, new int[]{result, result});
        Host.idle();
    }

    @Test
    public void eachTileOpensItsScreen() {
        // The PASSVALUE extras expected for tiles 0 to 12, in grid order.
        String[] modes = {"TRIM_AUDIO", "MERGE_AUDIO", "IS_AUDIO_CONVETER", "IS_VIDEO_CONVERTER", "CompressAudio",
                "IS_TAG_EDITOR", "IS_MIX_AUDOIO", "ReverseAudio", "SpeedEditor", "SplitAudio", "IS_MUTE_PART",
                "IS_VOLUME_BOOSTER", "IS_REMOVE_PART"};
        main = Host.launch();
        assertEquals(14, grid().getAdapter().getItemCount());
        for (int tile = 0; tile < 14; tile++) {
            Host.tap(grid(), tile);
            Intent intent = shadowOf(main).getNextStartedActivity();
            // Tiles 0 to 12 go through AudioPicker with their mode; tile 13 opens SavedMp3
            // directly.
            if (tile < 13) {
                assertEquals(AudioPicker.class.getName(), intent.getComponent().getClassName());
                assertEquals(modes[tile], intent.getStringExtra(Constants.PASSVALUE));
            } else {
                assertEquals(SavedMp3.class.getName(), intent.getComponent().getClassName());
            }
        }
    }

    @Test
    public void tileWithoutPermissionAsksForItAndOpensOnceGranted() {
        denyStorage();
        main = Host.launch();
        Host.tap(grid(), 4);
        assertPermissionRequested();

        // After the grant, the tapped tile's screen opens with no second tap.
        answerPermission(PackageManager.PERMISSION_GRANTED);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(AudioPicker.class.getName(), intent.getComponent().getClassName());
        // Tile 4 carries Constants.COMPRESS_AUDIO.
        assertEquals(Constants.COMPRESS_AUDIO, intent.getStringExtra(Constants.PASSVALUE));
    }

    @Test
    public void deniedPermissionOpensTheAppSettingsDialog() {
        denyStorage();
        main = Host.launch();
        Host.tap(grid(), 0);
        // A denial opens the settings dialog's holder activity instead of the picker.
        answerPermission(PackageManager.PERMISSION_DENIED);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertTrue(intent.getComponent().getClassName().endsWith("AppSettingsDialogHolderActivity"));
    }

    @Test
    public void savedFilesItemOpensSavedMp3OrAsksWithoutOpeningOnGrant() {
        main = Host.launch();
        shadowOf(main).clickMenuItem(R.id.nav_generatedSong);
        // With permission granted, the item opens SavedMp3 at once.
        assertEquals(SavedMp3.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        denyStorage();
        Host.tap(grid(), 2);
        shadowOf(main).clickMenuItem(R.id.nav_generatedSong);
        assertPermissionRequested();
        answerPermission(PackageManager.PERMISSION_GRANTED);
        // After the grant, the menu path opens nothing, unlike the tiles.
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void privacyPolicyAndTermsOpenTheirUrls() {
        main = Host.launch();
        shadowOf(main).clickMenuItem(R.id.privarcypolicy);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        // Both menu items open Constants URLs with ACTION_VIEW.
        assertEquals(Uri.parse(Constants.PRIVACY_POLICY_URL), intent.getData());
        shadowOf(main).clickMenuItem(R.id.termsofService);
        assertEquals(Uri.parse(Constants.TERMS_OF_SERVICE_URL), shadowOf(main).getNextStartedActivity().getData());
    }

    @Test
    public void shareOffersTheStoreLinkThroughAChooser() {
        main = Host.launch();
        shadowOf(main).clickMenuItem(R.id.share);
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the ACTION_SEND intent as EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The text ends with the store details link for this package.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("details?id=com.ralvilia.musiceditor.tools"));
    }

    @Test
    public void rateUsShowsTheDialogUntilFeedbackIsSubmitted() {
        main = Host.launch();
        shadowOf(main).clickMenuItem(R.id.rateus);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof RatingDialog);
        assertTrue(dialog.isShowing());

        ((RatingBar) dialog.findViewById(com.codemybrainsout.ratingdialog.R.id.dialog_rating_rating_bar)).setRating(2);
        ((EditText) dialog.findViewById(com.codemybrainsout.ratingdialog.R.id.dialog_rating_feedback)).setText("More formats");
        dialog.findViewById(com.codemybrainsout.ratingdialog.R.id.dialog_rating_button_feedback_submit).performClick();
        Host.idle();
        Intent mail = shadowOf(main).getNextStartedActivity();
        // A low rating with feedback leads to a mailto intent whose body starts with the feedback
        // text.
        assertEquals("mailto", mail.getData().getScheme());
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).startsWith("More formats"));

        shadowOf(main).clickMenuItem(R.id.rateus);
        // Once feedback was sent, the same item answers with a toast.
        assertEquals("Already Submitted", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void firstBackShowsTheRatingDialogOnceThenBackLeaves() {
        main = Host.launch();
        main.onBackPressed();
        // The first back shows the rating dialog and keeps the activity open.
        assertTrue(ShadowDialog.getLatestDialog() instanceof RatingDialog);
        assertFalse(main.isFinishing());
        ShadowDialog.getLatestDialog().dismiss();

        main.onBackPressed();
        // Once the dialog has been shown, back finishes the activity.
        assertTrue(main.isFinishing());
    }
}
