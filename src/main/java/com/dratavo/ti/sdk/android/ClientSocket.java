package com.dratavo.ti.sdk.android;

import android.content.Context;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

/**
 * The TCP link to the handset, which the phone reaches on the handset's Wi-Fi (or on the router
 * Wi-Fi in AP mode). Messages are JSON objects, one per line (UTF-8, ending in '\n'); a binary
 * payload follows its header line when the header names a "length".
 *
 * The address is a setting: the Java system properties dratavo.handset.host,
 * dratavo.handset.port (command and stream link) and dratavo.handset.http.port (calibration
 * files), defaulting to the handset's own address.
 */
public class ClientSocket {
    private static final String TAG = "DRATAVO_SDK";
    public static final String DEFAULT_HOST = "192.168.1.1";
    public static final int DEFAULT_PORT = 7000;
    public static final int DEFAULT_HTTP_PORT = 80;
    private static final int CONNECT_TIMEOUT_MS = 5000;
    private static final int READ_TIMEOUT_MS = 15000;

    private static Socket sSocket = null;

    public static String getHost() {
        return System.getProperty("dratavo.handset.host", DEFAULT_HOST);
    }

    public static int getPort() {
        return Integer.getInteger("dratavo.handset.port", DEFAULT_PORT);
    }

    public static int getHttpPort() {
        return Integer.getInteger("dratavo.handset.http.port", DEFAULT_HTTP_PORT);
    }

    /**
     * Opens a new connection to the handset.
     */
    public static Socket open() throws IOException {
        Socket socket = new Socket();
        socket.connect(new InetSocketAddress(getHost(), getPort()), CONNECT_TIMEOUT_MS);
        return socket;
    }

    /**
     * Opens the command link used by the mode and Wi-Fi frequency tasks, replacing any earlier one.
     * Runs off the main thread.
     *
     * @return true if connected, never null
     */
    public static synchronized Boolean connectServer(Context context) {
        close();
        try {
            sSocket = open();
            sSocket.setSoTimeout(READ_TIMEOUT_MS);
            return true;
        } catch (IOException e) {
            Log.e(TAG, "connectServer: " + e.getMessage());
            sSocket = null;
            return false;
        }
    }

    /**
     * Sends one command on the command link and returns the handset's one-line reply.
     */
    public static synchronized JSONObject sendCommand(JSONObject command) throws IOException, JSONException {
        if (sSocket == null || sSocket.isClosed()) {
            throw new IOException("Not connected to the handset");
        }
        writeLine(sSocket.getOutputStream(), command);
        String line = readLine(sSocket.getInputStream());
        if (line == null) {
            throw new IOException("The handset closed the connection");
        }
        return new JSONObject(line);
    }

    public static synchronized void close() {
        if (sSocket != null) {
            try {
                sSocket.close();
            } catch (IOException e) {
                Log.e(TAG, "close: " + e.getMessage());
            }
            sSocket = null;
        }
    }

    static void writeLine(OutputStream out, JSONObject message) throws IOException {
        out.write((message.toString() + "\n").getBytes(StandardCharsets.UTF_8));
        out.flush();
    }

    /**
     * Reads one line without buffering past it, so a binary payload that follows stays in the
     * stream.
     *
     * @return the line, or null at the end of the stream
     */
    static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        int b;
        while ((b = in.read()) != -1) {
            if (b == '\n') {
                return new String(buffer.toByteArray(), StandardCharsets.UTF_8).trim();
            }
            buffer.write(b);
        }
        return buffer.size() > 0 ? new String(buffer.toByteArray(), StandardCharsets.UTF_8).trim() : null;
    }
}
