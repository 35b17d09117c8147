/*
 * Robolectric tests of the home screen. They cover its five buttons online and offline, the
 * storage permission dialogs, and picking a photo through TestPhotos' gallery for the sketch and
 * drawing screens. They also cover the creations list, share, rate-us and the rating dialog shown
 * on back. Tests that don't study permissions grant storage first, so no permission dialog gets in
 * the way. Started intents are read from the shadow activity's queues, and each read removes the
 * head of its queue.
 */
package com.quabelio.kidsabclearning;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;
import android.widget.GridView;

import androidx.appcompat.app.AlertDialog;

import com.quabelio.kidsabclearning.newadd.SketchActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {
    /**
     * Every one of these buttons must be shown both with and without a network.
     */
    private static final int[] BUTTONS = {R.id.sketch, R.id.btn_myalbum, R.id.drwaing, R.id.shareapp, R.id.btn_rateus};

    private StartActivity open() {
        return Robolectric.buildActivity(StartActivity.class).setup().get();
    }

    private void grantStorage() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @Test
    public void opensWithFiveButtonsOnlineAndOfflineAndAsksForStorage() {
        StartActivity online = open();
        for (int id : BUTTONS) {
            // isShown needs the view and all of its ancestors to be visible, not just the view
            // itself.
            assertTrue(online.findViewById(id).isShown());
        }
        // Online, my_template exists but is GONE; offline it is not in the view tree at all.
        assertEquals(View.GONE, online.findViewById(R.id.my_template).getVisibility());

        Dialog permission = ShadowDialog.getLatestDialog();
        assertTrue(permission.isShowing());
        // The first permission dialog hides its settings button, and ok requests permissions with
        // code 100.
        assertEquals(View.GONE, permission.findViewById(R.id.settings).getVisibility());
        permission.findViewById(R.id.ok).performClick();
        assertEquals(100, shadowOf(online).getLastRequestedPermission().requestCode);
        // The denial is fed straight into the callback rather than through a system dialog. The
        // dialog that follows is a new one that shows settings, and settings opens the app's
        // details page.
        online.onRequestPermissionsResult(100, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_DENIED,
                PackageManager.PERMISSION_DENIED});
        Dialog again = ShadowDialog.getLatestDialog();
        assertTrue(again != permission && again.isShowing());
        again.findViewById(R.id.settings).performClick();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(online).getNextStartedActivity().getAction());

        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the next screen built treats itself as offline.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        grantStorage();
        // Clears the remembered dialog so the null check sees only what the offline screen shows,
        // which, with storage granted, is nothing.
        ShadowDialog.reset();
        StartActivity offline = open();
        for (int id : BUTTONS) {
            assertTrue(offline.findViewById(id).isShown());
        }
        assertNull(offline.findViewById(R.id.my_template));
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void sketchAndDrawingPickAnImageAndOpenTheirScreens() throws Exception {
        grantStorage();
        StartActivity home = open();
        ShadowActivity shadow = shadowOf(home);
        File photo = TestPhotos.write(home.getCacheDir(), "photo.jpg", 40, 30);
        // Serves the 40x30 photo from the test gallery with orientation 0.
        Uri picked = TestPhotos.pick(photo, 0);

        home.findViewById(R.id.sketch).performClick();
        ShadowActivity.IntentForResult sketchPick = pick(shadow);
        assertEquals(11, sketchPick.requestCode);
        assertEquals(Intent.ACTION_PICK, sketchPick.intent.getAction());
        assertEquals("image/*", sketchPick.intent.getType());
        shadow.receiveResult(sketchPick.intent, Activity.RESULT_OK, new Intent().setData(picked));
        // The sketch screen has not started after 3900 ms of looper time but has by 4000 ms, so
        // its start waits on a posted delay; home.dialog is closed by then.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(3900));
        assertNull(shadow.getNextStartedActivity());
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        Intent sketch = shadow.getNextStartedActivity();
        assertEquals(Sketch_Photo_Activity.class.getName(), sketch.getComponent().getClassName());
        // The content URI is passed on as a string, unresolved, and save is false.
        assertEquals(picked.toString(), sketch.getStringExtra("path"));
        assertFalse(sketch.getBooleanExtra("save", true));
        assertFalse(home.dialog.isShowing());

        home.findViewById(R.id.drwaing).performClick();
        ShadowActivity.IntentForResult drawingPick = pick(shadow);
        assertEquals(20, drawingPick.requestCode);
        shadow.receiveResult(drawingPick.intent, Activity.RESULT_OK, new Intent().setData(picked));
        // The drawing screen starts with no delay and gets the URI, the file path the gallery
        // reported, and its orientation.
        Intent drawing = shadow.getNextStartedActivity();
        assertEquals(SketchActivity.class.getName(), drawing.getComponent().getClassName());
        assertEquals(picked.toString(), drawing.getStringExtra("imageUri"));
        assertEquals(photo.getPath(), drawing.getStringExtra("path"));
        assertEquals(0, drawing.getIntExtra("orientation", -1));

        // A gallery that fails to tell the file gives no path.
        Uri unknown = TestPhotos.pick(null, 0);
        home.findViewById(R.id.drwaing).performClick();
        shadow.receiveResult(pick(shadow).intent, Activity.RESULT_OK, new Intent().setData(unknown));
        // The drawing screen still starts; only its path extra is null.
        assertNull(shadow.getNextStartedActivity().getStringExtra("path"));
    }

    @Test
    public void myCreationsListsTheSavedSketches() throws Exception {
        grantStorage();
        StartActivity home = open();
        File folder = new File(StartActivity.folderpath);
        // folderpath is a static field and must end in the Sketch Photo folder.
        assertTrue(folder.getPath().endsWith("/Sketch Photo"));
        home.findViewById(R.id.btn_myalbum).performClick();
        Intent creations = shadowOf(home).getNextStartedActivity();
        assertEquals(My_Creation_Activity.class.getName(), creations.getComponent().getClassName());
        // The creations screen opens with an empty grid while the folder holds no sketches.
        GridView empty = Robolectric.buildActivity(My_Creation_Activity.class, creations).setup().get().findViewById(R.id.grid);
        assertEquals(0, empty.getAdapter().getCount());

        TestPhotos.write(folder, "Sketch-1.jpg", 8, 8);
        TestPhotos.write(folder, "Sketch-2.jpg", 8, 8);
        GridView grid = Robolectric.buildActivity(My_Creation_Activity.class, creations).setup().get().findViewById(R.id.grid);
        assertEquals(2, grid.getAdapter().getCount());
        // Two files give two adapter items, and both are laid out as grid children.
        assertEquals(2, grid.getChildCount());
    }

    @Test
    public void shareSendsTheTextAndRateUsOpensTheStore() {
        grantStorage();
        StartActivity home = open();
        home.findViewById(R.id.shareapp).performClick();
        Intent share = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(Helper.share_string + Helper.package_name, share.getStringExtra(Intent.EXTRA_TEXT));

        home.findViewById(R.id.btn_rateus).performClick();
        Intent rate = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        // Rate-us opens this package's store page with ACTION_VIEW.
        assertEquals(Uri.parse("https://play.google.com/store/apps/details?id=com.quabelio.kidsabclearning"), rate.getData());

        // With checkActivities on, Robolectric throws ActivityNotFoundException for an intent that
        // nothing resolves. The second tap therefore takes the no-market path and shows its toast,
        // leading space included.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        home.findViewById(R.id.btn_rateus).performClick();
        assertEquals(" unable to find market app", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backAsksForARating() {
        grantStorage();
        // The rating choices persist in the erd_rating preferences file, which all four rounds
        // below share.
        SharedPreferences preferences = RuntimeEnvironment.getApplication().getSharedPreferences("erd_rating", 0);

        StartActivity home = open();
        // Negative stores KEY_NEVER_REMINDER and closes the screen. Each round opens a new home
        // because the previous one is finishing.
        press(backPressed(home), DialogInterface.BUTTON_NEGATIVE);
        assertTrue(preferences.getBoolean("KEY_NEVER_REMINDER", false));
        assertTrue(home.isFinishing());

        home = open();
        press(backPressed(home), DialogInterface.BUTTON_NEUTRAL);
        assertTrue(home.isFinishing());

        home = open();
        // Cancelling the dialog also finishes the screen, once the looper has run the listener.
        backPressed(home).cancel();
        shadowOf(getMainLooper()).idle();
        assertTrue(home.isFinishing());

        home = open();
        // Positive opens the store, stores KEY_WAS_RATED and keeps the home screen running.
        press(backPressed(home), DialogInterface.BUTTON_POSITIVE);
        assertEquals(Uri.parse("https://play.google.com/store/apps/details?id=com.quabelio.kidsabclearning"),
                shadowOf(home).getNextStartedActivity().getData());
        assertTrue(preferences.getBoolean("KEY_WAS_RATED", false));
        assertFalse(home.isFinishing());
    }

    private ShadowActivity.IntentForResult pick(ShadowActivity shadow) {
        // A for-result launch shows up in both queues, so the head of the plain queue is dropped
        // first. Otherwise a later getNextStartedActivity would return the picker intent instead
        // of the screen the result opened.
        shadow.getNextStartedActivity();
        return shadow.getNextStartedActivityForResult();
    }

    private void press(AlertDialog dialog, int button) {
        // Idling runs the click's dismissal and listener work before the caller asserts.
        dialog.getButton(button).performClick();
        shadowOf(getMainLooper()).idle();
    }

    private AlertDialog backPressed(StartActivity home) {
        home.onBackPressed();
        shadowOf(getMainLooper()).idle();
        // The latest dialog must be an AlertDialog, or the cast throws.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        return dialog;
    }
}
