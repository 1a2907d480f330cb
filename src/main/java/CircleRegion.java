public final class CircleRegion implements PairPredicate {
	public float x, z, radius;

	/**
	 * y is accepted but not kept.
	 */
	public CircleRegion(float x, float y, float z, float radius) {
		this.x = x;
		this.z = z;
		this.radius = radius;
	}

	// inside the circle on X and Z; there is no height test
	public final boolean blocksMove(Vec3 v, Vec3 end) {
		return (v.x - x) * (v.x - x) + (v.z - z) * (v.z - z) < radius * radius;
	}

	/**
	 * Shots are stopped by the same circle as movement.
	 */
	public final boolean blocksShot(Vec3 v, Vec3 end) {
		return blocksMove(v, end);
	}
}
