/*
 * Checks that asBinder returns the very Binder the holder was built with.
 */
package binder;

import static org.junit.Assert.assertSame;

import android.os.Binder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BinderHolderTest {
    @Test
    public void holderHandsOnItsBinder() {
        Binder binder = new Binder();
        assertSame(binder, new BinderHolder(binder).asBinder());
    }
}
