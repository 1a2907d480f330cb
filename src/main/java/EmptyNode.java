/*
 * A Node3D whose render and update both do nothing.
 */
import com.mascotcapsule.micro3d.v3.Effect3D;
import com.mascotcapsule.micro3d.v3.Graphics3D;

public final class EmptyNode extends Node3D {
	public final void render(RenderState renderer, Graphics3D r, Effect3D fx) {}

	public final void update(long ticks) {}
}
