/*
 * Builds the first stage in slices, one slice per loadNextStep call. Step 0 places four ship props
 * and loads the building set. Step 1 fills the unit, enemy and pickup arrays for the chosen side,
 * then parses that side's stage file. The last step parses the level geometry and links it into
 * the shared terrain node. Both populate methods load a path-node file first, because the actors
 * they create are anchored to entries of pathNodes.
 */
import java.io.IOException;

public final class Level1Loader extends Stage {
	
	public Level1Loader(int stageid, Unit unit, boolean playerSide, float multiplier) throws IOException {
		super(stageid, unit, playerSide, multiplier);
	}

	/**
	 * The call sequence is step 0 → false, step 1 → false, then true. The final call resets
	 * loadStep to 0, so the sequence can start over.
	 */
	public final boolean loadNextStep() throws IOException {
		if (loadStep == 0) {
			// Four slots are created: indices 0–2 hold ship figures, and index 3 gets the hull,
			// placed by side.
			props = new Node3D[4];
			for (int i = 0; i < 3; i++) {
				props[i] = new FigureSprite(Stage.shipFigure, 10000);
			}
			props[0].setPose(-25000, 3000, -2000, 0, -1024, 0);
			props[1].setPose(-27000, 3500, 0, 0, -1024, 0);
			props[2].setPose(-24000, 3200, 3000, 0, -1024, 0);
			props[3] = new FigureSprite(Stage.shipHullFigure, 10000);
			if (playerSide)
				props[3].setPose(-8500, 400, 9500, 0, 1024, 0);
			else
				props[3].setPose(4500, 400, -3500, 0, 1024, 0);
			
			String[] bldg = {	"bunk_b",
								"bunk_s",
								"wall",
								"corner",
								"bunk_m",
								"bo",
								"tub_l",
								"tub",
								"cont",
								"light",
								"gun_b",
								"tow",
								"turb",
								"rock", "rock_b"}; 
			loadBuildings(bldg);
		}
		else if (loadStep == 1) {
			if (playerSide) {
				startPos = new Vec3(-11500f, 400f, 11500f);
				startYaw = 220;
				units = new SceneView[12];
				enemyUnits = new Unit[12];
				pickups = new Formation[12];
				
				// Order matters here: populateStageA parses the path nodes its actors index, and
				// only then is the stage file parsed.
				populateStageA(units, enemyUnits, playerUnits);
				loadLevelC1a();
			}
			else {
				// Unlike the other branch, this one mutates the existing startPos in place, so
				// startPos must already be non-null.
				startPos.set(5000f, 400f, -10000f);
				startYaw = 0;
				units = new SceneView[11];
				enemyUnits = new Unit[11];
				pickups = new Formation[11];
				
				populateStageD(units, enemyUnits, playerUnits);
				loadLevelC1d();
			}
		}
		else {
			sprites = new Node3D[108];
			obstacles = new PairPredicate[87];
			
			loadLevel1();
			// The first sprite becomes the terrain root. Each later one is attached with addChild,
			// and terrain is set to whatever that call returns.
			Stage.terrain = sprites[0];

			for (int i = 1; i < sprites.length; i++) {
				Stage.terrain = Stage.terrain.addChild(this.sprites[i]);
			}
			// The sprite array is dropped once linked, so only the terrain chain keeps the nodes.
			sprites = null;
			loadStep = 0;
			return true;
		}
		loadStep++;
		return false;
	}
	
	public final void loadLevel1() {
		levelData = mapLoader.load("/res/1.lvl");
		parseStage(levelData);
	}

	
	public final void loadLevelC1a() {
		levelData = mapLoader.load("/res/c1a.lvl");
		parseStage(levelData);
	}
	
	public final void loadLevelC1d() {
		levelData = mapLoader.load("/res/c1d.lvl");
		parseStage(levelData);
	}
	
	/**
	 * Uses explicit indices 0–11, so sv, u and nodes need length 12. The first count-2 entries
	 * (10) are troopers, and the last two are guns. Every unit targets the player's units.
	 */
	public final void populateStageA(SceneView[] sv, Unit[] u, Unit[] player) {
		levelData = mapLoader.load("/res/e1a.lvl");
		parsePathNodes(levelData);
		
		int count = sv.length;
		// Troopers get speed-like value 250 and trooperHp, while guns get 620 and gunHp. All use
		// the same final argument, 1.
		for (int i = 0; i < count-2; i++) {
			u[i] = new Unit(250.0f, trooperHp, 1);
			u[i].setPeers(player);
		}
		for (int i = count-2; i < count; i++) {
			u[i] = new Unit(620.0f, gunHp, 1);
			u[i].setPeers(player);
		}
		
		Node3D[] nodes = new Node3D[count]; 
		for (int i = 0; i < count-2; i++) 
			nodes[i] = new FigureSprite(trooperFigure, 1000);
		for (int i = count-2; i < count; i++) 
			nodes[i] = new FigureSprite(gunHeadFigure, 1000);
		
		// The first two troopers use a 2000 range with 500–2000 intervals. The rest use 3000 with
		// 2000–3500. Each starts on a different path node.
		sv[0] = new EnemyActor(nodes[0], u[0], 1000, pathNodes[0], 2000f, 500L, 2000L, 10000L, trooperActions, trooperSpeeds);
		sv[1] = new EnemyActor(nodes[1], u[1], 1000, pathNodes[2], 2000f, 500L, 2000L, 10000L, trooperActions, trooperSpeeds);
		sv[2] = new EnemyActor(nodes[2], u[2], 1000, pathNodes[4], 3000f, 2000L, 3500L, 10000L, trooperActions, trooperSpeeds);
		sv[3] = new EnemyActor(nodes[3], u[3], 1000, pathNodes[7], 3000f, 2000L, 3500L, 10000L, trooperActions, trooperSpeeds);
		sv[4] = new EnemyActor(nodes[4], u[4], 1000, pathNodes[10], 3000f, 2000L, 3500L, 10000L, trooperActions, trooperSpeeds);
		sv[5] = new EnemyActor(nodes[5], u[5], 1000, pathNodes[15], 3000f, 2000L, 3500L, 10000L, trooperActions, trooperSpeeds);
		sv[6] = new EnemyActor(nodes[6], u[6], 1000, pathNodes[21], 3000f, 2000L, 3500L, 10000L, trooperActions, trooperSpeeds);
		sv[7] = new EnemyActor(nodes[7], u[7], 1000, pathNodes[28], 3000f, 2000L, 3500L, 10000L, trooperActions, trooperSpeeds);
		sv[8] = new EnemyActor(nodes[8], u[8], 1000, pathNodes[32], 3000f, 2000L, 3500L, 10000L, trooperActions, trooperSpeeds);
		sv[9] = new EnemyActor(nodes[9], u[9], 1000, pathNodes[34], 3000f, 2000L, 3500L, 10000L, trooperActions, trooperSpeeds);
		
		
		// The two guns are stationary entities at x = 1000 and x = 9000, both facing +z.
		sv[10] = new FigureEntity(nodes[10], u[10], 1000, new Vec3(1000.0f, 400.0f, 4000.0f), new Vec3(0.0f, 0.0f, 1.0f), 4000f, 0L, 1L, 3000L, gunExplodeActions, 0.14f);
		sv[11] = new FigureEntity(nodes[11], u[11], 1000, new Vec3(9000.0f, 400.0f, 4000.0f), new Vec3(0.0f, 0.0f, 1.0f), 4000f, 0L, 1L, 3000L, gunExplodeActions, 0.14f);
	}
	
	/**
	 * Uses explicit indices 0–10, so sv needs length 11. The nine troopers attack a defender group
	 * made of the player plus both guns, and the guns fire back at the troopers. Guns here get
	 * gunHp + 5.
	 */
	public final void populateStageD(SceneView[] sv, Unit[] u, Unit[] player) {
		levelData = mapLoader.load("/res/e1d.lvl");
		parsePathNodes(levelData);
		
		int count = sv.length;
		for (int i = 0; i < count-2; i++)
			u[i] = new Unit(250.0f, trooperHp, 1);
		for (int i = count-2; i < count; i++)
			u[i] = new Unit(620.0f, gunHp+5, 1); 
		
		defenders = new Unit[3];
		// Only player[0] joins the defenders. The guns are added last-first, so u[10] precedes
		// u[9].
		defenders[0] = player[0]; 
		defenders[1] = u[count-1]; 
		defenders[2] = u[count-2];
		
		// attackers holds exactly the count-2 troopers, u[0] to u[8], as the peer list for both
		// guns.
		attackers = new Unit[count-2];
		for (int i = 0; i < count-2; i++)
			attackers[i] = u[i];
		
		for (int i = 0; i < count-2; i++) {
			u[i].setPeers(defenders);
		}
		
		for (int i = count-2; i < count; i++) {
			u[i].setPeers(attackers);
		}
		
		Node3D[] nodes = new Node3D[count]; 
		for (int i = 0; i < count-2; i++) 
			nodes[i] = new FigureSprite(trooperFigure, 1000);
		for (int i = count-2; i < count; i++) 
			nodes[i] = new FigureSprite(gunHeadFigure, 1000);
		
		// Each trooper takes a start path node and a shared target node. Entries 0–4 head for
		// pathNodes[4], and entries 5–8 for pathNodes[2].
		sv[0] = new Creature(nodes[0], u[0], 1000, pathNodes[14], pathNodes[4], 3000f, 500L, 4000L, 10000L, trooperActions, trooperSpeeds);
		sv[1] = new Creature(nodes[1], u[1], 1000, pathNodes[18], pathNodes[4], 4000f, 500L, 2000L, 10000L, trooperActions, trooperSpeeds);
		sv[2] = new Creature(nodes[2], u[2], 1000, pathNodes[19], pathNodes[4], 2000f, 800L, 2000L, 10000L, trooperActions, trooperSpeeds);
		sv[3] = new Creature(nodes[3], u[3], 1000, pathNodes[22], pathNodes[4], 2000f, 500L, 4000L, 10000L, trooperActions, trooperSpeeds);
		sv[4] = new Creature(nodes[4], u[4], 1000, pathNodes[23], pathNodes[4], 4000f, 500L, 2000L, 10000L, trooperActions, trooperSpeeds);
		sv[5] = new Creature(nodes[5], u[5], 1000, pathNodes[26], pathNodes[2], 3000f, 200L, 2000L, 10000L, trooperActions, trooperSpeeds);
		sv[6] = new Creature(nodes[6], u[6], 1000, pathNodes[27], pathNodes[2], 3000f, 500L, 2000L, 10000L, trooperActions, trooperSpeeds);
		sv[7] = new Creature(nodes[7], u[7], 1000, pathNodes[31], pathNodes[2], 4000f, 500L, 2000L, 10000L, trooperActions, trooperSpeeds);
		sv[8] = new Creature(nodes[8], u[8], 1000, pathNodes[36], pathNodes[2], 4000f, 500L, 3000L, 10000L, trooperActions, trooperSpeeds);
		
		sv[9] =  new FigureEntity(nodes[9], u[9], 1000, new Vec3(1000.0f, 400.0f, 4000.0f), new Vec3(0.0f, 0.0f, 1.0f), 4000f, 0L, 1L, 3000L, gunExplodeActions, 0.14f);
		sv[10] = new FigureEntity(nodes[10], u[10], 1000, new Vec3(9000.0f, 400.0f, 4000.0f), new Vec3(0.0f, 0.0f, 1.0f), 4000f, 0L, 1L, 3000L, gunExplodeActions, 0.14f);
	}
}
