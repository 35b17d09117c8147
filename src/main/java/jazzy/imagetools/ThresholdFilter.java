/*
 * Holds one threshold, 128 unless set, and compares each pixel's weighted grey level against it.
 * The result goes into a new bitmap, so src is only read.
 */
package jazzy.imagetools;

import android.graphics.Bitmap;
import android.graphics.Color;

// Turns a bitmap into black and white around a grey-level threshold.
public final class ThresholdFilter {

    private int threshold = 128;

    /**
     * There is no range check. Because grey stays within 0..255, a threshold of 0 or less turns
     * every pixel white and 256 or more turns every pixel black.
     */
    public void setThreshold(int threshold) {
        this.threshold = threshold;
    }

    // A new mutable bitmap: black where the grey level is below the threshold, white elsewhere.
    public Bitmap applyThreshold(Bitmap src) {
        int width = src.getWidth();
        int height = src.getHeight();
        int[] pixels = new int[width * height];
        src.getPixels(pixels, 0, width, 0, 0, width, height);
        for (int i = 0; i < pixels.length; i++) {
            // Integer-weighted grey: pure red gives 76245 / 1000 = 76, which is black at the
            // default 128. Alpha is ignored and the output is opaque.
            int grey = (Color.red(pixels[i]) * 299 + Color.green(pixels[i]) * 587 + Color.blue(pixels[i]) * 114) / 1000;
            pixels[i] = grey < threshold ? Color.BLACK : Color.WHITE;
        }
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        result.setPixels(pixels, 0, width, 0, 0, width, height);
        return result;
    }
}
