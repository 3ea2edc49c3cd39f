/*
 * Runs a newline-terminated text protocol over one TCP socket. connect starts a ConnectTask thread
 * and polls until it finishes, then opens the streams and starts a ReadLoop thread. Each pass of
 * that loop reads incoming data, sends one queued request, disconnects when status is positive,
 * and pauses 33 ms. send only queues a copy in outbox. Replies accumulate in receiveBuffer until a
 * read ends in '\n', then are parsed into inbox. The listener of the request most recently sent
 * gets onResult(1) for a completed reply, 0 after each send attempt and -1 on disconnect.
 */
package rank.net;

import android.util.Log;

import callbacks.ResultListener;

import com.gh.jranking.JMainGame;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.logging.Level;
import java.util.logging.Logger;

public final class SocketClient {
    public String host;
    public int port;
    public JMainGame game;
    public InetSocketAddress address;
    public InetSocketAddress connectAddress;
    public ResultListener listener;
    /**
     * 0 while healthy. connect and receive set 1 and sendPending sets 2 on failure, and any
     * positive value makes the read loop disconnect.
     */
    public int status = 0x0000;
    public ArrayList<Message> inbox = new ArrayList<Message>();
    public ArrayList<PendingRequest> outbox = new ArrayList<PendingRequest>();
    /**
     * Each read takes at most 512 bytes, which are then appended to receiveBuffer.
     */
    public byte[] readBuffer = new byte[512];
    public boolean connected = false;
    /**
     * ConnectTask clears this flag. connect sets it again before starting the task and polls it.
     */
    public boolean connecting = true;
    public ClientSocket socket;
    public InputStream input;
    public OutputStream output;
    public Thread thread;

    public final ReceiveBuffer sendBuffer;
    public final ReceiveBuffer receiveBuffer;

    public final class ReadLoop implements Runnable {
        public ReadLoop() {
        }

        @Override
        public final void run() {
           // The loop ends once disconnect clears connected. Exceptions are logged and the loop
           // keeps going.
           while(connected) {
               try {
                    if(receive() && listener != null) listener.onResult(1);
                    sendPending();
                    if(status > 0) disconnect();
                    Thread.sleep(33L);
               } catch(Exception e) {
                   Logger.getLogger(SocketClient.class.getName()).log(Level.SEVERE, null, e);
               }
           }
        }
    }

    public final class PendingRequest {
        public final Message message;
        public final ResultListener listener;
        public PendingRequest(Message param, ResultListener listener) {
            this.message = param;
            this.listener = listener;
        }
    }

    @Override public final void finalize() throws Throwable {
        super.finalize();
        Log.d("JNET", "end");
    }

    public SocketClient(JMainGame game) {
        this.game = game;
        receiveBuffer = new ReceiveBuffer();
        sendBuffer = new ReceiveBuffer();
    }

    public final boolean connect() {
        // Without a game object, the network check is skipped.
        if(game != null) {
            if(!game.isNetworkConnected()) return false;
        }
        // An existing socket that is connected and open is kept, and connect returns true without
        // starting anything.
        if(socket == null || !socket.isConnected() || socket.isClosed()) {
            socket = null;
            try {
                socket = new ClientSocket();
                connecting = true;
                new Thread(new ConnectTask(this)).start();
                // wait until the connect task has finished
                while(connecting) Thread.sleep(1000);
                if((socket == null) || !socket.isConnected()) {
                    status = 1;
                    return false;
                }
                output = socket.getOutputStream();
                input = socket.getInputStream();
                status = 0x0000;
                setConnected();
                thread = null;
                // Each successful connect starts a new read loop thread.
                thread = new Thread(new ReadLoop());
                thread.start();
                System.currentTimeMillis();
            } catch(UnknownHostException e) {
                Logger.getLogger(SocketClient.class.getName()).log(Level.SEVERE, null, e);
                status = 1;
                return false;
            } catch(Exception e) {
                Logger.getLogger(SocketClient.class.getName()).log(Level.SEVERE, null, e);
                status = 1;
                return false;
            }
        }

        return true;
    }

    public final void disconnect() {
        // Does nothing before a socket has been created.
        if(socket == null) return;

        synchronized(socket) {
            // The listener hears -1 before the streams are closed.
            if(listener != null) listener.onResult(-1);
            System.out.println("Dis connect");
            // Clearing connected stops ReadLoop after its current pass and makes receive,
            // sendPending and send do nothing.
            connected = false;
            try {
                if(socket != null) {
                    if(output != null) output.close();
                    if(input != null) input.close();
                    // Resetting the lengths discards any partly received reply.
                    if(receiveBuffer != null) receiveBuffer.length = 0;
                    if(sendBuffer != null) sendBuffer.length = 0;
                    socket.close();
                }
            } catch(IOException e) {
                 try {
                     socket.close();
                     Logger.getLogger(SocketClient.class.getName()).log(Level.SEVERE, null, e);
                } catch(IOException e2) {
                    Logger.getLogger(SocketClient.class.getName()).log(Level.SEVERE, null, e2);
                }
            }
        }
        return;
    }

    public synchronized final boolean receive() {
        if(!connected) return false;
        try {
            // Returns at once when no bytes are waiting, so the loop moves on to sending instead
            // of blocking.
            if(input.available() < 1) return false;
            System.currentTimeMillis();
            int lenRead = input.read(readBuffer);
            if(lenRead > 0) {
                // the buffer doubles when the data would not fit
                if(receiveBuffer.length + lenRead > receiveBuffer.data.length) {
                    receiveBuffer.data = Arrays.copyOf(receiveBuffer.data, (receiveBuffer.length + lenRead) * 2);
                }
                System.arraycopy(readBuffer, 0, receiveBuffer.data, receiveBuffer.length, lenRead);
                receiveBuffer.length += lenRead;
                // A reply counts as complete only when this read's last byte is '\n'. Otherwise
                // bytes keep accumulating across calls.
                if(readBuffer[lenRead - 1] == '\n') {
                    String[] raws;
                    byte[] data = receiveBuffer.data;
                    // offset of the binary body after a "BIN" marker, 0 for a text message
                    int idx = 0;
                    // Finds the first "BIN". The body starts after the marker and the one byte
                    // following it.
                    for(int pos = 0; pos < receiveBuffer.length - 3; pos++) {
                        if(data[pos] == 'B') {
                            if(data[pos + 1] == 'I') {
                               if(data[pos + 2] == 'N') {
                                   idx = pos + 4;
                                   break;
                               }
                            }
                        }
                    }
                    if(idx == 0) {
                        // Drops the final '\n' and makes one Message per line. On the first line
                        // with an ERR key, it queues that message, sets status 1 and returns
                        // false. The next loop pass then disconnects, which resets the buffer
                        // length.
                        raws = new String(receiveBuffer.data, 0, receiveBuffer.length - 1).split("\n");
                        for(int i = 0; i < raws.length; i++) {
                            Message msg = new Message(raws[i]);
                            if(msg.indexOf("ERR") >= 0) {
                                status = 1;
                                msg.get("TXT");
                                inbox.add(msg);
                                return false;
                            }
                            inbox.add(msg);
                        }
                    } else {
                        // The header text covers bytes 0 to idx, and the body runs from idx to
                        // just before the final '\n'. For length 20 and idx 8, the body has 11
                        // bytes.
                        Message msg = new Message(new String(receiveBuffer.data, 0, idx));
                        msg.body = new byte[receiveBuffer.length - 1 - idx];
                        byte[] newData = new byte[receiveBuffer.length];
                        System.arraycopy(receiveBuffer.data, 0, newData, 0, receiveBuffer.length);
                        System.arraycopy(newData, idx, msg.body, 0, msg.body.length);
                        if(msg.indexOf("ERR") >= 0) {
                            status = 1;
                            msg.get("TXT");
                            inbox.add(msg);
                            return false;
                        }
                        inbox.add(msg);
                    }
                    // Reset only after a full reply is parsed, so the next reply starts at offset
                    // 0.
                    receiveBuffer.length = 0;
                    return true;
                }
                return false;
            }
            // A read of -1 means the peer closed the stream. An ERR message is queued for the
            // caller before disconnecting.
            Message msg = new Message();
            msg.setCommand("ERR");
            msg.put("TXT", "연결이 끊어졌습니다. 서버연결 종료");
            inbox.add(msg);
            disconnect();
            return false;
        } catch(IOException e) {
            // On a read failure, it disconnects, sets status 1 and queues an ERR message with the
            // reason text.
            disconnect();
            status = 1;
            Message msg = new Message();
            msg.setCommand("ERR");
            msg.put("TXT", "연결이 끊어졌습니다. Error Exception");
            inbox.add(msg);
            Logger.getLogger(SocketClient.class.getName()).log(Level.SEVERE, null, e);
            return false;
        }
    }


    synchronized public final void sendPending() {
        if(outbox.size() < 1) return;
        if(!connected) return;
        try {
            // Sends at most one request per call, oldest first.
            PendingRequest req = outbox.remove(0);
            Message msg = req.message;
            msg.serialize();
            // The request's listener becomes the current one before writing, so later replies and
            // disconnect notices go to it.
            this.listener = req.listener;
            // serialize has just rebuilt raw, so exactly one '\n' ends each sent line.
            msg.raw += '\n';
            output.write(msg.raw.getBytes());
            output.flush();
            System.currentTimeMillis();
        } catch(IOException e) {
            Logger.getLogger(SocketClient.class.getName()).log(Level.SEVERE, null, e);
            status = 2;
            Message msg = new Message();
            msg.setCommand("ERR");
            msg.put("TXT", "연결이 끊어졌습니다. 전송할 수 없습니다.");
            inbox.add(msg);
            disconnect();
        } finally {
             // Runs after success and failure alike, so after a failed write the listener gets 0
             // right after disconnect's -1.
             if(listener != null) listener.onResult(0);
        }
        return;
    }

    synchronized public final boolean send(Message msg, ResultListener listener) {
        if(!connected) return false;
        msg.serialize();
        // Queues a new Message parsed from msg's serialized text, so later changes to msg don't
        // reach the queued request. If not connected, it returns false and queues nothing.
        outbox.add(new PendingRequest(new Message(msg.raw), listener));
        return true;
    }

    public final void setConnected() {
        connected = true;
        System.out.println("set connect" + connected);
    }
}
