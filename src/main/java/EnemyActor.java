/*
 * Drives the trooper by state on each moveAlong. Walking and running move the position along
 * direction and pose the matching action. Shooting faces the peer position and fires. Dying plays
 * a randomly chosen death action to its end, then state 0 holds its last pose and keeps the actor
 * inactive. Every state shares the frame advance at the end.
 */
import com.mascotcapsule.micro3d.v3.ActionTable;

// The trooper: a Walker with walk, run, shoot and two death actions
public final class EnemyActor extends Walker {
	private ActionTable[] actionTables;
	private float[] speeds;
	private long frameRemainder;
	private int frame;
	private int dieIndex;
	private Vec3 aim;

	public EnemyActor(Node3D scene, Unit body, int faction, PathNode start,
			float range, long minInterval, long maxInterval, long timeout,
			ActionTable[] actionTables, float[] speeds) {
		super(scene, body, faction, start, range, minInterval, maxInterval, timeout);
		this.actionTables = actionTables;
		this.speeds = speeds;
		this.aim = new Vec3();
	}

	public final void moveAlong(long t) {
		switch (state) {
		case 0:
			setActive(false);
			((FigureSprite) scene).figure.setPosture(actionTables[dieIndex], 0, actionTables[dieIndex].getNumFrames(0));
			break;
		case 2: // WALK
		case 3: // RUN
			// k is 0 for walk and 1 for run, and indexes both actionTables and speeds.
			int k = state - 2;
			if (frame >= actionTables[k].getNumFrames(0))
				frame = 0;
			((FigureSprite) scene).figure.setPosture(actionTables[k], 0, frame);
			position.x += direction.x * t * speeds[k];
			position.z += direction.z * t * speeds[k];
			viewTransform.setTranslation(position);
			viewTransform.setBasisFromNormal(direction);
			break;
		case 4: // SHOOT
			if (frame >= actionTables[2].getNumFrames(0))
				frame = 0;
			((FigureSprite) scene).figure.setPosture(actionTables[2], 0, frame);
			// Aims on the ground plane at peerPos, the peer position inherited from Walker.
			aim.set(peerPos.x - position.x, 0.0f, peerPos.z - position.z);
			viewTransform.setBasisFromNormal(aim.normalize());
			model.fire(0, t, true);
			break;
		case 5: // DIE: one of the two death actions, from its start
			if (dieIndex == 0) {
				// A dieIndex of 0 means no death action has been picked yet. It becomes 3 or 4,
				// and the frame restarts from 0.
				dieIndex = random.nextInt(2) + 3;
				frame = 0;
			}
			if (frame >= actionTables[dieIndex].getNumFrames(0))
				state = 0;
			((FigureSprite) scene).figure.setPosture(actionTables[dieIndex], 0, frame);
			break;
		}
		// This runs in every state: 25000 per whole 22 units of t, with the rest carried over.
		frame = (int) (frame + 25000L * ((t + frameRemainder) / 22L));
		frameRemainder = (t + frameRemainder) % 22L;
	}
}
