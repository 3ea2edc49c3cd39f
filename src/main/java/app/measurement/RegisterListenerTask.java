/*
 * Registers a named event listener with the service, and the service answers through the supplied
 * BundleFuture.
 */
package app.measurement;

import android.os.RemoteException;

import app.common.Checks;

public final class RegisterListenerTask extends ServiceTask
    {
    public final AppMeasurementRuntime owner;
    public final String name;
    public final BundleFuture callback;

    public RegisterListenerTask(AppMeasurementRuntime owner,String name,BundleFuture callback)
        {
        super(owner,true);
        this.owner=owner;
        this.name=name;
        this.callback=callback;
        }
    
    @Override
    public final void execute() throws RemoteException
        {
        MeasurementService service=this.owner.service;
        Checks.checkNotNull(service);
        service.registerEventListener(this.name,this.callback);
        }  

    @Override
    public final void cancel()
        {
        // The base run() calls this on shutdown or on failure. Setting null gives the future's
        // reader an answer instead of leaving the future unset.
        this.callback.setResult(null);
        }  
    }
