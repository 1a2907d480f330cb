/*
 * Drives an enemy that lies dormant until the tracked peer comes within range. It then plays a
 * wake-up animation, follows path nodes toward the peer, turns to face it, fires, and plays a
 * death animation once its hit points run out. update() runs one step of the state machine and
 * then calls moveAlong(). moveAlong() sets the posture for the current state, moves or turns the
 * view transform and advances the shared frame counter. States 1, 97, 99, 4 and 3 form the active
 * cycle, 96 leads back to 1, and 5 leads to 0.
 */
import com.mascotcapsule.micro3d.v3.ActionTable;

public final class Chaser extends Walker {
    /**
     * Animation tables by role: 0 plays forward on waking (97) and backward on giving up (96), 1
     * loops while moving (3), 2 loops while turning (99), 3 loops while firing (4), and 4 plays
     * once on death (5).
     */
    private ActionTable[] actionTables;
    /**
     * Only speeds[1] is read, as distance per millisecond along the unit direction in state 3.
     */
    private float[] speeds;
    private Vec3 toTarget = new Vec3();
    /**
     * Heading that state 99 bends toward the peer; it is seeded from direction each time state 99
     * is entered.
     */
    private Vec3 steering = new Vec3();
    /**
     * Milliseconds left over after whole 22 ms animation ticks, carried into the next moveAlong
     * call.
     */
    private long remainder = 0;
    /**
     * Posture frame for whichever table the current state uses; a new state can inherit it without
     * a reset, so each looping state wraps it once it passes its table's length.
     */
    private int frame = 0;
    /**
     * One entry per call in a 16-step cycle: 0 fires weapon 0 undirected, and any other value aims
     * that weapon at the peer, so two of every sixteen calls in state 4 are aimed.
     */
    private static int[] weaponSequence = new int[]{0, 0, 0, 0, 1, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0, 0};
    /**
     * Pre-incremented before use, so the first shot reads entry 1.
     */
    private int sequenceIndex;

    /**
     * Starts dormant (state 1) facing -z, replacing the state set by Walker's constructor, and
     * places the view transform at the start node before the first update.
     */
    public Chaser(Node3D parent, Unit model, int speedIndex, PathNode target, float range, long minInterval, long maxInterval, long timeout, ActionTable[] actionTables, float[] speeds) {
        super(parent, model, speedIndex, target, range, minInterval, maxInterval, timeout);
        this.actionTables = actionTables;
        this.speeds = speeds;
        this.state = 1;
        this.direction = new Vec3(0.0f, 0.0f, -1.0f);
        this.viewTransform.setTranslation(this.position);
        this.viewTransform.setBasisFromNormal(this.direction);
        this.barHeight = 1000;
    }

    /**
     * Never calls Walker.update; refresh decides whether the peer position is re-read on this
     * call.
     */
    @Override
    public final void update(long deltaTime, boolean refresh) {
        // Dying (5) and finished (0) bodies stop ticking the model and stop reading the peer.
        if (this.state != 0 && this.state != 5) {
            this.model.tick(deltaTime);
            if (refresh) {
                this.tmpPoint = this.model.getPeer(0).getPosition(this.tmpPoint);
                this.peerPos.x = this.tmpPoint.x;
                this.peerPos.y = this.tmpPoint.y;
                this.peerPos.z = this.tmpPoint.z;
            }
            if (this.model.hp <= 0) {
                // Restart the frame so the death table plays from its beginning.
                this.frame = 0;
                this.state = 5;
            }
        }
        switch (this.state) {
            case 0: 
            case 5: {
                this.moveAlong(deltaTime);
                break;
            }
            case 1: {
                // The model is switched on only when the peer lies inside a square of half-width
                // range; each axis is tested on its own, so an offset of (range-1, range-1) still
                // counts.
                this.model.active = false;
                if (Math.abs(this.peerPos.x - this.position.x) < this.range && Math.abs(this.peerPos.z - this.position.z) < this.range) {
                    this.model.active = true;
                    // This is the only place the out-of-range clock used in state 3 is reset, so
                    // it adds up every out-of-range spell since waking.
                    this.timer = 0L;
                    this.state = 97;
                }
                // Called after the switch to 97, so the first wake-up posture is set on this same
                // call.
                this.moveAlong(deltaTime);
                break;
            }
            case 96: 
            case 97: {
                this.moveAlong(deltaTime);
                break;
            }
            case 3: {
                float norm;
                // Within 200 units of the current node on both axes, re-aim at the node nearest()
                // returns for the peer's x and z; only x and z of direction are normalised.
                if (Math.abs(this.position.x - this.target.x) < 200.0f && Math.abs(this.position.z - this.target.z) < 200.0f) {
                    PathNode oldTarget = this.target;
                    this.target = this.target.nearest(this.peerPos.x, this.peerPos.z);
                    this.previousTarget = oldTarget;
                    this.direction.x = this.target.x - this.position.x;
                    this.direction.z = this.target.z - this.position.z;
                    norm = 1.0f / (float)Math.sqrt(this.direction.x * this.direction.x + this.direction.z * this.direction.z);
                    this.direction.x *= norm;
                    this.direction.z *= norm;
                }
                // Once the total time out of range on either axis exceeds timeout, frame is set to
                // the last frame of table 0 so that state 96 plays the wake-up backward.
                boolean outOfRange = Math.abs(this.peerPos.x - this.position.x) > this.range || Math.abs(this.peerPos.z - this.position.z) > this.range;
                if (outOfRange) {
                    this.timer += deltaTime;
                    if (this.timer > this.timeout) {
                        this.frame = this.actionTables[0].getNumFrames(0);
                        this.state = 96;
                    }
                }
                this.elapsed += deltaTime;
                if (this.elapsed > this.nextInterval) {
                    this.elapsed = 0L;
                    // The next wait is drawn uniformly from [minInterval, maxInterval); nextInt
                    // needs maxInterval greater than minInterval. Example: 1000 and 3000 give 1000
                    // to 2999 ms.
                    this.nextInterval = random.nextInt((int)(this.maxInterval - this.minInterval)) + this.minInterval;
                    this.state = 99;
                    this.steering.copy(this.direction);
                }
                this.moveAlong(deltaTime);
                break;
            }
            case 4: {
                // Firing continues until its own interval runs out, then chasing resumes with a
                // new interval.
                this.elapsed += deltaTime;
                if (this.elapsed > this.nextInterval) {
                    this.elapsed = 0L;
                    this.nextInterval = random.nextInt((int)(this.maxInterval - this.minInterval)) + this.minInterval;
                    this.state = 3;
                }
                this.moveAlong(deltaTime);
                break;
            }
            case 99: {
                // Each call bends steering toward the peer by a fixed 0.14 before renormalising,
                // so the turn rate follows the call rate, not deltaTime. Example: steering (1,0,0)
                // and toTarget (0,0,1) give about (0.990,0,0.139), roughly 8 degrees per call.
                this.toTarget.x = this.peerPos.x - this.position.x;
                this.toTarget.z = this.peerPos.z - this.position.z;
                this.toTarget.normalize();
                this.steering.normalize();
                this.toTarget.scale(0.14f);
                this.steering.add(this.toTarget);
                this.steering.normalize();
                this.viewTransform.setBasisFromNormal(this.steering);
                // This is the cosine between the heading and the peer offset flattened to y 0;
                // within 0.1 of 1, an angle under about 26 degrees, firing begins.
                this.tmpPoint.setDifference(this.peerPos, this.position);
                this.tmpPoint.y = 0.0f;
                float dot = this.steering.dot(this.tmpPoint) / (this.steering.length() * this.tmpPoint.length());
                if (Math.abs(dot - 1.0f) < 0.1f) {
                    this.state = 4;
                }
                // Half the elapsed time is passed, so the turning animation and the remainder
                // advance at half speed.
                this.moveAlong(deltaTime / 2L);
                break;
            }
        }
        // After state 0 is reached, the scene transform is no longer refreshed or updated.
        if (this.state != 0) {
            this.scene.transform = this.viewTransform.toAffine(this.viewTrans);
            this.scene.update(deltaTime);
        }
    }

    /**
     * Sets the posture and motion for the current state and may end the wake, sleep and death
     * animations by changing state. It then advances frame at a rate chosen by the state. State 1
     * returns early, so frame and remainder stay frozen while dormant.
     */
    public final void moveAlong(long deltaTime) {
        switch (this.state) {
            case 96: {
                // Reverse playback returns to dormant once frame reaches zero or below.
                if (this.frame <= 0) {
                    this.state = 1;
                }
                ((FigureSprite)this.scene).figure.setPosture(this.actionTables[0], 0, this.frame);
                break;
            }
            case 97: {
                // Forward playback has finished, so turning starts from the current travel
                // heading.
                if (this.frame >= this.actionTables[0].getNumFrames(0)) {
                    this.state = 99;
                    this.steering.copy(this.direction);
                }
                ((FigureSprite)this.scene).figure.setPosture(this.actionTables[0], 0, this.frame);
                break;
            }
            case 3: {
                if (this.frame >= this.actionTables[1].getNumFrames(0)) {
                    this.frame = 0;
                }
                ((FigureSprite)this.scene).figure.setPosture(this.actionTables[1], 0, this.frame);
                // Example: speeds[1] of 0.5 and 40 ms move 20 units along the unit direction.
                this.position.x += this.direction.x * deltaTime * this.speeds[1];
                this.position.z += this.direction.z * deltaTime * this.speeds[1];
                this.viewTransform.setTranslation(this.position);
                this.viewTransform.setBasisFromNormal(this.direction);
                break;
            }
            case 99: {
                if (this.frame >= this.actionTables[2].getNumFrames(0)) {
                    this.frame = 0;
                }
                ((FigureSprite)this.scene).figure.setPosture(this.actionTables[2], 0, this.frame);
                // Only the orientation changes while turning; the position stays put.
                this.viewTransform.setBasisFromNormal(this.steering);
                break;
            }
            case 4: {
                float norm;
                ((FigureSprite)this.scene).figure.setPosture(this.actionTables[3], 0, this.frame);
                // While firing, the body faces the peer directly in the x-z plane, regardless of
                // its travel direction.
                this.toTarget.x = this.peerPos.x - this.position.x;
                this.toTarget.z = this.peerPos.z - this.position.z;
                norm = 1.0f / (float)Math.sqrt(this.toTarget.x * this.toTarget.x + this.toTarget.z * this.toTarget.z);
                this.toTarget.x *= norm;
                this.toTarget.z *= norm;
                this.viewTransform.setBasisFromNormal(this.toTarget);
                // Addition binds before &, so this is (index + 1) mod 16.
                this.sequenceIndex = this.sequenceIndex + 1 & 0xF;
                if (weaponSequence[this.sequenceIndex] == 0) {
                    this.model.fire(weaponSequence[this.sequenceIndex], deltaTime, false);
                } else {
                    this.model.fireAt(weaponSequence[this.sequenceIndex], deltaTime, this.model.getPeer(0), false);
                }
                if (this.frame < this.actionTables[3].getNumFrames(0)) break;
                this.frame = 0;
                break;
            }
            case 1: {
                ((FigureSprite)this.scene).figure.setPosture(this.actionTables[0], 0, 0);
                return;
            }
            case 5: {
                if (this.frame >= this.actionTables[4].getNumFrames(0)) {
                    // On later calls, case 0 deactivates the body and holds the last frame of
                    // table 4.
                    this.state = 0;
                }
                ((FigureSprite)this.scene).figure.setPosture(this.actionTables[4], 0, this.frame);
                break;
            }
            case 0: {
                // This runs on every later call, because update keeps calling moveAlong in state
                // 0.
                this.setActive(false);
                ((FigureSprite)this.scene).figure.setPosture(this.actionTables[4], 0, this.actionTables[4].getNumFrames(0));
            }
        }
        // Advance the animation frame at a state-dependent rate, carrying leftover time in 22 ms steps
        if (this.state == 96) {
            // The rate is chosen by the state after the switch above, so a change made on this
            // call already uses the new rate; 96 counts down by 25000 per tick.
            this.frame = (int)(this.frame - 25000L * ((deltaTime + this.remainder) / 22L));
        } else if (this.state == 5) {
            // Death plays at 10000 per tick, 40% of the default rate.
            this.frame = (int)(this.frame + 10000L * ((deltaTime + this.remainder) / 22L));
        } else if (this.state == 99) {
            // Turning uses 40000 per tick, applied to the halved time that state 99 passes.
            this.frame = (int)(this.frame + 40000L * ((deltaTime + this.remainder) / 22L));
        } else {
            // Example at the default rate: 50 ms with remainder 0 gives 2 ticks, so frame rises by
            // 50000.
            this.frame = (int)(this.frame + 25000L * ((deltaTime + this.remainder) / 22L));
        }
        // In that example the leftover is 6; a following 40 ms call gives 46 / 22 = 2 ticks with
        // remainder 2.
        this.remainder = (deltaTime + this.remainder) % 22L;
    }
}
