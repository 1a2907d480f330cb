/*
 * Builds the fourth stage over three successive calls to loadNextStep, storing everything in
 * Stage's static fields. The first two steps place props: three ships, a hull whose position
 * depends on the player's side, and thirteen pumps. They also set the start position and build one
 * of two enemy wave sets. The last step parses the level geometry and folds its sprites into a
 * single terrain node. The wave builders create units, figures and views in parallel arrays
 * indexed alike. They also decide which peers each unit is given through setPeers.
 */
import java.io.IOException;

public final class Level4Loader extends Stage {
   public Level4Loader(int index, Unit unit, boolean side, float difficultyMultiplier) throws IOException {
      super(index, unit, side, difficultyMultiplier);
   }

   // Performs one loading step per call; returns true once the last step has finished.
   public final boolean loadNextStep() throws IOException {
      // Step 0 runs when loadStep is 0; the increment at the end moves the next call to step 1.
      if(Stage.loadStep == 0) {
         // Seventeen slots: 0 to 2 are ships, 3 is the hull, and 4 to 16 are pumps filled in by
         // step 1.
         Stage.props = new Node3D[17];

         for(int i = 0; i < 3; ++i) {
            Stage.props[i] = new FigureSprite(Stage.shipFigure, 30000);
         }

         Stage.props[0].setPose(-25000, 3000, -2000, 0, -1024, 0);
         Stage.props[1].setPose(-27000, 3500, 0, 0, -1024, 0);
         Stage.props[2].setPose(-24000, 3200, 3000, 0, -1024, 0);
         Stage.props[3] = new FigureSprite(Stage.shipHullFigure, 10000);
         // The hull is placed differently for each side; the yaw argument 1024 is the same in both
         // branches.
         if(Stage.playerSide) {
            Stage.props[3].setPose(-6000, 400, 10500, 0, 1024, 0);
         } else {
            Stage.props[3].setPose(1000, 400, -7500, 0, 1024, 0);
         }

         // Called last in step 0, so these buildings are loaded before step 1 runs.
         this.loadBuildings(new String[]{"wall", "corner", "rock", "rock_b", "turb", "cont", "bo", "light", "gun_b", "mine", "mine_back", "pump"});
      } else if(Stage.loadStep == 1) {
         // Each pump shares pumpFigure and pumpActions and faces yaw 2048; only the third argument
         // and the position differ, with 999999 used for slot 16 alone.
         Stage.props[4] = new AnimatedFigure(Stage.pumpFigure, Stage.pumpActions, 36, 800);
         Stage.props[4].setPose(4750, 0, 6000, 0, 2048, 0);
         Stage.props[5] = new AnimatedFigure(Stage.pumpFigure, Stage.pumpActions, 50, 800);
         Stage.props[5].setPose(7750, 0, 6000, 0, 2048, 0);
         Stage.props[6] = new AnimatedFigure(Stage.pumpFigure, Stage.pumpActions, 55, 800);
         Stage.props[6].setPose(-6250, 0, -3500, 0, 2048, 0);
         Stage.props[7] = new AnimatedFigure(Stage.pumpFigure, Stage.pumpActions, 45, 800);
         Stage.props[7].setPose(-4250, 0, -1000, 0, 2048, 0);
         Stage.props[8] = new AnimatedFigure(Stage.pumpFigure, Stage.pumpActions, 36, 800);
         Stage.props[8].setPose(4750, 0, 9000, 0, 2048, 0);
         Stage.props[9] = new AnimatedFigure(Stage.pumpFigure, Stage.pumpActions, 44, 800);
         Stage.props[9].setPose(-6750, 0, 5500, 0, 2048, 0);
         Stage.props[10] = new AnimatedFigure(Stage.pumpFigure, Stage.pumpActions, 80, 800);
         Stage.props[10].setPose(4250, 0, 0, 0, 2048, 0);
         Stage.props[11] = new AnimatedFigure(Stage.pumpFigure, Stage.pumpActions, 50, 800);
         Stage.props[11].setPose(7750, 0, 0, 0, 2048, 0);
         Stage.props[12] = new AnimatedFigure(Stage.pumpFigure, Stage.pumpActions, 34, 800);
         Stage.props[12].setPose(7750, 0, 9000, 0, 2048, 0);
         Stage.props[13] = new AnimatedFigure(Stage.pumpFigure, Stage.pumpActions, 32, 800);
         Stage.props[13].setPose(-6750, 0, 8500, 0, 2048, 0);
         Stage.props[14] = new AnimatedFigure(Stage.pumpFigure, Stage.pumpActions, 70, 800);
         Stage.props[14].setPose(-9250, 0, 7000, 0, 2048, 0);
         Stage.props[15] = new AnimatedFigure(Stage.pumpFigure, Stage.pumpActions, 80, 800);
         Stage.props[15].setPose(750, 0, 0, 0, 2048, 0);
         Stage.props[16] = new AnimatedFigure(Stage.pumpFigure, Stage.pumpActions, 999999, 800);
         Stage.props[16].setPose(-7750, 0, -1000, 0, 2048, 0);
         // The array sizes must match the wave builder for this side, because both builders take
         // count from views.length and write fixed indices: 14 for the A waves and 12 for the B
         // waves.
         if(Stage.playerSide) {
            Stage.startPos.set(-9500.0F, 400.0F, 11000.0F);
            Stage.startYaw = 220;
            Stage.units = new SceneView[14];
            Stage.enemyUnits = new Unit[14];
            Stage.pickups = new Formation[14];
            // The wave builder loads and parses its own file into levelData before loadLevelC4a
            // replaces levelData, so this order keeps the path nodes parsed before the next file
            // is read.
            this.buildWavesA(Stage.units, Stage.enemyUnits, Stage.playerUnits);
            this.loadLevelC4a();
         } else {
            Stage.startPos.set(0.0F, 400.0F, -11500.0F);
            Stage.startYaw = 0;
            Stage.units = new SceneView[12];
            Stage.enemyUnits = new Unit[12];
            Stage.pickups = new Formation[11];
            this.buildWavesB(Stage.units, Stage.enemyUnits, Stage.playerUnits);
            this.loadLevelC4d();
         }
      } else {
         // Final step: the arrays are allocated before loadLevel4 runs, and the fixed sizes of 79
         // sprites and 49 obstacles are what that parse step works with.
         Stage.sprites = new Node3D[79];
         Stage.obstacles = new PairPredicate[49];
         this.loadLevel4();
         // Starts from sprites[0]; each addChild result becomes the receiver for the next sprite,
         // so all 79 end up in the chain that Stage.terrain holds.
         Stage.terrain = Stage.sprites[0];

         for(int i = 1; i < Stage.sprites.length; ++i) {
            Stage.terrain = Stage.terrain.addChild(Stage.sprites[i]);
         }

         // The temporary list is dropped once terrain holds the chain.
         Stage.sprites = null;
         // Resetting here lets the next stage load begin again at step 0; this is the only path
         // that returns true.
         Stage.loadStep = 0;
         return true;
      }

      // Reached after steps 0 and 1, so a full load takes three calls: false, false, true.
      ++Stage.loadStep;
      return false;
   }

   /**
    * Stores the loaded data in the shared levelData field, then parses it; the other two level
    * loaders follow the same pattern and overwrite that field.
    */
   public final void loadLevel4() {
      levelData = mapLoader.load("/res/4.lvl");
      this.parseStage(levelData);
   }

   public final void loadLevelC4a() {
      levelData = mapLoader.load("/res/c4a.lvl");
      this.parseStage(levelData);
   }

   public final void loadLevelC4d() {
      levelData = mapLoader.load("/res/c4d.lvl");
      this.parseStage(levelData);
   }

   /**
    * Path nodes from e4a must be parsed first, because the views below index Stage.pathNodes.
    * views must have length 14 to match the hard-coded indices 0 to 13.
    */
   public final void buildWavesA(SceneView[] views, Unit[] units, Unit[] peers) {
      levelData = mapLoader.load("/res/e4a.lvl");
      Stage.parsePathNodes(levelData);

      // The first count-2 entries are walking enemies and the last two are guns; with count 14
      // that gives 12 walkers at indices 0 to 11 and guns at 12 and 13.
      int count = views.length;
      for(int i = 0; i < count - 2; ++i) {
         // Index 2 gets fat-bot hit points and index 10 walker hit points; every other walker uses
         // trooper hit points. The figure loop and the views below use the same two special
         // indices.
         if(i == 2) {
            units[i] = new Unit(250.0F, Stage.fatBotHp, 1);
         } else if(i == 10) {
            units[i] = new Unit(250.0F, Stage.walkerHp, 1);
         } else {
            units[i] = new Unit(250.0F, Stage.trooperHp, 1);
         }

         // All A-side units share the same peers array, the player units passed in.
         units[i].setPeers(peers);
      }

      // Guns use 620.0F and gunHp, unlike the 250.0F of the walkers.
      for(int i = count - 2; i < count; ++i) {
         units[i] = new Unit(620.0F, Stage.gunHp, 1);
         units[i].setPeers(peers);
      }

      // figures[i] pairs with units[i] and views[i], so the three arrays must stay aligned.
      Node3D[] figures = new Node3D[count];

      for(int i = 0; i < count - 2; ++i) {
         if(i == 2) {
            figures[i] = new FigureSprite(Stage.fatBotFigure, 1000);
         } else if(i == 10) {
            figures[i] = new FigureSprite(Stage.walkerFigure, 1000);
         } else {
            figures[i] = new FigureSprite(Stage.trooperFigure, 1000);
         }
      }

      for(int i = count - 2; i < count; ++i) {
         figures[i] = new FigureSprite(Stage.gunHeadFigure, 1000);
      }

      // Each enemy starts from its own path node. The node indices rise from 0 to 50 and come from
      // the e4a data just parsed.
      views[0] = new EnemyActor(figures[0], units[0], 1000, Stage.pathNodes[0], 4000.0F, 500L, 2000L, 10000L, Stage.trooperActions, Stage.trooperSpeeds);
      views[1] = new EnemyActor(figures[1], units[1], 1000, Stage.pathNodes[7], 4000.0F, 500L, 2000L, 10000L, Stage.trooperActions, Stage.trooperSpeeds);
      views[2] = new ShooterWave(figures[2], units[2], 1000, Stage.pathNodes[12], 3000.0F, 2000L, 3500L, 10000L, Stage.fatBotActions, Stage.fatBotSpeeds);
      views[3] = new EnemyActor(figures[3], units[3], 1000, Stage.pathNodes[16], 3000.0F, 2000L, 3500L, 10000L, Stage.trooperActions, Stage.trooperSpeeds);
      views[4] = new EnemyActor(figures[4], units[4], 1000, Stage.pathNodes[21], 5000.0F, 2000L, 3500L, 10000L, Stage.trooperActions, Stage.trooperSpeeds);
      views[5] = new EnemyActor(figures[5], units[5], 1000, Stage.pathNodes[24], 3000.0F, 2000L, 3500L, 10000L, Stage.trooperActions, Stage.trooperSpeeds);
      views[6] = new EnemyActor(figures[6], units[6], 1000, Stage.pathNodes[27], 5000.0F, 2000L, 3500L, 10000L, Stage.trooperActions, Stage.trooperSpeeds);
      views[7] = new EnemyActor(figures[7], units[7], 1000, Stage.pathNodes[32], 3000.0F, 2000L, 3500L, 10000L, Stage.trooperActions, Stage.trooperSpeeds);
      views[8] = new EnemyActor(figures[8], units[8], 1000, Stage.pathNodes[37], 3000.0F, 2000L, 3500L, 10000L, Stage.trooperActions, Stage.trooperSpeeds);
      views[9] = new EnemyActor(figures[9], units[9], 1000, Stage.pathNodes[41], 5000.0F, 2000L, 3500L, 10000L, Stage.trooperActions, Stage.trooperSpeeds);
      views[10] = new Chaser2(figures[10], units[10], 1000, Stage.pathNodes[45], 3000.0F, 2000L, 3500L, 10000L, Stage.walkerActions, Stage.walkerSpeeds);
      views[11] = new EnemyActor(figures[11], units[11], 1000, Stage.pathNodes[50], 3000.0F, 2000L, 3500L, 10000L, Stage.trooperActions, Stage.trooperSpeeds);
      // Both guns are fixed at mirrored x positions of -3000 and 3000, with the same +z direction
      // vector and explosion actions.
      views[12] = new FigureEntity(figures[12], units[12], 1000, new Vec3(-3000.0F, 400.0F, -8500.0F), new Vec3(0.0F, 0.0F, 1.0F), 4000.0F, 0L, 1L, 3000L, Stage.gunExplodeActions, 0.14F);
      views[13] = new FigureEntity(figures[13], units[13], 1000, new Vec3(3000.0F, 400.0F, -8500.0F), new Vec3(0.0F, 0.0F, 1.0F), 4000.0F, 0L, 1L, 3000L, Stage.gunExplodeActions, 0.14F);
   }

   /**
    * Builds the opposing B-side waves. views must have length 12 because indices 0 to 11 are
    * written below.
    */
   public final void buildWavesB(SceneView[] views, Unit[] units, Unit[] peers) {
      levelData = mapLoader.load("/res/e4d.lvl");
      Stage.parsePathNodes(levelData);

      int count = views.length;
      for(int i = 0; i < count - 2; ++i) {
         units[i] = new Unit(250.0F, Stage.trooperHp, 1);
      }

      for(int i = count - 2; i < count; ++i) {
         units[i] = new Unit(620.0F, Stage.gunHp, 1);
      }

      // The defenders are the first player unit plus the two guns. units[count-1] and
      // units[count-2] are indices 11 and 10 when count is 12.
      Stage.defenders = new Unit[3];
      Stage.defenders[0] = peers[0];
      Stage.defenders[1] = units[count - 1];
      Stage.defenders[2] = units[count - 2];
      // With count 12, the ten troopers at indices 0 to 9 are copied into attackers.
      Stage.attackers = new Unit[count - 2];

      for(int i = 0; i < count - 2; ++i) {
         Stage.attackers[i] = units[i];
      }

      // Troopers are given the defenders as peers and guns are given the attackers, so each group
      // is linked to the other side rather than to its own.
      for(int i = 0; i < count - 2; ++i) {
         units[i].setPeers(Stage.defenders);
      }

      for(int i = count - 2; i < count; ++i) {
         units[i].setPeers(Stage.attackers);
      }

      Node3D[] figures = new Node3D[count];

      for(int i = 0; i < count - 2; ++i) {
         figures[i] = new FigureSprite(Stage.trooperFigure, 1000);
      }

      for(int i = count - 2; i < count; ++i) {
         figures[i] = new FigureSprite(Stage.gunHeadFigure, 1000);
      }

      // Creature takes two path nodes. Troopers come in pairs that share the second node: 0 and 1
      // share node 2, 2 and 3 share node 0, and so on.
      views[0] = new Creature(figures[0], units[0], 1000, Stage.pathNodes[17], Stage.pathNodes[2], 3000.0F, 500L, 2000L, 10000L, Stage.trooperActions, Stage.trooperSpeeds);
      views[1] = new Creature(figures[1], units[1], 1000, Stage.pathNodes[18], Stage.pathNodes[2], 2000.0F, 500L, 2000L, 10000L, Stage.trooperActions, Stage.trooperSpeeds);
      views[2] = new Creature(figures[2], units[2], 1000, Stage.pathNodes[23], Stage.pathNodes[0], 4000.0F, 500L, 2000L, 10000L, Stage.trooperActions, Stage.trooperSpeeds);
      views[3] = new Creature(figures[3], units[3], 1000, Stage.pathNodes[24], Stage.pathNodes[0], 3000.0F, 500L, 2000L, 10000L, Stage.trooperActions, Stage.trooperSpeeds);
      views[4] = new Creature(figures[4], units[4], 1000, Stage.pathNodes[28], Stage.pathNodes[4], 4000.0F, 500L, 2000L, 10000L, Stage.trooperActions, Stage.trooperSpeeds);
      views[5] = new Creature(figures[5], units[5], 1000, Stage.pathNodes[29], Stage.pathNodes[4], 3000.0F, 500L, 2000L, 10000L, Stage.trooperActions, Stage.trooperSpeeds);
      views[6] = new Creature(figures[6], units[6], 1000, Stage.pathNodes[34], Stage.pathNodes[1], 4000.0F, 500L, 2000L, 10000L, Stage.trooperActions, Stage.trooperSpeeds);
      views[7] = new Creature(figures[7], units[7], 1000, Stage.pathNodes[35], Stage.pathNodes[1], 4000.0F, 500L, 2000L, 10000L, Stage.trooperActions, Stage.trooperSpeeds);
      views[8] = new Creature(figures[8], units[8], 1000, Stage.pathNodes[39], Stage.pathNodes[3], 3000.0F, 500L, 2000L, 10000L, Stage.trooperActions, Stage.trooperSpeeds);
      views[9] = new Creature(figures[9], units[9], 1000, Stage.pathNodes[40], Stage.pathNodes[3], 3000.0F, 500L, 2000L, 10000L, Stage.trooperActions, Stage.trooperSpeeds);
      // The same two fixed guns as in the A waves, at indices 10 and 11 here.
      views[10] = new FigureEntity(figures[10], units[10], 1000, new Vec3(-3000.0F, 400.0F, -8500.0F), new Vec3(0.0F, 0.0F, 1.0F), 4000.0F, 0L, 1L, 3000L, Stage.gunExplodeActions, 0.14F);
      views[11] = new FigureEntity(figures[11], units[11], 1000, new Vec3(3000.0F, 400.0F, -8500.0F), new Vec3(0.0F, 0.0F, 1.0F), 4000.0F, 0L, 1L, 3000L, Stage.gunExplodeActions, 0.14F);
   }
}
