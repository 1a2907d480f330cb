/*
 * Moves an enemy between path nodes and reacts to the tracked peer through a small state machine.
 * In state 2 it patrols, picking each next node with pick(). It switches to state 3 when the peer
 * comes within range or its hit points drop. State 3 heads for the node nearest the peer and
 * returns to 2 after timeout ms out of range; on random intervals it alternates with state 4,
 * which fires. update() chooses the state and moveAlong() applies movement, firing and the view
 * transform; zero hit points lead to 5 and then to 0.
 */
import java.util.Random;

public class Walker extends SceneView {
    /**
     * Shared by all walkers to draw phase lengths.
     */
    public static final Random random = new Random();
    /**
     * Time spent in the current chase or fire phase, compared with nextInterval.
     */
    public long elapsed = 0;
    public PathNode target;
    public PathNode previousTarget;
    public long minInterval;
    public long maxInterval;
    public long nextInterval;
    /**
     * Out-of-range time in state 3, reset to 0 each time state 3 is entered from patrol.
     */
    public long timer;
    public long timeout;
    public Vec3 position;
    public Vec3 direction;
    public int lastHealth;
    /**
     * 0 finished, 2 patrol, 3 chase, 4 fire, 5 dying; Chaser also uses 1, 96, 97 and 99.
     */
    public short state;

    /**
     * Starts patrolling at the start node with y 0. nextInterval starts at maxInterval, so the
     * first firing phase comes after more than maxInterval ms of chasing. lastHealth takes a
     * snapshot of hp for the damage check.
     */
    public Walker(Node3D parent, Unit model, int speedIndex, PathNode start, float range, long minInterval, long maxInterval, long timeout) {
        super(parent, model, speedIndex);
        this.previousTarget = start;
        this.target = start;
        this.range = range;
        this.minInterval = minInterval;
        this.maxInterval = maxInterval;
        this.nextInterval = maxInterval;
        this.timeout = timeout;
        this.timer = timeout;
        this.lastHealth = super.model.hp;
        this.state = 2;
        this.position = new Vec3(this.target.x, 0.0f, this.target.z);
        this.direction = new Vec3(0.0f, 0.0f, 1.0f);
        super.model.getPeer(0).getPosition(super.peerPos);
    }

    public void update(long deltaTime, boolean refresh) {
        if (this.state != 0 && this.state != 5) {
            super.model.tick(deltaTime);
            if (refresh) {
                super.model.getPeer(0).getPosition(super.peerPos);
            }
            // Dying is immediate here: case 5 below calls moveAlong, which sets state 0 on this
            // same call, so the scene is not updated again.
            if (super.model.hp <= 0) {
                this.state = 5;
            }
        }
        switch (this.state) {
            case 0: 
            case 5: {
                this.moveAlong(deltaTime);
                break;
            }
            case 2: {
                float norm;
                if (Math.abs(this.position.x - this.target.x) < 200.0f && Math.abs(this.position.z - this.target.z) < 200.0f) {
                    PathNode oldTarget = this.target;
                    // pick() receives the node left last time, and previousTarget is updated after
                    // the call.
                    this.target = this.target.pick(this.previousTarget);
                    this.previousTarget = oldTarget;
                    this.direction.x = this.target.x - this.position.x;
                    this.direction.z = this.target.z - this.position.z;
                    norm = 1.0f / (float)Math.sqrt(this.direction.x * this.direction.x + this.direction.z * this.direction.z);
                    this.direction.x *= norm;
                    this.direction.z *= norm;
                }
                if (Math.abs(super.peerPos.x - this.position.x) < this.range && Math.abs(super.peerPos.z - this.position.z) < this.range) {
                    this.timer = 0L;
                    this.state = 3;
                }
                // Any loss of hit points since the last snapshot also starts the chase; the
                // snapshot is updated so one hit triggers only once.
                if (this.lastHealth > super.model.hp) {
                    this.lastHealth = super.model.hp;
                    this.timer = 0L;
                    this.state = 3;
                }
                // Passing half the time halves the speed: the unit direction times deltaTime gives
                // 1 unit per ms when chasing and 0.5 while patrolling.
                this.moveAlong(deltaTime / 2L);
                break;
            }
            case 3: {
                float norm;
                boolean visible;
                if (Math.abs(this.position.x - this.target.x) < 200.0f && Math.abs(this.position.z - this.target.z) < 200.0f) {
                    PathNode oldTarget = this.target;
                    this.target = this.target.nearest(super.peerPos.x, super.peerPos.z);
                    this.previousTarget = oldTarget;
                    this.direction.x = this.target.x - this.position.x;
                    this.direction.z = this.target.z - this.position.z;
                    norm = 1.0f / (float)Math.sqrt(this.direction.x * this.direction.x + this.direction.z * this.direction.z);
                    this.direction.x *= norm;
                    this.direction.z *= norm;
                }
                // Visible only within range on both axes; otherwise out-of-range time accumulates
                // until timeout returns the walker to patrol.
                visible = !(Math.abs(super.peerPos.x - this.position.x) > this.range);
                if (Math.abs(super.peerPos.z - this.position.z) > this.range) {
                    visible = false;
                }
                if (!visible) {
                    this.timer += deltaTime;
                    if (this.timer > this.timeout) {
                        this.state = 2;
                    }
                }
                this.elapsed += deltaTime;
                if (this.elapsed > this.nextInterval) {
                    this.elapsed = 0L;
                    // The next phase length is drawn from [minInterval, maxInterval); nextInt
                    // needs maxInterval greater than minInterval.
                    this.nextInterval = random.nextInt((int)(this.maxInterval - this.minInterval)) + this.minInterval;
                    this.state = 4;
                }
                this.moveAlong(deltaTime);
                break;
            }
            case 4: {
                this.elapsed += deltaTime;
                if (this.elapsed > this.nextInterval) {
                    this.elapsed = 0L;
                    this.nextInterval = random.nextInt((int)(this.maxInterval - this.minInterval)) + this.minInterval;
                    this.state = 3;
                }
                this.moveAlong(deltaTime);
                break;
            }
        }
        if (this.state != 0) {
            super.scene.transform = super.viewTransform.toAffine(super.viewTrans);
            super.scene.update(deltaTime);
        }
    }

    public void moveAlong(long deltaTime) {
        switch (this.state) {
            case 2: 
            case 3: {
                this.position.x += this.direction.x * deltaTime;
                this.position.z += this.direction.z * deltaTime;
                break;
            }
            case 4: {
                // Fires weapon 0 on every call while in state 4.
                super.model.fire(0, deltaTime, true);
                break;
            }
            case 5: {
                this.state = 0;
                break;
            }
        }
        // Translation and facing are refreshed on every call, whatever the state.
        super.viewTransform.setTranslation(this.position);
        super.viewTransform.setBasisFromNormal(this.direction);
    }
}
