/*
 * Actor whose optional marker sits 600 units above its position in y; the marker constructor sets
 * barHeight 800, and the markerless one passes null and then sets 600.
 */
import com.mascotcapsule.micro3d.v3.Effect3D;
import com.mascotcapsule.micro3d.v3.Graphics3D;

public class TimedActor extends Actor implements Marker 
{
	private Indicator marker;
	
	public TimedActor(Node3D scene, Unit unit, int creator, Vec3 position, Indicator marker) 
	{
		super(scene, unit, creator, position);
		this.marker = marker;
		
		if (marker != null) 
		{
			marker.setPosition((int) position.x, (int) position.y + 600, (int) position.z);
		}
		this.barHeight = 800;
	}
	
	public TimedActor(Node3D model, Unit unit, int creator, Vec3 position) 
	{
		this(model, unit, creator, position, null);
		this.barHeight = 600;
	}
	
	public final void renderScene(RenderState renderState, Graphics3D g3d, Effect3D effect) 
	{
		if (isVisible()) 
		{
			scene.render(renderState, g3d, effect);
			
			if (marker != null) {
				marker.render(renderState, g3d, effect);
			}
		}
		// Outside the isVisible check, so the explosion renders even when the actor itself is
		// hidden.
		explosion.render(renderState, g3d, effect);
	}
}
