/*
 * Passes one bundle from the executor thread to a caller waiting on a one-count latch: the
 * producer calls setResult once, and the consumer calls awaitBundle with a time limit.
 */
package app.measurement;

import android.os.Bundle;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/*
A bundle handed over from the executor thread to a waiting caller.
*/

public final class BundleFuture
    {
    public BundleFuture()
        {
        this.done=new CountDownLatch(1);
        }

    public final CountDownLatch done;
    public volatile Bundle result;

    /**
     * Stores the bundle, null on cancel, and wakes the waiter.
     */
    public final void setResult(Bundle bundle)
        {
        this.result=bundle;
        // The count drops only after the bundle is stored, so a waiter released by the latch
        // always reads the new value.
        this.done.countDown();
        }

    /**
     * Waits at most ms for the result; null on timeout or interrupt.
     */
    public final Bundle awaitBundle(long ms)
        {
        try
            {
            // Whether the wait timed out is ignored; on timeout result is still null unless
            // setResult ran meanwhile, so null stands for timeout and cancel alike.
            this.done.await(ms,TimeUnit.MILLISECONDS);
            }

        catch(InterruptedException e)
            {
            // Restores the interrupt flag that await cleared, so callers further up still see it.
            Thread.currentThread().interrupt();
            return(null);
            }

        return(this.result);
        }
    }
