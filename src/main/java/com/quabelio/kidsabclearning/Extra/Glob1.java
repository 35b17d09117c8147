/*
 * Static holders for two bitmaps, a URI and two name strings, readable from anywhere in the app.
 */
package com.quabelio.kidsabclearning.Extra;

import android.graphics.Bitmap;
import android.net.Uri;

public class Glob1 {
    public static Bitmap bitmap, selctingimg1;
    public static Uri uri1;
    public static String app_name = "Sketch Photo";
    public static String Edit_Folder_name = "Sketch Photo";

}
