/*
 * Checks MeasurementApi.MeasurementApiImpl and the suspend plumbing under Robolectric. Each test
 * hands a Continuation that records a delivered value or error, so assertions can read what
 * reached it. The last test drives a SuspendHandle by hand in the order prepare, receiverFor,
 * result, then a callback.
 */
package measurement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;

import android.content.ContextWrapper;
import android.net.Uri;

import callbacks.ResultCallback;
import kotlin.ResultKt;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import results.ResultData;
import state.SuspendState;
import suspension.SuspendHandle;

@RunWith(RobolectricTestRunner.class)
public class MeasurementApiTest {
    static final class Continuation implements kotlin.coroutines.Continuation<Object> {
        Object value;
        Throwable error;

        @Override
        public CoroutineContext getContext() {
            return EmptyCoroutineContext.INSTANCE;
        }

        @Override
        public void resumeWith(Object result) {
            try {
                // A failure arrives as a Result.Failure, which throwOnFailure rethrows into error;
                // a success arrives as the bare value and is kept as it is.
                ResultKt.throwOnFailure(result);
                this.value = result;
            } catch (Throwable error) {
                this.error = error;
            }
        }
    }

    @Test
    public void statusIsReturned() {
        MeasurementApi api = new MeasurementApi.MeasurementApiImpl(RuntimeEnvironment.getApplication());
        // The status comes back from the call itself, not through the continuation.
        assertEquals(0, api.getMeasurementApiStatus(new Continuation()));
    }

    @Test
    public void registerFailureReachesTheCaller() {
        MeasurementApi api = new MeasurementApi.MeasurementApiImpl(RuntimeEnvironment.getApplication());
        Continuation continuation = new Continuation();
        Uri uri = Uri.parse("https://ads.example/register");
        // Both registrations must throw IllegalStateException straight to the caller, and the
        // continuation must not get the error as well.
        assertThrows(IllegalStateException.class, () -> api.registerSource(uri, null, continuation));
        assertThrows(IllegalStateException.class, () -> api.registerTrigger(uri, continuation));
        assertNull(continuation.error);
    }

    @Test
    public void missingManagerIsRefused() {
        ContextWrapper noService = new ContextWrapper(RuntimeEnvironment.getApplication()) {
            @Override
            public Object getSystemService(String name) {
                return null;
            }
        };
        // A context with no system services must make the constructor fail at once.
        assertThrows(NullPointerException.class, () -> new MeasurementApi.MeasurementApiImpl(noService));
    }

    @Test
    public void valueDeliveredLaterGoesToTheContinuation() {
        Continuation continuation = new Continuation();
        // The continuation is no ContinuationImpl, so intercepted hands back the same object.
        SuspendHandle<Object> handle = new SuspendHandle<>(IntrinsicsKt.intercepted(continuation));
        handle.prepare();
        ResultCallback<Object> callback = ResultData.receiverFor(handle);
        // Before any value arrives, result() gives the suspended marker, so the later value must
        // go to the continuation.
        assertSame(SuspendState.COROUTINE_SUSPENDED, handle.result());
        callback.onResult(7);
        assertEquals(7, continuation.value);

        SuspendHandle<Object> failing = new SuspendHandle<>(continuation);
        failing.prepare();
        failing.result();
        IllegalStateException error = new IllegalStateException("later");
        ResultData.receiverFor(failing).onError(error);
        assertSame(error, continuation.error);
    }
}
