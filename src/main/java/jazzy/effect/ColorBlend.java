package jazzy.effect;

import android.graphics.Color;

// Per-pixel blend modes for ARGB colors and pixel arrays.
public final class ColorBlend {

    // Darken blend of one ARGB color over another, composited with source-over alpha in the 0xAARRGGBB layout.
    public static int applyPorterDuffBlend(int src, int dst) {
        int srcAlpha = (src >> 24) & 0xFF;
        int dstAlpha = (dst >> 24) & 0xFF;
        int dstR = (dst >> 16) & 0xFF;
        int dstG = (dst >> 8) & 0xFF;
        int dstB = dst & 0xFF;

        // Darken keeps the smaller of the source and destination value per channel.
        int darkenedR = Math.min((src >> 16) & 0xFF, dstR);
        int darkenedG = Math.min((src >> 8) & 0xFF, dstG);
        int darkenedB = Math.min(src & 0xFF, dstB);

        // An opaque source skips compositing and returns the darkened channels with alpha 255.
        if (srcAlpha != 0xFF) {
            // The destination contributes only what source alpha leaves. For example, src 128 and
            // dst 255 give 127, so the total alpha is 255.
            dstAlpha = (dstAlpha * (255 - srcAlpha)) / 255; // remainder from destination
            // The channels are weighted by the alpha each side gives and divided by their sum, the
            // output alpha; two transparent pixels give 0.
            int outAlpha = Math.max(1, srcAlpha + dstAlpha);
            darkenedR = clampChannel((darkenedR * srcAlpha + dstR * dstAlpha) / outAlpha);
            darkenedG = clampChannel((darkenedG * srcAlpha + dstG * dstAlpha) / outAlpha);
            darkenedB = clampChannel((darkenedB * srcAlpha + dstB * dstAlpha) / outAlpha);
            srcAlpha = clampChannel(srcAlpha + dstAlpha);
        }

        // Every channel is within 0..255 here, so the OR cannot spill into a neighbouring byte.
        return darkenedR << 16 | srcAlpha << 24 | darkenedG << 8 | darkenedB;
    }

    // Color dodge blend applied per pixel across two equal-sized arrays; the result is written into dstColor.
    public static void applyColorDodgeFilter(int[] src, int[] dstColor, int width, int height) {
        // Both arrays need at least width*height row-major entries. Walking column by column is
        // fine because each pixel is independent.
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                int index = y * width + x;
                int srcColor = src[index];
                int dodgeArgb = dstColor[index];

                // Source alpha is dropped, so every output pixel is opaque.
                dstColor[index] = Color.argb(
                        255,
                        applyColorDodgeChannel(Color.red(srcColor), Color.red(dodgeArgb)),
                        applyColorDodgeChannel(Color.green(srcColor), Color.green(dodgeArgb)),
                        applyColorDodgeChannel(Color.blue(srcColor), Color.blue(dodgeArgb))
                );
            }
        }
    }

    private static int applyColorDodgeChannel(int base, int blend) {
        // blend is at most 255, so the divisor is at least 1. For example, base 100 and blend 128
        // give 100+100=200.
        int result = base + (base * blend) / (256 - blend);
        return result > 255 ? 255 : result;
    }

    private static int clampChannel(int value) {
        if (value < 0) {
            return 0;
        }
        return value > 255 ? 255 : value;
    }
}
