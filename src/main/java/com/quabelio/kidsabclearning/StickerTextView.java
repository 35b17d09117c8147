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
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.quabelio.kidsabclearning.other.ColorCombinations;
import com.quabelio.kidsabclearning.other.ShaderPatterns;

/**
 * Text sticker. textView exists only after getMainView has run. Until then settext, settypeface
 * and setshader do nothing, and getText returns null.
 */
public class StickerTextView extends StickerView {
    /**
     * Static but assigned per instance, so all stickers share the options layout of the last one
     * built with the three-argument constructor.
     */
    public static LinearLayout optionsLayout;
    SeekBar seekBar;
    private AutoResizeTextView textView;
    Context context;

    public StickerTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

    }

    public StickerTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    /**
     * Only this constructor sets seekBar and optionsLayout; setTextOpacity needs a sticker made
     * this way.
     */
    public StickerTextView(Context context2, SeekBar seekbar, LinearLayout optionslayout) {
        super(context2);
        this.context = context2;
        this.optionsLayout = optionslayout;
        this.seekBar = seekbar;

    }

    @Override
    public View getMainView() {
        if (this.textView != null) {
            return this.textView;
        }
        this.textView = new AutoResizeTextView(getContext());
        this.textView.setGravity(17);
        this.textView.setTextSize(800.0f);
        // Zero blur radius, offset (-1, 0.9); the colour is 0xFF444444 written as a signed int.
        this.textView.setShadowLayer(0.0f, -1.0f, 0.9f, -12303292);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        params.gravity = 17;
        this.textView.setLayoutParams(params);
        return this.textView;
    }

    public void settextcolor(int txtcolor) {
        // 0 is taken as "unset" and replaced by opaque black, 0xFF000000; a fully transparent
        // colour cannot be set this way.
        if (txtcolor == 0) {
            this.textView.setTextColor(-16777216);
        } else {
            this.textView.setTextColor(txtcolor);
        }
    }

    public void setTextOpacity() {
        this.optionsLayout.setVisibility(View.VISIBLE);
        this.seekBar.setOnSeekBarChangeListener(new AlphaSeekBarListener());
    }

    class AlphaSeekBarListener implements SeekBar.OnSeekBarChangeListener {
        AlphaSeekBarListener() {
        }

        /**
         * progress becomes the alpha byte directly, 0 transparent to 255 opaque, while keeping the
         * current RGB.
         */
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            int color = StickerTextView.this.textView.getCurrentTextColor();
            StickerTextView.this.textView.setTextColor(Color.argb(progress, Color.red(color), Color.green(color), Color.blue(color)));
        }

        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    }

    /**
     * position must be 0 to 13. Any other value leaves the colour array empty, and LinearGradient
     * rejects fewer than two colours. A false flag does nothing.
     */
    public void setColorCombinationShaderAddText(int position, boolean flag) {
        if (flag) {
            int i = 0;
            int[] temp = new int[0];
            if (position == i) {
                try {
                    temp = ColorCombinations.getGradientColors0();
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }

            } else if (position == 1) {
                temp = ColorCombinations.getGradientColors1();

            } else if (position == 2) {
                temp = ColorCombinations.getGradientColors2();

            } else if (position == 3) {
                temp = ColorCombinations.getGradientColors3();

            } else if (position == 4) {
                temp = ColorCombinations.getGradientColors4();

            } else if (position == 5) {
                temp = ColorCombinations.getGradientColors5();

            } else if (position == 6) {
                temp = ColorCombinations.getGradientColors6();

            } else if (position == 7) {
                temp = ColorCombinations.getGradientColors7();

            } else if (position == 8) {
                temp = ColorCombinations.getGradientColors8();


            } else if (position == 9) {
                temp = ColorCombinations.getGradientColors9();


            } else if (position == 10) {
                temp = ColorCombinations.getGradientColors10();

            } else if (position == 11) {
                temp = ColorCombinations.getGradientColors11();


            } else if (position == 12) {
                temp = ColorCombinations.getGradientColors12();


            } else if (position == 13) {
                temp = ColorCombinations.getGradientColors13();

            }
            // The vertical gradient spans y = 0 to 150 px and is mirrored beyond that, so taller
            // text shows repeating reflected bands.
            Shader textShader = new LinearGradient(0, 0, 0, 150, temp, null, Shader.TileMode.MIRROR);
            Matrix matrix = new Matrix();
            matrix.setRotate(180);
            textShader.setLocalMatrix(matrix);
            textView.getPaint().setShader(textShader);
        } else {
            return;
        }
    }

    public void setshader(int position_shader, boolean isRandom) {
        if (this.textView != null) {
            if (isRandom) {
                // Decodes the pattern bitmap on every call and tiles it both ways. isRandom false
                // clears any shader, gradient included.
                this.textView.getPaint().setShader(new BitmapShader(BitmapFactory.decodeResource(getResources(), ShaderPatterns.patterns.get(position_shader).getResourceId()), Shader.TileMode.REPEAT, Shader.TileMode.REPEAT));
                return;
            }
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
