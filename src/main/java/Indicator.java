/*
 * Draws one textured point sprite at the node's own origin while visible is set, placing it by
 * combining the view transform with the node transform; after drawing, render hands on to parent,
 * and update only forwards to parent.
 */
import com.mascotcapsule.micro3d.v3.AffineTrans;
import com.mascotcapsule.micro3d.v3.Effect3D;
import com.mascotcapsule.micro3d.v3.Graphics3D;
import com.mascotcapsule.micro3d.v3.Texture;

// Billboard: one point sprite at the node position, drawn while visible
public class Indicator extends Node3D {
    public boolean visible = true;
    private Texture texture;
    private int renderFlags;
    protected int[] renderArgs;
    private AffineTrans layoutTrans = new AffineTrans();
    /**
     * Shared by every instance and never written here, so the sprite always sits at the node's
     * local origin.
     */
    private static int[] vertex = new int[3];
    private static int[] dummyBuffer = new int[1];

    public Indicator(Texture texture, int u0, int v0, int u1, int v1, int width, int height, int x, int y, int z, int flags) {
        this.texture = texture;
        this.renderFlags = flags;
        // Width sits at index 0, height at 1 and the texture rectangle at 3 to 6; LockOnBar
        // rewrites index 0 to resize the bar.
        this.renderArgs = new int[] { width, height, 0, u0, v0, u1, v1, 0 };
        this.setPosition(x, y, z);
    }

    public final void render(RenderState state, Graphics3D g3d, Effect3D effect) {
        if (visible) {
            layoutTrans.mul(state.viewTrans, transform);
            state.modelTrans.setAffineTrans(layoutTrans);
            g3d.renderPrimitives(texture, 0, 0, state.modelTrans, effect, 0x5000000 | renderFlags | 0x1000, 1, vertex, dummyBuffer, renderArgs, dummyBuffer);
        }
        parent.render(state, g3d, effect);
    }

    public final void update(long delta) {
        parent.update(delta);
    }
}
