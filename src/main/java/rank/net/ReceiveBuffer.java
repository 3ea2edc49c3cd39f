package rank.net;

/**
 * Fixed 40000-byte store. length counts the valid bytes from the start, and the client resets it.
 */
public final class ReceiveBuffer {
    public byte[] data;
    public int length;

    public ReceiveBuffer() {
        data = new byte[40000];
    }
}
