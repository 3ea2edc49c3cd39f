package coroutine;

/**
 * The continuation of a suspending call: gets the value, or the failure, that arrives after the call
 * returned SuspendState.COROUTINE_SUSPENDED.
 */
public interface RankExtraHelper<T> {
    void resume(T value);

    void resumeWithException(Throwable error);
}
