/*
 * Runs the measurement runtime's task queue against a StandInMeasurementService and reads back the
 * calls and attributes that service records. BundleFuture waiters show when a task has finished. A
 * final user-attribute fetch serves as a barrier: once it answers, the earlier tasks have run. The
 * cases are activity lifecycle reporting, event listeners, behaviour after shutdown and the error
 * path of a failing task.
 */
package app.measurement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import app.measurement.stub.StandInMeasurementService;
import com.velralio.game.MainGame;
import java.util.Arrays;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AppMeasurementRuntimeTest {
    /** Waits until every task queued before has run, through a fetch the service answers. */
    private static StandInMeasurementService drain(AppMeasurementRuntime runtime) {
        BundleFuture future = new BundleFuture();
        // Relies on tasks running in order, so once this fetch answers, everything enqueued before
        // it has been handled; the five-second wait bounds a hang.
        runtime.enqueue(new UserAttributeTask(runtime, null, null, false, future));
        future.awaitBundle(5000);
        return (StandInMeasurementService) runtime.service;
    }

    @Test
    public void startRegistersTheLifecycleWithTheService() {
        // Uses the runtime the application object already owns, because the activity's lifecycle
        // callbacks report to that instance.
        AppMeasurementRuntime runtime = ((MeasurementApplication) RuntimeEnvironment.getApplication()).measurement;
        ActivityController<MainGame> controller = Robolectric.buildActivity(MainGame.class).setup().pause();
        // Draining between the two halves records the first four lifecycle calls before save, stop
        // and destroy are driven.
        drain(runtime);
        Bundle saved = new Bundle();
        controller.saveInstanceState(saved).stop().destroy();
        StandInMeasurementService service = drain(runtime);
        assertEquals(Arrays.asList("created MainGame", "started MainGame", "resumed MainGame", "paused MainGame",
                "saved MainGame", "stopped MainGame", "destroyed MainGame"), service.calls);
        assertEquals("MainGame", saved.getBundle(StandInMeasurementService.SCREEN_SERVICE).getString("name"));
    }

    @Test
    public void loggedEventAndUserAttributeAreReadBack() {
        AppMeasurementRuntime runtime = new AppMeasurementRuntime(new StandInMeasurementService());
        BundleFuture event = new BundleFuture();
        BundleFuture attributes = new BundleFuture();
        Bundle params = new Bundle();
        params.putInt("level", 3);
        // The listener is queued ahead of the event it must catch, and the attribute write ahead
        // of the fetch that reads it back.
        runtime.enqueue(new RegisterListenerTask(runtime, "level_up", event));
        runtime.enqueue(new LogEventTask(runtime, "level_up", "app", params));
        runtime.enqueue(new UserAttributeTask(runtime, "hero", "app", "knight"));
        runtime.enqueue(new UserAttributeTask(runtime, "hero", "app", false, attributes));
        assertEquals(3, event.awaitBundle(5000).getInt("level"));
        assertEquals("knight", attributes.awaitBundle(5000).getString("hero"));
    }

    @Test
    public void afterShutdownTasksAreCancelledAndTheSaveWaitTimesOut() {
        StandInMeasurementService service = new StandInMeasurementService();
        AppMeasurementRuntime runtime = new AppMeasurementRuntime(service);
        runtime.shutdown();
        BundleFuture properties = new BundleFuture();
        runtime.enqueue(new UserAttributeTask(runtime, "hero", "app", "knight"));
        runtime.enqueue(new UserAttributeTask(runtime, null, null, false, properties));
        // After shutdown the fetch never runs, yet its latch reaches zero, so the waiter is
        // released with no bundle instead of blocking.
        assertNull(properties.awaitBundle(5000));
        assertEquals(0, properties.done.getCount());
        Bundle state = new Bundle();
        long start = System.nanoTime();
        new LifecycleCallbacks(runtime).onActivitySaveInstanceState(null, state);
        // Saving instance state waits on the runtime and gives up after at least 50 ms, leaving
        // the bundle empty.
        assertTrue(System.nanoTime() - start >= 50_000_000L);
        assertTrue(state.isEmpty() && service.calls.isEmpty() && service.attributes.isEmpty());
    }

    @Test
    public void failingTaskIsReportedAndItsWaiterReleased() {
        StandInMeasurementService service = new StandInMeasurementService();
        AppMeasurementRuntime runtime = new AppMeasurementRuntime(service);
        BundleFuture consent = new BundleFuture();
        // A null consent makes the task throw; the waiter gets null and a single error call naming
        // the NullPointerException is recorded.
        runtime.enqueue(new SetConsentTask(runtime, null, consent));
        assertNull(consent.awaitBundle(5000));
        drain(runtime);
        assertEquals(1, service.calls.size());
        assertTrue(service.calls.get(0).startsWith("error Error with data collection. Data lost.: java.lang.NullPointerException"));
    }
}
