/*
 * Builds a lookup table once and maps every red, green and blue value of a bitmap through it,
 * keeping alpha. apply returns a new ARGB_8888 bitmap and leaves the source untouched, so one
 * filter can serve many calls.
 */
package jazzy.effect;

import android.graphics.Bitmap;
import android.graphics.Color;

// Maps each colour channel through a 256-entry table: a pencil-grey tone curve that deepens the
// mid tones and keeps black and white.
public final class ColorTableFilter {

    private final int[] table = new int[256];

    public ColorTableFilter() {
        for (int i = 0; i < 256; i++) {
            // round(255 x (i / 255)^1.5): 0 stays 0, 255 stays 255, and 128 becomes round(90.7) =
            // 91.
            table[i] = (int) Math.round(255.0 * Math.pow(i / 255.0, 1.5));
        }
    }

    public Bitmap apply(Bitmap src) {
        int width = src.getWidth();
        int height = src.getHeight();
        int[] pixels = new int[width * height];
        src.getPixels(pixels, 0, width, 0, 0, width, height);
        for (int i = 0; i < pixels.length; i++) {
            int c = pixels[i];
            // Each channel is looked up on its own, so greys stay grey and colours keep their hue
            // roughly.
            pixels[i] = Color.argb(Color.alpha(c), table[Color.red(c)], table[Color.green(c)], table[Color.blue(c)]);
        }
        // ARGB_8888 whatever the source's config.
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        result.setPixels(pixels, 0, width, 0, 0, width, height);
        return result;
    }
}
