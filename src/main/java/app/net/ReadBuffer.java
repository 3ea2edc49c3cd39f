package app.net;

/**
 * length counts the valid bytes in data. Capacity starts at 40000, and SocketClient doubles it when
 * a reply would not fit.
 */
public final class ReadBuffer {
  public int length  = 0;
  public byte[] data = new byte[40000];
}
