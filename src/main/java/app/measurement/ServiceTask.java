package app.measurement;

import android.os.RemoteException;
import android.os.SystemClock;

public abstract class ServiceTask implements Runnable
    {
    public ServiceTask(AppMeasurementRuntime measurement,boolean logFailures)
        {
        this.measurement=measurement;

        // getClass() throws NullPointerException when the clock is null, so that fails at
        // construction rather than later.
        measurement.clock.getClass();
        this.creationTime=System.currentTimeMillis();

        measurement.clock.getClass();
        // Elapsed realtime counts from boot and ignores wall-clock changes. Both stamps are taken
        // now so they mark the event, not the run.
        this.elapsedTime=SystemClock.elapsedRealtime();

        this.logFailures=logFailures;
        }

    /* Capture the invocation context early and save it for later */

    public final AppMeasurementRuntime measurement;
    public final long creationTime;
    public final long elapsedTime;

    public final boolean logFailures;

    public abstract void execute() throws RemoteException;

    @Override
    public final void run()
        {
        if(this.measurement.isShutdown)
            {
            /* Runtime is shut down: cancel this task instead of running it */

            this.cancel();
            }

        else
            {
            try
                {
                /* Dispatch to the derived class */

                this.execute();
                }

            catch(Exception e)
                {
                /* Any exception is handed to the runtime and the task cancelled */

                this.measurement.handleException(e,false,this.logFailures);
                // Cancel after reporting so any future the task owns is still completed.
                this.cancel();
                }
            }
        }

    public void cancel()
        {
        }
    }
