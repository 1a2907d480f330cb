/*
 * Loads level 5 in three steps: each loadNextStep call does one step and then advances loadStep,
 * and only the third call returns true and resets loadStep to 0. Step 0 places the ship props and
 * the buildings. Step 1 chooses one of two enemy layouts by playerSide, builds its units and views
 * from path data, then parses a matching c5 file. Step 2 parses the main map and chains its
 * sprites into one terrain node. Each map load overwrites the shared levelData field and is parsed
 * straight away. Both build methods use one slot layout: attackers first, then one
 * indicator-backed Enemy, then six guns.
 */
import java.io.IOException;

public final class Level5Loader extends Stage {

    public Level5Loader(int stage, Unit unit, boolean playerSide, float difficultyMultiplier) throws IOException {
        super(stage, unit, playerSide, difficultyMultiplier);
    }

    public final boolean loadNextStep() throws IOException {
        // Step 0 sets both counts to 1, fills props, and loads the named building models in one
        // call.
        if (loadStep == 0) {
            targetCount = 1;
            aliveCount = 1;

            props = new Node3D[4];
            // Only slots 0 to 2 get the ship figure here; slot 3 takes the hull figure, so all
            // four are set before they are posed.
            for (int i = 0; i < 3; i++) {
                props[i] = new FigureSprite(shipFigure, 30000);
            }
            props[0].setPose(-25000, 3000, -2000, 0, -1024, 0);
            props[1].setPose(-27000, 3500, 0, 0, -1024, 0);
            props[2].setPose(-24000, 3200, 3000, 0, -1024, 0);
            props[3] = new FigureSprite(shipHullFigure, 10000);
            // The hull pose depends on the side, so it sits near the start position chosen in step
            // 1 for that side.
            if (playerSide) {
                props[3].setPose(7000, 400, -12000, 0, 1024, 0);
            } else {
                props[3].setPose(500, 400, 5000, 0, 1024, 0);
            }

            loadBuildings(new String[]{"sci_build", "sci_mod", "sci_br",
                                       "sci_core_s", "sci_core_r", "sci_core_l", "sci_core_back", "sci_core_b",
                                       "sci_core_roof", "sci_block", "rock", "rock_b", "gun_b", "corner",
                                       "wall", "cont", "bo", "tub", "tub_l", "wall_s",
                                       "light"});

        } else if (loadStep == 1) {


            if (playerSide) {
                startPos.set(10500, 400, -11000);
                startYaw = 90;

                // 14 slots: with count - 7 = 7 that gives attackers 0 to 6, the Enemy at 7 and
                // guns 8 to 13; units and enemyUnits must match views in length because the build
                // method fills them by the same index.
                units = new SceneView[14];
                enemyUnits = new Unit[14];
                pickups = new Formation[16];


                // The enemy units built here take playerUnits as their peers.
                buildLevelE5a(units, enemyUnits, playerUnits);

                loadLevelC5a();

            } else {

                startPos.set(0, 400, 8500);
                startYaw = 180;

                // 18 slots: attackers 0 to 10, the Enemy at 11 and guns 12 to 17.
                units = new SceneView[18];
                enemyUnits = new Unit[18];
                pickups = new Formation[16];


                buildLevelE5d(units, enemyUnits, playerUnits);

                loadLevelC5d();

            }

        } else {

            // These arrays are sized before the map is parsed; the loop below then reads all 105
            // sprite slots.
            sprites = new Node3D[105];
            obstacles = new PairPredicate[67];

            loadLevel5();

            terrain = sprites[0];

            // Each addChild result becomes the new terrain, so sprites 1 to 104 are chained in
            // order onto slot 0.
            for (int i = 1; i < sprites.length; i++) {
                terrain = terrain.addChild(sprites[i]);
            }

            // The temporary sprite array is dropped once chained, and loadStep goes back to 0 so a
            // later call starts a new load.
            sprites = null;
            loadStep = 0;

            return true;
        }

        // Steps 0 and 1 end here and report the load as unfinished.
        loadStep++;

        return false;

    }

    public final void loadLevel5() {
        levelData = mapLoader.load("/res/5.lvl");
        parseStage(levelData);
    }

    public final void loadLevelC5a() {
        levelData = mapLoader.load("/res/c5a.lvl");
        parseStage(levelData);
    }

    public final void loadLevelC5d() {
        levelData = mapLoader.load("/res/c5d.lvl");
        parseStage(levelData);
    }

    public final void buildLevelE5a(SceneView[] views, Unit[] units, Unit[] peers) {
        // pathNodes is read below by index, up to 21 in this layout, so the path data must be
        // parsed first.
        levelData = mapLoader.load("/res/e5a.lvl");

        parsePathNodes(levelData);


        int count;

        count = views.length;

        // For count 14 this runs i = 0 to 6: slot 5 is the fat bot, slot 6 the spider and the rest
        // troopers.
        for (int i = 0; i < count - 7; i++) {
            if (i == 5) {
                units[i] = new Unit(250, fatBotHp, 1);
            } else if (i == 6) {
                units[i] = new Unit(750, spiderHp, 2);
            } else {
                units[i] = new Unit(250, trooperHp, 1);
            }
            units[i].setPeers(peers);
        }


        units[count - 7] = new Unit(700, labHp, 1);
        units[count - 7].setPeers(peers);

        for (int i = count - 6; i < count; i++) {
            units[i] = new Unit(620, labHp, 1);
            units[i].setPeers(peers);
        }

        Node3D[] sprites;

        sprites = new Node3D[count];
        for (int i = 0; i < count - 7; i++) {
            if (i == 5) {
                sprites[i] = new FigureSprite(fatBotFigure, 1000);
            } else if (i == 6) {
                sprites[i] = new FigureSprite(spiderFigure, 1000);
            } else {
                sprites[i] = new FigureSprite(trooperFigure, 1000);
            }
        }

        // With count 14, count - 7 is 7, so the cast on the next line reaches this same Indicator;
        // the fixed index holds only for that length.
        sprites[count - 7] = new Indicator(TextureBank.tilesAlt[1], 96, 96, 127, 127, 1000, 1000, 0, 0, 0, 64);
        ((Indicator) sprites[7]).visible = true;

        for (int i = count - 6; i < count; i++) {
            sprites[i] = new FigureSprite(gunHeadFigure, 1000);
        }


        // Each trooper starts at its own path node; slots 0 and 1 share range values, and slots 2
        // to 4 differ only in the first range.
        views[0] = new EnemyActor(sprites[0], units[0], 1000, pathNodes[0], 4000, 500, 2000, 10000, trooperActions, trooperSpeeds);
        views[1] = new EnemyActor(sprites[1], units[1], 1000, pathNodes[5], 4000, 500, 2000, 10000, trooperActions, trooperSpeeds);
        views[2] = new EnemyActor(sprites[2], units[2], 1000, pathNodes[9], 3000, 2000, 3500, 10000, trooperActions, trooperSpeeds);
        views[3] = new EnemyActor(sprites[3], units[3], 1000, pathNodes[12], 5000, 2000, 3500, 10000, trooperActions, trooperSpeeds);
        views[4] = new EnemyActor(sprites[4], units[4], 1000, pathNodes[16], 3000, 2000, 3500, 10000, trooperActions, trooperSpeeds);

        views[5] = new ShooterWave(sprites[5], units[5], 1000, pathNodes[17], 5000, 2000, 3500, 10000, fatBotActions, fatBotSpeeds);
        views[6] = new Chaser(sprites[6], units[6], 1000, pathNodes[21], 3000, 2000, 3500, 10000, spiderActions, spiderSpeeds);


        // The unit at this slot was given labHp and stands at a fixed point rather than on a path.
        views[7] = new Enemy(sprites[7], units[7], 700, new Vec3(0, 450, 9950));
        /**
         * ***** the guns **
         */
        views[8] = new FigureEntity(sprites[8], units[8], 1000,
                new Vec3(2400, 400, -10000), new Vec3(0, 0, 1), 4000, 0, 1, 3000, gunExplodeActions, .37f);
        // The six guns sit in mirrored pairs at x = ±2400 (z -10000 and -1400) and x = ±1900 (z
        // 4116).
        views[9] = new FigureEntity(sprites[9], units[9], 1000,
                new Vec3(-2400, 400, -10000), new Vec3(0, 0, 1), 4000, 0, 1, 3000, gunExplodeActions, .37f);
        views[10] = new FigureEntity(sprites[10], units[10], 1000,
                new Vec3(2400, 400, -1400), new Vec3(0, 0, 1), 4000, 0, 1, 3000, gunExplodeActions, .37f);
        views[11] = new FigureEntity(sprites[11], units[11], 1000,
                new Vec3(-2400, 400, -1400), new Vec3(0, 0, 1), 4000, 0, 1, 3000, gunExplodeActions, .37f);
        views[12] = new FigureEntity(sprites[12], units[12], 1000,
                new Vec3(-1900, 400, 4116), new Vec3(0, 0, 1), 4000, 0, 1, 3000, gunExplodeActions, .37f);
        views[13] = new FigureEntity(sprites[13], units[13], 1000,
                new Vec3(1900, 400, 4116), new Vec3(0, 0, 1), 4000, 0, 1, 3000, gunExplodeActions, .37f);

    }

    public final void buildLevelE5d(SceneView[] views, Unit[] units, Unit[] peers) {
        levelData = mapLoader.load("/res/e5d.lvl");

        parsePathNodes(levelData);


        int count;

        count = views.length;

        for (int i = 0; i < count - 7; i++) {
            // Troopers here get twice trooperHp, and unlike the other layout their peers are set
            // further down, not here.
            units[i] = new Unit(250, trooperHp * 2, 1);
        }


        units[count - 7] = new Unit(700, labHp, 1);
        units[count - 7].setPeers(peers);

        for (int i = count - 6; i < count; i++) {
            // gunHp / 4 is integer division, so any remainder is dropped.
            units[i] = new Unit(620, gunHp / 4, 1);
        }

        defenders = new Unit[8];
        // defenders holds peers[0] followed by units 17, 16 down to 11 for count 18, meaning the
        // six guns and then the Enemy's unit.
        defenders[0] = peers[0];
        for (int i = 0; i < 7; i++) {
            defenders[i + 1] = units[(count - i) - 1];
        }

        // attackers copies units 0 to 10, the troopers only.
        attackers = new Unit[count - 7];
        for (int i = 0; i < count - 7; i++) {
            attackers[i] = units[i];
        }

        // Troopers get the defenders as peers and guns get the attackers, so the two groups are
        // set against each other; the Enemy's unit keeps the peers passed in.
        for (int i = 0; i < count - 7; i++) {
            units[i].setPeers(defenders);
        }

        for (int i = count - 6; i < count; i++) {
            units[i].setPeers(attackers);
        }

        Node3D[] sprites;

        sprites = new Node3D[count];
        for (int i = 0; i < count - 7; i++) {
            sprites[i] = new FigureSprite(trooperFigure, 1000);

        }

        // With count 18, count - 7 is 11, which matches the fixed index used in the cast below.
        sprites[count - 7] = new Indicator(TextureBank.tilesAlt[1], 96, 96, 127, 127, 1000, 1000, 0, 0, 0, 64);
        ((Indicator) sprites[11]).visible = true;

        for (int i = count - 6; i < count; i++) {
            sprites[i] = new FigureSprite(gunHeadFigure, 1000);
        }

        // Each Creature gets its own start node (30 to 40) and a second node: 18 for slots 0 and
        // 1, 17 for the rest.
        views[0] = new Creature(sprites[0], units[0], 1000, pathNodes[30], pathNodes[18], 3000, 500, 2000, 10000, trooperActions, trooperSpeeds);
        views[1] = new Creature(sprites[1], units[1], 1000, pathNodes[31], pathNodes[18], 2000, 500, 2000, 10000, trooperActions, trooperSpeeds);
        views[2] = new Creature(sprites[2], units[2], 1000, pathNodes[32], pathNodes[17], 4000, 500, 2000, 10000, trooperActions, trooperSpeeds);
        views[3] = new Creature(sprites[3], units[3], 1000, pathNodes[33], pathNodes[17], 3000, 500, 2000, 10000, trooperActions, trooperSpeeds);
        views[4] = new Creature(sprites[4], units[4], 1000, pathNodes[34], pathNodes[17], 2000, 500, 2000, 10000, trooperActions, trooperSpeeds);
        views[5] = new Creature(sprites[5], units[5], 1000, pathNodes[35], pathNodes[17], 4000, 500, 2000, 10000, trooperActions, trooperSpeeds);
        views[6] = new Creature(sprites[6], units[6], 1000, pathNodes[36], pathNodes[17], 2000, 500, 2000, 10000, trooperActions, trooperSpeeds);
        views[7] = new Creature(sprites[7], units[7], 1000, pathNodes[37], pathNodes[17], 3000, 500, 2000, 10000, trooperActions, trooperSpeeds);
        views[8] = new Creature(sprites[8], units[8], 1000, pathNodes[38], pathNodes[17], 4000, 500, 2000, 10000, trooperActions, trooperSpeeds);
        views[9] = new Creature(sprites[9], units[9], 1000, pathNodes[39], pathNodes[17], 3000, 500, 2000, 10000, trooperActions, trooperSpeeds);
        views[10] = new Creature(sprites[10], units[10], 1000, pathNodes[40], pathNodes[17], 4000, 500, 2000, 10000, trooperActions, trooperSpeeds);


        // Same fixed point as in the other layout, but placed at slot 11.
        views[11] = new Enemy(sprites[11], units[11], 700, new Vec3(0, 450, 9950));
        /**
         * ***** the guns **
         */
        views[12] = new FigureEntity(sprites[12], units[12], 1000,
                new Vec3(2400, 400, -10000), new Vec3(0, 0, 1), 3000, 0, 1, 3000, gunExplodeActions, .24f);
        // Same six gun positions as in the other layout, with 3000 and .24f in place of 4000 and
        // .37f.
        views[13] = new FigureEntity(sprites[13], units[13], 1000,
                new Vec3(-2400, 400, -10000), new Vec3(0, 0, 1), 3000, 0, 1, 3000, gunExplodeActions, .24f);
        views[14] = new FigureEntity(sprites[14], units[14], 1000,
                new Vec3(2400, 400, -1400), new Vec3(0, 0, 1), 3000, 0, 1, 3000, gunExplodeActions, .24f);
        views[15] = new FigureEntity(sprites[15], units[15], 1000,
                new Vec3(-2400, 400, -1400), new Vec3(0, 0, 1), 3000, 0, 1, 3000, gunExplodeActions, .24f);
        views[16] = new FigureEntity(sprites[16], units[16], 1000,
                new Vec3(-1900, 400, 4116), new Vec3(0, 0, 1), 3000, 0, 1, 3000, gunExplodeActions, .24f);
        views[17] = new FigureEntity(sprites[17], units[17], 1000,
                new Vec3(1900, 400, 4116), new Vec3(0, 0, 1), 3000, 0, 1, 3000, gunExplodeActions, .24f);

    }

}
