/*
 * Carries one of two payloads to the measurement service in untyped fields, and kind tells
 * execute() how to cast them back. The task is built on the caller's thread and run later.
 * execute() looks up the service only when it runs, not when the task is built.
 */
package app.measurement;

import android.app.Activity;
import android.os.Bundle;
import android.os.RemoteException;

import app.common.Checks;
import app.remote.RemoteObject;

/*
Kind 0 reports a data collection error, kind 1 forwards an activity creation
together with the screen service entry of the saved state, if there is one.
*/

public final class CreateActivityTask extends ServiceTask
    {
    /**
     * The fields are typed as Object because each constructor stores different things. owner holds
     * either the callbacks or the runtime, bundle holds either the saved state or the message
     * text, and activity holds either the activity or the error data.
     */
    public final Object owner;
    public final Object bundle;
    public final Object activity;
    public final int kind;

    public CreateActivityTask(LifecycleCallbacks lifecycleCallbacks,Bundle bundle,Activity activity)
        {
        super(lifecycleCallbacks.measurement,true);
        this.kind=1;
        this.owner=lifecycleCallbacks;
        this.bundle=bundle;
        this.activity=activity;
        }

    /**
     * Passes false to the base, so if this report fails, the runtime gets logFailures false. No
     * cancel() override exists, so a shut-down runtime simply drops the report.
     */
    public CreateActivityTask(AppMeasurementRuntime owner,Object data)
        {
        super(owner,false);
        this.kind=0;
        this.owner=owner;
        this.bundle="Error with data collection. Data lost.";
        this.activity=data;
        }       

    @Override
    public final void execute() throws RemoteException
        {
        Bundle editedBundle;
        MeasurementService service;
    
        switch(this.kind)    
            {
            case 0:
                service=((AppMeasurementRuntime)this.owner).service;
                Checks.checkNotNull(service);
                service.logErrorEvent((String)this.bundle,new RemoteObject<Object>(this.activity),new RemoteObject<Object>(null),new RemoteObject<Object>(null));
                break;

            default:
                // A null saved state is sent as null. A non-null state with no Bundle under the
                // screen service key is still sent as an empty Bundle, not null.
                editedBundle=null;

                if(this.bundle!=null)
                    {
                    /* Only the screen service entry is passed on */

                    editedBundle=new Bundle();

                    if(((Bundle)this.bundle).containsKey("com.google.app_measurement.screen_service"))
                        {
                        Object id=((Bundle)this.bundle).get("com.google.app_measurement.screen_service");

                        if(id instanceof Bundle)
                            {
                            editedBundle.putBundle("com.google.app_measurement.screen_service",(Bundle)id);
                            }
                        }
                    }

                service=((LifecycleCallbacks)this.owner).measurement.service;
                Checks.checkNotNull(service);
                // elapsedTime is the realtime clock read when the callback built the task, not
                // when the worker runs it.
                service.onActivityCreated(new RemoteObject<Activity>((Activity)this.activity),editedBundle,super.elapsedTime);
                break;
            }
        }
    }
