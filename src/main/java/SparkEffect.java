/*
 * Keeps a fixed pool of eight sparks: collide restarts all of them at the hit point, update moves
 * the living ones and recounts them, and render draws the whole pool in one point-sprite call
 * while any is alive. Dead sparks are parked at z 50000 rather than removed from the array.
 */
import com.mascotcapsule.micro3d.v3.Effect3D;
import com.mascotcapsule.micro3d.v3.Graphics3D;
import com.mascotcapsule.micro3d.v3.Texture;

import java.util.Random;

// Hit sparks: a short burst of point sprites thrown back from where a shot hit
public final class SparkEffect implements Entity {
	private static final int COUNT = 8;
	private static final int LIFE = 300;
	private static final Random random = new Random();
	private static final int[] dummyBuffer = new int[1];

	private Texture texture;
	private int[] positions = new int[3 * COUNT];
	private Vec3[] velocities = new Vec3[COUNT];
	private int[] lifetimes = new int[COUNT];
	private int[] renderArgs = { 60, 60, 0, 0, 224, 32, 255, 0 };
	public int aliveCount;

	public SparkEffect() {
		texture = TextureBank.tilesAlt[1];
		for (int i = 0; i < COUNT; i++) {
			velocities[i] = new Vec3();
			positions[3 * i + 2] = 50000;
		}
	}

	public final void collide(Vec3 position, Vec3 direction) {
		for (int i = 0; i < COUNT; i++) {
			positions[3 * i] = (int) position.x;
			positions[3 * i + 1] = (int) position.y;
			positions[3 * i + 2] = (int) position.z;
			// Each axis gets a random -2..2 minus twice the hit direction, so sparks fly back
			// against the shot; with direction.x of 1 the x speed lies between -4 and 0.
			velocities[i].set(random.nextInt(5) - 2 - direction.x * 2, random.nextInt(5) - 2 - direction.y * 2, random.nextInt(5) - 2 - direction.z * 2);
			lifetimes[i] = LIFE;
		}
		aliveCount = COUNT;
	}

	public final void update(long ms) {
		if (aliveCount == 0)
			return;
		// Recounted from zero each tick; once every lifetime runs out it stays 0 and update
		// returns early until the next collide.
		aliveCount = 0;
		for (int i = 0; i < COUNT; i++) {
			lifetimes[i] -= ms;
			if (lifetimes[i] > 0) {
				// Velocities are units per millisecond, so a speed of 2 over a 16 ms tick moves 32
				// units.
				positions[3 * i] += (int) (velocities[i].x * ms);
				positions[3 * i + 1] += (int) (velocities[i].y * ms);
				positions[3 * i + 2] += (int) (velocities[i].z * ms);
				aliveCount++;
			} else {
				positions[3 * i + 2] = 50000;
			}
		}
	}

	public final void render(RenderState state, Graphics3D g3d, Effect3D effect) {
		if (aliveCount > 0) {
			state.modelTrans.setAffineTrans(state.viewTrans);
			g3d.renderPrimitives(texture, 0, 0, state.modelTrans, effect, 0x5001040, COUNT, positions, dummyBuffer, renderArgs, dummyBuffer);
		}
	}
}
