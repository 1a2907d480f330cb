// Прямокутна перешкода
public final class BoxCollider implements PairPredicate {
	
	public short minX, minZ;
	public short maxX, maxZ;
	public short minY, maxY;
	
	public BoxCollider(int baseX, int baseY, int baseZ, final short[] dimensions, int xRotation, int yRotation, int zRotation) {
		// An empty dimensions array leaves all six bounds at 0, so both tests below are false for
		// every point. One or two elements make the next lines throw.
		if (dimensions.length == 0) {
			return;
		}
		short halfWidth = dimensions[0];
		short height = dimensions[1];
		short halfDepth = dimensions[2];
		
		// Обертаємо осі
		if ((yRotation == -1024) || (yRotation == -3072)) {
			// A yaw of -1024 or -3072 swaps the X and Z extents. For example, {100, 50, 300} gives
			// halfWidth 300 and halfDepth 100.
			halfWidth = dimensions[2];
			halfDepth = dimensions[0];
		}

		maxX = (short) (baseX + halfWidth);
		// The height is doubled and measured up from baseY; the short casts wrap on overflow.
		maxY = (short) (baseY + (height * 2));
		maxZ = (short) (baseZ + halfDepth);
		
		minX = (short) (baseX - halfWidth);
		minY = (short) (baseY);
		minZ = (short) (baseZ - halfDepth);
		
	}
	
	// Чи лежить точка v у межах блоку по X і Z
	public final boolean blocksMove(Vec3 v, Vec3 end) {
		// The comparisons are strict, so a point exactly on a face counts as outside.
		return ((v.x < maxX) && (v.x > minX) && (v.z < maxZ) && (v.z > minZ));
	}

	// Чи лежить точка v усередині блоку
	public final boolean blocksShot(Vec3 v, Vec3 end) {
		return ((v.x < maxX) && (v.x > minX) && (v.z < maxZ) && (v.z > minZ) && (v.y < maxY) && (v.y > minY));
	}
}
