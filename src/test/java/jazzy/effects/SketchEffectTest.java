/*
 * Runs SketchEffect.applySketch on 20 by 4 photos made of two flat halves. Reading row 2, the
 * tests fix how far the blur spreads from the edge at x = 10 and the exact greys it gives. The
 * worked numbers follow a dodge of each grey g by its blurred negative n, g * 256 / (256 - n),
 * clamped to 255.
 */
package jazzy.effects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SketchEffectTest {

    /** The sketch of a 20 x 4 photo: its left half left, its right half right. */
    private Bitmap sketchOfHalves(int left, int right) throws Throwable {
        Bitmap photo = Bitmap.createBitmap(20, 4, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 20; x++) {
            for (int y = 0; y < 4; y++) {
                photo.setPixel(x, y, x < 10 ? left : right);
            }
        }
        // A real activity provides the context, and the Handler binds to the Robolectric main
        // looper of the test thread.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        return new SketchEffect(activity, new Handler()).applySketch(photo);
    }

    @Test
    public void theBlurSpreadsAnEdgeOverSixPixelsOnly() throws Throwable {
        // Left half grey 200, right half grey 160: both above the thresholds, so only the dodge of
        // each grey by the blurred negative shows.
        Bitmap sketch = sketchOfHalves(Color.rgb(200, 200, 200), Color.rgb(160, 160, 160));

        int farLeft = sketch.getPixel(0, 2);
        int farRight = sketch.getPixel(19, 2);
        for (int x = 0; x < 20; x++) {
            int pixel = sketch.getPixel(x, 2);
            // Every row is the same, so the blur adds nothing vertically on a photo that only
            // changes along x.
            assertEquals(pixel, sketch.getPixel(x, 0));
            // Columns 0 to 3 lie beyond the blur's reach from the edge, so they keep the flat left
            // value.
            if (x <= 3) {
                assertEquals(farLeft, pixel);
            } else if (x >= 10 && x <= 15) {
                // The six columns right of the edge receive the left half's smaller negative, 55,
                // pulling them below the far-right value.
                assertTrue("x=" + x, Color.red(pixel) < Color.red(farRight));
            } else if (x >= 16) {
                assertEquals(farRight, pixel);
            }
        }
        // Far from the edge, 200 dodged by its negative 55 is 254, and 160 by 95 is 254 too.
        assertEquals(Color.rgb(254, 254, 254), farLeft);
        // 200 * 256 / 201 = 254 and 160 * 256 / 161 = 254 after truncation.
        assertEquals(Color.rgb(254, 254, 254), farRight);
        // Just left of the edge, a blurred negative above 55 pushes 200 past 255, which clamps to
        // white.
        assertEquals(Color.WHITE, sketch.getPixel(9, 2));
        // At the edge the blurred negative is (55 * 21 + 95 * 28) / 49 = 77: 160 dodged by 77 is
        // 228, and the pencil-grey curve takes that to 216.
        assertEquals(Color.rgb(216, 216, 216), sketch.getPixel(10, 2));
    }

    @Test
    public void aColourIsSketchedAsTheGreyOfItsLuminance() throws Throwable {
        // (77 * 220 + 151 * 160 + 28 * 100) >> 8 = 171.
        Bitmap colour = sketchOfHalves(Color.rgb(200, 200, 200), Color.rgb(220, 160, 100));
        // A photo already grey at the computed luminance 171 must match column by column. This
        // shows colour is reduced to that luminance before sketching.
        Bitmap grey = sketchOfHalves(Color.rgb(200, 200, 200), Color.rgb(171, 171, 171));
        for (int x = 0; x < 20; x++) {
            assertEquals("x=" + x, grey.getPixel(x, 2), colour.getPixel(x, 2));
        }
    }
}
