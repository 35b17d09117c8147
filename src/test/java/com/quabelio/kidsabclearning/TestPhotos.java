/*
 * Writes two-tone JPEG files and serves one at a time through a fake content provider. It also
 * polls the main looper until a condition holds, and replaces MediaStore's bitmap loading with a
 * real decode. The gallery's photo and orientation are static, so pick sets them for every Gallery
 * instance, and each call replaces the previous photo.
 */
package com.quabelio.kidsabclearning;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import org.robolectric.Robolectric;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.function.BooleanSupplier;

/**
 * Test photos, and the gallery that hands them out as content URIs with their path and rotation.
 * With no photo, its query fails.
 */
public final class TestPhotos {
    public static final int DARK = Color.rgb(40, 60, 90);
    public static final int LIGHT = Color.rgb(230, 210, 190);

    /** A width x height JPEG: its left half DARK, its right half LIGHT. */
    public static File write(File folder, String name, int width, int height) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                // The split is at width / 2, rounded down: a width of 160 gives 80 DARK columns,
                // and a width of 5 gives 2 DARK and 3 LIGHT.
                bitmap.setPixel(x, y, x < width / 2 ? DARK : LIGHT);
            }
        }
        // The folder, such as the Sketch Photo folder, is created if absent; the result of mkdirs
        // is not checked.
        folder.mkdirs();
        File file = new File(folder, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // JPEG is lossy even at quality 100, so colours read back are near DARK and LIGHT, not
            // equal to them.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        return file;
    }

    /** Registers the gallery and returns the content URI under which it serves the photo. */
    public static Uri pick(File photo, int orientation) {
        Gallery.photo = photo;
        Gallery.orientation = orientation;
        // Registers the provider under the authority gallery; the provider never looks at the path
        // part of the returned URI.
        Robolectric.setupContentProvider(Gallery.class, "gallery");
        return Uri.parse("content://gallery/images/1");
    }

    /** Runs the main looper until done holds, for at most ten seconds. */
    public static void settle(BooleanSupplier done) throws InterruptedException {
        // Makes at most 500 polls, each with a real 20 ms sleep. On timeout it returns quietly and
        // leaves the failure to the caller's assertions.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    public static int brightness(int color) {
        // Plain mean of the three channels, alpha ignored: DARK gives 190 / 3 = 63 and LIGHT gives
        // 630 / 3 = 210.
        return (Color.red(color) + Color.green(color) + Color.blue(color)) / 3;
    }

    /**
     * Robolectric answers MediaStore's getBitmap with a blank bitmap; this decodes the picture the
     * way Android does.
     */
    @Implements(MediaStore.Images.Media.class)
    public static class MediaBitmaps {
        @Implementation
        protected static Bitmap getBitmap(ContentResolver resolver, Uri uri) throws IOException {
            // For a file URI, a missing file makes openInputStream throw FileNotFoundException;
            // for the gallery's URI, the bytes come from openFile.
            try (InputStream in = resolver.openInputStream(uri)) {
                return BitmapFactory.decodeStream(in);
            }
        }
    }

    public static class Gallery extends ContentProvider {
        static File photo;
        static int orientation;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // Every requested column gets the photo path except orientation, which gets the
            // number. With photo null, the path lookup throws NullPointerException; otherwise
            // exactly one row is returned.
            Object[] row = new Object[projection.length];
            for (int i = 0; i < projection.length; i++) {
                row[i] = projection[i].equals("orientation") ? (Object) orientation : photo.getPath();
            }
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.addRow(row);
            return cursor;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // Always returns the same photo, read-only, whatever the URI.
            return ParcelFileDescriptor.open(photo, ParcelFileDescriptor.MODE_READ_ONLY);
        }

        @Override
        public String getType(Uri uri) {
            return "image/jpeg";
        }

        /**
         * Writes are not supported: insert returns null, and delete and update report zero rows.
         */
        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
