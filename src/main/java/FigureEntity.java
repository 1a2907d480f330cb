import com.mascotcapsule.micro3d.v3.ActionTable;

// the gun turret: an Actor that turns toward the player in range and fires
public final class FigureEntity extends Actor
{
    public FigureEntity(Node3D sprite, Unit unit, int maxHealth,
                        Vec3 position, Vec3 facing, float range,
                        long minInterval, long maxInterval, long timeout,
                        ActionTable[] dieActions, float turnRate)
    {
        super(sprite, unit, maxHealth, position, facing, range, minInterval, maxInterval, timeout, dieActions, turnRate);
    }
}
