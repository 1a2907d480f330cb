import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.microedition.midlet.MIDlet;

import org.junit.BeforeClass;
import org.junit.Test;

import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/** RobotClient, driven as PlanetMapScreen drives it, against RouterStandIn started here; its requests also against servers that answer amiss. */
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
        (SaveData.strings = new LangStrings()).loadLanguage(1);
        client = new RobotClient(new TestMIDlet(), null);
    }

    /** Ticks the client once per frame, as the planet screen does, until done (at most 10 s). */
    private static void run(BooleanSupplier done) throws InterruptedException {
        // Each tick adds to the 5 ms sleep, so 10 s is a lower bound.
        for (int i = 0; i < 2000 && !done.getAsBoolean(); i++) {
            client.tick();
            Thread.sleep(5);
        }
        assertTrue(done.getAsBoolean());
    }

    /** Registers, then waits for this player's roster and the map (after replies still due to an earlier login). */
    private static void register(String name) throws InterruptedException {
        client.flags = 0;
        client.register(name, "secret1");
        // The username match skips a roster left over from an earlier login.
        run(() -> client.connection.playerSession != null && name.equals(client.connection.playerSession.username));
        // Cleared after the roster arrives, so run waits for a fresh map.
        client.dataReady = false;
        run(() -> client.dataReady);
    }

    @Test
    public void registerLoginAndErrors() throws Exception {
        client.flags = 0;
        // A two-letter name is refused locally: the error flag is set and no reply is awaited.
        client.connect("ab", "secret1"); // too short: refused before anything is sent
        assertEquals(SaveData.strings.getString(71), client.statusText);
        assertTrue((client.flags & RobotClient.FLAG_ERROR) != 0 && !client.awaitingReply);

        register("ada");
        assertTrue(client.isConnected());
        assertEquals("ada", client.connection.playerSession.username);
        assertTrue(Arrays.asList(client.connection.playerSession.names).contains("ada"));

        client.logout();
        // Logout is complete once no reply is awaited and the roster is gone.
        run(() -> !client.awaitingReply && client.connection.playerSession == null);
        client.connect("ada", "wrong1");
        run(() -> (client.flags & RobotClient.FLAG_ERROR) != 0);
        assertEquals(SaveData.strings.getString(71), client.statusText);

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
        run(() -> !client.awaitingReply);
        // Baselines before the battle: red points of the cell at index 4 and the player's total.
        long cell = client.getRedPoints(4), total = client.totalPoints;

        client.sendMove((byte) 5); // battle in sector 5
        run(() -> !client.awaitingReply);
        // Cleared so that run waits for the map that follows addScore.
        client.dataReady = false;
        client.addScore(700L);
        run(() -> client.dataReady && !client.awaitingReply);
        // Having chosen side 1, the player's 700 points go to the red points.
        assertEquals(cell + 700, client.getRedPoints(4));
        assertEquals(total + 700, client.totalPoints);

        // setPoints fills these ten rows from the highscore reply.
        MenuItem[] rows = new MenuItem[10];
        for (int i = 0; i < rows.length; i++) {
            rows[i] = new MenuItem();
        }
        client.setPoints(rows);
        run(() -> !client.awaitingReply);
        assertEquals(1, rows[0].rank);
        assertEquals("bob", rows[0].label);
        assertEquals(total + 700, rows[0].score);
        assertTrue(rows[0].red); // red
    }

    /** Starts an HTTP server with the given answers and points the client's proxy at it (the caller puts the stand-in back). */
    private static HttpServer server(HttpHandler handler) throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", handler);
        server.start();
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
        return server;
    }

    @Test
    public void replyCutShortFailsAndReplyWithoutResultCodeSucceeds() throws Exception {
        // The declared length is 10, then 3, while the body is always 3 zero bytes: with 10 the
        // reply is cut short and send returns 42; with 3 it is complete and, lacking a result
        // code, counts as 0.
        int[] declared = {10};
        HttpServer server = server(exchange -> {
            exchange.sendResponseHeaders(200, declared[0]);
            exchange.getResponseBody().write(new byte[3]); // no error, no params
            exchange.close();
        });
        try {
            assertEquals(42, new ServerRequest(client.connection.routerUrl, null, (byte) 0x16).send());
            declared[0] = 3;
            assertEquals(0, new ServerRequest(client.connection.routerUrl, null, (byte) 0x16).send());
        } finally {
            server.stop(0);
            System.setProperty("http.proxyPort", port);
        }
    }

    @Test
    public void requestSetWhileTheWorkerSendsIsSentNext() throws Exception {
        Vector<Byte> ops = new Vector<Byte>();
        // inside tells the test that the first request reached the server; set releases the
        // handler once the second request is queued.
        CountDownLatch inside = new CountDownLatch(1), set = new CountDownLatch(1);
        HttpServer server = server(exchange -> {
            DataInputStream in = new DataInputStream(exchange.getRequestBody());
            in.skipBytes(18); // header, invocation id, 0xFF
            // The command byte of the request.
            ops.add(in.readByte());
            inside.countDown();
            try {
                set.await(5, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
            }
            exchange.sendResponseHeaders(500, -1); // a failure: the worker hands nothing to NetClient
            exchange.close();
        });
        // A separate worker, stopped in finally.
        NetworkWorker worker = new NetworkWorker(new NetClient());
        try {
            worker.setMessage(new ServerRequest(client.connection.routerUrl, null, (byte) 0x2f));
            assertTrue(inside.await(5, TimeUnit.SECONDS));
            // Set while the first request is still held at the server; it must be the next one
            // sent.
            worker.setMessage(new ServerRequest(client.connection.routerUrl, null, (byte) 0x31));
            set.countDown();
            // Waits up to 5 s for both.
            for (int i = 0; i < 100 && ops.size() < 2; i++) Thread.sleep(50);
            assertEquals(Arrays.asList((byte) 0x2f, (byte) 0x31), ops);
        } finally {
            worker.requestStop();
            server.stop(0);
            System.setProperty("http.proxyPort", port);
        }
    }

    @Test
    public void unreachableServerEndsInLoss() throws Exception {
        // A port just freed, so most likely nothing listens and every request fails.
        System.setProperty("http.proxyPort", Emulator.freePort());
        try {
            client.flags = 0;
            client.connect("dan", "secret1");
            // The repeated failures must end in FLAG_LOSS.
            run(() -> (client.flags & RobotClient.FLAG_LOSS) != 0);
        } finally {
            System.setProperty("http.proxyPort", port);
        }
    }
}
