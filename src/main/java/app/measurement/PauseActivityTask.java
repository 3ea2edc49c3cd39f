/*
 * Sends either an activity-paused event or a request for the paused-activity bundle to the
 * service, switching on kind. Kind 1 tasks come from onActivityPaused and carry the realtime stamp
 * from construction. Kind 0 tasks carry a BundleFuture that the service fills.
 */
package app.measurement;

import android.app.Activity;
import android.os.RemoteException;

import app.common.Checks;
import app.remote.RemoteObject;

public final class PauseActivityTask extends ServiceTask
    {
    public final Object source;
    public final Object param;

    /* 0: fill a bundle future, 1: forward the lifecycle event */
    public final int kind;

    public PauseActivityTask(LifecycleCallbacks lifecycleCallbacks,Activity activity)
        {
        super(lifecycleCallbacks.measurement,true);
        this.kind=1;
        this.source=lifecycleCallbacks;
        this.param=activity;
        }

    public PauseActivityTask(AppMeasurementRuntime owner,BundleFuture results)
        {
        super(owner,true);
        this.kind=0;
        this.source=owner;
        this.param=results;
        }       

    @Override
    public final void execute() throws RemoteException
        {
        MeasurementService service;

        switch(this.kind)
            {
            case 0:
                service=((AppMeasurementRuntime)this.source).service;
                Checks.checkNotNull(service);
                service.getPausedActivityBundle((BundleFuture)this.param);
                break;

            default:
                service=((LifecycleCallbacks)this.source).measurement.service;
                Checks.checkNotNull(service);
                // Passes the realtime stamp from when the pause was queued, not when the pause is
                // delivered.
                service.onActivityPaused(new RemoteObject<Activity>((Activity)this.param),super.elapsedTime);
                break;
            }
        }

    @Override
    public final void cancel()
        {
        // Reached on shutdown or after execute() throws. Completing the kind 0 future with null
        // releases its reader.
        switch(this.kind)
            {
            case 0:
                ((BundleFuture)this.param).setResult(null);
                break;
            }
        }
    }
