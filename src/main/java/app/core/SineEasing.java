/*
 * Static helpers map a step count onto a quarter sine or cosine wave using whole-degree angles.
 * The instance form moves from start toward end once setup has fixed its fields.
 */
package app.core;

public final class SineEasing {

    public static int sineInt(int from, int max, int range) {
        if (from == 0) return 0;
        if (from > max) return range;
        // from * 90 / max uses integer division, so the angle is cut to whole degrees; from 1 and
        // max 3 give 30 degrees, which is half of range.
        return (int) (Math.sin(Math.toRadians(from * 90 / max)) * range);
    }

    public static int cosineInt(int from, int max) {
        if (from == 0) return 0;
        if (from <= max) return (int) (255 - Math.cos(Math.toRadians(90 * from / max)) * 255);
        return 255;
    }

    public static float sineFloat(int from, int range) {
        if (from == 0) return 0;
        if (from <= 1000) return (float) (Math.sin(Math.toRadians(90 * from / 1000)) * range);
        return (float) (range);
    }

    public int start;
    public int end;
    public int duration;
    public int range;
    public int distance = 0;

    /**
     * After setup, at 500 gives 500 * 90 / 1000 = 45 degrees, so about -260 + 0.707 * 320, or
     * roughly -33.7.
     */
    public final float sineValue(int at) {
        if (at == 0) return start;
        if (at <= duration) return (float) (start +
                (Math.sin(Math.toRadians(at * range / duration)) * distance));
        return end;
    }

    public final void setup(int from, int to) {
        start = -260;
        end = 60;
        duration = 1000;
        range = 90;
        Math.abs(from - to);
        distance = Math.abs(start - end);
    }
}
