/**
 * Two yes/no tests on a segment from start to end: one for movement, one for shots.
 */
public interface PairPredicate {
    boolean blocksMove(Vec3 start, Vec3 end);
    boolean blocksShot(Vec3 start, Vec3 end);
}
