/*
 * Connects the client's socket, meant to run on its own thread started by SocketClient.connect. It
 * builds the address from the client's host and port when none exists or the existing one has no
 * resolved IP. It clears client.connecting both after connecting and after an IOException, which
 * releases the polling loop in connect.
 */
package rank.net;

import java.io.IOException;
import java.net.InetSocketAddress;

public final class ConnectTask implements Runnable {
    public final SocketClient client;

    public ConnectTask(SocketClient client) {
        this.client = client;
    }

    @Override
    public final void run() {
        try {
            if(client.address == null) {
                if(client.address == null) {
                    client.address = new InetSocketAddress(client.host, client.port);
                    client.connectAddress = client.address;
                }
            } else {
                // an unresolved address is resolved again
                if(client.address.getAddress() == null) {
                    client.address = null;
                    client.address = new InetSocketAddress(client.host, client.port);
                    client.connectAddress = client.address;
                }
            }
            // Waits at most 5000 ms. On failure the socket stays unconnected, which connect
            // detects after the loop.
            client.socket.connect(client.connectAddress, 5000);
            client.socket.setTcpNoDelay(true);
            client.connecting = false;
        } catch(IOException e) {
            e.printStackTrace();
            client.connecting = false;
        }
    }
}
