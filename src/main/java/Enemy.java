/**
 * A timed actor built through the superclass constructor, then given a lifetime of 200.
 */
public final class Enemy extends TimedActor implements Marker {
    public Enemy(Node3D parent, Unit model, int speedIndex, Vec3 position) {
        super(parent, model, speedIndex, position);
        this.lifetime = 200;
    }
}
