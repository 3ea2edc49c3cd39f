package rank.net;

import java.net.InetSocketAddress;

/**
 * Creating the InetSocketAddress attempts name resolution, so this can block until the lookup
 * ends.
 */
public final class AddressResolver implements Runnable {
	public final SocketClient client;
	public final String host;
	public final int port;

	public AddressResolver(SocketClient paramSocketClient, String paramString, int paramInt) {
		this.client = paramSocketClient;
		this.host = paramString;
		this.port = paramInt;
	}

	@Override
	public final void run() {
        client.address = new InetSocketAddress(this.host, this.port);
        client.connectAddress = client.address;
	}
}
