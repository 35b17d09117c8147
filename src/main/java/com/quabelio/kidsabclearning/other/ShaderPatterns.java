/*
 * Lists the fill patterns in a fixed order, where each position matches a cell in the editor's
 * pattern grid.
 */
package com.quabelio.kidsabclearning.other;

import com.quabelio.kidsabclearning.R;

import java.util.Arrays;
import java.util.List;

/**
 * The text fill patterns, positions of StickerTextView.setshader.
 */
public class ShaderPatterns {
    /**
     * Arrays.asList gives a fixed-size list: entries can't be added or removed, and the order sets
     * the positions.
     */
    public static final List<Pattern> patterns = Arrays.asList(new Pattern(R.drawable.pattern1),
            new Pattern(R.drawable.pattern2), new Pattern(R.drawable.pattern3), new Pattern(R.drawable.pattern4));

    public static class Pattern {
        private final int resourceId;

        Pattern(int resourceId) {
            this.resourceId = resourceId;
        }

        public int getResourceId() {
            return resourceId;
        }
    }
}
