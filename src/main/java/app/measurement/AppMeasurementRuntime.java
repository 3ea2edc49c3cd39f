/*
 * Holds the measurement service and a single-thread executor on which queued tasks run one after
 * another. Callers queue work through enqueue. When a task fails, handleException can queue one
 * more task that reports the failure and, for a fatal failure, raise the isShutdown flag. The
 * service field may be replaced while tasks wait in the queue, because the tasks read it only when
 * they run.
 */
package app.measurement;

import android.os.SystemClock;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/*
Runs the tasks one by one, in the order they were queued, on a ScionFrontendApi thread.
*/

public final class AppMeasurementRuntime
    {
    public AppMeasurementRuntime(MeasurementService service)
        {
        this.service=service;
        this.clock=SystemClock.class;
        // A single thread for every task is what keeps them in queue order; with a pool, two
        // lifecycle calls could reach the service out of order.
        this.executor=Executors.newSingleThreadExecutor(new ScionThreadFactory());
        }

    /* Read on the executor thread */
    public volatile MeasurementService service;

    /* The clock the tasks take their time stamps from */
    public final Class<SystemClock> clock;

    /**
     * Volatile, so a flag raised on any thread is visible on the executor thread without locking.
     */
    public volatile boolean isShutdown;
    public final ExecutorService executor;

    public final void enqueue(Runnable task)
        {
        this.executor.execute(task);
        }

    /**
     * From now on every task is cancelled instead of run, which releases its waiter.
     */
    public final void shutdown()
        {
        this.isShutdown=true;
        }

    /**
     * A failure of a task that logs failures is reported to the service as a data collection
     * error; a fatal one also shuts the runtime down.
     */
    public final void handleException(Exception e,boolean fatal,boolean logFailures)
        {
        // The report is queued rather than sent inline, so it runs on the executor thread after
        // the tasks already waiting there.
        if(logFailures) this.enqueue(new CreateActivityTask(this,e));
        if(fatal) this.shutdown();
        }
    }
