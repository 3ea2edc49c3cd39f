/*
 * Each platform lifecycle callback only builds a task and queues it on the runtime, so none of
 * these methods touches the service directly. Each task stamps its times when it is built here, so
 * queueing delay does not shift the reported times. onActivitySaveInstanceState is the one
 * callback that waits for an answer, because it must fill the outgoing state before it returns.
 */
package app.measurement;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/*
Forwards each activity lifecycle event as a task to the measurement runtime.
*/

public final class LifecycleCallbacks implements Application.ActivityLifecycleCallbacks
    {
    public LifecycleCallbacks(AppMeasurementRuntime measurement)
        {
        this.measurement=measurement;
        }
    
    /**
     * Every task built here receives this object and reads its service field only when the task
     * runs.
     */
    public final AppMeasurementRuntime measurement;

    @Override
    public final void onActivityCreated(Activity activity,Bundle savedInstanceState)
        {
        CreateActivityTask task=new CreateActivityTask(this,savedInstanceState,activity);
        this.measurement.enqueue(task);
        }

    @Override
    public final void onActivityDestroyed(Activity activity)
        {
        DestroyActivityTask task=new DestroyActivityTask(this,activity);
        this.measurement.enqueue(task);
        }

    @Override
    public final void onActivityPaused(Activity activity)
        {
        PauseActivityTask task=new PauseActivityTask(this,activity);
        this.measurement.enqueue(task);
        }

    @Override
    public final void onActivityResumed(Activity activity)
        {
        ResumeActivityTask task=new ResumeActivityTask(this,activity);
        this.measurement.enqueue(task);
        }

    @Override
    public final void onActivitySaveInstanceState(Activity activity,Bundle bundle)
        {
        // The task hands this future to the service, which fills it with the state to save.
        BundleFuture future=new BundleFuture();
        SaveActivityStateTask task=new SaveActivityStateTask(this,activity,future);
        this.measurement.enqueue(task);

        // Blocks the callback for at most 50 ms. If result is null, the outgoing state is left as
        // it was. Otherwise every entry of result is copied in, and CreateActivityTask later reads
        // the screen service entry back out of that saved state.
        Bundle result=future.awaitBundle(50L); // wait at most 50 ms for the saved state
        if(result!=null) bundle.putAll(result);
        }

    @Override
    public final void onActivityStarted(Activity activity)
        {
        StartActivityTask task=new StartActivityTask(this,activity);
        this.measurement.enqueue(task);
        }

    @Override
    public final void onActivityStopped(Activity activity)
        {        
        StopActivityTask task=new StopActivityTask(this,activity);
        this.measurement.enqueue(task);
        }
    }
