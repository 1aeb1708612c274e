/*
 * Sends text to a device over a short-lived TCP connection, either in the background through Send
 * or on the calling thread through SendSync and SendSyncAutomaticIPScan. Each send opens a socket
 * with the given connect timeout in milliseconds, writes once and closes. A connection can fail
 * with an I/O error other than an unknown host while ConnectivityManager reports a LocalHost link.
 * Connections are then rechecked: at once for the sync methods, and one second later on the main
 * thread for the async task.
 */
package com.belneria.spad.spadmobile.Services;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.belneria.spad.spadmobile.Helpers.P2PConnectionStatus;
import com.belneria.spad.spadmobile.Managers.ConnectivityManager;
import com.belneria.spad.spadmobile.SPadMobile;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;

public class SocketSender{
    private static final String TAG = "SPM_SocketSender";
    /**
     * Outcome of the last background send: -1 while pending or when Send rejected null input, 1 on
     * success, 0 on failure. It is shared by all sends, so it reflects whichever send finished
     * last.
     */
    public static int SendResult;

    /**
     * Returns at once, and the result appears later in SendResult. The task runs on the pool that
     * SPadMobile hands out for this name.
     */
    public static void Send(String dstAddress, int dstPort, String msg, int timeout){

        SendResult = -1;
        if (msg == null || dstAddress == null){
            Log.i(TAG, "Send() sending message is null!");
        }else {

            new SendAsyncTask(dstAddress, dstPort, timeout, msg).executeOnExecutor(SPadMobile.getmTHREAD_POOL_EXECUTOR("SocketSender SendAsyncTask"));
        }
    }

    /**
     * Blocks the caller for up to the timeout while connecting, so it must run off the Android
     * main thread. Returns 1 when the text was written and 0 on any I/O failure.
     */
    public static int SendSync(String dstAddress, int dstPort, String msg, int timeout){
        InetSocketAddress isa;
        try {
            isa = new InetSocketAddress(dstAddress, dstPort);
            Socket server = new Socket();
            server.connect(isa, timeout);
            PrintWriter out = new PrintWriter(server.getOutputStream(), true);
            if (msg != null){
                // write adds no line terminator, so a reader using readLine gets the text only
                // when the socket closes.
                out.write(msg);
            }
            out.flush();
            out.close();

            server.close();
            return 1;
        } catch (java.net.UnknownHostException e) {
            Log.e(TAG, "SendSync() UnknownHostException DstAddr: " + dstAddress + ", Fail: " + e.getMessage());
            e.printStackTrace();

        } catch (java.io.IOException e) {
            Log.e(TAG, "SendSync() IOException DstAddr: " + dstAddress + ", Fail: " + e.getMessage());
            e.printStackTrace();

            // Connections are rechecked only while the status is LocalHost; other link types are
            // left alone.
            if (ConnectivityManager.GetConnectionStatus() == P2PConnectionStatus.LocalHost){
                Log.i(TAG, "SendSync()->CheckConnections()");
                ConnectivityManager.CheckConnections(true, true, null);
            }
        }
        return 0;
    }

    /**
     * Connects and handles errors the same way as SendSync. The payload is the destination address
     * string itself, buffered and flushed only after a 300 ms pause.
     */
    public static int SendSyncAutomaticIPScan(String dstAddress, int dstPort, String msg, int timeout){
        InetSocketAddress isa;
        try {
            isa = new InetSocketAddress(dstAddress, dstPort);
            Socket server = new Socket();
            server.connect(isa, timeout);
            PrintWriter out = new PrintWriter(server.getOutputStream(), true);
            BufferedWriter bw = new BufferedWriter(out);
            bw.write(dstAddress);
            try {
                // An interrupt during the pause is ignored, and the write still goes out.
                Thread.sleep(300);
            } catch (InterruptedException ex) {

            }

            bw.flush();
            bw.close();

            out.close();
            server.close();
            return 1;
        } catch (java.net.UnknownHostException e) {
            Log.e(TAG, "SendSync() UnknownHostException DstAddr: " + dstAddress + ", Fail: " + e.getMessage());
            e.printStackTrace();

        } catch (java.io.IOException e) {
            Log.e(TAG, "SendSync() IOException DstAddr: " + dstAddress + ", Fail: " + e.getMessage());
            e.printStackTrace();

            if (ConnectivityManager.GetConnectionStatus() == P2PConnectionStatus.LocalHost){
                Log.i(TAG, "SendSync()->CheckConnections()");
                ConnectivityManager.CheckConnections(true, true, null);
            }

        }
        return 0;
    }

    /**
     * Background half of Send, which reports only through the static SendResult.
     */
    public static class SendAsyncTask extends AsyncTask<Void, Void, Void>{

        String dstAddress;
        int dstPort;
        int timeout;
        String message;


        SendAsyncTask(String addr, int port, int time, String msg){
            dstAddress = addr;
            dstPort = port;
            timeout = time;
            message = msg;

        }

        @Override
        protected Void doInBackground(Void... arg0) {
            try
            {
                Log.i(TAG, "message dobackground()");
                InetSocketAddress isa = new InetSocketAddress(dstAddress, dstPort);
                Socket client = new Socket();
                // connect waits at most timeout milliseconds, and a timeout of 0 waits without
                // limit.
                client.connect(isa, timeout);
                Log.i(TAG, "client.isConnected: " + client.isConnected());
                PrintWriter writer = new PrintWriter(client.getOutputStream(), true);
                BufferedWriter out = new BufferedWriter(writer);
                out.write(message);
                try
                {
                    // The text sits in the BufferedWriter during this 300 ms pause and goes out on
                    // the flush just before closing.
                    Thread.sleep(300);
                }catch (Exception ex){
                    Log.e(TAG, "IO excep : " + ex.getMessage());
                }
                out.flush();
                out.close();
                client.close();

                // Reached only after the flush and close succeed.
                SendResult = 1;
            } catch (java.net.UnknownHostException e) {
                Log.e(TAG, "SendAsyncTask() UnknownHostException DstAddr: " + dstAddress + ", Fail: " + e.getMessage());
                Log.e(TAG, "SendAsyncTask() UnknownHostException =  " + e.toString());
                e.printStackTrace();
                SendResult = 0;
            } catch (java.io.IOException e) {
                Log.e(TAG, "SendAsyncTask() IOException DstAddr: " + dstAddress + ", Fail: " + e.getMessage());
                Log.e(TAG, "SendAsyncTask() IOException = " + e.toString());
                e.printStackTrace();
                SendResult = 0;

                // doInBackground runs on a pool thread, so the recheck is posted to the main
                // looper. The status is read again when the recheck runs one second later.
                Handler handler = new Handler(Looper.getMainLooper());
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (ConnectivityManager.GetConnectionStatus() == P2PConnectionStatus.LocalHost) {
                            Log.i(TAG, "SendAsyncTask()->CheckConnections()");
                            ConnectivityManager.CheckConnections(true, true, null);
                        }
                    }
                }, 1000);
            }
            return null;
        }
    }
}
