/*
 * Listens on a TCP port for servers answering a client's discovery request and hands each answer
 * to a receiver on the UI thread. The constructor binds the server socket on
 * MatricClient.SERVER_REPLY_PORT; if binding fails the socket stays null and the background loop
 * exits at once. The background loop accepts one connection at a time, reads it to the end, parses
 * the JSON into a MatricServerInfo and fills in the sender's IP. publishProgress then moves each
 * result to onProgressUpdate, which calls mReceiver. Cancelling or finishing closes the socket,
 * which also ends a blocked accept.
 */
package tbm.matric.client;

import android.os.AsyncTask;
import android.util.Log;

import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;

//a background thread to listen for responses from the server
public class MatricServerReplyListener extends AsyncTask<Void, MatricServerInfo, Void> {
    private MatricServerResponseReceiver mReceiver; //listener for received reply
    private ServerSocket serverSocket = null;
    private static String TAG = "MATRICDBG_SERVER_REPLY_LISTENER";

    public MatricServerReplyListener(MatricServerResponseReceiver responseReceiver){
        mReceiver = responseReceiver;
        try {
            serverSocket = new ServerSocket(MatricClient.SERVER_REPLY_PORT);
        } catch (IOException e) {
            Log.e(TAG, e.getMessage());
        }
    }

    @Override
    protected Void doInBackground(Void... params) {
        try {
            if(serverSocket == null){
                //can't listen if serversocket is null
                return null;
            }

            // Lets accept give up after 2000 ms, so the loop rechecks isCancelled at least that
            // often even when no server answers.
            serverSocket.setSoTimeout(2000);
            String message = "";
            BufferedReader in = null;
            while (!isCancelled()){
                Socket socket = null;
                try {
                    socket = serverSocket.accept();
                    in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
                } catch (SocketTimeoutException e) {
                    // No connection arrived in time: loop back to check for cancellation.
                    continue;
                }

                try {
                    String line;
                    // Reads until the sender closes its side and joins the lines without
                    // separators, so a JSON body split over several lines still parses as one
                    // string.
                    while ((line = in.readLine()) != null) {
                        message = message + line;
                    }

                    // A connection that sent nothing is skipped without parsing.
                    if(!message.isEmpty()){
                        Log.d(TAG, "message: " + message);
                        Gson g = new Gson();

                        try {
                            MatricServerInfo serverInfo = g.fromJson(message, MatricServerInfo.class);
                            serverInfo.IP = ((InetSocketAddress) socket.getRemoteSocketAddress()).getAddress().toString().replace("/", "");
                            Log.d(TAG, "MATRIC server responded, " + "socket.getRemoteSocketAddress()).getAddress(): " + serverInfo.IP);
                            // Passes the result to onProgressUpdate, which runs on the UI thread.
                            publishProgress(serverInfo);
                        } catch (Exception e) {
                            Log.e(TAG, "Error parsing server response " + e.getMessage());
                            e.printStackTrace();
                        }
                        // Clears the buffer even after a parse failure, so the next connection
                        // starts empty.
                        message = "";
                    }
                } catch (java.net.SocketTimeoutException e) {
                    //read timed out
                }
                socket.close();
            }
            if(!serverSocket.isClosed())
                serverSocket.close();

            if(in != null)
                in.close();

        } catch (IOException e) {
            Log.e(TAG, "Execption " + e.getMessage());
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        if(serverSocket == null){
            //nothing to close if serversocket is null
            return;
        }
        try {
            serverSocket.close();
        } catch (IOException e) {
            Log.e(TAG, e.getMessage());
            e.printStackTrace();
        }
    }


    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected void onProgressUpdate(MatricServerInfo... values) {
        super.onProgressUpdate(values);
        // With no receiver, replies are read and parsed but dropped.
        if(mReceiver != null){
            // Each publishProgress call passes one server, so only the first element is used.
            mReceiver.onServerReply(values[0]);
        }
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        if(serverSocket == null){
            //nothing to close if serversocket is null
            return;
        }
        try {
            serverSocket.close();
        } catch (IOException e) {
            Log.e(TAG, e.getMessage());
            e.printStackTrace();
        }
    }
}
