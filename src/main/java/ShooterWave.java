/*
 * Drives an enemy walker's pose and animation from the state set by the base class. Walking moves
 * it along its direction at 1.5 times the elapsed time. State 3 moves it at a second speed and
 * re-arms the opening animation. Attacking turns it toward its peer, plays the opening action
 * once, then loops the firing action while shooting. Dying plays the death action and then hands
 * over to state 0, which disables the actor and holds the last death frame.
 */
import com.mascotcapsule.micro3d.v3.ActionTable;

public final class ShooterWave extends Walker {
	private ActionTable[] actionTables;
	private float[] speeds;
	private long frameRemainder;
	private Vec3 velocity;
	private boolean opening;
	private int frame;
	
	public ShooterWave(Node3D pose, Unit body, int faction, PathNode position,
			float range, long minInterval, long maxInterval, long timeout,
			ActionTable[] actionTables, float[] speeds) {
		super(pose, body, faction, position, range, minInterval, maxInterval, timeout);
		frameRemainder = 0L;
		frame = 0;
		velocity = new Vec3();
		this.actionTables = actionTables;
		this.speeds = speeds;
		opening = true;
	}

	public final void moveAlong(long t) {
		switch (state) {
		case 0:
			setActive(false);
			((FigureSprite)scene).figure.setPosture(actionTables[4], 0, actionTables[4].getNumFrames(0));
			break;
		case 2:	// WALK
			// Walking advances time by half again; for example t = 20 becomes 30. That larger
			// value also drives the frame step below.
			t = (t + (t / 2L));
			if (frame >= actionTables[0].getNumFrames(0)) {
				frame = 0;
			}
			((FigureSprite)(scene)).figure.setPosture(actionTables[0], 0, frame);
			position.x += direction.x * t * speeds[0];
			position.z += direction.z * t * speeds[0];
			viewTransform.setTranslation(position);
			viewTransform.setBasisFromNormal(direction);
			break;
		case 3:
			opening = true;
			if (frame >= actionTables[1].getNumFrames(0)) {
				frame = 0;
			}
			((FigureSprite)(scene)).figure.setPosture(actionTables[1], 0, frame);
			position.x += direction.x * t * speeds[1];
			position.z += direction.z * t * speeds[1];
			viewTransform.setTranslation(position);
			viewTransform.setBasisFromNormal(direction);
			break;
		case 4: // ATTACK
			float distance;
			// The horizontal direction to the peer is normalised, so only facing changes; position
			// is not moved here.
			velocity.x = (peerPos.x - position.x);
			velocity.z = (peerPos.z - position.z);
			distance = (float) Math.sqrt((velocity.x * velocity.x) + (velocity.z * velocity.z));
			distance = (1.0f / distance);
			velocity.x *= distance;
			velocity.z *= distance;
			viewTransform.setBasisFromNormal(velocity);
			if (opening) {
				((FigureSprite)(scene)).figure.setPosture(actionTables[2], 0, frame);
				if (frame >= actionTables[2].getNumFrames(0)) {
					opening = false;
					frame = 0;
				}
			} else {
				((FigureSprite)(scene)).figure.setPosture(actionTables[3], 0, frame);
				// Each tick in this phase calls fire on the model, while the looping frame wraps
				// to 0.
				if (frame >= actionTables[3].getNumFrames(0))
					frame = 0;
				model.fire(0, t, true);
			}
			break;
		case 5: // DIE
			if (frame >= actionTables[4].getNumFrames(0))
				super.state = 0;
			((FigureSprite)(scene)).figure.setPosture(actionTables[4], 0, frame);
			break;
		default:
			break;
		}
		
		// advance the animation frame, carrying the remainder of 22 ms steps
		frame = (int) (frame + 25000L * ((t + frameRemainder) / 22L));
		frameRemainder = (frameRemainder + t) % 22L;
	}
}
