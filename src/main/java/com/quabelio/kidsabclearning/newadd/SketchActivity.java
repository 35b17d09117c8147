/*
 * Shows a photo passed in by file path and orientation and lets the user pick one of thirteen
 * effect thumbnails. It then blends the chosen effect over the photo at an opacity set by a seek
 * bar. The first time an index is shown, its effect is computed on an AsyncTask and cached in
 * effectBitmaps; showSelectedEffect starts that task, and the task calls it again when done. Each
 * seek bar change rebuilds editedBitmap from the original, reloaded from imageUri, with the cached
 * effect drawn on top. Saving writes editedBitmap, snapshots the photo frame, opens MainActivity
 * and shows an interstitial ad if one is loaded.
 */
package com.quabelio.kidsabclearning.newadd;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.FrameLayout.LayoutParams;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.quabelio.kidsabclearning.R;
import com.quabelio.kidsabclearning.Util;
import com.quabelio.kidsabclearning.activity.MainActivity;

import java.text.SimpleDateFormat;
import java.util.Date;

import jazzy.imagetools.ImageFileUtils;
import jazzy.effect.FilterUtils;
import jazzy.effect.UriBitmapLoader;
import jazzy.effect.MaskDecoder;
import jazzy.effect.PixelFilter;

public class SketchActivity extends Activity implements View.OnClickListener {
	
	/**
	 * The decoded input photo, from which every effect is generated. It stays null if reading the
	 * extras or decoding fails in onCreate.
	 */
	Bitmap sourceBitmap;
	/**
	 * The image currently displayed and the one written on save. It starts as sourceBitmap and is
	 * later replaced by a plain effect or a blend.
	 */
	Bitmap editedBitmap;
	
	FrameLayout photoFrame;
	/**
	 * Parallel arrays with one slot per thumbnail: the container, the thumbnail image and the
	 * selection mark.
	 */
	FrameLayout[] frameLayouts;
	ImageView[] frameImages;
	ImageView[] selectIndicators;
	
	ImageView backButton;
	ImageView saveButton;
	
	HorizontalScrollView frameScrollView;
	LinearLayout scrollContainer;
	LinearLayout bottomLayout;
	FrameLayout adBarLayout;
	
	ProgressBar progressBar;
	ImageView imageView;
	SeekBar alphaSeekBar;
	
	/**
	 * Created with no looper argument in onCreate, so it is bound to the main thread. It is passed
	 * to the effects at indexes 5 to 9 and 11.
	 */
	Handler workHandler;
	Handler uiHandler;
	
	Uri imageUri;
	/**
	 * Filled on save with a drawing of photoFrame. Being public static, it stays reachable after
	 * this activity finishes.
	 */
	public static Bitmap frameSnapshot;

	View.OnClickListener frameClickListener = new FrameClickListener(this);
	
	/**
	 * Number of thumbnails and effects. addFrameItems looks up drawables pic1 through pic13 for
	 * it.
	 */
	int frameCount = 13;
	
	/**
	 * -1 means no effect has been chosen yet, and applyAlpha does nothing in that state.
	 */
	int selectedIndex = -1;
	/**
	 * Sized from frameCount when the instance is built. It must stay declared after frameCount:
	 * field initializers run in order, and an earlier declaration would see 0 and give an empty
	 * array.
	 */
	Bitmap[] effectBitmaps = new Bitmap[frameCount];
	/**
	 * Returned by generateEffect for any index outside 0 to 12.
	 */
	public Bitmap defaultBitmap;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.sketchedit);
		
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		workHandler = new Handler();
		
		backButton = findViewById(R.id.back_btn);
		saveButton = findViewById(R.id.save_btn);
		
		photoFrame = findViewById(R.id.photo_frame);
		adBarLayout = findViewById(R.id.adbar);
		progressBar = findViewById(R.id.progressBar1);
		imageView = findViewById(R.id.edited_image);
		alphaSeekBar = findViewById(R.id.seekBarAlpha);
		
		bottomLayout = findViewById(R.id.bottom_linear);
		frameScrollView = findViewById(R.id.horizontalview);
		scrollContainer = findViewById(R.id.linear_scroll);
		// Sizes here are raw pixels, not dp.
		frameScrollView.setLayoutParams(new android.widget.LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, 150));
		progressBar.setLayoutParams(new LayoutParams(120, 120, Gravity.CENTER));
		photoFrame.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
		
		// The width is a fixed 710 pixels, whatever the screen width.
		LayoutParams params = new LayoutParams(720-10, LayoutParams.WRAP_CONTENT, Gravity.CENTER);
		params.topMargin = 10;
		params.bottomMargin = 10;
		alphaSeekBar.setLayoutParams(params);
		alphaSeekBar.setPadding(30, 0, 30, 0);
		
		// Must run after scrollContainer is found above, because each thumbnail is added to it.
		addFrameItems();
		
		backButton.setOnClickListener(this);
		saveButton.setOnClickListener(this);
		
		alphaSeekBar.setOnSeekBarChangeListener(new AlphaChangeListener(this));
		
		progressBar.setVisibility(View.GONE);
		adBarLayout.setVisibility(View.GONE);
		uiHandler = new Handler(new UiHandlerCallback(this));
		// A missing extra or a failed decode is only logged, and whichever of sourceBitmap,
		// editedBitmap and imageUri was not yet set stays null.
		try {
			Bundle data = getIntent().getExtras();
			// The photo is decoded from the path and rotated by the orientation. imageUri is kept
			// separately so applyAlpha can reload the original.
			sourceBitmap = ImageFileUtils.decodeRotatedBitmap(data.getString("path"), data.getInt("orientation"));
			imageView.setImageBitmap(sourceBitmap);
			editedBitmap = sourceBitmap;
			progressBar.setVisibility(View.GONE);
			imageUri = Uri.parse(data.getString("imageUri"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		mInterstitialAd = new InterstitialAd(this);
		mInterstitialAd
				.setAdUnitId(getString(R.string.ad_id_interstitial));

		// When the ad is closed, PassIntent runs and a new ad starts loading for the next save.
		mInterstitialAd.setAdListener(new AdListener() {
			@Override
			public void onAdClosed() {
				PassIntent();
				LoadInterstitial();
			}
		});
		LoadInterstitial();
	}
	
	private void LoadInterstitial() {
		// Skips the request while one is loading or an ad is ready, so repeated calls start at
		// most one load.
		if (!mInterstitialAd.isLoading() && !mInterstitialAd.isLoaded()) {
			AdRequest adRequest = new AdRequest.Builder().build();
			mInterstitialAd.loadAd(adRequest);
		}
	}
	
	private InterstitialAd mInterstitialAd;


	class UiHandlerCallback implements Handler.Callback{
		
		final SketchActivity activity;

		UiHandlerCallback(SketchActivity activity){
			this.activity = activity;
		}
		
		@Override
		public final boolean handleMessage(Message message) {
			// Message 123 reveals the ad bar
			if(message.what == 123){
				try {
					activity.adBarLayout.setVisibility(View.VISIBLE);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// Returning false lets the Handler still run its own handleMessage after this
			// callback.
			return false;
		}
	}
	
	
	class FrameClickListener implements View.OnClickListener {
		
		final SketchActivity activity;

		FrameClickListener(SketchActivity activity) {
			this.activity = activity;
		}

		/**
		 * Checks every thumbnail on each click: the tapped one becomes selected and gets the
		 * selected mark, and every other one has its mark cleared.
		 */
		public final void onClick(View view) {
			for (int i = 0; i < activity.frameImages.length; i++) {
				if (view == activity.frameImages[i]) {
					// With selectedIndex 2, tapping thumbnail 2 again changes nothing. Tapping
					// thumbnail 5 stores 5 first, because showSelectedEffect and EffectTask both
					// read selectedIndex.
					if (i != activity.selectedIndex) {
						try {
							activity.selectedIndex = i;
							activity.selectIndicators[i].setBackgroundResource(R.drawable.selected);
							SketchActivity.showSelectedEffect(activity);
						} catch (OutOfMemoryError e) {
							e.printStackTrace();
						} catch (ArrayIndexOutOfBoundsException e) {
							e.printStackTrace();
						} catch (ActivityNotFoundException e) {
							e.printStackTrace();
						} catch (android.content.res.Resources.NotFoundException e) {
							e.printStackTrace();
						} catch (NullPointerException e) {
							e.printStackTrace();
						} catch (StackOverflowError e) {
							e.printStackTrace();
						} catch (IllegalArgumentException e) {
							e.printStackTrace();
						}
					}
				} else {
					try {
						// Resource id 0 removes the background.
						activity.selectIndicators[i].setBackgroundResource(0);
					} catch (OutOfMemoryError e) {
						e.printStackTrace();
					} catch (ArrayIndexOutOfBoundsException e) {
						e.printStackTrace();
					} catch (ActivityNotFoundException e) {
						e.printStackTrace();
					} catch (android.content.res.Resources.NotFoundException e) {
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
		}
	}
	
	
	/**
	 * doInBackground runs off the main thread and fills the cache slot for the index selected when
	 * the task was made. onPostExecute runs on the main thread and calls showSelectedEffect again,
	 * which then finds the slot filled.
	 */
	private static class EffectTask extends AsyncTask<String, String, String> {
		
		SketchActivity activity;
		final int effectIndex;

		private EffectTask(SketchActivity activity) {
			this.activity = activity;
			// The index is captured here, so a later tap that changes selectedIndex does not
			// change which cache slot this task fills.
			this.effectIndex = activity.selectedIndex;
		}

		protected String doInBackground(String... params) {
			// Runs on a background thread and reads sourceBitmap, so it must not touch views.
			this.activity.effectBitmaps[effectIndex] = SketchActivity.generateEffect(this.activity, effectIndex);
			return null;
		}
		
		protected final void onPreExecute() {
			super.onPreExecute();
			// Runs on the main thread before doInBackground, so the spinner shows for the whole
			// computation.
			this.activity.progressBar.setVisibility(View.VISIBLE);
		}

		protected final void onPostExecute(String result) {
			super.onPostExecute(result);
			this.activity.progressBar.setVisibility(View.GONE);
			// This reads the current selectedIndex, which may differ from effectIndex if another
			// thumbnail was tapped meanwhile; that index then gets its own task. If generateEffect
			// returned null, the slot is still empty and another task starts.
			SketchActivity.showSelectedEffect(this.activity);
		}
	}
	
	class AlphaChangeListener implements SeekBar.OnSeekBarChangeListener{

		final SketchActivity activity;

		AlphaChangeListener(SketchActivity activity) {
			this.activity = activity;
		}
		
		/**
		 * Also fires when showSelectedEffect calls setProgress(100), but only if the bar was not
		 * already at 100.
		 */
		public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			SketchActivity.applyAlpha(activity, progress);
		}

		public final void onStartTrackingTouch(SeekBar seekbar) {
		}

		public final void onStopTrackingTouch(SeekBar seekbar) {
		}
	}
	
	// Draws the selected effect over the original image with the given opacity, in percent
	static void applyAlpha(SketchActivity activity, int percent){
		if (activity.selectedIndex != -1) {
			try {
				Bitmap effectBitmap = activity.effectBitmaps[activity.selectedIndex];
				// A null slot means the effect is not yet computed, so nothing is drawn.
				if (effectBitmap != null) {
					try {
						// The original is reloaded from imageUri on every change and scaled to the
						// effect's size, so both bitmaps cover the same area from 0,0.
						Bitmap scaledBitmap = Bitmap.createScaledBitmap(
								UriBitmapLoader.loadScaledBitmap(activity.imageUri, activity.getContentResolver()), 
								effectBitmap.getWidth(), effectBitmap.getHeight(), true);
						
						// The blend takes its pixel config from the reloaded original.
						Bitmap mixedBitmap = Bitmap.createBitmap(effectBitmap.getWidth(), effectBitmap.getHeight(), scaledBitmap.getConfig());
						
						Canvas canvas = new Canvas(mixedBitmap);
						canvas.drawBitmap(scaledBitmap, 0f, 0f, null);
						Paint paint = new Paint();
						// Maps 0 to 100 onto 0 to 255: 50 gives (int)127.5 = 127 and 100 gives
						// 255. The original is drawn first, so at 0 only it shows, and at 100 the
						// effect is drawn fully opaque over it.
						paint.setAlpha((int) (percent * 2.55f));
						canvas.drawBitmap(effectBitmap, 0f, 0f, paint);
						
						activity.editedBitmap = mixedBitmap;
						activity.imageView.setImageBitmap(activity.editedBitmap);
					} catch (OutOfMemoryError e) {
						e.printStackTrace();
					} catch (ArrayIndexOutOfBoundsException e) {
						e.printStackTrace();
					} catch (ActivityNotFoundException e) {
						e.printStackTrace();
					} catch (android.content.res.Resources.NotFoundException e) {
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
			} catch (android.content.res.Resources.NotFoundException e) {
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
	public void onBackPressed() {
		finish();
	}

	public void onClick(View view) {
		if (view == backButton) {
			try {
				finish();
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
			} catch (ArrayIndexOutOfBoundsException e) {
				e.printStackTrace();
			} catch (ActivityNotFoundException e) {
				e.printStackTrace();
			} catch (android.content.res.Resources.NotFoundException e) {
				e.printStackTrace();
			} catch (NullPointerException e) {
				e.printStackTrace();
			} catch (StackOverflowError e) {
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			}
		} else if (view == saveButton) {
			try {
				Util.savedBy = "multi";
				// The file is written from editedBitmap, the image shown. frameSnapshot separately
				// captures photoFrame as it is drawn on screen, and is kept in a public static field.
				saveCurrentImage(true);
				// photoFrame must already be laid out. A zero width or height makes createBitmap
				// throw IllegalArgumentException, which is caught below.
				frameSnapshot = Bitmap.createBitmap(photoFrame.getWidth(), photoFrame.getHeight(), Bitmap.Config.ARGB_8888);
				Canvas canvas1 = new Canvas(frameSnapshot);
				photoFrame.draw(canvas1);
				// MainActivity is started before the ad is shown, and this activity is not
				// finished here.
				startActivity(new Intent(SketchActivity.this, MainActivity.class));
				showInterstitial();
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
			} catch (ArrayIndexOutOfBoundsException e) {
				e.printStackTrace();
			} catch (ActivityNotFoundException e) {
				e.printStackTrace();
			} catch (android.content.res.Resources.NotFoundException e) {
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

	private void showInterstitial() {
		// Without a loaded ad, PassIntent runs at once, so it runs either way: now, or after the
		// ad closes.
		if (mInterstitialAd != null && mInterstitialAd.isLoaded()) {
			mInterstitialAd.show();
		} else {
			PassIntent();
		}
	}

	private String saveCurrentImage(boolean isSaveIntent) {
		// The name is unique only to the second, so two saves within the same second get the same
		// path.
		String dateString = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
		System.out.println("[songtest] saveCurrentImage");
		String imagePath = Util.getPictureHome() + "/Sketch-" + dateString + ".jpg";

		SketchActivity activity = null;
		// The activity is handed to Util.saveImage only when isSaveIntent is true; otherwise null
		// is passed.
		if (isSaveIntent) {
			activity = this;
		}
		Log.e("sss", "sss");
		Util.saveImage(editedBitmap, imagePath, 90, activity);

		return imagePath;
	}

	private void addFrameItems(){
		frameLayouts = new FrameLayout[frameCount];
		frameImages = new ImageView[frameCount];
		selectIndicators = new ImageView[frameCount];
		
		for (int i = 0; i < frameImages.length; i++) {
			// Inflated with a null parent, so the item's root layout attributes are dropped. That
			// is why the frame's size and margins are set here in code.
			View item = getLayoutInflater().inflate(R.layout.frame_list_item, null);
			frameLayouts[i] = item.findViewById(R.id.frame);
			selectIndicators[i] = item.findViewById(R.id.select);
			frameImages[i] = item.findViewById(R.id.image);
			
			// Each thumbnail is 140 by 140 pixels with 5-pixel margins on both sides.
			LayoutParams frameParams = new LayoutParams(140, 140, Gravity.CENTER);
			frameParams.rightMargin = 5;
			frameParams.leftMargin = 5;
			frameLayouts[i].setLayoutParams(frameParams);
			frameLayouts[i].setBackgroundColor(Color.WHITE);
			
			// Resolves pic1 to pic13 by name, and a name with no matching drawable yields id 0.
			frameImages[i].setImageResource(getResources().getIdentifier("pic" + (i + 1), "drawable", getPackageName()));
			
			frameImages[i].setOnClickListener(frameClickListener);
			scrollContainer.addView(item);
		}

	}
	
	// Shows the cached effect, or computes it in the background first
	static void showSelectedEffect(SketchActivity activity){
		// For an empty slot, a task is started and the method returns; the task calls back here
		// once the slot is filled. If starting the task throws, control falls through and the
		// empty slot is shown.
		if (activity.effectBitmaps[activity.selectedIndex] == null) {
			try {
				new EffectTask(activity).execute();
				return;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// This runs before the effect is assigned. Any blend the seek bar callback builds is
		// replaced by the plain effect on the next two lines.
		activity.alphaSeekBar.setProgress(100);
		activity.editedBitmap = activity.effectBitmaps[activity.selectedIndex];
		activity.imageView.setImageBitmap(activity.editedBitmap);
	}

	// Builds the effect bitmap for the given frame index
	static Bitmap generateEffect(SketchActivity activity, int effectIndex) {
		// Index order must match the thumbnails pic1..pic13. Index 4 scales its texture mask to
		// the screen size; indexes 5 to 9 and 11 also receive workHandler.
		if (effectIndex == 0) {
			// Indexes 0 and 1 both end in pencilSketch; index 0 first passes the photo through
			// symmetricPixelFilter.
			return FilterUtils.pencilSketch(PixelFilter.symmetricPixelFilter(activity.sourceBitmap));
		} else if (effectIndex == 1) {
			return FilterUtils.pencilSketch(activity.sourceBitmap);
		} else if (effectIndex == 2) {
			return FilterUtils.sobelEdges(activity.sourceBitmap);
		} else if (effectIndex == 3) {
			return FilterUtils.ditherBitmap(activity.sourceBitmap);
		} else if (effectIndex == 4) {
			// getSize gives the display size in pixels, and the mask is scaled to it rather than
			// to the photo.
			Display display = activity.getWindowManager().getDefaultDisplay();
			Point point = new Point();
			display.getSize(point);
			return FilterUtils.blendWithTexture(activity.sourceBitmap,
					MaskDecoder.decodeScaledMask(activity.getResources(), point.x, point.y));
		} else if (effectIndex == 5) {
			return FilterUtils.embossEffect(activity, activity.workHandler, activity.sourceBitmap);
		} else if (effectIndex == 6) {
			return FilterUtils.reliefEffect(activity, activity.workHandler, activity.sourceBitmap);
		} else if (effectIndex == 7) {
			return FilterUtils.mosaicEffect(activity, activity.workHandler, activity.sourceBitmap);
		} else if (effectIndex == 8) {
			return FilterUtils.vignetteEffect(activity, activity.workHandler, activity.sourceBitmap);
		} else if (effectIndex == 9) {
			return FilterUtils.noiseEffect(activity, activity.workHandler, activity.sourceBitmap);
		}else if (effectIndex == 10) {
			return FilterUtils.oilPaint(activity.sourceBitmap);
		}else if (effectIndex == 11) {
			return FilterUtils.sketchEffect(activity, activity.workHandler, activity.sourceBitmap);
		}else if (effectIndex == 12) {
			return FilterUtils.sketchSepia(activity.sourceBitmap);
		}
		return activity.defaultBitmap;
	}
	private void PassIntent() {
	}

}
