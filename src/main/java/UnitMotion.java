import com.mascotcapsule.micro3d.v3.AffineTrans;
import com.mascotcapsule.micro3d.v3.Effect3D;
import com.mascotcapsule.micro3d.v3.Graphics3D;
import com.mascotcapsule.micro3d.v3.Util3D;

public final class UnitMotion {
	private static final float[] WOBBLE_STEPS = {
		2f, 4f, 6f, 
		-6f, -4f, -2f,
	    -2f, -4f, -6f,
		6f, 4f, 2f, };
	private static final int[] WOBBLE_OFFSETS = {1,2,3,2,1,0,-1,-2,-3,-2,-1,0};

	public Unit body;
	public RenderState pose;
	
	private Stage stage;
	
	private Transform3D transform;
	private AffineTrans affine;
	private Vec3 tempVector;
	
	private float gravityTimer;
	private boolean[] jumpFlags;
	
	private int wobbleIndex;

	private int bobTimer;
	
	public UnitMotion(Unit unit, RenderState state) {
		body = unit;
		pose = state;
		transform = body.pose;
		affine = new AffineTrans();
		tempVector = new Vec3();
		wobbleIndex = 0;
		jumpFlags = new boolean[]{true, true};
		resetJump();
	}
	
	public final void attachStage(Stage newStage) {
		stage = newStage;
		transform.setPositionFrom(stage.getCamera(tempVector));
		transform.setAngles(0, stage.getStageTimer(), 0);
		body.setPeers(stage.getEnemyUnits());
	}
	
	public final boolean tryMove(Vec3 dir, long dt) {
		if (stage != null) {
			tempVector.x = (transform.posX + 2f * dir.x * dt );
			tempVector.y = 0f;
			tempVector.z = (transform.posZ + 2f * dir.z * dt ) ;
			return stage.checkHit(tempVector, tempVector);
		}
		return false;
	}
	
	public final int getStageState() {
		return stage.findTarget(this, transform.getPosition(tempVector));
	}
	
	public final boolean isStageReady() {
		return stage.alarmFlag;
	}
	
	public final boolean isFinished() {
		if (getMotionCount() == 0)
			return true;
		else
			return false;
	}
	
	public final void updateMotion(int motionID, long dt) {
		body.fire(motionID, dt, false);
	}
	
	public final int getMotionValue(int motionID) {
		return body.getAmmo(motionID);
	}
	
	public final String formatValue(int motionID) {
		int a = getMotionValue(motionID);
		if (a < 10)
			return "00" + Integer.toString(a);
		if (a < 100)
			return "0" + Integer.toString(a);
		return Integer.toString(a);
	}
	
	public final void setFrame(Spawner spawner, int targetFrame) {
		body.setWeapon(spawner, targetFrame);
	}

	public final void setFrames(Spawner[] frames, int index) {
		body.setWeapons(frames, index);
	}
	
	public final void setPlaying(int motionID, boolean playing) {
		body.setOwned(motionID, playing);
	}
	
	public final boolean isMotionActive(int motionID) {
		return body.heal(motionID);
	}
	
	public final int getMotionCount() {
		return body.hp;
	}
	
	public final int getMotionState(int motionID) {
		return body.getHitIndex(motionID);
	}
	
	public final boolean checkFlag(int motionID) {
		return body.hasWeapon(motionID);
	}
	
	public final boolean checkMotion(int motionID, int targetFrame) {
		return body.addAmmo(motionID, targetFrame);
	}
	

	
	public final void renderPart(long dt, int flagID, RenderState state,
			Graphics3D g3d, Effect3D e3d) {
		body.advance(dt, flagID);
		body.weapons[flagID][0].listener.render(state, g3d, e3d);
	}
	
	public final void setFlagVisible(boolean visible) {
		body.alive = visible;
	}
	
	public final void updateAll(long dt) {
		transform.updateMatrixNegated();
		pose.viewTrans = transform.toAffine(affine);
		body.tick(dt);
		if (isFinished()) {
			applyGravity(dt);
		}
	}
	
	public final void resetJump() {
		gravityTimer = 60f;
		jumpFlags[0] = (jumpFlags[1] = true);
	}
	
	public final void wobble() {
		transform.translate(0f, WOBBLE_STEPS[this.wobbleIndex++], 0f);
		if (wobbleIndex >= WOBBLE_STEPS.length)
			wobbleIndex = 0;
		return;
	}

	public final int getWobbleOffset() {
		return WOBBLE_OFFSETS[wobbleIndex];
	}
	
	public final void jumpUp(long t) {
		if (!jumpFlags[1]){
			resetJump();
		}
		transform.rotate(0f,	(-t) / gravityTimer, 0f);
		if (gravityTimer >= 13f) {
			gravityTimer = (gravityTimer * 0.85f);
		}
		jumpFlags[0] = false;
	}
	
	public final void jumpDown(long t) {
		if (!jumpFlags[0]){
			resetJump();
		}
		transform.rotate(0f, (t) / gravityTimer, 0f);
		if (gravityTimer >= 13f) {
			gravityTimer = (gravityTimer * 0.85f);
		}
		jumpFlags[1] = false;
		return;
	}
	
	public final void moveForward(long t) {
		tempVector.set(transform.m02, transform.m12, transform.m22);
		if (!this.tryMove(tempVector, t))
			transform.moveForward(t);
	}
	
	public final void moveBackward(long t) {
		tempVector.set(transform.m02, transform.m12, transform.m22);
		if (!this.tryMove(tempVector, -t))
			transform.moveForward(-t);
	}
	
	public final void turnLeft(long t) {
		tempVector.set(transform.m00, transform.m01, transform.m02);
		if (!this.tryMove(tempVector, -t))
			transform.moveRight(-t);
	}
	
	public final void turnRight(long t) {
		tempVector.set(transform.m00, transform.m01, transform.m02);
		if (!this.tryMove(tempVector, t))
			transform.moveRight(t);
	}
	
	private void applyGravity(long dt) {
		if (transform.getPosition(tempVector).y > 100.0f) 
			transform.translate(0f, -dt, 0f);
		if (transform.angleZ < 85.0f)
			transform.rotate(0f, 0f, (dt / 5L));
	}
	
	public final boolean bounce(long t) {
		bobTimer = (int) (bobTimer+t);
		// integer division of the fixed-point sine
		transform.translate(0f, Util3D.sin(bobTimer * (16)) / 256, 0f);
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
