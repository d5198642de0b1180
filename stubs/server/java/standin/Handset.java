package standin;

import com.sun.net.httpserver.HttpServer;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import javax.imageio.ImageIO;
import org.json.JSONObject;

/**
 * Stand-in for the Wi-Fi handset camera: its calibration-file server (HTTP) and its command and stream
 * link (TCP, one JSON object a line, binary payloads after a "length" line), on 127.0.0.1. Its picture
 * is a file the user supplies (or a plain generated one); its moisture reading is a setting.
 */
public final class Handset {
    static final int TCP_PORT = 7000;
    static final int HTTP_PORT = 7080;

    /** The picture the handset sees; frames and snapshots are taken from it. */
    public volatile File picture;
    public volatile int moisture = 42;
    public volatile int battery = 80;
    /** The router the handset was told to join (AP mode), and its camera mode. */
    public volatile String routerSsid, routerPassword, cameraMode = "OFF";
    private final List<Link> links = new CopyOnWriteArrayList<>();
    private ServerSocket server;
    private HttpServer files;

    void start() throws IOException {
        files = HttpServer.create(new InetSocketAddress("127.0.0.1", HTTP_PORT), 0);
        files.createContext("/", ex -> {
            String name = ex.getRequestURI().getPath().substring(1);
            byte[] body = calibration(name);
            ex.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
            if (body != null) ex.getResponseBody().write(body);
            ex.close();
        });
        files.start();
        server = new ServerSocket();
        server.bind(new InetSocketAddress("127.0.0.1", TCP_PORT));
        Thread accept = new Thread(() -> {
            while (!server.isClosed()) {
                try {
                    Link link = new Link(server.accept());
                    links.add(link);
                    new Thread(link, "handset-link").start();
                } catch (IOException e) {
                    return;
                }
            }
        }, "handset-accept");
        accept.setDaemon(true);
        accept.start();
    }

    void stop() {
        try { server.close(); } catch (IOException ignored) { }
        for (Link link : links) link.close();
        files.stop(0);
    }

    /** Presses a handset button ("capture" or "mode") on every open stream. */
    public void press(String button) {
        for (Link link : links) if (link.streaming) link.send(json("event", "button", "button", button), null);
    }

    private static JSONObject json(Object... kv) {
        try {
            JSONObject o = new JSONObject();
            for (int i = 0; i < kv.length; i += 2) o.put((String) kv[i], kv[i + 1]);
            return o;
        } catch (org.json.JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** The calibration files of an optic number: sensor and white-balance tables, settings, moisture table. */
    private static byte[] calibration(String name) {
        String on = name.replaceAll("(_wb|_set\\.txt|_H\\.txt)$", "");
        if (!on.matches("[A-Z0-9]{2,}")) return null;
        // The file contents come from the hash of the optic number, so the same number always
        // yields the same tables.
        int seed = Math.abs(on.hashCode());
        StringBuilder text = new StringBuilder();
        if (name.endsWith("_H.txt")) {
            for (int i = 0; i < 7; i++) text.append(900 - i * 120 - seed % 40).append('\n');
        } else if (name.endsWith("_set.txt")) {
            text.append("optic_number=").append(on).append('\n');
        } else {
            for (int i = 0; i < 8; i++) text.append((seed >> i) % 256).append(i < 7 ? ' ' : '\n');
        }
        return text.toString().getBytes(StandardCharsets.UTF_8);
    }

    private byte[] jpeg(int width) throws IOException {
        BufferedImage source = picture != null ? ImageIO.read(picture) : null;
        // Images are always 4:3: 320 wide gives 240 high, and 1280 gives 960. The picture is read
        // from disk again for each image.
        int height = width * 3 / 4;
        BufferedImage img = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        if (source != null) g.drawImage(source, 0, 0, width, height, null);
        else {
            g.setColor(new Color(0xE0, 0xB0, 0x90));
            g.fillRect(0, 0, width, height);
        }
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "jpg", out);
        return out.toByteArray();
    }

    /** One connection from the app: a command, or a stream with commands on it. */
    private final class Link implements Runnable {
        private final Socket socket;
        private final OutputStream out;
        volatile boolean streaming;

        Link(Socket socket) throws IOException {
            this.socket = socket;
            this.out = socket.getOutputStream();
        }

        public void run() {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8))) {
                String line;
                while ((line = in.readLine()) != null) {
                    JSONObject cmd = new JSONObject(line);
                    switch (cmd.optString("cmd")) {
                        case "set_ap_mode":
                            boolean ok = !cmd.optString("ssid").isEmpty();
                            if (ok) { routerSsid = cmd.getString("ssid"); routerPassword = cmd.optString("password"); }
                            send(json("status", ok ? 200 : 400), null);
                            break;
                        case "set_wifi_frequency":
                            send(json("status", 200, "frequency", cmd.optInt("frequency")), null);
                            break;
                        case "stream":
                            send(json("event", "hello", "status", 200, "optic_number", cmd.optString("optic_number"),
                                    "firmware", "stand-in 1.0"), null);
                            send(json("event", "battery", "level", battery, "state", "normal"), null);
                            streaming = true;
                            startFrames();
                            break;
                        case "camera_mode":
                            cameraMode = cmd.optString("mode");
                            break;
                        case "snapshot":
                            byte[] shot = jpeg(1280);
                            send(json("event", "snapshot", "length", shot.length), shot);
                            break;
                        case "moisture":
                            send(json("event", "moisture", "value", moisture), null);
                            break;
                        case "close":
                            close();
                            return;
                        default:
                            send(json("status", 400), null);
                    }
                }
            } catch (Exception e) {
                // the app closed the link
            } finally {
                close();
            }
        }

        private void startFrames() {
            Thread frames = new Thread(() -> {
                while (streaming && !socket.isClosed()) {
                    try {
                        byte[] frame = jpeg(320);
                        send(json("event", "frame", "length", frame.length), frame);
                        Thread.sleep(200);
                    } catch (Exception e) {
                        return;
                    }
                }
            }, "handset-frames");
            frames.setDaemon(true);
            frames.start();
        }

        /**
         * Synchronized so that a frame from the frame thread and a command reply never interleave
         * on the socket.
         */
        synchronized void send(JSONObject message, byte[] payload) {
            try {
                out.write((message + "\n").getBytes(StandardCharsets.UTF_8));
                if (payload != null) out.write(payload);
                out.flush();
            } catch (IOException e) {
                close();
            }
        }

        void close() {
            streaming = false;
            links.remove(this);
            try { socket.close(); } catch (IOException ignored) { }
        }
    }
}
