import com.mascotcapsule.micro3d.v3.Texture;

// Health bar of the locked target: a billboard whose width follows the level (0..1)
public final class LockOnBar extends Indicator {
    private int width;

    public LockOnBar(Texture texture, int u0, int v0, int u1, int v1, int width, int height, int x, int y, int z, int flags) {
        super(texture, u0, v0, u1, v1, width, height, x, y, z, flags);
        this.width = width;
    }

    public final void setLevel(float level) {
        renderArgs[0] = (int) (width * level);
        visible = renderArgs[0] > 0;
    }
}
