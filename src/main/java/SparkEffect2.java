import com.mascotcapsule.micro3d.v3.Effect3D;
import com.mascotcapsule.micro3d.v3.Graphics3D;
import com.mascotcapsule.micro3d.v3.Texture;

import java.util.Random;

public final class SparkEffect2 extends Node3D
{
    public Spawner world;
    private Texture spriteTexture;
    private Texture trailTexture;
    private int[] uvsA;
    private int[] uvsB;
    private int[] positions;
    private int[] renderPositions;
    private int[] lifetimes;
    private int[] offsets;
    private int[] noOffsets;
    private int elapsed;
    private boolean toggle;
    
    public SparkEffect2(final Spawner spawner, final Texture texTrail, final int trailU, final int spriteIndex, final int trailU2, final int animFrameCount, final int trailSize, final int sparkSize, final Texture spriteTexture) {
        this.noOffsets = new int[1];
        (this.uvsA = new int[8])[0] = (this.uvsA[1] = sparkSize);
        this.uvsA[2] = (this.uvsA[3] = (this.uvsA[4] = 0));
        this.uvsA[5] = (this.uvsA[6] = 128);
        this.uvsA[7] = 0;
        (this.uvsB = new int[8])[0] = (this.uvsB[1] = trailSize);
        this.uvsB[2] = 0;
        this.uvsB[3] = trailU;
        this.uvsB[4] = spriteIndex;
        this.uvsB[5] = trailU2;
        this.uvsB[6] = animFrameCount;
        this.uvsB[7] = 0;
        // a z coordinate of 50000 marks a free particle slot
        this.positions = new int[spawner.positions.length * 3 * 40];
        for (int i = 0; i < this.positions.length; ++i) {
            this.positions[i] = 50000;
        }
        this.renderPositions = new int[3];
        for (int i = 0; i < this.renderPositions.length; ++i) {
            this.renderPositions[i] = 50000;
        }
        this.lifetimes = new int[40];
        for (int i = 0; i < this.lifetimes.length; ++i) {
            this.lifetimes[i] = -1;
        }
        this.elapsed = 0;
        final Random random = new Random();
        this.offsets = new int[120];
        for (int i = 0; i < this.offsets.length; ++i) {
            this.offsets[i] = -1 + random.nextInt(3);
        }
        this.toggle = false;
        this.world = spawner;
        this.spriteTexture = spriteTexture;
        this.trailTexture = texTrail;
    }
    
    public final void render(final RenderState lcl, final Graphics3D g3d, final Effect3D eff) {
        if (this.world.active) {
            lcl.modelTrans.setAffineTrans(lcl.viewTrans);
            g3d.renderPrimitives(this.spriteTexture, 0, 0, lcl.modelTrans, eff, 83890240, this.lifetimes.length, this.positions, this.noOffsets, this.uvsA, this.noOffsets);
            g3d.renderPrimitives(this.trailTexture, 0, 0, lcl.modelTrans, eff, 83890240, 1, this.renderPositions, this.noOffsets, this.uvsB, this.noOffsets);
        }
        super.parent.render(lcl, g3d, eff);
    }
    
    public final void update(final long delta) {
        int ptr = 0;
        int countDead = 0;
        this.world.update(delta);
        if (this.world.active) {
            this.elapsed += delta;
            if (this.elapsed > 20) {
                this.elapsed = 0;
                if (this.world.lifetimes[0] > 0) {
                    this.renderPositions[0] = (int)this.world.positions[0].x;
                    this.renderPositions[1] = (int)this.world.positions[0].y;
                    this.renderPositions[2] = (int)this.world.positions[0].z;
                    for (int i = 0; i < this.lifetimes.length; ++i) {
                        if (this.positions[ptr + 2] == 50000) {
                            this.positions[ptr++] = (int)this.world.positions[0].x;
                            this.positions[ptr++] = (int)this.world.positions[0].y;
                            this.positions[ptr] = (int)this.world.positions[0].z;
                            this.lifetimes[i] = 2000;
                            break;
                        }
                        ptr += 3;
                    }
                }
            }
            ptr = 0;
            for (int i = 0; i < this.lifetimes.length; ++i) {
                if (this.positions[ptr + 2] != 50000) {
                    this.lifetimes[i] -= delta;
                    // particles jitter on every other update
                    if (this.toggle) {
                        this.positions[ptr] += this.offsets[ptr];
                        this.positions[ptr + 1] += this.offsets[ptr + 1];
                        this.positions[ptr + 2] += this.offsets[ptr + 2];
                    }
                }
                if (this.lifetimes[i] <= 0) {
                    this.positions[ptr + 2] = 50000;
                    ++countDead;
                }
                ptr += 3;
            }
            if (countDead >= 40 && this.world.lifetimes[0] <= 0) {
                this.world.active = false;
            }
            this.toggle = !this.toggle;
        }
        super.parent.update(delta);
    }
}
