/*
 * Holds two helpers. One decodes a photo from a file path into a bitmap of bounded size and hands
 * it to Util.rotateBitmap when degrees is not zero. The other copies a named asset into the cache
 * folder once and returns the cached file.
 */
package jazzy.imagetools;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.quabelio.kidsabclearning.Util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

// Decoding of picked photos and caching of bundled assets.
public final class ImageFileUtils {

    // Decodes the file with its longer side at most 1920px, as UriBitmapLoader does, then turns it
    // by degrees; for 90 or 270 the width and height swap.
    public static Bitmap decodeRotatedBitmap(String path, int degrees) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the dimensions, so a very large photo uses no pixel memory
        // before the sample size is chosen.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int longestEdge = Math.max(options.outWidth, options.outHeight);
        options.inSampleSize = 1;
        // Doubles the power-of-two sample until the longest edge is at most 3840. A 10000px photo
        // stops at 4 and decodes at about 2500px, which the scale step below brings down to 1920.
        while (longestEdge / options.inSampleSize > 3840) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        Bitmap decoded = BitmapFactory.decodeFile(path, options);

        double scale = 1920.0 / Math.max(decoded.getWidth(), decoded.getHeight());
        // Only ever shrinks: a 1000px photo gives a scale of 1.92 and is returned at its own size.
        // The (int) casts truncate.
        if (scale < 1.0) {
            decoded = Bitmap.createScaledBitmap(decoded, (int) (decoded.getWidth() * scale),
                    (int) (decoded.getHeight() * scale), true);
        }
        return degrees == 0 ? decoded : Util.rotateBitmap(decoded, degrees);
    }

    // Copies the asset into the app's cache folder unless it is there already; returns that file.
    public static File checkCachedFile(Context context, String name) throws IOException {
        File cached = new File(context.getCacheDir(), name);
        if (!cached.exists()) {
            // Resources open in order, so a missing asset throws before the cache file is created.
            // Both streams close even when the copy fails, and the IOException reaches the caller.
            try (InputStream in = context.getAssets().open(name); OutputStream out = new FileOutputStream(cached)) {
                byte[] buffer = new byte[8192];
                for (int read; (read = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, read);
                }
            }
        }
        return cached;
    }
}
