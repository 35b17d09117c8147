/*
 * Shared helpers for the sketch screens: finding the sketches folder, saving a bitmap as a JPEG,
 * and rotating, scaling and cropping bitmaps. The resize and crop helpers build on each other, and
 * resizeAndCenterCropBitmap chains resizeBitmap and cropBitmap. savedBy is static state that one
 * screen sets and another reads.
 */
package com.quabelio.kidsabclearning;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Bitmap and file helpers shared by the sketch screens.
 */
public class Util {
    /**
     * Which screen saved last: "five" for Sketch_Photo_Activity, "multi" for SketchActivity.
     */
    public static String savedBy;

    /**
     * The sketches folder, StartActivity.folderpath, made if missing.
     */
    public static String getPictureHome() {
        File folder = new File(StartActivity.folderpath);
        // The result of mkdirs is not checked; the path comes back either way.
        folder.mkdirs();
        return folder.getPath();
    }

    /**
     * Writes the bitmap as a JPEG. Given an activity, a toast tells the user where it went.
     */
    public static void saveImage(Bitmap bitmap, String path, int quality, Activity activity) {
        // try-with-resources closes the stream whether or not compress succeeds.
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        } catch (IOException e) {
            e.printStackTrace();
            // When writing fails, the stack trace is printed and no toast is shown.
            return;
        }
        if (activity != null) {
            Toast.makeText(activity, "Saved to " + path, Toast.LENGTH_SHORT).show();
        }
    }

    public static Bitmap rotateBitmap(Bitmap bitmap, int degrees) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        // The new bitmap fits the rotated image, so a 90-degree turn of 400 x 300 gives 300 x 400;
        // true smooths the pixels.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    public static Bitmap resizeBitmap(Bitmap bitmap, int width, int height) {
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    /**
     * Scales so the longer side becomes size, keeping the aspect ratio.
     */
    public static Bitmap resizeBitmapByLongSize(Bitmap bitmap, int size) {
        // For 4000 x 3000 and size 1000, the scale is 0.25 and the result is 1000 x 750.
        float scale = (float) size / Math.max(bitmap.getWidth(), bitmap.getHeight());
        return resizeBitmap(bitmap, Math.round(bitmap.getWidth() * scale), Math.round(bitmap.getHeight() * scale));
    }

    /**
     * Scales so the shorter side becomes size, then crops the centred size x size square.
     */
    public static Bitmap resizeAndCenterCropBitmap(Bitmap bitmap, int size) {
        float scale = (float) size / Math.min(bitmap.getWidth(), bitmap.getHeight());
        // Math.max keeps rounding from leaving a side one pixel short of size. For 4000 x 3000 and
        // size 1000, this resizes to 1333 x 1000, then the crop starts at x = round(666.5 - 500) =
        // 167.
        Bitmap resized = resizeBitmap(bitmap, Math.max(size, Math.round(bitmap.getWidth() * scale)),
                Math.max(size, Math.round(bitmap.getHeight() * scale)));
        return cropBitmap(resized, size, size, new PointF(resized.getWidth() / 2f, resized.getHeight() / 2f));
    }

    /**
     * A width x height crop centred on center, shrunk to the bitmap and moved inside it.
     */
    public static Bitmap cropBitmap(Bitmap bitmap, int width, int height, PointF center) {
        int cropWidth = Math.min(width, bitmap.getWidth());
        int cropHeight = Math.min(height, bitmap.getHeight());
        // The crop is kept inside the bitmap: for an 800 x 600 bitmap, a 1000 x 500 crop at (100,
        // 300) becomes 800 x 500 at left 0, top 50.
        int left = Math.max(0, Math.min(bitmap.getWidth() - cropWidth, Math.round(center.x - cropWidth / 2f)));
        int top = Math.max(0, Math.min(bitmap.getHeight() - cropHeight, Math.round(center.y - cropHeight / 2f)));
        return Bitmap.createBitmap(bitmap, left, top, cropWidth, cropHeight);
    }
}
