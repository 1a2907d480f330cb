/*
 * Builds stage eight step by step. The caller invokes loadNextStep over and over, and each call
 * does one piece of loading and advances the inherited loadStep counter, until the third call
 * reports completion. The first call places background ship props and requests building models.
 * The second picks a start pose and an enemy roster depending on playerSide. The third parses the
 * main level file and links every parsed sprite into one terrain chain. Enemy construction reads
 * path nodes from a level file first, then pairs each Unit with a FigureSprite node and the actor
 * type that drives it.
 */
import java.io.IOException;

public final class LevelEight extends Stage
{

    public LevelEight(int stageIndex, Unit unit, boolean side, float factor)throws IOException
    {
        super(stageIndex, unit, side, factor);
    }

    // Loads the stage one step per call; returns true once the last step is done.
    public final boolean loadNextStep()throws IOException
    {
        if(loadStep == 0)
        {
            // Step 0 only creates scenery: three large ship sprites share one figure and are posed
            // apart, and a fourth hull prop is placed according to playerSide.
            props = new Node3D[4];
            for(int i = 0; i < 3; i++)
                props[i] = new FigureSprite(shipFigure, 30000);

            props[0].setPose(-25000, 30000, -2000, 0, -1024, 0);
            props[1].setPose(-27000, 30500, 0, 0, -1024, 0);
            props[2].setPose(-24000, 30200, 3000, 0, -1024, 0);
            props[3] = new FigureSprite(shipHullFigure, 10000);
            if(playerSide)
                props[3].setPose(10000, 400, 8000, 0, 1024, 0);
            else
                props[3].setPose(-5000, 400, -7000, 0, 1024, 0);
            // Building models are requested during the first step, ahead of any level parsing in
            // the later steps.
            loadBuildings(new String[] {
                "hq_box", "hq_core", "hq_trans", "hq_wall", "hq_trans_wall", "gun_b", "rock", "rock_b", "wall", "corner", "tow" 
            });
        } else
        if(loadStep == 1)
        {
            // The two sides get different rosters: 13 actors when playerSide is true and 8
            // otherwise. units and enemyUnits must have equal lengths because the builders index
            // both with the same i up to actors.length.
            if(playerSide)
            {
                startPos.set(-10000F, 400F, -11000F);
                startYaw = -90;
                units = new SceneView[13];
                enemyUnits = new Unit[13];
                pickups = new Formation[17];
                // The builder runs before the variant level is parsed, and both assign levelData,
                // so the order of these two calls decides which file's data is left in levelData
                // afterwards.
                buildEntities(units, enemyUnits, playerUnits);
                loadVariantA();
            } else
            {
                startPos.set(8000F, 400F, 8000F);
                startYaw = 115;
                units = new SceneView[8];
                enemyUnits = new Unit[8];
                pickups = new Formation[17];
                buildEntitiesVariant(units, enemyUnits, playerUnits);
                loadVariantD();
            }
        } else
        {
            // Any loadStep other than 0 or 1 is the final step. sprites[0] must be non-null after
            // loadMainLevel because the chain below starts from it, and the array is dropped once
            // its contents hang off terrain.
            sprites = new Node3D[110];
            obstacles = new PairPredicate[46];
            loadMainLevel();
            terrain = sprites[0];
            // Each sprite is attached through addChild and terrain is replaced by its return
            // value, so the chain is built in array order from index 1 to 109.
            for(int j = 1; j < sprites.length; j++)
                terrain = terrain.addChild(sprites[j]);

            sprites = null;
            // Resetting loadStep lets the stage be loaded again from step 0; the early return
            // skips the increment below.
            loadStep = 0;
            return true;
        }
        loadStep++;
        return false;
    }

    public final void loadMainLevel()
    {
        levelData = mapLoader.load("/res/8.lvl");
        parseStage(levelData);
    }
    
    public final void loadVariantA()
    {
        levelData = mapLoader.load("/res/c8a.lvl");
        parseStage(levelData);
    }
    
    public final void loadVariantD()
    {
        levelData = mapLoader.load("/res/c8a.lvl");
        parseStage(levelData);
    }
    
    /**
     * Builds the 13-actor roster used when playerSide is true. Path nodes are parsed first because
     * the actor constructors index pathNodes, and every unit gets players as its peers.
     */
    public final void buildEntities(SceneView actors[], Unit enemies[], Unit players[])
    {
        levelData = mapLoader.load("/res/e8a.lvl");
        parsePathNodes(levelData);
        int count = actors.length;
        // Covers indices 0 to 10. Indices 9 and 10 are created here as troopers and then replaced
        // by the gun loop below, so only 0 to 8 keep these types: 2 is a fat bot, 4 and 7 are
        // walkers, 8 is a spider, and the rest are troopers.
        for(int i = 0; i < count - 2; i++)
        {
            if(i == 2) enemies[i] = new Unit(250F, fatBotHp, 1);
            else if(i == 4 || i == 7) enemies[i] = new Unit(250F, walkerHp, 1);
            else if(i == 8) enemies[i] = new Unit(750F, spiderHp, 2);
            else enemies[i] = new Unit(250F, trooperHp, 1);
            
            enemies[i].setPeers(players);
        }

        // With count 13 this spans indices 9 to 12, the four guns.
        for(int i = count - 4; i < count; i++)
        {
            enemies[i] = new Unit(620F, gunHp, 1);
            enemies[i].setPeers(players);
        }

        Node3D nodes[] = new Node3D[count];
        // Node types mirror the Unit types by index, so each actor's sprite matches its unit; the
        // guns' gunHeadFigure nodes are filled by the next loop.
        for(int i = 0; i < count - 4; i++)
        {
            if(i == 2)
                nodes[i] = new FigureSprite(fatBotFigure, 1000);
            else
            if(i == 4 || i == 7)
                nodes[i] = new FigureSprite(walkerFigure, 1000);
            else
            if(i == 8)
                nodes[i] = new FigureSprite(spiderFigure, 1000);
            else
                nodes[i] = new FigureSprite(trooperFigure, 1000);
        }

        for(int i = count - 4; i < count; i++)
            nodes[i] = new FigureSprite(gunHeadFigure, 1000);

        // Moving actors follow pathNodes entries 0 to 14 from the e8a data. The four guns at
        // indices 9 to 12 are fixed at the corners of a square, with x and z of ±4500 at height
        // 400.
        actors[0] = new EnemyActor(nodes[0], enemies[0], 1000, pathNodes[0], 4000F, 500L, 2000L, 10000L, trooperActions, trooperSpeeds);
        actors[1] = new EnemyActor(nodes[1], enemies[1], 1000, pathNodes[2], 4000F, 500L, 2000L, 10000L, trooperActions, trooperSpeeds);
        actors[2] = new ShooterWave(nodes[2], enemies[2], 1000, pathNodes[4], 3000F, 2000L, 3500L, 10000L, fatBotActions, fatBotSpeeds);
        actors[3] = new EnemyActor(nodes[3], enemies[3], 1000, pathNodes[6], 5000F, 2000L, 3500L, 10000L, trooperActions, trooperSpeeds);
        actors[4] = new Chaser2(nodes[4], enemies[4], 1000, pathNodes[8], 5000F, 2000L, 3500L, 10000L, walkerActions, walkerSpeeds);
        actors[5] = new EnemyActor(nodes[5], enemies[5], 1000, pathNodes[10], 3000F, 2000L, 3500L, 10000L, trooperActions, trooperSpeeds);
        actors[6] = new EnemyActor(nodes[6], enemies[6], 1000, pathNodes[12], 3000F, 2000L, 3500L, 10000L, trooperActions, trooperSpeeds);
        actors[7] = new Chaser2(nodes[7], enemies[7], 1000, pathNodes[13], 5000F, 2000L, 3500L, 10000L, walkerActions, walkerSpeeds);
        actors[8] = new Chaser(nodes[8], enemies[8], 1000, pathNodes[14], 3000F, 2000L, 3500L, 10000L, spiderActions, spiderSpeeds);
        actors[9] = new FigureEntity(nodes[9], enemies[9], 1000, new Vec3(-4500F, 400F, -4500F), new Vec3(0.0F, 0.0F, 1.0F), 4000F, 0L, 1L, 3000L, gunExplodeActions, 0.14F);
        actors[10] = new FigureEntity(nodes[10], enemies[10], 1000, new Vec3(4500F, 400F, -4500F), new Vec3(0.0F, 0.0F, 1.0F), 4000F, 0L, 1L, 3000L, gunExplodeActions, 0.14F);
        actors[11] = new FigureEntity(nodes[11], enemies[11], 1000, new Vec3(-4500F, 400F, 4500F), new Vec3(0.0F, 0.0F, 1.0F), 4000F, 0L, 1L, 3000L, gunExplodeActions, 0.14F);
        actors[12] = new FigureEntity(nodes[12], enemies[12], 1000, new Vec3(4500F, 400F, 4500F), new Vec3(0.0F, 0.0F, 1.0F), 4000F, 0L, 1L, 3000L, gunExplodeActions, 0.14F);
    }

    /**
     * Builds the 8-actor roster for the other side. With count 8, indices 0 and 1 are spiders, 2
     * and 3 are fat bots, and 4 to 7 are guns. Unlike buildEntities, the units are split into two
     * groups that are given each other as peers.
     */
    public final void buildEntitiesVariant(SceneView actors[], Unit enemies[], Unit players[])
    {
        levelData = mapLoader.load("/res/e8d.lvl");
        parsePathNodes(levelData);
        int count = actors.length;
        for(int i = 0; i < count - 6; i++)
            enemies[i] = new Unit(750F, spiderHp, 2);

        for(int i = 2; i < count - 4; i++)
            enemies[i] = new Unit(250F, fatBotHp, 1);

        for(int i = count - 4; i < count; i++)
            enemies[i] = new Unit(620F, gunHp, 1);

        // defenders holds the first player unit followed by the four guns in reverse index order
        // (7, 6, 5, 4). attackers holds indices 0 to 3. The moving units get defenders as peers
        // and the guns get attackers.
        defenders = new Unit[5];
        defenders[0] = players[0];
        defenders[1] = enemies[count - 1];
        defenders[2] = enemies[count - 2];
        defenders[3] = enemies[count - 3];
        defenders[4] = enemies[count - 4];
        attackers = new Unit[count - 4];
        for(int i = 0; i < count - 4; i++)
            attackers[i] = enemies[i];

        for(int i = 0; i < count - 4; i++)
            enemies[i].setPeers(defenders);

        for(int i = count - 4; i < count; i++)
            enemies[i].setPeers(attackers);

        Node3D nodes[] = new Node3D[count];
        for(int i = 0; i < count - 6; i++)
            nodes[i] = new FigureSprite(spiderFigure, 3000);

        for(int i = 2; i < count - 4; i++)
            nodes[i] = new FigureSprite(fatBotFigure, 1000);

        for(int i = count - 4; i < count; i++)
            nodes[i] = new FigureSprite(gunHeadFigure, 1000);

        // These four actors use pathNodes 20 to 23 and a value of 100000F, where buildEntities
        // used 3000F to 5000F.
        actors[0] = new Chaser(nodes[0], enemies[0], 1000, pathNodes[20], 100000F, 2000L, 3500L, 10000L, spiderActions, spiderSpeeds);
        actors[1] = new Chaser(nodes[1], enemies[1], 1000, pathNodes[21], 100000F, 2000L, 3500L, 10000L, spiderActions, spiderSpeeds);
        actors[2] = new ShooterWave(nodes[2], enemies[2], 1000, pathNodes[22], 100000F, 2000L, 3500L, 10000L, fatBotActions, fatBotSpeeds);
        actors[3] = new ShooterWave(nodes[3], enemies[3], 1000, pathNodes[23], 100000F, 2000L, 3500L, 10000L, fatBotActions, fatBotSpeeds);
        actors[4] = new FigureEntity(nodes[4], enemies[4], 1000, new Vec3(4500F, 400F, -4500F), new Vec3(0.0F, 0.0F, 1.0F), 4000F, 0L, 1L, 3000L, gunExplodeActions, 0.14F);
        actors[5] = new FigureEntity(nodes[5], enemies[5], 1000, new Vec3(-4500F, 400F, -4500F), new Vec3(0.0F, 0.0F, 1.0F), 4000F, 0L, 1L, 3000L, gunExplodeActions, 0.14F);
        actors[6] = new FigureEntity(nodes[6], enemies[6], 1000, new Vec3(4500F, 400F, 4500F), new Vec3(0.0F, 0.0F, 1.0F), 4000F, 0L, 1L, 3000L, gunExplodeActions, 0.14F);
        actors[7] = new FigureEntity(nodes[7], enemies[7], 1000, new Vec3(-4500F, 400F, 4500F), new Vec3(0.0F, 0.0F, 1.0F), 4000F, 0L, 1L, 3000L, gunExplodeActions, 0.14F);
    }

}
