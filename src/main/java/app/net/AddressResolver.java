/*
 * Builds an InetSocketAddress from a fixed host and port and stores it as both the client's remote
 * address and its resolved address.
 */
package app.net;

import java.net.InetSocketAddress;

public final class AddressResolver implements Runnable {
  public final SocketClient client;
  public final String host;
  public final int port;

  public AddressResolver(SocketClient client) {
    this.client = client;
    
    this.host = "relay.example";
    this.port = 8081;
  }

  @Override
  public final void run() {
    client.remoteAddress = new InetSocketAddress(host, port);
    client.resolvedAddress = client.remoteAddress;
  }
}
