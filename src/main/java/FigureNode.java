import com.mascotcapsule.micro3d.v3.AffineTrans;
import com.mascotcapsule.micro3d.v3.Effect3D;
import com.mascotcapsule.micro3d.v3.Figure;
import com.mascotcapsule.micro3d.v3.Graphics3D;

public final class FigureNode extends Node3D {
	private Figure figure;
	private AffineTrans transform4;
	
	public FigureNode(Figure figure) {
		this.figure = figure;
		this.transform4 = new AffineTrans();
		this.transform4.setIdentity(); 
	}
	
	public final void render(RenderState rend, Graphics3D r, Effect3D effect) {
		transform4.set(rend.viewTrans); 
		transform4.m23 = transform4.m13 = transform4.m03 = 0;
		
		rend.modelTrans.setAffineTrans(transform4);
		
		r.renderFigure(figure, 0, 0, rend.modelTrans, effect);
		parent.render(rend, r, effect);
	}

	public final void update(long time) {
		parent.update(time);
	}
}
