public interface PairPredicate {
    boolean accepts(Vec3 pair1, Vec3 pair2);
    boolean rejects(Vec3 v1, Vec3 v2);
}
