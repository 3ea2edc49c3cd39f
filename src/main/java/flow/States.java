/*
 * Converts between 1-based states and 0-based switch cases, and builds the lists of states.
 */
package flow;

/** The scenes' state helper: states are 1-based, their switch cases 0-based. */
public final class States {

    public static int caseOf(int state) {
        // For example, state 1 maps to case 0 and state 16 to case 15.
        return state - 1;
    }

    /** The states 1..n. */
    public static int[] upTo(int n) {
        // An n of 0 gives an empty array, and a negative n throws NegativeArraySizeException.
        int[] values = new int[n];
        for (int i = 0; i < n; i++) {
            values[i] = i + 1;
        }
        return values;
    }
}
