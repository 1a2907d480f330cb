import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.function.BooleanSupplier;

import javax.microedition.midlet.MIDlet;

import org.junit.BeforeClass;
import org.junit.Test;

/** RobotClient, driven as PlanetMapScreen drives it, against RouterStandIn started here. */
public class NetTest {
    private static RobotClient client;
    private static String port;

    /** The smallest MIDlet RobotClient's constructor takes (RAMIDlet is not needed for the online layer). */
    static final class TestMIDlet extends MIDlet {
        protected void startApp() {}
        protected void pauseApp() {}
        protected void destroyApp(boolean unconditional) {}
    }

    @BeforeClass
    public static void startStandIn() throws Exception {
        Emulator.device();
        port = Emulator.standIn();
        (SaveData.settings = new LangStrings()).loadLanguage(1);
        client = new RobotClient(new TestMIDlet(), null);
    }

    /** Ticks the client once per frame, as the planet screen does, until done (at most 10 s). */
    private static void run(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 2000 && !done.getAsBoolean(); i++) {
            client.tick();
            Thread.sleep(5);
        }
        assertTrue(done.getAsBoolean());
    }

    /** Registers, then waits for this player's roster and the map (after replies still due to an earlier login). */
    private static void register(String name) throws InterruptedException {
        client.flags = 0;
        client.reconnect(name, "secret1");
        run(() -> client.connection.playerSession != null && name.equals(client.connection.playerSession.username));
        client.dataReady = false;
        run(() -> client.dataReady);
    }

    @Test
    public void registerLoginAndErrors() throws Exception {
        client.flags = 0;
        client.connect("ab", "secret1"); // too short: refused before anything is sent
        assertEquals(SaveData.settings.getString(71), client.statusText);
        assertTrue((client.flags & RobotClient.FLAG_ERROR) != 0 && !client.needsRedraw);

        register("ada");
        assertTrue(client.isConnected());
        assertEquals("ada", client.connection.playerSession.username);
        assertTrue(Arrays.asList(client.connection.playerSession.names).contains("ada"));

        client.sendReset(); // logout
        run(() -> !client.needsRedraw && client.connection.playerSession == null);
        client.connect("ada", "wrong1");
        run(() -> (client.flags & RobotClient.FLAG_ERROR) != 0);
        assertEquals(SaveData.settings.getString(71), client.statusText);

        client.flags = 0;
        client.connect("ada", "secret1");
        run(() -> client.isConnected() && client.connection.playerSession != null);
    }

    @Test
    public void battleScoreChangesMapAndHighscores() throws Exception {
        register("bob");
        assertTrue(client.hasInfo); // 103 came with the map: a new player chooses a side first
        assertEquals(0, client.team);
        client.chooseSide((byte) 1);
        run(() -> !client.needsRedraw);
        long cell = client.getCellSecond(4), total = client.totalPoints;

        client.sendMove((byte) 5); // battle in sector 5
        run(() -> !client.needsRedraw);
        client.dataReady = false;
        client.addScore(700L);
        run(() -> client.dataReady && !client.needsRedraw);
        assertEquals(cell + 700, client.getCellSecond(4));
        assertEquals(total + 700, client.totalPoints);

        MenuItem[] rows = new MenuItem[10];
        for (int i = 0; i < rows.length; i++) {
            rows[i] = new MenuItem();
        }
        client.setPoints(rows);
        run(() -> !client.needsRedraw);
        assertEquals(1, rows[0].index);
        assertEquals("bob", rows[0].label);
        assertEquals(total + 700, rows[0].value);
        assertTrue(rows[0].selected); // red
    }

    @Test
    public void unreachableServerEndsInLoss() throws Exception {
        System.setProperty("http.proxyPort", Emulator.freePort());
        try {
            client.flags = 0;
            client.connect("dan", "secret1");
            run(() -> (client.flags & RobotClient.FLAG_LOSS) != 0);
        } finally {
            System.setProperty("http.proxyPort", port);
        }
    }
}
