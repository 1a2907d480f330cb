/**
 * Tests a source point against an axis-aligned box: blocksMove returns true when src lies outside
 * the x or z bounds, ignoring y, and blocksShot also checks y. Constructor arguments come min-x,
 * max-y, max-z, max-x, min-y, min-z.
 */
public final class BoxVolume implements PairPredicate 
{
	public float minX, maxY, maxZ, maxX, minY, minZ;

	public BoxVolume(float xMin, float yMax, float zMax, float xMax, float yMin, float zMin) 
	{
		this.minX = xMin;
		this.maxY = yMax;
		this.maxZ = zMax;
		this.maxX = xMax;
		this.minY = yMin;
		this.minZ = zMin;
	}

	public final boolean blocksMove(Vec3 src, Vec3 dest) 
	{
		if (src.x < minX || src.x > maxX || src.z > maxZ || (src.z < minZ))
			return true;

		return false;
	}

	public final boolean blocksShot(Vec3 src, Vec3 dest) 
	{
		if (src.x < minX || src.x > maxX || src.y > maxY || src.y < minY || src.z > maxZ || (src.z < minZ))
			return true;

		return false;
	}
}
