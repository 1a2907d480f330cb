/*
 * Draws a Figure using only the rotation of the current view transform, then renders its parent
 * node; update just forwards to the parent.
 */
import com.mascotcapsule.micro3d.v3.AffineTrans;
import com.mascotcapsule.micro3d.v3.Effect3D;
import com.mascotcapsule.micro3d.v3.Figure;
import com.mascotcapsule.micro3d.v3.Graphics3D;

public final class FigureNode extends Node3D {
	private Figure figure;
	private AffineTrans viewRotation;
	
	public FigureNode(Figure figure) {
		this.figure = figure;
		this.viewRotation = new AffineTrans();
		this.viewRotation.setIdentity(); 
	}
	
	public final void render(RenderState rend, Graphics3D r, Effect3D effect) {
		viewRotation.set(rend.viewTrans); 
		// Clearing m03, m13 and m23 drops the view translation, so the figure turns with the view
		// but does not shift with it.
		viewRotation.m23 = viewRotation.m13 = viewRotation.m03 = 0;
		
		rend.modelTrans.setAffineTrans(viewRotation);
		
		r.renderFigure(figure, 0, 0, rend.modelTrans, effect);
		parent.render(rend, r, effect);
	}

	public final void update(long time) {
		parent.update(time);
	}
}
