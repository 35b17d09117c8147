/*
 * Turns every setTextSize call into uniform auto-sizing, so the text shrinks in 1 sp steps to fit
 * and never grows past the requested size.
 */
package com.quabelio.kidsabclearning;

import android.content.Context;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.widget.TextViewCompat;

/**
 * A TextView whose text size shrinks until the text fits its bounds; the size it is given is the
 * largest it takes.
 */
public class AutoResizeTextView extends AppCompatTextView {

    public AutoResizeTextView(Context context) {
        super(context);
    }

    @Override
    public void setTextSize(float size) {
        // Math.max keeps the largest size at 2 sp or more, above the 1 sp minimum; a request of
        // 1.7 truncates to 1 and is raised to 2.
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(this, 1, Math.max(2, (int) size), 1,
                TypedValue.COMPLEX_UNIT_SP);
    }
}
