/*
 * Builds level 6 over three calls to loadNextStep, counting steps in the static Stage.loadStep.
 * Step 0 places three ships and a hull, the hull put by playerSide, and loads the building
 * figures. Step 1 sets the start point, builds the twelve-slot enemy set for the chosen side and
 * parses that side's map. Step 2 parses the main map, chains its sprites into Stage.terrain and
 * resets the counter. Side A mixes enemy types against the player units, while side B sends ten
 * troopers at the player and two guns, and the guns target the troopers.
 */
import java.io.IOException;

public final class LevelSix extends Stage {
   public LevelSix(int index, Unit unit, boolean side, float difficultyMultiplier) throws IOException {
      super(index, unit, side, difficultyMultiplier);
   }

   // Performs one loading step per call; returns true once the last step has finished.
   public final boolean loadNextStep() throws IOException {
      // loadStep is static and shared, so callers must keep calling until true is returned. The
      // last step sets it back to 0 for the next level.
      if(Stage.loadStep == 0) {
         // Slots 0 to 2 hold ships and slot 3 holds the hull.
         Stage.props = new Node3D[4];

         for(int i = 0; i < 3; ++i) {
            Stage.props[i] = new FigureSprite(Stage.shipFigure, 30000);
         }

         Stage.props[0].setPose(-25000, 3000, -2000, 0, -1024, 0);
         Stage.props[1].setPose(-27000, 3500, 0, 0, -1024, 0);
         Stage.props[2].setPose(-24000, 3200, 3000, 0, -1024, 0);
         Stage.props[3] = new FigureSprite(Stage.shipHullFigure, 10000);
         // The hull sits near each side's start: (3000, 400, -11000) beside the start at (0, 400,
         // -11000), or (-3000, 400, 6500) near (0, 400, 6000).
         if(Stage.playerSide) {
            Stage.props[3].setPose(3000, 400, -11000, 0, 1024, 0);
         } else {
            Stage.props[3].setPose(-3000, 400, 6500, 0, 1024, 0);
         }

         this.loadBuildings(new String[]{"rob_build", "rob_cyl", "rob_tank", "rob_plane", "rob_pump", "rob_seg", "rob_tub", "rock", "rock_b", "wall", "corner", "gun_b", "cont", "bo"});
      } else if(Stage.loadStep == 1) {
         if(Stage.playerSide) {
            Stage.startPos.set(0.0F, 400.0F, -11000.0F);
            // Side B's startYaw of 180 faces the opposite way from side A's 0.
            Stage.startYaw = 0;
            Stage.units = new SceneView[12];
            Stage.enemyUnits = new Unit[12];
            // Side A gets 12 pickup slots and side B gets 10.
            Stage.pickups = new Formation[12];
            // buildWavesA first parses the path nodes from its wave file, and only then does the
            // side map replace levelData.
            this.buildWavesA(Stage.units, Stage.enemyUnits, Stage.playerUnits);
            this.loadLevelC6a();
         } else {
            Stage.startPos.set(0.0F, 400.0F, 6000.0F);
            Stage.startYaw = 180;
            Stage.units = new SceneView[12];
            Stage.enemyUnits = new Unit[12];
            Stage.pickups = new Formation[10];
            this.buildWavesB(Stage.units, Stage.enemyUnits, Stage.playerUnits);
            this.loadLevelC6d();
         }
      } else {
         // Both arrays are in place before the main map is parsed.
         Stage.sprites = new Node3D[70];
         Stage.obstacles = new PairPredicate[41];
         this.loadLevel6();
         // Sprites 1 to 69 are chained onto sprite 0. terrain takes whatever addChild returns each
         // time, and the flat array is dropped afterwards.
         Stage.terrain = Stage.sprites[0];

         for(int i = 1; i < Stage.sprites.length; ++i) {
            Stage.terrain = Stage.terrain.addChild(Stage.sprites[i]);
         }

         Stage.sprites = null;
         Stage.loadStep = 0;
         return true;
      }

      // Only steps 0 and 1 reach this point; the final step returns earlier.
      ++Stage.loadStep;
      return false;
   }

   public final void loadLevel6() {
      levelData = mapLoader.load("/res/6.lvl");
      this.parseStage(levelData);
   }

   public final void loadLevelC6a() {
      levelData = mapLoader.load("/res/c6a.lvl");
      this.parseStage(levelData);
   }

   public final void loadLevelC6d() {
      levelData = mapLoader.load("/res/c6d.lvl");
      this.parseStage(levelData);
   }

   public final void buildWavesA(SceneView[] views, Unit[] units, Unit[] peers) {
      levelData = mapLoader.load("/res/e6a.lvl");
      Stage.parsePathNodes(levelData);

      // With count 12, slots 0 to 9 are walkers and slots 10 and 11 are the gun turrets.
      int count = views.length;
      for(int i = 0; i < count - 2; ++i) {
         // Slot 2 is the fat bot, 6 the walker, 8 the spider, and the other walker slots are
         // troopers. Each takes its hp from its own Stage field.
         if(i == 2) {
            units[i] = new Unit(250.0F, Stage.fatBotHp, 1);
         } else if(i == 6) {
            units[i] = new Unit(250.0F, Stage.walkerHp, 1);
         } else if(i == 8) {
            units[i] = new Unit(750.0F, Stage.spiderHp, 2);
         } else {
            units[i] = new Unit(250.0F, Stage.trooperHp, 1);
         }

         // Every enemy gets the player units as its peers.
         units[i].setPeers(peers);
      }

      for(int i = count - 2; i < count; ++i) {
         units[i] = new Unit(620.0F, Stage.gunHp, 1);
         units[i].setPeers(peers);
      }

      // The figures follow the same slot layout as the units.
      Node3D[] figures = new Node3D[count];

      for(int i = 0; i < count - 2; ++i) {
         if(i == 2) {
            figures[i] = new FigureSprite(Stage.fatBotFigure, 1000);
         } else if(i == 6) {
            figures[i] = new FigureSprite(Stage.walkerFigure, 1000);
         } else if(i == 8) {
            figures[i] = new FigureSprite(Stage.spiderFigure, 1000);
         } else {
            figures[i] = new FigureSprite(Stage.trooperFigure, 1000);
         }
      }

      for(int i = count - 2; i < count; ++i) {
         figures[i] = new FigureSprite(Stage.gunHeadFigure, 1000);
      }

      // Slot i starts at pathNodes[3*i], from 0 up to 27. Slots 0 and 1 fire at shorter intervals
      // (500 to 2000) than the rest (2000 to 3500).
      views[0] = new EnemyActor(figures[0], units[0], 1000, Stage.pathNodes[0], 4000.0F, 500L, 2000L, 10000L, Stage.trooperActions, Stage.trooperSpeeds);
      views[1] = new EnemyActor(figures[1], units[1], 1000, Stage.pathNodes[3], 4000.0F, 500L, 2000L, 10000L, Stage.trooperActions, Stage.trooperSpeeds);
      views[2] = new ShooterWave(figures[2], units[2], 1000, Stage.pathNodes[6], 3000.0F, 2000L, 3500L, 10000L, Stage.fatBotActions, Stage.fatBotSpeeds);
      views[3] = new EnemyActor(figures[3], units[3], 1000, Stage.pathNodes[9], 3000.0F, 2000L, 3500L, 10000L, Stage.trooperActions, Stage.trooperSpeeds);
      views[4] = new EnemyActor(figures[4], units[4], 1000, Stage.pathNodes[12], 5000.0F, 2000L, 3500L, 10000L, Stage.trooperActions, Stage.trooperSpeeds);
      views[5] = new EnemyActor(figures[5], units[5], 1000, Stage.pathNodes[15], 3000.0F, 2000L, 3500L, 10000L, Stage.trooperActions, Stage.trooperSpeeds);
      views[6] = new Chaser2(figures[6], units[6], 1000, Stage.pathNodes[18], 5000.0F, 2000L, 3500L, 10000L, Stage.walkerActions, Stage.walkerSpeeds);
      views[7] = new EnemyActor(figures[7], units[7], 1000, Stage.pathNodes[21], 3000.0F, 2000L, 3500L, 10000L, Stage.trooperActions, Stage.trooperSpeeds);
      views[8] = new Chaser(figures[8], units[8], 1000, Stage.pathNodes[24], 3000.0F, 2000L, 3500L, 10000L, Stage.spiderActions, Stage.spiderSpeeds);
      views[9] = new EnemyActor(figures[9], units[9], 1000, Stage.pathNodes[27], 5000.0F, 2000L, 3500L, 10000L, Stage.trooperActions, Stage.trooperSpeeds);
      // The turrets stand at x = ±3000, z = 4000 and face +Z. They get gunExplodeActions as die
      // actions, so Actor makes them aim and fire, turning at 0.14.
      views[10] = new FigureEntity(figures[10], units[10], 1000, new Vec3(-3000.0F, 400.0F, 4000.0F), new Vec3(0.0F, 0.0F, 1.0F), 4000.0F, 0L, 1L, 3000L, Stage.gunExplodeActions, 0.14F);
      views[11] = new FigureEntity(figures[11], units[11], 1000, new Vec3(3000.0F, 400.0F, 4000.0F), new Vec3(0.0F, 0.0F, 1.0F), 4000.0F, 0L, 1L, 3000L, Stage.gunExplodeActions, 0.14F);
   }

   public final void buildWavesB(SceneView[] views, Unit[] units, Unit[] peers) {
      levelData = mapLoader.load("/res/e6d.lvl");
      Stage.parsePathNodes(levelData);

      int count = views.length;
      for(int i = 0; i < count - 2; ++i) {
         units[i] = new Unit(250.0F, Stage.trooperHp, 1);
      }

      for(int i = count - 2; i < count; ++i) {
         // Side B's guns get 5 more hp than side A's.
         units[i] = new Unit(620.0F, Stage.gunHp + 5, 1);
      }

      // The defenders are the first player unit and both guns, and the attackers are the ten
      // troopers. Each group gets the other as its peers.
      Stage.defenders = new Unit[3];
      Stage.defenders[0] = peers[0];
      Stage.defenders[1] = units[count - 1];
      Stage.defenders[2] = units[count - 2];
      Stage.attackers = new Unit[count - 2];

      for(int i = 0; i < count - 2; ++i) {
         Stage.attackers[i] = units[i];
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

      for(int i = 0; i < count - 2; ++i) {
         // Trooper i starts at pathNodes[20+i] and takes pathNodes[0] or [1] by parity, with range
         // 3000 when i is even and 4000 when odd. For i = 3 that is pathNodes[23], pathNodes[1]
         // and range 4000.
         views[i] = new Creature(figures[i], units[i], 1000, Stage.pathNodes[20 + i], Stage.pathNodes[i & 1], 3000.0F + 1000.0F * (i % 2), 500L, 2000L, 10000L, Stage.trooperActions, Stage.trooperSpeeds);
      }

      // The turrets are placed exactly as on side A.
      views[10] = new FigureEntity(figures[10], units[10], 1000, new Vec3(-3000.0F, 400.0F, 4000.0F), new Vec3(0.0F, 0.0F, 1.0F), 4000.0F, 0L, 1L, 3000L, Stage.gunExplodeActions, 0.14F);
      views[11] = new FigureEntity(figures[11], units[11], 1000, new Vec3(3000.0F, 400.0F, 4000.0F), new Vec3(0.0F, 0.0F, 1.0F), 4000.0F, 0L, 1L, 3000L, Stage.gunExplodeActions, 0.14F);
   }
}
