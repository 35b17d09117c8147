/*
 * Checks ColorBlend's darken composite and its colour-dodge filter on single pixels, with channel
 * values worked out by hand.
 */
package jazzy.effect;

import static org.junit.Assert.assertEquals;

import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ColorBlendTest {

    @Test
    public void darkenKeepsTheDarkerChannelsOfAnOpaqueSource() {
        // Opaque over opaque keeps the lower value of each channel: 10/30 gives 10, 20/20 gives 20
        // and 30/10 gives 10.
        assertEquals(0xFF102010, ColorBlend.applyPorterDuffBlend(0xFF102030, 0xFF302010));
    }

    @Test
    public void darkenCompositesAHalfTransparentSourceOverTheDestination() {
        // Half of the black source, 128/255, and the rest, 127/255, of the white destination.
        assertEquals(0xFF7F7F7F, ColorBlend.applyPorterDuffBlend(0x80000000, 0xFFFFFFFF));
        // Over a half-transparent white, the white's 63 of the 191 alpha: a third of the colour.
        assertEquals(0xBF545454, ColorBlend.applyPorterDuffBlend(0x80000000, 0x80FFFFFF));
    }

    @Test
    public void colorDodgeBrightensTheSourceByTheDestinationAndClamps() {
        int[] src = {Color.argb(10, 100, 0, 255)};
        int[] dst = {Color.rgb(128, 255, 0)};
        ColorBlend.applyColorDodgeFilter(src, dst, 1, 1);
        // Red: 100 dodged by 128 gives 200. Green: a zero source stays 0 even over 255. The result
        // is opaque although the source alpha is 10.
        assertEquals(Color.rgb(200, 0, 255), dst[0]);

        int[] bright = {Color.rgb(200, 100, 0)};
        int[] dodge = {Color.rgb(200, 100, 50)};
        ColorBlend.applyColorDodgeFilter(bright, dodge, 1, 1);
        // Red: 200 dodged by 200 overflows and clamps to 255. Green: 100 + 10000 / 156 = 164. A
        // zero blue stays zero.
        assertEquals(Color.rgb(255, 100 + 100 * 100 / 156, 0), dodge[0]);
    }
}
