package results;

import callbacks.ResultCallback;
import kotlin.coroutines.Continuation;
import suspension.SuspendHandle;

public final class ResultData {
    public static <R> ResultCallback<R> receiverFor(SuspendHandle<R> handle) {
        return new ResultCallback<>(handle);
    }

    /**
     * Called when a call returned COROUTINE_SUSPENDED; nothing is kept about pending calls, so
     * this is only a hook.
     */
    public static void onSuspended(Continuation<?> continuation) {
    }
}
