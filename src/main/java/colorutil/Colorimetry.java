/*
 * Constants for a CAM02 viewing environment: a reference white, the matrix that takes XYZ to cone
 * responses, and a background luminance on the same scale as the white's Y.
 */
package colorutil;

/**
 * Textbook colorimetry for Cam02Environment's default viewing conditions.
 */
public final class Colorimetry {
    /** The D65 white in XYZ on the scale Y = 100 (CIE 1931 2-degree observer). */
    public static final float[] whitePoint = {95.047F, 100.0F, 108.883F};

    /** The CAT02 matrix from XYZ to cone responses (CIE 159:2004), one row per channel. */
    public static final float[][] rgbMatrix = {
        {0.7328F, 0.4296F, -0.1624F},
        {-0.7036F, 1.6975F, 0.0061F},
        {0.0030F, 0.0136F, 0.9834F}
    };

    /** The background's Y on the white's scale; as bright as the white, as the worked examples take it. */
    public static float backgroundLuminance() {
        return 100.0F;
    }
}
