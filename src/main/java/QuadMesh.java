/*
 * Draws one upright textured quad at the node's position and scrolls its texture vertically. Apart
 * from the node transform, every piece of mesh data is static. Each constructor overwrites the
 * texture, flags, radius and arrays for every QuadMesh, and each update on any instance advances
 * the one shared scroll counter.
 */
import com.mascotcapsule.micro3d.v3.AffineTrans;
import com.mascotcapsule.micro3d.v3.Effect3D;
import com.mascotcapsule.micro3d.v3.Graphics3D;
import com.mascotcapsule.micro3d.v3.Texture;

public final class QuadMesh extends Node3D
{
    private static int[] vertexCoords;
    private static int[] texCoords;
    private static int scrollOffset;
    public static AffineTrans modelView;
    private static Texture texture;
    private static int[] zeroVector;
    private static int renderFlags;
    private static int boundRadius;
    
    public QuadMesh(final Texture texture, final int u, final int v, final int u2, final int v2, final int width, final int height, final int x, final int y, final int z, final int flags) {
        this.setPosition(x, y, z);
        QuadMesh.texture = texture;
        QuadMesh.renderFlags = flags;
        QuadMesh.boundRadius = Math.max(width, height);
        QuadMesh.texCoords = new int[] { u, v, u2, v, u2, v2, u, u2 };
        final int halfWidth = width / 2;
        // Corners run (+hw, height), (-hw, height), (-hw, 0), (+hw, 0) in the z = 0 plane, so
        // texture pairs 0 and 1 form the top edge.
        QuadMesh.vertexCoords = new int[] { halfWidth, height, 0, -halfWidth, height, 0, -halfWidth, 0, 0, halfWidth, 0, 0 };
        (QuadMesh.modelView = new AffineTrans()).setIdentity();
    }
    
    public final void render(final RenderState state, final Graphics3D g3d, final Effect3D eff) {
        QuadMesh.modelView.mul(state.viewTrans, this.transform);
        state.modelTrans.setAffineTrans(QuadMesh.modelView);
        // Culls by the view-space origin and the larger of width and height.
        if (state.isVisible(QuadMesh.modelView.m03, QuadMesh.modelView.m13, QuadMesh.modelView.m23, QuadMesh.boundRadius)) {
            g3d.renderPrimitives(QuadMesh.texture, 0, 0, state.modelTrans, eff, 0x4000000 | QuadMesh.renderFlags | 0x3000, 1, QuadMesh.vertexCoords, QuadMesh.zeroVector, QuadMesh.texCoords, QuadMesh.zeroVector);
        }
        super.parent.render(state, g3d, eff);
    }
    
    // scrolls the texture vertically each update
    public final void update(final long delta) {
        QuadMesh.scrollOffset = (QuadMesh.scrollOffset + 1 & 0x1F);
        final int scrollOffset = QuadMesh.scrollOffset;
        QuadMesh.texCoords[3] = scrollOffset;
        QuadMesh.texCoords[1] = scrollOffset;
        // The band stays 32 tall: offset 31 samples v from 31 to 63, and the next update wraps to
        // 0.
        final int scrollBottom = QuadMesh.scrollOffset + 32;
        QuadMesh.texCoords[7] = scrollBottom;
        QuadMesh.texCoords[5] = scrollBottom;
        super.parent.update(delta);
    }
    
    static {
        QuadMesh.scrollOffset = 0;
        QuadMesh.zeroVector = new int[1];
    }
}
