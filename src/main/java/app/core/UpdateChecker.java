/*
 * Sends an update-check request to the game server, first making sure the shared SocketClient has
 * a live connection. If the network check or the connect attempt fails, it shows a message and
 * sets the owner's state to 2. Otherwise it builds a request with game, user, build, device and
 * signing-certificate fields, queues it on socket.pending with owner.resultCallback, and sets the
 * state to 16. The reply arrives later through the queued callback.
 */
package app.core;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.pm.SigningInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.Base64;

import com.velralio.game.MainGame;
import com.velralio.game.R;
import com.velralio.game.TitleState;

import app.net.Message;
import app.net.SocketClient;
import app.net.SocketConnector;
import app.net.TcpSocket;

import java.net.Socket;
import java.security.MessageDigest;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * runnable for communicating with Velralio server.
 * it uses attributes of TitleState class.
 */
public final class UpdateChecker implements Runnable
{
    public final TitleState owner;

    public UpdateChecker(TitleState owner)
    {
        this.owner = owner;
    }

    /**
     * connects to the server if needed and
     * sends a message for update checking.
     */
    @Override
    public final void run()
    {
        SocketClient socket = owner.canvas.socket;
        Activity activity = socket.activity;
        // connected starts as true, so with no activity the network check is skipped. A missing
        // ConnectivityManager or no active network counts as offline.
        boolean connected = true;

        // checks the network state first
        if (activity != null)
        {
            ConnectivityManager manager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info;
            if (manager != null && (info = manager.getActiveNetworkInfo()) != null)
            {
                connected = info.isConnected();
            }
            else
            {
                connected = false;
            }
        }

        // opens a new connection if there is no usable one
        if (connected)
        {
            Socket current = socket.socket;
            // A new socket is opened when there is none, when it never connected, or when it has
            // been closed.
            if (current == null || !current.isConnected() || socket.socket.isClosed())
            {
                socket.socket = null;
                try
                {
                    socket.socket = new TcpSocket();
                    socket.connecting = true;
                    new Thread(new SocketConnector(socket)).start();
                    // This blocks the thread, checking once a second, until connecting becomes
                    // false. The socket is then judged by whether it ended up connected.
                    while (socket.connecting)
                    {
                        Thread.sleep(1000L);
                    }
                    Socket opened = socket.socket;
                    if (opened == null || !opened.isConnected())
                    {
                        socket.errorState = 1;
                        connected = false;
                    }
                    else
                    {
                        // Streams are taken before markConnected() and the new ReadLoop thread,
                        // which both need them.
                        socket.output = socket.socket.getOutputStream();
                        socket.input = socket.socket.getInputStream();
                        socket.errorState = 0;
                        socket.markConnected();
                        socket.thread = null;
                        socket.thread = new Thread(socket.new ReadLoop());
                        socket.thread.start();
                        System.currentTimeMillis();
                    }
                }
                catch (Exception ex)
                {
                    Logger.getLogger(SocketClient.class.getName()).log(Level.SEVERE, null, ex);
                    socket.errorState = 1;
                    connected = false;
                }
            }
        }

        // On failure it resets the owner's timer and sets state 2 without building a request.
        if (connected == false) 
        {
            owner.canvas.showMessage(2, "Update check failed...");
            owner.timer = 0;
            owner.active = true;
            owner.state = 2;
            return;
        }

        Message request = new Message();
        
        request.command = "NOT";
        request.set("CMD", "NOT");
        request.set("GID", owner.canvas.gameId);
        
        int id = owner.canvas.camera.userId;
        
        // UID is sent only for a non-negative user id. An existing UID param is replaced rather
        // than a second one being added.
        if (id >= 0) 
        {
            int index = request.indexOf("UID");
            
            if (index < 0) 
            {
                request.params.add(request.new Param("UID", "" + id));
            }
            else 
            {
                request.params.get(index).value = ("" + id);
            }
        }
        request.set("NID", owner.canvas.networkId);
        request.set("TID", owner.canvas.context.getString(R.string.app_name));
        request.set("PAY", owner.canvas.context.getString(R.string.pay));
        request.set("FROM", owner.canvas.context.getString(R.string.market));
        request.set("VER", owner.canvas.version);
        request.set("DID", Build.MANUFACTURER + "/" + Build.PRODUCT);
        
        MainGame game = owner.canvas.activity;
       
        try 
        {
            Signature[] sigs = null;
            
            // On API 28 and later the signers come from SigningInfo. If that throws, or the
            // platform is older, the GET_SIGNATURES path supplies them.
            if (Build.VERSION.SDK_INT >= 28) 
            {
                try 
                {
                    PackageInfo pkgInfo = game.getPackageManager().getPackageInfo(game.getPackageName(), PackageManager.GET_SIGNING_CERTIFICATES);
                    SigningInfo signingInfo = pkgInfo.signingInfo;
                    sigs = signingInfo.getApkContentsSigners();
                }
                catch (Throwable tr) 
                {
                    sigs = null;
                }
            }
            if (sigs == null) 
            {
                PackageInfo pkgInfo = game.getPackageManager().getPackageInfo(game.getPackageName(), PackageManager.GET_SIGNATURES);
                sigs = pkgInfo.signatures;
            }
            // All certificates are fed into one SHA digest in array order. The digest is
            // Base64-encoded with DEFAULT flags, which append a line break to the text.
            MessageDigest md = MessageDigest.getInstance("SHA");
            for(int i = 0; i < sigs.length; i++)
            {
                md.update(sigs[i].toByteArray());
            }
            game.Cookie = new String( Base64.encode(md.digest(), android.util.Base64.DEFAULT) );
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        // If hashing threw, the package prefix is added to whatever Cookie held before, and a
        // null becomes the text "null".
        game.Cookie = (game.getPackageName() + "/" + game.Cookie);
        String packageHash = game.Cookie;
        request.set("JHC", packageHash);
        
        callbacks.ResultListener resultCallback = owner.resultCallback;
        // The request text is copied into a new Message and queued only while the socket is marked
        // connected. Otherwise nothing is sent, but the state still becomes 16 below.
        synchronized (socket)
        {
            if (socket.connected)
            {
                request.serialize();
                socket.pending.add(socket.new PendingRequest(new Message(request.text), resultCallback));
            }
        }
        // The queued entry holds its own Message built from request.text, so clearing this one
        // does not affect it.
        request.params.clear();
        request.text = "";
        request.params = null;
        request.payload = null;

        // State 16 is set whether or not the request was queued, and the timer restarts at 0.
        owner.timer = 0;
        owner.active = true;
        owner.state = 16;
    }
}
