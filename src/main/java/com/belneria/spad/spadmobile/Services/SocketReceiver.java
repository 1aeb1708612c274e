/*
 * Listens on a local TCP port for single-line JSON messages from paired SPad devices and forwards
 * them to the communication manager. StartListening opens the server socket and starts a reader
 * thread. The thread accepts one connection at a time, reads one line, checks the sender's IP
 * against the host ids of the stored SPad accounts, and then closes the connection. A received
 * message also sets ConnectivityManager.localSocketConnection, and ConnectionTest commands are
 * withheld rather than forwarded.
 */
package com.belneria.spad.spadmobile.Services;

import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import com.belneria.spad.spadmobile.Managers.ConnectivityManager;
import com.belneria.spad.spadmobile.Message;
import com.belneria.spad.spadmobile.SPadMobile;
import com.belneria.spad.spadmobile.UI.SpadAccount;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SocketReceiver
{
    /**
     * MyBinder hands this receiver to code that binds to it.
     */
    private final IBinder binder = new MyBinder();
    /**
     * Created on the first AddListener call and, being static, shared by all instances.
     */
    private static List<ISocketReceiverListener> ReceiveListener;
    private static ServerSocket serverSocket;
    private static Socket clientSocket;
    private static InputStreamReader inputStreamReader;
    private static BufferedReader bufferedReader;
    private static String message;
    private static final String TAG = "SPM_SocketReceiver";
    private ReadThread mReadThread;
    /**
     * Per-instance guard, while the server socket is static. It is set only after the socket
     * opened and the thread started, so a failed open lets a later call retry.
     */
    private boolean isListening = false;

    public void AddListener(ISocketReceiverListener eventListener) {
        if (ReceiveListener == null) {
            ReceiveListener = new ArrayList<ISocketReceiverListener>();
        }
        ReceiveListener.add(eventListener);
    }

    public void StartListening()
    {
        Log.i(TAG, "StartListening()");
        if (!isListening) {
            try {//port open
                // Binding fails with IOException when the port is already in use.
                serverSocket = new ServerSocket(4448);
            } catch (java.io.IOException e) {
                Log.e(TAG, "StartListening() Could not listen on port: 4444");
                return;
            }

            mReadThread = new ReadThread();
            mReadThread.start();
            Log.i(TAG, "StartListening() Listening to the port 4444");
            isListening = true;
        }
    }

    public boolean IsListening()
    {
        return isListening;
    }

    private class ReadThread extends Thread{
        @Override
        public void run() {
            super.run();

            // Loops until the thread is interrupted. accept blocks and is not broken by an
            // interrupt, so the check runs only between connections.
            while (!this.isInterrupted())
            {
                try
                {
                    if (serverSocket != null){ //make sure SocketServer is opened
                        clientSocket = serverSocket.accept(); //Wait for Client's Connection
                        inputStreamReader = new InputStreamReader(clientSocket.getInputStream());
                        bufferedReader = new BufferedReader(inputStreamReader);
                        // Reads up to the first line terminator or the end of the stream. A sender
                        // that closes without a newline still delivers its text, and an immediate
                        // close gives null.
                        message = bufferedReader.readLine();
                        // Only a paired SPad, known by the address the phone reaches it at, talks to this port
                        boolean fromSpad = false;
                        // Every account is checked and the results are ORed, so a match on any
                        // host id marks the sender as a SPad.
                        for (SpadAccount account : SPadMobile.getInstance().getSpadAccounts().toArray(new SpadAccount[0]))
                            fromSpad |= clientSocket.getInetAddress().getHostAddress().equals(account.getHostId());

                        if (message != null && fromSpad){
                            Log.i(TAG, "ReadThread() Message: " + message );
                            ConnectivityManager.localSocketConnection = true;
                            // Parsed before the Message check, so text that is not valid JSON
                            // throws JSONException, is logged below and is never forwarded.
                            JSONObject jObject = new JSONObject(message);

                            // Left true when Message cannot parse the text, so only a recognized
                            // ConnectionTest is withheld.
                            boolean showMessage = true;
                            try
                            {
                                Message msg = new Message(message);
                                if (msg != null && msg.getCommand() != null){
                                    if (msg.getCommand().getCommand().equals("ConnectionTest")){
                                        showMessage = false;
                                    }
                                }
                            }
                            catch (Exception ex)
                            {
                                ex.printStackTrace();
                                Log.e(TAG, "ReadThread : "+ex.toString());
                            }
                            if (showMessage){
                                // The forwarded date comes from the JSON "Date" key; a message
                                // without that key throws JSONException and is dropped.
                                SPadMobile.getInstance().getCommunicationManager().MessageReceived("LocalSocket", jObject.toString(), jObject.getString("Date"));
                            }

                        }
                        inputStreamReader.close();
                        clientSocket.close();
                    }
                }
                catch (IOException ex)
                {
                    // Errors are logged only when they carry a message, and the loop then waits
                    // for the next connection.
                    if (ex.getMessage() != null){
                        Log.i(TAG, "ReadThread() IOException ex: " + ex.getMessage());
                    }

                }
                catch (JSONException ex)
                {
                    if (ex.getMessage() != null){
                        Log.i(TAG, "ReadThread() JSONException ex: " + ex.getMessage());
                    }

                }

            }
            Log.i(TAG, "ReadThread() ReadThredInterrupt");
        }
    }

    public class MyBinder extends Binder {
        public SocketReceiver getService() {
            return SocketReceiver.this;
        }
    }

}
