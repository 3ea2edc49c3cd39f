/*
 * Queues one event log call with its name, origin and parameters, always sending both boolean
 * flags as true.
 */
package app.measurement;

import android.os.Bundle;
import android.os.RemoteException;

import app.common.Checks;

public final class LogEventTask extends ServiceTask
    {
    public final AppMeasurementRuntime owner;
    public final Long timestamp;
    public final String name;
    public final String origin;
    public final Bundle params;
    public final boolean isEnabled;
    public final boolean isNewSession;
    

    public LogEventTask(AppMeasurementRuntime owner,String name,String origin,Bundle params)
        {
        super(owner,true);
        this.owner=owner;
        this.timestamp=null;
        this.name=name;
        this.origin=origin;
        this.params=params;
        this.isEnabled=true;
        this.isNewSession=true;
        }
    
    @Override
    public final void execute() throws RemoteException
        {
        // The only constructor leaves timestamp null, so the wall-clock time taken at construction
        // is used. For example, an event queued at time t that runs 200 ms later still reports t.
        long time=this.timestamp==null? super.creationTime:this.timestamp.longValue();
    
        MeasurementService service=this.owner.service;
        Checks.checkNotNull(service);
        service.logEvent(this.name,this.origin,this.params,this.isEnabled,this.isNewSession,time);
        }
    }
