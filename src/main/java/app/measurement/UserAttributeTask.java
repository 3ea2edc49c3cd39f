/*
 * Either sets one user attribute or fetches user properties into a BundleFuture, chosen by kind.
 * Both kinds share key, origin and persist.
 */
package app.measurement;

import android.os.RemoteException;

import app.common.Checks;
import app.remote.RemoteObject;

public final class UserAttributeTask extends ServiceTask
    {
    public final AppMeasurementRuntime owner;
    public final String key;
    public final String origin;
    /**
     * Holds either the attribute value (kind 1) or the BundleFuture for results (kind 0), so it
     * must be cast by kind.
     */
    public final Object value;
    public final boolean persist;

    /* 0: fetch user properties into a bundle future, 1: set a user attribute */
    public final int kind;

    /**
     * The setter form always sends persist as true.
     */
    public UserAttributeTask(AppMeasurementRuntime owner,String key,String origin,Object value)
        {
        super(owner,true);
        this.kind=1;
        this.owner=owner;
        this.key=key;
        this.origin=origin;
        this.value=value;
        this.persist=true;
        }

    /**
     * In the fetch form, the caller supplies persist and a future for the results.
     */
    public UserAttributeTask(AppMeasurementRuntime owner,String key,String origin,boolean persist,BundleFuture results)
        {
        super(owner,true);
        this.kind=0;
        this.owner=owner;
        this.key=key;
        this.origin=origin;
        this.persist=persist;
        this.value=results;
        }

    @Override
    public final void execute() throws RemoteException
        {
        MeasurementService service=this.owner.service;
        Checks.checkNotNull(service);

        switch(this.kind)
            {
            case 0:
                service.getUserProperties(this.key,this.origin,this.persist,(BundleFuture)this.value);
                break;

            default:
                // Stamped with the wall-clock time taken when the task was built.
                service.setUserAttribute(this.key,this.origin,new RemoteObject<Object>(this.value),this.persist,super.creationTime);
                break;
            }
        }

    @Override
    public final void cancel()
        {
        switch(this.kind)
            {
            // Only the fetch form owns a future, so only it is completed with null on shutdown or
            // failure.
            case 0:
                ((BundleFuture)this.value).setResult(null);
                break;
            }
        }
    }
