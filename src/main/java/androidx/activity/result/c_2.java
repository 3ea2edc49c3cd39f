package androidx.activity.result;

/** The project's phase list (not the real androidx class): LevelSelectScreen's states 1..10. */
public final class c_2 {
    private static final int[] VALUES = {1, 2, 3, 4, 5, 6, 7, 8, 9, 10};

    public static int[] _values() {
        return VALUES.clone();
    }
}
