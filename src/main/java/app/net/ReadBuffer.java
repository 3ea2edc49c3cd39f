package app.net;

/**
 * length counts the valid bytes in data. Capacity is fixed at 40000.
 */
public final class ReadBuffer {
  public int length  = 0;
  public byte[] data = new byte[40000];
}
