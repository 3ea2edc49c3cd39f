package app.core;

import java.util.Random;

public final class GeometryUtils {
    static {
        new Random();
    }

    // Distance from (x, y) to the point (centerX, 455).
    public static int distance(int x, int y, int centerX) {
        int dx = x - centerX;
        int dy = y - 455;
        // The result is truncated to an int; (3, 459) with centerX 0 gives 5.
        return (int) Math.sqrt(dy * dy + dx * dx);
    }
}
