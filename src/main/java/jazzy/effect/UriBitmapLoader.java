package jazzy.effect;

import android.content.ContentResolver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.media.ExifInterface;
import android.net.Uri;

import java.io.InputStream;

// Decodes a downsampled bitmap from a URI, scales it so its longest edge is at most 1920px, and
// rotates it by the content provider's orientation column, or by a file's EXIF orientation.
// Returns null on any failure.
public final class UriBitmapLoader {

    /**
     * Returns null on any failure, including a null decode result, since every exception is caught
     * below and turned into null.
     */
    public static Bitmap loadScaledBitmap(Uri imageUri, ContentResolver contentResolver) {
        try {
            InputStream inputStream = contentResolver.openInputStream(imageUri);
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Bounds-only pass fills outWidth and outHeight without allocating pixels. It uses up
            // the stream, so the real decode opens a fresh one.
            options.inJustDecodeBounds = true;
            Rect rect = new Rect();
            BitmapFactory.decodeStream(inputStream, rect, options);

            int longestEdge = options.outWidth > options.outHeight ? options.outWidth : options.outHeight;
            options.inSampleSize = computeSampleSize(longestEdge);
            options.inJustDecodeBounds = false;
            inputStream.close();

            inputStream = contentResolver.openInputStream(imageUri);
            Bitmap decoded = BitmapFactory.decodeStream(inputStream, rect, options);
            inputStream.close();
            int longestDecodedEdge = decoded.getWidth() > decoded.getHeight() ? decoded.getWidth() : decoded.getHeight();
            // Shrinks only and never enlarges. For example, a 2500px edge gives 0.768, so
            // 2500x1600 becomes 1920x1228 after truncation.
            double scale = 1920.0 / longestDecodedEdge;
            if (scale < 1.0) {
                decoded = Bitmap.createScaledBitmap(decoded, (int) (decoded.getWidth() * scale),
                        (int) (decoded.getHeight() * scale), false);
            }

            int orientation = 0;
            String[] projection = new String[]{"orientation"};
            Cursor cursor = contentResolver.query(imageUri, projection, null, null, null);
            // With no cursor, as for a file URI, the file's EXIF orientation gives the degrees.
            // Otherwise orientation is read only when exactly one row matches. Else it stays 0 and
            // no rotation is applied.
            if (cursor == null) {
                ExifInterface exifInterface = new ExifInterface(imageUri.getPath());
                int exifOrientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                orientation = exifOrientation == ExifInterface.ORIENTATION_ROTATE_90 ? 90
                        : exifOrientation == ExifInterface.ORIENTATION_ROTATE_180 ? 180
                        : exifOrientation == ExifInterface.ORIENTATION_ROTATE_270 ? 270 : 0;
            } else if (cursor.getCount() == 1) {
                cursor.moveToFirst();
                orientation = cursor.getInt(0);
            }

            if (cursor != null)
                cursor.close();
            if (orientation != 0) {
                Matrix matrix = new Matrix();
                matrix.postRotate(orientation);
                // For 90 or 270 degrees the result has width and height swapped.
                decoded = Bitmap.createBitmap(decoded, 0, 0, decoded.getWidth(), decoded.getHeight(), matrix, true);
            }

            return decoded;
        } catch (Exception exception) {
            return null;
        }
    }

    /**
     * Halves the edge until it is at most 3840, doubling the sample each time. For example, 8000
     * goes to 4000 and then 2000, giving 4. An edge of 3840 or less, including 0, gives 1.
     */
    private static int computeSampleSize(int longestEdge) {
        int sampleSize;
        for (sampleSize = 1; longestEdge > 3840; longestEdge /= 2) {
            sampleSize *= 2;
        }

        return sampleSize;
    }
}
