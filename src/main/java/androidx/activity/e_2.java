package androidx.activity;

/** The project's helper (not the real androidx class): ReadyState's phases and int joining. */
public final class e_2 {
    private static final int[] VALUES = {1, 2, 3, 4, 5, 6, 7, 8, 9};

    public static int[] _values() {
        return VALUES.clone();
    }

    public static String c(String prefix, int value) {
        return prefix + value;
    }
}
