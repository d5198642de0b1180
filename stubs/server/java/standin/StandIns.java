package standin;

/**
 * Stand-in for everything outside the phone that the app talks to: the vendor's servers (CloudServer)
 * and the Wi-Fi handset (Handset), all on this machine's loopback addresses, and the BLE moisture
 * sensor (MoistureSensor, at the phone's Bluetooth). The start command and the
 * tests that need them start and stop them; the hosts file (stubs/server/hosts, -Djdk.net.hosts.file)
 * and the handset address settings point the app's code here.
 */
public final class StandIns {
    public static final CloudServer cloud = new CloudServer();
    public static final Handset handset = new Handset();
    public static final MoistureSensor sensor = new MoistureSensor();
    private static boolean started;

    public static synchronized void start() throws Exception {
        if (started) return;
        cloud.start();
        handset.start();
        sensor.start();
        System.setProperty("dratavo.handset.host", "127.0.0.1");
        System.setProperty("dratavo.handset.port", String.valueOf(Handset.TCP_PORT));
        System.setProperty("dratavo.handset.http.port", String.valueOf(Handset.HTTP_PORT));
        started = true;
    }

    public static synchronized void stop() {
        if (!started) return;
        cloud.stop();
        handset.stop();
        started = false;
    }

    private StandIns() {}
}
