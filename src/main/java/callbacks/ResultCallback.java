/*
 * Adapts the platform's OutcomeReceiver to a SuspendHandle: a result resumes the handle with that
 * value and an error fails it, so the waiting coroutine receives exactly what the platform
 * delivered.
 */
package callbacks;

import android.os.OutcomeReceiver;

import suspension.SuspendHandle;

/**
 * Hands the platform's outcome to a SuspendHandle.
 */
public final class ResultCallback<R> implements OutcomeReceiver<R, Exception> {
    public final SuspendHandle<R> handle;

    public ResultCallback(SuspendHandle<R> handle) {
        this.handle = handle;
    }

    @Override // android.os.OutcomeReceiver
    public final void onResult(R result) {
        this.handle.resume(result);
    }

    @Override // android.os.OutcomeReceiver
    public final void onError(Exception error) {
        this.handle.fail(error);
    }
}
