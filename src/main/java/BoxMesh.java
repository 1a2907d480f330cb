/*
 * Draws an open box of four textured vertical quads, with no top or bottom face, and scrolls their
 * texture vertically. The constructor builds fixed vertex and texture arrays around a base centred
 * on the node's position. render combines the view and node transforms, culls by a bounding radius
 * and draws. update rewrites the v coordinates on each call. The texture coordinates and the
 * scroll counter are static, so every box draws with the coordinates from the latest constructor,
 * and each update on any box advances the shared scroll.
 */
import com.mascotcapsule.micro3d.v3.AffineTrans;
import com.mascotcapsule.micro3d.v3.Effect3D;
import com.mascotcapsule.micro3d.v3.Graphics3D;
import com.mascotcapsule.micro3d.v3.Texture;

public final class BoxMesh extends Node3D
{
    private int[] vertexCoords;
    private static int[] texCoords;
    private static int scrollOffset;
    public AffineTrans modelView;
    private Texture texture;
    private int[] zeroVector;
    private int renderFlags;
    private int boundRadius;
    
    public BoxMesh(final Texture texture, final int u, final int v, final int u2, final int v2, final int width, final int height, final int x, final int y, final int z, final int flags) {
        this.zeroVector = new int[1];
        this.setPosition(x, y, z);
        this.texture = texture;
        this.renderFlags = flags;
        this.boundRadius = Math.max(width, height);
        BoxMesh.texCoords = new int[] { u, v, u2, v, u2, v2, u, u2, u, v, u2, v, u2, v2, u, u2, u, v, u2, v, u2, v2, u, u2, u, v, u2, v, u2, v2, u, u2 };
        final int halfWidth = width / 2;
        // Four quads of four corners each, 48 ints: the faces at x = +halfWidth, x = -halfWidth, z
        // = -halfWidth and z = +halfWidth, each spanning y from 0 to height. Integer halving trims
        // odd sizes: width 5 gives halfWidth 2, a box 4 units across.
        this.vertexCoords = new int[] { halfWidth, height, -halfWidth, halfWidth, height, halfWidth, halfWidth, 0, halfWidth, halfWidth, 0, -halfWidth, -halfWidth, height, -halfWidth, -halfWidth, height, halfWidth, -halfWidth, 0, halfWidth, -halfWidth, 0, -halfWidth, halfWidth, height, -halfWidth, -halfWidth, height, -halfWidth, -halfWidth, 0, -halfWidth, halfWidth, 0, -halfWidth, -halfWidth, height, halfWidth, halfWidth, height, halfWidth, halfWidth, 0, halfWidth, -halfWidth, 0, halfWidth };
        (this.modelView = new AffineTrans()).setIdentity();
    }
    
    public final void render(final RenderState state, final Graphics3D g3d, final Effect3D eff) {
        this.modelView.mul(state.viewTrans, this.transform);
        state.modelTrans.setAffineTrans(this.modelView);
        // The translation column of the combined matrix is the box origin in view space, and it is
        // tested against boundRadius. modelTrans is set before the test, so it is updated even
        // when the box is culled.
        if (state.isVisible(this.modelView.m03, this.modelView.m13, this.modelView.m23, this.boundRadius)) {
            g3d.renderPrimitives(this.texture, 0, 0, state.modelTrans, eff, 0x4000000 | this.renderFlags | 0x3000, 4, this.vertexCoords, this.zeroVector, BoxMesh.texCoords, this.zeroVector);
        }
        // Passing on to the parent happens whether or not the box was drawn.
        super.parent.render(state, g3d, eff);
    }
    
    // scrolls the texture of all four sides vertically each update
    public final void update(final long delta) {
        // The counter wraps within 0..31: 31 + 1 = 32, and masking with 0x1F gives 0.
        BoxMesh.scrollOffset = (BoxMesh.scrollOffset + 1 & 0x1F);
        final int scrollOffset = BoxMesh.scrollOffset;
        // Odd indices hold v values; the first two corners of each quad (indices 1, 3, 9, 11 and
        // so on) take the top of the band.
        BoxMesh.texCoords[27] = scrollOffset;
        BoxMesh.texCoords[25] = scrollOffset;
        BoxMesh.texCoords[19] = scrollOffset;
        BoxMesh.texCoords[17] = scrollOffset;
        BoxMesh.texCoords[11] = scrollOffset;
        BoxMesh.texCoords[9] = scrollOffset;
        BoxMesh.texCoords[3] = scrollOffset;
        BoxMesh.texCoords[1] = scrollOffset;
        // The other two corners sit 32 lower, so the band is always 32 tall: offset 5 samples v
        // from 5 to 37.
        final int scrollBottom = BoxMesh.scrollOffset + 32;
        BoxMesh.texCoords[31] = scrollBottom;
        BoxMesh.texCoords[29] = scrollBottom;
        BoxMesh.texCoords[23] = scrollBottom;
        BoxMesh.texCoords[21] = scrollBottom;
        BoxMesh.texCoords[15] = scrollBottom;
        BoxMesh.texCoords[13] = scrollBottom;
        BoxMesh.texCoords[7] = scrollBottom;
        BoxMesh.texCoords[5] = scrollBottom;
        super.parent.update(delta);
    }
    
    static {
        BoxMesh.scrollOffset = 0;
    }
}
