/*
 * A plain Socket subclass that adds no state or behavior.
 */
package rank.net;

import java.net.Socket;

public final class ClientSocket extends Socket {
}
