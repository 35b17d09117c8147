/*
 * Runs the home screen: it picks a layout by connectivity, asks for storage permission, and wires
 * buttons that open the album, share or rate the app, or pick a gallery image for one of two
 * sketch screens. A pick under request code 20 is resolved to a file path and EXIF rotation
 * through getRealPathFromUri, queryDataColumn and getImageRotation, and SketchActivity starts at
 * once. A pick under galleryRequestCode stores the URI in fileUri and fileUriText, shows a
 * progress dialog, and OpenSketchPhotoRunnable opens Sketch_Photo_Activity 4000 ms later. A
 * permission result that leaves either storage permission missing sets askedBefore and reopens
 * permissionDialog. Back presses go to the nested EasyRatingDialog instead of closing the screen.
 */
package com.quabelio.kidsabclearning;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.media.ExifInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.quabelio.kidsabclearning.newadd.SketchActivity;

import java.io.File;

public class StartActivity extends Activity {

    LinearLayout iv_Start;
    LinearLayout iv_mywork, drawing;
    RelativeLayout btn_rateus, shareapp;
    /**
     * Public and static, so it holds whatever value the most recently created instance assigned in
     * onCreate.
     */
    public static String folderpath;


    /**
     * Built with "" + fileUri, so a null URI becomes the text "null" rather than failing.
     */
    String fileUriText;
    /**
     * Static; it is overwritten by every galleryRequestCode result.
     */
    public static Uri fileUri;

    /**
     * Not used as a request code; gallery picks are sent under galleryRequestCode or the literal
     * 20.
     */
    private static final int SKETCH_PICK = 15;
    /**
     * The request code of Sketch's gallery pick, which onActivityResult matches.
     */
    int galleryRequestCode = 11;
    /**
     * Created at the end of onCreate; onBackPressed calls it without a null check.
     */
    EasyRatingDialog easyRatingDialog;
    /**
     * Replaced on every galleryRequestCode result; each OpenSketchPhotoRunnable copies the
     * instance current when it is built, so it dismisses its own dialog even if a later pick
     * replaces this field.
     */
    ProgressDialog dialog;

    /**
     * Only ever written, with SKETCH_PICK, before the gallery pick.
     */
    int pickId;
    /**
     * Stays false until a permission result leaves a storage permission ungranted; from then on
     * permissionDialog also shows the Settings button.
     */
    private boolean askedBefore = false;
    /**
     * Assigned only in the request-code-20 branch of onActivityResult.
     */
    private Uri selectedImageUri;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fullscreen flag is set before setContentView inflates the layout.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Connected devices get startactivity and offline ones startactivity_online; both need
        // every id looked up below, including my_template for the ad callback, because the lookups
        // are used without null checks.
        if (isOnline()) {
            setContentView(R.layout.startactivity);

        } else {
            setContentView(R.layout.startactivity_online);

        }
        /////Runtime permission//////
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Marshmallow+
            if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED ||
                    checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                // Check Permissions Now
                permissionDialog();
            }

        }

        this.iv_Start = findViewById(R.id.sketch);


        // Records SKETCH_PICK and opens the picker under galleryRequestCode, so the result goes
        // through the delayed Sketch_Photo_Activity branch of onActivityResult.
        this.iv_Start.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                pickId = SKETCH_PICK;
                pickFromGallery();
            }
        });

        this.iv_mywork = findViewById(R.id.btn_myalbum);
        this.drawing = findViewById(R.id.drwaing);

        this.shareapp = findViewById(R.id.shareapp);
        this.btn_rateus = findViewById(R.id.btn_rateus);
        // Resolves to the external storage root, then "/", then the app_name string.
        folderpath = Environment.getExternalStorageDirectory() + "/" + getResources().getString(R.string.app_name);

        this.iv_mywork.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(StartActivity.this, My_Creation_Activity.class);
                startActivity(intent);

            }

        });
        // Same picker as pickFromGallery but under request code 20, which makes onActivityResult
        // resolve a file path and rotation and open SketchActivity right away.
        this.drawing.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    Intent intent = new Intent();
                    intent.setType("image/*");
                    intent.setAction(Intent.ACTION_PICK);
                    // This literal must match the requestCode == 20 check in onActivityResult.
                    startActivityForResult(intent, 20);
                }
                catch (Exception e){
                    e.printStackTrace();
                }
            }
        });


        this.shareapp.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    // The intent goes out without a chooser; if no app handles it, startActivity
                    // throws ActivityNotFoundException, which the catch below only prints.
                    String shareBody = Helper.share_string + Helper.package_name;
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_SEND);
                    intent.setType("text/plain");
                    intent.putExtra(Intent.EXTRA_TEXT, shareBody);
                    startActivity(intent);
                }
                catch (Exception e){
                    e.printStackTrace();
                }
            }
        });

        this.btn_rateus.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    // Helper.package_name is parsed as a complete URI here, while the share text
                    // above only appends it to Helper.share_string.
                    Uri uri = Uri.parse(Helper.package_name);
                    Intent gotoPlaystore = new Intent(Intent.ACTION_VIEW, uri);
                    try {
                        startActivity(gotoPlaystore);
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(getApplicationContext(), " unable to find market app", Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // Loads one native ad using the unit id in R.string.Native; only a successful load fills
        // my_template and makes it visible.
        AdLoader adLoader = new AdLoader.Builder(this, getString(R.string.Native))
                .forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
                    @Override
                    public void onUnifiedNativeAdLoaded(UnifiedNativeAd ad) {
                        TemplateView template = findViewById(R.id.my_template);
                        template.setNativeAd(ad);
                        template.setVisibility(View.VISIBLE);

                    }
                })
                .build();

        adLoader.loadAd(new AdRequest.Builder().build());
        // Built last because onBackPressed needs it, and the activity serves as the Context that
        // the dialog later finishes.
        easyRatingDialog = new EasyRatingDialog(this);

    }

    /**
     * Non-cancelable, so it can only be left through OK or, once askedBefore is set, Settings.
     */
    public void permissionDialog() {
        // Each call builds a new dialog, so every denial that reopens it shows a fresh instance.
        final Dialog dialog = new Dialog(StartActivity.this, android.R.style.Theme_DeviceDefault_Dialog_NoActionBar);
        dialog.setContentView(R.layout.permissionsdialog);
        dialog.setTitle(getResources().getString(R.string.permission));

        dialog.setCancelable(false);
        Button ok = dialog.findViewById(R.id.ok);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            @RequiresApi(api = Build.VERSION_CODES.M)
            public void onClick(View view) {
                // Request code 100 is the only one onRequestPermissionsResult handles. The dialog
                // is opened only after an API level M check, which the RequiresApi annotation
                // reflects.
                requestPermissions(new String[]{"android.permission.READ_EXTERNAL_STORAGE",
                        "android.permission.WRITE_EXTERNAL_STORAGE"}, 100);
                dialog.dismiss();
            }
        });

        // The Settings button is wired and shown only after an earlier result left a permission
        // missing.
        if (askedBefore){
            Button settings = dialog.findViewById(R.id.settings);
            settings.setVisibility(View.VISIBLE);
            settings.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Opens this app's system details screen through a package: URI built from
                    // getPackageName().
                    Intent i = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", getPackageName(), null));
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(i);
                    dialog.dismiss();
                }
            });
        }

        dialog.show();

    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        // Results with any request code other than 100 are ignored.
        switch (requestCode) {
            case 100: {

                // Both branches act the same way: whatever grantResults[0] holds, both permissions
                // are checked again, and if either is still missing the dialog reopens with
                // Settings. For example, read granted and write denied reopens it.
                if ((grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        // Marshmallow+
                        if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED ||
                                checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                            // Check Permissions Now

                            askedBefore = true;
                            permissionDialog();


                        }

                    }
                } else {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        // Marshmallow+
                        if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED ||
                                checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                            // Check Permissions Now
                            askedBefore = true;
                            permissionDialog();
                        }

                    }

                }
            }
        }
    }

    private void pickFromGallery() {

        try {
            Intent intent = new Intent();
            intent.setType("image/*");
            intent.setAction(Intent.ACTION_PICK);
            startActivityForResult(intent, galleryRequestCode);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Called from onCreate before any layout is set. A network that is only connecting counts as
     * online, and no active network counts as offline.
     */
    public boolean isOnline() {
        ConnectivityManager cm =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnectedOrConnecting();
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Nothing was picked
        if (data == null) {
            return;
        }
        // The branch is chosen by request code alone; resultCode is not checked, so only the null
        // check on data above stops a result with no image.
        if (requestCode == 20) {

            selectedImageUri = data.getData();
            // getRealPathFromUri can return null. getImageRotation then fails on new File(null)
            // inside its try and returns 0, so SketchActivity still starts, with path null and
            // orientation 0.
            String url = getRealPathFromUri(getApplicationContext(), selectedImageUri);
            int rotation = getImageRotation(getApplicationContext(), selectedImageUri, url);

            Intent intent = new Intent(getApplicationContext(), SketchActivity.class);
            // SketchActivity reads these three extras: imageUri as a string, path and orientation
            // in degrees.
            intent.putExtra("imageUri", selectedImageUri.toString());
            intent.putExtra("path", url);
            intent.putExtra("orientation", rotation);
            startActivity(intent);
            // A transition of 0, 0 disables the enter and exit animations.
            overridePendingTransition(0, 0);

        } else if (requestCode == galleryRequestCode) {
            fileUri = data.getData();

            fileUriText = "" + fileUri;

            // The dialog is stored in the field before the runnable is constructed on the next
            // step, because the runnable copies the field in its initializer.
            dialog = new ProgressDialog(StartActivity.this);
            dialog.setTitle("Please Wait");
            dialog.setMessage("Image Loading...");
            dialog.show();

            // The Handler is created on the main thread, where onActivityResult runs, so the
            // runnable runs there after a fixed 4000 ms wait.
            new Handler().postDelayed(new OpenSketchPhotoRunnable(), 4000);

        }

    }

    /**
     * Runs as the delayed second half of a galleryRequestCode result: it dismisses the waiting
     * dialog, then opens Sketch_Photo_Activity with the URI text as "path" and "save" set to
     * false.
     */
    class OpenSketchPhotoRunnable implements Runnable {
        /**
         * Captured when the runnable is built, not when it runs.
         */
        private final ProgressDialog waiting = dialog;

        public void run() {
            waiting.dismiss();
            try {
                Intent intent = new Intent(StartActivity.this, Sketch_Photo_Activity.class);
                // fileUriText is read at run time. Two picks within 4000 ms make both runnables
                // open the later URI.
                intent.putExtra("path", "" + fileUriText);
                intent.putExtra("save",false);
                startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Turns the EXIF orientation tag into degrees: ROTATE_90 gives 90, ROTATE_180 gives 180 and
     * ROTATE_270 gives 270. Normal, flipped and transposed values, a missing tag and any read
     * failure all give 0.
     */
    private static int getImageRotation(Context context, Uri imageUri, String imagePath) {
        int rotation = 0;
        int orientation = 0;

        ExifInterface exif = null;
        try {
            context.getContentResolver().notifyChange(imageUri, null);
            File imageFile = new File(imagePath);
            // EXIF is read from the file path, not through the content URI, so the result depends
            // on getRealPathFromUri having found a real file.
            exif = new ExifInterface(imageFile.getAbsolutePath());
            // A file without the tag reports ORIENTATION_NORMAL, which falls to the default case
            // and gives 0.
            orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);

            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotation = 270;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotation = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotation = 90;
                    break;
                default:
                    break;
            }

            // Logging has its own try, so a logging failure cannot replace the computed rotation.
            try {
                Log.i("RotateImage", "Exif orientation: " + orientation);
                Log.i("RotateImage", "Rotate value: " + rotation);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return rotation;
        } catch (Exception ex) {
            // Every statement that can throw here comes before the switch, so this path returns 0.
            ex.printStackTrace();
            return rotation;
        }
    }

    @SuppressLint("NewApi")
    private static String getRealPathFromUri(Context context, Uri contentUri) {
        // Document URIs are checked first because their authority decides how the document id is
        // read. The NewApi lint is suppressed because the KITKAT check guards the
        // DocumentsContract calls.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && DocumentsContract.isDocumentUri(context, contentUri)) {
            String[] split;
            if ("com.android.externalstorage.documents".equals(contentUri.getAuthority())) {
                // Ids have the form volume:relative-path. For example, "primary:Pictures/a.jpg"
                // splits into "primary" and "Pictures/a.jpg" and gives root + "/Pictures/a.jpg". A
                // volume other than primary gives null.
                split = DocumentsContract.getDocumentId(contentUri).split(":");
                if ("primary".equalsIgnoreCase(split[0])) {
                    return Environment.getExternalStorageDirectory() + "/" + split[1];
                }
                return null;
            } else if ("com.android.providers.downloads.documents".equals(contentUri.getAuthority())) {
                // The document id is parsed with Long.valueOf and appended to the public downloads
                // URI, so it must be numeric.
                return queryDataColumn(context, ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.valueOf(DocumentsContract.getDocumentId(contentUri))), null, null);
            } else {
                if (!"com.android.providers.media.documents".equals(contentUri.getAuthority())) {
                    return null;
                }
                // Ids have the form type:rowId. For example, "image:42" queries the images table
                // with _id=? bound to "42". A type other than image, video or audio leaves uri
                // null.
                split = DocumentsContract.getDocumentId(contentUri).split(":");
                String type = split[0];
                Uri uri = null;
                if ("image".equals(type)) {
                    uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                } else if ("video".equals(type)) {
                    uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                } else if ("audio".equals(type)) {
                    uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                }
                return queryDataColumn(context, uri, "_id=?", new String[]{split[1]});
            }
        } else if ("content".equalsIgnoreCase(contentUri.getScheme())) {
            // Content URIs that are not documents are queried directly for their _data column.
            return queryDataColumn(context, contentUri, null, null);
        } else {
            if ("file".equalsIgnoreCase(contentUri.getScheme())) {
                return contentUri.getPath();
            }
            return null;
        }
    }

    // Returns null when no row matches or the lookup fails
    private static String queryDataColumn(Context context, Uri contentUri, String selection, String[] selectionArgs) {
        // Projects only the _data column and reads the first row. The cursor is closed on every
        // path, including the Throwable catch.
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(contentUri, new String[]{"_data"}, selection, selectionArgs, null);
            if (cursor == null || !cursor.moveToFirst()) {
                if (cursor != null) {
                    cursor.close();
                }
                return null;
            }
            String path = cursor.getString(cursor.getColumnIndexOrThrow("_data"));
            cursor.close();
            return path;
        } catch (Throwable th) {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }


    /**
     * super.onBackPressed is not called, so back never closes this screen directly. It shows the
     * rating dialog, whose No thanks, Remind me later and cancel actions finish the activity.
     */
    @Override
    public void onBackPressed() {
        easyRatingDialog.showIfNeeded();

    }


    /**
     * Rating prompt built on an Activity context. showIfNeeded checks an optional
     * ConditionTrigger, tryShow keeps at most one AlertDialog open through mDialog, and the
     * buttons record choices in private preferences or finish the activity.
     */
    public static class EasyRatingDialog {

        /**
         * Name of the private preferences file that holds the two flags below.
         */
        private static final String PREFS_NAME = "erd_rating";
        private static final String KEY_WAS_RATED = "KEY_WAS_RATED";

        private static final String KEY_NEVER_REMINDER = "KEY_NEVER_REMINDER";


        private Dialog mDialog;
        private final Context mContext;
        private final SharedPreferences mPreferences;

        private ConditionTrigger mCondition;



        public EasyRatingDialog(Context context) {
            mContext = context;
            mPreferences = mContext.getSharedPreferences(PREFS_NAME, Activity.MODE_PRIVATE);
        }



        /**
         * With no trigger set, every call tries to show the prompt.
         */
        public void showIfNeeded() {
            if (mCondition != null) {
                if (mCondition.shouldShow()) tryShow(mContext);
            } else {
                tryShow(mContext);
            }
        }

        /**
         * Writes the flag asynchronously through apply(), then finishes mContext, which therefore
         * must be an Activity even though the constructor accepts any Context.
         */
        public void neverReminder() {
            mPreferences.edit().putBoolean(KEY_NEVER_REMINDER, true).apply();
            ((Activity)mContext).finish();
        }

        /**
         * Opens the store details page for this package in a new task, then sets KEY_WAS_RATED. If
         * startActivity throws, the flag is not written. This path does not finish the activity,
         * so a later back press shows the prompt again.
         */
        public void rateNow() {
            final String appPackageName = mContext.getPackageName();
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(intent);
            mPreferences.edit().putBoolean(KEY_WAS_RATED, true).apply();
        }

        /**
         * Only finishes the activity; nothing is stored.
         */
        public void remindMeLater() {
            ((Activity)mContext).finish();
        }

        public boolean isShowing() {
            return mDialog != null && mDialog.isShowing();
        }



        /**
         * Returns early while a dialog is showing. Any exception from building or showing the
         * dialog is caught and logged.
         */
        private void tryShow(Context context) {
            if (isShowing()) {
                return;
            }

            try {
                mDialog = createDialog(context);
                mDialog.show();

            } catch (Exception e) {
                Log.e(getClass().getSimpleName(), e.getMessage());
            }
        }

        /**
         * Back or an outside-touch cancel is routed to remindMeLater, so cancelling also finishes
         * the activity.
         */
        private Dialog createDialog(Context context) {

            final AlertDialog dialog = new AlertDialog.Builder(context)
                    .setTitle(R.string.app_name)
                    .setMessage(R.string.erd_message)
                    .setNegativeButton(R.string.erd_no_thanks, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            neverReminder();
                        }
                    })
                    .setNeutralButton(R.string.erd_remind_me_later, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            remindMeLater();
                        }
                    })
                    .setPositiveButton(R.string.erd_rate_now, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            rateNow();
                        }
                    })

                    .setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            remindMeLater();
                        }
                    })
                    .create();

            return dialog;
        }

        /**
         * Hook for showIfNeeded: returning false stops the prompt from showing.
         */
        public interface ConditionTrigger {
            boolean shouldShow();

        }
    }
}
