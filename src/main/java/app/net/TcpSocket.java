package app.net;

import java.net.Socket;

/**
 * A plain Socket subclass; disconnect locks on its instance.
 */
public final class TcpSocket extends Socket {
}
