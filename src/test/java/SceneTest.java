/*
 * Runs actors frame by frame in 20 ms updates and checks their numbered states, along with
 * colliders, shots and hit sparks. Figures and action tables are built from one-byte arrays. setUp
 * rebuilds the shared pieces before each test: a player unit placed far away at (50000, 50000), an
 * explosion system registered on Actor, and the trooper actions. Each test places units with place
 * and advances them with run.
 */
import static org.junit.Assert.*;

import com.mascotcapsule.micro3d.v3.ActionTable;
import com.mascotcapsule.micro3d.v3.Figure;
import com.mascotcapsule.micro3d.v3.Graphics3D;
import com.mascotcapsule.micro3d.v3.Texture;

import org.junit.Before;
import org.junit.Test;

/** Units in the 3D scene, built as the level loaders and GameScreen build them. */
public class SceneTest {
    private Figure figure;
    private ActionTable[] trooperActions = new ActionTable[5];
    private float[] trooperSpeeds = { 0.25f, 1.0f };
    private Unit player;

    @Before
    public void setUp() throws Exception {
        TextureBank.tilesAlt = new Texture[2];
        figure = new Figure(new byte[1]);
        for (int i = 0; i < trooperActions.length; i++)
            trooperActions[i] = new ActionTable(new byte[1]);
        // Registered statically on Actor before any actor is built.
        Actor.setExplosion(new ParticleSystem(null, 192, 64, 255, 127, 5, 15, 30, 600));
        player = new Unit(500F, 100, 4);
        // So far off that every enemy starts out of range.
        place(player, 50000, 50000);
    }

    private static void place(Unit unit, float x, float z) {
        // Every unit stands at height 400; only x and z vary.
        unit.pose.setTranslation(new Vec3(x, 400, z));
    }

    private static void run(SceneView view, int ms) {
        // Whole 20 ms frames, so a time that is not a multiple of 20 rounds up; for example 100 ms
        // is 5 frames.
        for (int t = 0; t < ms; t += 20)
            view.update(20, true);
    }

    private Spawner laser() {
        // The laser aims at the player; an unlimited-ammo test below relies on this kind of laser.
        Spawner laser = new Spawner(1, 25, -1, 7000, 400, 6.1F, new Vec3(-3F, -340F, 140F), new Vec3(0, 0, 0));
        laser.setTargets(player);
        return laser;
    }

    @Test
    public void trooperPatrolsChasesFiresAndDies() throws Exception {
        PathNode[] pathNodes = { new PathNode(0, 0), new PathNode(3000, 0), new PathNode(3000, 3000) };
        // Each node links to the next two modulo 3, so the three nodes form a fully linked
        // triangle to patrol.
        for (int i = 0; i < 3; i++) {
            pathNodes[i].link(pathNodes[(i + 1) % 3]);
            pathNodes[i].link(pathNodes[(i + 2) % 3]);
        }
        Unit unit = new Unit(250.0f, 10, 1);
        unit.setPeers(new Unit[] { player });
        EnemyActor trooper = new EnemyActor(new FigureSprite(figure, 1000), unit, 1000, pathNodes[0], 2000f, 500L, 2000L, 10000L, trooperActions, trooperSpeeds);
        Spawner laser = laser();
        trooper.setWeapon(laser, 0);

        run(trooper, 3000);
        // State 2 is patrolling; the trooper must have left node 0 at (0, 0).
        assertEquals("patrols while the player is far", 2, trooper.state);
        assertTrue("walks the graph", trooper.position.x != 0 || trooper.position.z != 0);
        assertFalse(laser.active);

        // Puts the player 1500 away along +x, inside the distance at which the trooper gives
        // chase.
        place(player, trooper.position.x + 1500, trooper.position.z);
        run(trooper, 100);
        // The states run 3 for chasing, 4 for stopping to shoot, then firing within 500 ms.
        assertEquals("chases the player in range", 3, trooper.state);
        run(trooper, 2000);
        assertEquals("stops to shoot", 4, trooper.state);
        run(trooper, 500);
        assertTrue("fires", laser.active);
        place(player, 50000, 50000);
        // 40 s with the player far away is well past the trooper's timeout.
        run(trooper, 40000);
        assertEquals("back to patrol once the player is out of view past the timeout", 2, trooper.state);

        // The unit was built with 10 hp, so 10 damage kills it. It is dying (state 5) but still
        // active, and becomes inactive at state 0.
        unit.damage(10);
        run(trooper, 100);
        assertEquals("dying", 5, trooper.state);
        assertTrue(trooper.isActive());
        run(trooper, 1500);
        assertEquals(0, trooper.state);
        assertFalse("inactive after dying", trooper.isActive());
    }

    @Test
    public void flyBotDeathPlaysItsWholeAction() throws Exception {
        Unit unit = new Unit(250.0f, 10, 1);
        unit.setPeers(new Unit[] { player });
        ShooterWave bot = new ShooterWave(new FigureSprite(figure, 1000), unit, 1000, new PathNode(0, 0), 3000f, 2000L, 3500L, 10000L, trooperActions, trooperSpeeds);
        unit.damage(10);
        run(bot, 800);
        // Death lasts between 800 and 1200 ms here, the one-second action.
        assertEquals("still dying 800 ms into its one-second action", 5, bot.state);
        run(bot, 400);
        assertEquals(0, bot.state);
    }

    @Test
    public void turretTurnsTowardPlayerInRange() throws Exception {
        Unit unit = new Unit(620.0f, 10, 1);
        unit.setPeers(new Unit[] { player });
        ActionTable[] gunExplodeActions = { trooperActions[0] };
        // The turret stands at (1000, 400, 4000) and faces +z.
        FigureEntity turret = new FigureEntity(new FigureSprite(figure, 1000), unit, 1000, new Vec3(1000.0f, 400.0f, 4000.0f), new Vec3(0.0f, 0.0f, 1.0f), 4000f, 0L, 1L, 3000L, gunExplodeActions, 0.14f);
        Spawner laser = laser();
        turret.setWeapon(laser, 0);

        run(turret, 1000);
        // m22 of 1 means the pose still faces +z while the player at (50000, 50000) is beyond
        // range.
        assertEquals("out of range: still faces +z", 1.0f, unit.pose.m22, 0.001f);
        assertFalse(laser.active);

        // The player is now at (4000, 4000), 3000 along +x from the turret.
        place(player, 4000, 4000);
        run(turret, 1000);
        // The test reads -m20 as the x part of the facing, so 1 means the turret turned to +x.
        assertEquals("faces the player on +x", 1.0f, -unit.pose.m20, 0.01f);
        assertTrue("fires", laser.active);

        // Once killed, the turret stops being active while its wreck stays visible, then
        // disappears within a second.
        unit.damage(10);
        run(turret, 100);
        assertFalse(turret.isActive());
        assertTrue("the wreck shows a while", turret.isVisible());
        run(turret, 1000);
        assertFalse(turret.isVisible());
    }

    @Test
    public void collidersBlockPoints() {
        Vec3 inside = new Vec3(1000, 100, 1000), outside = new Vec3(3000, 100, 1000), high = new Vec3(1000, 5000, 1000);
        // The box and the turned box differ only in the -1024 turn. A point 400 along x from the
        // centre is inside the unturned box and outside the turned one once width and depth swap.
        PairPredicate box = new BoxCollider(1000, 0, 1000, new short[] { 500, 300, 200 }, 0, 0, 0);
        PairPredicate turnedBox = new BoxCollider(1000, 0, 1000, new short[] { 500, 300, 200 }, 0, -1024, 0);
        // The circle has radius 800. The point (1700, 1700) is about 990 from its centre, so it is
        // outside, and the circle blocks shots at any height.
        PairPredicate circle = new CircleRegion(1000, 0, 1000, 800);
        // The arena works inside out: it blocks moves that leave its ±12000 bounds.
        PairPredicate arena = new BoxVolume(-12000.0f, 1000.0f, 12000.0f, 12000.0f, 0.0f, -12000.0f);
        assertTrue(box.blocksMove(inside, inside));
        assertFalse(box.blocksMove(outside, outside));
        assertFalse("a shot above the box passes", box.blocksShot(high, high));
        assertTrue(box.blocksMove(new Vec3(1400, 0, 1000), null));
        assertFalse("turned: width and depth swap", turnedBox.blocksMove(new Vec3(1400, 0, 1000), null));
        assertTrue(circle.blocksMove(inside, inside) && circle.blocksShot(high, high));
        assertFalse(circle.blocksMove(new Vec3(1700, 0, 1700), null));
        assertFalse("inside the arena moves freely", arena.blocksMove(inside, inside));
        assertTrue("leaving the arena is blocked", arena.blocksMove(new Vec3(12500, 0, 0), null));
    }

    @Test
    public void shotHitsTheUnitAheadNotTheOneBehind() {
        Spawner shot = new Spawner(2, 1, 10, 10000, 300, 3F, new Vec3(), new Vec3());
        Unit ahead = new Unit(250.0f, 10, 1), behind = new Unit(250.0f, 10, 1);
        place(ahead, 0, 400);
        place(behind, 0, -200);
        shot.targets = new Unit[] { ahead, behind };
        // Fired from the origin with the identity transform. The unit at z=400 loses 2 hp while
        // the one at z=-200 keeps all 10, so the shot travels along +z.
        shot.fireAhead(new Transform3D(), 100, false);
        shot.update(20);
        assertEquals("its next step reaches the unit ahead", 8, ahead.hp);
        assertEquals(10, behind.hp);
    }

    @Test
    public void unlimitedAmmoFiresAfterARefill() {
        Spawner laser = laser();
        // Adding ammo to the unlimited laser must not stop it from firing.
        laser.addAmmo(laser.getInitialAmmo());
        laser.fireAhead(new Transform3D(), 20, false);
        assertTrue(laser.active);
    }

    @Test
    public void sentryShotFliesOnAfterAShortFirstFrame() {
        Spawner sentry = new Spawner(15, 1, 10, 10000, 300, 1.8F, new Vec3(), new Vec3());
        SparkEffect2 trail = new SparkEffect2(sentry, null, 0, 224, 32, 255, 30, 60, null);
        sentry.fireAhead(new Transform3D(), 20, false);
        // The trail's first 20 ms update must leave the shot still in flight.
        trail.update(20);
        assertTrue(sentry.active);
    }

    @Test
    public void playerShotHitsUnitAndSparks() {
        Spawner boss = new Spawner(2, 10, 150, 10000, 300, 3F, new Vec3(12F, -34F, 540F), new Vec3(0.0F, 2.0F, 0.0F));
        SparkEffect sparks = new SparkEffect();
        boss.listener = sparks;
        Unit enemy = new Unit(250.0f, 10, 1);
        place(enemy, 0, 3000);
        boss.targets = new Unit[] { enemy };
        place(player, 0, 0);
        UnitMotion playerState = new UnitMotion(player, new CameraView(176, 220));
        playerState.setWeapon(boss, 0);
        // Each frame ticks the player, fires weapon 0 and moves the shot, for up to 2000 ms or
        // until the enemy 3000 ahead is hit.
        for (int t = 0; t < 2000 && enemy.hp == 10; t += 20) {
            player.tick(20);
            playerState.fire(0, 20);
            boss.update(20);
        }
        assertEquals(8, enemy.hp);
        assertTrue(enemy.recentlyHit);
        // Rendering the hit effect is what starts the sparks on the weapon's listener; 400 ms of
        // updates is enough for all of them to die out.
        playerState.renderHitEffect(20, 0, new CameraView(176, 220), new Graphics3D(), null);
        assertTrue("sparks fly", sparks.aliveCount > 0);
        for (int t = 0; t < 400; t += 20)
            sparks.update(20);
        assertEquals("and die out", 0, sparks.aliveCount);
    }
}
