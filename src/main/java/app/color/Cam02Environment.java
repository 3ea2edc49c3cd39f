/*
 * Computes one shared set of color-appearance viewing parameters when the class loads, from the
 * white point, RGB matrix and background luminance that Colorimetry supplies. The static block
 * converts the white point to RGB and derives a clamped discount factor, per-channel white scaling
 * and luminance-level terms. It then compresses the adapted white with taSubUa and passes the
 * results to the constructor to form DEFAULT. The constructor only stores its arguments and keeps
 * the whitePoint array reference it is given.
 */
package app.color;

import colorutil.Colorimetry;

/**
 * Holds viewing-condition parameters. DEFAULT is computed once in the static block from
 * Colorimetry values and is never recomputed.
 */
public final class Cam02Environment {
    public final float backgroundRatio;
    public final float brightness;
    public final float luminanceFactor;
    public final float chromaFactor;
    public final float impact;
    public final float mixedAdaptation;
    public final float[] whitePoint;
    public final float surroundRatio;
    public final float nonlinearity;
    public final float adaptingLuminance;

    public static final Cam02Environment DEFAULT;

    public Cam02Environment(float backgroundRatio, float brightness, float luminanceFactor,
                  float chromaFactor, float impact, float mixedAdaptation, float[] whitePoint, float surroundRatio,
                  float nonlinearity, float adaptingLuminance) {
      this.backgroundRatio = backgroundRatio;
      this.brightness = brightness;
      this.luminanceFactor = luminanceFactor;
      this.chromaFactor = chromaFactor;
      this.impact =  impact;
      this.mixedAdaptation = mixedAdaptation;
      this.whitePoint = whitePoint;
      this.surroundRatio = surroundRatio;
      this.nonlinearity = nonlinearity;
      this.adaptingLuminance = adaptingLuminance;
    }

    static {
      float[] whitePoint = Colorimetry.whitePoint;

      float sRGBLuminance = Colorimetry.backgroundLuminance();
      // Every later luminance-dependent term depends on this value: the background luminance
      // scaled by a fixed factor and divided by 100.
      float adaptingLuminance =
          (float) (sRGBLuminance * 63.66197723675813 / 100.0);

      float Xw = whitePoint[0];
      float Yw = whitePoint[1];
      float Zw = whitePoint[2];

      float[][] sRGB = Colorimetry.rgbMatrix;
      // Rw, Gw and Bw are the rows of rgbMatrix each multiplied by the white point vector, which
      // gives the white in RGB.
      float Rw =
          Xw * sRGB[0][0] +
          Yw * sRGB[0][1] +
          Zw * sRGB[0][2];
      float Gw =
          Xw * sRGB[1][0] +
          Yw * sRGB[1][1] +
          Zw * sRGB[1][2];
      float Bw =
          Xw * sRGB[2][0] +
          Yw * sRGB[2][1] +
          Zw * sRGB[2][2];

      // Surround factor is fixed at 1.0, so the upper range is always taken.
      float surroundFactor = 1.0F;
      float surroundOffset;
      float surroundParam;
      if (surroundFactor >= 0.9) {
        surroundOffset = 0.100000046F;
        surroundParam = 0.59F;
      } else {
        surroundOffset = 0.12999998F;
        surroundParam = 0.525F;
      }
      float impact =
          surroundOffset +
          surroundParam;

      // The exponential term shrinks as adaptingLuminance grows, so the factor rises toward
      // surroundFactor. For example, with luminance 0, exp(-42/92) is about 0.634, times 0.2777778
      // gives 0.176, and the factor is about 0.824.
      float discountFactor =
          (1.0F -
              (float)Math.exp((-adaptingLuminance - 42.0F) / 92.0F) *
              0.2777778F) *
              surroundFactor;

      // The clamp keeps the factor within 0 to 1, so each white scale below is a true blend.
      if (discountFactor > 1.0) {
        discountFactor = 1.0F;
      }

      else if (discountFactor < 0.0) {
        discountFactor = 0;
      }

      float[] whiteScaled = new float[3];
      // Each channel blends 100/Rw with 1 by the discount factor: a factor of 1 gives 100/Rw and a
      // factor of 0 leaves 1.
      whiteScaled[0] = discountFactor * (100.0F / Rw) +
          1.0F -
          discountFactor;

      whiteScaled[1] = discountFactor * (100.0F / Gw) +
          1.0F -
          discountFactor;

      whiteScaled[2] = discountFactor * (100.0F / Bw) +
          1.0F -
          discountFactor;

      // With adaptingLuminance 20 this is 1/101, and it falls toward 0 as luminance rises.
      float backgroundRatio =
          1.0F / (5.0F * adaptingLuminance + 1.0F);

      // Ba4 is ratio^4 times luminance plus 0.1 times (1 - ratio^4)^2 times the cube root of 5
      // times luminance. It feeds the adapted responses, and its fourth root is passed to the
      // constructor.
      float Ba4 = backgroundRatio * backgroundRatio *
              backgroundRatio * backgroundRatio *
              adaptingLuminance +
                  0.1F *
                  (1.0F -
                      backgroundRatio * backgroundRatio *
                          backgroundRatio * backgroundRatio) *
                  (1.0F -
                      backgroundRatio * backgroundRatio *
                          backgroundRatio * backgroundRatio) *
                  (float)Math.cbrt(
                      5.0 * adaptingLuminance);

      float surroundRatio =
          Colorimetry.backgroundLuminance() /
              whitePoint[1];

      // With a ratio of 0.2, brightness is about 0.447 + 1.48 = 1.927, and chromaFactor is 0.725 /
      // 0.2^0.2, about 0.725 / 0.7248, which is roughly 1.0.
      float brightness =
          (float)Math.sqrt(surroundRatio) +
              1.48F;

      float chromaFactor =
          0.725F / (float)Math.pow(surroundRatio, 0.2);

      float[] rgbAdapted = new float[3];
      // Each channel multiplies its white scale, Ba4 and white component, divides by 100, and
      // raises the result to 0.42.
      rgbAdapted[0] = (float) Math.pow(
              (whiteScaled[0] * Ba4 * Rw) / 100.0,
              0.42);
      rgbAdapted[1] = (float) Math.pow(
              (whiteScaled[1] * Ba4 * Gw) / 100.0,
              0.42);
      rgbAdapted[2] = (float) Math.pow(
              (whiteScaled[2] * Ba4 * Bw) / 100.0,
              0.42);

      // Weighted response of the adapted white.
      float weightedLinear =
          taSubUa(rgbAdapted[2]) *
              0.05F
              +
              (taSubUa(rgbAdapted[0]) *
                  2.0F
              +
              taSubUa(rgbAdapted[1]));

      // Arguments in constructor order: surroundRatio, weightedLinear times chromaFactor,
      // chromaFactor twice, impact, 1, whiteScaled, Ba4, the fourth root of Ba4, and brightness.
      DEFAULT =
          new Cam02Environment(surroundRatio,
              weightedLinear * chromaFactor,
              chromaFactor,
              chromaFactor, impact,
              1.0F, whiteScaled, Ba4,
              (float)Math.pow(Ba4, 0.25),
              brightness);
    }

    /**
     * Maps x to 400x/(x + 27.13): x = 0 gives 0, x = 1 gives about 14.22, and large x approaches
     * 400.
     */
    private static float taSubUa(float rga) {
      float rga400 = 400f * rga;
      return rga400 / (rga + 27.13f);
    }
}
