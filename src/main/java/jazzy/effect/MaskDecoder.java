/*
 * Reads only the size of the cross_hatching_mask drawable, picks a power-of-two subsampling factor
 * from how far the mask's longer edge exceeds the larger target dimension, then decodes the mask
 * at that reduced size.
 */
package jazzy.effect;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.quabelio.kidsabclearning.R;

// Decodes and downsamples the cross-hatching blend mask drawable to the target dimensions.
public final class MaskDecoder {

    public static Bitmap decodeScaledMask(Resources resources, int targetWidth, int targetHeight) {
        BitmapFactory.Options boundsOptions = new BitmapFactory.Options();
        boundsOptions.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(resources, R.drawable.cross_hatching_mask, boundsOptions);

        int targetEdge = Math.max(targetWidth, targetHeight);
        int inSampleSize = 1;
        if (boundsOptions.outHeight > targetHeight || boundsOptions.outWidth > targetWidth) {
            // The exponent is log2(mask edge / target edge), rounded: a 2048px mask for a 512px
            // target gives log(0.25)/log(0.5) = 2 and a factor of 4.
            inSampleSize = (int) Math.pow(2.0, Math.round(Math.log((double) targetEdge / Math.max(boundsOptions.outHeight, boundsOptions.outWidth)) / Math.log(0.5)));
        }

        BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
        decodeOptions.inSampleSize = inSampleSize;
        return BitmapFactory.decodeResource(resources, R.drawable.cross_hatching_mask, decodeOptions);
    }
}
