/*
 * Single-method callback that reports an outcome as one int code.
 */
package callbacks;

/**
 * The project's int callback. Codes: 1 a reply was read or a stage board is ready, 0 a request was
 * sent, -1 the connection dropped, 2 a fill is done.
 */
public interface ResultListener {
    void onResult(int code);
}
