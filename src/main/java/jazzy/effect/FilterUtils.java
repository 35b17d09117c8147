/*
 * The image effects: each one copies the source's pixels into int arrays, works on them and writes
 * them into a new ARGB_8888 bitmap of the same size. Most effects first turn the pixels into grey
 * levels with greys, and edge-aware ones read neighbours through grey, which clamps coordinates so
 * border pixels repeat the edge. All the work runs on the calling thread; sketchEffect hands its
 * source to SketchEffect.
 */
package jazzy.effect;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;

import java.util.Arrays;
import java.util.Random;

import jazzy.effects.SketchEffect;

// The Drawing screen's effects. Each returns a new bitmap of the source's size and leaves the
// source as it is.
public final class FilterUtils {

    /**
     * Neighbourhood of up to 7 x 7 pixels around each pixel, trimmed at the borders.
     */
    private static final int OIL_RADIUS = 3;
    /**
     * Intensity bins 0 to 19.
     */
    private static final int OIL_LEVELS = 20;

    // Grey, dodged by its blurred negative: flat areas go white and edges stay as pencil lines.
    public static Bitmap pencilSketch(Bitmap src) {
        int width = src.getWidth();
        int height = src.getHeight();
        // greys returns a new array, so changing it here leaves the source alone.
        int[] greys = greys(src);
        int[] blurred = new int[greys.length];
        for (int i = 0; i < greys.length; i++) {
            blurred[i] = 255 - greys[i];
        }
        // The blur works on plain 0 to 255 levels, so it must run before they are packed as
        // colours below.
        PixelFilter.gaussianBlur(blurred, width, height);
        for (int i = 0; i < greys.length; i++) {
            greys[i] = Color.rgb(greys[i], greys[i], greys[i]);
            blurred[i] = Color.rgb(blurred[i], blurred[i], blurred[i]);
        }
        // The result is read from blurred after this call.
        ColorBlend.applyColorDodgeFilter(greys, blurred, width, height);
        return toBitmap(blurred, width, height);
    }

    // Sobel edge strength as dark lines on white.
    public static Bitmap sobelEdges(Bitmap src) {
        int width = src.getWidth();
        int height = src.getHeight();
        int[] greys = greys(src);
        int[] out = new int[greys.length];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Horizontal Sobel gradient; gx and gy each range from -1020 to 1020.
                int gx = grey(greys, width, height, x + 1, y - 1) + 2 * grey(greys, width, height, x + 1, y)
                        + grey(greys, width, height, x + 1, y + 1) - grey(greys, width, height, x - 1, y - 1)
                        - 2 * grey(greys, width, height, x - 1, y) - grey(greys, width, height, x - 1, y + 1);
                int gy = grey(greys, width, height, x - 1, y + 1) + 2 * grey(greys, width, height, x, y + 1)
                        + grey(greys, width, height, x + 1, y + 1) - grey(greys, width, height, x - 1, y - 1)
                        - 2 * grey(greys, width, height, x, y - 1) - grey(greys, width, height, x + 1, y - 1);
                // A flat area gives 0 and stays white; a step from 0 to 255 gives gx = 1020, which
                // clamps to 255 and turns black.
                int level = 255 - clamp((int) Math.sqrt(gx * gx + gy * gy));
                out[y * width + x] = Color.rgb(level, level, level);
            }
        }
        return toBitmap(out, width, height);
    }

    // The grey dithered to black and white (Floyd-Steinberg error diffusion).
    public static Bitmap ditherBitmap(Bitmap src) {
        int width = src.getWidth();
        int height = src.getHeight();
        int[] levels = greys(src);
        int[] out = new int[levels.length];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int i = y * width + x;
                // Threshold at 128. The levels array is changed in place, so later pixels use the
                // error already added to them.
                int value = levels[i] < 128 ? 0 : 255;
                int error = levels[i] - value;
                out[i] = value == 0 ? Color.BLACK : Color.WHITE;
                // Error goes 7/16 right, 3/16 down-left, 5/16 down and 1/16 down-right, only to
                // pixels not yet visited. Level 100 gives 0 with error 100, so its neighbours get
                // 43, 18, 31 and 6, since integer division truncates.
                if (x + 1 < width) levels[i + 1] += error * 7 / 16;
                if (y + 1 < height) {
                    if (x > 0) levels[i + width - 1] += error * 3 / 16;
                    levels[i + width] += error * 5 / 16;
                    if (x + 1 < width) levels[i + width + 1] += error / 16;
                }
            }
        }
        return toBitmap(out, width, height);
    }

    // The mask scaled to the source and multiplied with it, channel by channel.
    public static Bitmap blendWithTexture(Bitmap src, Bitmap mask) {
        int width = src.getWidth();
        int height = src.getHeight();
        int[] pixels = pixels(src);
        // Scaled with filtering so each source pixel has a texture pixel at the same index.
        int[] texture = pixels(Bitmap.createScaledBitmap(mask, width, height, true));
        for (int i = 0; i < pixels.length; i++) {
            int c = pixels[i];
            int t = texture[i];
            // A white texture keeps the colour and black gives black; red 200 with texture 128
            // gives 25600 / 255 = 100. Alpha comes from the source alone.
            pixels[i] = Color.argb(Color.alpha(c), Color.red(c) * Color.red(t) / 255,
                    Color.green(c) * Color.green(t) / 255, Color.blue(c) * Color.blue(t) / 255);
        }
        return toBitmap(pixels, width, height);
    }

    // Grey emboss: the difference across the diagonal, around mid grey.
    public static Bitmap embossEffect(Activity activity, Handler handler, Bitmap src) {
        int width = src.getWidth();
        int height = src.getHeight();
        int[] greys = greys(src);
        int[] out = new int[greys.length];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // A flat area gives 128; a lower-right pixel 60 lighter than the upper-left one
                // gives 188.
                int level = clamp(128 + grey(greys, width, height, x + 1, y + 1) - grey(greys, width, height, x - 1, y - 1));
                out[y * width + x] = Color.rgb(level, level, level);
            }
        }
        return toBitmap(out, width, height);
    }

    // The colours raised by the grey difference to the upper-left neighbour.
    public static Bitmap reliefEffect(Activity activity, Handler handler, Bitmap src) {
        int width = src.getWidth();
        int height = src.getHeight();
        int[] pixels = pixels(src);
        int[] greys = greys(src);
        int[] out = new int[pixels.length];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int i = y * width + x;
                // Doubled grey difference; a grey of 150 next to 120 at the upper left lifts every
                // channel by 60. On the top row and left column, grey clamps the neighbour onto
                // the image.
                int lift = 2 * (greys[i] - grey(greys, width, height, x - 1, y - 1));
                int c = pixels[i];
                out[i] = Color.argb(Color.alpha(c), clamp(Color.red(c) + lift), clamp(Color.green(c) + lift),
                        clamp(Color.blue(c) + lift));
            }
        }
        return toBitmap(out, width, height);
    }

    // Square blocks, each filled with its mean colour.
    public static Bitmap mosaicEffect(Activity activity, Handler handler, Bitmap src) {
        int width = src.getWidth();
        int height = src.getHeight();
        // A 1080 x 1920 image gives blocks of 1080 / 32 = 33 pixels; the minimum of 2 covers small
        // images.
        int block = Math.max(2, Math.min(width, height) / 32);
        int[] pixels = pixels(src);
        for (int top = 0; top < height; top += block) {
            for (int left = 0; left < width; left += block) {
                int bottom = Math.min(height, top + block);
                int right = Math.min(width, left + block);
                long a = 0, r = 0, g = 0, b = 0;
                for (int y = top; y < bottom; y++) {
                    for (int x = left; x < right; x++) {
                        int c = pixels[y * width + x];
                        a += Color.alpha(c);
                        r += Color.red(c);
                        g += Color.green(c);
                        b += Color.blue(c);
                    }
                }
                // Blocks at the right and bottom edges are cut short, such as 24 wide at the end
                // of 1080 = 32 x 33 + 24, so the mean uses the real count, which is never 0.
                int count = (bottom - top) * (right - left);
                // The array is changed in place, which is fine because each block reads all its
                // pixels before writing any and blocks don't overlap.
                int mean = Color.argb((int) (a / count), (int) (r / count), (int) (g / count), (int) (b / count));
                for (int y = top; y < bottom; y++) {
                    for (int x = left; x < right; x++) {
                        pixels[y * width + x] = mean;
                    }
                }
            }
        }
        return toBitmap(pixels, width, height);
    }

    // Darker toward the corners: the corners keep a fifth of their brightness.
    public static Bitmap vignetteEffect(Activity activity, Handler handler, Bitmap src) {
        int width = src.getWidth();
        int height = src.getHeight();
        int[] pixels = pixels(src);
        double centerX = (width - 1) / 2.0;
        double centerY = (height - 1) / 2.0;
        // Squared distance from the centre to a corner, used to scale distance to 0 at the centre
        // and 1 at the corners.
        double maxDistance = centerX * centerX + centerY * centerY;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int i = y * width + x;
                // Math.max guards a 1 x 1 image, where maxDistance is 0.
                double distance = ((x - centerX) * (x - centerX) + (y - centerY) * (y - centerY)) / Math.max(1.0, maxDistance);
                // 1.0 at the centre, 0.2 at the corners and 0.6 at the middle of a square's edge,
                // so no clamp is needed.
                double factor = 1.0 - 0.8 * distance;
                int c = pixels[i];
                pixels[i] = Color.argb(Color.alpha(c), (int) (Color.red(c) * factor), (int) (Color.green(c) * factor),
                        (int) (Color.blue(c) * factor));
            }
        }
        return toBitmap(pixels, width, height);
    }

    // Random grain: each pixel brightened or darkened by up to 40 levels.
    public static Bitmap noiseEffect(Activity activity, Handler handler, Bitmap src) {
        int width = src.getWidth();
        int height = src.getHeight();
        int[] pixels = pixels(src);
        Random random = new Random();
        for (int i = 0; i < pixels.length; i++) {
            // nextInt(81) gives 0 to 80, so grain runs from -40 to 40. The same grain goes to all
            // three channels, and a new Random makes each run different.
            int grain = random.nextInt(81) - 40;
            int c = pixels[i];
            pixels[i] = Color.argb(Color.alpha(c), clamp(Color.red(c) + grain), clamp(Color.green(c) + grain),
                    clamp(Color.blue(c) + grain));
        }
        return toBitmap(pixels, width, height);
    }

    // Each pixel takes the mean colour of the most frequent intensity level around it.
    public static Bitmap oilPaint(Bitmap src) {
        int width = src.getWidth();
        int height = src.getHeight();
        int[] pixels = pixels(src);
        int[] greys = greys(src);
        int[] out = new int[pixels.length];
        int[] counts = new int[OIL_LEVELS];
        int[][] sums = new int[OIL_LEVELS][3];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                Arrays.fill(counts, 0);
                for (int[] sum : sums) {
                    Arrays.fill(sum, 0);
                }
                // Bounds clamp the window to the image, so border pixels use a smaller window that
                // always includes the pixel itself.
                for (int ny = Math.max(0, y - OIL_RADIUS); ny <= Math.min(height - 1, y + OIL_RADIUS); ny++) {
                    for (int nx = Math.max(0, x - OIL_RADIUS); nx <= Math.min(width - 1, x + OIL_RADIUS); nx++) {
                        int n = ny * width + nx;
                        // Grey 200 falls in bin 200 x 19 / 255 = 14; 255 falls in bin 19.
                        int level = greys[n] * (OIL_LEVELS - 1) / 255;
                        counts[level]++;
                        sums[level][0] += Color.red(pixels[n]);
                        sums[level][1] += Color.green(pixels[n]);
                        sums[level][2] += Color.blue(pixels[n]);
                    }
                }
                int most = 0;
                for (int level = 1; level < OIL_LEVELS; level++) {
                    // The strict comparison makes ties go to the lower bin. The chosen bin always
                    // holds at least one pixel, so the divisions below never divide by zero.
                    if (counts[level] > counts[most]) most = level;
                }
                int i = y * width + x;
                // Alpha is the centre pixel's own; the colour is the mean of the window pixels in
                // the winning bin.
                out[i] = Color.argb(Color.alpha(pixels[i]), sums[most][0] / counts[most], sums[most][1] / counts[most],
                        sums[most][2] / counts[most]);
            }
        }
        return toBitmap(out, width, height);
    }

    // The sketch of SketchEffect, run for the activity.
    public static Bitmap sketchEffect(Activity activity, Handler handler, Bitmap src) {
        try {
            return new SketchEffect(activity, handler).applySketch(src);
        } catch (Throwable e) {
            throw new RuntimeException(e);
        }
    }

    // The pencil sketch toned sepia.
    public static Bitmap sketchSepia(Bitmap src) {
        Bitmap sketch = pencilSketch(src);
        int width = sketch.getWidth();
        int height = sketch.getHeight();
        int[] pixels = pixels(sketch);
        for (int i = 0; i < pixels.length; i++) {
            // The sketch is grey, so red stands for all three channels.
            int level = Color.red(pixels[i]);
            // Level 200 gives 224, 178 and 124; only red can go past 255, so only red is clamped.
            pixels[i] = Color.rgb(clamp(level * 112 / 100), level * 89 / 100, level * 62 / 100);
        }
        return toBitmap(pixels, width, height);
    }

    private static int[] pixels(Bitmap src) {
        int[] pixels = new int[src.getWidth() * src.getHeight()];
        src.getPixels(pixels, 0, src.getWidth(), 0, 0, src.getWidth(), src.getHeight());
        return pixels;
    }

    // Grey levels 0..255 of the pixels, weighted 0.299/0.587/0.114.
    private static int[] greys(Bitmap src) {
        int[] pixels = pixels(src);
        for (int i = 0; i < pixels.length; i++) {
            int c = pixels[i];
            // Integer weights out of 1000 keep the result within 0 to 255; white gives 255000 /
            // 1000 = 255.
            pixels[i] = (Color.red(c) * 299 + Color.green(c) * 587 + Color.blue(c) * 114) / 1000;
        }
        return pixels;
    }

    // The grey level at (x, y), with the coordinates clamped to the edges.
    private static int grey(int[] greys, int width, int height, int x, int y) {
        // Out-of-range coordinates repeat the nearest edge: x = -1 reads column 0 and x = width
        // reads the last column.
        return greys[Math.max(0, Math.min(height - 1, y)) * width + Math.max(0, Math.min(width - 1, x))];
    }

    private static int clamp(int value) {
        return value < 0 ? 0 : Math.min(255, value);
    }

    private static Bitmap toBitmap(int[] pixels, int width, int height) {
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // pixels must hold at least width x height values, one row of width pixels after another.
        result.setPixels(pixels, 0, width, 0, 0, width, height);
        return result;
    }
}
