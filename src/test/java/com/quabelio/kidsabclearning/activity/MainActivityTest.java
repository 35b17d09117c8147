/*
 * Robolectric tests of the editor that follows a save. Each test sets both screens' static
 * snapshots and the static folder path, chooses the saving screen through Util.savedBy, and builds
 * a fresh editor. The tests cover which snapshot is shown, background taps, a text sticker with
 * its paint buttons, and the size of the written file.
 */
package com.quabelio.kidsabclearning.activity;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.quabelio.kidsabclearning.R;
import com.quabelio.kidsabclearning.Sketch_Photo_Activity;
import com.quabelio.kidsabclearning.StartActivity;
import com.quabelio.kidsabclearning.StickerTextView;
import com.quabelio.kidsabclearning.Util;
import com.quabelio.kidsabclearning.newadd.SketchActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * The two snapshots differ in size and are separate instances, so assertSame shows which
     * screen's snapshot the editor took.
     */
    private final Bitmap sketchPhoto = Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888);
    private final Bitmap drawing = Bitmap.createBitmap(20, 30, Bitmap.Config.ARGB_8888);

    @Before
    public void saveFromBothScreens() {
        // Points the static folder path into the test app's files folder before each build.
        StartActivity.folderpath = new File(RuntimeEnvironment.getApplication().getFilesDir(), "Sketch Photo").getPath();
        Sketch_Photo_Activity.frameSnapshot = sketchPhoto;
        SketchActivity.frameSnapshot = drawing;
    }

    private MainActivity open(String savedBy) {
        // Set before the editor is built, because the editor uses it during setup.
        Util.savedBy = savedBy;
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private Bitmap picture(MainActivity editor) {
        return ((BitmapDrawable) ((ImageView) editor.findViewById(R.id.picture)).getDrawable()).getBitmap();
    }

    @Test
    public void opensWithThePictureOfTheScreenThatSaved() {
        // five selects Sketch_Photo_Activity's snapshot and multi selects SketchActivity's, each
        // shown as the same instance, not a copy.
        assertSame(sketchPhoto, picture(open("five")));
        assertSame(drawing, picture(open("multi")));
    }

    @Test
    public void aBackgroundTapSetsItBehindThePictureOnce() {
        MainActivity editor = open("five");
        RecyclerView backgrounds = editor.findViewById(R.id.bg_list);
        // Four backgrounds; tapping 0 then 1 leaves the frame on bg2, so the last tap wins.
        assertEquals(4, backgrounds.getAdapter().getItemCount());
        backgrounds.getChildAt(0).performClick();
        backgrounds.getChildAt(1).performClick();
        FrameLayout frame = editor.findViewById(R.id.frame);
        assertEquals(R.drawable.bg2, shadowOf(frame.getBackground()).getCreatedFromResId());

        frame.setBackground(null);
        // Tapping the selected item again does nothing, even after the frame's background was
        // cleared; only a different item sets a new background.
        backgrounds.getChildAt(1).performClick();
        assertNull(frame.getBackground());
        backgrounds.getChildAt(2).performClick();
        assertEquals(R.drawable.bg3, shadowOf(frame.getBackground()).getCreatedFromResId());
    }

    @Test
    public void aSecondEditorSetsTheBackgroundTheFirstOneTapped() {
        ((RecyclerView) open("five").findViewById(R.id.bg_list)).getChildAt(2).performClick();
        MainActivity second = open("five");
        ((RecyclerView) second.findViewById(R.id.bg_list)).getChildAt(2).performClick();
        FrameLayout frame = second.findViewById(R.id.frame);
        // The first editor's tap on item 2 does not stop this editor's own tap on item 2 from
        // setting bg3.
        assertEquals(R.drawable.bg3, shadowOf(frame.getBackground()).getCreatedFromResId());
    }

    @Test
    public void aTextStickerShowsItsTextAndTheButtonsChangeItsPaint() {
        MainActivity editor = open("five");
        editor.findViewById(R.id.text).performClick();
        // The first EditText found depth first in the dialog receives the sticker text.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) find(dialog.getWindow().getDecorView(), EditText.class)).setText("Hello");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs the dialog's positive action, which adds the sticker as the frame's second
        // child.
        shadowOf(getMainLooper()).idle();

        FrameLayout frame = editor.findViewById(R.id.frame);
        StickerTextView sticker = (StickerTextView) frame.getChildAt(1);
        assertEquals("Hello", sticker.getText());
        // getMainView gives the TextView whose paint the buttons change.
        TextView text = (TextView) sticker.getMainView();
        assertTrue(text.isShown());

        editor.findViewById(R.id.colour).performClick();
        editor.findViewById(R.id.colour).performClick();
        assertEquals(Color.WHITE, text.getCurrentTextColor());
        editor.findViewById(R.id.gradient).performClick();
        assertTrue(text.getPaint().getShader() instanceof LinearGradient);
        editor.findViewById(R.id.pattern).performClick();
        GridView patterns = editor.findViewById(R.id.patterns);
        assertEquals(View.VISIBLE, patterns.getVisibility());
        // Position 2 with no view and an id of 0 is enough to pick a pattern, which becomes a
        // BitmapShader on the text paint.
        patterns.performItemClick(null, 2, 0);
        assertTrue(text.getPaint().getShader() instanceof BitmapShader);
        editor.findViewById(R.id.font).performClick();
        // A font tap gives exactly the shared SERIF typeface instance.
        assertSame(Typeface.SERIF, text.getTypeface());
        editor.findViewById(R.id.opacity_button).performClick();
        assertEquals(View.VISIBLE, editor.findViewById(R.id.options).getVisibility());
        ((SeekBar) editor.findViewById(R.id.opacity)).setProgress(100);
        // The seek bar's progress is used directly as alpha, while the white channels are kept.
        assertEquals(Color.argb(100, 255, 255, 255), text.getCurrentTextColor());
    }

    @Test
    public void saveWritesTheComposedPictureIntoTheSketchesFolder() {
        MainActivity editor = open("multi");
        editor.findViewById(R.id.save).performClick();
        File[] saved = new File(Util.getPictureHome()).listFiles();
        assertEquals(1, saved.length);
        // Exactly one file, named like the sketch screen's saves.
        assertTrue(saved[0].getName().matches("Sketch-\\d{8}_\\d{6}\\.jpg"));
        Bitmap written = BitmapFactory.decodeFile(saved[0].getPath());
        View frame = editor.findViewById(R.id.frame);
        // The file has the frame's laid-out size, not the 20x30 snapshot's, so save renders the
        // whole frame.
        assertEquals(frame.getWidth(), written.getWidth());
        assertEquals(frame.getHeight(), written.getHeight());
    }

    /**
     * Searches depth first in preorder and returns the first view of the type, the root itself
     * included, or null if there is none.
     */
    private static View find(View view, Class<?> type) {
        if (type.isInstance(view)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
