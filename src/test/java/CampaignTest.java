/*
 * JUnit tests that play single-player missions in the running MIDlet through ScreensTest's key and
 * scene helpers. Methods run in name order and share state: a starts the MIDlet on a fresh save, b
 * continues from the building list a leaves, and c starts the mission b's retry reloaded. Missions
 * are ended by setting game fields directly, such as killing every enemy or zeroing the player's
 * hp, and results are read back from GameScreen fields by name.
 */
import static org.junit.Assert.*;

import java.util.concurrent.Callable;


import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Single-player missions as the building list starts them, driven through the running MIDlet. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class CampaignTest {
    static final int DOWN = -2, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7, PAUSE = -8;
    static GameScreen mission;

    /**
     * Polls up to 100 times at 100 ms (about 10 s), then asserts once more so that a late success
     * still passes.
     */
    static void await(String what, Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 100 && !done.call(); i++)
            Thread.sleep(100);
        assertTrue(what, done.call());
    }

    static Object get(String name) throws Exception {
        return ScreensTest.get(mission, name);
    }

    /** Opens building b from the single-player list and starts its mission after the briefing. */
    static void enter(int b) throws Exception {
        ScreensTest.awaitScene(PlanetMapScreen.class, 11);
        // Each DOWN moves the selection one building down the list.
        for (int i = 0; i < b; i++)
            ScreensTest.key(DOWN);
        ScreensTest.key(FIRE);
        await("mission loaded", () -> ScreensTest.screen() instanceof GameScreen && ScreensTest.screen().isReady());
        mission = (GameScreen) ScreensTest.screen();
        assertTrue("briefing", (Boolean) get("briefingShown"));
        Thread.sleep(500); // the briefing takes FIRE after 300 ms
        ScreensTest.key(FIRE);
        await("mission started", () -> !(Boolean) get("briefingShown"));
    }

    static void awaitEnd(boolean won) throws Exception {
        await("mission over", () -> (Boolean) get("missionOver"));
        assertEquals(won, get("missionWon"));
        Thread.sleep(3100); // the result shows 3 s before a key leaves it
        ScreensTest.key(RIGHT_SOFT);
    }

    @Test
    public void a_killingEveryEnemyWinsRecordsTheScoreAndOpensTheNextBuilding() throws Exception {
        Emulator.device();
        Emulator.deleteSave();
        // Settings, progress and all eight scores are reset before the MIDlet starts, so the
        // checks below start from zero.
        SaveData.firstStart = SaveData.musicOn = false;
        SaveData.language = 1;
        SaveData.progress = 0;
        SaveData.scores = new long[8];
        ScreensTest.midlet = ScreensTest.start();
        ScreensTest.awaitScene(OptionsScreen.class, 1);
        ScreensTest.key(FIRE); // music off
        ScreensTest.awaitScene(PlanetMapScreen.class, 8);
        ScreensTest.key(FIRE);
        enter(0);
        for (Unit u : Stage.enemyUnits)
            u.alive = false;
        awaitEnd(true);
        ScreensTest.awaitScene(PlanetMapScreen.class, 11);
        // The score is at least the first building's base points and is saved as its score;
        // progress 1 means the next building is open.
        assertTrue(mission.score >= Stage.basePoints[0][0]);
        assertEquals(mission.score, SaveData.scores[0]);
        assertEquals("radar opened", 1, SaveData.progress);
    }

    @Test
    public void b_deathLosesAndRetryRestartsTheMission() throws Exception {
        enter(1);
        ((Unit) get("playerUnit")).hp = 0;
        awaitEnd(false);
        await("loaded again", () -> ScreensTest.screen() == mission && mission.isReady());
        assertTrue((Boolean) get("briefingShown"));
        assertFalse((Boolean) get("missionOver"));
        // The retry restores full hp, and the lost mission saves no score.
        assertEquals(100, ((Unit) get("playerUnit")).hp);
        assertEquals(0, SaveData.scores[1]);
    }

    @Test
    public void c_walkingOverAnAmmoPickupRefillsTheLaserThenPauseAborts() throws Exception {
        // The retried mission from b is waiting at its briefing, so this only starts it.
        Thread.sleep(500);
        ScreensTest.key(FIRE);
        await("mission started", () -> !(Boolean) get("briefingShown"));
        Formation ammo = null;
        for (Formation f : Stage.pickups)
            if (f.type == 5)
                ammo = f;
        final Formation pickup = ammo;
        Unit player = (Unit) get("playerUnit");
        // Moves the player onto the pickup's x/z so the game's own pickup check takes it.
        player.pose.setPosition(pickup.getX(), 400, pickup.getZ());
        await("picked up", () -> pickup.taken);
        assertEquals(200, player.getAmmo(0));
        assertTrue((String) get("messageLog"), ((String) get("messageLog")).endsWith(" +50"));
        ScreensTest.key(PAUSE);
        assertTrue((Boolean) get("paused"));
        Thread.sleep(400);
        ScreensTest.key(LEFT_SOFT); // abort
        ScreensTest.awaitScene(PlanetMapScreen.class, 11);
    }
}
