/*
 * Loads one mission stage over three calls to loadNextStep, using the shared counter
 * Stage.loadStep. Step 0 places the props and loads the building models. Step 1 creates the units
 * and their scene views for the player's side. The third call builds the scenery, merges every
 * sprite into Stage.terrain, resets the counter and returns true. Each unit builder parses a
 * path-node file before it indexes Stage.pathNodes, so that parse must come first. Nearly all
 * results go into static Stage fields that other code reads.
 */
import java.io.IOException;

public final class MissionLevel extends Stage {

	/**
	 * The constructor only forwards to Stage; the level itself is built by repeated loadNextStep
	 * calls.
	 */
	public MissionLevel(int stageIndex, Unit unit, boolean side, float difficultyMultiplier) throws IOException {
		super(stageIndex, unit, side, difficultyMultiplier);
	}

	// ================================================================
	// Завантаження рівня
	// ================================================================

	// Покрокове завантаження; повертає true, коли всі кроки виконано
	public final boolean loadNextStep() throws IOException {
		// Callers must keep calling until this returns true. Steps 0 and 1 fall through to the
		// increment at the end, and the third call takes the scenery branch.
		if (Stage.loadStep == 0) {
			// --- Крок 0: фігури на сцені ---
			int totalCraft = Stage.targetCount = Stage.aliveCount = 4;

			Stage.props = new Node3D[totalCraft];

			// The loop stops one short, so it fills only slots 0..2 with FigureSprite; slot 3
			// (totalCraft - 1) gets the animated figure below.
			for (int i = 0; i < totalCraft - 1; i++) {
				Stage.props[i] = new FigureSprite(Stage.shipFigure, 30000);
			}

			Stage.props[0].setPose(-25000, 3000, -2000, 0, -1024, 0);
			Stage.props[1].setPose(-27000, 3500, 0, 0, -1024, 0);
			Stage.props[2].setPose(-24000, 3200, 3000, 0, -1024, 0);

			// --- Анімована фігура ---
			Stage.props[totalCraft - 1] = new AnimatedFigure(Stage.shipHullFigure, Stage.boostActions, 22, 10000);
			Stage.props[totalCraft - 1].setPose(-8000, 400, 3500, 0, 1024, 0);

			// --- Моделі об'єктів ---
			loadBuildings(new String[]{"radar", "module", "rock", "rock_b", "cont", "bo", "corner", "wall", "tank_t", "tank_b"});

		} else if (Stage.loadStep != 1) {
			// --- Останній крок: декорації ---
			Stage.sprites = new Node3D[139];
			// Both arrays are allocated before loadLevel2, and the merge loop below reads sprites
			// right after it.
			Stage.obstacles = new PairPredicate[62];

			loadLevel2();

			// Об'єднуємо декорації в одну групу
			Stage.terrain = Stage.sprites[0];
			// Folds the sprites into one chain. terrain starts as sprites[0], and each addChild
			// result becomes the new terrain, so 139 sprites take 138 addChild calls.
			for (int n = 1; n < Stage.sprites.length; n++) {
				Stage.terrain = Stage.terrain.addChild(Stage.sprites[n]);
			}
			// After the merge only terrain holds the scenery nodes.
			Stage.sprites = null;

			// Resets the counter so the next level load starts again at step 0; this branch
			// returns before the increment.
			Stage.loadStep = 0;
			return true;
		} else {
			// --- Крок 1: юніти; набір залежить від сторони гравця ---
			if (Stage.playerSide) {
				// Both sides use the same start position and yaw. They differ in pickup count (17
				// against 14), in the builder method and in the level file loaded afterwards.
				Stage.startPos.set(-11000, 400, 2500);
				Stage.startYaw = -90;

				// Створюємо юнітів і їх зображення
				final int nUnits = 18, nPickups = 17;

				// units and enemyUnits must have the same length, because the builder takes
				// totalUnits from images.length and fills both arrays with the same index k.
				Stage.units = new SceneView[nUnits];
				Stage.enemyUnits = new Unit[nUnits];
				Stage.pickups = new Formation[nPickups];

				buildStageA(Stage.units, Stage.enemyUnits, Stage.playerUnits);
				loadLevelC2A();
			
			} else {
				Stage.startPos.set(-11000, 400, 2500);
				Stage.startYaw = -90;

				// Створюємо юнітів і їх зображення
				final int nUnits = 18, nPickups = 14;

				Stage.units = new SceneView[nUnits];
				Stage.enemyUnits = new Unit[nUnits];
				Stage.pickups = new Formation[nPickups];

				buildStageB(Stage.units, Stage.enemyUnits, Stage.playerUnits);
				loadLevelC2D();
			}
		}
		
		// The first call ends with loadStep 1 and the second with loadStep 2, and both return
		// false.
		Stage.loadStep++;
		return false;
	}

	// ================================================================
	// Завантаження окремих рівнів
	// ================================================================

	public final void loadLevel2() {

		// levelData is a field that each loader overwrites before passing it to parseStage.
		levelData = mapLoader.load("/res/2.lvl");
		parseStage(levelData);
	}

	public final void loadLevelC2A() {

		levelData = mapLoader.load("/res/c2a.lvl");
		parseStage(levelData);
	}

	public final void loadLevelC2D() {

		levelData = mapLoader.load("/res/c2d.lvl");
		parseStage(levelData);
	}

	/**
	 * Parses e2a.lvl into path nodes, then fills 18 entries: indices 0..13 become moving enemies
	 * and 14..17 stationary units with markers. The explicit assignments up to index 17 need
	 * images, units and sprites of length 18.
	 */
	public final void buildStageA(SceneView[] images, Unit[] units, Unit[] player) {

		levelData = mapLoader.load("/res/e2a.lvl");
		Stage.parsePathNodes(levelData);

		final int totalUnits = images.length;

		// Створюємо юнітів
		for (int k = 0; k < totalUnits - 4; k++) {
			// Index 12 gets walker HP here and the walker figure below, matching the Chaser2 at
			// images[12]; every other moving unit is a trooper.
			if (k == 12) {
				units[k] = new Unit(250, Stage.walkerHp, 1);
			} else {
				units[k] = new Unit(250, Stage.trooperHp, 1);
			}
			units[k].setPeers(player);
		}

		// The last four units use different constructor values (550, radarHp) and, like the others
		// on this side, take the player's units as peers.
		for (int k = totalUnits - 4; k < totalUnits; k++) {
			units[k] = new Unit(550, Stage.radarHp, 1);
			units[k].setPeers(player);
		}

		// Створюємо 3D-зображення
		Node3D[] sprites = new Node3D[totalUnits];

		for (int k = 0; k < totalUnits - 4; k++) {
			if (k == 12) {
				sprites[k] = new FigureSprite(Stage.walkerFigure, 1000);
			} else {
				sprites[k] = new FigureSprite(Stage.trooperFigure, 1000);
			}
		}

		for (int k = totalUnits - 4; k < totalUnits; k++) {
			sprites[k] = new BoxMesh(TextureBank.patternTexture, 0, 0, 64, 64, 250, 400,  0, 0, 0, 64);
		}

		// One marker per stationary unit; markers[i] goes to images[14 + i].
		Indicator[] markers = new Indicator[4];

		for (int i = 0; i < 4; i++) {
			markers[i] = new Indicator(TextureBank.tilesAlt[0], 128, 128, 191, 191, 1000, 1000, 0, 0, 0, 64);
		}

		// Прив'язуємо юнітів і зображення до позицій в декораціях
		images[0]  = new EnemyActor(sprites[0]	, units[0]	,  1000, Stage.pathNodes[0]	, 3000.0F , 500L, 2000L,  10000L, Stage.trooperActions	, Stage.trooperSpeeds);
		images[1]  = new EnemyActor(sprites[1]	, units[1]	,  1000, Stage.pathNodes[4]	, 3000.0F , 500L, 2000L,  10000L, Stage.trooperActions	, Stage.trooperSpeeds);
		images[2]  = new EnemyActor(sprites[2]	, units[2]	,  1000, Stage.pathNodes[8]	, 4000.0F , 2000L, 3500L,  6000L, Stage.trooperActions	, Stage.trooperSpeeds);
		images[3]  = new EnemyActor(sprites[3]	, units[3]	,  1000, Stage.pathNodes[11]	, 3000.0F , 2000L, 3500L,  10000L, Stage.trooperActions	, Stage.trooperSpeeds);
		images[4]  = new EnemyActor(sprites[4]	, units[4]	,  1000, Stage.pathNodes[12]	, 4000.0F , 2000L, 3500L,  5000L, Stage.trooperActions	, Stage.trooperSpeeds);
		images[5]  = new EnemyActor(sprites[5]	, units[5]	,  1000, Stage.pathNodes[17]	, 5000.0F , 2000L, 3500L,  10000L, Stage.trooperActions	, Stage.trooperSpeeds);
		images[6]  = new EnemyActor(sprites[6]	, units[6]	,  1000, Stage.pathNodes[22]	, 3000.0F , 2000L, 3500L,  7000L, Stage.trooperActions	, Stage.trooperSpeeds);
		images[7]  = new EnemyActor(sprites[7]	, units[7]	,  1000, Stage.pathNodes[26]	, 3000.0F , 2000L, 3500L,  10000L, Stage.trooperActions	, Stage.trooperSpeeds);
		images[8]  = new EnemyActor(sprites[8]	, units[8]	,  1000, Stage.pathNodes[30]	, 2000.0F , 2000L, 3500L,  10000L, Stage.trooperActions	, Stage.trooperSpeeds);
		images[9]  = new EnemyActor(sprites[9]	, units[9]	,  1000, Stage.pathNodes[34]	, 3000.0F , 2000L, 3500L,  10000L, Stage.trooperActions	, Stage.trooperSpeeds);
		images[10] = new EnemyActor(sprites[10] , units[10] ,  1000, Stage.pathNodes[38]	, 3000.0F , 2000L, 3500L,  8000L, Stage.trooperActions	, Stage.trooperSpeeds);
		images[11] = new EnemyActor(sprites[11] , units[11] ,  1000, Stage.pathNodes[42]	, 4000.0F , 2000L, 3500L,  3000L, Stage.trooperActions	, Stage.trooperSpeeds);
		images[12] = new Chaser2(sprites[12] 	, units[12] ,  1000, Stage.pathNodes[45]	, 3000.0F , 2000L, 3500L,  10000L, Stage.walkerActions	, Stage.walkerSpeeds);
		images[13] = new EnemyActor(sprites[13] , units[13] ,  1000, Stage.pathNodes[47]	, 3000.0F , 2000L, 3500L,  8000L, Stage.trooperActions	, Stage.trooperSpeeds);
		// The four stationary units sit at fixed world points, one in each X/Z quadrant: (-6500,
		// 7000), (-7500, -5250), (7000, -7750), (7250, 6010).
		images[14] = new TimedActor(sprites[14], units[14], 250,  new Vec3(-6500.0F, 250.0F, 7000.0F), markers[0]);
		images[15] = new TimedActor(sprites[15], units[15], 250,  new Vec3(-7500.0F, 250.0F, -5250.0F), markers[1]);
		images[16] = new TimedActor(sprites[16], units[16], 250,  new Vec3(7000.0F, 250.0F, -7750.0F), markers[2]);
		images[17] = new TimedActor(sprites[17], units[17], 250,  new Vec3(7250.0F, 250.0F, 6010.0F), markers[3]);
	}

	// Створює юнітів і їх зображення у декораціях та встановлює їх позиції
	public final void buildStageB(SceneView[] images, Unit[] units, Unit[] player) {

		// Same layout as side A, but with the path nodes from e2d.lvl and every moving unit a
		// trooper.
		levelData = mapLoader.load("/res/e2d.lvl");
		Stage.parsePathNodes(levelData);

		final int totalUnits = images.length;

		// Створюємо юнітів
		for (int k = 0; k < totalUnits - 4; k++) {
			units[k] = new Unit(250, Stage.trooperHp, 1);
		}

		for (int k = totalUnits - 4; k < totalUnits; k++) {
			// On this side the stationary units get radarHp + 10.
			units[k] = new Unit(550, Stage.radarHp + 10, 1);
		}

		// Гравець
		Stage.defenders = new Unit[5];
		// defenders holds player[0] and then the four stationary units in reverse order; with 18
		// units that is indices 17, 16, 15, 14.
		Stage.defenders[0] = player[0];

		// Останні чотири юніти
		Stage.defenders[1] = units[totalUnits - 1];
		Stage.defenders[2] = units[totalUnits - 2];
		Stage.defenders[3] = units[totalUnits - 3];
		Stage.defenders[4] = units[totalUnits - 4];

		// Копія решти юнітів
		Stage.attackers = new Unit[totalUnits - 4];
		// attackers holds references to the 14 moving units, the same objects as in units.
		for (int mech = 0; mech < totalUnits - 4; mech++) {
			Stage.attackers[mech] = units[mech];
		}

		// Only the moving units get peers here, namely the defenders; the stationary units get
		// none on this side.
		for (int j = 0; j < totalUnits - 4; j++) {
			units[j].setPeers(Stage.defenders);
		}

		// Створюємо 3D-зображення
		Node3D[] sprites = new Node3D[totalUnits];

		for (int k = 0; k < totalUnits - 4; k++) {
			sprites[k] = new FigureSprite(Stage.trooperFigure, 1000);
		}

		for (int k = totalUnits - 4; k < totalUnits; k++) {
			sprites[k] = new BoxMesh(TextureBank.patternTexture, 0, 0, 64, 64, 250, 400,  0, 0, 0, 64);
		}

		Indicator[] markers = new Indicator[4];

		for (int i = 0; i < 4; i++) {
			markers[i] = new Indicator(TextureBank.tilesAlt[0], 128, 128, 191, 191, 1000, 1000, 0, 0, 0, 64);
		}

		// Прив'язуємо юнітів і зображення до позицій в декораціях
		int k = 0;
		// Creature takes two path nodes per actor, for example 35 and 19 for the first. The
		// highest index used is 55, so e2d.lvl must yield at least 56 nodes. Incrementing k after
		// each line keeps images, sprites and units aligned.
		images[k] = new Creature(sprites[k], units[k], 1000, Stage.pathNodes[35], Stage.pathNodes[19], 4000.0F, 2000L, 3500L, 5000L, Stage.trooperActions, Stage.trooperSpeeds);
		k++;
		images[k] = new Creature(sprites[k], units[k], 1000, Stage.pathNodes[37], Stage.pathNodes[15], 3000.0F, 2000L, 3500L, 7000L, Stage.trooperActions, Stage.trooperSpeeds);
		k++;
		images[k] = new Creature(sprites[k], units[k], 1000, Stage.pathNodes[38], Stage.pathNodes[15], 3000.0F, 2000L, 3500L, 10000L, Stage.trooperActions, Stage.trooperSpeeds);
		k++;
		images[k] = new Creature(sprites[k], units[k], 1000, Stage.pathNodes[40], Stage.pathNodes[12], 3000.0F, 2000L, 3500L, 10000L, Stage.trooperActions, Stage.trooperSpeeds);
		k++;
		images[k] = new Creature(sprites[k], units[k], 1000, Stage.pathNodes[41], Stage.pathNodes[12], 3000.0F, 2000L, 3500L, 10000L, Stage.trooperActions, Stage.trooperSpeeds);
		k++;
		images[k] = new Creature(sprites[k], units[k], 1000, Stage.pathNodes[43], Stage.pathNodes[8], 3000.0F, 2000L, 3500L,  8000L, Stage.trooperActions, Stage.trooperSpeeds);
		k++;
		images[k] = new Creature(sprites[k], units[k], 1000, Stage.pathNodes[44], Stage.pathNodes[8], 4000.0F, 2000L, 3500L,  3000L, Stage.trooperActions, Stage.trooperSpeeds);
		k++;
		images[k] = new Creature(sprites[k], units[k], 1000, Stage.pathNodes[46], Stage.pathNodes[5], 3000.0F, 2000L, 3500L,  10000L, Stage.trooperActions, Stage.trooperSpeeds);
		k++;
		images[k] = new Creature(sprites[k], units[k], 1000, Stage.pathNodes[47], Stage.pathNodes[5], 3000.0F, 2000L, 3500L,  8000L, Stage.trooperActions, Stage.trooperSpeeds);
		k++;
		images[k] = new Creature(sprites[k], units[k], 1000, Stage.pathNodes[49], Stage.pathNodes[4], 3000.0F, 500L, 2000L,  10000L, Stage.trooperActions, Stage.trooperSpeeds);
		k++;
		images[k] = new Creature(sprites[k], units[k], 1000, Stage.pathNodes[51], Stage.pathNodes[26], 4000.0F, 2000L, 3500L,  6000L, Stage.trooperActions, Stage.trooperSpeeds);
		k++;
		images[k] = new Creature(sprites[k], units[k], 1000, Stage.pathNodes[52], Stage.pathNodes[26], 3000.0F, 2000L, 3500L,  10000L, Stage.trooperActions, Stage.trooperSpeeds);
		k++;
		images[k] = new Creature(sprites[k], units[k], 1000, Stage.pathNodes[54], Stage.pathNodes[29], 4000.0F, 2000L, 3500L,  5000L, Stage.trooperActions, Stage.trooperSpeeds);
		k++;
		images[k] = new Creature(sprites[k], units[k], 1000, Stage.pathNodes[55], Stage.pathNodes[29], 5000.0F, 2000L, 3500L,  10000L, Stage.trooperActions, Stage.trooperSpeeds);
		k++;
		// The positions and markers match side A.
		images[k] = new TimedActor(sprites[k], units[k],  250,  new Vec3(-6500.0F, 250.0F, 7000.0F), markers[0]);
		k++;
		images[k] = new TimedActor(sprites[k], units[k], 250,  new Vec3(-7500.0F, 250.0F, -5250.0F), markers[1]);
		k++;
		images[k] = new TimedActor(sprites[k], units[k], 250,  new Vec3(7000.0F, 250.0F, -7750.0F), markers[2]);
		k++;
		images[k] = new TimedActor(sprites[k], units[k], 250,  new Vec3(7250.0F, 250.0F, 6010.0F), markers[3]);
	}
}
