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
        // Reads o and updates p under worker.n's lock, so the two happen as one step for other
        // code holding that lock.
        synchronized (this.worker.n) {
            if (this.worker.o) {
                this.worker.p.i(new ListenableWorker.a_2.b_2());
            } else {
                this.worker.p.k(future);
            }
        }
    }
}
