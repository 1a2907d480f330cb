/*
 * An Actor that plays one of two ActionTable postures on its figure, chosen by its state each
 * update. After the base update, the alive state pins the animation frame at zero without setting
 * a posture. The dead state poses the explode table at the current frame and then advances it by
 * elapsed time. Any other state holds frame 0 of the idle table.
 */
import com.mascotcapsule.micro3d.v3.ActionTable;

public final class AnimatedUnit extends Actor implements Marker
{
    private ActionTable explodeTable;
    private ActionTable idleTable;
    // -------------------------------------------------------------------------
    // Constructor
    // -------------------------------------------------------------------------

    /**
     * @param sprite     the node driven by this actor
     * @param unit       the unit this actor belongs to
     * @param idle       posture used outside state 0
     * @param explode    animation played in state 0
     */
    public AnimatedUnit(Node3D sprite, Unit unit, int maxHealth,
                         Vec3 position, int yaw,
                         ActionTable idle, ActionTable explode)
    {
        super(sprite, unit, maxHealth, position, yaw);

        this.idleTable = idle;
        this.explodeTable = explode;

    }

    public final void update(long delta, boolean refresh) {

        super.update(delta,refresh);
        // Holding frame at 0 while alive means the explosion starts from its first frame once the
        // state changes.
        if(state == STATE_ALIVE) {
            super.frame = 0;
            return;
        }
        if(state == STATE_DEAD) {
            ((FigureSprite)scene).figure.setPosture(this.explodeTable, 0, super.frame);
            // The frame is applied above before this wrap, so a frame at or past the table's count
            // is drawn once and then restarts at 0.
            if(super.frame >= this.explodeTable.getNumFrames(0)) {
                super.frame = 0;
            }
            // Advances 25000 per whole 22 units of elapsed time and carries the rest into
            // frameRemainder. For example, delta 50 with remainder 0 gives 50 / 22 = 2 steps, so
            // frame rises by 50000 and the remainder becomes 6.
            super.frame = (int)(super.frame + 25000L * ((delta + super.frameRemainder) / 22L));
            super.frameRemainder = (delta + super.frameRemainder) % 22L;
        }
        else {
            ((FigureSprite)scene).figure.setPosture(this.idleTable, 0, 0);
        }

    }

}
