import com.mascotcapsule.micro3d.v3.ActionTable;

/**
 * ActionUnit is an Actor built from two positions, timing values,
 * an ActionTable and a scale factor; it adds no behaviour of its own.
 */
public final class ActionUnit extends Actor implements Marker
{

    // -------------------------------------------------------------------------
    // Constructor
    // -------------------------------------------------------------------------

    /**
     * Constructs an ActionUnit by passing all values to Actor.
     *
     * @param sprite     the node driven by this actor
     * @param unit       the unit this actor belongs to
     */
    public ActionUnit(Node3D sprite, Unit unit, int maxHealth,
                      Vec3 position, Vec3 facing, float range,
                      long minInterval, long maxInterval, long timeout,
                      ActionTable[] dieActions, float turnRate)
    {
        // ActionUnit adds no fields or overrides, so every argument reaches Actor unchanged and
        // all behaviour comes from Actor.
        super(sprite, unit, maxHealth, position, facing, range, minInterval, maxInterval, timeout, dieActions, turnRate);

    }

}
