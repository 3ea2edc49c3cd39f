package x1;

/**
 * STAND-IN for the ads SDK's ad size (minified name x1.f as the game uses it); not the real SDK.
 * h is the standard banner, 320x50 dp.
 */
public final class f {
    public static final f h = new f(320, 50);

    public final int width, height;

    public f(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
