/*
 * Loads each of the eight missions for both sides through the loader class that matches the index.
 * It checks the units, obstacles, spawn point and pickups, then checks each win and loss rule by
 * marking units dead. Other tests cover pickups on a loaded mission, the stage-6 shield, and
 * GameScreen loading every mission. Each load rebuilds the player and overwrites Stage's static
 * arrays (obstacles, pickups, enemyUnits, units), so a test reads them only after its own load.
 */
import static org.junit.Assert.*;

import com.mascotcapsule.micro3d.v3.Graphics3D;

import javax.microedition.lcdui.Image;

import org.junit.Test;

/** The eight missions, loaded the way GameScreen.onEnter loads them (constructor, then loadNextStep three times). */
public class StageTest {
    private Unit player;

    private Stage load(int stage, boolean playerSide) throws Exception {
        TextureBank.load(true, playerSide, false);
        player = new Unit(500F, 100, 4);
        // Index 0 uses Level1Loader and index 7 or higher uses LevelEight.
        Stage level = stage == 0 ? new Level1Loader(stage, player, playerSide, 1F)
                : stage == 1 ? new MissionLevel(stage, player, playerSide, 1F)
                : stage == 2 ? new LevelLoader(stage, player, playerSide, 1F)
                : stage == 3 ? new Level4Loader(stage, player, playerSide, 1F)
                : stage == 4 ? new Level5Loader(stage, player, playerSide, 1F)
                : stage == 5 ? new LevelSix(stage, player, playerSide, 1F)
                : stage == 6 ? new LevelSeven(stage, player, playerSide, 1F)
                : new LevelEight(stage, player, playerSide, 1F);
        // The first two steps report unfinished and the third reports done.
        assertFalse(level.loadNextStep());
        assertFalse(level.loadNextStep());
        assertTrue("loaded in the three steps GameScreen gives it", level.loadNextStep());
        return level;
    }

    private static void kill(Unit[] units, int from, int to) {
        for (int i = from; i < to; i++)
            units[i].alive = false;
    }

    @Test
    public void everyMissionLoadsBothSidesAndEndsByItsRule() throws Exception {
        for (int stage = 0; stage < 8; stage++) {
            for (int side = 0; side < 2; side++) {
                String at = "stage " + stage + (side == 0 ? " attack" : " defend");
                Stage level = load(stage, side == 0);
                SceneView[] units = level.getUnits();
                Unit[] enemies = level.getEnemyUnits();
                // getUnits and getEnemyUnits are parallel arrays, one entry per unit.
                assertEquals(at, enemies.length, units.length);
                for (int i = 0; i < units.length; i++)
                    assertTrue(at, units[i] != null && enemies[i] != null && units[i].isActive());
                // Obstacle 0 is the arena bound; SceneTest shows a BoxVolume blocking moves that
                // leave it.
                assertTrue(at, Stage.terrain != null && Stage.obstacles[0] instanceof BoxVolume);
                for (int i = 0; i < Stage.obstacles.length; i++)
                    assertNotNull(at, Stage.obstacles[i]);
                Vec3 spawn = level.getStartPos(null);
                assertFalse(at + ": spawn point is free", level.checkHit(spawn, spawn));
                assertTrue(at, Stage.pickups.length > 0);
                for (int i = 0; i < Stage.pickups.length; i++) {
                    // Pickups are checked at the height units use, 400.
                    Vec3 p = new Vec3(Stage.pickups[i].getX(), 400, Stage.pickups[i].getZ());
                    assertFalse(at + ": pickup " + i + " reachable", level.checkHit(p, p));
                    assertFalse(at + ": pickup " + i + " off the spawn", Stage.pickups[i].isNear(spawn));
                }

                assertFalse(at, level.isAccomplished() || level.isFailed());
                int n = enemies.length;
                if (side == 0) {
                    // The index range of the objective units for each stage's attack; for example
                    // stage 1 uses its last four enemies and stage 6 the unit at index 13. Where
                    // the entry is null, only killing every enemy wins.
                    int[][] objective = { null, { n - 4, n }, { n - 9, n - 2 }, null, { n - 7, n - 6 }, null, { 13, 14 }, null };
                    if (objective[stage] != null) {
                        kill(enemies, objective[stage][0], objective[stage][1]);
                        assertTrue(at + ": objective destroyed is the win", level.isAccomplished());
                    }
                    kill(enemies, 0, n);
                    assertTrue(at + ": all enemies destroyed is the win", level.isAccomplished());
                    assertFalse(at, level.isFailed());
                } else {
                    Unit[] attackers = level.getAttackers();
                    kill(attackers, 0, attackers.length);
                    assertTrue(at + ": all attackers destroyed is the win", level.isAccomplished());
                    assertFalse(at, level.isFailed());
                    kill(enemies, 0, n);
                    // Killing all enemies on the defend side loses only on stages 1, 2, 4 and 6,
                    // and not on the others.
                    assertEquals(at + ": defended objective destroyed is the loss", stage == 1 || stage == 2 || stage == 4 || stage == 6, level.isFailed());
                }
            }
        }
    }

    private int walkOver(UnitMotion motion, int type, Vec3 at) {
        // Replaces every pickup with a single one of the given type at the spot.
        Stage.pickups = new Formation[] { new Formation(Stage.pickupFigures[type], 500, type, (int) at.x, 0, (int) at.z) };
        int got = motion.collectPickup();
        // A taken pickup must not be taken a second time.
        if (got >= 0)
            assertEquals("a pickup is taken once", -1, motion.collectPickup());
        return got;
    }

    @Test
    public void pickupsGiveWeaponEnergyOrAmmoButNotWhenFull() throws Exception {
        Stage level = load(0, true);
        Spawner laser = new Spawner(2, 10, 150, 10000, 300, 3F, new Vec3(), new Vec3());
        Spawner plasma = new Spawner(3, 10, 60, 7000, 300, 1.9F, new Vec3(), new Vec3());
        UnitMotion motion = new UnitMotion(player, new Camera(176, 220));
        motion.attachStage(level);
        motion.setWeapon(laser, 0);
        motion.setWeapon(plasma, 1);
        // The laser is owned and the plasma gun is not, so pickup type 1 must give weapon 1.
        motion.setOwned(0, true);
        motion.setOwned(1, false);
        Vec3 at = level.getStartPos(null);

        assertEquals(1, walkOver(motion, 1, at));
        assertTrue("weapon given", motion.hasWeapon(1));
        assertEquals("health full", -1, walkOver(motion, 4, at));
        player.damage(30);
        assertEquals(4, walkOver(motion, 4, at));
        // After 30 damage, the health pickup brings health to 95.
        assertEquals(95, motion.getHealth());
        assertEquals(5, walkOver(motion, 5, at));
        assertEquals(200, motion.getAmmo(0));
        // With the laser's ammo at its cap, the ammo pickup is refused and stays on the ground.
        laser.ammo = laser.ammoCap;
        assertEquals("ammo full", -1, walkOver(motion, 5, at));
    }

    @Test
    public void powerPlantShieldDropsWhenTheBunkersFall() throws Exception {
        Stage level = load(6, false);
        int obstacles = Stage.obstacles.length;
        // Kills the last eight enemy units, the bunkers, and gives the stage a single update to
        // react.
        kill(Stage.enemyUnits, Stage.enemyUnits.length - 8, Stage.enemyUnits.length);
        level.update(20);
        // Exactly one obstacle, the shield, is removed.
        assertEquals(obstacles - 1, Stage.obstacles.length);
        assertTrue("attackers head for the player", ((Creature) Stage.units[0]).preferPrimary);
    }

    @Test
    public void gameScreenLoadsEveryMission() throws Exception {
        Emulator.device();
        Engine engine = new Engine(new RAMIDlet());
        boolean music = SaveData.musicOn;
        // Restored after the loop.
        SaveData.musicOn = false; // no sound device in tests
        for (int stage = 0; stage < 8; stage++) {
            for (int side = 0; side < 2; side++) {
                GameScreen screen = new GameScreen(engine, new Graphics3D(), Image.createImage(176, 220).getGraphics(), 176, 220, null);
                screen.configure(stage, side == 0, 1F, side == 0, false, 0, (byte) 2);
                // Calls onEnter up to 14 times, stopping as soon as the screen is ready.
                for (int step = 0; step < 14 && !screen.isReady(); step++)
                    screen.onEnter();
                assertTrue("stage " + stage + " side " + side + " loads", screen.isReady());
                // onExit runs before the next screen is built.
                screen.onExit();
            }
        }
        SaveData.musicOn = music;
    }
}
