package lookup;

import coroutine.RankExtraHelper;

public final class ResourceLookup {
    /**
     * The continuation a suspension resumes; there is no dispatcher to switch to, so it is the
     * caller's own.
     */
    public static <T> RankExtraHelper<T> wrap(RankExtraHelper<T> continuation) {
        return continuation;
    }
}
