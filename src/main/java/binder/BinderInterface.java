/*
 * Lets an object hand out the IBinder that represents it.
 */
package binder;

import android.os.IBinder;

/** An object that stands for a binder. */
public interface BinderInterface {
    IBinder asBinder();
}
