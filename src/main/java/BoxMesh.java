import com.mascotcapsule.micro3d.v3.AffineTrans;
import com.mascotcapsule.micro3d.v3.Effect3D;
import com.mascotcapsule.micro3d.v3.Graphics3D;
import com.mascotcapsule.micro3d.v3.Texture;

public final class BoxMesh extends Node3D
{
    private int[] vertexCoords;
    private static int[] texCoords;
    private static int scrollOffset;
    public AffineTrans transform6;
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
        this.vertexCoords = new int[] { halfWidth, height, -halfWidth, halfWidth, height, halfWidth, halfWidth, 0, halfWidth, halfWidth, 0, -halfWidth, -halfWidth, height, -halfWidth, -halfWidth, height, halfWidth, -halfWidth, 0, halfWidth, -halfWidth, 0, -halfWidth, halfWidth, height, -halfWidth, -halfWidth, height, -halfWidth, -halfWidth, 0, -halfWidth, halfWidth, 0, -halfWidth, -halfWidth, height, halfWidth, halfWidth, height, halfWidth, halfWidth, 0, halfWidth, -halfWidth, 0, halfWidth };
        (this.transform6 = new AffineTrans()).setIdentity();
    }
    
    public final void render(final RenderState lcl, final Graphics3D g3d, final Effect3D eff) {
        this.transform6.mul(lcl.viewTrans, this.transform);
        lcl.modelTrans.setAffineTrans(this.transform6);
        if (lcl.isVisible(this.transform6.m03, this.transform6.m13, this.transform6.m23, this.boundRadius)) {
            g3d.renderPrimitives(this.texture, 0, 0, lcl.modelTrans, eff, 0x4000000 | this.renderFlags | 0x0 | 0x3000, 4, this.vertexCoords, this.zeroVector, BoxMesh.texCoords, this.zeroVector);
        }
        super.parent.render(lcl, g3d, eff);
    }
    
    // scrolls the texture of all four sides vertically each update
    public final void update(final long delta) {
        BoxMesh.scrollOffset = (BoxMesh.scrollOffset + 1 & 0x1F);
        final int[] texCoords = BoxMesh.texCoords;
        final int n = 1;
        final int[] texCoords2 = BoxMesh.texCoords;
        final int n2 = 3;
        final int[] texCoords3 = BoxMesh.texCoords;
        final int n3 = 9;
        final int[] texCoords4 = BoxMesh.texCoords;
        final int n4 = 11;
        final int[] texCoords5 = BoxMesh.texCoords;
        final int n5 = 17;
        final int[] texCoords6 = BoxMesh.texCoords;
        final int n6 = 19;
        final int[] texCoords7 = BoxMesh.texCoords;
        final int n7 = 25;
        final int[] texCoords8 = BoxMesh.texCoords;
        final int n8 = 27;
        final int scrollOffset = BoxMesh.scrollOffset;
        texCoords8[n8] = scrollOffset;
        texCoords7[n7] = scrollOffset;
        texCoords6[n6] = scrollOffset;
        texCoords5[n5] = scrollOffset;
        texCoords4[n4] = scrollOffset;
        texCoords3[n3] = scrollOffset;
        texCoords2[n2] = scrollOffset;
        texCoords[n] = scrollOffset;
        final int[] texCoords9 = BoxMesh.texCoords;
        final int n9 = 5;
        final int[] texCoords10 = BoxMesh.texCoords;
        final int n10 = 7;
        final int[] texCoords11 = BoxMesh.texCoords;
        final int n11 = 13;
        final int[] texCoords12 = BoxMesh.texCoords;
        final int n12 = 15;
        final int[] texCoords13 = BoxMesh.texCoords;
        final int n13 = 21;
        final int[] texCoords14 = BoxMesh.texCoords;
        final int n14 = 23;
        final int[] texCoords15 = BoxMesh.texCoords;
        final int n15 = 29;
        final int[] texCoords16 = BoxMesh.texCoords;
        final int n16 = 31;
        final int n17 = BoxMesh.scrollOffset + 32;
        texCoords16[n16] = n17;
        texCoords15[n15] = n17;
        texCoords14[n14] = n17;
        texCoords13[n13] = n17;
        texCoords12[n12] = n17;
        texCoords11[n11] = n17;
        texCoords10[n10] = n17;
        texCoords9[n9] = n17;
        super.parent.update(delta);
    }
    
    static {
        BoxMesh.scrollOffset = 0;
    }
}
