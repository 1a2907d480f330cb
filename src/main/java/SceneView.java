/*
 * Binds a Unit model to a Node3D scene node and keeps the node's transform in step with the
 * model's pose. While the model is alive, update() ticks it, rebuilds the pose matrix from its
 * angles, copies that into the node in fixed point, and then updates the node. The other methods
 * read or pass values through to the model.
 */
import com.mascotcapsule.micro3d.v3.AffineTrans;
import com.mascotcapsule.micro3d.v3.Effect3D;
import com.mascotcapsule.micro3d.v3.Graphics3D;

public class SceneView
{
    public Vec3 peerPos;
    public Unit model;
    public AffineTrans viewTrans;
    public Vec3 tmpPoint;
    public static AffineTrans identityTrans;
    public Node3D scene;
    public Transform3D viewTransform;
    public float range;
    public int barHeight;

    public SceneView(final Node3D scene, final Unit model, final int n) {
        this.scene = scene;
        this.model = model;

        // This is the model's own pose object, not a copy, so pose changes made by the model show
        // up here.
        this.viewTransform = this.model.pose;
        this.viewTrans = new AffineTrans();
        this.tmpPoint = new Vec3();
        this.peerPos = new Vec3();

        // Static, so every new SceneView replaces the shared identity transform.
        SceneView.identityTrans = new AffineTrans();
        SceneView.identityTrans.setIdentity();
        this.barHeight = 600;
    }

    public final int getHp() {
        return this.model.hp;
    }

    public final int getMaxHp() {
        return this.model.maxHp;
    }

    public final Vec3 getPosition(final Vec3 vec3) {
        // Fills and returns the caller's vector with the pose's pos values, not its translation
        // values.
        vec3.copy(this.viewTransform.getPosition(vec3));

        return vec3;
    }

    public final void setWeapon(final Spawner spawner, final int slot) {
        this.model.setWeapon(spawner, slot);
    }

    public final void setWeapons(final Spawner[] array, final int slot) {
        this.model.setWeapons(array, slot);
    }

    public void renderScene(final RenderState renderState, final Graphics3D graphics3D, final Effect3D effect) {
        this.scene.render(renderState, graphics3D, effect);
    }

    public void update(final long delta, final boolean refresh) {
        // A model that is not alive is neither ticked nor moved, and its scene node is not
        // updated.
        if (this.model.alive) {
            this.model.tick(delta);
            this.viewTransform.updateMatrix();

            // The pose matrix must be rebuilt before conversion, or the node would get the
            // previous frame's rotation.
            this.scene.transform = this.viewTransform.toAffine(this.viewTrans);
            this.scene.update(delta);
        }
    }

    public final void setActive(final boolean alive) {
        this.model.alive = alive;
    }

    public final boolean isActive() {
        return this.model.alive;
    }

    public final boolean isRecentlyHit() {
        return this.model.recentlyHit;
    }

    public final void setRange(final int range) {
        this.range = range;
    }
}
