/*
 * Connects the client's socket with a 5-second timeout. It first builds the address from
 * client.host and client.port when none is set or it has no resolved IP. connecting is cleared
 * whether the connect succeeds or throws IOException.
 */
package app.net;

import java.io.IOException;
import java.net.InetSocketAddress;

public final class SocketConnector implements Runnable {
  public final SocketClient client;

  public SocketConnector(SocketClient client) {
    this.client = client;
  }

  @Override
  public final void run() {
    try {
      if(client.remoteAddress == null || client.remoteAddress.getAddress() == null) {
        client.remoteAddress = null;
        client.remoteAddress = new InetSocketAddress(client.host, client.port);
        client.resolvedAddress = client.remoteAddress;
      }
      
      client.socket.connect(client.resolvedAddress, 5000);
      client.socket.setTcpNoDelay(true);
      client.connecting = false;
    } catch (IOException ex) {
      ex.printStackTrace();
      client.connecting = false;
    }
  }
};
