package x1;

/**
 * STAND-IN for the ads SDK's ad request and its builder a_2 (minified names x1.e_2 and
 * x1.e_2.a_2 as the game uses them); not the real SDK. A request carries nothing.
 */
public final class e_2 {

    public static final class a_2 {
    }

    public e_2(a_2 builder) {
    }
}
