/*
 * Wraps an IBinder so it can be passed as a BinderInterface; asBinder returns the same instance it
 * was given.
 */
package binder;

import android.os.IBinder;

public final class BinderHolder implements BinderInterface {
    public final IBinder binder;

    public BinderHolder(IBinder iBinder) {
        this.binder = iBinder;
    }

    @Override // binder.BinderInterface
    public final IBinder asBinder() {
        return this.binder;
    }
}
