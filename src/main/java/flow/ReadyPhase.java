/*
 * A fixed state list whose values copy keeps callers from changing the shared array.
 */
package flow;

/** ReadyState's states 1..9. */
public final class ReadyPhase {
    private static final int[] VALUES = {1, 2, 3, 4, 5, 6, 7, 8, 9};

    public static int[] values() {
        return VALUES.clone();
    }
}
