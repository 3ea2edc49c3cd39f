package androidx.activity.result;

/**
 * The project's int callback (not the real androidx class). Codes: 1 a reply was read or a
 * stage board is ready, 0 a request was sent, -1 the connection dropped, 2 a fill is done.
 */
public interface b_2 {
    void o(int code);
}
