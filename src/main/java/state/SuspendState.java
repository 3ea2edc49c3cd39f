/*
 * A one-value enum that a suspending function returns to signal it has not finished.
 */
package state;

/** The marker a suspending call returns when its value will come later. */
public enum SuspendState {
    COROUTINE_SUSPENDED
}
