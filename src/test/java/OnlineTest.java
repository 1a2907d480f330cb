import static org.junit.Assert.*;

import java.util.concurrent.Callable;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.TextField;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The online war as a player meets it: the running MIDlet, driven with keys, against RouterStandIn started here. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class OnlineTest {
    /**
     * Key codes as handed to ScreensTest.key, the same values ScreensTest declares.
     */
    static final int DOWN = -2, FIRE = -5, LEFT_SOFT = -6;
    static PlanetMapScreen map;
    static RobotClient client;
    static String port;

    static void await(String what, Callable<Boolean> done) throws Exception {
        // Up to 300 polls 100 ms apart, about 30 s. The final call is checked again so that a
        // timeout fails with the message naming what never happened.
        for (int i = 0; i < 300 && !done.call(); i++) Thread.sleep(100);
        assertTrue(what, done.call());
    }

    static void awaitScene(int index) throws Exception {
        // Both the screen and the index must match, because another screen could report the same
        // scene index. ScreensTest.awaitScene then also waits until the scene takes keys.
        await("scene " + index, () -> ScreensTest.screen() == map && PlanetMapScreen.getSceneController(map).currentIndex == index);
        ScreensTest.awaitScene(PlanetMapScreen.class, index);
    }

    /** The globe takes keys 1 s after it is shown. */
    static void globe() throws Exception {
        awaitScene(7);
        // Scene 7 is the globe; 1100 ms covers its 1 s key delay with a 100 ms margin.
        Thread.sleep(1100);
    }

    @BeforeClass
    public static void startOnline() throws Exception {
        Emulator.device();
        port = Emulator.standIn();
        // With firstStart false, the options screen opens at its music question (scene 1) instead
        // of the language list; language 1 is English, which a_ relies on when comparing status
        // texts.
        Emulator.deleteSave();
        SaveData.firstStart = SaveData.musicOn = false;
        SaveData.language = 1;
        NetClient.connected = false; // an earlier test's session: statics outlive a MIDlet in this JVM
        ScreensTest.midlet = ScreensTest.start();
        ScreensTest.awaitScene(OptionsScreen.class, 1);
        // The music question's first item turns music off, and the main menu is scene 8.
        ScreensTest.key(FIRE); // music off
        ScreensTest.awaitScene(PlanetMapScreen.class, 8);
        map = (PlanetMapScreen) ScreensTest.screen();
        client = map.playerData;
        // One step down from Single player reaches Online.
        ScreensTest.keys(DOWN, FIRE); // Online
    }

    /** Register (item 0) or Log in (item 1) from the Online screen, through the name/password form. */
    static void enter(int item, String name) throws Exception {
        awaitScene(0);
        // Puts the credentials into SaveData before the form opens; every player these tests
        // create uses the same password.
        SaveData.playerName = name;
        SaveData.password = "secret1";
        if (item == 1) ScreensTest.key(DOWN);
        ScreensTest.key(FIRE);
        // A choice of 1 in the message box marks the name/password form as shown.
        await("form", () -> map.messageBox.choice == 1);
        ok();
    }

    static void ok() throws Exception {
        // Invokes the box's private ok command through its own commandAction, as a press would,
        // with a null displayable.
        map.messageBox.commandAction((Command) ScreensTest.get(map.messageBox, "ok"), null);
    }

    static RouterStandIn.Account account(String name) {
        return RouterStandIn.accounts.get(name);
    }

    @Test
    public void a_tooShortNameReopensTheFormThenNewPlayerChoosesRedAndLogoutEndsTheSession() throws Exception {
        // "be" has two letters and is refused, while "ben" with three is accepted.
        enter(0, "be"); // too short: the form comes back with the error
        // The error is string 71 in the client's status text, and the form stays open (choice 1).
        await("error", () -> map.messageBox.choice == 1 && SaveData.strings.getString(71).equals(client.statusText));
        ((TextField) ScreensTest.get(map.messageBox, "name")).setString("ben");
        ok();
        awaitScene(1); // choose your side
        ScreensTest.keys(DOWN, FIRE); // red team
        globe();
        await("red at the server", () -> account("ben").team == 1);
        // On the globe the left soft key logs out back to the Online screen.
        ScreensTest.key(LEFT_SOFT);
        awaitScene(0);
        await("logged out", () -> !client.awaitingReply && client.connection.playerSession == null);
        assertFalse(client.isConnected());
        for (RouterStandIn.Session s : RouterStandIn.sessions.values()) assertNotSame(account("ben"), s.account);
    }

    @Test
    public void b_attackScoreReachesTheServerAndComesBackInTheNextMap() throws Exception {
        enter(0, "ann");
        awaitScene(1);
        ScreensTest.keys(DOWN, FIRE);
        globe();
        // Read after the side choice, so it already includes the side bonus and the later sum adds
        // only the mission score.
        long points = account("ann").points; // with the side bonus
        ScreensTest.key(FIRE); // sector 1, depot
        awaitScene(3);
        // The third item of the sector's depot (scene 3) starts the mission.
        ScreensTest.keys(DOWN, DOWN, FIRE); // start mission
        await("mission loaded", () -> ScreensTest.screen() instanceof GameScreen && ScreensTest.screen().isReady());
        CampaignTest.mission = (GameScreen) ScreensTest.screen();
        // playerSide true is the attacking side.
        assertTrue("attack", (Boolean) CampaignTest.get("playerSide"));
        Thread.sleep(500);
        ScreensTest.key(FIRE);
        await("mission started", () -> !(Boolean) CampaignTest.get("briefingShown"));
        // With every enemy dead the mission ends as won, and awaitEnd waits for that.
        for (Unit u : Stage.enemyUnits) u.alive = false;
        CampaignTest.awaitEnd(true);
        awaitScene(3);
        long score = CampaignTest.mission.score;
        assertTrue(score > 0);
        // ann chose red, so her score appears as sector 0's red points and blue stays 0.
        await("score in the map", () -> client.getRedPoints(0) == score && client.getBluePoints(0) == 0);
        // The server total grew by exactly the score, and the client shows that same total.
        assertEquals(points + score, account("ann").points);
        assertEquals(account("ann").points, client.totalPoints);
    }

    @Test
    public void c_helpRequestAnsweredNoCostsThePenalty() throws Exception {
        ScreensTest.key(FIRE); // send SOS in sector 1
        await("help kept for ben", () -> account("ben").help != null);
        // The first left soft key returns to the globe and the second logs out.
        ScreensTest.key(LEFT_SOFT);
        globe();
        ScreensTest.key(LEFT_SOFT);
        awaitScene(0);
        await("logged out", () -> !client.awaitingReply && client.connection.playerSession == null);
        enter(1, "ben");
        // Logging in as ben opens the help question, scene 20.
        awaitScene(20);
        long points = client.totalPoints;
        // The second answer is no.
        ScreensTest.keys(DOWN, FIRE); // no
        awaitScene(7);
        // The client deducts the penalty at once, and the server's total follows later.
        assertEquals(points - RouterStandIn.PENALTY, client.totalPoints);
        await("penalty at the server", () -> account("ben").points == points - RouterStandIn.PENALTY);
    }

    @Test
    public void d_whenTheServerStopsAnsweringTheGameReturnsToTheOnlineScreen() throws Exception {
        System.setProperty("http.proxyPort", Emulator.freePort());
        try {
            awaitScene(0);
            assertFalse(client.isConnected());
            // Half a second later it must still be on scene 0 and must not have moved on.
            Thread.sleep(500);
            assertEquals(0, PlanetMapScreen.getSceneController(map).currentIndex);
        } finally {
            System.setProperty("http.proxyPort", port);
        }
    }
}
