/*
 * Shows a photo region chosen on an earlier screen and turns it into a sketch-style image by
 * running a TensorFlow model from the assets, then lets the user blend the result over the
 * original and save it. onCreate reads the path, scale and center from the intent extras and shows
 * them in the zoomable preView. Once that image loads, initFilters builds one thumbnail per entry
 * in filters.json. Tapping a thumbnail crops originBitmap once through makeOriginImage and starts
 * an InferenceTask whose result is cached under a key built from the path, crop and model. The
 * task's result fills filteredBitmap and mixedBitmap, and the seek bar or horizontal swipes redraw
 * the blend through setAlpha. The nowProcessing flag blocks new taps until a result arrives, and
 * issketch gates the save button, which writes mixedBitmap, snapshots frm1, opens MainActivity and
 * shows an interstitial ad.
 */
package com.quabelio.kidsabclearning;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.github.ybq.android.spinkit.SpinKitView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.quabelio.kidsabclearning.Extra.Glob1;
import com.quabelio.kidsabclearning.activity.MainActivity;

import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.tensorflow.contrib.android.TensorFlowInferenceInterface;

public class Sketch_Photo_Activity extends AppCompatActivity implements View.OnClickListener {
    static {
        // Runs once when the class is first initialized, because TensorFlowInferenceInterface in
        // InferenceTask needs the native inference library loaded before any model is opened.
        System.loadLibrary("tensorflow_inference");
    }
    /**
     * Static so that the next screen can read the snapshot of frm1 taken on save without it being
     * passed through the intent.
     */
    public static Bitmap frameSnapshot;
    /**
     * Half of Filter.SQUARE_WIDTH, so 960 / 2 = 480 pixels per side for thumb-sized inference and
     * for thumbBitmap.
     */
    public static final int THUMB_BITMAP_SIZE = Filter.SQUARE_WIDTH / 2;
    /**
     * Pixel buffers shared by every InferenceTask run; doInBackground reallocates both to width *
     * height, and floatValues to three times that for colour models.
     */
    private float[] floatValues;
    private int[] intValues;
    /**
     * Null means no filter is selected; onClick compares the tapped filter with this to decide
     * between applying and deselecting.
     */
    Filter currentFilter = null;
    private List<Filter> filterList;
    FrameLayout frm1;
    private ImageView Back;
    ImageView save1;
    ImageView pictureView;
    private SeekBar seekBar;
    private SubsamplingScaleImageView preView;
    /**
     * Set true in onClick when a new filter is tapped and the cropped origin exists, and set back
     * to false if loading the photo fails; SaveClickListener only saves while it is true.
     */
    public Boolean issketch = false;
    /**
     * Path, zoom center, zoom scale and save flag come from the intent extras; the first three
     * decide both the crop in makeOriginImage and the cache key in onClick.
     */
    String originPath;
    PointF originCenter;
    Float originScale;
    Boolean originSaveNeeded;
    /**
     * originBitmap is the crop scaled so its long side is 960, filteredBitmap is the model output
     * at the same size, and mixedBitmap is the blend that is shown and saved.
     */
    Bitmap originBitmap, thumbBitmap, thumbnail, mixedBitmap = null, filteredBitmap = null;
    Bitmap originFilteredBitmap;
    /**
     * True from a filter tap until onPostExecute finishes, so onClick ignores taps while a model
     * is running.
     */
    Boolean originRotated = false, nowProcessing = false;
    private InterstitialAd mInterstitialAd1;
    Boolean save =false;

    private CacheManager cacheManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_style);
        setTitle("Sketch Effect");

        ActionBar actionBar = getSupportActionBar();

        frm1 = findViewById(R.id.frm1);
        save1 = findViewById(R.id.save1);
        save1.setOnClickListener(new SaveClickListener());


        if (actionBar != null) {
            try {
                actionBar.setDisplayHomeAsUpEnabled(true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        filterList = new ArrayList<>();
        Back = findViewById(R.id.Back);
        pictureView = findViewById(R.id.picture_view);
        preView = findViewById(R.id.pre_view);

    // The bitmap held in Glob1 is shown at once; makeOriginImage later replaces it with the
    // cropped originBitmap.
    thumbnail = Glob1.selctingimg1;
        pictureView.setImageBitmap(thumbnail);

        // Filter thumbnails are only built after the preview image has loaded, through
        // ImageEventListener.onImageLoaded.
        preView.setOnImageEventListener(new ImageEventListener());

        cacheManager = CacheManager.getInstance();

        Intent intent = getIntent();
        if (intent != null) {

            // If the intent has no extras, getExtras returns null and the NullPointerException is
            // caught here, leaving the origin fields unset.
            try {
                Bundle extras = intent.getExtras();

                originPath = extras.getString("path");
                originCenter = new PointF();
                originCenter.x = extras.getFloat("center_x");
                originCenter.y = extras.getFloat("center_y");
                originScale = extras.getFloat("scale");
                originSaveNeeded = extras.getBoolean("save");
                // Makes the preview honour the EXIF rotation of the photo file.
                preView.setOrientation(SubsamplingScaleImageView.ORIENTATION_USE_EXIF);
                preView.setImage(ImageSource.uri(originPath));
                // Restores the zoom and center from the previous screen, so the visible region is
                // the one makeOriginImage later crops.
                preView.setScaleAndCenter(originScale, originCenter);
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            } catch (ArrayIndexOutOfBoundsException e) {
                e.printStackTrace();
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            } catch (Resources.NotFoundException e) {
                e.printStackTrace();
            } catch (NullPointerException e) {
                e.printStackTrace();
            } catch (StackOverflowError e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }

        seekBar = findViewById(R.id.seekBar);
        seekBar.setOnSeekBarChangeListener(new AlphaSeekBarListener());

        Back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              Sketch_Photo_Activity.super.onBackPressed();
            }
        });

        // The ad is created and loaded in onCreate so that it is ready by the time the user saves;
        // closing it calls PassIntent1.
        mInterstitialAd1 = new InterstitialAd(this);
        mInterstitialAd1.setAdUnitId(getString(R.string.ad_id_interstitial));

        mInterstitialAd1.setAdListener(new AdListener(){
            @Override

            public void onAdClosed() {
                PassIntent1();
            }
        });

        LoadInterstitial1();
    }

    private void PassIntent1() {

    }


    private void LoadInterstitial1() {

        // Skips a new request while one is in flight or an ad is already waiting, so repeated
        // calls do not stack up loads.
        if (!mInterstitialAd1.isLoading() && !mInterstitialAd1.isLoaded()) {
            AdRequest adRequest = new AdRequest.Builder().build();
            mInterstitialAd1.loadAd(adRequest);
        }
    }

    /**
     * Falls back to PassIntent1 when no ad is ready, so the flow after saving runs whether or not
     * an ad is shown.
     */
    private void showInterstitial1() {
        if (mInterstitialAd1 != null && mInterstitialAd1.isLoaded()) {
            mInterstitialAd1.show();
        } else {
            PassIntent1();
        }
    }




    /**
     * Each JSON object becomes a Filter plus an inflated thumbnail view. Any exception ends the
     * loop, keeping only the filters added before it.
     */
    private void initFilters() {
        try {
            InputStream is = getAssets().open("filters.json");
            // Takes available() as the full length of the asset stream and reads the whole file
            // into one buffer.
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            String json = new String(buffer, "UTF-8");
            JSONArray obj = new JSONArray(json);
            LinearLayout styleContainer = findViewById(R.id.style_container);

            for (int i = 0; i < obj.length(); i++) {
                Filter filter = new Filter(obj.getJSONObject(i));
                filterList.add(filter);

                View filterView = getLayoutInflater().inflate(R.layout.filter, null);
                TextView textView = filterView.findViewById(R.id.filterText);
                textView.setText(filter.display);

                ImageView filterImage = filterView.findViewById(R.id.filterImage);
                filter.imageView = filterImage;

                filterImage.setImageBitmap(filter.thumbBitmap);
                // The view id doubles as the index into filterList, which onClick reads back with
                // v.getId().
                filterImage.setId(i);
                filterImage.setOnClickListener(this);
                styleContainer.addView(filterView);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Both filtered and mixed point at the original, so saving now writes the unfiltered crop.
     * Removing the touch listener stops swipes from changing the blend, and hiding the seek bar
     * stops it from calling setAlpha without a filter.
     */
    private void reset() {
        pictureView.setImageBitmap(originBitmap);
        mixedBitmap = originBitmap;
        filteredBitmap = originBitmap;
        pictureView.setOnTouchListener(null);
        seekBar.setVisibility(View.INVISIBLE);
    }

    /**
     * Builds a name such as Sketch- followed by a yyyyMMdd_HHmmss stamp and .jpg in the picture
     * folder given by Util, writes mixedBitmap at JPEG quality 90 and returns the path. The
     * activity is passed to Util.saveImage only when isActivity is true, otherwise null.
     */
    private String saveCurrentImage(boolean isActivity) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss");

        String currentDateandTime = sdf.format(new Date());
        System.out.println("[songtest] saveCurrentImage");
        String fileName = Util.getPictureHome() + "/Sketch-" + currentDateandTime + ".jpg";
        Sketch_Photo_Activity activity = null;
        if (isActivity)
            activity = this;
        Log.e("sss", "sss");
        Util.saveImage(mixedBitmap, fileName, 90, activity);
        return fileName;
    }


    @Override
    public void onBackPressed() {

        super.onBackPressed();

    }

    /**
     * Puts the plain thumbnail back on the previously selected filter, then draws check.png over a
     * copy of the new filter's thumbnail at alpha 157 of 255, about 62 percent, to mark it as
     * selected.
     */
    private void selectFilter(Filter filter) {

        if (currentFilter != null) {
            try {
                currentFilter.imageView.setImageBitmap(currentFilter.thumbBitmap);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        currentFilter = filter;

        try {
            InputStream inputStream = getAssets().open("check.png");
            Bitmap thumb = filter.thumbBitmap;
            Bitmap check = BitmapFactory.decodeStream(inputStream);
            inputStream.close();

            // Draws on a new bitmap so that filter.thumbBitmap stays unmarked and can be restored
            // when another filter is chosen.
            Bitmap bitmapOverlay = Bitmap.createBitmap(thumb.getWidth(), thumb.getHeight(), thumb.getConfig());
            Canvas canvas = new Canvas(bitmapOverlay);

            canvas.drawBitmap(thumb, 0.0f, 0.0f, null);
            Paint paint = new Paint();
            paint.setAlpha(157);
            canvas.drawBitmap(check, 0.0f, 0.0f, paint);

            filter.imageView.setImageBitmap(bitmapOverlay);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a fresh bitmap the size of originBitmap, draws the original and then filteredBitmap
     * over it with the given paint alpha. Alpha 0 shows only the original and 255 only the filter.
     * filteredBitmap must match the original's size, which postProcess ensures, and currentFilter
     * must be set, because the alpha is stored on it and restored the next time that filter is
     * applied.
     */
    private void setAlpha(int alpha) {
        mixedBitmap = Bitmap.createBitmap(originBitmap.getWidth(), originBitmap.getHeight(), originBitmap.getConfig());
        Canvas canvas = new Canvas(mixedBitmap);
        canvas.drawBitmap(originBitmap, 0.0f, 0.0f, null);
        Paint paint = new Paint();
        paint.setAlpha(alpha);
        canvas.drawBitmap(filteredBitmap, 0.0f, 0.0f, paint);
        pictureView.setImageBitmap(mixedBitmap);
        currentFilter.alpha = alpha;
    }

    private void setSeekBarAlpha(int alpha) {
        seekBar.setProgress(alpha);
    }

    /**
     * Turns horizontal swipes on the picture into seek bar changes, one step per 3 pixels moved.
     * For example, at progress 200 a distance of 90 gives 200 - 30 = 170, shown as 170 * 100 / 255
     * = 66%.
     */
    private void updatePicture() {
        pictureView.setOnTouchListener(new SwipeTouchListener(getBaseContext()) {
            private static final float RATE = 3.0f;

            @Override
            public void onSwipeLeft(float distanceMoved) {
                setProgress(distanceMoved);
            }

            @Override
            public void onSwipeRight(float distanceMoved) {
                setProgress(distanceMoved);
            }

            @Override
            public void onSwipeEnd() {
                TextView textView = findViewById(R.id.mixed_text);
                textView.setVisibility(View.GONE);
            }

            private void setProgress(float distanceMoved) {
                TextView textView = findViewById(R.id.mixed_text);
                textView.setVisibility(View.VISIBLE);
                // Clamped to 0..255, the range Paint.setAlpha accepts.
                int progress = seekBar.getProgress() - (int) (distanceMoved / RATE);
                if (progress < 0)
                    progress = 0;
                if (progress > 255)
                    progress = 255;
                textView.setText(progress * 100 / 255 + "%");
                // Changing the seek bar fires AlphaSeekBarListener, which calls setAlpha, so each
                // swipe step redraws the blend.
                seekBar.setProgress(progress);
            }
        });
    }

    /**
     * Runs only while originBitmap is null, so the crop is made once per screen. The crop size is
     * the preview size divided by the scale: a 1080x1440 view at scale 2 gives a 540x720 region
     * around originCenter. That region is scaled so its long side is 960, and a 480-pixel center
     * crop of it becomes thumbBitmap.
     */
    public void makeOriginImage() {


        if (originBitmap == null) {
            try {
                int cropWidth = (int) (preView.getWidth() / originScale);
                int cropHeight = (int) (preView.getHeight() / originScale);
                Bitmap bitmap = null;
                try {
                    // An IOException leaves bitmap null, which the check below reports.
                    bitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(), Uri.parse(originPath));
                } catch (IOException e) {
                    e.printStackTrace();
                }
                Bitmap bitmap2 = bitmap;

                if (bitmap != bitmap2)
                    try {
                        originRotated = true;
                        bitmap.recycle();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                // Returning here leaves originBitmap null, and onClick checks for that after
                // calling this method.
                if (bitmap == null)
                    try {
                        Toast.makeText(this, "Fail to load image", Toast.LENGTH_LONG).show();
                        return;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                originBitmap = Util.resizeBitmapByLongSize(Util.cropBitmap(bitmap, cropWidth, cropHeight, originCenter), Filter.SQUARE_WIDTH);
                thumbBitmap = Util.resizeAndCenterCropBitmap(originBitmap, THUMB_BITMAP_SIZE);
                preView.setVisibility(View.GONE);
                pictureView.setImageBitmap(originBitmap);
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            } catch (ArrayIndexOutOfBoundsException e) {
                e.printStackTrace();
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            } catch (Resources.NotFoundException e) {
                e.printStackTrace();
            } catch (NullPointerException e) {
                e.printStackTrace();
            } catch (StackOverflowError e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }

    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    @Override
    public void onClick(View v) {
        // The id is the filter's index, set in initFilters.
        int position = v.getId();
        if (position < 0 || position > filterList.size() || nowProcessing)
            return;
        try {
            Filter filter = filterList.get(position);
            // Tapping a different filter starts inference, and tapping the selected one again
            // deselects it.
            if (filter != currentFilter) {
                nowProcessing = true;
                selectFilter(filter);

                // Joins the path, scale, center, filter name and version with "//", so a different
                // crop or a new model version misses the cache instead of reusing an old result.
                String cacheKey = originPath + "//" + originScale.toString() + "//" + originCenter.toString() + "//" + filter.name + "//" + filter.version;
                issketch=true;
                if (originBitmap == null) {
                    makeOriginImage();
                }
                // A photo that fails to load leaves nothing to filter or save.
                if (originBitmap == null) {
                    issketch = false;
                    nowProcessing = false;
                    return;
                }

                // isThumb is false, so preProcess picks the rect or square model from the bitmap's
                // shape.
                InferenceTask task = new InferenceTask(filter, originBitmap, pictureView, false);
                task.execute(cacheKey);
            } else {
                // Deselecting shows the plain thumbnail again and reset() puts the unfiltered crop
                // back on screen.
                currentFilter.imageView.setImageBitmap(currentFilter.thumbBitmap);
                currentFilter = null;
                reset();
            }
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        } catch (ArrayIndexOutOfBoundsException e) {
            e.printStackTrace();
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (StackOverflowError e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Only onImageLoaded does anything: once the preview image has loaded, the filter strip is
     * built.
     */
    class ImageEventListener implements SubsamplingScaleImageView.OnImageEventListener {
        @Override
        public void onImageLoaded() {
            initFilters();
        }

        @Override
        public void onReady() {
        }

        @Override
        public void onImageLoadError(Exception e) {

        }

        @Override
        public void onTileLoadError(Exception e) {

        }

        @Override
        public void onPreviewReleased() {

        }

        @Override
        public void onPreviewLoadError(Exception e) {

        }
    }

    /**
     * One entry of filters.json. name and version pick both the thumbnail asset,
     * name-v<version>-thumb.jpg center-cropped to 200 pixels, and the model files. color decides
     * whether the model takes RGB or grey input. alpha remembers the blend strength and starts at
     * 255, the full effect.
     */
    private class Filter {

        private static final String pathPrefix = "file:///android_asset/";
        /**
         * Width every model input is scaled to; rect models take 960x540 and square models
         * 960x960.
         */
        public static final int SQUARE_WIDTH = 960;
        public String name, version, display, color;
        public Bitmap thumbBitmap;
        public ImageView imageView;
        public int alpha = 255;

        public Filter(JSONObject obj) {
            try {
                name = obj.getString("name");
                version = obj.getString("version");
                display = obj.getString("display");
                color = obj.getString("color");
                InputStream is = getAssets().open(name + "-v" + version + "-thumb.jpg");
                thumbBitmap = Util.resizeAndCenterCropBitmap(BitmapFactory.decodeStream(is), 200);
                is.close();
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        public String getPath(int type) {
            String suffix = null;
            if (type == 1)
                suffix = "rect";
            else if (type == 2)
                suffix = "square";
            else if (type == 3)
                suffix = "thumb";
            else
                return null;

            return pathPrefix + name + "-" + suffix + "-v" + version + ".pb";
        }

    }

    /**
     * A single model run. doInBackground first checks the cache. On a miss, preProcess picks the
     * model and input size, the pixels are turned into floats and fed in, the output is packed
     * back into pixels, and postProcess restores the orientation and size. onPostExecute then
     * shows the result and makes it the base for blending.
     */
    private class InferenceTask extends AsyncTask<String, Integer, Boolean> {
        private static final String INPUT_NODE = "deepsketch/input";
        private static final String OUTPUT_NODE = "deepsketch/output";
        private Filter filter;
        private Bitmap origin;
        private ImageView view;
        private TensorFlowInferenceInterface inferenceInterface;
        /**
         * Starts at 0 and is set to 3 by the constructor for thumbnails, or to 1 or 2 by
         * preProcess.
         */
        private int type;
        private Bitmap input, output, result;
        private int width, height;
        private boolean rotated;

        private long start, end, elapsed; // variables to calculate processing time

        public InferenceTask(Filter filter, Bitmap origin, ImageView view, Boolean isThumb) {
            this.filter = filter;
            this.origin = origin;
            this.view = view;
            if (isThumb)
                type = 3;
        }

        /**
         * Expects input to be origin already, which doInBackground sets. A portrait bitmap is
         * rotated 90 degrees so it is wider than tall. If the height is then 540 or less the rect
         * model is used at 960x540, otherwise the square model at 960x960. For example, a 720x960
         * crop is rotated to 960x720, and since 720 > 540 it is resized to 960x960.
         */
        private void preProcess() {
            if (type == 3) {
                try {
                    input = origin;
                    width = THUMB_BITMAP_SIZE;
                    height = THUMB_BITMAP_SIZE;
                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                } catch (ArrayIndexOutOfBoundsException e) {
                    e.printStackTrace();
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                } catch (Resources.NotFoundException e) {
                    e.printStackTrace();
                } catch (NullPointerException e) {
                    e.printStackTrace();
                } catch (StackOverflowError e) {
                    e.printStackTrace();
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }
            } else {
                try {

                    System.out.println("[songtest] o-w:" + origin.getWidth() + ", o-h:" + origin.getHeight());
                    if (origin.getWidth() < origin.getHeight()) {
                        input = Util.rotateBitmap(origin, 90);
                        rotated = true;
                    }

                    System.out.println("[songtest] i-w:" + origin.getWidth() + ", i-h:" + origin.getHeight());
                    width = Filter.SQUARE_WIDTH;

                    // Images no taller than 540 after the rotation fit the 16:9 rect model; taller
                    // ones are stretched to a square.
                    if (input.getHeight() <= 540) {
                        try {
                            height = Filter.SQUARE_WIDTH * 9 / 16;
                            type = 1; // full screen going to 960x540
                            if (input.getHeight() != height || input.getWidth() != Filter.SQUARE_WIDTH)
                                input = Util.resizeBitmap(input, Filter.SQUARE_WIDTH, Filter.SQUARE_WIDTH * 9 / 16);
                        } catch (OutOfMemoryError e) {
                            e.printStackTrace();
                        } catch (ArrayIndexOutOfBoundsException e) {
                            e.printStackTrace();
                        } catch (ActivityNotFoundException e) {
                            e.printStackTrace();
                        } catch (Resources.NotFoundException e) {
                            e.printStackTrace();
                        } catch (NullPointerException e) {
                            e.printStackTrace();
                        } catch (StackOverflowError e) {
                            e.printStackTrace();
                        } catch (IllegalArgumentException e) {
                            e.printStackTrace();
                        }
                    } else {
                        try {
                            height = Filter.SQUARE_WIDTH;
                            type = 2; // m x m
                            if (input.getHeight() != height || input.getWidth() != Filter.SQUARE_WIDTH)
                                input = Util.resizeBitmap(input, Filter.SQUARE_WIDTH, Filter.SQUARE_WIDTH);
                        } catch (OutOfMemoryError e) {
                            e.printStackTrace();
                        } catch (ArrayIndexOutOfBoundsException e) {
                            e.printStackTrace();
                        } catch (ActivityNotFoundException e) {
                            e.printStackTrace();
                        } catch (Resources.NotFoundException e) {
                            e.printStackTrace();
                        } catch (NullPointerException e) {
                            e.printStackTrace();
                        } catch (StackOverflowError e) {
                            e.printStackTrace();
                        } catch (IllegalArgumentException e) {
                            e.printStackTrace();
                        }
                    }
                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                } catch (ArrayIndexOutOfBoundsException e) {
                    e.printStackTrace();
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                } catch (Resources.NotFoundException e) {
                    e.printStackTrace();
                } catch (NullPointerException e) {
                    e.printStackTrace();
                } catch (StackOverflowError e) {
                    e.printStackTrace();
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }
            }
            Log.e("preProcess", "preProcess: " + filter.getPath(type));
            // Opens the model chosen by type from the assets on every run.
            inferenceInterface = new TensorFlowInferenceInterface(getAssets(), filter.getPath(type));
        }

        /**
         * Thumbnail output is just scaled to 200x200. Otherwise a rotated input is rotated back by
         * -90 degrees and the output is scaled to the origin's size, so setAlpha can draw it
         * exactly over originBitmap; a 960x960 output for a 720x960 origin becomes 720x960 again.
         */
        private void postProcess() {
            if (type == 3) {
                try {
                    result = Util.resizeBitmap(output, 200, 200);
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (rotated)
                try {
                    output = Util.rotateBitmap(output, -90);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            result = Util.resizeBitmap(output, origin.getWidth(), origin.getHeight());
        }

        @Override
        protected Boolean doInBackground(String... param) {

            boolean success = true;
            String cacheKey = param[0];
            // A cache hit skips the model entirely and hands the stored bitmap to onPostExecute.
            Bitmap bm = cacheManager.getBitmap(cacheKey);
            if (bm != null) {
                result = bm;
                return success;
            }

            rotated = false;
            input = origin;
            preProcess();
            intValues = new int[width * height];
            // Reads exactly width x height pixels with a row stride of width, which relies on
            // preProcess having sized input to those dimensions.
            input.getPixels(intValues, 0, width, 0, 0, width, height);

            // Colour models get three interleaved floats per pixel in 0..255. Grey models get one
            // luminance value weighted 0.299, 0.587 and 0.114, so pure red gives 0.299 * 255 =
            // 76.245.
            if (filter.color.equals("color")) {
                System.out.println("[songtest] filter.color == color");
                floatValues = new float[width * height * 3];
                for (int i = 0; i < intValues.length; ++i) {
                    final int val = intValues[i];
                    // Bits 16-23 hold red, 8-15 green and 0-7 blue; the alpha byte is dropped.
                    floatValues[i * 3] = (val >> 16) & 0xFF;
                    floatValues[i * 3 + 1] = (val >> 8) & 0xFF;
                    floatValues[i * 3 + 2] = (val & 0xFF);
                }
                inferenceInterface.feed(INPUT_NODE, floatValues, 1, height, width, 3);
            } else {
                floatValues = new float[width * height];
                for (int i = 0; i < intValues.length; ++i) {
                    final int val = intValues[i];
                    floatValues[i] = 0.299f * Color.red(val) + 0.587f * Color.green(val) + 0.114f * Color.blue(val);
                }
                inferenceInterface.feed(INPUT_NODE, floatValues, 1, height, width, 1);
            }
            inferenceInterface.run(new String[]{OUTPUT_NODE}, false);
            // The output goes back into the same floatValues array, so it is read with the same
            // element count as the input.
            inferenceInterface.fetch(OUTPUT_NODE, floatValues);
            if (filter.color.equals("color")) {
                try {
                    for (int i = 0; i < intValues.length; ++i) {
                        // Each output channel is truncated to an int and packed back with a fully
                        // opaque alpha byte.
                        intValues[i] =
                                0xFF000000
                                        | ((int) (floatValues[i * 3]) << 16)
                                        | ((int) (floatValues[i * 3 + 1]) << 8)
                                        | ((int) (floatValues[i * 3 + 2]));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    // Grey output is copied into red, green and blue alike, giving a neutral grey
                    // pixel.
                    for (int i = 0; i < intValues.length; ++i)
                        intValues[i] =
                                0xFF000000
                                        | ((int) (floatValues[i]) << 16)
                                        | ((int) (floatValues[i]) << 8)
                                        | ((int) (floatValues[i]));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            output.setPixels(intValues, 0, width, 0, 0, width, height);
            System.out.println("[songtest] inferencing succeeded");
            postProcess();
            // Stores the final, origin-sized result so a repeat of the same filter on the same
            // crop skips the model.
            cacheManager.setBitmap(cacheKey, result);
            return success;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Thumbnail runs show no spinner; only a full-image run displays the progress circle.
            if (type != 3) {
                try {
                    start = System.currentTimeMillis(); // capture current time to calculate processing time

                    SpinKitView progress_circle = findViewById(R.id.progress_circle);
                    progress_circle.setProgress((int) start);
                    progress_circle.setVisibility(View.VISIBLE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
        }

        @Override
        protected void onPostExecute(Boolean success) {
            // A thumbnail result replaces the filter's thumbnail and returns before any of the
            // main-image state below is touched.
            if (type == 3) {
                try {
                    filter.thumbBitmap = result;
                    view.setImageBitmap(result);
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // hide progress circle view
            findViewById(R.id.progress_circle).setVisibility(View.GONE);

            view.setImageBitmap(result);
            // The result becomes the base for blending, and mixedBitmap starts as the pure filter
            // until setAlpha redraws it.
            originFilteredBitmap = result;
            filteredBitmap = result;
            mixedBitmap = result;
            // Showing the seek bar and installing the swipe listener only now means blending is
            // possible only after a filter result exists.
            seekBar.setVisibility(View.VISIBLE);
            save=true;
            updatePicture();
            // Cleared here so that onClick accepts the next filter tap.
            nowProcessing = false;
            // setProgress calls onProgressChanged, and so setAlpha, only when the value actually
            // changes; an unchanged value is blended here.
            if (seekBar.getProgress() == filter.alpha)
                setAlpha(filter.alpha);
            setSeekBarAlpha(filter.alpha);

            // processing time
            elapsed = end - start;

            Bundle bundle = new Bundle();
            bundle.putString("filter_name", filter.name);
            bundle.putString("filter_version", filter.version);
            bundle.putString("process_time", String.valueOf(elapsed));
        }

    }

    /**
     * Every progress change, whether from dragging, a swipe or setSeekBarAlpha, redraws the blend
     * through setAlpha.
     */
    class AlphaSeekBarListener implements SeekBar.OnSeekBarChangeListener {

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            setAlpha(progress);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    }


    /**
     * Writes the JPEG first, then copies the current look of frm1 into frameSnapshot, starts
     * MainActivity and finally shows the interstitial. Without an applied effect it only shows a
     * toast.
     */
    class SaveClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
          if (issketch){
              Util.savedBy = "five";
              saveCurrentImage(true);
              // Sized to frm1's current width and height, so frm1 must already be laid out; the
              // snapshot stays in the static field for the next screen.
              frameSnapshot = Bitmap.createBitmap(frm1.getWidth(), frm1.getHeight(), Bitmap.Config.ARGB_8888);
              Canvas canvas = new Canvas(frameSnapshot);
              frm1.draw(canvas);
              startActivity(new Intent(Sketch_Photo_Activity.this, MainActivity.class));
              showInterstitial1();
          }
          else {
              Toast.makeText(Sketch_Photo_Activity.this, "Please Apply Effect First", Toast.LENGTH_SHORT).show();
          }

        }
    }
}
