/*
 * A node of a waypoint graph on the x/z plane: links are appended one by one, and a walker either
 * picks a random neighbour, stepping past the previous node when it is drawn, or takes the
 * neighbour nearest a point.
 */
import java.util.Random;

public final class PathNode {
	private static final Random random = new Random();
	public int x, z;
	private PathNode[] links = new PathNode[0];

	public PathNode(int x, int z) {
		this.x = x;
		this.z = z;
	}

	public final void link(PathNode node) {
		PathNode[] grown = new PathNode[links.length + 1];
		System.arraycopy(links, 0, grown, 0, links.length);
		grown[links.length] = node;
		links = grown;
	}

	// a random neighbour, other than the previous node when there is a choice
	public final PathNode pick(PathNode previous) {
		int i = random.nextInt(links.length);
		// Steps to the next link on a match, so with a single link the way back is returned.
		if (links[i] == previous && links.length > 1)
			i = (i + 1) % links.length;
		return links[i];
	}

	// the neighbour nearest to (px, pz)
	public final PathNode nearest(float px, float pz) {
		PathNode best = links[0];
		float bestDist = Float.MAX_VALUE;
		for (int i = 0; i < links.length; i++) {
			float dx = links[i].x - px, dz = links[i].z - pz;
			if (dx * dx + dz * dz < bestDist) {
				bestDist = dx * dx + dz * dz;
				best = links[i];
			}
		}
		return best;
	}
}
