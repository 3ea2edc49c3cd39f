/*
 * Builds an InetSocketAddress from the stored host and port when run, and stores it as both the
 * client's address and its connect target.
 */
package rank.net;

import java.net.InetSocketAddress;

public final class AddressResolver implements Runnable {
	public final SocketClient client;
	public final String host;
	public final int port;

	public AddressResolver(SocketClient client, String host, int port) {
		this.client = client;
		this.host = host;
		this.port = port;
	}

	@Override
	public final void run() {
        client.address = new InetSocketAddress(this.host, this.port);
        client.connectAddress = client.address;
	}
}
