/*
 * Supplies the colour stops for each text gradient, one method for each gradient position. Every
 * call builds a new array, so the caller may change it freely.
 */
package com.quabelio.kidsabclearning.other;

/**
 * The text gradients, positions 0 to 13 of StickerTextView.setColorCombinationShaderAddText.
 */
public class ColorCombinations {

    /**
     * All stops have a top byte of 0xFF, so every colour is fully opaque.
     */
    public static int[] getGradientColors0() {
        return new int[]{0xFFFF5722, 0xFFFFC107};
    }

    public static int[] getGradientColors1() {
        return new int[]{0xFF2196F3, 0xFF00BCD4};
    }

    public static int[] getGradientColors2() {
        return new int[]{0xFFE91E63, 0xFF9C27B0};
    }

    public static int[] getGradientColors3() {
        return new int[]{0xFF4CAF50, 0xFFCDDC39};
    }

    public static int[] getGradientColors4() {
        return new int[]{0xFF3F51B5, 0xFFE91E63};
    }

    public static int[] getGradientColors5() {
        return new int[]{0xFF000000, 0xFF9E9E9E};
    }

    /**
     * Positions 6 and 12 have three stops; the other positions have two.
     */
    public static int[] getGradientColors6() {
        return new int[]{0xFFF44336, 0xFFFFEB3B, 0xFF4CAF50};
    }

    public static int[] getGradientColors7() {
        return new int[]{0xFF795548, 0xFFFFCCBC};
    }

    public static int[] getGradientColors8() {
        return new int[]{0xFF009688, 0xFF3F51B5};
    }

    public static int[] getGradientColors9() {
        return new int[]{0xFFFF9800, 0xFFF44336};
    }

    public static int[] getGradientColors10() {
        return new int[]{0xFF673AB7, 0xFF03A9F4};
    }

    public static int[] getGradientColors11() {
        return new int[]{0xFF8BC34A, 0xFF009688};
    }

    public static int[] getGradientColors12() {
        return new int[]{0xFFFFEB3B, 0xFFFF5722, 0xFF9C27B0};
    }

    public static int[] getGradientColors13() {
        return new int[]{0xFF607D8B, 0xFFFFFFFF};
    }
}
