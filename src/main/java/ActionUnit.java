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
                      Vec3 vertPos, Vec3 horPos, float speed,
                      long welcome, long final10, long countdown,
                      ActionTable[] table, float hitEffect)
    {
        super(sprite, unit, maxHealth, vertPos, horPos, speed, welcome, final10, countdown, table, hitEffect);

    }

}
