/*
 * Draws a spawner's projectile as one textured point plus a trail of up to 40 particles. update
 * lets the spawner move first, then on each emission step copies its first position into the shot
 * and into one free trail slot, ages and jitters live slots, and frees expired ones. render draws
 * both sets while the spawner is active. When every slot is free and the spawner's first lifetime
 * is spent, the spawner is switched off, which stops the drawing and the particle work.
 */
import com.mascotcapsule.micro3d.v3.Effect3D;
import com.mascotcapsule.micro3d.v3.Graphics3D;
import com.mascotcapsule.micro3d.v3.Texture;

import java.util.Random;

public final class SparkEffect2 extends Node3D
{
    public Spawner spawner;
    private Texture trailTexture;
    private Texture shotTexture;
    private int[] trailArgs;
    private int[] shotArgs;
    private int[] positions;
    private int[] shotPosition;
    private int[] lifetimes;
    private int[] offsets;
    private int[] noOffsets;
    private int elapsed;
    private boolean toggle;
    
    public SparkEffect2(final Spawner spawner, final Texture shotTexture, final int u0, final int v0, final int u1, final int v1, final int shotSize, final int trailSize, final Texture trailTexture) {
        this.noOffsets = new int[1];
        (this.trailArgs = new int[8])[0] = (this.trailArgs[1] = trailSize);
        // Both arg blocks begin with two equal size values; the shot block then carries the u0,
        // v0, u1, v1 passed in.
        this.trailArgs[2] = (this.trailArgs[3] = (this.trailArgs[4] = 0));
        this.trailArgs[5] = (this.trailArgs[6] = 128);
        this.trailArgs[7] = 0;
        (this.shotArgs = new int[8])[0] = (this.shotArgs[1] = shotSize);
        this.shotArgs[2] = 0;
        this.shotArgs[3] = u0;
        this.shotArgs[4] = v0;
        this.shotArgs[5] = u1;
        this.shotArgs[6] = v1;
        this.shotArgs[7] = 0;
        // a z coordinate of 50000 marks a free particle slot
        this.positions = new int[spawner.positions.length * 3 * 40];
        for (int i = 0; i < this.positions.length; ++i) {
            this.positions[i] = 50000;
        }
        this.shotPosition = new int[3];
        for (int i = 0; i < this.shotPosition.length; ++i) {
            this.shotPosition[i] = 50000;
        }
        this.lifetimes = new int[40];
        for (int i = 0; i < this.lifetimes.length; ++i) {
            // A slot that has never been used has lifetime -1, and it counts as dead below.
            this.lifetimes[i] = -1;
        }
        this.elapsed = 0;
        final Random random = new Random();
        this.offsets = new int[120];
        for (int i = 0; i < this.offsets.length; ++i) {
            // The 120 values are each -1, 0 or 1: a fixed drift per axis for each of the 40 slots.
            this.offsets[i] = -1 + random.nextInt(3);
        }
        this.toggle = false;
        this.spawner = spawner;
        this.trailTexture = trailTexture;
        this.shotTexture = shotTexture;
    }
    
    public final void render(final RenderState state, final Graphics3D g3d, final Effect3D eff) {
        if (this.spawner.active) {
            state.modelTrans.setAffineTrans(state.viewTrans);
            g3d.renderPrimitives(this.trailTexture, 0, 0, state.modelTrans, eff, 83890240, this.lifetimes.length, this.positions, this.noOffsets, this.trailArgs, this.noOffsets);
            g3d.renderPrimitives(this.shotTexture, 0, 0, state.modelTrans, eff, 83890240, 1, this.shotPosition, this.noOffsets, this.shotArgs, this.noOffsets);
        }
        super.parent.render(state, g3d, eff);
    }
    
    public final void update(final long delta) {
        int ptr = 0;
        int countDead = 0;
        this.spawner.update(delta);
        if (this.spawner.active) {
            this.elapsed += delta;
            // Time past 20 is dropped, and at most one particle is placed per step. At delta 30
            // every update emits, so the 40 slots fill in 40 updates, long before the first 2000
            // expires, and later steps find no free slot.
            if (this.elapsed > 20) {
                this.elapsed = 0;
                if (this.spawner.lifetimes[0] > 0) {
                    this.shotPosition[0] = (int)this.spawner.positions[0].x;
                    this.shotPosition[1] = (int)this.spawner.positions[0].y;
                    this.shotPosition[2] = (int)this.spawner.positions[0].z;
                    for (int i = 0; i < this.lifetimes.length; ++i) {
                        if (this.positions[ptr + 2] == 50000) {
                            this.positions[ptr++] = (int)this.spawner.positions[0].x;
                            this.positions[ptr++] = (int)this.spawner.positions[0].y;
                            this.positions[ptr] = (int)this.spawner.positions[0].z;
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
                    // Free slots are not aged, so their lifetime stays at or below zero and they
                    // add to countDead on every pass.
                    this.lifetimes[i] -= delta;
                    // particles jitter on every other update
                    if (this.toggle) {
                        // With offsets (1, -1, 0), a particle moves +5, -5, 0 over ten updates.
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
            // While the spawner's first lifetime is positive, the trail is never switched off.
            if (countDead >= 40 && this.spawner.lifetimes[0] <= 0) {
                this.spawner.active = false;
            }
            this.toggle = !this.toggle;
        }
        super.parent.update(delta);
    }
}
