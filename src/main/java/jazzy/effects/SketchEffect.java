/*
 * Turns a bitmap into a pencil-sketch look. Two threshold passes over the input are darkened
 * together. A grayscale copy and its inverse are made, and the inverse is stack-blurred with
 * radius styleIndex. The grayscale and the blurred inverse are colour-dodged together, run through
 * a colour table, and multiplied onto the second thresholded bitmap, which is what gets returned.
 */
package jazzy.effects;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Handler;

import jazzy.effect.ColorBlend;
import jazzy.effect.ColorTableFilter;
import jazzy.effect.IntensitySettings;
import jazzy.imagetools.BaseEffect;
import jazzy.imagetools.BitmapBlender;
import jazzy.imagetools.ImageFileUtils;
import jazzy.imagetools.LineImageMaps;
import jazzy.imagetools.ThresholdFilter;

public final class SketchEffect extends BaseEffect {

    /**
     * Picks the entry from LineImageMaps.lineImagesOne and also becomes the blur radius; a value
     * of 0 or less skips the blur.
     */
    int styleIndex = 6;
    int threshold = 70;
    private Context context;

    /**
     * The activity is kept as the Context for the cached-file check in applySketch.
     */
    public SketchEffect(Activity activity, Handler handler) {
        super(activity, handler);
        this.context = activity;
    }

    /**
     * initialBitmap is read three times (two thresholds and getPixels), so it must not be recycled
     * before this call ends. Any Throwable from the helpers propagates unchanged.
     */
    public final Bitmap applySketch(Bitmap initialBitmap) throws Throwable {
        ThresholdFilter thresholdFilter = new ThresholdFilter();
        // The first threshold is the field, 70 by default; the second is fixed at 140.
        thresholdFilter.setThreshold(threshold);
        Bitmap darker01 = thresholdFilter.applyThreshold(initialBitmap);

        thresholdFilter.setThreshold(140);
        Bitmap darker02 = thresholdFilter.applyThreshold(initialBitmap);

        // darker01 is recycled right after this blend, so only darker02 may be used afterwards; it
        // receives the final multiply and is returned.
        BitmapBlender.blend(darker01, darker02, PorterDuff.Mode.DARKEN);
        darker01.recycle();

        String styleText = LineImageMaps.lineImagesOne.get(styleIndex);
        ImageFileUtils.checkCachedFile(context, styleText);

        LineConfig lineConfig = new LineConfig();
        lineConfig.strength = styleIndex;

        ColorTableFilter colorTableFilter = new ColorTableFilter();

        int width = initialBitmap.getWidth();
        int height = initialBitmap.getHeight();
        // Each pixel array holds one ARGB int per pixel; a 100x50 input gives 5000 entries.
        int len = width * height;

        int bitmapPixels[] = new int[len];
        int originalPixels[] = new int[len];

        initialBitmap.getPixels(bitmapPixels, 0, width, 0, 0, width, height);

        // Grayscale into bitmapPixels, its inverse into originalPixels
        int r, g, b, index;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                index = y * width + x;
                r = (bitmapPixels[index] >> 16) & 0xff;
                g = (bitmapPixels[index] >> 8) & 0xff;
                b = bitmapPixels[index] & 0xff;
                // The weights add up to 256 (77+151+28), so the shift by 8 divides by 256 and
                // keeps lum within 0–255. For pure red (255,0,0): 77*255 = 19635, and 19635>>8 =
                // 76.
                int lum = (77 * r + 151 * g + 28 * b) >> 8;
                bitmapPixels[index] = Color.rgb(lum, lum, lum);
                // The inverse, e.g. 76 becomes 179, is what the blur works on; the plain grayscale
                // stays in bitmapPixels for the dodge.
                lum = 255 - lum;
                originalPixels[index] = Color.rgb(lum, lum, lum);
            }
        }

        IntensitySettings levelFilter = new IntensitySettings();
        levelFilter.level = lineConfig.strength;

        int level = levelFilter.level;

        // Stack blur of the inverted pixels: horizontal pass, then vertical pass
        if (level > 0) {
            int widthMinus1 = width - 1;
            int heightMinus1 = height - 1;
            // The window spans div = 2*level+1 pixels; level 6 gives 13.
            int div = level + level + 1;

            short redAvg[] = new short[width * height];
            short greenAvg[] = new short[width * height];
            short blueAvg[] = new short[width * height];

            int srcIndex[] = new int[Math.max(width, height)];
            int hold[][];

            int t;
            short divideTable[];
            {
                // The triangular weights (level+1-|t| for t from -level to level) add up to
                // (level+1)^2, so the table turns a weighted sum into an average. The largest sum,
                // 255*(level+1)^2, is below n, so lookups stay in range. For level 6, n = 256*49 =
                // 12544.
                int n = 256 * ((level + 1) * (level + 1));

                t = 0;
                divideTable = new short[n];
                while (t < n) {
                    divideTable[t] = (short) (t / ((level + 1) * (level + 1)));
                    t++;
                }
            }

            // A ring buffer of the div pixels in the current window, one RGB triple per slot.
            hold = new int[div][3];

            int divsum = level + 1;

            int a;
            int rsum, gsum, bsum, lr, lg, lb, rr, rg, rb;
            int fromheight = 0;
            for (int h = 0; h < height; h++) {
                rsum = gsum = bsum = lr = lg = lb = rr = rg = rb = 0;

                // Builds the window for x = 0. Indices below 0 clamp to column 0, so the left edge
                // pixel is repeated. The centre and left pixels go into the l sums and the right
                // pixels into the r sums.
                t = -level;

                while (t <= level) {
                    a = originalPixels[Math.min(widthMinus1, Math.max(t, 0)) + fromheight];
                    int r0, g0, b0;

                    r0 = (a & 0xff0000) >> 16;
                    g0 = (a & 0xff00) >> 8;
                    b0 = a & 0xff;

                    hold[t + level][0] = r0;
                    hold[t + level][1] = g0;
                    hold[t + level][2] = b0;

                    int weight = divsum - Math.abs(t);
                    rsum += r0 * weight;
                    gsum += g0 * weight;
                    bsum += b0 * weight;

                    if (t > 0) {
                        rr += r0;
                        rg += g0;
                        rb += b0;
                    } else {
                        lr += r0;
                        lg += g0;
                        lb += b0;
                    }
                    t++;
                }

                t = level;

                for (int w = 0; w < width; w++) {
                    redAvg[fromheight + w] = divideTable[rsum];
                    greenAvg[fromheight + w] = divideTable[gsum];
                    blueAvg[fromheight + w] = divideTable[bsum];

                    // Removing the left sum lowers every weight on the left by one. The oldest
                    // slot then leaves the left group and is overwritten with the incoming pixel.
                    rsum -= lr;
                    gsum -= lg;
                    bsum -= lb;

                    int stackStart = (t - level + div) % div;

                    lr -= hold[stackStart][0];
                    lg -= hold[stackStart][1];
                    lb -= hold[stackStart][2];

                    // srcIndex depends only on the column, so it is filled on the first row and
                    // reused for every later row.
                    if (h == 0) {
                        // The incoming pixel is level+1 to the right, clamped to the last column;
                        // e.g. width 10, level 6, w 5 gives min(12,9) = 9.
                        srcIndex[w] = Math.min(w + level + 1, widthMinus1);
                    }
                    a = originalPixels[srcIndex[w] + fromheight];

                    hold[stackStart][0] = (a & 0xff0000) >> 16;
                    hold[stackStart][1] = (a & 0xff00) >> 8;
                    hold[stackStart][2] = (a & 0xff);

                    // The new pixel joins the right group, and the whole right group gains one
                    // weight in the running sum.
                    rsum += (rr += hold[stackStart][0]);
                    gsum += (rg += hold[stackStart][1]);
                    bsum += (rb += hold[stackStart][2]);

                    // The slot after the old centre becomes the new centre, so it moves from the
                    // right group into the left group.
                    ++t;
                    t %= div;

                    lr += hold[t % div][0];
                    lg += hold[t % div][1];
                    lb += hold[t % div][2];

                    rr -= hold[t % div][0];
                    rg -= hold[t % div][1];
                    rb -= hold[t % div][2];
                }

                fromheight += width;
            }

            // vertical
            int op, div01 = level + 1;

            for (int w = 0; w < width; ++w) {
                lr = lg = lb = rr = rg = rb = rsum = gsum = bsum = 0;
                t = -level;
                // Starting at -level rows, with Math.max(0, …), repeats the top row for the rows
                // above the image.
                fromheight = -level * width;

                while (t < div01) {
                    op = Math.max(0, fromheight) + w;
                    int r0 = redAvg[op];
                    int g0 = greenAvg[op];
                    int b0 = blueAvg[op];
                    hold[t + level][0] = r0;
                    hold[t + level][1] = g0;
                    hold[t + level][2] = b0;

                    int n = div01 - Math.abs(t);

                    rsum += (r0) * n;
                    gsum += (g0) * n;
                    bsum += (b0) * n;
                    if (t > 0) {
                        rr += r0;
                        rg += g0;
                        rb += b0;
                    } else {
                        lr += r0;
                        lg += g0;
                        lb += b0;
                    }
                    // The row offset stops growing at the last row, so windows that reach past the
                    // bottom repeat that row.
                    if (t < heightMinus1) {
                        fromheight += width;
                    }
                    ++t;
                }
                t = level;
                fromheight = w;

                for (int y = 0; y < height; y++) {
                    // Forces alpha to 255 and packs the three averages into an opaque pixel
                    // written back in place, column by column.
                    originalPixels[fromheight] = (255 << 24) | (((divideTable[rsum]) & 0xff) << 16) | (((divideTable[gsum]) & 0xff) << 8) | ((divideTable[bsum]) & 0xff);

                    rsum -= lr;
                    gsum -= lg;
                    bsum -= lb;

                    int stackStart = (t - level + div) % div;

                    lr -= hold[stackStart][0];
                    lg -= hold[stackStart][1];
                    lb -= hold[stackStart][2];

                    if (w == 0) {
                        // Row offset of the incoming pixel, level+1 rows below y and clamped to
                        // the last row. It is computed once, on column 0.
                        srcIndex[y] = Math.min(y + div01, heightMinus1) * width;
                    }

                    int pixelIndex = srcIndex[y] + w;

                    hold[stackStart][0] = redAvg[pixelIndex];
                    hold[stackStart][1] = greenAvg[pixelIndex];
                    hold[stackStart][2] = blueAvg[pixelIndex];

                    rr += redAvg[pixelIndex];
                    rsum += rr;

                    rg += greenAvg[pixelIndex];
                    gsum += rg;

                    rb += blueAvg[pixelIndex];
                    bsum += rb;

                    ++t;
                    t %= div;

                    lr += hold[t % div][0];
                    lg += hold[t % div][1];
                    lb += hold[t % div][2];

                    rr -= hold[t % div][0];
                    rg -= hold[t % div][1];
                    rb -= hold[t % div][2];

                    fromheight += width;
                }
            }

            // Runs after the blur's temporary arrays are no longer used.
            System.gc();
        }

        // Combines the grayscale with the blurred inverse. targetSketch is then built from
        // originalPixels.
        ColorBlend.applyColorDodgeFilter(bitmapPixels, originalPixels, width, height);

        Bitmap targetSketch = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        targetSketch.setPixels(originalPixels, 0, width, 0, 0, width, height);
        System.gc();

        Bitmap coloredSketch = colorTableFilter.apply(targetSketch);

        // The coloured sketch is multiplied onto darker02 and then recycled. The caller receives
        // darker02.
        BitmapBlender.blend(coloredSketch, darker02, PorterDuff.Mode.MULTIPLY);
        coloredSketch.recycle();

        System.gc();

        return darker02;
    }

}
