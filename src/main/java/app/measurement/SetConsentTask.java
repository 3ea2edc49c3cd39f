/*
 * Sends a consent bundle to the service with the wall-clock time of the request. The service
 * answers through a BundleFuture.
 */
package app.measurement;

import android.os.Bundle;
import android.os.RemoteException;

import app.common.Checks;

public final class SetConsentTask extends ServiceTask
    {
    public final AppMeasurementRuntime owner;
    public final Bundle bundle;
    public final BundleFuture callback;

    public SetConsentTask(AppMeasurementRuntime owner,Bundle bundle,BundleFuture callback)
        {
        super(owner,true);
        this.owner=owner;
        this.bundle=bundle;
        this.callback=callback;
        }
    
    @Override
    public final void execute() throws RemoteException
        {
        MeasurementService service=this.owner.service;
        Checks.checkNotNull(service);
        // creationTime is wall-clock time from construction, unlike the realtime stamp that the
        // activity tasks send.
        service.setConsent(this.bundle,this.callback,this.creationTime);
        }  

    @Override
    public final void cancel()
        {
        // Gives the reader a null answer when the task is skipped on shutdown or has failed.
        this.callback.setResult(null);
        }  
    }
