/*
 * Robolectric tests of SketchActivity. Each test opens the activity with the extras StartActivity
 * would pass after a gallery pick: the image Uri, the file path and an orientation. It then taps
 * thumbnails, moves the alpha seek bar or presses save and back. The checks compare the bitmaps
 * the activity keeps (sourceBitmap, effectBitmaps, editedBitmap) with the one shown in
 * edited_image. AsyncTasks run inline and the main looper is idled after each tap, so work started
 * by a click is finished before any assertion. Every photo is 80 by 60, and pixels are compared
 * through TestPhotos.brightness.
 */
package com.quabelio.kidsabclearning.newadd;

import static android.os.Looper.getMainLooper;
import static com.quabelio.kidsabclearning.TestPhotos.brightness;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.quabelio.kidsabclearning.R;
import com.quabelio.kidsabclearning.StartActivity;
import com.quabelio.kidsabclearning.TestPhotos;
import com.quabelio.kidsabclearning.Util;
import com.quabelio.kidsabclearning.activity.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.util.Arrays;

import jazzy.effect.UriBitmapLoader;

@RunWith(RobolectricTestRunner.class)
public class SketchActivityTest {
    /**
     * Built fresh before every test; it serves only as the context for the cache directory and the
     * intents.
     */
    private StartActivity home;

    @Before
    public void runTasksInPlace() {
        // With this executor an AsyncTask's background work runs on the calling thread. Effects
        // and loads then finish inside the call that starts them. It must be set before any
        // activity is built.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        home = Robolectric.buildActivity(StartActivity.class).setup().get();
    }

    /** Opens the screen with the extras home gives it after a gallery pick. */
    private SketchActivity open(int orientation) throws Exception {
        File photo = TestPhotos.write(home.getCacheDir(), "photo.jpg", 80, 60);
        // Gives the Uri passed as imageUri, so the activity loads the photo through that Uri
        // rather than through the path.
        Uri picked = TestPhotos.pick(photo, orientation);
        Intent intent = new Intent(home, SketchActivity.class).putExtra("imageUri", picked.toString())
                .putExtra("path", photo.getPath()).putExtra("orientation", orientation);
        // setup() drives create, start and resume, so the thumbnails and the shown image already
        // exist when this returns.
        return Robolectric.buildActivity(SketchActivity.class, intent).setup().get();
    }

    private void tap(SketchActivity activity, int index) {
        activity.frameImages[index].performClick();
        // Runs the main-thread work posted by the click, so shown() sees the bitmap the tap
        // selected.
        shadowOf(getMainLooper()).idle();
    }

    private Bitmap shown(SketchActivity activity) {
        // Assumes edited_image holds a BitmapDrawable; any other drawable makes this cast throw.
        return ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.edited_image)).getDrawable()).getBitmap();
    }

    @Test
    public void aPickedPhotoOpensTurnedWithThirteenThumbnails() throws Exception {
        SketchActivity turned = open(90);
        // Orientation 90 swaps the sides, so the 80 by 60 file loads as 60 wide and 80 high.
        assertEquals(60, turned.sourceBitmap.getWidth());
        assertEquals(80, turned.sourceBitmap.getHeight());
        // The source object itself is shown, not a copy.
        assertSame(turned.sourceBitmap, shown(turned));
        LinearLayout thumbnails = turned.findViewById(R.id.linear_scroll);
        // One thumbnail per effect index, 0 to 12, matching the loop bound in the effect test
        // below.
        assertEquals(13, thumbnails.getChildCount());
        for (ImageView thumbnail : turned.frameImages) {
            assertNotNull(thumbnail.getDrawable());
        }
        // Unturned, (10, 30) is close to rgb(40, 60, 90). With three ints, assertEquals picks the
        // float overload, so the 0x030303 delta is applied to the whole packed value.
        assertEquals(Color.rgb(40, 60, 90), open(0).sourceBitmap.getPixel(10, 30), 0x030303);
    }

    @Test
    public void aThumbnailShowsItsEffectAndAComputedOneComesFromTheCache() throws Exception {
        SketchActivity activity = open(0);
        tap(activity, 1);
        // Tapping index 1 computes that effect and stores it in effectBitmaps[1]; that stored
        // object is what is displayed.
        Bitmap sketch = activity.effectBitmaps[1];
        assertSame(sketch, shown(activity));
        assertEquals(80, sketch.getWidth());
        // The dark source pixel at (10, 30) turns near-white in the pencil sketch.
        assertTrue(brightness(sketch.getPixel(10, 30)) > 200);
        assertTrue(brightness(activity.sourceBitmap.getPixel(10, 30)) < 100);

        tap(activity, 3);
        // Index 3 replaces the shown image. Tapping 1 again must then give back the very same
        // stored object, proving it was not recomputed.
        assertNotSame(sketch, shown(activity));
        tap(activity, 1);
        assertSame(sketch, shown(activity));
    }

    @Test
    public void everyEffectIsComputedFromThePhotoAndLeavesItAsItIs() throws Exception {
        SketchActivity activity = open(0);
        Bitmap photo = activity.sourceBitmap;
        int[] before = new int[80 * 60];
        // Snapshot of every pixel, with stride 80, so the final comparison proves no effect wrote
        // into the source.
        photo.getPixels(before, 0, 80, 0, 0, 80, 60);
        Bitmap[] effects = new Bitmap[13];
        for (int i = 0; i < 13; i++) {
            // Static call with the activity and an index; it returns a new bitmap the same size as
            // the photo.
            effects[i] = SketchActivity.generateEffect(activity, i);
            assertEquals(80, effects[i].getWidth());
            assertEquals(60, effects[i].getHeight());
            int[] pixels = new int[80 * 60];
            effects[i].getPixels(pixels, 0, 80, 0, 0, 80, 60);
            // Each of the 13 effects must change at least one pixel.
            assertFalse("effect " + i, Arrays.equals(before, pixels));
        }
        int[] after = new int[80 * 60];
        photo.getPixels(after, 0, 80, 0, 0, 80, 60);
        assertArrayEquals(before, after);

        // Pencil sketches: darker at the photo's edge, and darker still from its squared channels.
        assertTrue(brightness(effects[1].getPixel(38, 30)) < brightness(effects[1].getPixel(10, 30)));
        assertTrue(brightness(effects[0].getPixel(10, 30)) < brightness(effects[1].getPixel(10, 30)));
        // Effect 2 turns (10, 30) pure white but keeps (40, 30) dark.
        assertEquals(Color.WHITE, effects[2].getPixel(10, 30));
        assertTrue(brightness(effects[2].getPixel(40, 30)) < 100);
        // Along row 30 effect 3 leaves only pure black or pure white.
        for (int x = 0; x < 80; x++) {
            int pixel = effects[3].getPixel(x, 30);
            assertTrue(pixel == Color.BLACK || pixel == Color.WHITE);
        }
        assertTrue(Color.red(effects[4].getPixel(70, 30)) < Color.red(photo.getPixel(70, 30)));
        // Effect 5 gives mid-grey at (10, 30); this is again the float overload with a delta.
        assertEquals(Color.rgb(128, 128, 128), effects[5].getPixel(10, 30), 0x010101);
        assertTrue(brightness(effects[6].getPixel(40, 30)) > brightness(photo.getPixel(40, 30)));
        // Equal pixels at (0, 0) and (1, 1) mean effect 7 paints blocks at least two pixels wide.
        assertEquals(effects[7].getPixel(0, 0), effects[7].getPixel(1, 1));
        // The corner (79, 59) must be under half the brightness of (60, 30) in effect 8.
        assertTrue(brightness(effects[8].getPixel(79, 59)) < brightness(effects[8].getPixel(60, 30)) / 2);
        assertEquals(photo.getPixel(10, 30), effects[10].getPixel(10, 30), 0x030303);
        int sepia = effects[12].getPixel(10, 30);
        assertTrue(Color.red(sepia) > Color.green(sepia) && Color.green(sepia) > Color.blue(sepia));
    }

    @Test
    public void theSeekBarBlendsTheEffectWithTheOriginal() throws Exception {
        SketchActivity activity = open(0);
        // Index 7 is selected first, so the seek bar has an effect to blend with the original.
        tap(activity, 7);
        Bitmap mosaic = activity.effectBitmaps[7];
        // No idle follows, so the blend must already be shown when setProgress returns.
        activity.alphaSeekBar.setProgress(40);
        Bitmap blend = shown(activity);
        assertNotSame(mosaic, blend);
        // The blend is published as editedBitmap and is a new object; the effect keeps its own
        // size.
        assertSame(activity.editedBitmap, blend);
        assertEquals(mosaic.getWidth(), blend.getWidth());
        assertEquals(mosaic.getHeight(), blend.getHeight());
    }

    @Test
    public void theSeekBarBlendsAPhotoPickedAsAFileTurnedByItsExif() throws Exception {
        File photo = TestPhotos.write(home.getCacheDir(), "file.jpg", 80, 60);
        // A file Uri rather than the picked Uri from open(), with orientation 0.
        Intent intent = new Intent(home, SketchActivity.class).putExtra("imageUri", Uri.fromFile(photo).toString())
                .putExtra("path", photo.getPath()).putExtra("orientation", 0);
        SketchActivity activity = Robolectric.buildActivity(SketchActivity.class, intent).setup().get();
        tap(activity, 7);
        activity.alphaSeekBar.setProgress(40);
        assertNotSame(activity.effectBitmaps[7], shown(activity));

        ExifInterface exif = new ExifInterface(photo.getPath());
        // EXIF stores orientation as a string; concatenating with "" turns the constant into its
        // decimal text.
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, "" + ExifInterface.ORIENTATION_ROTATE_90);
        exif.saveAttributes();
        // Loaded after the EXIF tag is written, so the 60 by 80 result shows that UriBitmapLoader
        // turns a file Uri by its EXIF tag.
        Bitmap original = UriBitmapLoader.loadScaledBitmap(Uri.fromFile(photo), activity.getContentResolver());
        assertEquals(60, original.getWidth());
        assertEquals(80, original.getHeight());
    }

    @Test
    public void saveWritesTheEditedImageAndOpensTheEditorAndBackCloses() throws Exception {
        SketchActivity activity = open(0);
        tap(activity, 1);
        activity.findViewById(R.id.save_btn).performClick();
        // Exactly one file is expected, so nothing else may be saved in the picture home during
        // this test.
        File[] saved = new File(Util.getPictureHome()).listFiles();
        assertEquals(1, saved.length);
        // The name is "Sketch-", eight digits, an underscore, six digits and ".jpg".
        assertTrue(saved[0].getName().matches("Sketch-\\d{8}_\\d{6}\\.jpg"));
        Bitmap written = BitmapFactory.decodeFile(saved[0].getPath());
        assertEquals(80, written.getWidth());
        // The written file is effect 1, so (10, 30) is bright, as in the thumbnail test.
        assertTrue(brightness(written.getPixel(10, 30)) > 200);
        assertEquals("multi", Util.savedBy);
        assertNotNull(SketchActivity.frameSnapshot);
        // Saving also starts MainActivity, which Robolectric records instead of launching.
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        activity.findViewById(R.id.back_btn).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theSketchEffectDrawsThePhotosDarkLines() throws Exception {
        SketchActivity activity = open(0);
        // Index 11 is called directly; no tap or cache is involved.
        Bitmap sketch = SketchActivity.generateEffect(activity, 11);
        assertEquals(80, sketch.getWidth());
        assertEquals(60, sketch.getHeight());
        // Unlike the pencil sketch at index 1, this one keeps (10, 30) dark and makes (70, 30)
        // bright.
        assertTrue(brightness(sketch.getPixel(10, 30)) < 40);
        assertTrue(brightness(sketch.getPixel(70, 30)) > 150);
        assertNotEquals(sketch.getPixel(10, 30), activity.sourceBitmap.getPixel(10, 30));
    }
}
