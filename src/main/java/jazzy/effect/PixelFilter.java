/*
 * Offers two independent image operations. symmetricPixelFilter maps each channel c of a copied
 * pixel array to c*c/255 and builds a new ARGB_8888 bitmap. gaussianBlur smooths a row-major
 * grayscale int array in place: it fills the coefficient arrays through computeBlurCoefficients,
 * runs a forward and a backward recursion down every column and merges them through
 * clampAndStoreRow, then repeats along every row. Scratch buffers are shared by both passes.
 */
package jazzy.effect;

import android.graphics.Bitmap;
import android.graphics.Color;

// Per-channel squaring and a Deriche-style recursive gaussian blur.
public final class PixelFilter {

    // Squares each color channel (alpha preserved), which darkens the midtones of the source bitmap.
    public static Bitmap symmetricPixelFilter(Bitmap src) {
        // getPixels with stride width fills argbPixels row by row, so pixel (x, y) sits at y *
        // width + x.
        int height = src.getHeight();
        int width = src.getWidth();
        int[] argbPixels = new int[height * width];
        src.getPixels(argbPixels, 0, width, 0, 0, width, height);

        for (int index = 0; index < argbPixels.length; index++) {
            int alpha = Color.alpha(argbPixels[index]);
            int red = Color.red(argbPixels[index]);
            int green = Color.green(argbPixels[index]);
            int blue = Color.blue(argbPixels[index]);
            // c*c/255 keeps 0 and 255 fixed and lowers everything between; a red of 128 becomes
            // 16384 / 255 = 64 after integer division.
            argbPixels[index] = Color.argb(
                    alpha,
                    (red * red) / 255,
                    (green * green) / 255,
                    (blue * blue) / 255
            );
        }

        return Bitmap.createBitmap(argbPixels, width, height, Bitmap.Config.ARGB_8888);
    }

    // Deriche-style separable gaussian blur (planar grayscale); returns 0 once done.
    public static int gaussianBlur(int[] planar, int width, int height) {
        int lastRow = height - 1;
        // Scratch buffers take the longer side so the same arrays serve the column pass (height
        // entries) and the row pass (width entries).
        int bufferLength = Math.max(width, height);

        double[] temp1 = new double[bufferLength];
        double[] temp2 = new double[bufferLength];

        double[] coeffCM0 = new double[5];
        double[] coeffCM1 = new double[5];
        double[] coeffAM0 = new double[5];
        double[] coeffAM1 = new double[5];
        double[] coeffBM0 = new double[5];
        double[] coeffBM1 = new double[5];

        int[] gaussianProducts1 = new int[bufferLength];
        int[] gaussianProducts2 = new int[bufferLength];
        // Only element 0 of these is used: the first pixel of the line for the forward recursion,
        // the last pixel for the backward one.
        int[] lowPassProducts1 = new int[4];
        int[] lowPassProducts2 = new int[4];

        // sigma is 51; the scale passed on is sqrt(2601 / (2 ln 255)) = sqrt(2601 / 11.08), about
        // 15.3.
        double sigma = Math.abs(50.0) + 1.0;
        computeBlurCoefficients(
                coeffCM0,
                coeffCM1,
                coeffAM0,
                coeffAM1,
                coeffBM0,
                coeffBM1,
                Math.sqrt(-(sigma * sigma) / (2.0 * Math.log(1.0 / 255.0)))
        );

        // ty and forwardIndex step up from the first pixel while tyBase steps down from the last,
        // so one loop runs the forward recursion into temp1 and the backward recursion into temp2
        // together.
        int ty = 0;
        int tyBase = 0;
        int forwardIndex = 0;

        // First pass: run the forward and backward recursions down each column.
        for (int column = 0; column < width; column++) {
            // The recursions accumulate with +=, so both buffers must be zeroed before each line.
            for (int i = 0; i < bufferLength; i++) {
                temp1[i] = 0;
                temp2[i] = 0;
            }

            for (int row = 0; row < height; row++) {
                gaussianProducts1[row] = planar[row * width + column];
            }

            lowPassProducts1[0] = gaussianProducts1[0];
            lowPassProducts2[0] = gaussianProducts1[lastRow];
            ty = 0;
            tyBase = lastRow;
            forwardIndex = 0;

            for (int row = 0; row < height; row++) {
                // Caps the taps so that ty-order and forwardIndex-order never go below 0. At row 2
                // only orders 0..2 read the buffer.
                int maxTaps = row < 4 ? row : 4;

                for (int order = 0; order <= maxTaps; order++) {
                    // Forward: temp1[n] sums CM0[k] * x[n-k] minus AM0[k] * temp1[n-k], and AM0[0]
                    // is 0 so k = 0 adds no feedback. Backward mirrors it with n+k; CM1[0] is 0,
                    // so the current pixel is counted once, by the forward pass.
                    temp1[forwardIndex] += (coeffCM0[order] * gaussianProducts1[ty - order]) - (coeffAM0[order] * temp1[forwardIndex - order]);
                    temp2[tyBase] += (coeffCM1[order] * gaussianProducts1[tyBase + order]) - (coeffAM1[order] * temp2[tyBase + order]);
                }

                // Taps that reach past the edge use the edge pixel.
                for (int order = maxTaps + 1; order <= 4; order++) {
                    // For a constant edge value e a recursion settles at gain * e, so a missing
                    // input tap adds CM * e and a missing output tap subtracts AM * gain * e = BM
                    // * e; together that is (CM - BM) * e.
                    temp1[forwardIndex] += (coeffCM0[order] - coeffBM0[order]) * lowPassProducts1[0];
                    temp2[tyBase] += (coeffCM1[order] - coeffBM1[order]) * lowPassProducts2[0];
                }

                ty++;
                tyBase--;
                forwardIndex++;
            }

            clampAndStoreRow(temp1, temp2, gaussianProducts2, height);

            // Writing each column back before the row pass makes the blur separable: rows are then
            // filtered over column-blurred values.
            for (int row = 0; row < height; row++) {
                planar[row * width + column] = gaussianProducts2[row];
            }
        }

        // This gives the same 51 as sigma, so the branch is skipped and the row pass keeps the
        // column-pass coefficients.
        double regularized = Math.abs(50.0) + 1.0;
        if (regularized != sigma) {
            computeBlurCoefficients(
                    coeffCM0,
                    coeffCM1,
                    coeffAM0,
                    coeffAM1,
                    coeffBM0,
                    coeffBM1,
                    Math.sqrt(-(regularized * regularized) / (2.0 * Math.log(1.0 / 255.0)))
            );
        }

        // Second pass: run the same recursions along each row.
        for (int row = 0; row < height; row++) {
            for (int i = 0; i < bufferLength; i++) {
                temp1[i] = 0;
                temp2[i] = 0;
            }

            for (int column = 0; column < width; column++) {
                gaussianProducts1[column] = planar[row * width + column];
            }

            // width - 1 plays the role lastRow had in the column pass; the tap cap and edge rules
            // are the same with column as the position.
            tyBase = width - 1;
            lowPassProducts1[0] = gaussianProducts1[0];
            lowPassProducts2[0] = gaussianProducts1[tyBase];
            ty = 0;
            forwardIndex = 0;

            for (int column = 0; column < width; column++) {
                int maxTaps = column < 4 ? column : 4;

                for (int order = 0; order <= maxTaps; order++) {
                    temp1[forwardIndex] += (coeffCM0[order] * gaussianProducts1[ty - order]) - (coeffAM0[order] * temp1[forwardIndex - order]);
                    temp2[tyBase] += (coeffCM1[order] * gaussianProducts1[tyBase + order]) - (coeffAM1[order] * temp2[tyBase + order]);
                }

                for (int order = maxTaps + 1; order <= 4; order++) {
                    temp1[forwardIndex] += (coeffCM0[order] - coeffBM0[order]) * lowPassProducts1[0];
                    temp2[tyBase] += (coeffCM1[order] - coeffBM1[order]) * lowPassProducts2[0];
                }

                ty++;
                tyBase--;
                forwardIndex++;
            }

            clampAndStoreRow(temp1, temp2, gaussianProducts2, width);

            for (int column = 0; column < width; column++) {
                planar[row * width + column] = gaussianProducts2[column];
            }
        }

        // The return value is always 0; the blurred image is left in planar.
        return 0;
    }

    // Computes the recursive Deriche forward/backward filter coefficients for the given scale.
    private static void computeBlurCoefficients(double[] coeffCM0, double[] coeffCM1, double[] coeffAM0, double[] coeffAM1,
                                                double[] coeffBM0, double[] coeffBM1, double alpha) {
        // 6.283186 is about 2π, so expScale is sqrt(2π) times alpha, the normalizer of a gaussian
        // of scale alpha.
        double expScale = Math.sqrt(6.283186) * alpha;
        double a0 = -1.783 / alpha;
        double a1 = -1.723 / alpha;
        double omegaA1 = 0.6318 / alpha;
        double omegaA2 = 1.997 / alpha;
        double b0 = 1.6803 / expScale;
        double c1 = 3.735 / expScale;
        double b1 = -0.6803 / expScale;
        double c0 = -0.2598 / expScale;

        // CM0 holds the forward input weights and AM0 the forward feedback weights, each indexed
        // by tap distance 0..4.
        coeffCM0[0] = b0 + b1;
        coeffCM0[1] = Math.exp(a1) * (Math.sin(omegaA2) * c0 - (b0 * 2.0 + b1) * Math.cos(omegaA2))
                + Math.exp(a0) * (Math.sin(omegaA1) * c1 - (b1 * 2.0 + b0) * Math.cos(omegaA1));
        coeffCM0[2] = Math.exp(a0 + a1) * 2.0 * (coeffCM0[0] * Math.cos(omegaA2) * Math.cos(omegaA1)
                - Math.cos(omegaA2) * c1 * Math.sin(omegaA1)
                - Math.cos(omegaA1) * c0 * Math.sin(omegaA2))
                + Math.exp(a0 * 2.0) * b1
                + Math.exp(a1 * 2.0) * b0;
        coeffCM0[3] = (c0 * Math.sin(omegaA2) - b1 * Math.cos(omegaA2)) * Math.exp(a0 * 2.0 + a1)
                + (c1 * Math.sin(omegaA1) - b0 * Math.cos(omegaA1)) * Math.exp(a1 * 2.0 + a0);
        coeffCM0[4] = 0.0;

        coeffAM0[0] = 0.0;
        coeffAM0[1] = Math.exp(a1) * -2.0 * Math.cos(omegaA2) - Math.exp(a0) * 2.0 * Math.cos(omegaA1);
        coeffAM0[2] = Math.cos(omegaA2) * 4.0 * Math.cos(omegaA1) * Math.exp(a0 + a1)
                + Math.exp(a1 * 2.0)
                + Math.exp(a0 * 2.0);
        coeffAM0[3] = Math.cos(omegaA1) * -2.0 * Math.exp(a1 * 2.0 + a0)
                - Math.cos(omegaA2) * 2.0 * Math.exp(a0 * 2.0 + a1);
        coeffAM0[4] = Math.exp(a0 * 2.0 + a1 * 2.0);

        for (int i = 0; i <= 4; i++) {
            coeffAM1[i] = coeffAM0[i];
        }

        coeffCM1[0] = 0.0;
        for (int order = 1; order <= 4; order++) {
            coeffCM1[order] = coeffCM0[order] - (coeffAM0[order] * coeffCM0[0]);
        }

        double forwardSum = 0.0;
        double denominator = 0.0;
        double backwardSum = 0.0;
        for (int i = 0; i <= 4; i++) {
            forwardSum += coeffCM0[i];
            backwardSum += coeffCM1[i];
            denominator += coeffAM0[i];
        }

        // The added 1 is the output's own weight, absent from AM0 since AM0[0] is 0; a constant
        // input x then settles at forwardSum / denominator * x, which is the gain.
        denominator += 1.0;
        double forwardGain = forwardSum / denominator;
        double backwardGain = backwardSum / denominator;
        for (int i = 0; i <= 4; i++) {
            // BM is the feedback weights scaled by that gain; both passes use CM - BM in place of
            // taps beyond the line's ends.
            coeffBM0[i] = coeffAM0[i] * forwardGain;
            coeffBM1[i] = coeffAM1[i] * backwardGain;
        }
    }

    // Sums two rows of doubles and stores each result clamped to [0, 255] as an int.
    private static void clampAndStoreRow(double[] source, double[] overlay, int[] out, int length) {
        int sourceIndex = 0;
        int overlayIndex = 0;
        int outIndex = 0;

        for (int i = 0; i < length; i++) {
            double mix = source[sourceIndex++] + overlay[overlayIndex++];
            if (mix > 255.0) {
                mix = 255.0;
            } else if (mix < 0.0) {
                mix = 0.0;
            }
            // The cast truncates after clamping: 127.9 gives 127, -3.2 gives 0, 300.0 gives 255.
            out[outIndex++] = (int) mix;
        }
    }
}
