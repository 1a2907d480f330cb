/*
 * Player movement and camera control built on a Unit whose pose transform is shared, not copied.
 * Movement steps check the attached stage for collisions before they move. updateAll rebuilds the
 * camera view from that transform each tick. Most combat queries pass straight through to the
 * body. attachStage must run before collectPickup or isAtEdge, which use the stage without a null
 * check.
 */
import com.mascotcapsule.micro3d.v3.AffineTrans;
import com.mascotcapsule.micro3d.v3.Effect3D;
import com.mascotcapsule.micro3d.v3.Graphics3D;
import com.mascotcapsule.micro3d.v3.Util3D;

public final class UnitMotion {
	/**
	 * The twelve steps sum to zero, so a full wobble cycle ends at the starting height.
	 */
	private static final float[] WOBBLE_STEPS = {
		2f, 4f, 6f, 
		-6f, -4f, -2f,
	    -2f, -4f, -6f,
		6f, 4f, 2f, };
	private static final int[] WOBBLE_OFFSETS = {1,2,3,2,1,0,-1,-2,-3,-2,-1,0};

	public Unit body;
	public RenderState camera;
	
	private Stage stage;
	
	private Transform3D transform;
	private AffineTrans affine;
	private Vec3 tempVector;
	
	private float turnDivisor;
	private boolean[] turnFlags;
	
	private int wobbleIndex;

	private int bobTimer;
	
	public UnitMotion(Unit unit, RenderState state) {
		body = unit;
		camera = state;
		transform = body.pose;
		affine = new AffineTrans();
		tempVector = new Vec3();
		wobbleIndex = 0;
		turnFlags = new boolean[]{true, true};
		resetTurn();
	}
	
	public final void attachStage(Stage newStage) {
		stage = newStage;
		// Places the unit at the stage's start position and yaw, then targets that stage's enemy
		// units.
		transform.setPositionFrom(stage.getStartPos(tempVector));
		transform.setAngles(0, stage.getStartYaw(), 0);
		body.setPeers(stage.getEnemyUnits());
	}
	
	public final boolean isBlocked(Vec3 dir, long dt) {
		if (stage != null) {
			// The probe point lies 2 × dir × dt ahead in the horizontal plane, with y forced to 0.
			// The same vector is passed as both arguments.
			tempVector.x = (transform.posX + 2f * dir.x * dt );
			tempVector.y = 0f;
			tempVector.z = (transform.posZ + 2f * dir.z * dt ) ;
			return stage.checkHit(tempVector, tempVector);
		}
		return false;
	}
	
	public final int collectPickup() {
		return stage.collectPickup(this, transform.getPosition(tempVector));
	}
	
	public final boolean isAtEdge() {
		return stage.alarmFlag;
	}
	
	public final boolean isDead() {
		if (getHealth() == 0)
			return true;
		else
			return false;
	}
	
	public final void fire(int weapon, long dt) {
		body.fire(weapon, dt, false);
	}
	
	public final int getAmmo(int weapon) {
		return body.getAmmo(weapon);
	}
	
	public final String formatAmmo(int weapon) {
		int ammo = getAmmo(weapon);
		// Pads to three digits: 7 becomes "007", 42 becomes "042", and 123 is returned unchanged.
		if (ammo < 10)
			return "00" + Integer.toString(ammo);
		if (ammo < 100)
			return "0" + Integer.toString(ammo);
		return Integer.toString(ammo);
	}
	
	public final void setWeapon(Spawner spawner, int index) {
		body.setWeapon(spawner, index);
	}

	public final void setWeapons(Spawner[] spawners, int index) {
		body.setWeapons(spawners, index);
	}
	
	public final void setOwned(int weapon, boolean owned) {
		body.setOwned(weapon, owned);
	}
	
	public final boolean heal(int amount) {
		return body.heal(amount);
	}
	
	public final int getHealth() {
		return body.hp;
	}
	
	public final int getHitIndex(int weapon) {
		return body.getHitIndex(weapon);
	}
	
	public final boolean hasWeapon(int weapon) {
		return body.hasWeapon(weapon);
	}
	
	public final boolean addAmmo(int amount, int weapon) {
		return body.addAmmo(amount, weapon);
	}
	

	
	public final void renderHitEffect(long dt, int weapon, RenderState state,
			Graphics3D g3d, Effect3D e3d) {
		body.advance(dt, weapon);
		body.weapons[weapon][0].listener.render(state, g3d, e3d);
	}
	
	public final void setAlive(boolean alive) {
		body.alive = alive;
	}
	
	public final void updateAll(long dt) {
		transform.updateMatrixNegated();
		camera.viewTrans = transform.toAffine(affine);
		body.tick(dt);
		// Only a health of exactly 0 counts as dead. A dead unit then sinks and tilts on each
		// update.
		if (isDead()) {
			applyGravity(dt);
		}
	}
	
	public final void resetTurn() {
		turnDivisor = 60f;
		turnFlags[0] = (turnFlags[1] = true);
	}
	
	public final void wobble() {
		transform.translate(0f, WOBBLE_STEPS[this.wobbleIndex++], 0f);
		if (wobbleIndex >= WOBBLE_STEPS.length)
			wobbleIndex = 0;
		return;
	}

	public final int getWobbleOffset() {
		// Read after wobble() has advanced the index, so it reflects the next step.
		return WOBBLE_OFFSETS[wobbleIndex];
	}
	
	public final void turnLeft(long t) {
		// A right turn clears turnFlags[1], so the first left turn after it restarts at the slow
		// divisor of 60.
		if (!turnFlags[1]){
			resetTurn();
		}
		transform.rotate(0f,	(-t) / turnDivisor, 0f);
		if (turnDivisor >= 13f) {
			// Turning speeds up while held. The divisor goes 60, 51, 43.35 and onward, and stops
			// shrinking at about 11.8, the first value below 13.
			turnDivisor = (turnDivisor * 0.85f);
		}
		turnFlags[0] = false;
	}
	
	public final void turnRight(long t) {
		if (!turnFlags[0]){
			resetTurn();
		}
		transform.rotate(0f, (t) / turnDivisor, 0f);
		if (turnDivisor >= 13f) {
			turnDivisor = (turnDivisor * 0.85f);
		}
		turnFlags[1] = false;
		return;
	}
	
	public final void moveForward(long t) {
		tempVector.set(transform.m02, transform.m12, transform.m22);
		if (!this.isBlocked(tempVector, t))
			transform.moveForward(t);
	}
	
	public final void moveBackward(long t) {
		tempVector.set(transform.m02, transform.m12, transform.m22);
		// The collision probe uses -t, so it checks behind the unit before any backward step.
		if (!this.isBlocked(tempVector, -t))
			transform.moveForward(-t);
	}
	
	public final void strafeLeft(long t) {
		tempVector.set(transform.m00, transform.m01, transform.m02);
		if (!this.isBlocked(tempVector, -t))
			transform.moveRight(-t);
	}
	
	public final void strafeRight(long t) {
		tempVector.set(transform.m00, transform.m01, transform.m02);
		if (!this.isBlocked(tempVector, t))
			transform.moveRight(t);
	}
	
	private void applyGravity(long dt) {
		// Sinks by dt per tick until y is no more than 100. Separately, it rolls until angleZ
		// reaches 85.
		if (transform.getPosition(tempVector).y > 100.0f) 
			transform.translate(0f, -dt, 0f);
		if (transform.angleZ < 85.0f)
			transform.rotate(0f, 0f, (dt / 5L));
	}
	
	public final boolean bounce(long t) {
		bobTimer = (int) (bobTimer+t);
		// integer division of the fixed-point sine
		transform.translate(0f, Util3D.sin(bobTimer * (16)) / 256, 0f);
		// Once more than 500 has accumulated, y is snapped back to 400 and the timer is cleared.
		// The false return ends the bounce.
		if (bobTimer > 500) {
			tempVector = transform.getPosition(tempVector);
			tempVector.y = 400f;
			transform.setPositionFrom(tempVector);
			bobTimer = 0;
			return false;
		}
		return true;
	}
	
}
