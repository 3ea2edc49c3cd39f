/*
 * A factory that wraps a SuspendHandle in a new OutcomeReceiver adapter for platform calls.
 */
package results;

import callbacks.ResultCallback;
import suspension.SuspendHandle;

public final class ResultData {
    public static <R> ResultCallback<R> receiverFor(SuspendHandle<R> handle) {
        return new ResultCallback<>(handle);
    }
}
