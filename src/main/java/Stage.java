/*
 * Holds one playable stage: the constructor loads the unit models, animations and a shared
 * particle explosion, and derives hit points from the difficulty. loadBuildings fills fixed ID
 * slots with building models, radii and bounds, and parseStage and parsePathNodes turn compact
 * text records into sprites, obstacles, pickups and a linked node graph. Almost all state sits in
 * static fields, so each new Stage overwrites what the last one left and dispose clears it. During
 * play, update and render drive pickups, props and the alarm timer, while per-stage switches on
 * stageType script the camera and decide success and failure. loadBuildings must run before
 * parseStage, because the records index the building tables.
 */
import com.mascotcapsule.micro3d.v3.ActionTable;
import com.mascotcapsule.micro3d.v3.Effect3D;
import com.mascotcapsule.micro3d.v3.Figure;
import com.mascotcapsule.micro3d.v3.Graphics3D;
import com.mascotcapsule.micro3d.v3.Vector3D;

import java.io.IOException;

/**
 * Every static field is shared by all Stage instances, so constructing a second Stage overwrites
 * the models, tables and counters of the first. Only alarmFlag, elapsedTime, patrolDirections,
 * shipTurn, shipSpeed, mapLoader and levelData belong to the instance.
 */
public class Stage {
    public static int loadStep = 0;

    /**
     * These four tables have eight rows each, the same count as the stage cases in the switches
     * below; nothing in this class reads them.
     */
    public static final boolean[] enemyFlags = {true, true, true, false, true, false, true, true};
    public static final boolean[] dayFlags = {true, false, true, true, false, true, false, true};
    public static final short[][] basePoints = {
        {120, 180}, {200, 200}, {130, 150}, {170, 150},
        {160, 140}, {120, 120}, {190, 200}, {200, 190}
    };
    public static final int[][] targetTimes = {
        {200000, 200000}, {240000, 340000}, {170000, 260000}, {250000, 160000},
        {90000, 140000}, {210000, 190000}, {250000, 210000}, {260000, 160000}
    };

    /**
     * stageType selects every per-stage branch: the camera pose and motion, the win and fail tests
     * and countAlive. Values outside 0..7 match no case, so those methods do nothing or return
     * false.
     */
    public static short stageType;
    /**
     * playerSide decides whether buildings and the ship scale with difficulty or with its mirror.
     * It also decides which of isFailed and isAccomplished can return true in stages 1, 2, 4 and
     * 6.
     */
    public static boolean playerSide;
    public static float difficulty;

    /**
     * Three groups of four values, one group per patrolling prop, read at offsets 4 * tower by
     * updateProps. The first three values of a group are passed as the pose's position, and the
     * fourth is passed as the angle for the x leg.
     */
    public static final short[] patrolPoints = {
        -25000, 4000, -2000, -1024, -27000, 4800, 0, -1024,
        -24000, 3200, 3000, -1024
    };

    /**
     * Three extents per building kind, copied by reference into buildingBounds by loadBuildings. A
     * 'b' record passes the whole array to BoxCollider, while a 'c' record reads only element 0 as
     * the CircleRegion size.
     */
    public static final short[] cornerBounds = {600, 500, 600};
    public static final short[] wallBounds = {1000, 500, 600};
    public static final short[] contBounds = {350, 250, 600};
    public static final short[] boBounds = {300, 200, 300};
    public static final short[] tubLeftBounds = {250, 125, 125};
    public static final short[] tubBounds = {200, 250, 200};
    /**
     * lightBounds and powerDomeBounds have no elements, so a 'c' record naming slot 6 or 25 would
     * throw ArrayIndexOutOfBoundsException when element 0 is read.
     */
    public static final short[] lightBounds = {};
    public static final short[] towBounds = {600, 1000, 600};
    public static final short[] turbBounds = {1000, 500, 500};
    public static final short[] gunBBounds = {500, 250, 500};
    public static final short[] bunkSmallBounds = {600, 500, 600};
    public static final short[] bunkMediumBounds = {1600, 500, 1100};
    public static final short[] bunkBigBounds = {1200, 500, 1200};
    public static final short[] tankBBounds = {900, 20, 600};
    public static final short[] tankTBounds = {600, 400, 300};
    public static final short[] radarBounds = {1000, 500, 1000};
    public static final short[] moduleBounds = {220, 500, 220};
    public static final short[] torpBounds = {350, 50, 600};
    public static final short[] towerSpBounds = {250, 1000, 250};
    public static final short[] mineBounds = {6800, 50, 4100};
    public static final short[] pumpBounds = {700, 1300, 700};
    public static final short[] powerDomeBounds = {};
    public static final short[] powerMBounds = {150, 600, 150};
    public static final short[] powerCoreBounds = {500, 500, 500};
    public static final short[] sciBlockBounds = {950, 500, 750};
    public static final short[] sciCoreSBounds = {700, 500, 3300};
    public static final short[] sciCoreLBounds = {900, 500, 900};
    public static final short[] sciCoreRBounds = {900, 500, 900};
    public static final short[] sciCoreBackBounds = {2600, 500, 500};
    public static final short[] wallSBounds = {500, 500, 500};
    public static final short[] robTankBounds = {1100, 500, 1600};
    public static final short[] robPlaneBounds = {500, 500, 100};
    public static final short[] robPumpBounds = {800, 500, 600};
    public static final short[] robSegBounds = {2000, 500, 650};
    public static final short[] robTubBounds = {600, 150, 600};
    public static final short[] hqBoxBounds = {1600, 1000, 1100};
    public static final short[] hqTransBounds = {1600, 2500, 1600};
    public static final short[] hqWallBounds = {1600, 1500, 350};

    public static Figure gunLeft;
    public static Figure gunPlasmaHigh;
    public static Figure gunPlasmaLow;
    public static Figure gunRight;
    public static Figure powerUpEnergy;
    public static Figure powerUpLeft;
    public static Figure powerUpPlasmaHigh;
    public static Figure powerUpPlasmaLow;
    public static Figure powerUpRight;

    /**
     * Tables indexed by the building IDs fixed in loadBuildings, 0 to 51. Figure slots for names
     * never loaded stay null, radii stay 0, and bounds start as 52 separate three-zero arrays
     * until replaced.
     */
    public static Figure[] buildingFigures = new Figure[52];
    public static short[] buildingRadii = new short[52];
    public static short[][] buildingBounds = new short[52][3];
    /**
     * Nine pickup models, filled by the constructor with the four gun models at 0 to 3 and the
     * five power-ups at 4 to 8. The first value of an 'i' record indexes this array.
     */
    public static Figure[] pickupFigures = new Figure[9];

    /**
     * Built by parsePathNodes; dispose walks it without a null test.
     */
    public static PathNode[] pathNodes;

    public static Figure cornerFigure;
    public static Figure wallFigure;
    public static Figure contFigure;
    public static Figure boFigure;
    public static Figure tubLeftFigure;
    public static Figure tubFigure;
    public static Figure lightFigure;
    public static Figure towFigure;
    public static Figure turbFigure;
    public static Figure gunBFigure;
    public static Figure bunkSmallFigure;
    public static Figure bunkMediumFigure;
    public static Figure bunkBigFigure;
    public static Figure rockFigure;
    public static Figure rockBigFigure;
    public static Figure tankTFigure;
    public static Figure tankBFigure;
    public static Figure radarFigure;
    public static Figure moduleFigure;
    public static Figure torpFigure;
    public static Figure shipHFigure;
    public static Figure shipShFigure;
    public static Figure towerSpFigure;
    public static Figure mineFigure;
    public static Figure mineBackFigure;
    public static Figure pumpFigure;
    public static Figure powerDomeFigure;
    public static Figure powerCoreFigure;
    public static Figure powerWallFigure;
    public static Figure powerMFigure;
    public static Figure robBuildFigure;
    public static Figure robCylFigure;
    public static Figure robTankFigure;
    public static Figure robPlaneFigure;
    public static Figure robSegFigure;
    public static Figure robPumpFigure;
    public static Figure robTubFigure;
    public static Figure sciBuildFigure;
    public static Figure sciBlockFigure;
    public static Figure sciModFigure;
    public static Figure sciBrFigure;
    public static Figure sciCoreBFigure;
    public static Figure sciCoreSFigure;
    public static Figure sciCoreLFigure;
    public static Figure sciCoreRFigure;
    public static Figure sciCoreRoofFigure;
    public static Figure sciCoreBackFigure;
    public static Figure wallSFigure;
    public static Figure hqTransFigure;
    public static Figure hqCoreFigure;
    public static Figure hqBoxFigure;
    public static Figure hqWallFigure;
    public static Figure shipFigure;
    public static Figure shipHullFigure;
    public static Figure trooperFigure;
    public static Figure spiderFigure;
    public static Figure walkerFigure;
    public static Figure fatBotFigure;
    public static Figure gunHeadFigure;

    public static ActionTable pumpActions;
    public static ActionTable boostActions;
    public static ActionTable shipExplodeActions;
    public static ActionTable[] trooperActions;
    public static ActionTable[] spiderActions;
    public static ActionTable[] walkerActions;
    public static ActionTable[] fatBotActions;
    public static ActionTable[] gunExplodeActions;

    public static float[] trooperSpeeds;
    public static float[] spiderSpeeds;
    public static float[] walkerSpeeds;
    public static float[] fatBotSpeeds;

    /**
     * Set once per construction from difficulty, with the four unit kinds floored and the
     * buildings and ship scaled by side.
     */
    public static short trooperHp;
    public static short spiderHp;
    public static short walkerHp;
    public static short fatBotHp;
    public static short gunHp;
    public static short shipHp;
    public static short labHp;
    public static short reactorHp;
    public static short bunkerHp;
    public static short radarHp;

    /**
     * One-element array holding the unit passed to the constructor.
     */
    public static Unit[] playerUnits;
    /**
     * Slot 0 holds the BoxVolume that parseStage places when the array exists, and a blocking
     * BoxVolume is what makes checkHit raise alarmFlag. The stage 6 script later removes the final
     * slot.
     */
    public static PairPredicate[] obstacles;
    public static Unit[] enemyUnits;
    public static SceneView[] units;
    public static Vec3 startPos;
    public static short startYaw;

    public static Node3D terrain;
    public static Node3D[] sprites;
    public static Node3D[] props;
    public static Formation[] pickups;
    /**
     * Set by checkHit when a BoxVolume blocks a move, and cleared by resetAlarm or when
     * elapsedTime passes 2000 in update.
     */
    public boolean alarmFlag;
    /**
     * Cyclic timer summed from update deltas and reset to 0 each time it exceeds 2000.
     */
    public int elapsedTime;
    /**
     * One flag per patrolling prop: true while it moves on the first translate axis, false while
     * it moves on the third.
     */
    public boolean[] patrolDirections;
    /**
     * Accumulated turn of props[3]; once it passes 2048 the ship stops turning and starts
     * accelerating.
     */
    public int shipTurn;
    /**
     * Multiplier for the ship's escape step, multiplied by 1.3 on every call after the turn phase.
     */
    public float shipSpeed;
    /**
     * Scratch vector that every getPosition call in moveCamera overwrites, so a read is valid only
     * until the next call.
     */
    public static Vector3D tmpVector = new Vector3D();
    /**
     * Used only by stage 6 in updateProps: above 0 it is recounted, 0 triggers the one-shot
     * change, and -1 marks it done.
     */
    public static short remainingCount;
    /**
     * The constructor sets -1, and countAlive writes a count only when the value is something
     * else.
     */
    public static short aliveCount;
    public static short targetCount;
    /**
     * The constructor makes defenders and attackers one-element arrays holding the same selected
     * unit.
     */
    public static Unit[] defenders;
    public static Unit[] attackers;
    public MapLoader mapLoader;
    public StringBuffer levelData;

    /**
     * Carrega modelos e animações comuns a todos os stages e calcula os parâmetros que dependem da dificuldade.
     */
    public Stage(int stageIndex, Unit selectedUnit, boolean side, float difficultyMultiplier) throws IOException {
        // The statics are written first so the hit-point block below reads this stage's
        // difficulty, not the previous stage's.
        Stage.stageType = (short) stageIndex;
        Stage.difficulty = difficultyMultiplier;
        playerSide = side;
        playerUnits = new Unit[1];
        playerUnits[0] = selectedUnit;
        startPos = new Vec3();
        // -1 blocks the write at the end of countAlive until other code sets aliveCount to another
        // value.
        aliveCount = -1;
        mapLoader = new MapLoader();
        short hp;
        // Each unit's hit points are base times difficulty plus one, truncated, then floored near
        // a third of the base. At difficulty 1.0 a trooper gets (short) 11.0 = 11. At 0.1 it gets
        // (short) 2.0 = 2, which is below 10/3 and is raised to 3.
        hp = (short) (10.0f * difficulty + 1.0f);
        if (hp < 10.0f / 3.0f) {
            hp = 3;
        }
        trooperHp = hp;
        // At difficulty 0.2, 59 * 0.2 + 1 = 12.8 truncates to 12, below 59/3 = 19.67, so the
        // spider floor of 19 applies; at 1.0 the result is 60.
        hp = (short) (59.0f * difficulty + 1.0f);
        if (hp < 59.0f / 3.0f) {
            hp = 19;
        }
        spiderHp = hp;
        // The floor is 10 against 32/3 = 10.67, so any truncated value of 10 or less ends up as
        // 10.
        hp = (short) (32.0f * difficulty + 1.0f);
        if (hp < 32.0f / 3.0f) {
            hp = 10;
        }
        walkerHp = hp;
        // The floor is 7 against 23/3 = 7.67, so any truncated value of 7 or less ends up as 7.
        hp = (short) (23.0f * difficulty + 1.0f);
        if (hp < 23.0f / 3.0f) {
            hp = 7;
        }
        fatBotHp = hp;
        // Buildings and the ship use difficulty itself when playerSide is true and 2 - difficulty
        // otherwise, with no floor. At difficulty 0.5 with playerSide false the scale is 1.5,
        // giving gunHp (short) 31.0 = 31 and shipHp (short) 23.5 = 23.
        float scale = playerSide ? difficulty : 2.0f - difficulty;
        gunHp = (short) (20.0f * scale + 1.0f);
        shipHp = (short) (15.0f * scale + 1.0f);
        labHp = (short) (20.0f * scale + 1.0f);
        reactorHp = (short) (15.0f * scale + 1.0f);
        bunkerHp = (short) (25.0f * scale + 1.0f);
        radarHp = (short) (15.0f * scale + 1.0f);
        // Both arrays hold the same unit object, so an alive check through either one sees the
        // same state.
        defenders = new Unit[1];
        attackers = new Unit[1];
        attackers[0] = selectedUnit;
        defenders[0] = attackers[0];
        // boostActions is loaded before the hull because the hull's posture is taken from it.
        boostActions = new ActionTable(Layout.loadResource("/res/boost.mtra"));
        shipFigure = new Figure(Layout.loadResource("/res/ship.mbac"));
        // Some models get the single texture tiles[1] and others the whole tiles array, since
        // Figure.setTexture accepts either a Texture or a Texture array.
        shipFigure.setTexture(TextureBank.tiles[1]);
        shipHullFigure = new Figure(Layout.loadResource("/res/ship_h.mbac"));
        shipHullFigure.setTexture(TextureBank.tiles);
        // Poses the hull in action 0 at the frame value that getNumFrames returns for that action.
        shipHullFigure.setPosture(boostActions, 0, boostActions.getNumFrames(0));
        trooperFigure = new Figure(Layout.loadResource("/res/trooper.mbac"));
        trooperFigure.setTexture(TextureBank.tiles[1]);
        spiderFigure = new Figure(Layout.loadResource("/res/spider.mbac"));
        spiderFigure.setTexture(TextureBank.tiles);
        walkerFigure = new Figure(Layout.loadResource("/res/walker.mbac"));
        walkerFigure.setTexture(TextureBank.tiles);
        fatBotFigure = new Figure(Layout.loadResource("/res/fat_bot.mbac"));
        fatBotFigure.setTexture(TextureBank.tiles[1]);
        gunHeadFigure = new Figure(Layout.loadResource("/res/gun_head.mbac"));
        gunHeadFigure.setTexture(TextureBank.tiles);
        // The particle system gets fixed parameters and is passed to Actor.setExplosion, which is
        // called on the class rather than on an actor, so it is registered statically.
        ParticleSystem explosionEffectA = new ParticleSystem(TextureBank.tiles[1], 192, 64, 255, 127, 5, 15, 30, 600);
        Actor.setExplosion(explosionEffectA);
        gunLeft = new Figure(Layout.loadResource("/res/gun_l.mbac"));
        gunLeft.setTexture(TextureBank.tiles[1]);
        gunPlasmaHigh = new Figure(Layout.loadResource("/res/gun_ph.mbac"));
        gunPlasmaHigh.setTexture(TextureBank.tiles[1]);
        gunPlasmaLow = new Figure(Layout.loadResource("/res/gun_pl.mbac"));
        gunPlasmaLow.setTexture(TextureBank.tiles[1]);
        gunRight = new Figure(Layout.loadResource("/res/gun_r.mbac"));
        gunRight.setTexture(TextureBank.tiles[1]);
        powerUpEnergy = new Figure(Layout.loadResource("/res/po_up_en.mbac"));
        powerUpEnergy.setTexture(TextureBank.tiles[1]);
        powerUpLeft = new Figure(Layout.loadResource("/res/po_up_l.mbac"));
        powerUpLeft.setTexture(TextureBank.tiles[1]);
        powerUpPlasmaHigh = new Figure(Layout.loadResource("/res/po_up_ph.mbac"));
        powerUpPlasmaHigh.setTexture(TextureBank.tiles[1]);
        powerUpPlasmaLow = new Figure(Layout.loadResource("/res/po_up_pl.mbac"));
        powerUpPlasmaLow.setTexture(TextureBank.tiles[1]);
        powerUpRight = new Figure(Layout.loadResource("/res/po_up_r.mbac"));
        powerUpRight.setTexture(TextureBank.tiles[1]);
        // This order fixes the index an 'i' record uses: guns at 0 to 3 and power-ups at 4 to 8.
        pickupFigures[0] = gunLeft;
        pickupFigures[1] = gunPlasmaHigh;
        pickupFigures[2] = gunPlasmaLow;
        pickupFigures[3] = gunRight;
        pickupFigures[4] = powerUpEnergy;
        pickupFigures[5] = powerUpLeft;
        pickupFigures[6] = powerUpPlasmaHigh;
        pickupFigures[7] = powerUpPlasmaLow;
        pickupFigures[8] = powerUpRight;
        // All four unit kinds get five action tables each; slot 4 is a death animation for every
        // kind, and the trooper also has a second death animation at slot 3.
        trooperActions = new ActionTable[5];
        trooperActions[0] = new ActionTable(Layout.loadResource("/res/tr_walk.mtra"));
        trooperActions[1] = new ActionTable(Layout.loadResource("/res/tr_run.mtra"));
        trooperActions[2] = new ActionTable(Layout.loadResource("/res/tr_shoot.mtra"));
        trooperActions[3] = new ActionTable(Layout.loadResource("/res/tr_die_01.mtra"));
        trooperActions[4] = new ActionTable(Layout.loadResource("/res/tr_die_02.mtra"));
        trooperSpeeds = new float[2];
        trooperSpeeds[0] = 0.25f;
        trooperSpeeds[1] = 1.0f;
        spiderActions = new ActionTable[5];
        spiderActions[0] = new ActionTable(Layout.loadResource("/res/sp_standup.mtra"));
        spiderActions[1] = new ActionTable(Layout.loadResource("/res/sp_walk.mtra"));
        spiderActions[2] = new ActionTable(Layout.loadResource("/res/sp_turn.mtra"));
        spiderActions[3] = new ActionTable(Layout.loadResource("/res/sp_fire.mtra"));
        spiderActions[4] = new ActionTable(Layout.loadResource("/res/sp_die.mtra"));
        spiderSpeeds = new float[2];
        spiderSpeeds[0] = 0.25f;
        spiderSpeeds[1] = 1.0f;
        walkerActions = new ActionTable[5];
        // Slots 0 and 1 both load w_walk, and walkerSpeeds holds 0.25 twice, so the walker's two
        // movement modes share one animation and one speed.
        walkerActions[0] = new ActionTable(Layout.loadResource("/res/w_walk.mtra"));
        walkerActions[1] = new ActionTable(Layout.loadResource("/res/w_walk.mtra"));
        walkerActions[2] = new ActionTable(Layout.loadResource("/res/w_turn.mtra"));
        walkerActions[3] = new ActionTable(Layout.loadResource("/res/w_shoot.mtra"));
        walkerActions[4] = new ActionTable(Layout.loadResource("/res/w_die.mtra"));
        walkerSpeeds = new float[2];
        walkerSpeeds[0] = 0.25f;
        walkerSpeeds[1] = 0.25f;
        fatBotActions = new ActionTable[5];
        fatBotActions[0] = new ActionTable(Layout.loadResource("/res/fb_walk.mtra"));
        fatBotActions[1] = new ActionTable(Layout.loadResource("/res/fb_run.mtra"));
        fatBotActions[2] = new ActionTable(Layout.loadResource("/res/fb_open.mtra"));
        fatBotActions[3] = new ActionTable(Layout.loadResource("/res/fb_shoot.mtra"));
        fatBotActions[4] = new ActionTable(Layout.loadResource("/res/fb_die.mtra"));
        fatBotSpeeds = new float[2];
        fatBotSpeeds[0] = 0.15f;
        fatBotSpeeds[1] = 1.0f;
        shipExplodeActions = new ActionTable(Layout.loadResource("/res/ship_ex.mtra"));
        gunExplodeActions = new ActionTable[1];
        gunExplodeActions[0] = new ActionTable(Layout.loadResource("/res/gun_expl.mtra"));
        // Starting state: alarm off, all three patrol props on the first axis, and the ship
        // multiplier at 1.
        alarmFlag = false;
        patrolDirections = new boolean[3];
        patrolDirections[0] = true;
        patrolDirections[1] = true;
        patrolDirections[2] = true;
        shipSpeed = 1.0f;
        System.gc();
    }

    /**
     * Always returns false and does not touch loadStep.
     */
    public boolean loadNextStep() throws IOException {
        return false;
    }

    public final SceneView[] getUnits() {
        return units;
    }

    public final Unit[] getEnemyUnits() {
        return enemyUnits;
    }

    /**
     * Returns the shared startPos object itself; target is neither read nor filled, so a caller
     * that changes the result changes the stage start.
     */
    public final Vec3 getStartPos(Vec3 target) {
        return startPos;
    }

    public final int getStartYaw() {
        return startYaw;
    }

    /**
     * Walks obstacles in array order and stops at the first whose blocksMove accepts the segment,
     * so only that obstacle decides the alarm. Before parseStage fills obstacles the array is null
     * and nothing blocks.
     */
    public final boolean checkHit(Vec3 start, Vec3 end) {
        if (obstacles != null) {
            for (int index = 0; index < obstacles.length; index++) {
                if (obstacles[index].blocksMove(start, end)) {
                    if (obstacles[index] instanceof BoxVolume) {
                        alarmFlag = true;
                    }
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Same scan with the blocksShot test; it never sets alarmFlag.
     */
    public final boolean checkHitAny(Vec3 start, Vec3 end) {
        if (obstacles != null) {
            for (int index = 0; index < obstacles.length; index++) {
                if (obstacles[index].blocksShot(start, end)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Retorna o resultado do primeiro item próximo da posição que aceita o jogador, ou -1.
     */
    public final int collectPickup(UnitMotion player, Vec3 position) {
        // pickups must be non-null here, unlike in render and update, which test for it. A near
        // pickup whose collect returns -1 is passed over and the scan continues.
        for (int index = 0; index < pickups.length; index++) {
            int result;
            if (pickups[index].isNear(position) && (result = pickups[index].collect(player)) != -1) {
                return result;
            }
        }
        return -1;
    }

    /**
     * Draws terrain, then props, then pickups. Each prop's update(delta) runs only here in this
     * class, while its scripted movement is in updateProps.
     */
    public final void render(RenderState renderState, Graphics3D graphics3D, Effect3D effect3D, long delta) {
        terrain.render(renderState, graphics3D, effect3D);
        for (int index = 0; index < props.length; ++index) {
            props[index].update(delta);
            props[index].render(renderState, graphics3D, effect3D);
        }
        if (pickups != null) {
            for (int index = 0; index < pickups.length; ++index) {
                pickups[index].render(renderState, graphics3D, effect3D);
            }
        }
    }

    public final void update(long delta) {
        if (pickups != null) {
            for (int index = 0; index < pickups.length; index++) {
                pickups[index].update(delta);
            }
        }
        // Because the timer is cyclic, an alarm raised at elapsedTime 1900 is cleared on the first
        // update that carries the sum past 2000, for example after one more delta of 150, not 2000
        // units after it was set.
        this.elapsedTime = (int) (this.elapsedTime + delta);
        if (this.elapsedTime > 2000) {
            this.elapsedTime = 0;
            this.alarmFlag = false;
        }
        // Runs after the alarm check, with the static stageType as the stage.
        this.updateProps(stageType, delta);
    }

    /**
     * The RenderState is cast to Camera, so passing anything else throws ClassCastException.
     * Stages 0 to 2 share one pose. Only stages 3 to 5 set an offset and stage 4 sets no rotation,
     * so anything left unset keeps whatever the camera held before.
     */
    public final void setCameraForStage(RenderState camera) {
        switch (stageType) {
            case 0:
            case 1:
                ((Camera) camera).setPosition(0, -1000, -7000);
                ((Camera) camera).setRotation(384, 0, 0);
                return;
            case 2:
                ((Camera) camera).setPosition(0, -1000, -7000);
                ((Camera) camera).setRotation(384, 0, 0);
                return;
            case 3:
                ((Camera) camera).setOffset(0, 0, -12000);
                ((Camera) camera).setPosition(0, -2000, -3000);
                ((Camera) camera).setRotation(0, 2048, 0);
                return;
            case 4:
                ((Camera) camera).setOffset(0, 500, 10000);
                ((Camera) camera).setPosition(0, 0, -17000);
                return;
            case 5:
                ((Camera) camera).setOffset(-500, 500, -9500);
                ((Camera) camera).setPosition(0, 500, -30000);
                ((Camera) camera).setRotation(128, 2048, 0);
                return;
            case 6:
                ((Camera) camera).setPosition(0, -1000, -27000);
                ((Camera) camera).setRotation(128, 0, 0);
                return;
            case 7:
                ((Camera) camera).setPosition(0, -1000, -17000);
                ((Camera) camera).setRotation(128, 0, 0);
                return;
        }
    }

    /**
     * Scripted camera motion advanced once per call. Each branch tests the camera's current
     * rotation or position and stops moving it once the threshold is passed. The int cast binds
     * before the division, so (int) delta / 5 with delta 50 is 10, and small deltas can round a
     * step down to 0.
     */
    public final void moveCamera(RenderState camera, long delta) {
        switch (stageType) {
            case 0:
            case 1:
            case 2:
                // Stages 0 to 2 orbit first: each call yaws by delta/5, pitches by -delta/20 while
                // rotX is above 50, and slides diagonally. With delta 50 that is yaw +10, pitch -2
                // and a move of (16, 0, -16); rotY reaching 3245 ends the orbit.
                if (((Camera) camera).rotY < 3245) {
                    ((Camera) camera).rotate(0, (int) delta / 5, 0);
                    if (((Camera) camera).rotX > 50) {
                        ((Camera) camera).rotate((int) (-delta) / 20, 0, 0);
                    }
                    ((Camera) camera).translate((int) delta / 3, 0, (int) (-delta) / 3);
                    return;
                } else if (((Camera) camera).getPosition(tmpVector).z > 11000) {
                    ((Camera) camera).translate(0, 0, (int) delta / 2);
                    ((Camera) camera).rotate((int) (-delta) / 50, 0, 0);
                    return;
                } else {
                    return;
                }
            case 3:
                // Runs while rotY is above 1365, yawing by -delta/20 and pitching by delta/70.
                // With delta under 70 the pitch step truncates to 0, so only the yaw and the move
                // act.
                if (((Camera) camera).rotY > 1365) {
                    ((Camera) camera).translate((int) delta / 3, 0, (int) (-delta));
                    ((Camera) camera).rotate((int) delta / 70, (int) (-delta) / 20, 0);
                    return;
                } else {
                    return;
                }
            case 4:
                // The forward move at 2 * delta needs rotY to be exactly 0 and z above -8000. Once
                // the yaw branch has turned the camera, rotY is no longer 0 in this path, and the
                // camera keeps turning by delta/2 until rotY reaches 2048.
                if (((Camera) camera).getPosition(tmpVector).z > -8000 && ((Camera) camera).rotY == 0) {
                    ((Camera) camera).translate(0, 0, (int) delta * 2);
                    return;
                } else if (((Camera) camera).rotY < 2048) {
                    ((Camera) camera).rotate(0, (int) delta / 2, 0);
                    return;
                } else {
                    return;
                }
            case 5:
                // Three independent tests in one call: forward motion while rotY is below 2560,
                // pitch easing down to 20, and a combined turn while z is below 2000 and rotY
                // below 2560. All three can act in the same call.
                if (((Camera) camera).rotY < 2560) {
                    ((Camera) camera).translate(0, 0, (int) delta * 2);
                }
                if (((Camera) camera).rotX > 20) {
                    ((Camera) camera).rotate((int) (-delta) / 40, 0, 0);
                }
                if (((Camera) camera).getPosition(tmpVector).z < 2000 && ((Camera) camera).rotY < 2560) {
                    ((Camera) camera).rotate((int) delta / 10, (int) delta / 5, 0);
                    return;
                } else {
                    return;
                }
            case 6:
                // Three phases chosen by z. Above 7000 the camera approaches fast at 2 * delta and
                // levels pitch toward 0. Between 3000 and 7000 it approaches at delta/3. In that
                // phase and below it, the camera also moves by delta/10 on y while y exceeds 350,
                // and turns by -delta/5.
                if (((Camera) camera).getPosition(tmpVector).z > 7000) {
                    ((Camera) camera).translate(0, 0, (int) delta * 2);
                    if (((Camera) camera).rotX > 0) {
                        ((Camera) camera).rotate((int) (-delta) / 30, 0, 0);
                        return;
                    } else {
                        return;
                    }
                } else if (((Camera) camera).getPosition(tmpVector).z > 3000) {
                    ((Camera) camera).translate(0, 0, (int) delta / 3);
                    if (((Camera) camera).getPosition(tmpVector).y > 350) {
                        ((Camera) camera).translate(0, (int) delta / 10, 0);
                    }
                    ((Camera) camera).rotate(0, (int) (-delta) / 5, 0);
                    return;
                } else if (((Camera) camera).getPosition(tmpVector).y > 350) {
                    ((Camera) camera).translate(0, (int) delta / 10, 0);
                    ((Camera) camera).rotate(0, (int) (-delta) / 5, 0);
                    return;
                } else {
                    ((Camera) camera).rotate(0, (int) (-delta) / 5, 0);
                    return;
                }
            case 7:
                ((Camera) camera).rotate(0, (int) (-delta) / 5, 0);
                return;
        }
    }

    /**
     * Casts to CameraView and truncates each startPos component with an int cast.
     */
    public final void applyCamera(RenderState view) {
        ((CameraView) view).setPosition((int) startPos.x, (int) startPos.y, (int) startPos.z);
    }

    /**
     * Needs at least four props: slots 0 to 2 patrol outside stage 7, and slot 3 is a ship that
     * turns and then accelerates on every stage.
     */
    public final void updateProps(int stage, long deltaTime) {
        // fora do stage 7, as três primeiras naves patrulham
        if (stage != 7) {
            for (int tower = 0; tower < 3; tower++) {
                // Each prop moves 8 * delta per call on the axis its flag selects. With delta 50
                // that is 400 units, so crossing from x -25000 to 30000 takes about 138 calls.
                if (patrolDirections[tower]) {
                    props[tower].translate((int) deltaTime * 8, 0, 0);
                } else {
                    props[tower].translate(0, 0, (int) deltaTime * 8);
                }
                if (props[tower].getX() > 30000) {
                    patrolDirections[tower] = false;
                    // Crossing x 30000 flips to the z leg. The pose swaps the group's first and
                    // third values and uses a fixed angle of 2048, so prop 0 gets (-2000, 4000,
                    // -25000).
                    props[tower].setPose(patrolPoints[4 * tower + 2], patrolPoints[4 * tower + 1], patrolPoints[4 * tower], 0, 2048, 0);
                }
                if (props[tower].getZ() > 30000) {
                    patrolDirections[tower] = true;
                    // Crossing z 30000 restores the group's own values and angle, for example
                    // (-25000, 4000, -2000) with -1024 for prop 0, and the x leg starts again.
                    props[tower].setPose(patrolPoints[4 * tower], patrolPoints[4 * tower + 1], patrolPoints[4 * tower + 2], 0, patrolPoints[4 * tower + 3], 0);
                }
            }
        }
        // Turn phase: shipTurn grows by delta/4 while the ship is rotated to 1024 + shipTurn and
        // rises by delta/6. With delta 40 the turn grows by 10 per call, so the phase lasts about
        // 205 calls; shipTurn is never reset here.
        if (shipTurn <= 2048) {
            shipTurn += (int) deltaTime / 4;
            props[3].setRotation(0, 1024 + shipTurn, 0);
            props[3].translate(0, (int) deltaTime / 6, 0);
        } else if (props[3].getX() < 50000) {
            shipSpeed *= 1.3f;
            props[3].translate((int) (shipSpeed * deltaTime / 4.0f), 0, 0);
        }
        if (stage == 6) {
            // A positive remainingCount is recounted from the last eight enemyUnits. A value of 0
            // on entry triggers the block below on the first stage-6 call.
            if (remainingCount > 0) {
                short alive = 0;
                for (int index = enemyUnits.length - 8; index < enemyUnits.length; index++) {
                    if (enemyUnits[index].alive) {
                        alive++;
                    }
                }
                remainingCount = alive;
            }
            if (remainingCount == 0) {
                // Setting -1 makes this block run once.
                remainingCount = -1;
                // Copies all but the final slot, so the last obstacle drops out while slot 0
                // stays.
                PairPredicate[] remaining = new PairPredicate[obstacles.length - 1];
                for (int index = 0; index < remaining.length; index++) {
                    remaining[index] = obstacles[index];
                }
                obstacles = remaining;
                // Keeps props 0 to 3, the ones this method moves; later props are no longer
                // updated or drawn by render.
                Node3D[] kept = new Node3D[4];
                for (int index = 0; index < kept.length; index++) {
                    kept[index] = props[index];
                }
                props = kept;
                // With playerSide false, the first attackers.length entries of units get range
                // 6000 and preferPrimary. Each of those entries must be a Creature, or the cast
                // throws ClassCastException.
                if (!playerSide) {
                    for (int index = 0; index < attackers.length; index++) {
                        units[index].setRange(6000);
                        ((Creature) units[index]).preferPrimary = true;
                    }
                }
            }
        }
    }

    public final void resetAlarm() {
        this.alarmFlag = false;
    }

    /**
     * Failure is possible only with playerSide false, and only in stages 1, 2, 4 and 6. Each case
     * reads the alive flags of a fixed group of enemyUnits and fails once the whole group is dead.
     */
    public final boolean isFailed() {
        switch (stageType) {
            case 0:
                return false;
            case 1:
                int count;
                int index;
                if (!playerSide) {
                    count = 0;
                    // Stage 1 watches the last four entries: with 20 enemyUnits, indices 19 down
                    // to 16.
                    for (index = enemyUnits.length - 1; index >= enemyUnits.length - 4; index--) {
                        if (enemyUnits[index].alive) {
                            count++;
                        }
                    }
                    if (count == 0) {
                        return true;
                    }
                    return false;
                }
                return false;
            case 2:
                if (!playerSide) {
                    count = 0;
                    // Stage 2 watches seven entries from length-3 down to length-9: with 20
                    // enemyUnits, indices 17 to 11, leaving out the final two.
                    for (index = enemyUnits.length - 3; index >= enemyUnits.length - 9; index--) {
                        if (enemyUnits[index].alive) {
                            count++;
                        }
                    }
                    if (count == 0) {
                        return true;
                    }
                    return false;
                }
                return false;
            case 3:
            case 5:
            case 7:
                return false;
            case 4:
                if (!playerSide) {
                    // Stage 4 watches the single entry at length-7.
                    if (!enemyUnits[enemyUnits.length - 7].alive) {
                        return true;
                    }
                    return false;
                }
                return false;
            case 6:
                if (!playerSide) {
                    // Stage 6 uses fixed index 12, so enemyUnits needs at least 13 entries.
                    if (!enemyUnits[12].alive) {
                        return true;
                    }
                    return false;
                }
                return false;
        }
        return false;
    }

    /**
     * With playerSide true, stages 1 and 2 succeed when the groups isFailed watches are all dead,
     * and stages 4 and 6 when one entry of units is no longer active. Every other case, and
     * playerSide false, falls back to allEnemiesDead.
     */
    public final boolean isAccomplished() {
        switch (stageType) {
            case 0:
            case 3:
            case 5:
            case 7:
                return allEnemiesDead();
            case 1:
                int index;
                if (playerSide) {
                    for (index = enemyUnits.length - 1; index >= enemyUnits.length - 4; index--) {
                        if (enemyUnits[index].alive) {
                            return false;
                        }
                    }
                    return true;
                }
                return allEnemiesDead();
            case 2:
                if (playerSide) {
                    for (index = enemyUnits.length - 3; index >= enemyUnits.length - 9; index--) {
                        if (enemyUnits[index].alive) {
                            return false;
                        }
                    }
                    return true;
                }
                return allEnemiesDead();
            case 4:
                if (playerSide) {
                    // This reads units and isActive(), not the alive flags of enemyUnits that
                    // isFailed reads for stage 4.
                    if (!units[units.length - 7].isActive()) {
                        return true;
                    }
                    return false;
                }
                return allEnemiesDead();
            case 6:
                if (playerSide) {
                    // Index 13 of units, where isFailed reads index 12 of enemyUnits.
                    if (!units[13].isActive()) {
                        return true;
                    }
                    return false;
                }
                return allEnemiesDead();
        }
        return false;
    }

    /**
     * Returns false while units is null. With playerSide true it scans units using the index range
     * of enemyUnits, so units must be at least as long as enemyUnits, and an active FigureEntity
     * does not count as an enemy still standing. With playerSide false it is true only when every
     * attacker's alive flag is false.
     */
    public final boolean allEnemiesDead() {
        if (units == null) {
            return false;
        }
        int index;
        if (playerSide) {
            for (index = 0; index < enemyUnits.length; index++) {
                if (units[index].isActive() && !(units[index] instanceof FigureEntity)) {
                    return false;
                }
            }
            return true;
        }
        for (index = 0; index < attackers.length; index++) {
            if (attackers[index].alive) {
                return false;
            }
        }
        return true;
    }

    public final Unit[] getDefenders() {
        return defenders;
    }

    public final Unit[] getAttackers() {
        return attackers;
    }

    /**
     * Counts the survivors of each stage's group: the last four in stage 1, seven from length-3
     * down to length-9 in stage 2, the one entry at length-7 in stage 4 and the last nine in stage
     * 6. Other stages count 0.
     */
    public final void countAlive() {
        int count = 0;
        switch (stageType) {
            case 0:
                break;
            case 1:
                for (int index = enemyUnits.length - 4; index < enemyUnits.length; index++) {
                    if (enemyUnits[index].alive) {
                        count++;
                    }
                }
                break;
            case 2:
                for (int index = enemyUnits.length - 3; index >= enemyUnits.length - 9; index--) {
                    if (enemyUnits[index].alive) {
                        count++;
                    }
                }
                break;
            case 3:
                break;
            case 4:
                count = enemyUnits[enemyUnits.length - 7].alive ? 1 : 0;
                break;
            case 5:
                break;
            case 6:
                for (int index = enemyUnits.length - 9; index < enemyUnits.length; index++) {
                    if (enemyUnits[index].alive) {
                        count++;
                    }
                }
                break;
        }
        // Skipped while aliveCount is -1, the value the constructor sets.
        if (aliveCount != -1) {
            aliveCount = (short) count;
        }
    }

    /**
     * Names are matched with ==, which compares String references in Java, so an entry matches
     * only if it is the same instance as the literal here, as interned literals are; an equal
     * string built at run time is skipped. Unknown names are ignored, and a repeated name loads a
     * new Figure into the same slot.
     */
    public final void loadBuildings(String[] components) throws IOException {
        for (int index = 0; index < components.length; index++) {
            if (components[index] == "corner") {        // ID 0
                cornerFigure = new Figure(Layout.loadResource("/res/corner.mbac"));
                cornerFigure.setTexture(TextureBank.tiles[0]);
                buildingFigures[0] = cornerFigure;
                buildingRadii[0] = 800;
                buildingBounds[0] = cornerBounds;
            } else if (components[index] == "wall") {   // ID 1
                wallFigure = new Figure(Layout.loadResource("/res/wall.mbac"));
                wallFigure.setTexture(TextureBank.tiles[0]);
                buildingFigures[1] = wallFigure;
                buildingRadii[1] = 1000;
                buildingBounds[1] = wallBounds;
            } else if (components[index] == "cont") {   // ID 2
                contFigure = new Figure(Layout.loadResource("/res/cont.mbac"));
                contFigure.setTexture(TextureBank.tiles[0]);
                buildingFigures[2] = contFigure;
                buildingRadii[2] = 500;
                buildingBounds[2] = contBounds;
            } else if (components[index] == "bo") {     // ID 3
                boFigure = new Figure(Layout.loadResource("/res/bo.mbac"));
                boFigure.setTexture(TextureBank.tiles[0]);
                buildingFigures[3] = boFigure;
                buildingRadii[3] = 300;
                buildingBounds[3] = boBounds;
            } else if (components[index] == "tub_l") {  // ID 4
                tubLeftFigure = new Figure(Layout.loadResource("/res/tub_l.mbac"));
                tubLeftFigure.setTexture(TextureBank.tiles[0]);
                buildingFigures[4] = tubLeftFigure;
                buildingRadii[4] = 350;
                buildingBounds[4] = tubLeftBounds;
            } else if (components[index] == "tub") {    // ID 5
                tubFigure = new Figure(Layout.loadResource("/res/tub.mbac"));
                tubFigure.setTexture(TextureBank.tiles[0]);
                buildingFigures[5] = tubFigure;
                buildingRadii[5] = 350;
                buildingBounds[5] = tubBounds;
            } else if (components[index] == "light") {  // ID 6
                lightFigure = new Figure(Layout.loadResource("/res/light.mbac"));
                lightFigure.setTexture(TextureBank.tiles[0]);
                buildingFigures[6] = lightFigure;
                buildingRadii[6] = 200;
                buildingBounds[6] = lightBounds;
            } else if (components[index] == "tow") {    // ID 7
                towFigure = new Figure(Layout.loadResource("/res/tow.mbac"));
                // tow, turb, tank and several later kinds take the whole tiles array, while most
                // basic pieces take tiles[0].
                towFigure.setTexture(TextureBank.tiles);
                buildingFigures[7] = towFigure;
                buildingRadii[7] = 700;
                buildingBounds[7] = towBounds;
            } else if (components[index] == "turb") {   // ID 8
                turbFigure = new Figure(Layout.loadResource("/res/turb.mbac"));
                turbFigure.setTexture(TextureBank.tiles);
                buildingFigures[8] = turbFigure;
                buildingRadii[8] = 1000;
                buildingBounds[8] = turbBounds;
            } else if (components[index] == "gun_b") {  // ID 9
                gunBFigure = new Figure(Layout.loadResource("/res/gun_b.mbac"));
                gunBFigure.setTexture(TextureBank.tiles[0]);
                buildingFigures[9] = gunBFigure;
                buildingRadii[9] = 700;
                buildingBounds[9] = gunBBounds;
            } else if (components[index] == "bunk_s") { // ID 10
                bunkSmallFigure = new Figure(Layout.loadResource("/res/bunk_s.mbac"));
                bunkSmallFigure.setTexture(TextureBank.tiles[0]);
                buildingFigures[10] = bunkSmallFigure;
                buildingRadii[10] = 800;
                buildingBounds[10] = bunkSmallBounds;
            } else if (components[index] == "bunk_m") { // ID 11
                bunkMediumFigure = new Figure(Layout.loadResource("/res/bunk_m.mbac"));
                bunkMediumFigure.setTexture(TextureBank.tiles[0]);
                buildingFigures[11] = bunkMediumFigure;
                buildingRadii[11] = 1500;
                buildingBounds[11] = bunkMediumBounds;
            } else if (components[index] == "bunk_b") { // ID 12
                bunkBigFigure = new Figure(Layout.loadResource("/res/bunk_b.mbac"));
                bunkBigFigure.setTexture(TextureBank.tiles[0]);
                buildingFigures[12] = bunkBigFigure;
                buildingRadii[12] = 1500;
                buildingBounds[12] = bunkBigBounds;
            } else if (components[index] == "rock") {   // ID 13
                rockFigure = new Figure(Layout.loadResource("/res/rock.mbac"));
                rockFigure.setTexture(TextureBank.tiles[0]);
                buildingFigures[13] = rockFigure;
                buildingRadii[13] = 800;
                // Rock slots, like a few below, get a fresh bounds array on each load instead of
                // one of the shared constants above.
                buildingBounds[13] = new short[]{1000, 1000, 1000};
            } else if (components[index] == "rock_b") { // ID 14
                rockBigFigure = new Figure(Layout.loadResource("/res/rock_b.mbac"));
                rockBigFigure.setTexture(TextureBank.tiles[0]);
                buildingFigures[14] = rockBigFigure;
                buildingRadii[14] = 2500;
                buildingBounds[14] = new short[]{1000, 1000, 1000};
            } else if (components[index] == "tank_t") { // ID 15
                tankTFigure = new Figure(Layout.loadResource("/res/tank_t.mbac"));
                tankTFigure.setTexture(TextureBank.tiles);
                buildingFigures[15] = tankTFigure;
                buildingRadii[15] = 1000;
                buildingBounds[15] = tankTBounds;
            } else if (components[index] == "tank_b") { // ID 16
                tankBFigure = new Figure(Layout.loadResource("/res/tank_b.mbac"));
                tankBFigure.setTexture(TextureBank.tiles);
                buildingFigures[16] = tankBFigure;
                buildingRadii[16] = 1500;
                buildingBounds[16] = tankBBounds;
            } else if (components[index] == "radar") {  // ID 17
                radarFigure = new Figure(Layout.loadResource("/res/radar.mbac"));
                radarFigure.setTexture(TextureBank.tiles[0]);
                buildingFigures[17] = radarFigure;
                buildingRadii[17] = 3000;
                buildingBounds[17] = radarBounds;
            } else if (components[index] == "module") { // ID 18
                moduleFigure = new Figure(Layout.loadResource("/res/module.mbac"));
                moduleFigure.setTexture(TextureBank.tiles);
                buildingFigures[18] = moduleFigure;
                buildingRadii[18] = 600;
                buildingBounds[18] = moduleBounds;
            } else if (components[index] == "torp") {   // ID 19
                torpFigure = new Figure(Layout.loadResource("/res/torp.mbac"));
                torpFigure.setTexture(TextureBank.tiles[0]);
                buildingFigures[19] = torpFigure;
                buildingRadii[19] = 700;
                buildingBounds[19] = torpBounds;
            } else if (components[index] == "ship_h") { // ID 20
                shipHFigure = new Figure(Layout.loadResource("/res/ship_h.mbac"));
                shipHFigure.setTexture(TextureBank.tiles);
                buildingFigures[20] = shipHFigure;
                buildingRadii[20] = 5000;
                buildingBounds[20] = new short[]{1500, 1500, 1500};
            } else if (components[index] == "tower_sp") {   // ID 21
                towerSpFigure = new Figure(Layout.loadResource("/res/tower_sp.mbac"));
                towerSpFigure.setTexture(TextureBank.tiles);
                buildingFigures[21] = towerSpFigure;
                buildingRadii[21] = 20000;
                buildingBounds[21] = towerSpBounds;
            } else if (components[index] == "mine") {   // ID 22
                mineFigure = new Figure(Layout.loadResource("/res/mine.mbac"));
                mineFigure.setTexture(TextureBank.tiles);
                buildingFigures[22] = mineFigure;
                buildingRadii[22] = 24000;
                buildingBounds[22] = mineBounds;
            } else if (components[index] == "mine_back") { // ID 23
                mineBackFigure = new Figure(Layout.loadResource("/res/mine_back.mbac"));
                mineBackFigure.setTexture(TextureBank.tiles[0]);
                buildingFigures[23] = mineBackFigure;
                buildingRadii[23] = 20000;
                // Zero bounds give this slot's box obstacles no extent, and its circle obstacles a
                // size of 0.
                buildingBounds[23] = new short[]{0, 0, 0};
            } else if (components[index] == "pump") {   // ID 24
                pumpFigure = new Figure(Layout.loadResource("/res/pump.mbac"));
                pumpFigure.setTexture(TextureBank.tiles);
                // pump is the only building with an action table; the figure is posed at frame 0
                // of action 0 right after the table loads.
                pumpActions = new ActionTable(Layout.loadResource("/res/pump.mtra"));
                pumpFigure.setPosture(pumpActions, 0, 0);
                buildingFigures[24] = pumpFigure;
                buildingRadii[24] = 800;
                buildingBounds[24] = pumpBounds;
            } else if (components[index] == "power_dome") { // ID 25
                powerDomeFigure = new Figure(Layout.loadResource("/res/power_dome.mbac"));
                powerDomeFigure.setTexture(TextureBank.tiles);
                buildingFigures[25] = powerDomeFigure;
                buildingRadii[25] = 4000;
                buildingBounds[25] = powerDomeBounds;
            } else if (components[index] == "power_core") { // ID 26
                powerCoreFigure = new Figure(Layout.loadResource("/res/power_core.mbac"));
                powerCoreFigure.setTexture(TextureBank.tiles);
                buildingFigures[26] = powerCoreFigure;
                buildingRadii[26] = 800;
                buildingBounds[26] = powerCoreBounds;
            } else if (components[index] == "power_wall") { // ID 27
                powerWallFigure = new Figure(Layout.loadResource("/res/power_wall.mbac"));
                powerWallFigure.setTexture(TextureBank.tiles[0]);
                buildingFigures[27] = powerWallFigure;
                buildingRadii[27] = 1500;
                buildingBounds[27] = new short[]{450, 450, 450};
            } else if (components[index] == "power_m") {  // ID 28
                powerMFigure = new Figure(Layout.loadResource("/res/power_m.mbac"));
                powerMFigure.setTexture(TextureBank.tiles);
                buildingFigures[28] = powerMFigure;
                buildingRadii[28] = 800;
                buildingBounds[28] = powerMBounds;
            } else if (components[index] == "sci_build") {  // ID 29
                sciBuildFigure = new Figure(Layout.loadResource("/res/sci_build.mbac"));
                sciBuildFigure.setTexture(TextureBank.tiles[0]);
                buildingFigures[29] = sciBuildFigure;
                buildingRadii[29] = 2600;
                buildingBounds[29] = new short[]{0, 0, 0};
            } else if (components[index] == "sci_block") {  // ID 30
                sciBlockFigure = new Figure(Layout.loadResource("/res/sci_block.mbac"));
                sciBlockFigure.setTexture(TextureBank.tiles);
                buildingFigures[30] = sciBlockFigure;
                buildingRadii[30] = 950;
                buildingBounds[30] = sciBlockBounds;
            } else if (components[index] == "sci_mod") {    // ID 31
                sciModFigure = new Figure(Layout.loadResource("/res/sci_mod.mbac"));
                sciModFigure.setTexture(TextureBank.tiles[0]);
                buildingFigures[31] = sciModFigure;
                buildingRadii[31] = 2100;
                buildingBounds[31] = new short[]{2200, 2200, 2200};
            } else if (components[index] == "sci_br") {     // ID 32
                sciBrFigure = new Figure(Layout.loadResource("/res/sci_br.mbac"));
                sciBrFigure.setTexture(TextureBank.tiles[0]);
                buildingFigures[32] = sciBrFigure;
                buildingRadii[32] = 1300;
                buildingBounds[32] = new short[]{0, 0, 0};
            } else if (components[index] == "sci_core_b") { // ID 33
                sciCoreBFigure = new Figure(Layout.loadResource("/res/sci_core_b.mbac"));
                sciCoreBFigure.setTexture(TextureBank.tiles);
                buildingFigures[33] = sciCoreBFigure;
                buildingRadii[33] = 700;
                buildingBounds[33] = new short[]{800, 800, 800};
            } else if (components[index] == "sci_core_s") { // ID 34
                sciCoreSFigure = new Figure(Layout.loadResource("/res/sci_core_s.mbac"));
                sciCoreSFigure.setTexture(TextureBank.tiles[0]);
                buildingFigures[34] = sciCoreSFigure;
                buildingRadii[34] = 3900;
                buildingBounds[34] = sciCoreSBounds;
            } else if (components[index] == "sci_core_l") { // ID 35
                sciCoreLFigure = new Figure(Layout.loadResource("/res/sci_core_l.mbac"));
                sciCoreLFigure.setTexture(TextureBank.tiles[0]);
                buildingFigures[35] = sciCoreLFigure;
                buildingRadii[35] = 1300;
                buildingBounds[35] = sciCoreLBounds;
            } else if (components[index] == "sci_core_r") { // ID 36
                sciCoreRFigure = new Figure(Layout.loadResource("/res/sci_core_r.mbac"));
                sciCoreRFigure.setTexture(TextureBank.tiles[0]);
                buildingFigures[36] = sciCoreRFigure;
                buildingRadii[36] = 1300;
                buildingBounds[36] = sciCoreRBounds;
            } else if (components[index] == "sci_core_roof") { // ID 37
                sciCoreRoofFigure = new Figure(Layout.loadResource("/res/sci_core_roof.mbac"));
                sciCoreRoofFigure.setTexture(TextureBank.tiles);
                buildingFigures[37] = sciCoreRoofFigure;
                buildingRadii[37] = 3000;
                buildingBounds[37] = new short[]{0, 0, 0};
            } else if (components[index] == "sci_core_back") { // ID 38
                sciCoreBackFigure = new Figure(Layout.loadResource("/res/sci_core_back.mbac"));
                sciCoreBackFigure.setTexture(TextureBank.tiles[0]);
                buildingFigures[38] = sciCoreBackFigure;
                buildingRadii[38] = 2600;
                buildingBounds[38] = sciCoreBackBounds;
            } else if (components[index] == "wall_s") {    // ID 39
                wallSFigure = new Figure(Layout.loadResource("/res/wall_s.mbac"));
                wallSFigure.setTexture(TextureBank.tiles[0]);
                buildingFigures[39] = wallSFigure;
                buildingRadii[39] = 600;
                buildingBounds[39] = wallSBounds;
            } else if (components[index] == "rob_build") { // ID 40
                robBuildFigure = new Figure(Layout.loadResource("/res/rob_build.mbac"));
                robBuildFigure.setTexture(TextureBank.tiles[0]);
                buildingFigures[40] = robBuildFigure;
                buildingRadii[40] = 2000;
                buildingBounds[40] = new short[]{0, 0, 0};
            } else if (components[index] == "rob_cyl") {   // ID 41
                robCylFigure = new Figure(Layout.loadResource("/res/rob_cyl.mbac"));
                robCylFigure.setTexture(TextureBank.tiles[0]);
                buildingFigures[41] = robCylFigure;
                buildingRadii[41] = 800;
                buildingBounds[41] = new short[]{600, 600, 600};
            } else if (components[index] == "rob_tank") {  // ID 42
                robTankFigure = new Figure(Layout.loadResource("/res/rob_tank.mbac"));
                robTankFigure.setTexture(TextureBank.tiles);
                buildingFigures[42] = robTankFigure;
                buildingRadii[42] = 2000;
                buildingBounds[42] = robTankBounds;
            } else if (components[index] == "rob_plane") { // ID 43
                robPlaneFigure = new Figure(Layout.loadResource("/res/rob_plane.mbac"));
                robPlaneFigure.setTexture(TextureBank.tiles);
                buildingFigures[43] = robPlaneFigure;
                buildingRadii[43] = 800;
                buildingBounds[43] = robPlaneBounds;
            } else if (components[index] == "rob_pump") {  // ID 44
                robPumpFigure = new Figure(Layout.loadResource("/res/rob_pump.mbac"));
                robPumpFigure.setTexture(TextureBank.tiles);
                buildingFigures[44] = robPumpFigure;
                buildingRadii[44] = 800;
                buildingBounds[44] = robPumpBounds;
            } else if (components[index] == "rob_seg") {   // ID 45
                robSegFigure = new Figure(Layout.loadResource("/res/rob_seg.mbac"));
                robSegFigure.setTexture(TextureBank.tiles);
                buildingFigures[45] = robSegFigure;
                buildingRadii[45] = 2000;
                buildingBounds[45] = robSegBounds;
            } else if (components[index] == "rob_tub") {   // ID 46
                robTubFigure = new Figure(Layout.loadResource("/res/rob_tub.mbac"));
                robTubFigure.setTexture(TextureBank.tiles);
                buildingFigures[46] = robTubFigure;
                buildingRadii[46] = 800;
                buildingBounds[46] = robTubBounds;
            } else if (components[index] == "hq_trans") {  // ID 47
                hqTransFigure = new Figure(Layout.loadResource("/res/hq_trans.mbac"));
                hqTransFigure.setTexture(TextureBank.tiles);
                buildingFigures[47] = hqTransFigure;
                buildingRadii[47] = 20000;
                buildingBounds[47] = hqTransBounds;
            } else if (components[index] == "hq_core") {   // ID 48
                hqCoreFigure = new Figure(Layout.loadResource("/res/hq_core.mbac"));
                hqCoreFigure.setTexture(TextureBank.tiles);
                buildingFigures[48] = hqCoreFigure;
                buildingRadii[48] = 8000;
                buildingBounds[48] = new short[]{4400, 4400, 4400};
            } else if (components[index] == "hq_box") {    // ID 49
                hqBoxFigure = new Figure(Layout.loadResource("/res/hq_box.mbac"));
                hqBoxFigure.setTexture(TextureBank.tiles);
                buildingFigures[49] = hqBoxFigure;
                buildingRadii[49] = 5000;
                buildingBounds[49] = hqBoxBounds;
            } else if (components[index] == "hq_wall") {   // ID 50
                hqWallFigure = new Figure(Layout.loadResource("/res/hq_wall.mbac"));
                hqWallFigure.setTexture(TextureBank.tiles);
                buildingFigures[50] = hqWallFigure;
                buildingRadii[50] = 20000;
                buildingBounds[50] = hqWallBounds;
            } else if (components[index] == "ship_sh") {   // ID 51
                shipShFigure = new Figure(Layout.loadResource("/res/ship_sh.mbac"));
                shipShFigure.setTexture(TextureBank.tiles[0]);
                buildingFigures[51] = shipShFigure;
                buildingRadii[51] = 1000;
                buildingBounds[51] = new short[]{0, 0, 0};
            }
        }
    }

    /**
     * Clears static references so the models and tables can be collected before another stage
     * loads. Every buildingBounds slot is nulled, so loadBuildings must run again before a later
     * parseStage. pathNodes must be non-null here, so parsePathNodes has to have run.
     */
    public final void dispose() {
        levelData = null;
        mapLoader = null;
        pumpActions = null;
        boostActions = null;
        shipExplodeActions = null;
        trooperActions = null;
        spiderActions = null;
        walkerActions = null;
        fatBotActions = null;
        gunExplodeActions = null;
        trooperSpeeds = null;
        spiderSpeeds = null;
        walkerSpeeds = null;
        fatBotSpeeds = null;
        obstacles = null;
        enemyUnits = null;
        units = null;
        startPos = null;
        playerUnits = null;
        sprites = null;
        terrain = null;
        props = null;
        pickups = null;
        defenders = null;
        attackers = null;
        gunLeft.dispose();
        gunPlasmaHigh.dispose();
        gunPlasmaLow.dispose();
        gunRight.dispose();
        powerUpEnergy.dispose();
        powerUpLeft.dispose();
        powerUpPlasmaHigh.dispose();
        powerUpPlasmaLow.dispose();
        powerUpRight.dispose();
        for (int index = 0; index < pickupFigures.length; index++) {
            pickupFigures[index].dispose();
        }
        // Covers all 52 slots; figure slots never loaded are null and skipped.
        for (int index = 0; index < buildingBounds.length; index++) {
            buildingBounds[index] = null;
            if (buildingFigures[index] != null) {
                buildingFigures[index].dispose();
            }
        }
        // Clears the entries but keeps the array itself.
        for (int index = 0; index < pathNodes.length; index++) {
            pathNodes[index] = null;
        }
        if (wallFigure != null) wallFigure.dispose();
        if (contFigure != null) contFigure.dispose();
        if (boFigure != null) boFigure.dispose();
        if (tubLeftFigure != null) tubLeftFigure.dispose();
        if (tubFigure != null) tubFigure.dispose();
        if (lightFigure != null) lightFigure.dispose();
        if (towFigure != null) towFigure.dispose();
        if (turbFigure != null) turbFigure.dispose();
        if (gunBFigure != null) gunBFigure.dispose();
        if (bunkSmallFigure != null) bunkSmallFigure.dispose();
        if (bunkMediumFigure != null) bunkMediumFigure.dispose();
        if (bunkBigFigure != null) bunkBigFigure.dispose();
        if (rockFigure != null) rockFigure.dispose();
        if (rockBigFigure != null) rockBigFigure.dispose();
        if (tankTFigure != null) tankTFigure.dispose();
        if (tankBFigure != null) tankBFigure.dispose();
        if (radarFigure != null) radarFigure.dispose();
        if (moduleFigure != null) moduleFigure.dispose();
        if (torpFigure != null) torpFigure.dispose();
        if (shipHFigure != null) shipHFigure.dispose();
        if (shipShFigure != null) shipShFigure.dispose();
        if (towerSpFigure != null) towerSpFigure.dispose();
        if (mineFigure != null) mineFigure.dispose();
        if (mineBackFigure != null) mineBackFigure.dispose();
        if (pumpFigure != null) pumpFigure.dispose();
        if (powerDomeFigure != null) powerDomeFigure.dispose();
        if (powerCoreFigure != null) powerCoreFigure.dispose();
        if (powerWallFigure != null) powerWallFigure.dispose();
        if (powerMFigure != null) powerMFigure.dispose();
        if (robBuildFigure != null) robBuildFigure.dispose();
        if (robCylFigure != null) robCylFigure.dispose();
        if (robTankFigure != null) robTankFigure.dispose();
        if (robPlaneFigure != null) robPlaneFigure.dispose();
        if (robSegFigure != null) robSegFigure.dispose();
        if (robPumpFigure != null) robPumpFigure.dispose();
        if (robTubFigure != null) robTubFigure.dispose();
        if (sciBuildFigure != null) sciBuildFigure.dispose();
        if (sciBlockFigure != null) sciBlockFigure.dispose();
        if (sciModFigure != null) sciModFigure.dispose();
        if (sciBrFigure != null) sciBrFigure.dispose();
        if (sciCoreBFigure != null) sciCoreBFigure.dispose();
        if (sciCoreSFigure != null) sciCoreSFigure.dispose();
        if (sciCoreLFigure != null) sciCoreLFigure.dispose();
        if (sciCoreRFigure != null) sciCoreRFigure.dispose();
        if (sciCoreRoofFigure != null) sciCoreRoofFigure.dispose();
        if (sciCoreBackFigure != null) sciCoreBackFigure.dispose();
        if (wallSFigure != null) wallSFigure.dispose();
        if (hqCoreFigure != null) hqCoreFigure.dispose();
        if (hqTransFigure != null) hqTransFigure.dispose();
        if (hqWallFigure != null) hqWallFigure.dispose();
        if (hqBoxFigure != null) hqBoxFigure.dispose();
        if (trooperFigure != null) trooperFigure.dispose();
        if (spiderFigure != null) spiderFigure.dispose();
        if (walkerFigure != null) walkerFigure.dispose();
        if (fatBotFigure != null) fatBotFigure.dispose();
        if (gunHeadFigure != null) gunHeadFigure.dispose();
        if (shipFigure != null) shipFigure.dispose();
        if (shipHullFigure != null) shipHullFigure.dispose();
    }

    /**
     * Reads records made of a type letter, one separator character, then comma-separated integers
     * ended by '_', and appends sprites, obstacles and pickups in file order. For example
     * 'c,500,-300,13_' gives a CircleRegion at 500, -300 sized by element 0 of buildingBounds[13],
     * which is 1000 once rock is loaded. The caller must size sprites, obstacles and pickups
     * beforehand.
     */
    public final void parseStage(StringBuffer data) {
        StringBuffer token = new StringBuffer(6);
        int pos = 0;
        int fieldCount = 0;
        int spriteIndex = 0;
        int obstacleIndex = 0;
        int effectIndex = 0;
        int[] values = new int[11];
        // When obstacles exists, slot 0 always gets this fixed box and records fill from slot 1.
        if (Stage.obstacles != null) {
            obstacleIndex++;
            Stage.obstacles[0] = new BoxVolume(-12000.0f, 1000.0f, 12000.0f, 12000.0f, 0.0f, -12000.0f);
        }
        // Stops two characters before the end, so the data needs a two-character tail after the
        // last '_'.
        while (pos < data.length() - 2) {
            char type = data.charAt(pos++);
            // Skips the separator that follows the type letter.
            ++pos;
            fieldCount = 0;
            // At most eleven fields fit in values. Integer.parseInt throws NumberFormatException
            // on an empty field such as ',,', and a record with no closing '_' runs charAt past
            // the end.
            while (data.charAt(pos) != '_') {
                while (data.charAt(pos) != ',' && data.charAt(pos) != '_') {
                    token.append(data.charAt(pos++));
                }
                values[fieldCount++] = Integer.parseInt(token.toString());
                // A new buffer for each number keeps the next token from starting with the
                // previous digits.
                token = new StringBuffer(6);
                if (data.charAt(pos) != '_') {
                    ++pos;
                }
            }
            // Skips the '_' that ends the record.
            ++pos;
            switch (type) {
                case 97:
                    // Letter 'a': values[0] picks the model and values[1] picks a separate radius
                    // slot; values[2] to values[4] follow as given, and values[5] goes between two
                    // zeros.
                    sprites[spriteIndex++] = new FigureSprite(buildingFigures[values[0]], buildingRadii[values[1]], values[2], values[3], values[4], 0, values[5], 0);
                    break;
                case 98:
                    // Letter 'b': 'b,100,0,-200,9,1024_' gives a BoxCollider at (100, 0, -200)
                    // with gunBBounds {500, 250, 500} from slot 9, and 1024 between two zeros.
                    obstacles[obstacleIndex++] = new BoxCollider(values[0], values[1], values[2], buildingBounds[values[3]], 0, values[4], 0);
                    break;
                case 99:
                    obstacles[obstacleIndex++] = new CircleRegion(values[0], 0.0f, values[1], buildingBounds[values[2]][0]);
                    break;
                case 105:
                    // Letter 'i': values[0] chooses the pickup model and is passed again as the
                    // third argument after the fixed 500.
                    pickups[effectIndex++] = new Formation(pickupFigures[values[0]], 500, values[0], values[1], 0, values[2]);
                    break;
                case 121:
                    // Letters 'y', 'w', 'x' and 'z' all build an Indicator from five values; they
                    // differ only in the tilesAlt texture and the four rectangle numbers. A record
                    // with any other letter is parsed and dropped.
                    sprites[spriteIndex++] = new Indicator(TextureBank.tilesAlt[1], 96, 96, 127, 127, values[0], values[1], values[2], values[3], values[4], 64);
                    break;
                case 119:
                    sprites[spriteIndex++] = new Indicator(TextureBank.tilesAlt[0], 128, 128, 191, 191, values[0], values[1], values[2], values[3], values[4], 64);
                    break;
                case 120:
                    sprites[spriteIndex++] = new Indicator(TextureBank.tilesAlt[1], 224, 224, 255, 255, values[0], values[1], values[2], values[3], values[4], 64);
                    break;
                case 122:
                    sprites[spriteIndex++] = new Indicator(TextureBank.tilesAlt[1], 192, 224, 224, 255, values[0], values[1], values[2], values[3], values[4], 64);
            }
        }
    }

    /**
     * Format: a node count, '&', coordinate pairs with every value ended by ',', another '&', then
     * adjacency records 'parent,child,...,child_'. For example '2&10,20,30,40,&0,1_1,0_' followed
     * by a two-character tail builds nodes (10, 20) and (30, 40), then links 0 to 1 and 1 to 0.
     */
    public static final void parsePathNodes(StringBuffer data) {
        StringBuffer token = new StringBuffer(7);
        int pos = 0;
        int nodeIndex = 0;
        int parent = 0;
        int[] values = new int[3];
        while (data.charAt(pos) != '&') {
            token.append(data.charAt(pos++));
        }
        // The array is sized from the count: more pairs than the count throw
        // ArrayIndexOutOfBoundsException, and fewer leave null entries that a later link call
        // would hit.
        pathNodes = new PathNode[Integer.parseInt(token.toString())];
        ++pos;
        token = new StringBuffer(7);
        while (data.charAt(pos) != '&') {
            int field = 0;
            while (field < 2) {
                // Each value must end with ',', including the last one before the '&'.
                while (data.charAt(pos) != ',') {
                    token.append(data.charAt(pos++));
                }
                values[field++] = Integer.parseInt(token.toString());
                token = new StringBuffer(7);
                ++pos;
            }
            pathNodes[nodeIndex++] = new PathNode(values[0], values[1]);
        }
        ++pos;
        // Stops two characters before the end, like parseStage, so a two-character tail is needed.
        while (pos < data.length() - 2) {
            while (data.charAt(pos) != ',') {
                token.append(data.charAt(pos++));
            }
            parent = Integer.parseInt(token.toString());
            token = new StringBuffer(7);
            ++pos;
            while (data.charAt(pos) != '_') {
                while (data.charAt(pos) != ',' && data.charAt(pos) != '_') {
                    token.append(data.charAt(pos++));
                }
                int child = Integer.parseInt(token.toString());
                // link is called once on the parent for each listed child, in the order the
                // children appear.
                pathNodes[parent].link(pathNodes[child]);
                token = new StringBuffer(7);
                if (data.charAt(pos) != '_') {
                    ++pos;
                }
            }
            // Skips the '_' that ends the adjacency record.
            ++pos;
        }
    }

}
