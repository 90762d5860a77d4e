/*
 * Finds this device's usable IPv4 network and talks to a MATRIC server over it. Discovery and
 * registration go out as a single UDP datagram holding the client info as JSON, and the deck list
 * comes back over HTTP. Network choice first asks WifiManager, through reflection, whether this
 * device is hosting a hotspot. Otherwise it matches a connected Wi-Fi, Bluetooth or type-13
 * NetworkInfo to its Network so it can read that interface's addresses. ConnectedServer and
 * ClientInfo are static state shared by every caller: getDecks does nothing until ConnectedServer
 * is set, and both sendConnectionRequest overloads overwrite ClientInfo before sending.
 */
package tbm.matric.client;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Enumeration;

public class MatricClient {
    public static final String TAG = "MATRICDBG_MATRIC_CLIENT";

    public static final String MATRIC_USER_AGENT = "Mozilla/5.0 (Linux; Android) Matric Android Client/";
    /**
     * Copied into each MatricClientInfo's matricVersion field, and so into the JSON that the
     * discovery datagrams and the USB connect body carry.
     */
    public static final int CLIENT_MATRIC_VERSION = 2;

    // HMAC key for client ids
    public static final String CLIENT_SEC = "CLIENT_SECRET_PLACEHOLDER";
    // HMAC key for server ids
    public static final String SERVER_SEC = "SERVER_SECRET_PLACEHOLDER";

    /**
     * MatricJavaScriptAPI passes ACTION_BARCODE and ACTION_PHOTO as the activity request codes for
     * the barcode scan and the camera capture.
     */
    public static final int ACTION_GET_SERVER = 1000;
    public static final int ACTION_GET_DECK = 1001;
    public static final int ACTION_BARCODE = 1002;
    public static final int ACTION_SETTINGS = 1003;
    public static final int ACTION_PHOTO = 1004;

    /**
     * Fixed destination port for the sendConnectionRequest overload that takes an explicit IP; the
     * broadcast overload uses the udpBroadcastPort setting instead.
     */
    public static final int DEFAULT_SERVER_BROADCAST_PORT = 50227;
    public static final int SERVER_REPLY_PORT = 50229;

    /**
     * Server used for HTTP requests: getDecks builds its base URL from IP and HTTPPort, and it
     * returns silently while this is null.
     */
    public static MatricServerInfo ConnectedServer;
    /**
     * Identity of this device sent with requests; getDecks creates it when missing, and each
     * sendConnectionRequest call replaces it.
     */
    public static MatricClientInfo ClientInfo;

    /**
     * @return currently active connection if any
     */
    private static Network getConnectedNetwork() {
        Network connectedNetwork = null;
        Context context = MatricApp.getContext();
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Legacy NetworkInfo records. The loop keeps the last connected record whose type is
        // Wi-Fi, Bluetooth or 13, so when several qualify, the later one in the array wins.
        NetworkInfo[] info = connectivityManager.getAllNetworkInfo();
        NetworkInfo activeNetwork = null;
        for (NetworkInfo network : info) {
            Log.i(TAG, String.format("Checking if connected Type name=%s, Type int %d %s", network.getTypeName(), network.getType(), network.toString()));
            if (network.isConnected()){
                Log.i(TAG, String.format("Checking %s is connected!", network.toString()));
                if (network.getType() == ConnectivityManager.TYPE_WIFI ||
                        network.getType() == ConnectivityManager.TYPE_BLUETOOTH ||
                        network.getType() == 13){
                    activeNetwork = network;
                }
            }
        }

        // No eligible connection gives null. getActiveIP then returns null, and
        // getBroadcastAddress falls back to 255.255.255.255.
        if (activeNetwork == null){
            return connectedNetwork;
        }

        // LinkProperties, which hold the interface name, are looked up by Network, so the chosen
        // NetworkInfo is mapped back by comparing toString text. The first match wins, and null is
        // returned if none matches.
        for (Network network : connectivityManager.getAllNetworks()) {
            NetworkInfo networkInfo = connectivityManager.getNetworkInfo(network);
            Log.i(TAG, String.format("Checking Type name=%s, Type int %d %s ?= %s", activeNetwork.getTypeName(), activeNetwork.getType(), activeNetwork.toString(), networkInfo.toString()));
            if (activeNetwork.toString().equals(networkInfo.toString())) {
                connectedNetwork = network;
                Log.d(TAG, String.format("Detected connection network %s", activeNetwork.toString()));
                break;
            }
        }
        return connectedNetwork;
    }

    /**
     * Returns the hotspot address when this device hosts one. Otherwise it returns the first IPv4
     * address on the matched connected network's interface, or null when there is no such network
     * or address.
     */
    public static InetAddress getActiveIP() throws SocketException {
        if (isHotspotOn()) {
            Log.i(TAG, "Hotspot address: " + getHotspotIP());
            return getHotspotIP();
        }

        Network network = getConnectedNetwork();
        if (network == null){
            return null;
        }

        ConnectivityManager cm = (ConnectivityManager) MatricApp.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInterface networkInterface = NetworkInterface.getByName(cm.getLinkProperties(network).getInterfaceName());
        // IPv6 addresses are skipped; only the first Inet4Address in the interface's list is
        // returned.
        for (InterfaceAddress interfaceAddress : networkInterface.getInterfaceAddresses()) {
            if (interfaceAddress.getAddress() instanceof Inet4Address) {
                return interfaceAddress.getAddress();
            }
        }

        return null;
    }

    /**
     * Chooses where the discovery datagram is sent; a null result makes sendConnectionRequest log
     * and send nothing.
     */
    public static InetAddress getBroadcastAddress() throws IOException {
        Context context = MatricApp.getContext();
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        // On a hotspot the hotspot interface's broadcast is used. If that interface has no IPv4
        // address, control falls through to the connected-network path below.
        if (isHotspotOn()) {
            NetworkInterface hotspot = getHotspotNetworkInterface();
            if (hotspot == null) {
                return null;
            }

            for (InterfaceAddress interfaceAddress : hotspot.getInterfaceAddresses()) {
                if (interfaceAddress.getAddress() instanceof Inet4Address) {
                    return interfaceAddress.getBroadcast();
                }
            }
        }

        Network network = getConnectedNetwork();
        if (network == null){
            // No matched network falls back to the limited broadcast address, which routers do not
            // forward, so only the local link is reached.
            return Inet4Address.getByName("255.255.255.255");
        }

        NetworkInterface networkInterface = NetworkInterface.getByName(cm.getLinkProperties(network).getInterfaceName());
        for (InterfaceAddress interfaceAddress : networkInterface.getInterfaceAddresses()) {
            if (interfaceAddress.getAddress() instanceof Inet4Address) {
                return interfaceAddress.getBroadcast();
            }
        }

        return null;
    }

    /**
     * @return NetworkInterface for known hotspots or null if no hotspot was found
     */
    private static NetworkInterface getHotspotNetworkInterface() {
        try {
            if (!isHotspotOn()) {
                return null;
            }
            // Matching is by substring, so the first interface in enumeration order whose name
            // contains any of the three fragments is returned, whatever its role.
            Enumeration<NetworkInterface> networkInterfaces = NetworkInterface.getNetworkInterfaces();
            while (networkInterfaces.hasMoreElements()) {
                NetworkInterface netIf = networkInterfaces.nextElement();
                if (netIf.getName().contains("wlan") ||
                        netIf.getName().contains("ap") ||
                        netIf.getName().contains("wl")) {
                    return netIf;
                }
            }
        } catch (SocketException err) {
            Log.e(TAG, err.toString());
        }
        return null;
    }

    private static InetAddress getHotspotIP() {
        try {
            NetworkInterface netIf = getHotspotNetworkInterface();
            // Returns the first non-loopback address of 4 bytes, i.e. IPv4. Any exception,
            // including one thrown when no hotspot interface is found, ends in null.
            Enumeration<InetAddress> enumInetAddress = netIf.getInetAddresses();
            while (enumInetAddress.hasMoreElements()) {
                InetAddress inetAddress = enumInetAddress.nextElement();
                if (!inetAddress.isLoopbackAddress() && inetAddress.getAddress().length == 4) {
                    Log.d(TAG, netIf.getName() + " " + netIf.getDisplayName() + " " + inetAddress.getHostAddress());
                    return inetAddress;
                }
            }
        } catch (Exception ex) {
            Log.e(TAG, ex.toString());
        }
        return null;
    }

    private static Boolean isHotspotOn() {
        try {
            WifiManager wifiManager = (WifiManager) MatricApp.getContext().getApplicationContext()
                    .getSystemService(Context.WIFI_SERVICE);
            // getWifiApState is looked up by reflection and made accessible. Any failure, such as
            // the method being absent, makes the method report false.
            Method method = wifiManager.getClass().getDeclaredMethod("getWifiApState");
            method.setAccessible(true);
            int actualState = (Integer) method.invoke(wifiManager);
            // Only the state value 13 counts as on; every other value counts as off.
            return (actualState == 13);
        } catch (Exception e) {
            Log.e(TAG, "isHotspotOn error:" + e.getMessage());
            return false;
        }
    }

    /**
     * Issues GET /api/decks to the connected server and passes the parsed list to the handler. It
     * returns with no callback at all when ConnectedServer is null.
     */
    public static void getDecks(final MatricApiResponseHandler handler) {
        if (ConnectedServer == null) return;

        if (ClientInfo == null){
            ClientInfo = new MatricClientInfo();
        }

        Log.d(TAG, "Querying server for decks list");
        final Gson gson = new Gson();
        AsyncHttpClient client = new AsyncHttpClient();
        // ClientInfo was created just above if it was missing, so the id header always comes from
        // a real object.
        client.addHeader("Matric-Client-Id", ClientInfo.clientId);
        String url = "http://" + ConnectedServer.IP + ":" + ConnectedServer.HTTPPort;

        Log.d(TAG, "HTTP request to server" + url + "/api/decks");
        client.get(url + "/api/decks", new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // A null handler still lets the request run; the result is simply dropped.
                if (handler == null) return;
                // Decoded with the platform default charset.
                String resp = new String(responseBody);
                try {
                    // The TypeToken keeps the generic element type, so Gson builds MatricDeckInfo
                    // objects rather than maps. A body that is not a JSON array lands in the catch
                    // below.
                    ArrayList<MatricDeckInfo> decksInfo = gson.fromJson(resp, new TypeToken<ArrayList<MatricDeckInfo>>() {
                    }.getType());
                    handler.onResponse(decksInfo);
                } catch (Exception e) {
                    Log.e(TAG, "Error parsing server response " + e.getMessage());
                    String message = String.format("Error parsing decks list: %s", e.getMessage());
                    Toast toast = Toast.makeText(MatricApp.getContext(), message, Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.TOP, 0, 20);
                    toast.show();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                Log.e(TAG, "Request failed " + error.getMessage());
                String message = String.format("Could not get decks list: %s", error.getMessage());
                Toast toast = Toast.makeText(MatricApp.getContext(), message, Toast.LENGTH_LONG);
                toast.setGravity(Gravity.TOP, 0, 20);
                toast.show();
                // HTTP or transport failures do reach the handler, with the Throwable wrapped in
                // an Exception.
                if (handler != null) handler.onError(new Exception(error));
            }
        });
    }

    /**
     * Posts the client info as JSON to /usb/connect on localhost, using the udpBroadcastPort
     * setting as the HTTP port number.
     */
    public static void sendUSBConnectionRequest(MatricClientInfo clientInfo){
        int port = MatricApp.getSettings().udpBroadcastPort;

        AsyncHttpClient client = new AsyncHttpClient();
        // Requests give up after 2000 ms.
        client.setTimeout(2000);
        client.cancelAllRequests(true);

        client.addHeader("Matric-Client-Id", clientInfo.clientId);

        String url = "http://localhost:" + port;

        Gson gson = new Gson();
        StringEntity entity;
        // Serialized through a JsonObject tree; an encoding error logs and returns without sending
        // anything.
        JsonObject jsonObject = (JsonObject) gson.toJsonTree(clientInfo);
        try {
            entity = new StringEntity(jsonObject.toString());
        } catch (UnsupportedEncodingException ex) {
            Log.e(TAG, ex.getMessage());
            return;
        }
        client.post(MatricApp.getContext(), url + "/usb/connect", entity, "application/json", new AsyncHttpResponseHandler() {
            // A successful reply is ignored; only failures are logged.
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                Log.e(TAG, "USB connect request failed " + error.getMessage());
            }
        });

    }

    /**
     * Sends on a new thread so that the address lookups and the socket send stay off the caller's
     * thread. The caller gets no result or error back.
     */
    public static void sendConnectionRequest(final MatricClientInfo clientInfo) {
        ClientInfo = clientInfo;
        Thread newThread = new Thread() {
            public void run() {
                DatagramSocket clientSocket = null;
                try {
                    Gson gson = new Gson();
                    // The whole payload is the client info's JSON in the default charset, sent as
                    // a single datagram.
                    byte[] clientSignBuffer = gson.toJson(clientInfo).getBytes();
                    int clientSignLength = clientSignBuffer.length;
                    clientSocket = new DatagramSocket();
                    // The broadcast flag must be set on the socket before a datagram can be sent
                    // to a broadcast address.
                    clientSocket.setBroadcast(true);

                    // Get the broadcast address
                    InetAddress broadcastAddress = getBroadcastAddress();
                    if (broadcastAddress == null) {
                        Log.e(TAG, "No broadcast address on the connected network");
                        return;
                    }
                    int port = MatricApp.getSettings().udpBroadcastPort;
                    DatagramPacket packet = new DatagramPacket(clientSignBuffer, clientSignLength, broadcastAddress, port);
                    Log.e(TAG, "Sending server discovery broadcast to: " + broadcastAddress.getHostAddress() + ":" + String.valueOf(port));
                    clientSocket.send(packet);


                    // The socket is closed here on success; the finally block closes it only if it
                    // is still open, such as after an exception.
                    clientSocket.close();
                } catch (IOException e) {
                    Log.e(TAG, "Error (1) sending register request" + e.getMessage());
                    e.printStackTrace();
                } finally {
                    if (clientSocket != null && !clientSocket.isClosed()) {
                        clientSocket.close();
                    }
                }
            }
        };
        newThread.start();
    }

    /**
     * Sends the same datagram to a host name or address given by the caller, at
     * DEFAULT_SERVER_BROADCAST_PORT. A name that cannot be resolved raises UnknownHostException,
     * an IOException, which is logged.
     */
    public static void sendConnectionRequest(final MatricClientInfo clientInfo, final String ip) {
        ClientInfo = clientInfo;
        Thread newThread = new Thread() {
            public void run() {
                DatagramSocket clientSocket = null;
                try {
                    // Get the broadcast address
                    InetAddress broadcastAddress = InetAddress.getByName(ip);
                    Gson gson = new Gson();
                    byte[] clientSignBuffer = gson.toJson(clientInfo).getBytes();
                    int clientSignLength = clientSignBuffer.length;
                    clientSocket = new DatagramSocket();
                    clientSocket.setBroadcast(true);

                    DatagramPacket packet = new DatagramPacket(clientSignBuffer, clientSignLength, broadcastAddress, DEFAULT_SERVER_BROADCAST_PORT);
                    Log.e(TAG, "Broadcast address: " + broadcastAddress.getHostAddress());
                    Log.e(TAG, "Sent register request to " + broadcastAddress.getHostAddress());
                    clientSocket.send(packet);

                    clientSocket.close();
                } catch (IOException e) {
                    Log.e(TAG, "Error (1) sending register request" + e.getMessage());
                    e.printStackTrace();
                } finally {
                    if (clientSocket != null && !clientSocket.isClosed()) {
                        clientSocket.close();
                    }
                }
            }
        };
        newThread.start();
    }

}
