/*
 * Runs ConstraintStopRunnable on two ConstraintTrackingWorkers: with constraintsUnmet set, the
 * worker's future must hold a Retry; otherwise it must take whatever the inner future is given.
 */
package work;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import androidx.work.ListenableWorker;
import androidx.work.impl.workers.ConstraintTrackingWorker;

import futures.WorkFuture;
import org.junit.Test;

public class ConstraintStopRunnableTest {
    @Test
    public void unmetConstraintsRetryElseTheWorkerFollows() throws InterruptedException {
        ConstraintTrackingWorker unmet = new ConstraintTrackingWorker();
        unmet.constraintsUnmet = true;
        new ConstraintStopRunnable(unmet, new WorkFuture<Object>()).run();
        assertTrue(unmet.future.get(0) instanceof ListenableWorker.Result.Retry);

        ConstraintTrackingWorker met = new ConstraintTrackingWorker();
        WorkFuture<Object> inner = new WorkFuture<>();
        new ConstraintStopRunnable(met, inner).run();
        // Right after run() the worker's future must still be empty; it follows inner only once
        // inner is set.
        assertNull(met.future.get(0));
        inner.set("done");
        assertEquals("done", met.future.get(1000));
    }
}
