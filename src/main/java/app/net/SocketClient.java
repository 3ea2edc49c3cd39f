/*
 * Manages one TCP connection that sends queued requests as newline-terminated text and collects
 * replies into responses. While connected, ReadLoop repeatedly calls readResponse and then
 * sendNext, disconnects once errorState is positive, and sleeps 33 ms. readResponse accumulates
 * bytes in receiveBuffer until a chunk ends in a newline, then parses either text lines or a
 * header followed by a binary payload into Messages. Failures queue a synthesized ERR message and
 * set errorState. sendNext takes the oldest PendingRequest, makes its listener the current
 * callback and writes the message. Both do nothing until markConnected sets connected.
 */
package app.net;

import android.app.Activity;
import android.util.Log;

import callbacks.ResultListener;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.logging.Level;
import java.util.logging.Logger;

public final class SocketClient {

  public TcpSocket socket;
  public String host;
  public int port;
  
  public ArrayList<Message> responses;
  public ArrayList<PendingRequest> pending;
  public ResultListener callback;
  public Thread thread;
  public final ReadBuffer receiveBuffer, sendBuffer;
  public InputStream input;
  public OutputStream output;
  /**
   * Holds a single read of up to 512 bytes, which is then appended to receiveBuffer.
   */
  public byte[] readBuffer;
  public boolean connected, connecting;
  /**
   * 0 means no error. readResponse sets 1 and sendNext sets 2, and ReadLoop disconnects on any
   * positive value.
   */
  public int errorState;
  
  public Activity activity;
  public InetSocketAddress remoteAddress, resolvedAddress;
  
  public final class ReadLoop implements Runnable
  {
    @Override
    public final void run() {
      Log.d("sock" + SocketClient.this.connected, "_" + SocketClient.this.socket);
      while (SocketClient.this.connected) {
        try {          
          // onResult(1) fires only when a complete reply was parsed without an ERR param.
          if (SocketClient.this.readResponse() && SocketClient.this.callback != null) {
            SocketClient.this.callback.onResult(1);
          }
          
          SocketClient.this.sendNext();
          if (SocketClient.this.errorState > 0) {
            SocketClient.this.disconnect();
          }
          Thread.sleep(33L);
        } catch (Exception ex) {
          Logger.getLogger(SocketClient.class.getName()).log(Level.SEVERE, null, ex);
        }
      }
    }
  }
  
  public SocketClient(Activity act) {
    this.errorState = 0;
    this.responses = new ArrayList();
    this.pending = new ArrayList();
    this.readBuffer = new byte[512];
    this.connected = false;
    // connecting starts true, and SocketConnector clears it when its connect attempt ends.
    this.connecting = true;
    this.activity = act;
    this.receiveBuffer = new ReadBuffer();
    this.sendBuffer = new ReadBuffer();
  }

  /**
   * Disconnects first, so the callback still receives -1, then closes the streams and nulls the
   * buffers, lists and callback. After close, pending and responses are null, so the client must
   * not be used again.
   */
  public final void close() {
    disconnect();
    this.activity = null;
    try {
      if ((this.socket != null) && 
        (output != null)) {
        output.close();
      }
      if(this.socket != null && (input != null)) {
        input.close();
      }
      if (this.socket != null) {
        this.socket.close();
        this.socket = null;
      }
    } catch (IOException ex) {
      Logger.getLogger(SocketClient.class.getName()).log(Level.SEVERE, null, ex);
    }
    this.receiveBuffer.data = null;
    this.sendBuffer.data = null;
    this.readBuffer = null;
    this.pending.clear();
    this.pending = null;
    this.responses.clear();
    this.responses = null;
    this.thread = null;
    this.callback = null;
  }

  public final void markConnected() {
    this.connected = true;
    System.out.println("set connect" + connected);
  }

  /**
   * Locks on the current socket object; if there is no socket, it returns without notifying or
   * clearing connected. Otherwise it sends -1 to the callback, clears connected, closes the
   * streams and socket, and resets both buffer lengths.
   */
  public final void disconnect() {
    TcpSocket lock = socket;
    if (lock == null) { return; }
    synchronized (lock) {

      if (this.callback != null) {
        this.callback.onResult(-1);
      }
      connected = false;
      try {
        if (this.socket != null) {
          if (output != null) {
            output.close();
          }
          if (input != null) {
            input.close();
          }
          if ((this.receiveBuffer != null)) {
            receiveBuffer.length = 0;
          }
          if (this.sendBuffer != null) {
            sendBuffer.length = 0;
          }
          this.socket.close();
        }
      } catch (IOException ex) {
        // If closing a stream fails, closing the socket is still attempted.
        try {
          socket.close();
          Logger.getLogger(SocketClient.class.getName()).log(Level.SEVERE, null, ex);
        } catch (IOException ex1) {
        Logger.getLogger(SocketClient.class.getName()).log(Level.SEVERE, null, ex1);
      }
    }
   } 
  }

  @Override
  public final void finalize() throws Throwable {
    super.finalize();
    Log.d("JNET", "end");
  }

  /**
   * Returns true only when a newline-ended reply was stored with no ERR param. It shares the
   * instance lock with sendNext.
   */
  public final synchronized boolean readResponse()
  {
    if(!connected) { return false; }
    try {
      // read is called only when available reports bytes, so a quiet connection returns false at
      // once.
      if (input.available() < 1) { return false; }
      System.currentTimeMillis();
      int l = input.read(readBuffer);
      if (l > 0) {

        // A chunk that would push the total past the buffer capacity first doubles the buffer.
        if (receiveBuffer.length + l > receiveBuffer.data.length) {
          // Capacity becomes twice the needed total: 39900 buffered bytes plus a 512-byte chunk
          // grows a 40000 array to 80824.
          receiveBuffer.data = Arrays.copyOf(receiveBuffer.data, (receiveBuffer.length + l) * 2);
        }
        System.arraycopy(readBuffer, 0, receiveBuffer.data, receiveBuffer.length, l);
        receiveBuffer.length += l;
        
        // A chunk ending in a newline completes the buffered data.
        if (this.readBuffer[l - 1] == 10) {
          String[] r = null;
          int cutter = 0;
          byte[] img = receiveBuffer.data;
          
          // A "BIN" marker means a text header followed by binary payload.
          for(int i = 0; i < receiveBuffer.length - 4; i++) {
            // The scan stops four bytes before the end. cutter skips the three marker letters and
            // one more byte.
            if(img[i] == 'B' && img[i+1] == 'I' && img[i+2] == 'N') {
              cutter = i + 4;
              break;
            }
          }
          
          // Without a marker, the final newline is dropped and each line becomes a Message. An ERR
          // param stops parsing after storing that message, leaving the remaining lines unparsed
          // and receiveBuffer.length unchanged.
          if(cutter == 0) {
            r = (new String(receiveBuffer.data, 0, receiveBuffer.length-1)).split("\n");
            for (int i = 0; i < r.length; i++) {
        		Message s = new Message(r[i]);
                if ((s.indexOf("ERR") >= 0))
                {
                  this.errorState = 1;
                  s.get("TXT");
                  responses.add(s);
                  return false;
                }
                responses.add(s);
              }
          } else {
            // The header text spans bytes up to cutter, so it includes the marker.
            Message s = new Message(new String(receiveBuffer.data, 0, cutter));
            // Payload excludes the header and the trailing newline. For example, length 110 with
            // cutter 10 gives 99 bytes.
            byte[] notcompressed = new byte[receiveBuffer.length - 1 - cutter];
            s.payload = notcompressed;
            byte[] tmp = new byte[receiveBuffer.length];
            System.arraycopy(receiveBuffer.data, 0, tmp, 0, receiveBuffer.length);
            System.arraycopy(tmp, cutter, notcompressed, 0, notcompressed.length);
            if ((s.indexOf("ERR") >= 0)) {
                this.errorState = 1;
                s.get("TXT");
                responses.add(s);
                return false;
            }
            responses.add(s);
          }
          
          // The length is reset only after a full reply is stored, so partial chunks keep
          // accumulating across calls.
          receiveBuffer.length = 0;
          return true;

        }
      } else {
          // A read that returns no bytes, such as -1 at end of stream, queues an ERR message and
          // disconnects.
          Message s = new Message();
          s.command = "ERR";
          s.set("CMD", "ERR");
          s.set("TXT", "연결이 끊어졌습니다. 서버연결 종료");
          responses.add(s);
          this.disconnect();
      }
    }
    catch (IOException ex)
    {

      // Disconnect runs before errorState is set, so the callback hears -1 first.
      this.disconnect();
      this.errorState = 1;
      Message s = new Message();
      s.command = "ERR";
      s.set("CMD", "ERR");
      s.set("TXT", "연결이 끊어졌습니다. Error Exception");
      responses.add(s);
      Logger.getLogger(SocketClient.class.getName()).log(Level.SEVERE, null, ex);
    }
    return false;
  }

  public final synchronized void sendNext()
  {
    // At most one request is sent per call, and only while connected with a request queued.
    if ((this.pending.size() < 1) || (!connected)) { return; }
    try
    {
      PendingRequest request = this.pending.remove(0);
      request.message.serialize();
      // The request's listener replaces callback, so later results from readResponse and
      // disconnect go to the listener of the most recently sent request.
      this.callback = request.callback;
      // serialize rewrites text first, then the newline terminates the request line.
      request.message.text += "\n";
      // getBytes encodes with the platform default charset.
      output.write(request.message.text.getBytes());
      output.flush();
      System.currentTimeMillis();
    }
    catch (Exception ex) {
      Logger.getLogger(SocketClient.class.getName()).log(Level.SEVERE, null, ex);
      this.errorState = 2;
      
      Message s = new Message();
      s.command = "ERR";
      s.set("CMD", "ERR");
      s.set("TXT", "연결이 끊어졌습니다. 전송할 수 없습니다.");
      responses.add(s);
      this.disconnect();
    }
    finally {
        // The listener gets 0 after every send attempt; on failure this follows the -1 from
        // disconnect.
        if(this.callback != null) {
            this.callback.onResult(0);
        }
    }
  }
  
  /**
   * Pairs a message with the listener that becomes the client's callback when the message is sent.
   */
  public final class PendingRequest {
    public final Message message;
    public final ResultListener callback;

    public PendingRequest(Message message,  ResultListener callback) {
      this.message = message;
      this.callback = callback;
    }
  }
}
