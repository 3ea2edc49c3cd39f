/*
 * Reports one activity's resume to the service as a queued task, carrying the activity and the
 * time stamp held by the base task.
 */
package app.measurement;

import android.app.Activity;
import android.os.RemoteException;

import app.common.Checks;
import app.remote.RemoteObject;

public final class ResumeActivityTask extends ServiceTask
    {
    public final LifecycleCallbacks source;
    public final Activity activity;

    public ResumeActivityTask(LifecycleCallbacks lifecycleCallbacks,Activity activity)
        {
        super(lifecycleCallbacks.measurement,true);
        this.source=lifecycleCallbacks;
        this.activity=activity;
        }

    @Override
    public final void execute() throws RemoteException
        {
        // The service is read when the task runs, not when it was queued, so a service swapped in
        // meanwhile gets the call; a null service throws before any call is made.
        MeasurementService service=this.source.measurement.service;
        Checks.checkNotNull(service);
        service.onActivityResumed(new RemoteObject<Activity>(this.activity),super.elapsedTime);
        }
    }
