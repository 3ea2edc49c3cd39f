/*
 * Checks that the shared default viewing environment holds only finite, positive parameters, and
 * pins its surround ratio and impact values.
 */
package app.color;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class Cam02EnvironmentTest {
    @Test
    public void defaultHoldsFiniteValues() {
        Cam02Environment d = Cam02Environment.DEFAULT;
        float[] values = {d.backgroundRatio, d.brightness, d.luminanceFactor, d.chromaFactor, d.impact, d.mixedAdaptation,
            d.whitePoint[0], d.whitePoint[1], d.whitePoint[2], d.surroundRatio, d.nonlinearity, d.adaptingLuminance};
        for (float value : values) {
            assertTrue(Float.isFinite(value) && value > 0);
        }
        // The surround ratio is checked with a looser tolerance than the impact below it.
        assertEquals(0.683, d.surroundRatio, 0.001);
        assertEquals(0.69, d.impact, 1e-6);
    }
}
