/*
 * An enemy that walks a graph of path nodes, chases and shoots at a peer unit, and then plays a
 * death posture. update is called every frame with elapsed ticks. While the creature is outside
 * the ±12000 area it still walks its route, but it skips model ticking, targeting and chase
 * triggers. Inside that area it runs a state machine: IDLE to CHASE, CHASE and SHOOT alternating
 * on random intervals, and DEAD to DISABLED once the death frames end. animate applies the posture
 * for the state, moves position along direction, and advances the frame counter shared by all
 * postures.
 */
import com.mascotcapsule.micro3d.v3.ActionTable;

import java.util.Random;

public final class Creature extends SceneView {
	public static final short STATE_DISABLED = 0;
	public static final short STATE_IDLE = 2;
	public static final short STATE_CHASE = 3;
	public static final short STATE_SHOOT = 4;
	public static final short STATE_DEAD = 5;	
	
	private long minInterval;
	private long maxInterval;
	/**
	 * Time budget for the current chase or shoot phase; it starts at maxInterval.
	 */
	private long nextInterval;
	private long elapsed = 0;
	private long chaseDuration;
	private long chaseElapsed;
	/**
	 * Compared with model.hp to notice damage taken while idle.
	 */
	private int lastHealth;
	
	private static final Random random = new Random();
	
	private PathNode waypoint;
	private PathNode previousWaypoint;
	private PathNode homeWaypoint;
	
	public short state;
	
	public Vec3 position;
	public Vec3 direction;
	
	private ActionTable[] postures;
	private float[] speeds;
	
	private long frameRemainder = 0;
	private int frameIndex = 0;
	private Vec3 tempVector = new Vec3();
	/**
	 * Either 3 or 4, the randomly chosen death posture.
	 */
	private int postureIndex;
	/**
	 * When set, peer 1 rather than peer 0 is the target if no peer is within range.
	 */
	public boolean preferPrimary;
	private boolean outOfBounds;
	public boolean disabled;	
	
	public Creature(Node3D parent, Unit model, int id, PathNode waypoint, PathNode homepoint, float radius, long waitMin, long waitMax, long chaseTime, ActionTable[] postures, float[] speeds) {
		super(parent, model, id);
		
		this.previousWaypoint = waypoint; this.waypoint = waypoint;
		this.homeWaypoint = homepoint;
		this.range = radius;
		this.minInterval = waitMin;
		this.maxInterval = waitMax; this.nextInterval = waitMax;
		this.chaseDuration = chaseTime; this.chaseElapsed = chaseTime;
		this.speeds = speeds;
		
		this.postures = postures;
		
		this.lastHealth = this.model.hp;
		this.state = STATE_IDLE;

		this.position = new Vec3(waypoint.x, 0, waypoint.z);
		this.direction = new Vec3(0, 0, 1);
		
		// nextInt(2) gives 0 or 1, so postures needs at least five entries.
		this.postureIndex = random.nextInt(2) + 3;	
		this.preferPrimary = false;
		this.outOfBounds = true;
		this.disabled = false;			
	}

	public final void update(long ticks, boolean refresh) {
		if (disabled)
			return;
		
		//stays out of bounds until the position enters the +-12000 area
		if (outOfBounds) {
			// Rechecked only while out of bounds; once x and z both fall within ±12000 (for
			// example 11000 and -500), the flag stays false for good.
			this.outOfBounds = position.x > 12000 || position.x < -12000 || position.z > 12000 || position.z < -12000;
		} else {	
			if (state != STATE_DISABLED && state != STATE_DEAD) {		
				model.tick(ticks);
				
				if (refresh) {
					Unit[] peers = model.peers;			
					int targetIndex = 0;
					if (preferPrimary)
						targetIndex = 1;
	
					// The first alive peer inside the square range box on both axes wins; with a
					// single peer the default index is used unchanged.
					if (peers.length > 1) {
						for (int k = 0; k < peers.length; k++) {
							if (peers[k].alive && Math.abs(position.x - peers[k].getPosition(tmpPoint).x) < range && Math.abs(position.z - peers[k].getPosition(tmpPoint).z) < range) {	
								targetIndex = k;
								break;
							}						
						}		 	
					}
									
					// peerPos holds this target position until the next refresh, and chase, shoot
					// and aiming all use it.
					tmpPoint = model.getPeer(targetIndex).getPosition(tmpPoint);
						
					peerPos.x = tmpPoint.x;
					peerPos.y = tmpPoint.y;
					peerPos.z = tmpPoint.z;
				}		
						
				if (this.model.hp <= 0)
					this.state = STATE_DEAD;
			}
		}
		
		final PathNode oldWaypoint;
		switch (this.state) {
			case STATE_DISABLED:
			case STATE_DEAD:
				animate(ticks);
				break;
			
			case STATE_IDLE:				
				// A waypoint counts as reached within 200 units on each axis; then pick chooses
				// the next node, given the node just left.
				if (Math.abs(position.x - waypoint.x) < 200.0f && Math.abs(position.z - waypoint.z) < 200.0f) {
					// At home, previousWaypoint is also set to home, so pick receives home as the
					// previous node.
					if (waypoint.x == homeWaypoint.x && waypoint.z == homeWaypoint.z)
						waypoint = previousWaypoint = homeWaypoint;
										
					oldWaypoint = waypoint;
					waypoint = waypoint.pick(previousWaypoint);					
					previousWaypoint = oldWaypoint;
			
					direction.x = waypoint.x - position.x;
					direction.z = waypoint.z - position.z;
					final float normalizer = 1.0f / (float) Math.sqrt(direction.x * direction.x + direction.z * direction.z);
					direction.x *= normalizer;
					direction.z *= normalizer;
				}
				
				// Either the target entering range or a drop in hp since the last check starts a
				// chase with a fresh chase timer.
				if (!outOfBounds && Math.abs(peerPos.x - position.x) < range && Math.abs(peerPos.z - position.z) < range) {
					chaseElapsed = 0;
					state = STATE_CHASE;
				}
				if (!outOfBounds && lastHealth > model.hp) {		
					lastHealth = model.hp;
					chaseElapsed = 0;
					state = STATE_CHASE;
				}					
			
				animate(ticks);
				break;
				
			case STATE_CHASE:
				if (Math.abs(position.x - waypoint.x) < 200.0f && Math.abs(position.z - waypoint.z) < 200.0f) {
					if (waypoint.x == homeWaypoint.x && waypoint.z == homeWaypoint.z)
						waypoint = previousWaypoint = homeWaypoint;
										
					oldWaypoint = waypoint;
					// While chasing, the next node is the one nearest to the target instead of a
					// route choice.
					waypoint = waypoint.nearest(peerPos.x, peerPos.z);					
					previousWaypoint = oldWaypoint;
			
					direction.x = waypoint.x - position.x;
					direction.z = waypoint.z - position.z;
					final float normalizer = 1.0f / (float) Math.sqrt(direction.x * direction.x + direction.z * direction.z);
					direction.x *= normalizer;
					direction.z *= normalizer;		
				} 
				
				// The chase timer runs only while the target is out of range on some axis; with
				// chaseDuration 5000, the creature returns to IDLE after more than 5000 such
				// ticks.
				if (Math.abs(peerPos.x - position.x) > range || Math.abs(peerPos.z - position.z) > range) {
					chaseElapsed += ticks;
					if (chaseElapsed > chaseDuration)
						state = STATE_IDLE;
				}
			
				elapsed += ticks;
				if (elapsed > nextInterval) {
					elapsed = 0;
					// Draws a value from minInterval up to maxInterval minus one, for example 1000
					// to 2999 for bounds 1000 and 3000; this requires maxInterval to be greater
					// than minInterval.
					nextInterval = random.nextInt((int)(maxInterval - minInterval)) + minInterval;
					state = STATE_SHOOT;
				}
						
				animate(ticks);
				break;
				
			case STATE_SHOOT:
				elapsed += ticks;
				
				// Shooting lasts for one drawn interval, then a new interval is drawn for the next
				// chase phase.
				if (elapsed > nextInterval) {
					elapsed = 0;
					nextInterval = random.nextInt((int)(maxInterval - minInterval)) + minInterval;
					state = STATE_CHASE;
				}
				
				animate(ticks);
				break;
			default:
		}
	
		if (state != STATE_DISABLED) {
			scene.transform = viewTransform.toAffine(viewTrans);
			scene.update(ticks);
		}
	}
		
	public final void animate(long ticks) {
		switch (state) {
			case STATE_DISABLED:
				// The creature is deactivated and held on the last frame of its death posture.
				setActive(false);
				((FigureSprite) scene).figure.setPosture(postures[postureIndex], 0, postures[postureIndex].getNumFrames(0));
				break;
				
			case STATE_SHOOT:
				 if (frameIndex >= postures[2].getNumFrames(0))
					 frameIndex = 0;
				 
				((FigureSprite) scene).figure.setPosture(postures[2], 0, frameIndex);
	
				// The creature fires weapon 0 with spread every frame, but Unit only releases a
				// shot when its own fire clock allows it.
				model.fire(0, ticks, true);
				
				tempVector.x = peerPos.x - position.x;
				tempVector.z = peerPos.z - position.z;
				tempVector.normalize();
				// While shooting, the creature turns to face the target and does not move.
				viewTransform.setBasisFromNormal(tempVector);
				
				break;
			
			case STATE_IDLE:
				if (frameIndex >= postures[1].getNumFrames(0))
					frameIndex = 0;
			
				((FigureSprite) scene).figure.setPosture(postures[1], 0, frameIndex);

				position.x += direction.x * ticks * speeds[1];
				position.z += direction.z * ticks * speeds[1];
			
				viewTransform.setTranslation(position);
				viewTransform.setBasisFromNormal(direction);
	            
				break;		
	            
			case STATE_CHASE:
				if (frameIndex >= postures[1].getNumFrames(0))
					frameIndex = 0;
			
				((FigureSprite) scene).figure.setPosture(postures[1], 0, frameIndex);

				position.x += direction.x * ticks * speeds[1];
				position.z += direction.z * ticks * speeds[1];
			
				viewTransform.setTranslation(position);
				viewTransform.setBasisFromNormal(direction);
            
				break;
				
			case STATE_DEAD:
				// Once the frame index runs past the death posture's length, the next animate call
				// takes the DISABLED branch.
				if (frameIndex >= postures[postureIndex].getNumFrames(0))
					state = STATE_DISABLED;
				
        		((FigureSprite) scene).figure.setPosture(postures[postureIndex], 0, frameIndex);
        		break;					
		}
        
		// Each whole 22 ticks adds 25000 to the frame index, and the leftover carries into the
		// next call; for example, 50 ticks with remainder 0 adds 50000 and leaves 6.
		frameIndex += 25000 * ((ticks + frameRemainder) / 22);		
		frameRemainder = (ticks + frameRemainder) % 22;
	}
}
