/*
 * Holds camera state that nodes read while rendering: the view transform, and a layout carrying
 * the perspective projection centred on the screen; subclasses supply update.
 */
import com.mascotcapsule.micro3d.v3.AffineTrans;
import com.mascotcapsule.micro3d.v3.FigureLayout;

public abstract class RenderState {
	public AffineTrans viewTrans = new AffineTrans();
	public FigureLayout modelTrans = new FigureLayout();
	public int viewDistance;
	private int near, far, fov;

	public RenderState(int near, int far, int fov, int width, int height) {
		this.near = near;
		this.far = far;
		this.fov = fov;
		// Kept apart from far, so isVisible culls against viewDistance even if the clip planes
		// change.
		this.viewDistance = far;
		viewTrans.setIdentity();
		modelTrans.setPerspective(near, far, fov);
		modelTrans.setCenter(width / 2, height / 2);
	}

	public final void setFov(int fov) {
		this.fov = fov;
		// The projection takes near, far and fov in one call, so each setter reapplies all three.
		modelTrans.setPerspective(near, far, fov);
	}

	public final void setClip(int near, int far) {
		this.near = near;
		this.far = far;
		modelTrans.setPerspective(near, far, fov);
	}

	// view-space point with radius r lies between the near plane and the view distance
	public final boolean isVisible(int x, int y, int z, int r) {
		return z + r > near && z - r < viewDistance;
	}

	public abstract void update(long ticks);
}
