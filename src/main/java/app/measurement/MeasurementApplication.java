/*
 * Builds the measurement runtime in onCreate and registers lifecycle callbacks bound to it, so
 * every activity's lifecycle is reported through that one runtime.
 */
package app.measurement;

import android.app.Application;

import app.measurement.stub.StandInMeasurementService;

/*
The program's start: creates the measurement runtime once, over the stand-in service, and lets it
hear every activity's lifecycle.
*/

public final class MeasurementApplication extends Application
    {
    public AppMeasurementRuntime measurement;

    @Override
    public final void onCreate()
        {
        super.onCreate();
        // Application.onCreate runs once per process, so there is one runtime and one executor
        // thread per process.
        this.measurement=new AppMeasurementRuntime(new StandInMeasurementService());
        this.registerActivityLifecycleCallbacks(new LifecycleCallbacks(this.measurement));
        }
    }
