/*
 * A one-field holder whose final field carries a value, possibly null, to the measurement service.
 */
package app.remote;

/**
 * Wraps an object handed to the measurement service; the service unwraps it through the field.
 */
public final class RemoteObject<T>
    {
    public RemoteObject(T object)
        {
        this.object=object;
        }

    public final T object;
    }
