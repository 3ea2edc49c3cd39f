package androidx.work.impl.workers;

import androidx.work.ListenableWorker;

import futures.WorkFuture;

/**
 * Stand-in for androidx.work's ConstraintTrackingWorker (the real artifact does not fit): the lock
 * n, the "constraints unmet" flag o and the worker's result future p.
 */
public class ConstraintTrackingWorker extends ListenableWorker {
    public final Object n = new Object();
    public volatile boolean o;
    public final WorkFuture<Object> p = new WorkFuture<>();
}
