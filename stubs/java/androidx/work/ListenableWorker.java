package androidx.work;

/**
 * Stand-in for androidx.work's ListenableWorker (the real artifact does not fit): only its result
 * type Result and the retry result Result.Retry.
 */
public abstract class ListenableWorker {
    /**
     * Lacks the real Result's success(), failure() and retry() factories.
     */
    public abstract static class Result {
        /** Retry: run the work again later. */
        public static final class Retry extends Result {
            public Retry() {
            }
        }
    }
}
