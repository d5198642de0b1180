/*
 * A View that shows a handset's live camera frames and passes its events on to a JStreamCallback.
 * start creates a Session and runs it on a new thread. The Session opens a ClientSocket and sends
 * a stream request carrying the stored optic number. It then checks the reply's status and optic
 * number, and reads one JSON object per line, each optionally followed by a binary payload of its
 * length field. Outgoing messages go through the Session's single-thread writer, and connection
 * results reach the callback through the main-thread Handler while that Session is still current.
 */
package com.dratavo.ti.sdk.android;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.dratavo.sdk.skin.CWCameraDefines;
import com.dratavo.sdk.skin.ConstantsFactory;
import com.dratavo.sdk.skin.ErrorCodes;
import com.dratavo.sdk.skin.helper.JLog;
import com.dratavo.sdk.skin.helper.PreferenceHandler;
import com.dratavo.sdk.skin.image.CWImage;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Shows the handset's live frames and drives it: camera (LED) modes, snapshots, moisture readings,
 * and the handset's buttons, battery and status events. It talks to the handset over its own
 * ClientSocket connection (see ClientSocket for the message form). Every JStreamCallback call
 * arrives on the main thread.
 */
public class JStreamPlayer extends View {
    private static final String TAG = ErrorCodes.TAG_ERROR_CODE;

    public interface JStreamCallback {
        void onConnected();

        void onDisconnected();

        /**
         * Called when the handset's first reply has a status other than 200, and also after
         * onErrorCode when its optic number does not match the stored one; no onDisconnected
         * follows either case.
         */
        void onDisconnectedByOTPLicense();

        void onPressModeButton();

        void onPressCaptureButton();

        void onStatusSleep(int status);

        void noticeLowBattery();

        void noticeChargingBattery();

        void getLevelBattery(int level);

        void getLevelFocusLocation(int level);

        void getPathSnapshot(String path);

        void getValueMoisture(int value);

        void getVersionFirmware(String version);

        void onErrorCode(int errorCode);

        void getCurrentSleepIntervalTime(int seconds);

        void getNewSleepIntervalTime(int seconds);

        void setStatusSleep(boolean sleep);
    }

    /**
     * Delivers every Session callback on the main thread, and every change to the connected flag.
     */
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final Paint mPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Rect mFrameRect = new Rect();
    private JStreamCallback mCallback = null;
    private Context mContext = null;
    /**
     * The current connection, or null before start and after close; Session.post compares against
     * it, so callbacks of a replaced or closed Session are dropped.
     */
    private Session mSession = null;
    /**
     * The last requested mode, null until one is requested; it is resent after each handshake that
     * passes.
     */
    private CWCameraDefines.CAMERAMODE mCameraMode = null;
    /**
     * Written by the reader thread and read in onDraw on the UI thread; volatile so the draw sees
     * the newest decoded frame.
     */
    private volatile Bitmap mFrame = null;

    public JStreamPlayer(Context context) {
        super(context);
    }

    public JStreamPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public JStreamPlayer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setCallback(JStreamCallback callback) {
        mCallback = callback;
    }

    public void init(Context context) {
        mContext = context;
    }

    /**
     * Connects to the handset. Does nothing while a connection is open or without a callback.
     */
    public void start() {
        if (mCallback == null) {
            JLog.e(TAG, ErrorCodes.MESSAGE_ERROR_CODE_90010);
            return;
        }
        // A Session that ended on its own stays here, so after onDisconnected start does nothing
        // until close is called.
        if (mSession != null) {
            return;
        }
        // The Session reads the optic number while it is being constructed, on this thread; the
        // handshake runs on the new thread.
        mSession = new Session();
        new Thread(mSession, "JStreamPlayer").start();
    }

    /**
     * Ends the connection. Safe to call at any time, also repeatedly.
     */
    public void close() {
        // Clearing mSession makes post drop the old Session's pending callbacks, and Session.run
        // skips onDisconnected once closed, so close itself produces no callback.
        if (mSession != null) {
            mSession.close();
            mSession = null;
        }
    }

    public void requestCameraSebum() {
        requestCameraMode(CWCameraDefines.CAMERAMODE.SKIN_SEBUM);
    }

    public void requestCameraWrinkles() {
        requestCameraMode(CWCameraDefines.CAMERAMODE.SKIN_WRINKLES);
    }

    public void requestCameraPores() {
        requestCameraMode(CWCameraDefines.CAMERAMODE.SKIN_PORE);
    }

    public void requestCameraSpots() {
        requestCameraMode(CWCameraDefines.CAMERAMODE.SKIN_SPOTS);
    }

    public void requestCameraImpurity() {
        requestCameraMode(CWCameraDefines.CAMERAMODE.SKIN_UV);
    }

    public void requestLEDOff() {
        requestCameraMode(CWCameraDefines.CAMERAMODE.OFF);
    }

    /**
     * The mode is kept and sent again on every new connection, so it may be requested before one.
     */
    private void requestCameraMode(CWCameraDefines.CAMERAMODE mode) {
        // Stored before the connection check, so that Session.run sends it once the handshake
        // passes.
        mCameraMode = mode;
        if (isConnected()) {
            mSession.sendCameraMode(mode);
        }
    }

    /**
     * The answer arrives at getValueMoisture.
     */
    public void requestMoistureValue() {
        if (!isConnected()) {
            mCallback.onErrorCode(ErrorCodes.ERROR_CODE_SOCKET_STATUS_NOT_CONNECTION);
            return;
        }
        // The handset answers with a moisture event whose value field goes to getValueMoisture; a
        // missing field arrives as 0.
        mSession.send(command("moisture"));
    }

    /**
     * Captures a full frame, saved as dirPath/fileName.jpg and, with the image's metadata, as
     * dirPath/fileName.cpg. The .cpg path arrives at getPathSnapshot.
     */
    public void requestSnapshot(CWImage image, String dirPath, String fileName) {
        if (image == null || TextUtils.isEmpty(dirPath) || TextUtils.isEmpty(fileName)) {
            mCallback.onErrorCode(ErrorCodes.ERROR_CODE_NULL_SNAPSHOT_PATH_JStreamPlayer);
            return;
        }
        if (!isConnected()) {
            mCallback.onErrorCode(ErrorCodes.ERROR_CODE_SOCKET_STATUS_NOT_CONNECTION);
            return;
        }
        // A later request made before the reply replaces both fields, so the reply is saved with
        // the newest image and path; for example, dirPath /sdcard/skin and fileName a1 give the
        // base path /sdcard/skin/a1.
        mSession.snapshotImage = image;
        mSession.snapshotBasePath = dirPath + File.separator + fileName;
        mSession.send(command("snapshot"));
    }

    private boolean isConnected() {
        return mSession != null && mSession.connected;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawColor(Color.BLACK);
        Bitmap frame = mFrame;
        if (frame == null || frame.getWidth() == 0 || frame.getHeight() == 0) {
            return;
        }
        // Fit the whole frame into the view, centred.
        float scale = Math.min((float) getWidth() / frame.getWidth(), (float) getHeight() / frame.getHeight());
        // E.g. a 640x480 frame in a 1080x1920 view: scale = min(1.6875, 4) = 1.6875, giving
        // 1080x810 placed at left 0, top 555.
        int width = Math.round(frame.getWidth() * scale);
        int height = Math.round(frame.getHeight() * scale);
        int left = (getWidth() - width) / 2;
        int top = (getHeight() - height) / 2;
        mFrameRect.set(left, top, left + width, top + height);
        canvas.drawBitmap(frame, null, mFrameRect, mPaint);
    }

    private static JSONObject command(String name) {
        JSONObject command = new JSONObject();
        try {
            command.put("cmd", name);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return command;
    }

    /**
     * Returns an empty string when nothing is stored, and Session.run then rejects that as an
     * invalid optic number.
     */
    private String getRegisteredOpticNumber() {
        Context context = mContext != null ? mContext : getContext();
        String opticNumber = PreferenceHandler.getStrPreferences(context, ConstantsFactory.PrefConstants.PREF_OPTIC_NUMBER);
        return opticNumber == null ? "" : opticNumber;
    }

    /**
     * One connection: a reader thread (run) and a writer thread. Its callbacks are dropped once it
     * is no longer the player's current connection.
     */
    private class Session implements Runnable {
        /**
         * A single thread keeps writes in submission order and off the caller's thread; close
         * queues its teardown behind any pending sends.
         */
        private final ExecutorService writer = Executors.newSingleThreadExecutor();
        private final String opticNumber = getRegisteredOpticNumber();
        private Socket socket = null;
        /**
         * The reader loop reads this without the lock. close sets it under the lock, which send
         * also holds, so nothing is submitted after the writer shuts down.
         */
        private volatile boolean closed = false;
        // Main thread only.
        boolean connected = false;
        volatile CWImage snapshotImage = null;
        volatile String snapshotBasePath = null;

        @Override
        public void run() {
            try {
                // Blocks until connected; close may run meanwhile and find no socket to close, so
                // the lock and check below close the new socket instead.
                Socket opened = ClientSocket.open();
                synchronized (this) {
                    if (closed) {
                        opened.close();
                        return;
                    }
                    socket = opened;
                }
                // Header lines and payloads are read from this one buffered stream, so bytes the
                // buffer read ahead of a payload are not lost.
                DataInputStream in = new DataInputStream(new BufferedInputStream(opened.getInputStream()));

                JSONObject stream = command("stream");
                stream.put("optic_number", opticNumber);
                send(stream);

                // The first message answers the stream request; null means the handset closed the
                // stream before answering.
                JSONObject hello = readMessage(in);
                if (hello == null) {
                    throw new IOException("The handset closed the connection");
                }
                // optInt yields 0 for a missing status, so a reply without one also takes this
                // path.
                if (hello.optInt("status") != 200) {
                    // The handset is not activated (OTP licence).
                    post(() -> mCallback.onDisconnectedByOTPLicense());
                    // close sets closed, so the tail of run posts no onDisconnected after this.
                    close();
                    return;
                }
                // Compared ignoring case, so a stored ab12 matches a reply of AB12; an empty
                // stored number fails even against an empty reply.
                if (TextUtils.isEmpty(opticNumber) || !opticNumber.equalsIgnoreCase(hello.optString("optic_number"))) {
                    JLog.e(TAG, ErrorCodes.MESSAGE_ERROR_CODE_90013);
                    post(() -> {
                        mCallback.onErrorCode(ErrorCodes.ERROR_CODE_VALID_OPTICNUMBER_JStreamPlayer);
                        mCallback.onDisconnectedByOTPLicense();
                    });
                    close();
                    return;
                }
                String firmware = hello.optString("firmware");
                // connected turns true on the main thread, and the kept mode is sent before
                // onConnected, so the handset has it ahead of requests made in onConnected;
                // nothing runs if the Session was replaced meanwhile.
                post(() -> {
                    connected = true;
                    if (mCameraMode != null) {
                        sendCameraMode(mCameraMode);
                    }
                    mCallback.onConnected();
                    mCallback.getVersionFirmware(firmware);
                });

                JSONObject message;
                // closed is checked between messages; a read that is blocking is ended when close
                // closes the socket, which surfaces as an IOException.
                while (!closed && (message = readMessage(in)) != null) {
                    byte[] payload = null;
                    if (message.has("length")) {
                        // Exactly length bytes follow the header line; readFully throws
                        // EOFException if the stream ends first.
                        payload = new byte[message.getInt("length")];
                        in.readFully(payload);
                    }
                    handle(message, payload);
                }
            } catch (IOException | JSONException e) {
                // Errors after close are the expected result of closing the socket under a read,
                // so they are not logged.
                if (!closed) {
                    JLog.e(TAG, "JStreamPlayer: " + e.getMessage());
                }
            }

            if (!closed) {
                close();
                post(() -> {
                    connected = false;
                    mCallback.onDisconnected();
                });
            }
        }

        /**
         * Skips empty lines and returns null at end of stream; a line that is not a JSON object
         * throws JSONException, which ends the connection in run.
         */
        private JSONObject readMessage(InputStream in) throws IOException, JSONException {
            String line;
            do {
                line = ClientSocket.readLine(in);
            } while (line != null && line.isEmpty());
            return line == null ? null : new JSONObject(line);
        }

        private void handle(JSONObject message, byte[] payload) {
            switch (message.optString("event")) {
                case "frame":
                    if (payload == null) {
                        break;
                    }
                    // A payload that does not decode leaves the previous frame on screen.
                    Bitmap frame = BitmapFactory.decodeByteArray(payload, 0, payload.length);
                    if (frame != null) {
                        mFrame = frame;
                        postInvalidate();
                    }
                    break;
                case "snapshot":
                    saveSnapshot(payload);
                    break;
                case "button":
                    if ("capture".equals(message.optString("button"))) {
                        post(() -> mCallback.onPressCaptureButton());
                    } else {
                        post(() -> mCallback.onPressModeButton());
                    }
                    break;
                case "battery":
                    int level = message.optInt("level");
                    String state = message.optString("state");
                    // getLevelBattery comes first on every battery event, followed by at most one
                    // of the low or charging notices.
                    post(() -> {
                        mCallback.getLevelBattery(level);
                        if ("low".equals(state)) {
                            mCallback.noticeLowBattery();
                        } else if ("charging".equals(state)) {
                            mCallback.noticeChargingBattery();
                        }
                    });
                    break;
                case "moisture":
                    int value = message.optInt("value");
                    post(() -> mCallback.getValueMoisture(value));
                    break;
                case "sleep":
                    int status = message.optInt("status");
                    post(() -> mCallback.onStatusSleep(status));
                    break;
                case "focus":
                    int focus = message.optInt("level");
                    post(() -> mCallback.getLevelFocusLocation(focus));
                    break;
                case "error":
                    int code = message.optInt("code");
                    post(() -> mCallback.onErrorCode(code));
                    break;
                default:
                    JLog.d("JStreamPlayer: ignored " + message);
            }
        }

        /**
         * Takes the pending request and clears its image first, so each request is used by at most
         * one snapshot event; an event without a payload still uses it up and is dropped.
         */
        private void saveSnapshot(byte[] jpeg) {
            CWImage image = snapshotImage;
            String basePath = snapshotBasePath;
            snapshotImage = null;
            if (image == null || basePath == null || jpeg == null) {
                return;
            }
            try {
                File jpgFile = new File(basePath + ".jpg");
                File dir = jpgFile.getParentFile();
                if (dir != null && !dir.isDirectory() && !dir.mkdirs()) {
                    throw new IOException("Cannot create " + dir);
                }
                try (OutputStream out = new FileOutputStream(jpgFile)) {
                    out.write(jpeg);
                }
                String cpgPath = basePath + ConstantsFactory.CWIMAGE_EXTENSION;
                image.setImageData(jpeg);
                if (!image.SaveFile(cpgPath)) {
                    throw new IOException("Cannot write " + cpgPath);
                }
                // The path is reported only after both files are written; any failure above goes
                // to onErrorCode, and a .jpg already written stays on disk.
                post(() -> mCallback.getPathSnapshot(cpgPath));
            } catch (IOException e) {
                JLog.e(TAG, ErrorCodes.MESSAGE_ERROR_CODE_90019 + " " + e.getMessage());
                post(() -> mCallback.onErrorCode(ErrorCodes.ERROR_CODE_SAVED_SNAPSHOT_JStreamPlayer));
            }
        }

        /**
         * Sends the enum constant's name; for example, SKIN_PORE gives
         * {"cmd":"camera_mode","mode":"SKIN_PORE"}.
         */
        void sendCameraMode(CWCameraDefines.CAMERAMODE mode) {
            JSONObject message = command("camera_mode");
            try {
                message.put("mode", mode.name());
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
            send(message);
        }

        /**
         * Queued on the writer thread; dropped once the connection is closed.
         */
        synchronized void send(JSONObject message) {
            if (closed) {
                return;
            }
            writer.execute(() -> {
                try {
                    ClientSocket.writeLine(currentSocket().getOutputStream(), message);
                } catch (IOException e) {
                    JLog.e(TAG, "JStreamPlayer send: " + e.getMessage());
                }
            });
        }

        private synchronized Socket currentSocket() {
            return socket;
        }

        /**
         * The check runs on the main thread at delivery time, so setting another Session or a null
         * callback drops runnables that are already queued.
         */
        private void post(Runnable runnable) {
            mMainHandler.post(() -> {
                if (mSession == this && mCallback != null) {
                    runnable.run();
                }
            });
        }

        synchronized void close() {
            if (closed) {
                return;
            }
            closed = true;
            // Queued behind pending sends, so those go out first. The close command is then sent
            // and the socket closed, which also ends the reader's blocking read; if open is still
            // in progress, run closes that socket itself.
            writer.execute(() -> {
                Socket target = currentSocket();
                if (target != null) {
                    try {
                        ClientSocket.writeLine(target.getOutputStream(), command("close"));
                    } catch (IOException e) {
                        JLog.d("JStreamPlayer close: " + e.getMessage());
                    }
                    try {
                        target.close();
                    } catch (IOException e) {
                        JLog.d("JStreamPlayer close: " + e.getMessage());
                    }
                }
            });
            writer.shutdown();
        }
    }
}
