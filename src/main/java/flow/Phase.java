/*
 * Holds 1 to 16 built by States.upTo; values hands out a fresh copy each call.
 */
package flow;

/** TitleState's phases 1..16. */
public final class Phase {
    private static final int[] VALUES = States.upTo(16);

    public static int[] values() {
        return VALUES.clone();
    }
}
