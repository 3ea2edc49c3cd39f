package androidx.fragment.app;

/** The project's state helper (not the real androidx class): states are 1-based, cases 0-based. */
public final class v_2 {

    public static int a(int state) {
        return state - 1;
    }

    /** The states 1..n. */
    public static int[] b(int n) {
        int[] values = new int[n];
        for (int i = 0; i < n; i++) {
            values[i] = i + 1;
        }
        return values;
    }
}
