/*
 * Reads both bitmaps into int arrays, combines them pixel by pixel, and writes the result back
 * into dst with one setPixels call. The size of dst sets the area, so src must be at least as
 * large or getPixels throws.
 */
package jazzy.imagetools;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;

import jazzy.effect.ColorBlend;

// Blends one bitmap into another of the same size, pixel by pixel.
public final class BitmapBlender {

    // dst must be mutable; it receives the result. DARKEN and MULTIPLY are supported.
    public static void blend(Bitmap src, Bitmap dst, PorterDuff.Mode mode) {
        int width = dst.getWidth();
        int height = dst.getHeight();
        int[] srcPixels = new int[width * height];
        int[] dstPixels = new int[width * height];
        src.getPixels(srcPixels, 0, width, 0, 0, width, height);
        dst.getPixels(dstPixels, 0, width, 0, 0, width, height);
        // The mode is checked for each pixel, so an unsupported mode throws at the first pixel,
        // before setPixels runs, and dst is left unchanged.
        for (int i = 0; i < dstPixels.length; i++) {
            int s = srcPixels[i];
            int d = dstPixels[i];
            if (mode == PorterDuff.Mode.DARKEN) {
                dstPixels[i] = ColorBlend.applyPorterDuffBlend(s, d);
            } else if (mode == PorterDuff.Mode.MULTIPLY) {
                // Each channel, alpha included, is the product divided by 255 with integer
                // division. For example, 128 and 200 give 25600 / 255 = 100, and 255 leaves the
                // other side's value as it is.
                dstPixels[i] = Color.argb(Color.alpha(s) * Color.alpha(d) / 255, Color.red(s) * Color.red(d) / 255,
                        Color.green(s) * Color.green(d) / 255, Color.blue(s) * Color.blue(d) / 255);
            } else {
                throw new IllegalArgumentException("Unsupported blend mode " + mode);
            }
        }
        dst.setPixels(dstPixels, 0, width, 0, 0, width, height);
    }
}
