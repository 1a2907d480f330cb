/*
 * A pickup that spins by delta on every update. isNear tests a square of cullRadius on X and Z,
 * and only while it has not been taken. collect applies it to the player. Once taken it draws its
 * parent in place of itself.
 */
import com.mascotcapsule.micro3d.v3.Effect3D;
import com.mascotcapsule.micro3d.v3.Figure;
import com.mascotcapsule.micro3d.v3.Graphics3D;

// Pickup: types 0-3 give a weapon, 4 energy, 5-8 ammo for weapon type-5
public final class Formation extends FigureSprite {
    private static final int[] AMOUNTS = {25, 50, 30, 20, 5};
    public int type;
    public boolean taken;

    public Formation(Figure figure, int cullRadius, int type, int x, int y, int z) {
        super(figure, cullRadius);
        this.type = type;
        this.setPosition(x, y, z);
    }

    public final boolean isNear(Vec3 position) {
        return !taken && Math.abs(position.x - getX()) < cullRadius && Math.abs(position.z - getZ()) < cullRadius;
    }

    // Returns the type when picked up, -1 when not needed
    public final int collect(UnitMotion player) {
        if (type < 4) {
            player.setOwned(type, true);
        } else if (!(type == 4 ? player.heal(AMOUNTS[0]) : player.addAmmo(AMOUNTS[type - 4], type - 5))) {
            return -1;
        }
        taken = true;
        return type;
    }

    public final void render(RenderState state, Graphics3D g3d, Effect3D effect) {
        if (taken) {
            // Once taken, the parent is drawn in place of this figure.
            parent.render(state, g3d, effect);
        } else {
            super.render(state, g3d, effect);
        }
    }

    public final void update(long delta) {
        rotate(0, (int) delta, 0);
        super.update(delta);
    }
}
