/*
 * Drives a unit on a path as a state machine: it patrols between path nodes (2), chases a tracked
 * peer (3), turns toward it (99), fires (4), plays a death action (5) and deactivates (0). update
 * ticks the model, refreshes the peer's position and chooses transitions, then calls moveAlong,
 * which poses, moves and orients for whatever state is current after those transitions. States use
 * action tables 2→0, 3→1, 99→2, 4→3, and 5 and 0→4. speeds[0] and speeds[1] set the patrol and
 * chase pace. The frame counter is reset only on wraparound and on death, not when the state
 * changes.
 */
import com.mascotcapsule.micro3d.v3.ActionTable;

public final class Chaser2 extends Walker
{
    private ActionTable[] actionTables;
    private float[] speeds;
    private long frameRemainder;
    private int frame;
    private Vec3 toTarget;
    private Vec3 steering;
    
    public Chaser2(final Node3D parent, final Unit model, final int mt, final PathNode point, final float range, final long minInterval, final long maxInterval, final long timeout, final ActionTable[] tables, final float[] speeds) {
        super(parent, model, mt, point, range, minInterval, maxInterval, timeout);
        this.frameRemainder = 0L;
        this.frame = 0;
        this.toTarget = new Vec3();
        this.steering = new Vec3();
        this.actionTables = tables;
        this.speeds = speeds;
        super.state = 2;
        super.direction = new Vec3(1.0f, 0.0f, 0.0f);
        this.viewTransform.setTranslation(super.position);
        this.viewTransform.setBasisFromNormal(super.direction);
        this.barHeight = 1050;
    }
    
    public final void update(final long delta, final boolean refresh) {
        // Dying and dead units skip the model tick and the peer refresh. A unit whose hp reaches
        // zero enters state 5 with frame 0, so the death action plays from its start.
        if (super.state != 0 && super.state != 5) {
            super.model.tick(delta);
            if (refresh) {
                this.tmpPoint = this.model.getPeer(0).getPosition(this.tmpPoint);
                this.peerPos.x = this.tmpPoint.x;
                this.peerPos.y = this.tmpPoint.y;
                this.peerPos.z = this.tmpPoint.z;
            }
            if (super.model.hp <= 0) {
                this.frame = 0;
                super.state = 5;
            }
        }
        switch (super.state) {
            case 0:
            case 5: {
                this.moveAlong(delta / 2L);
                break;
            }
            case 2: {
                // waypoint reached: pick the next one
                if (Math.abs(super.position.x - super.target.x) < 200.0f && Math.abs(super.position.z - super.target.z) < 200.0f) {
                    final PathNode oldTarget = super.target;
                    super.target = super.target.pick(super.previousTarget);
                    super.previousTarget = oldTarget;
                    super.direction.x = super.target.x - super.position.x;
                    super.direction.z = super.target.z - super.position.z;
                    // Direction is aimed at the new node on the xz plane only: a node 300 across
                    // and 400 deep gives length 500, so direction becomes (0.6, 0.8).
                    final float invLen = 1.0f / (float)Math.sqrt(super.direction.x * super.direction.x + super.direction.z * super.direction.z);
                    super.direction.x *= invLen;
                    super.direction.z *= invLen;
                }
                // The range test is a square: both axis distances must be under range, so a peer
                // offset by (range-1, range-1) triggers the chase, while one exactly range away on
                // a single axis does not.
                if (Math.abs(this.peerPos.x - super.position.x) < this.range && Math.abs(this.peerPos.z - super.position.z) < this.range) {
                    super.timer = 0L;
                    super.state = 3;
                }
                // A loss of health also starts the chase, even when the peer is out of range.
                if (super.lastHealth > super.model.hp) {
                    super.lastHealth = super.model.hp;
                    super.timer = 0L;
                    super.state = 3;
                }
                // moveAlong reads the state again, so a switch to 3 in this tick already runs the
                // chase movement and animation, at half delta.
                this.moveAlong(delta / 2L);
                break;
            }
            case 3: {
                if (Math.abs(super.position.x - super.target.x) < 200.0f && Math.abs(super.position.z - super.target.z) < 200.0f) {
                    final PathNode oldTarget = super.target;
                    // While chasing, the next node is the one nearest the peer instead of the one
                    // pick returns.
                    super.target = super.target.nearest(this.peerPos.x, this.peerPos.z);
                    super.previousTarget = oldTarget;
                    super.direction.x = super.target.x - super.position.x;
                    super.direction.z = super.target.z - super.position.z;
                    final float invLen = 1.0f / (float)Math.sqrt(super.direction.x * super.direction.x + super.direction.z * super.direction.z);
                    super.direction.x *= invLen;
                    super.direction.z *= invLen;
                }
                // Time outside the range in either axis counts toward the timeout. timer is zeroed
                // only on entering state 3, so separate stretches out of range add up.
                if (Math.abs(this.peerPos.x - super.position.x) > this.range || Math.abs(this.peerPos.z - super.position.z) > this.range) {
                    super.timer += delta;
                    if (super.timer > super.timeout) {
                        super.state = 2;
                    }
                }
                this.elapsed += delta;
                if (this.elapsed > super.nextInterval) {
                    this.elapsed = 0L;
                    // The next interval falls in [minInterval, maxInterval). maxInterval must
                    // exceed minInterval, because Random.nextInt throws for a bound of zero or
                    // less.
                    super.nextInterval = Walker.random.nextInt((int)(super.maxInterval - super.minInterval)) + super.minInterval;
                    // This check runs after the timeout check, so when both trigger in one tick,
                    // the turn (99) overrides the return to patrol.
                    super.state = 99;
                    this.steering.copy(super.direction);
                }
                this.moveAlong(delta);
                break;
            }
            case 4: {
                this.elapsed += delta;
                if (this.elapsed > super.nextInterval) {
                    this.elapsed = 0L;
                    super.nextInterval = Walker.random.nextInt((int)(super.maxInterval - super.minInterval)) + super.minInterval;
                    super.state = 3;
                }
                this.moveAlong(delta);
                break;
            }
            case 99: {
                // turn gradually towards the tracked point until facing it
                this.toTarget.x = this.peerPos.x - super.position.x;
                this.toTarget.z = this.peerPos.z - super.position.z;
                this.toTarget.normalize();
                this.steering.normalize();
                // Each tick the heading gains 0.14 of a unit vector toward the peer and is
                // renormalised, so the turn rate depends on the update count, not on delta.
                this.toTarget.scale(0.14f);
                this.steering.add(this.toTarget);
                this.steering.normalize();
                this.viewTransform.setBasisFromNormal(this.steering);
                this.tmpPoint.setDifference(this.peerPos, super.position);
                this.tmpPoint.y = 0.0f;
                // The ratio is the cosine between the heading and the flattened direction to the
                // peer. Being within 0.1 of 1 means less than about 25.8 degrees apart, and that
                // hands over to firing.
                if (Math.abs(this.steering.dot(this.tmpPoint) / (this.steering.length() * this.tmpPoint.length()) - 1.0f) < 0.1f) {
                    super.state = 4;
                }
                this.moveAlong(delta / 2L);
                break;
            }
        }
        if (super.state != 0) {
            super.scene.transform = this.viewTransform.toAffine(super.viewTrans);
            super.scene.update(delta);
        }
    }
    
    /**
     * Poses the current state's action at the shared frame. Only states 2 and 3 change position,
     * and y is never changed; states 99 and 4 turn in place.
     */
    public final void moveAlong(final long delta) {
        switch (super.state) {
            case 2: {
                // Looping actions wrap before setPosture, so a frame past the end is never posed.
                if (this.frame >= this.actionTables[0].getNumFrames(0)) {
                    this.frame = 0;
                }
                ((FigureSprite)super.scene).figure.setPosture(this.actionTables[0], 0, this.frame);
                super.position.x += super.direction.x * delta * this.speeds[0];
                super.position.z += super.direction.z * delta * this.speeds[0];
                this.viewTransform.setTranslation(super.position);
                this.viewTransform.setBasisFromNormal(super.direction);
                break;
            }
            case 3: {
                if (this.frame >= this.actionTables[1].getNumFrames(0)) {
                    this.frame = 0;
                }
                ((FigureSprite)super.scene).figure.setPosture(this.actionTables[1], 0, this.frame);
                super.position.x += super.direction.x * delta * this.speeds[1];
                super.position.z += super.direction.z * delta * this.speeds[1];
                this.viewTransform.setTranslation(super.position);
                this.viewTransform.setBasisFromNormal(super.direction);
                break;
            }
            case 99: {
                if (this.frame >= this.actionTables[2].getNumFrames(0)) {
                    this.frame = 0;
                }
                ((FigureSprite)super.scene).figure.setPosture(this.actionTables[2], 0, this.frame);
                this.viewTransform.setBasisFromNormal(this.steering);
                break;
            }
            case 4: {
                if (this.frame >= this.actionTables[3].getNumFrames(0)) {
                    this.frame = 0;
                }
                ((FigureSprite)super.scene).figure.setPosture(this.actionTables[3], 0, this.frame);
                // The unit fires on every call in state 4 and keeps facing the peer while it does.
                this.model.fireAt(0, delta, this.model.getPeer(0), false);
                this.toTarget.x = this.peerPos.x - super.position.x;
                this.toTarget.z = this.peerPos.z - super.position.z;
                final float invLen = 1.0f / (float)Math.sqrt(this.toTarget.x * this.toTarget.x + this.toTarget.z * this.toTarget.z);
                this.toTarget.x *= invLen;
                this.toTarget.z *= invLen;
                this.viewTransform.setBasisFromNormal(this.toTarget);
                break;
            }
            case 5: {
                // The death action does not loop: when its frames run out, the state becomes 0,
                // while this call still poses the frame just reached.
                if (this.frame >= this.actionTables[4].getNumFrames(0)) {
                    super.state = 0;
                }
                ((FigureSprite)super.scene).figure.setPosture(this.actionTables[4], 0, this.frame);
                break;
            }
            case 0: {
                // The death action is then held at the frame index equal to its frame count.
                this.setActive(false);
                ((FigureSprite)super.scene).figure.setPosture(this.actionTables[4], 0, this.actionTables[4].getNumFrames(0));
                break;
            }
        }
        // advance the animation frame, carrying the leftover time
        this.frame += (int)(25000L * ((delta + this.frameRemainder) / 22L));
        // With delta 50 and nothing carried, 50 / 22 gives 2 steps, so frame grows by 50000 and 6
        // is carried; a following delta of 16 makes 22, which gives one more step with 0 carried.
        this.frameRemainder = (delta + this.frameRemainder) % 22L;
    }
}
