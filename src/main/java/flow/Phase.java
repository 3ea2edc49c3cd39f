package flow;

/** TitleState's phases 1..16. */
public final class Phase {
    private static final int[] VALUES = androidx.fragment.app.v_2.b(16);

    public static int[] _values() {
        return VALUES.clone();
    }
}
