/*
 * Asks the service to reset analytics data for the given name.
 */
package app.measurement;

import android.os.RemoteException;

import app.common.Checks;

public final class UserPropertyTask extends ServiceTask
    {
    public final AppMeasurementRuntime owner;
    public final String name;

    public UserPropertyTask(AppMeasurementRuntime owner,String name)
        {
        super(owner,true);
        this.owner=owner;
        this.name=name;
        }

    @Override
    public final void execute() throws RemoteException
        {
        MeasurementService service=this.owner.service;
        Checks.checkNotNull(service);
        // Sends the realtime clock value captured when the task was queued.
        service.resetAnalyticsData(this.name,super.elapsedTime);
        }  
    }
