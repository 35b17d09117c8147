/*
 * Text sticker built on StickerView: getMainView creates a single centered AutoResizeTextView on
 * first call, and the setters style that view. Only the three-argument constructor stores the
 * SeekBar and options layout. setTextOpacity shows that layout and installs AlphaSeekBarListener,
 * which rewrites the text colour's alpha as the bar moves. Gradient and pattern shaders both go
 * into the paint's shader slot. Most setters do nothing before getMainView has run, but
 * settextcolor, setTextOpacity and setColorCombinationShaderAddText use the view or fields without
 * checks.
 */
package com.quabelio.kidsabclearning;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.quabelio.kidsabclearning.other.ColorCombinations;
import com.quabelio.kidsabclearning.other.ShaderPatterns;

public class StickerTextView extends StickerView {
    /**
     * Static, yet assigned through this, so every instance shares the layout passed to the most
     * recently constructed sticker.
     */
    public static LinearLayout optionsLayout;
    SeekBar seekBar;
    private AutoResizeTextView textView;
    /**
     * Set only by the three-argument constructor; the other two leave it null.
     */
    Context context;

    public StickerTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

    }

    public StickerTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    public StickerTextView(Context context, SeekBar seekBar, LinearLayout optionsLayout) {
        super(context);
        this.context = context;
        this.optionsLayout = optionsLayout;
        this.seekBar = seekBar;

    }

    @Override
    public View getMainView() {
        // Created on the first call; later calls return the same view, which keeps the setters'
        // changes in place.
        if (this.textView != null) {
            return this.textView;
        }
        this.textView = new AutoResizeTextView(getContext());
        this.textView.setGravity(Gravity.CENTER);
        this.textView.setTextSize(800.0f);
        // Zero blur radius, offset (-1, 0.9), dark grey 0xFF444444.
        this.textView.setShadowLayer(0.0f, -1.0f, 0.9f, Color.DKGRAY);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.CENTER;
        this.textView.setLayoutParams(params);
        return this.textView;
    }

    public void settextcolor(int txtcolor) {
        // A colour of 0, which is fully transparent black, is treated as unset and becomes opaque
        // black.
        if (txtcolor == 0) {
            this.textView.setTextColor(Color.BLACK);
        } else {
            this.textView.setTextColor(txtcolor);
        }
    }

    /**
     * seekBar and optionsLayout must come from the three-argument constructor. Calling this again
     * replaces the earlier listener.
     */
    public void setTextOpacity() {
        this.optionsLayout.setVisibility(View.VISIBLE);
        this.seekBar.setOnSeekBarChangeListener(new AlphaSeekBarListener());
    }

    class AlphaSeekBarListener implements SeekBar.OnSeekBarChangeListener {

        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            int color = StickerTextView.this.textView.getCurrentTextColor();
            // progress becomes the alpha as is, so the bar's range should be 0 to 255. For
            // example, progress 128 on opaque red 0xFFFF0000 gives 0x80FF0000.
            StickerTextView.this.textView.setTextColor(Color.argb(progress, Color.red(color), Color.green(color), Color.blue(color)));
        }

        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    }

    /**
     * flag false does nothing. Positions 0 to 13 each pick a palette, and any other position
     * leaves colors as an empty array. A failure while fetching palette 0 returns early and leaves
     * the current shader in place.
     */
    public void setColorCombinationShaderAddText(int position, boolean flag) {
        if (flag) {
            int[] colors = new int[0];
            if (position == 0) {
                try {
                    colors = ColorCombinations.getGradientColors0();
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }

            } else if (position == 1) {
                colors = ColorCombinations.getGradientColors1();

            } else if (position == 2) {
                colors = ColorCombinations.getGradientColors2();

            } else if (position == 3) {
                colors = ColorCombinations.getGradientColors3();

            } else if (position == 4) {
                colors = ColorCombinations.getGradientColors4();

            } else if (position == 5) {
                colors = ColorCombinations.getGradientColors5();

            } else if (position == 6) {
                colors = ColorCombinations.getGradientColors6();

            } else if (position == 7) {
                colors = ColorCombinations.getGradientColors7();

            } else if (position == 8) {
                colors = ColorCombinations.getGradientColors8();


            } else if (position == 9) {
                colors = ColorCombinations.getGradientColors9();


            } else if (position == 10) {
                colors = ColorCombinations.getGradientColors10();

            } else if (position == 11) {
                colors = ColorCombinations.getGradientColors11();


            } else if (position == 12) {
                colors = ColorCombinations.getGradientColors12();


            } else if (position == 13) {
                colors = ColorCombinations.getGradientColors13();

            }
            // The colours span y = 0 to 150 px and then repeat mirrored band by band, so y = 225
            // takes the colour at y = 75.
            Shader textShader = new LinearGradient(0, 0, 0, 150, colors, null, Shader.TileMode.MIRROR);
            Matrix matrix = new Matrix();
            matrix.setRotate(180);
            textShader.setLocalMatrix(matrix);
            textView.getPaint().setShader(textShader);
        }
    }

    public void setshader(int position_shader, boolean isRandom) {
        if (this.textView != null) {
            if (isRandom) {
                // Decodes the pattern bitmap at position_shader and tiles it in both directions.
                // This replaces any gradient, because both share the paint's one shader.
                this.textView.getPaint().setShader(new BitmapShader(BitmapFactory.decodeResource(getResources(), ShaderPatterns.patterns.get(position_shader).getResourceId()), Shader.TileMode.REPEAT, Shader.TileMode.REPEAT));
                return;
            }
            // Clearing the shader also removes any gradient set by
            // setColorCombinationShaderAddText.
            this.textView.getPaint().setShader(null);
        }
    }

    public void settext(String text) {
        if (this.textView != null) {
            this.textView.setText(text);
        }
    }

    public String getText() {
        if (this.textView != null) {
            return this.textView.getText().toString();
        }
        // Returns null until getMainView has created the text view.
        return null;
    }

    public void settypeface(Typeface typeface) {
        if (this.textView != null) {
            this.textView.setTypeface(typeface);
        }
    }

    @Override
    protected void setControlsVisible(boolean isVisible) {
        super.setControlsVisible(isVisible);
    }
}
