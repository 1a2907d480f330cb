/*
 * A Stage that builds one level over three successive calls to loadNextStep. Step 0 creates
 * background props and loads building models. Step 1 starts the player at a side-specific pose,
 * then sizes the unit arrays and fills them through populateLevelA or populateLevelB. The last
 * step parses the level geometry and chains every sprite into one terrain node. Callers must keep
 * calling loadNextStep until it returns true, since each call runs exactly one step and shares
 * stage fields with the next. Each populate method splits its slots by position: ground units
 * first, then seven ships, then two guns.
 */
import java.io.IOException;

/**
 * Extended Stage that adds level-3 specific
 * initialisation (unit spawning, terrain setup).
 */
public final class LevelLoader extends Stage {

    /**
     * Passes every argument straight to Stage; an IOException from there ends construction.
     */
    public LevelLoader(int id, Unit unit, boolean side, float difficultyMultiplier)
            throws IOException {
        super(id, unit, side, difficultyMultiplier);
    }

    /**
     * Returns false after steps 0 and 1 and true after the last step, so three calls finish the
     * level. loadStep selects the step and is advanced at the end.
     */
    public final boolean loadNextStep() throws IOException {
        int idx;

        if (loadStep == 0) {
            // --- step 0: background models ---
            targetCount = 7;
            // Both counters start at the same value of 7.
            aliveCount = 7;
            // Three ship models in slots 0 to 2 plus one hull model in slot 3.
            props = new Node3D[4];

            for (idx = 0; idx < 3; idx++) {
                props[idx] = new FigureSprite(shipFigure, 30000);
            }
            props[0].setPose(-25000, 3000, -2000, 0, -1024, 0);
            props[1].setPose(-27000, 3500, 0, 0, -1024, 0);
            props[2].setPose(-24000, 3200, 3000, 0, -1024, 0);

            props[3] = new FigureSprite(shipHullFigure, 10000);
            // Only the hull's placement depends on the chosen side; the three ships are placed the
            // same way for both.
            if (playerSide) {
                props[3].setPose(-8000, 400, 11000, 0, 1024, 0);
            } else {
                props[3].setPose(2000, 400, -3000, 0, 1024, 0);
            }

            // Model names handed to loadBuildings in this order.
            loadBuildings(new String[]{
                    "torp", "rock", "rock_b", "bo", "light", "cont",
                    "tower_sp", "tank_t", "tank_b", "gun_b",
                    "bunk_m", "ship_h", "ship_sh"
            });

        } else if (loadStep == 1) {
            // --- step 1: units for the chosen side ---
            if (playerSide) {
                startPos.set(-11000.0f, 400.0f, 11000.0f);
                startYaw = -90;

                // Nineteen slots exactly match the fixed indices 0 to 18 written by
                // populateLevelA; a different size would break its partition or leave slots
                // unfilled.
                units = new SceneView[19];
                enemyUnits = new Unit[19];
                pickups = new Formation[16];

                // Units are populated before the course file is parsed, and both calls overwrite
                // levelData.
                populateLevelA(units, enemyUnits, playerUnits);
                loadCourse3a();
            } else {
                startPos.set(0.0f, 400.0f, 0.0f);
                startYaw = 210;

                // Twenty-one slots match the fixed indices 0 to 20 written by populateLevelB.
                units = new SceneView[21];
                enemyUnits = new Unit[21];
                pickups = new Formation[10];

                populateLevelB(units, enemyUnits, playerUnits);
                loadCourse3d();
            }

        } else {
            // --- last step: level geometry merged into one node ---
            sprites = new Node3D[79];
            obstacles = new PairPredicate[50];
            // The loop below reads every one of the 79 sprite entries, starting with sprites[0].
            loadLevel3();

            terrain = sprites[0];
            for (idx = 1; idx < sprites.length; idx++) {
                // The value returned by addChild becomes the new terrain, so each sprite is
                // attached to the result of the previous attach.
                terrain = terrain.addChild(sprites[idx]);
            }
            // The separate sprite array is dropped once merged, so it cannot be read after this
            // step.
            sprites = null;

            // Resetting to 0 lets the same loader run again from the first step; this is the only
            // path that returns true.
            loadStep = 0;
            return true;
        }

        // Reached only after steps 0 and 1.
        loadStep++;
        return false;
    }

    // ---------------------------------------------------------------
    //  Level loading helpers
    // ---------------------------------------------------------------

    public final void loadLevel3() {
        // Each loader replaces the shared levelData before parsing it, so only the most recent
        // file remains in that field.
        levelData = mapLoader.load("/res/3.lvl");
        parseStage(levelData);
    }

    public final void loadCourse3a() {
        levelData = mapLoader.load("/res/c3a.lvl");
        parseStage(levelData);
    }

    public final void loadCourse3d() {
        levelData = mapLoader.load("/res/c3d.lvl");
        parseStage(levelData);
    }

    // ---------------------------------------------------------------
    //  Unit populator for /res/e3a.lvl
    // ---------------------------------------------------------------

    public final void populateLevelA(SceneView[] views, Unit[] unitSlots, Unit[] peers) {
        int idx;
        int totalCount;
        Node3D[] figures;

        // The pathNodes read below, up to index 29, come from this parse, so it must run before
        // the views are built.
        levelData = mapLoader.load("/res/e3a.lvl");
        parsePathNodes(levelData);
        // With 19 slots, indices 0 to 9 are ground units, 10 to 16 are the seven ships and 17 to
        // 18 are the two guns.
        totalCount = views.length;

        // --- all but the last nine ---
        for (idx = 0; idx < totalCount - 9; idx++) {
            // Slot 2 is the one fat bot, slots 8 and 9 are walkers and the rest are troopers; the
            // sprite loop and the view list below use the same indices.
            if (idx == 2) {
                unitSlots[idx] = new Unit(250.0f, fatBotHp, 1);
            } else if (idx == 8 || idx == 9) {
                unitSlots[idx] = new Unit(250.0f, walkerHp, 1);
            } else {
                unitSlots[idx] = new Unit(250.0f, trooperHp, 1);
            }
            // In this layout every slot shares the caller's peers array.
            unitSlots[idx].setPeers(peers);
        }

        // --- the next seven ---
        for (idx = totalCount - 9; idx < totalCount - 2; idx++) {
            // The seven ship units use 1600 as their first value and shipHp.
            unitSlots[idx] = new Unit(1600.0f, shipHp, 1);
            unitSlots[idx].setPeers(peers);
        }

        // --- the last two ---
        for (idx = totalCount - 2; idx < totalCount; idx++) {
            // The two gun units use 620 as their first value and gunHp.
            unitSlots[idx] = new Unit(620.0f, gunHp, 1);
            unitSlots[idx].setPeers(peers);
        }

        // --- sprite array ---
        figures = new Node3D[totalCount];
        // Figures are chosen with the same index tests as the units above, so a unit and its
        // sprite always have the same kind.
        for (idx = 0; idx < totalCount - 9; idx++) {
            if (idx == 2) {
                figures[idx] = new FigureSprite(fatBotFigure, 1000);
            } else if (idx == 8 || idx == 9) {
                figures[idx] = new FigureSprite(walkerFigure, 1000);
            } else {
                figures[idx] = new FigureSprite(trooperFigure, 1000);
            }
        }
        for (idx = totalCount - 9; idx < totalCount - 2; idx++) {
            figures[idx] = new FigureSprite(shipHFigure, 1000);
        }
        for (idx = totalCount - 2; idx < totalCount; idx++) {
            figures[idx] = new FigureSprite(gunHeadFigure, 1000);
        }

        // --- scene-view wrappers ---
        views[0] = new EnemyActor(figures[0], unitSlots[0], 1000, pathNodes[0], 4000.0f, 500L, 2000L, 10000L, trooperActions, trooperSpeeds);
        views[1] = new EnemyActor(figures[1], unitSlots[1], 1000, pathNodes[4], 4000.0f, 500L, 2000L, 10000L, trooperActions, trooperSpeeds);
        views[2] = new ShooterWave(figures[2], unitSlots[2], 1000, pathNodes[8], 3000.0f, 2000L, 3500L, 10000L, fatBotActions, fatBotSpeeds);
        views[3] = new EnemyActor(figures[3], unitSlots[3], 1000, pathNodes[10], 3000.0f, 2000L, 3500L, 10000L, trooperActions, trooperSpeeds);
        views[4] = new EnemyActor(figures[4], unitSlots[4], 1000, pathNodes[12], 3000.0f, 2000L, 3500L, 10000L, trooperActions, trooperSpeeds);
        views[5] = new EnemyActor(figures[5], unitSlots[5], 1000, pathNodes[15], 3000.0f, 2000L, 3500L, 10000L, trooperActions, trooperSpeeds);
        views[6] = new EnemyActor(figures[6], unitSlots[6], 1000, pathNodes[18], 3000.0f, 2000L, 3500L, 10000L, trooperActions, trooperSpeeds);
        views[7] = new EnemyActor(figures[7], unitSlots[7], 1000, pathNodes[24], 3000.0f, 2000L, 3500L, 10000L, trooperActions, trooperSpeeds);
        views[8] = new Chaser2(figures[8], unitSlots[8], 1000, pathNodes[26], 3000.0f, 2000L, 3500L, 10000L, walkerActions, walkerSpeeds);
        views[9] = new Chaser2(figures[9], unitSlots[9], 1000, pathNodes[29], 3000.0f, 2000L, 3500L, 10000L, walkerActions, walkerSpeeds);
        // Ship slots use fixed positions and one of two yaw values, with boostActions as the idle
        // table and shipExplodeActions as the explode table.
        views[10] = new AnimatedUnit(figures[10], unitSlots[10], 5000, new Vec3(-5239.0f,  300.0f, -6006.0f), 1479, boostActions, shipExplodeActions);
        views[11] = new AnimatedUnit(figures[11], unitSlots[11], 5000, new Vec3(-5239.0f,  300.0f, -2006.0f), 1479, boostActions, shipExplodeActions);
        views[12] = new AnimatedUnit(figures[12], unitSlots[12], 5000, new Vec3( 3235.0f,  300.0f,  5992.0f), 2844, boostActions, shipExplodeActions);
        views[13] = new AnimatedUnit(figures[13], unitSlots[13], 5000, new Vec3( 3235.0f,  300.0f,  1992.0f), 2844, boostActions, shipExplodeActions);
        views[14] = new AnimatedUnit(figures[14], unitSlots[14], 5000, new Vec3( 3235.0f,  300.0f, -2008.0f), 2844, boostActions, shipExplodeActions);
        views[15] = new AnimatedUnit(figures[15], unitSlots[15], 5000, new Vec3(-5239.0f,  300.0f,  5994.0f), 1479, boostActions, shipExplodeActions);
        views[16] = new AnimatedUnit(figures[16], unitSlots[16], 5000, new Vec3(-5239.0f,  300.0f,  1994.0f), 1479, boostActions, shipExplodeActions);
        // The two gun slots get a fixed position and facing, timing values 0, 1 and 3000, and a
        // turn rate of 0.14.
        views[17] = new FigureEntity(figures[17], unitSlots[17], 1000, new Vec3(-8500.0f, 400.0f, -9500.0f), new Vec3(0.0f, 0.0f, 1.0f), 4000.0f, 0L, 1L, 3000L, gunExplodeActions, 0.14f);
        views[18] = new FigureEntity(figures[18], unitSlots[18], 1000, new Vec3( 6750.0f, 400.0f, 10000.0f), new Vec3(0.0f, 0.0f, 1.0f), 4000.0f, 0L, 1L, 3000L, gunExplodeActions, 0.14f);
    }

    // ---------------------------------------------------------------
    //  Unit populator for /res/e3d.lvl
    // ---------------------------------------------------------------

    public final void populateLevelB(SceneView[] views, Unit[] unitSlots, Unit[] peers) {
        int idx;
        int totalCount;
        Node3D[] figures;

        // The path nodes read below, up to index 26, must come from this parse.
        levelData = mapLoader.load("/res/e3d.lvl");
        parsePathNodes(levelData);
        // With 21 slots, indices 0 to 11 are troopers, 12 to 18 are ships and 19 to 20 are guns.
        totalCount = views.length;

        // --- all but the last nine ---
        for (idx = 0; idx < totalCount - 9; idx++) {
            unitSlots[idx] = new Unit(250.0f, trooperHp, 1);
        }

        // --- the next seven ---
        for (idx = totalCount - 9; idx < totalCount - 2; idx++) {
            unitSlots[idx] = new Unit(1600.0f, shipHp, 1);
        }

        // --- the last two ---
        for (idx = totalCount - 2; idx < totalCount; idx++) {
            unitSlots[idx] = new Unit(620.0f, gunHp, 1);
        }

        // --- build peer arrays ---
        defenders = new Unit[10];
        // defenders holds peers[0] followed by the last nine slots in reverse order. For example,
        // idx 0 takes slot 20 and idx 8 takes slot 12.
        defenders[0] = peers[0];
        for (idx = 0; idx < 9; idx++) {
            defenders[idx + 1] = unitSlots[totalCount - idx - 1];
        }

        // attackers holds exactly the twelve trooper slots, 0 to 11.
        attackers = new Unit[totalCount - 9];
        for (idx = 0; idx < totalCount - 9; idx++) {
            attackers[idx] = unitSlots[idx];
        }

        // Only trooper and gun slots receive peers here: troopers get defenders and guns get
        // attackers, while the ship slots are left as constructed.
        for (idx = 0; idx < totalCount - 9; idx++) {
            unitSlots[idx].setPeers(defenders);
        }
        for (idx = totalCount - 2; idx < totalCount; idx++) {
            unitSlots[idx].setPeers(attackers);
        }

        // --- sprite array ---
        figures = new Node3D[totalCount];
        for (idx = 0; idx < totalCount - 9; idx++) {
            figures[idx] = new FigureSprite(trooperFigure, 1000);
        }
        for (idx = totalCount - 9; idx < totalCount - 2; idx++) {
            figures[idx] = new FigureSprite(shipHFigure, 1000);
        }
        for (idx = totalCount - 2; idx < totalCount; idx++) {
            figures[idx] = new FigureSprite(gunHeadFigure, 1000);
        }

        // --- scene-view wrappers ---
        views[0]  = new Creature(figures[0],  unitSlots[0],  1000, pathNodes[7],  pathNodes[2], 4000.0f, 500L, 2000L, 10000L, trooperActions, trooperSpeeds);
        views[1]  = new Creature(figures[1],  unitSlots[1],  1000, pathNodes[8],  pathNodes[2], 4000.0f, 500L, 2000L, 10000L, trooperActions, trooperSpeeds);
        views[2]  = new Creature(figures[2],  unitSlots[2],  1000, pathNodes[11], pathNodes[0], 4000.0f, 500L, 2000L, 10000L, trooperActions, trooperSpeeds);
        views[3]  = new Creature(figures[3],  unitSlots[3],  1000, pathNodes[12], pathNodes[0], 4000.0f, 500L, 2000L, 10000L, trooperActions, trooperSpeeds);
        views[4]  = new Creature(figures[4],  unitSlots[4],  1000, pathNodes[15], pathNodes[1], 4000.0f, 500L, 2000L, 10000L, trooperActions, trooperSpeeds);
        views[5]  = new Creature(figures[5],  unitSlots[5],  1000, pathNodes[16], pathNodes[1], 4000.0f, 500L, 2000L, 10000L, trooperActions, trooperSpeeds);
        views[6]  = new Creature(figures[6],  unitSlots[6],  1000, pathNodes[18], pathNodes[4], 4000.0f, 500L, 2000L, 10000L, trooperActions, trooperSpeeds);
        views[7]  = new Creature(figures[7],  unitSlots[7],  1000, pathNodes[19], pathNodes[4], 4000.0f, 500L, 2000L, 10000L, trooperActions, trooperSpeeds);
        views[8]  = new Creature(figures[8],  unitSlots[8],  1000, pathNodes[22], pathNodes[4], 4000.0f, 500L, 2000L, 10000L, trooperActions, trooperSpeeds);
        views[9]  = new Creature(figures[9],  unitSlots[9],  1000, pathNodes[23], pathNodes[4], 4000.0f, 500L, 2000L, 10000L, trooperActions, trooperSpeeds);
        views[10] = new Creature(figures[10], unitSlots[10], 1000, pathNodes[25], pathNodes[4], 4000.0f, 500L, 2000L, 10000L, trooperActions, trooperSpeeds);
        views[11] = new Creature(figures[11], unitSlots[11], 1000, pathNodes[26], pathNodes[4], 4000.0f, 500L, 2000L, 10000L, trooperActions, trooperSpeeds);
        // Ships in this layout share the positions and yaws of the other layout but are placed at
        // height 0 instead of 300.
        views[12] = new AnimatedUnit(figures[12], unitSlots[12], 5000, new Vec3(-5239.0f,    0.0f, -6006.0f), 1479, boostActions, shipExplodeActions);
        views[13] = new AnimatedUnit(figures[13], unitSlots[13], 5000, new Vec3(-5239.0f,    0.0f, -2006.0f), 1479, boostActions, shipExplodeActions);
        views[14] = new AnimatedUnit(figures[14], unitSlots[14], 5000, new Vec3( 3235.0f,    0.0f,  5992.0f), 2844, boostActions, shipExplodeActions);
        views[15] = new AnimatedUnit(figures[15], unitSlots[15], 5000, new Vec3( 3235.0f,    0.0f,  1992.0f), 2844, boostActions, shipExplodeActions);
        views[16] = new AnimatedUnit(figures[16], unitSlots[16], 5000, new Vec3( 3235.0f,    0.0f, -2008.0f), 2844, boostActions, shipExplodeActions);
        views[17] = new AnimatedUnit(figures[17], unitSlots[17], 5000, new Vec3(-5239.0f,    0.0f,  5994.0f), 1479, boostActions, shipExplodeActions);
        views[18] = new AnimatedUnit(figures[18], unitSlots[18], 5000, new Vec3(-5239.0f,    0.0f,  1994.0f), 1479, boostActions, shipExplodeActions);
        // Gun slots move to indices 19 and 20 here, with the same values as in the other layout.
        views[19] = new FigureEntity(figures[19], unitSlots[19], 1000, new Vec3(-8500.0f, 400.0f, -9500.0f), new Vec3(0.0f, 0.0f, 1.0f), 4000.0f, 0L, 1L, 3000L, gunExplodeActions, 0.14f);
        views[20] = new FigureEntity(figures[20], unitSlots[20], 1000, new Vec3( 6750.0f, 400.0f, 10000.0f), new Vec3(0.0f, 0.0f, 1.0f), 4000.0f, 0L, 1L, 3000L, gunExplodeActions, 0.14f);
    }
}
