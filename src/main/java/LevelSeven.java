/*
 * Builds stage seven in the same three-call sequence as stage eight. The first call sets up the
 * scenery and building models, the second builds a side-dependent roster and its variant level,
 * and the third parses the main level and chains all sprites into terrain. Besides the ships and
 * hull, step 0 places eight textured panels in a ring around the origin and sets the inherited
 * targetCount and aliveCount. The final step adds a circular obstacle and sets remainingCount.
 * Both rosters combine path-following troopers, fixed guns, one reactor at the origin and eight
 * Indicator-marked Enemy actors at fixed positions.
 */
import java.io.IOException;

public final class LevelSeven extends Stage
{

    public LevelSeven(int stageIndex, Unit unit, boolean side, float factor)throws IOException
    {
        super(stageIndex, unit, side, factor);
    }

    // Loads the stage one step per call; returns true once the last step is done.
    public final boolean loadNextStep()throws IOException 
    {
        if(loadStep == 0)
        {
            // Unlike stage eight, this step also sets targetCount and aliveCount to 9 and reserves
            // 12 props: four for the ships and hull and eight for the panels.
            targetCount = 9;
            aliveCount = 9;
            props = new Node3D[12];
            for(int i = 0; i < 3; i++)
                props[i] = new FigureSprite(shipFigure, 30000);

            props[0].setPose(-25000, 3000, -2000, 0, -1024, 0);
            props[1].setPose(-27000, 3500, 0, 0, -1024, 0);
            props[2].setPose(-24000, 3200, 3000, 0, -1024, 0);
            props[3] = new FigureSprite(shipHullFigure, 10000);
                        
            if(playerSide)
                props[3].setPose(-10500, 400, -6500, 0, 1024, 0);
            else
                props[3].setPose(500, 400, -5000, 0, 1024, 0);
            
            // The eight QuadMesh panels sit about 3000 from the origin. Four are on the axes at
            // ±3000 and four are on the diagonals at ±2100, which is close to 3000 divided by the
            // square root of 2 (about 2121). Diagonal panels are rotated by ±512 and the x-axis
            // panels by 1024, while the z-axis panels keep their default orientation.
            props[4] = new QuadMesh(TextureBank.patternTexture, 0, 0, 64, 64, 1830, 720, 0, 0, -3000, 64);
            props[5] = new QuadMesh(TextureBank.patternTexture, 0, 0, 64, 64, 1830, 720, -2100, 0, -2100, 64);
            props[5].rotate(0, 512, 0);
            props[6] = new QuadMesh(TextureBank.patternTexture, 0, 0, 64, 64, 1830, 720, 2100, 0, -2100, 64);
            props[6].rotate(0, -512, 0);
            props[7] = new QuadMesh(TextureBank.patternTexture, 0, 0, 64, 64, 1830, 720, 3000, 0, 0, 64);
            props[7].rotate(0, 1024, 0);
            props[8] = new QuadMesh(TextureBank.patternTexture, 0, 0, 64, 64, 1830, 720, -3000, 0, 0, 64);
            props[8].rotate(0, 1024, 0);
            props[9] = new QuadMesh(TextureBank.patternTexture, 0, 0, 64, 64, 1830, 720, 0, 0, 3000, 64);
            props[10] = new QuadMesh(TextureBank.patternTexture, 0, 0, 64, 64, 1830, 720, -2100, 0, 2100, 64);
            props[10].rotate(0, -512, 0);
            props[11] = new QuadMesh(TextureBank.patternTexture, 0, 0, 64, 64, 1830, 720, 2100, 0, 2100, 64);
            props[11].rotate(0, 512, 0);  
            loadBuildings(new String[] {
                        "power_dome", "power_m", "power_core", "power_wall", "wall", "tub", "tub_l", "tow", "rock", "rock_b",
                        "corner", "gun_b", "bunk_b", "bunk_m", "bunk_s", "bo", "cont", "tank_t", "tank_b"
                    });
        } else
        if(loadStep == 1)
        {
            // The sides differ in size: 22 actors and 18 pickups when playerSide is true, 21
            // actors and 15 pickups otherwise. units and enemyUnits share a length because both
            // builders index them with the same i.
            if(playerSide)
            {
                startPos.set(-11500F, 400F, -3500F);
                startYaw = 220;
                units = new SceneView[22];
                enemyUnits = new Unit[22];
                pickups = new Formation[18];
                buildEntities(units, enemyUnits, playerUnits);
                loadVariantA();
            } else
            {
                startPos.set(1000F, 400F, -9000F);
                startYaw = 0;
                units = new SceneView[21];
                enemyUnits = new Unit[21];
                pickups = new Formation[15];
                buildEntitiesVariant(units, enemyUnits, playerUnits);
                loadVariantD();
            }
        } else
        {
            // This is the final step. sprites[0] must be non-null after loadMainLevel because the
            // terrain chain below starts from it.
            sprites = new Node3D[110];
            obstacles = new PairPredicate[81];
            loadMainLevel();
            // Written after loadMainLevel, so the last of the 81 obstacle slots holds a circle of
            // radius 3500 centred at the origin, just outside the ring of panels at about 3000.
            obstacles[obstacles.length - 1] = new CircleRegion(0.0F, 0.0F, 0.0F, 3500F);
            // remainingCount is 8, the same as the number of Indicator-marked Enemy actors that
            // each builder places.
            remainingCount = 8;
            terrain = sprites[0];
            for(int j = 1; j < sprites.length; j++)
                terrain = terrain.addChild(sprites[j]);

            sprites = null;
            // Reset so the stage can be loaded again; returning here skips the increment below.
            loadStep = 0;
            return true;
        }
        loadStep++;
        return false;
    }
    
    public final void loadMainLevel()
    {
        levelData = mapLoader.load("/res/7.lvl");
        parseStage(levelData);
    }
    
    public final void loadVariantA()
    {
        levelData = mapLoader.load("/res/c7a.lvl");
        parseStage(levelData);
    }
    
    public final void loadVariantD()
    {
        levelData = mapLoader.load("/res/c7d.lvl");
        parseStage(levelData);
    }
    
    /**
     * Builds the 22-actor roster used when playerSide is true. The fixed indices assume count is
     * at least 14, and every slot from 14 to count - 1 becomes a bunker. Path nodes are parsed
     * first because the actor constructors read pathNodes, and every unit is paired with players.
     */
    public final void buildEntities(SceneView actors[], Unit enemies[], Unit players[])
    {
        levelData = mapLoader.load("/res/e7a.lvl");
        parsePathNodes(levelData);
        int count = actors.length;
        // Indices 0 to 10 are troopers except 3 and 6, which are walkers; the node loop below uses
        // the same test to pick the matching figure.
        for(int i = 0; i < 11; i++)
        {
            if (i != 3 && i != 6) enemies[i] = new Unit(250F, trooperHp, 1);
            else                    enemies[i] = new Unit(250F, walkerHp, 1);
            enemies[i].setPeers(players);
        }
        
        // Index 11 and 12 are guns and 13 is the reactor. All three share the 620F value and all
        // three get gunHeadFigure nodes below.
        enemies[11] = new Unit(620F, gunHp, 1);
        enemies[11].setPeers(players);
        enemies[12] = new Unit(620F, gunHp, 1);
        enemies[12].setPeers(players);
        enemies[13] = new Unit(620F, reactorHp, 1);
        enemies[13].setPeers(players);
        for(int i = 14; i < count; i++)
        {
            enemies[i] = new Unit(320F, bunkerHp, 1);
            enemies[i].setPeers(players);
        }

        Node3D nodes[] = new Node3D[count];
        for(int i = 0; i < 11; i++) {
            if(i != 3 && i != 6)
                nodes[i] = new FigureSprite(trooperFigure, 1000);
            else
                nodes[i] = new FigureSprite(walkerFigure, 1000);
        }

        for(int i = 11; i < 14; i++)
            nodes[i] = new FigureSprite(gunHeadFigure, 1000);

        // Bunkers get a flat Indicator cut from tilesAlt[1] rather than a FigureSprite; visible is
        // switched on through a cast because nodes is typed as Node3D.
        for(int i = 14; i < count; i++)
        {
            nodes[i] = new Indicator(TextureBank.tilesAlt[1], 96, 96, 127, 127, 400, 400, 0, 0, 0, 64);
            ((Indicator)nodes[i]).visible = true;
        }

        actors[0] = new EnemyActor(nodes[0], enemies[0], 1000, pathNodes[0], 4000F, 500L, 2000L, 10000L, trooperActions, trooperSpeeds);
        actors[1] = new EnemyActor(nodes[1], enemies[1], 1000, pathNodes[2], 3000F, 2000L, 3500L, 10000L, trooperActions, trooperSpeeds);
        actors[2] = new EnemyActor(nodes[2], enemies[2], 1000, pathNodes[8], 5000F, 2000L, 3500L, 10000L, trooperActions, trooperSpeeds);
        actors[3] = new Chaser2(nodes[3], enemies[3], 1000, pathNodes[11], 5000F, 2000L, 3500L, 10000L, walkerActions, walkerSpeeds);
        actors[4] = new EnemyActor(nodes[4], enemies[4], 1000, pathNodes[15], 3000F, 2000L, 3500L, 10000L, trooperActions, trooperSpeeds);
        actors[5] = new EnemyActor(nodes[5], enemies[5], 1000, pathNodes[19], 5000F, 2000L, 3500L, 10000L, trooperActions, trooperSpeeds);
        actors[6] = new Chaser2(nodes[6], enemies[6], 1000, pathNodes[21], 5000F, 2000L, 3500L, 10000L, walkerActions, walkerSpeeds);
        actors[7] = new EnemyActor(nodes[7], enemies[7], 1000, pathNodes[25], 3000F, 2000L, 3500L, 10000L, trooperActions, trooperSpeeds);
        actors[8] = new EnemyActor(nodes[8], enemies[8], 1000, pathNodes[27], 5000F, 2000L, 3500L, 10000L, trooperActions, trooperSpeeds);
        actors[9] = new EnemyActor(nodes[9], enemies[9], 1000, pathNodes[29], 3000F, 2000L, 3500L, 10000L, trooperActions, trooperSpeeds);
        actors[10] = new EnemyActor(nodes[10], enemies[10], 1000, pathNodes[31], 3000F, 2000L, 3500L, 10000L, trooperActions, trooperSpeeds);
        // The guns stand at fixed points with z 10500 and z -11500. The reactor is an ActionUnit
        // at the origin with a larger 6000F value and a last argument of 0.1F instead of 0.14F.
        actors[11] = new FigureEntity(nodes[11], enemies[11], 1000, new Vec3(-2500F, 400F, 10500F), new Vec3(0.0F, 0.0F, 1.0F), 4000F, 0L, 1L, 3000L, gunExplodeActions, 0.14F);
        actors[12] = new FigureEntity(nodes[12], enemies[12], 1000, new Vec3(0.0F, 400F, -11500F), new Vec3(0.0F, 0.0F, 1.0F), 4000F, 0L, 1L, 3000L, gunExplodeActions, 0.14F);
        actors[13] = new ActionUnit(nodes[13], enemies[13], 1000, new Vec3(0.0F, 400F, 0.0F), new Vec3(0.0F, 0.0F, 1.0F), 6000F, 0L, 1L, 3000L, gunExplodeActions, 0.1F);
        // The eight bunker Enemy actors use 250 where the others use 1000 and sit at y 370 rather
        // than 400; buildEntitiesVariant reuses the same eight positions.
        actors[14] = new Enemy(nodes[14], enemies[14], 250, new Vec3(5650F, 370F, -2650F));
        actors[15] = new Enemy(nodes[15], enemies[15], 250, new Vec3(4750F, 370F, -4450F));
        actors[16] = new Enemy(nodes[16], enemies[16], 250, new Vec3(-4400F, 370F, -4600F));
        actors[17] = new Enemy(nodes[17], enemies[17], 250, new Vec3(-5900F, 370F, 4800F));
        actors[18] = new Enemy(nodes[18], enemies[18], 250, new Vec3(-4300F, 370F, 6800F));
        actors[19] = new Enemy(nodes[19], enemies[19], 250, new Vec3(4200F, 370F, 6800F));
        actors[20] = new Enemy(nodes[20], enemies[20], 250, new Vec3(-5800F, 370F, -3200F));
        actors[21] = new Enemy(nodes[21], enemies[21], 250, new Vec3(5600F, 370F, 5350F));
    }

    /**
     * Builds the 21-actor roster for the other side. With count 21, indices 0 to 9 are troopers
     * built with a literal 10 instead of trooperHp, 10 and 11 are guns with gunHp + 5, 12 is the
     * reactor, and 13 to 20 are bunkers.
     */
    public final void buildEntitiesVariant(SceneView actors[], Unit enemies[], Unit players[])
    {
        levelData = mapLoader.load("/res/e7d.lvl");
        parsePathNodes(levelData);
        int count = actors.length;
        for(int i = 0; i < count - 11; i++)
            enemies[i] = new Unit(250F, 10, 1);

        for(int i = count - 11; i < count - 9; i++)
            enemies[i] = new Unit(620F, gunHp + 5, 1);

        enemies[count - 9] = new Unit(620F, reactorHp, 1);
        for(int i = count - 8; i < count; i++)
            enemies[i] = new Unit(320F, bunkerHp, 1);

        // defenders is players[0] followed by enemies 20 down to 10, which are the bunkers, the
        // reactor and the guns in reverse order. For i = 0, count - i - 1 is 20, and for i = 10 it
        // is 10. attackers holds the ten troopers.
        defenders = new Unit[12];
        defenders[0] = players[0];
        for(int i = 0; i < 11; i++)
            defenders[i + 1] = enemies[(count - i) - 1];

        attackers = new Unit[count - 11];
        for(int i = 0; i < count - 11; i++)
            attackers[i] = enemies[i];

        // Troopers take defenders as peers. The next loop covers only indices 10 to 12, the guns
        // and reactor, which take attackers, and the bunkers at 13 to 20 get no setPeers call
        // here.
        for(int i = 0; i < count - 11; i++)
            enemies[i].setPeers(defenders);

        for(int i = count - 11; i < count - 8; i++)
            enemies[i].setPeers(attackers);

        Node3D nodes[] = new Node3D[count];
        for(int i = 0; i < count - 11; i++)
            nodes[i] = new FigureSprite(trooperFigure, 1000);

        for(int i = count - 11; i < count - 8; i++)
            nodes[i] = new FigureSprite(gunHeadFigure, 1000);

        for(int i = count - 8; i < count; i++)
        {
            nodes[i] = new Indicator(TextureBank.tilesAlt[1], 96, 96, 127, 127, 400, 400, 0, 0, 0, 64);
            ((Indicator)nodes[i]).visible = true;
        }

        // Each Creature takes two path nodes: its own starting entry between 16 and 40, and a
        // second one (9, 11, 13 or 15) that it shares with other troopers.
        actors[0] = new Creature(nodes[0], enemies[0], 1000, pathNodes[16], pathNodes[9], 4000F, 500L, 2000L, 10000L, trooperActions, trooperSpeeds);
        actors[1] = new Creature(nodes[1], enemies[1], 1000, pathNodes[19], pathNodes[9], 3000F, 2000L, 3500L, 10000L, trooperActions, trooperSpeeds);
        actors[2] = new Creature(nodes[2], enemies[2], 1000, pathNodes[21], pathNodes[11], 3000F, 2000L, 3500L, 10000L, trooperActions, trooperSpeeds);
        actors[3] = new Creature(nodes[3], enemies[3], 1000, pathNodes[24], pathNodes[11], 3000F, 2000L, 3500L, 10000L, trooperActions, trooperSpeeds);
        actors[4] = new Creature(nodes[4], enemies[4], 1000, pathNodes[25], pathNodes[11], 3000F, 2000L, 3500L, 10000L, trooperActions, trooperSpeeds);
        actors[5] = new Creature(nodes[5], enemies[5], 1000, pathNodes[28], pathNodes[13], 3000F, 2000L, 3500L, 10000L, trooperActions, trooperSpeeds);
        actors[6] = new Creature(nodes[6], enemies[6], 1000, pathNodes[31], pathNodes[13], 3000F, 2000L, 3500L, 10000L, trooperActions, trooperSpeeds);
        actors[7] = new Creature(nodes[7], enemies[7], 1000, pathNodes[34], pathNodes[15], 3000F, 2000L, 3500L, 10000L, trooperActions, trooperSpeeds);
        actors[8] = new Creature(nodes[8], enemies[8], 1000, pathNodes[37], pathNodes[15], 3000F, 2000L, 3500L, 10000L, trooperActions, trooperSpeeds);
        actors[9] = new Creature(nodes[9], enemies[9], 1000, pathNodes[40], pathNodes[9], 3000F, 2000L, 3500L, 10000L, trooperActions, trooperSpeeds);
        actors[10] = new FigureEntity(nodes[10], enemies[10], 1000, new Vec3(-2500F, 400F, 10500F), new Vec3(0.0F, 0.0F, 1.0F), 4000F, 0L, 1L, 3000L, gunExplodeActions, 0.14F);
        actors[11] = new FigureEntity(nodes[11], enemies[11], 1000, new Vec3(0.0F, 400F, -11500F), new Vec3(0.0F, 0.0F, 1.0F), 4000F, 0L, 1L, 3000L, gunExplodeActions, 0.14F);
        // The reactor here uses 8000F against 6000F in buildEntities, while the guns and bunkers
        // keep the same positions as on the other side.
        actors[12] = new ActionUnit(nodes[12], enemies[12], 1000, new Vec3(0.0F, 400F, 0.0F), new Vec3(0.0F, 0.0F, 1.0F), 8000F, 0L, 1L, 3000L, gunExplodeActions, 0.1F);
        actors[13] = new Enemy(nodes[13], enemies[13], 250, new Vec3(5650F, 370F, -2650F));
        actors[14] = new Enemy(nodes[14], enemies[14], 250, new Vec3(4750F, 370F, -4450F));
        actors[15] = new Enemy(nodes[15], enemies[15], 250, new Vec3(-4400F, 370F, -4600F));
        actors[16] = new Enemy(nodes[16], enemies[16], 250, new Vec3(-5900F, 370F, 4800F));
        actors[17] = new Enemy(nodes[17], enemies[17], 250, new Vec3(-4300F, 370F, 6800F));
        actors[18] = new Enemy(nodes[18], enemies[18], 250, new Vec3(4200F, 370F, 6800F));
        actors[19] = new Enemy(nodes[19], enemies[19], 250, new Vec3(-5800F, 370F, -3200F));
        actors[20] = new Enemy(nodes[20], enemies[20], 250, new Vec3(5600F, 370F, 5350F));
    }

}
