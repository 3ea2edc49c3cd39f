/*
 * Bridges a platform callback to a coroutine. The caller calls prepare, starts the platform call
 * with this handle, then calls result. An outcome that arrived during the call is returned or
 * thrown directly by result, while one that arrives later resumes the continuation. A synchronized
 * flag decides which path each outcome takes, so only one of the two delivers it.
 */
package suspension;

import kotlin.ResultKt;
import kotlin.coroutines.Continuation;
import state.SuspendState;

/**
 * Takes the one outcome of a platform call. Between prepare() and result() the outcome is kept for
 * result(); any other time it resumes the continuation.
 */
public final class SuspendHandle<T> {
    public final Continuation<? super T> continuation;
    private boolean waiting;
    private boolean done;
    private T value;
    private Exception error;

    public SuspendHandle(Continuation<? super T> continuation) {
        this.continuation = continuation;
    }

    /** The caller will ask result() right after the call. */
    public synchronized void prepare() {
        // Call this before starting the platform call, so that an outcome delivered during the
        // call is kept for result().
        this.waiting = true;
    }

    public void resume(T value) {
        // keep answers false once result() has run, so a late value goes straight to the
        // continuation.
        if (!keep(value, null)) {
            this.continuation.resumeWith(value);
        }
    }

    public void fail(Exception error) {
        if (!keep(null, error)) {
            // The error is wrapped as a Kotlin failure result, so the coroutine resumes by
            // throwing it.
            this.continuation.resumeWith(ResultKt.createFailure(error));
        }
    }

    /**
     * Returns true when the outcome was stored for result(); the continuation is then not called,
     * so each outcome reaches only one place.
     */
    private synchronized boolean keep(T value, Exception error) {
        if (!this.waiting) {
            return false;
        }
        this.value = value;
        this.error = error;
        this.done = true;
        return true;
    }

    /**
     * The value that arrived during the call, or COROUTINE_SUSPENDED when it comes later through
     * the continuation. A failure that arrived during the call is thrown.
     */
    public synchronized Object result() {
        // Clearing waiting under the same lock as keep means an outcome either lands before this
        // point and is returned now, or lands after it and resumes the continuation.
        this.waiting = false;
        if (!this.done) {
            return SuspendState.COROUTINE_SUSPENDED;
        }
        if (this.error == null) {
            return this.value;
        }
        // A checked exception is wrapped in IllegalStateException because this method declares
        // none; runtime exceptions are rethrown unchanged.
        throw this.error instanceof RuntimeException ? (RuntimeException) this.error : new IllegalStateException(this.error);
    }
}
