package rank.net;

/**
 * Starts at 40000 bytes and the client doubles it when a reply would not fit. length counts the
 * valid bytes from the start, and the client resets it.
 */
public final class ReceiveBuffer {
    public byte[] data;
    public int length;

    public ReceiveBuffer() {
        data = new byte[40000];
    }
}
