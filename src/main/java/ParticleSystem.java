/*
 * A burst effect of textured point particles that stays hidden until collide() triggers it at a
 * world position. Each particle starts after its own random delay, then grows toward maxSize on
 * every update tick until its timer reaches lifetime. The system switches itself off once every
 * particle has expired. update and render run only while active, but both always forward to the
 * parent node.
 */
import com.mascotcapsule.micro3d.v3.AffineTrans;
import com.mascotcapsule.micro3d.v3.Effect3D;
import com.mascotcapsule.micro3d.v3.Graphics3D;
import com.mascotcapsule.micro3d.v3.Texture;

import java.util.Random;

public final class ParticleSystem extends Node3D implements Entity {
	public boolean active;
	private int count;
	private int lifetime;
	private int spawnDelay;
	private int spawnRange;
	private int maxSize;
	
	private int[] positions;
	private int[] renderArgs;
	private int[] timers;
	
	private int aliveCount;
	
	private Texture texture;
	
	private static final int[] emptyIndices = new int[1];
	private static final Random random = new Random();
	
	private AffineTrans modelView = new AffineTrans();


	public ParticleSystem(Texture texture, int u0, int v0,
			int u1, int v1, int count, int lifetime, int spawnDelay, int size) {
		// Defaults are set and then overwritten by the arguments. nextInt needs spawnDelay and
		// size to be positive.
		this.active = false;
		this.count = 10;
		this.lifetime = 30;
		this.spawnDelay = 5;
		this.spawnRange = 800;
		this.maxSize = 1000;
		this.modelView.setIdentity();
		this.count = count;
		this.lifetime = lifetime;
		this.maxSize = size;
		this.spawnRange = size;
		this.spawnDelay = spawnDelay;
		this.aliveCount = count;
		
		this.texture = texture;
		positions = new int[3*count];
		renderArgs = new int[8*count];
		timers = new int[count];
		int k = 0;
		for (int i = 0; i < count; i++) {
			// Each coordinate falls in [-size/2, size/2). For size 1000, that is -500 to 499
			// around the emitter.
			positions[3*i] = random.nextInt(spawnRange) - (spawnRange >> 1) ;
			positions[3*i+1] = random.nextInt(spawnRange) - (spawnRange >> 1) ;
			positions[3*i+2] = random.nextInt(spawnRange) - (spawnRange >> 1) ;
			// Each particle owns 8 ints: three zeroed slots that update changes, the u0, v0, u1,
			// v1 texture corners, and a trailing 0.
			renderArgs[k] = 0;
			renderArgs[k+1] = 0;
			renderArgs[k+2] = 0;
			renderArgs[k+3] = u0;
			renderArgs[k+4] = v0;
			renderArgs[k+5] = u1;
			renderArgs[k+6] = v1;
			renderArgs[k+7] = 0;
			// Timers start in [-spawnDelay, 0), so particles appear on staggered ticks instead of
			// all at once.
			timers[i] = random.nextInt(spawnDelay) - spawnDelay;
			k += 8;
		}
		
	}

	public final void collide(Vec3 pos, Vec3 direction) {
		int k = 0;
		
		this.setPosition((int) (pos.x), (int) (pos.y), (int) (pos.z));
		this.aliveCount = count;
		
		for (int i = 0; i < count; i++) {
			// The three changing slots are zeroed, but positions are kept, so every burst reuses
			// the same spread.
			renderArgs[k] = (renderArgs[k+1] = (renderArgs[k+2] = 0));
			timers[i] = random.nextInt(spawnDelay) - spawnDelay;
			k += 8;
		}
		
		this.active = true;
	}

	public final void update(long dt) {
		if (this.active) {
			int k = 0;
			for (int i = 0; i < count; i++) {
			timers[i]++;
			if (timers[i] > 0 && timers[i] < lifetime) {
				// Each tick closes half the gap to maxSize. With maxSize 1000, the size goes 0,
				// 500, 750, 875. The result is mirrored into the next slot.
				renderArgs[k] += (((maxSize - renderArgs[k]) * 100) / 200);
				renderArgs[k+1] = renderArgs[k]; 
				renderArgs[k+2] += 10;
			}
			else if (timers[i] == lifetime) {
				renderArgs[k] = (renderArgs[k+1] = 0);
				aliveCount--;
				if (aliveCount <= 0)
					active = false;
				}
					k += 8;
			}
		}
		super.parent.update(dt);
	}

	public final void render(RenderState state, Graphics3D g3d, Effect3D e3d) {
		if (this.active) {
			// The particle transform is the view transform combined with this node's own
			// transform.
			modelView.mul(state.viewTrans, transform);
			
			state.modelTrans.setAffineTrans(modelView);
			g3d.renderPrimitives(texture, 0, 0, state.modelTrans, e3d, 
					83894336, 
					count, positions, emptyIndices, renderArgs, emptyIndices);
		}
		super.parent.render(state, g3d, e3d);
	}
}
