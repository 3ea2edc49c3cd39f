/*
 * Lists the state numbers; values returns a copy, so callers cannot change the shared table.
 */
package flow;

/** LevelSelectScreen's states 1..10. */
public final class LevelSelectPhase {
    private static final int[] VALUES = {1, 2, 3, 4, 5, 6, 7, 8, 9, 10};

    public static int[] values() {
        return VALUES.clone();
    }
}
