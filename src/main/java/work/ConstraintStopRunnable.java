package work;

import androidx.work.ListenableWorker;
import androidx.work.impl.workers.ConstraintTrackingWorker;

import futures.WorkFuture;

public final class ConstraintStopRunnable implements Runnable {
    public final WorkFuture future;
    public final ConstraintTrackingWorker worker;

    public ConstraintStopRunnable(ConstraintTrackingWorker constraintTrackingWorker, WorkFuture workFuture) {
        this.worker = constraintTrackingWorker;
        this.future = workFuture;
    }

    @Override // java.lang.Runnable
    public final void run() {
        // Reads constraintsUnmet and updates the worker's future under worker.lock, so the two happen as one step for other
        // code holding that lock.
        synchronized (this.worker.lock) {
            if (this.worker.constraintsUnmet) {
                this.worker.future.set(new ListenableWorker.Result.Retry());
            } else {
                this.worker.future.setFuture(future);
            }
        }
    }
}
