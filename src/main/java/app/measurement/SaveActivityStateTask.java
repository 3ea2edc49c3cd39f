/*
 * Asks the service to save measurement state for one activity. The result arrives through the
 * BundleFuture that onActivitySaveInstanceState waits on for up to 50 ms.
 */
package app.measurement;

import android.app.Activity;
import android.os.RemoteException;

import app.common.Checks;
import app.remote.RemoteObject;

public final class SaveActivityStateTask extends ServiceTask
    {
    public final LifecycleCallbacks owner;
    public final Activity activity;
    public final BundleFuture callback;

    public SaveActivityStateTask(LifecycleCallbacks owner,Activity activity,BundleFuture callback)
        {
        super(owner.measurement,true);
        this.owner=owner;
        this.activity=activity;
        this.callback=callback;
        }

    @Override
    public final void execute() throws RemoteException
        {
        MeasurementService service=this.owner.measurement.service;
        Checks.checkNotNull(service);
        // elapsedTime records when the save was requested on the callback thread.
        service.saveActivityState(new RemoteObject<Activity>(this.activity),this.callback,super.elapsedTime);
        }
    }
