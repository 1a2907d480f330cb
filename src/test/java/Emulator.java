import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.microedition.rms.RecordStore;

import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.j2se.J2SEDevice;

/** Sets up MicroEmulator's headless device in this JVM, as its Headless main does. */
final class Emulator {
    /**
     * One Common per JVM. Later calls reuse it and ignore their arguments.
     */
    private static Common common;

    static synchronized Common device(String... args) throws Exception {
        if (common == null) {
            Headless headless = new Headless();
            // Headless keeps its Common in a private field named emulator, read here by
            // reflection.
            Field field = Headless.class.getDeclaredField("emulator");
            field.setAccessible(true);
            common = (Common) field.get(headless);
            // Records are kept in memory, and classes come from the system class loader, so the
            // test classpath's game classes are used.
            List<String> params = new ArrayList<String>(Arrays.asList("--rms", "memory", "--usesystemclassloader"));
            params.addAll(Arrays.asList(args));
            common.initParams(params, new DeviceEntry("Default device", null,
                    "org/microemu/device/default/device.xml", true, false), J2SEDevice.class);
        }
        return common;
    }

    /** Starts the MIDlet, also when the device was set up without it, and returns it. */
    static Object start(String midlet) throws Exception {
        Common common = device();
        // Set by reflection, because device() may have run without naming a MIDlet.
        Field f = Common.class.getDeclaredField("midletClassOrUrl");
        f.setAccessible(true);
        f.set(common, midlet);
        common.initMIDlet(true);
        return MIDletBridge.getCurrentMIDlet();
    }

    static String freePort() throws Exception {
        // Port 0 lets the system choose. The socket is closed on return, so the port is only
        // likely to be free.
        try (ServerSocket socket = new ServerSocket(0)) {
            return String.valueOf(socket.getLocalPort());
        }
    }

    /** Starts RouterStandIn on a free port and points the client's HTTP proxy at it; returns the port. */
    static String standIn() throws Exception {
        String port = freePort();
        // The client reaches the router through this JVM-wide proxy setting, so tests that change
        // the port must restore it.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", port);
        RouterStandIn.main(new String[] {port});
        return port;
    }

    /** Deletes the game's record store, so that the MIDlet starts as on a new phone. */
    static void deleteSave() {
        try {
            // Throws when no store exists; this is ignored, so a first run works too.
            RecordStore.deleteRecordStore("RobotAllianceGame1");
        } catch (Exception e) {
        }
    }
}
