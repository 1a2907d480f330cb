import com.mascotcapsule.micro3d.v3.AffineTrans;
import com.mascotcapsule.micro3d.v3.Effect3D;
import com.mascotcapsule.micro3d.v3.Graphics3D;

public class SceneView
{
    public Vec3 tmpPoint2;
    public Unit model;
    public AffineTrans viewTrans;
    public Vec3 tmpPoint;
    public static AffineTrans identityTrans;
    public Node3D scene;
    public Transform3D viewTransform;
    public float zoom;
    public int frameDelay;

    public SceneView(final Node3D scene, final Unit model, final int n) {
        this.scene = scene;
        this.model = model;

        this.viewTransform = this.model.pose;
        this.viewTrans = new AffineTrans();
        this.tmpPoint = new Vec3();
        this.tmpPoint2 = new Vec3();

        SceneView.identityTrans = new AffineTrans();
        SceneView.identityTrans.setIdentity();
        this.frameDelay = 600;
    }

    public final int getMaxLevel() {
        return this.model.hp;
    }

    public final int getMinLevel() {
        return this.model.maxHp;
    }

    public final Vec3 toCamera(final Vec3 vec3) {
        vec3.copy(this.viewTransform.getPosition(vec3));

        return vec3;
    }

    public final void addObject(final Spawner spawner, final int n) {
        this.model.setWeapon(spawner, n);
    }

    public final void addObjects(final Spawner[] array, final int n) {
        this.model.setWeapons(array, n);
    }

    public void renderScene(final RenderState renderState, final Graphics3D graphics3D, final Effect3D effect) {
        this.scene.render(renderState, graphics3D, effect);
    }

    public void update(final long n, final boolean b) {
        if (this.model.alive) {
            this.model.tick(n);
            this.viewTransform.updateMatrix();

            this.scene.transform = this.viewTransform.toAffine(this.viewTrans);
            this.scene.update(n);
        }
    }

    public final void setActive(final boolean alive) {
        this.model.alive = alive;
    }

    public final boolean isActive() {
        return this.model.alive;
    }

    public final boolean isLoaded() {
        return this.model.recentlyHit;
    }

    public final void setZoom(final int n) {
        this.zoom = n;
    }
}
