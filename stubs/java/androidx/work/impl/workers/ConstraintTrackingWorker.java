/*
 * Built with no arguments here; the real worker needs Context and WorkerParameters.
 */
package androidx.work.impl.workers;

import androidx.work.ListenableWorker;

import futures.WorkFuture;

/**
 * Stand-in for androidx.work's ConstraintTrackingWorker (the real artifact does not fit): the lock,
 * the "constraints unmet" flag and the worker's result future.
 */
public class ConstraintTrackingWorker extends ListenableWorker {
    public final Object lock = new Object();
    public volatile boolean constraintsUnmet;
    public final WorkFuture<Object> future = new WorkFuture<>();
}
