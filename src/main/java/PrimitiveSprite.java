/*
 * A scene node that draws a Spawner's particles as one batch of textured primitives. renderArgs
 * holds the size twice, a rotation angle and a texture rectangle. update advances that angle and
 * the spawner. render copies each particle position into an int buffer and switches the spawner
 * off once enough particles are finished, then draws with the view transform. Both methods always
 * forward to the parent node afterwards, whether or not anything was drawn.
 */
import com.mascotcapsule.micro3d.v3.Effect3D;
import com.mascotcapsule.micro3d.v3.Graphics3D;
import com.mascotcapsule.micro3d.v3.Texture;

public final class PrimitiveSprite extends Node3D {
    private Spawner spawner;
    private Texture texture;
    private int[]   renderArgs;
    private int[]   vertexBuffer;
    private int     angle;

    private static int[] dummyBuffer = new int[1];

    public PrimitiveSprite(Spawner spawner, Texture texture,
                           int u0, int v0, int u1, int v1, int size) {
        renderArgs = new int[8];
        renderArgs[0] = size;
        renderArgs[1] = size;
        renderArgs[2] = 0;
        renderArgs[3] = u0;
        renderArgs[4] = v0;
        renderArgs[5] = u1;
        renderArgs[6] = v1;
        renderArgs[7] = 0;

        // The buffer is sized once for three ints per position, so the spawner's position array
        // must not grow after construction.
        vertexBuffer = new int[spawner.positions.length * 3];
        this.spawner = spawner;
        this.texture = texture;
    }

    public final void render(RenderState state, Graphics3D g3d, Effect3D effect) {
        int idx;
        int idx2;
        int deadCount;

        if (spawner.active) {
            idx2 = 0;
            deadCount = 0;

            for (idx = 0; idx < spawner.positions.length; idx++) {
                vertexBuffer[idx2++] = (int) spawner.positions[idx].x;
                vertexBuffer[idx2++] = (int) spawner.positions[idx].y;
                vertexBuffer[idx2++] = (int) spawner.positions[idx].z;

                // a z of 50000 marks a finished particle
                if (vertexBuffer[idx2 - 1] == 50000) {
                    deadCount++;
                }
            }

            // The finished count is compared with the lifetimes length rather than the positions
            // length; once reached, later renders skip drawing.
            if (deadCount >= spawner.lifetimes.length) {
                spawner.active = false;
            }

            // Particles are drawn with the view transform alone, with no per-node model transform.
            state.modelTrans.setAffineTrans(state.viewTrans);

            g3d.renderPrimitives(texture, 0, 0, state.modelTrans, effect,
                                 83890240,
                                 spawner.positions.length,
                                 vertexBuffer, dummyBuffer, renderArgs, dummyBuffer);
        }

        super.parent.render(state, g3d, effect);
    }

    public final void update(long delta) {
        // The mask wraps the angle into 0 to 4095. For example, 4000 plus delta 30 times 5 gives
        // 4150, which becomes 54.
        angle = (angle + (int) delta * 5) & 4095;
        renderArgs[2] = angle;

        spawner.update(delta);
        super.parent.update(delta);
    }
}
