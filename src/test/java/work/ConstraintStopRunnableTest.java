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
        unmet.o = true;
        new ConstraintStopRunnable(unmet, new WorkFuture<Object>()).run();
        assertTrue(unmet.p.get(0) instanceof ListenableWorker.a_2.b_2);

        ConstraintTrackingWorker met = new ConstraintTrackingWorker();
        WorkFuture<Object> inner = new WorkFuture<>();
        new ConstraintStopRunnable(met, inner).run();
        assertNull(met.p.get(0));
        inner.i("done");
        assertEquals("done", met.p.get(1000));
    }
}
