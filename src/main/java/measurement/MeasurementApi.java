/*
 * Turns the platform MeasurementManager's callback-based calls into Kotlin suspending calls. The
 * abstract class declares three operations, and the nested implementation fetches the manager as a
 * system service. For each of them it wraps the intercepted continuation in a SuspendHandle and
 * prepares it. It then passes the manager an executor that runs the callback inline, together with
 * a ResultData receiver bound to that handle, and finally asks the handle for its result. That
 * result is either COROUTINE_SUSPENDED, telling the caller the value comes later, or a value the
 * callback delivered during the call.
 */
package measurement;

import android.adservices.measurement.DeletionRequest;
import android.adservices.measurement.MeasurementManager;
import android.content.Context;
import android.net.Uri;
import android.view.InputEvent;

import callbacks.ResultCallback;
import checks.Checks;
import outcome.Done;
import results.ResultData;
import state.SuspendState;
import suspension.SuspendHandle;

import java.util.concurrent.Executor;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.coroutines.jvm.internal.DebugProbesKt;

public abstract class MeasurementApi {

    public static final class MeasurementApiImpl extends MeasurementApi {
        /**
         * Set once in the constructor; the three bridged operations all go through it.
         */
        public final MeasurementManager manager;

        public MeasurementApiImpl(Context context) {
            super();
            Object systemService = context.getSystemService(MeasurementManager.class);
            Checks.notNullValue(systemService, "context.getSystemService…:class.java\n            )");
            this.manager = (MeasurementManager) systemService;
        }

        public static void deleteRegistrations() {
            new DeletionRequest.Builder();
            throw null;
        }

        public static void registerWebSource() {
            throw null;
        }

        public static void registerWebTrigger() {
            throw null;
        }

        public Object deleteRegistrationsWith(RegistrationDeletion request, Continuation<? super Done> continuation) {
            SuspendHandle handle = new SuspendHandle(IntrinsicsKt.intercepted(continuation));
            handle.prepare();
            deleteRegistrations();
            throw null;
        }

        @Override // measurement.MeasurementApi
        public Object getMeasurementApiStatus(Continuation<? super Integer> continuation) {
            SuspendHandle handle = new SuspendHandle(IntrinsicsKt.intercepted(continuation));
            handle.prepare();
            // The callback runs on whatever thread the manager calls it from, with no hand-off.
            Executor executor = Runnable::run;
            ResultCallback callback = ResultData.receiverFor(handle);
            this.manager.getMeasurementApiStatus(executor, callback);
            Object result = handle.result();
            // Only a suspended result is reported to the debug probe; a value delivered during the
            // call is returned at once.
            if (result == SuspendState.COROUTINE_SUSPENDED) {
                DebugProbesKt.probeCoroutineSuspended(continuation);
            }
            return result;
        }

        @Override // measurement.MeasurementApi
        public Object registerSource(Uri uri, InputEvent inputEvent, Continuation<? super Done> continuation) {
            SuspendHandle handle = new SuspendHandle(IntrinsicsKt.intercepted(continuation));
            handle.prepare();
            Executor executor = Runnable::run;
            ResultCallback callback = ResultData.receiverFor(handle);
            this.manager.registerSource(uri, inputEvent, executor, callback);
            Object result = handle.result();
            SuspendState suspended = SuspendState.COROUTINE_SUSPENDED;
            if (result == suspended) {
                DebugProbesKt.probeCoroutineSuspended(continuation);
            }
            // A value already delivered is replaced by Done.INSTANCE, so this method returns only
            // Done or the suspended marker.
            return result == suspended ? result : Done.INSTANCE;
        }

        @Override // measurement.MeasurementApi
        public Object registerTrigger(Uri uri, Continuation<? super Done> continuation) {
            SuspendHandle handle = new SuspendHandle(IntrinsicsKt.intercepted(continuation));
            handle.prepare();
            // DirectExecutor(0) runs tasks inline, the same as the method reference used by the
            // other two calls.
            Executor executor = new DirectExecutor(0);
            ResultCallback callback = ResultData.receiverFor(handle);
            this.manager.registerTrigger(uri, executor, callback);
            Object result = handle.result();
            SuspendState suspended = SuspendState.COROUTINE_SUSPENDED;
            if (result == suspended) {
                DebugProbesKt.probeCoroutineSuspended(continuation);
            }
            return result == suspended ? result : Done.INSTANCE;
        }

        public Object registerWebSourceWith(WebSourceRequest request, Continuation<? super Done> continuation) {
            SuspendHandle handle = new SuspendHandle(IntrinsicsKt.intercepted(continuation));
            handle.prepare();
            registerWebSource();
            throw null;
        }

        public Object registerWebTriggerWith(WebTriggerRequest request, Continuation<? super Done> continuation) {
            SuspendHandle handle = new SuspendHandle(IntrinsicsKt.intercepted(continuation));
            handle.prepare();
            registerWebTrigger();
            throw null;
        }
    }

    public abstract Object getMeasurementApiStatus(Continuation<? super Integer> continuation);

    public abstract Object registerSource(Uri uri, InputEvent inputEvent, Continuation<? super Done> continuation);

    public abstract Object registerTrigger(Uri uri, Continuation<? super Done> continuation);
}
