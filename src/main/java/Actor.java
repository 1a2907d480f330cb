/*
 * Keeps a fixed actor in step with its model each update and draws it. While alive it ticks the
 * model. When hp reaches zero it turns dead, drops out of play and sets the shared explosion off
 * at its position. After that it stays visible until lifetime runs out, and actors with die
 * actions also play the first of them. Actors with die actions turn on the ground plane toward
 * peer 0 and fire while it is within range. renderScene draws the scene while visible, and draws
 * the shared explosion on every call.
 */
import com.mascotcapsule.micro3d.v3.ActionTable;
import com.mascotcapsule.micro3d.v3.Effect3D;
import com.mascotcapsule.micro3d.v3.Graphics3D;

// Stationary actor: a ship, box or bunker, or (with die actions) a turret that aims at its first peer and fires
public class Actor extends SceneView
{
    public static final int STATE_DEAD = 0;
    public static final int STATE_ALIVE = 4;

    // explosion shared by all actors, played where one dies
    public static ParticleSystem explosion;
    // the actor whose death set the explosion off last: only it advances the explosion
    public static Actor exploding;

    public int state;
    public int frame;
    public long frameRemainder;
    // time the actor stays visible after its death
    public int lifetime;

    private Vec3 position;
    private Vec3 facing;
    private Vec3 aim;
    private ActionTable[] dieActions;
    private float turnRate;

    public Actor(Node3D scene, Unit unit, int id, Vec3 position)
    {
        super(scene, unit, id);
        this.position = position;
        this.facing = new Vec3(0.0f, 0.0f, 1.0f);
        this.state = STATE_ALIVE;
        // Counted down by each delta once dead, so it is in the same units as delta.
        this.lifetime = 1000;
        viewTransform.setTranslation(position);
    }

    public Actor(Node3D scene, Unit unit, int id, Vec3 position, int yaw)
    {
        this(scene, unit, id, position);
        // Yaw counts 4096 steps to a full turn, so a yaw of 1024 becomes 90 degrees.
        viewTransform.setAngles(0.0f, yaw * 360.0f / 4096.0f, 0.0f);
        viewTransform.updateMatrix();
    }

    public Actor(Node3D scene, Unit unit, int id, Vec3 position, Vec3 facing, float range,
                 long minInterval, long maxInterval, long timeout, ActionTable[] dieActions, float turnRate)
    {
        this(scene, unit, id, position);
        this.facing = facing;
        this.range = range;
        this.dieActions = dieActions;
        this.turnRate = turnRate;
        this.aim = new Vec3();
        viewTransform.setBasisFromNormal(facing);
    }

    public static final void setExplosion(ParticleSystem effect)
    {
        explosion = effect;
        // Until some actor dies and claims it, no actor advances the new effect.
        exploding = null;
    }

    public final boolean isVisible()
    {
        return state != STATE_DEAD || lifetime > 0;
    }

    public void update(long delta, boolean refresh)
    {
        if (state == STATE_DEAD) {
            if (lifetime > 0) {
                // Lifetime may drop below zero; isVisible only tests whether it is above zero.
                lifetime -= delta;
                // Several dead actors can still be counting down, but only the last one to die
                // steps the effect, so it moves once per frame.
                if (exploding == this)
                    explosion.update(delta);
            }
        } else {
            model.tick(delta);
            if (model.hp <= 0) {
                state = STATE_DEAD;
                frame = 0;
                setActive(false);
                explosion.collide(position, facing);
                exploding = this;
            } else if (dieActions != null) {
                // turret: turn toward the player in range and fire
                model.getPeer(0).getPosition(peerPos);
                // The height difference is zeroed, so the turret only turns about the vertical
                // axis.
                aim.set(peerPos.x - position.x, 0.0f, peerPos.z - position.z);
                // Range is checked per axis, giving a square. With range 4000, a peer 3500 off on
                // both X and Z passes, even though it is about 4950 away.
                if (Math.abs(aim.x) < range && Math.abs(aim.z) < range) {
                    // Each update adds turnRate times the unit aim to facing and renormalizes, so
                    // the turret swings gradually. With 0.14 a full turn toward the target takes
                    // several updates, whatever delta is.
                    facing.add(aim.normalize().scale(turnRate));
                    facing.normalize();
                    viewTransform.setBasisFromNormal(facing);
                    model.fire(0, delta, false);
                }
            }
        }
        // The frame is capped at the action's frame count, so the last death pose holds once the
        // action has ended.
        if (dieActions != null && state == STATE_DEAD) {
            ((FigureSprite) scene).figure.setPosture(dieActions[0], 0, Math.min(frame, dieActions[0].getNumFrames(0)));
            // The frame moves 25000 for each whole 22 units of time, and the rest carries into
            // frameRemainder. Delta 50 with no remainder gives two steps (+50000) and leaves 6.
            frame = (int) (frame + 25000L * ((delta + frameRemainder) / 22L));
            frameRemainder = (delta + frameRemainder) % 22L;
        }
        // The transform goes to the scene on every update, dead or alive, so turns made above show
        // up this frame.
        scene.transform = viewTransform.toAffine(viewTrans);
        scene.update(delta);
    }

    public void renderScene(RenderState renderState, Graphics3D g3d, Effect3D effect)
    {
        if (isVisible())
            scene.render(renderState, g3d, effect);
        explosion.render(renderState, g3d, effect);
    }
}
