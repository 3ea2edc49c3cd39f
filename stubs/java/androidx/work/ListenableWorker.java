package androidx.work;

/**
 * Stand-in for androidx.work's ListenableWorker (the real artifact does not fit): only its result
 * type a_2 and the retry result a_2.b_2.
 */
public abstract class ListenableWorker {
    public abstract static class a_2 {
        /** Retry: run the work again later. */
        public static final class b_2 extends a_2 {
            public b_2() {
            }
        }
    }
}
