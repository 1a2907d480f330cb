import com.mascotcapsule.micro3d.v3.AffineTrans;
import com.mascotcapsule.micro3d.v3.Effect3D;
import com.mascotcapsule.micro3d.v3.Graphics3D;
import com.mascotcapsule.micro3d.v3.Texture;

import java.util.Random;

public final class ParticleSystem extends Node3D implements Entity {
	public boolean active;
	private int count;
	private int lifetime;
	private int spawnSpeed;
	private int spawnRange;
	private int maxLife;
	
	private int[] positions;
	private int[] states;
	private int[] timers;
	
	private int aliveCount;
	
	private Texture texture;
	
	private static final int[] emptyIndices = new int[1];
	private static final Random random = new Random();
	
	private AffineTrans transform3 = new AffineTrans();


	public ParticleSystem(Texture texture, int state0, int state1,
			int state2, int m4, int count, int lifetime, int spawnDelay, int life) {
		this.active = false;
		this.count = 10;
		this.lifetime = 30;
		this.spawnSpeed = 5;
		this.spawnRange = 800;
		this.maxLife = 1000;
		this.transform3.setIdentity();
		this.count = count;
		this.lifetime = lifetime;
		this.maxLife = life;
		this.spawnRange = life;
		this.spawnSpeed = spawnDelay;
		this.aliveCount = count;
		
		this.texture = texture;
		positions = new int[3*count];
		states = new int[8*count];
		timers = new int[count];
		int k = 0;
		for (int i = 0; i < count; i++) {
			positions[3*i] = random.nextInt(spawnRange) - (spawnRange >> 1) ;
			positions[3*i+1] = random.nextInt(spawnRange) - (spawnRange >> 1) ;
			positions[3*i+2] = random.nextInt(spawnRange) - (spawnRange >> 1) ;
			states[k] = 0;
			states[k+1] = 0;
			states[k+2] = 0;
			states[k+3] = state0;
			states[k+4] = state1;
			states[k+5] = state2;
			states[k+6] = m4;
			states[k+7] = 0;
			timers[i] = random.nextInt(spawnDelay) - spawnDelay;
			k += 8;
		}
		
	}

	public final void collide(Vec3 pos, Vec3 direction) {
		int k = 0;
		
		this.setPosition((int) (pos.x), (int) (pos.y), (int) (pos.z));
		this.aliveCount = count;
		
		for (int i = 0; i < count; i++) {
			states[k] = (states[k+1] = (states[k+2] = 0));
			timers[i] = random.nextInt(spawnSpeed) - spawnSpeed;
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
				states[k] += (((maxLife - states[k]) * 100) / 200);
				states[k+1] = states[k]; 
				states[k+2] += 10;
			}
			else if (timers[i] == lifetime) {
				states[k] = (states[k+1] = 0);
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
			transform3.mul(state.viewTrans, transform);
			
			state.modelTrans.setAffineTrans(transform3);
			g3d.renderPrimitives(texture, 0, 0, state.modelTrans, e3d, 
					83894336, 
					count, positions, emptyIndices, states, emptyIndices);
		}
		super.parent.render(state, g3d, e3d);
	}
}
