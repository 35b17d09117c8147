/*
 * Robolectric tests of the sketch screen. Each test opens the screen on a freshly written 160x120
 * photo, dark on the left and light on the right, and waits for the style list. It then drives
 * filter taps, the seek bar, swipes, save and back, checking bitmaps, visibility and toasts.
 * Background tasks run inline and MediaStore bitmaps are decoded from the real file, so a tap's
 * result is ready after one looper idle. The activity's bitmap fields are read directly and
 * compared by identity.
 */
package com.quabelio.kidsabclearning;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.quabelio.kidsabclearning.activity.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = TestPhotos.MediaBitmaps.class)
public class Sketch_Photo_ActivityTest {
    private StartActivity home;

    @Before
    public void runTasksInPlace() {
        // Makes paused AsyncTasks run their background work synchronously on the calling thread,
        // so a filter's result exists once the main looper has idled.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // The home screen provides the cache folder for the photo and the context for the intent.
        home = Robolectric.buildActivity(StartActivity.class).setup().get();
    }

    /** Opens the screen as home does after a pick, and draws it once, as the host would. */
    private Sketch_Photo_Activity open() throws Exception {
        File photo = TestPhotos.write(home.getCacheDir(), "photo.jpg", 160, 120);
        // The path extra is a file URI string, not a bare path; the deletion test turns it back
        // into a path with Uri.parse.
        Intent intent = new Intent(home, Sketch_Photo_Activity.class)
                .putExtra("path", "" + Uri.fromFile(photo)).putExtra("save", false);
        Sketch_Photo_Activity activity = Robolectric.buildActivity(Sketch_Photo_Activity.class, intent).setup().get();
        ViewGroup styles = activity.findViewById(R.id.style_container);
        View preview = activity.findViewById(R.id.pre_view);
        // The lambda draws the preview on every poll, not just once, until style items exist, and
        // gives up after 500 polls.
        TestPhotos.settle(() -> {
            preview.draw(new Canvas(Bitmap.createBitmap(preview.getWidth(), preview.getHeight(), Bitmap.Config.ARGB_8888)));
            return styles.getChildCount() > 0;
        });
        return activity;
    }

    private void tapFilter(Sketch_Photo_Activity activity, int index) {
        // Each style item is a ViewGroup whose first child takes the click; idling then runs
        // whatever the click posted.
        ViewGroup styles = activity.findViewById(R.id.style_container);
        ((ViewGroup) styles.getChildAt(index)).getChildAt(0).performClick();
        shadowOf(getMainLooper()).idle();
    }

    private Bitmap shown(Sketch_Photo_Activity activity) {
        return ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.picture_view)).getDrawable()).getBitmap();
    }

    @Test
    public void aPickedImageOpensWithItsPreviewAndTheFilters() throws Exception {
        Sketch_Photo_Activity activity = open();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.pre_view).getVisibility());
        ViewGroup styles = activity.findViewById(R.id.style_container);
        // There are exactly two styles, Negative then Grey. The seek bar is INVISIBLE, so it still
        // takes up layout space.
        assertEquals(2, styles.getChildCount());
        assertEquals("Negative", ((TextView) styles.getChildAt(0).findViewById(R.id.filterText)).getText().toString());
        assertEquals("Grey", ((TextView) styles.getChildAt(1).findViewById(R.id.filterText)).getText().toString());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.seekBar).getVisibility());
    }

    @Test
    public void aFilterRunsItsModelOnTheCropAndIsCached() throws Exception {
        Sketch_Photo_Activity activity = open();
        tapFilter(activity, 0);
        Bitmap origin = activity.originBitmap;
        // The 160x120 photo arrives as 960x720, six times larger on each side with the aspect
        // kept.
        assertEquals(960, origin.getWidth());
        assertEquals(720, origin.getHeight());
        Bitmap negative = activity.filteredBitmap;
        assertEquals(960, negative.getWidth());
        // x 100 lies in the DARK left half and x 860 in the LIGHT right half, which split at 480.
        // The tolerance of 3 absorbs JPEG and scaling error.
        for (int[] point : new int[][]{{100, 360}, {860, 360}}) {
            int before = origin.getPixel(point[0], point[1]);
            int after = negative.getPixel(point[0], point[1]);
            // Negative is 255 minus each channel, so DARK's red of 40 comes out near 215.
            assertEquals(255 - Color.red(before), Color.red(after), 3);
            assertEquals(255 - Color.green(before), Color.green(after), 3);
            assertEquals(255 - Color.blue(before), Color.blue(after), 3);
        }
        assertEquals(View.VISIBLE, activity.findViewById(R.id.seekBar).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.pre_view).getVisibility());

        // A second tap on the active filter shows the original instance again and hides the seek
        // bar.
        tapFilter(activity, 0);
        assertSame(origin, shown(activity));
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.seekBar).getVisibility());

        // A third tap does not recompute: originFilteredBitmap is the very bitmap the first tap
        // made.
        tapFilter(activity, 0);
        assertSame(negative, activity.originFilteredBitmap);

        tapFilter(activity, 1);
        int before = origin.getPixel(100, 360);
        int grey = activity.filteredBitmap.getPixel(100, 360);
        // Grey is inverted luma. For DARK's nominal (40,60,90), luma is 11.96 + 35.22 + 10.26 =
        // 57.44, so each channel lands near 197.56. Red equal to blue shows the pixel is grey.
        float luma = 0.299f * Color.red(before) + 0.587f * Color.green(before) + 0.114f * Color.blue(before);
        assertEquals(255 - luma, Color.red(grey), 3);
        assertEquals(Color.red(grey), Color.blue(grey));
    }

    @Test
    public void aPhotoThatNoLongerLoadsShowsAMessageAndIsNotFiltered() throws Exception {
        Sketch_Photo_Activity activity = open();
        // After the file is deleted, the tap fails, so the filter reads the photo from originPath
        // again when tapped.
        new File(Uri.parse(activity.originPath).getPath()).delete();
        tapFilter(activity, 0);
        assertEquals("Fail to load image", ShadowToast.getTextOfLatestToast());
        assertNull(activity.filteredBitmap);
        // With no filtered bitmap, save refuses with the same toast it gives before any filter.
        activity.findViewById(R.id.save1).performClick();
        assertEquals("Please Apply Effect First", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theSeekBarAndASwipeChangeTheBlend() throws Exception {
        Sketch_Photo_Activity activity = open();
        tapFilter(activity, 0);
        SeekBar seekBar = activity.findViewById(R.id.seekBar);
        // A fresh filter starts fully blended at 255. Each change of progress builds a new
        // mixedBitmap and shows that instance.
        assertEquals(255, seekBar.getProgress());
        Bitmap full = activity.mixedBitmap;
        seekBar.setProgress(100);
        assertNotSame(full, activity.mixedBitmap);
        assertSame(activity.mixedBitmap, shown(activity));

        View picture = activity.findViewById(R.id.picture_view);
        TextView percentage = activity.findViewById(R.id.mixed_text);
        long now = SystemClock.uptimeMillis();
        // A press at x 300 followed by a move to x 150 takes progress from 100 to 50; the later
        // move right to x 450 gives 150.
        picture.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 300, 100, 0));
        picture.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 150, 100, 0));
        assertEquals(50, seekBar.getProgress());
        assertEquals(View.VISIBLE, percentage.getVisibility());
        // The label shows progress as a whole percent of 255, truncated: 50 * 100 / 255 = 19.6
        // becomes 19.
        assertEquals("19%", percentage.getText().toString());
        picture.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 450, 100, 0));
        assertEquals(150, seekBar.getProgress());
        picture.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 450, 100, 0));
        // Lifting the finger hides the label with GONE.
        assertEquals(View.GONE, percentage.getVisibility());
    }

    @Test
    public void saveNeedsAnEffectThenWritesTheSketchAndOpensTheEditor() throws Exception {
        Sketch_Photo_Activity activity = open();
        activity.findViewById(R.id.save1).performClick();
        assertEquals("Please Apply Effect First", ShadowToast.getTextOfLatestToast());
        // Before any effect, save neither writes a file nor starts the editor.
        assertEquals(null, shadowOf(activity).getNextStartedActivity());

        tapFilter(activity, 0);
        activity.findViewById(R.id.save1).performClick();
        // Exactly one file is expected, so the picture home must hold nothing else at this point.
        File[] saved = new File(Util.getPictureHome()).listFiles();
        assertEquals(1, saved.length);
        // The name is Sketch-, then eight digits, an underscore, six digits and .jpg.
        assertTrue(saved[0].getName().matches("Sketch-\\d{8}_\\d{6}\\.jpg"));
        // The value five is what MainActivityTest's editor uses to pick this screen's snapshot.
        assertEquals("five", Util.savedBy);
        Intent editor = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), editor.getComponent().getClassName());
    }

    @Test
    public void backAndTheUpArrowCloseTheScreen() throws Exception {
        Sketch_Photo_Activity activity = open();
        activity.findViewById(R.id.Back).performClick();
        assertTrue(activity.isFinishing());

        // A second screen is opened because the first one is already finishing; android.R.id.home
        // is the up arrow's menu item.
        Activity other = open();
        shadowOf(other).clickMenuItem(android.R.id.home);
        assertTrue(other.isFinishing());
    }
}
