/*
 * Shows the last saved sketch over a chosen background, lets the user add text stickers and
 * restyle the newest one, then flattens the frame into a new JPEG. onCreate wires up the picture,
 * the background strip, the pattern grid and seven buttons, and onClick routes the button taps.
 * askForText replaces the sticker field, so each style button acts only on the latest text, while
 * save draws the frame with all its children. Colours, gradients and fonts cycle through fixed
 * tables, and their counters carry over from one sticker to the next.
 */
package com.quabelio.kidsabclearning.activity;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quabelio.kidsabclearning.R;
import com.quabelio.kidsabclearning.Sketch_Photo_Activity;
import com.quabelio.kidsabclearning.StickerAdapter;
import com.quabelio.kidsabclearning.StickerTextView;
import com.quabelio.kidsabclearning.Util;
import com.quabelio.kidsabclearning.newadd.SketchActivity;
import com.quabelio.kidsabclearning.other.BgItemClickListener;
import com.quabelio.kidsabclearning.other.ShaderPatterns;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Editor opened after a save: the saved picture with a background behind it and text stickers
 * over it, saved again as one picture.
 */
public class MainActivity extends AppCompatActivity implements BgItemClickListener, View.OnClickListener {
    /**
     * Background choices, shown in this order in the horizontal strip.
     */
    private static final int[] BACKGROUNDS = {R.drawable.bg1, R.drawable.bg2, R.drawable.bg3, R.drawable.bg4};
    private static final int[] COLORS = {Color.BLACK, Color.WHITE, Color.RED, Color.BLUE, Color.GREEN, Color.YELLOW};
    private static final Typeface[] TYPEFACES = {Typeface.SERIF, Typeface.MONOSPACE, Typeface.SANS_SERIF,
            Typeface.DEFAULT_BOLD};
    /**
     * Gradient positions 0 to 13 of setColorCombinationShaderAddText, one for each
     * ColorCombinations method.
     */
    private static final int GRADIENT_COUNT = 14;

    FrameLayout frame;
    SeekBar opacitySeekBar;
    LinearLayout optionsLayout;
    GridView patternGrid;
    /**
     * The newest text only; earlier stickers stay in the frame but can no longer be restyled.
     */
    StickerTextView sticker;
    /**
     * Counters that only grow and are taken modulo their table length, so repeated taps cycle
     * through the choices.
     */
    int colorIndex, gradientIndex, typefaceIndex;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        frame = findViewById(R.id.frame);
        opacitySeekBar = findViewById(R.id.opacity);
        optionsLayout = findViewById(R.id.options);
        patternGrid = findViewById(R.id.patterns);

        // "five" is Sketch_Photo_Activity's save, "multi" SketchActivity's.
        Bitmap picture = "multi".equals(Util.savedBy) ? SketchActivity.frameSnapshot : Sketch_Photo_Activity.frameSnapshot;
        ((ImageView) findViewById(R.id.picture)).setImageBitmap(picture);

        ArrayList<BgList> backgrounds = new ArrayList<>();
        for (int background : BACKGROUNDS) {
            backgrounds.add(new BgList(background));
        }
        RecyclerView bgList = findViewById(R.id.bg_list);
        bgList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        // The activity is passed as the listener, so a tap on a background comes back as
        // onBgItemClick.
        bgList.setAdapter(new BgListAdapter2(backgrounds, this, this));

        // Resource ids in ShaderPatterns order, so a grid position is also a setshader position.
        int[] patterns = new int[ShaderPatterns.patterns.size()];
        for (int i = 0; i < patterns.length; i++) {
            patterns[i] = ShaderPatterns.patterns.get(i).getResourceId();
        }
        patternGrid.setAdapter(new StickerAdapter(this, R.layout.sticker_item, patterns));
        patternGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Applies the tapped pattern to the newest sticker.
                sticker.setshader(position, true);
            }
        });

        for (int id : new int[]{R.id.text, R.id.colour, R.id.gradient, R.id.pattern, R.id.font, R.id.opacity_button,
                R.id.save}) {
            findViewById(id).setOnClickListener(this);
        }
    }

    @Override
    public void onBgItemClick(int imgId) {
        frame.setBackgroundResource(imgId);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.text) {
            askForText();
        } else if (id == R.id.save) {
            save();
        } else if (sticker != null) {
            // The other buttons change the last added text.
            if (id == R.id.colour) {
                // With six colours, the seventh tap has colorIndex 6, and 6 % 6 picks BLACK again.
                sticker.settextcolor(COLORS[colorIndex++ % COLORS.length]);
            } else if (id == R.id.gradient) {
                // The modulo keeps the position between 0 and 13.
                sticker.setColorCombinationShaderAddText(gradientIndex++ % GRADIENT_COUNT, true);
            } else if (id == R.id.pattern) {
                // This only shows or hides the grid; a pattern is applied when a grid item is
                // tapped.
                patternGrid.setVisibility(patternGrid.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
            } else if (id == R.id.font) {
                sticker.settypeface(TYPEFACES[typefaceIndex++ % TYPEFACES.length]);
            } else if (id == R.id.opacity_button) {
                sticker.setTextOpacity();
            }
        }
    }

    private void askForText() {
        final EditText input = new EditText(this);
        new AlertDialog.Builder(this)
                .setTitle("Text")
                .setView(input)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // OK always makes a new sticker, even for empty text, and moves the
                        // sticker field to it.
                        sticker = new StickerTextView(MainActivity.this, opacitySeekBar, optionsLayout);
                        // Full width and 300 pixels high, added last, so it sits on top of the
                        // picture and of earlier stickers.
                        frame.addView(sticker, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, 300));
                        sticker.settext(input.getText().toString());
                    }
                })
                .setNegativeButton("Cancel", null)
                .show();
    }

    private void save() {
        // The frame must already be laid out, since createBitmap rejects a width or height of 0.
        Bitmap composed = Bitmap.createBitmap(frame.getWidth(), frame.getHeight(), Bitmap.Config.ARGB_8888);
        frame.draw(new Canvas(composed));
        // Names are to the second, so two saves in the same second share a path and the second one
        // overwrites the first.
        String dateString = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        // Quality 90, and the activity is passed so a toast shows the path. JPEG keeps no alpha
        // channel.
        Util.saveImage(composed, Util.getPictureHome() + "/Sketch-" + dateString + ".jpg", 90, this);
    }
}
