/*
 * Starts GMSActivityF with the keyguard in restricted input mode. It checks the layouts, the
 * keep-screen-on window flag and a registered ACTION_USER_PRESENT receiver. It then delivers that
 * broadcast and checks that the receiver has unregistered itself and cleared the activity's field.
 */
package com.gh.jengine;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.KeyguardManager;
import android.content.Intent;
import android.os.Looper;
import android.view.WindowManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GMSActivityFTest {
    @Test
    public void startKeepsTheScreenOnAndTheUserPresentReceiverUnregistersItself() {
        Application app = RuntimeEnvironment.getApplication();
        // Restricted input mode is the condition under which the activity is expected to register
        // the receiver at start.
        shadowOf(app.getSystemService(KeyguardManager.class)).setinRestrictedInputMode(true);
        GMSActivityF activity = Robolectric.buildActivity(GMSActivityF.class).setup().get();
        assertNotNull(activity.fullLayout);
        assertNotNull(activity.centerLayout);
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        JMainGame.UserPresentReceiver receiver = activity.userPresentReceiver;
        assertTrue(shadowOf(app).hasReceiverForIntent(new Intent(Intent.ACTION_USER_PRESENT)));

        app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        // Broadcasts are delivered on the main looper, so it is idled before the effects are
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(activity.userPresentReceiver);
        assertTrue(shadowOf(app).getReceiversForIntent(new Intent(Intent.ACTION_USER_PRESENT)).isEmpty());
        // The reference taken earlier is still held; only the activity's field was cleared.
        assertNotNull(receiver);
    }
}
