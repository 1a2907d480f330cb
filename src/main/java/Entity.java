/*
 * Contract for scene objects that draw through Micro3D, advance by elapsed milliseconds and react
 * to collisions.
 */
import com.mascotcapsule.micro3d.v3.Effect3D;
import com.mascotcapsule.micro3d.v3.Graphics3D;

public interface Entity 
{
	public void render(RenderState renderState, Graphics3D g3d, Effect3D effect);
	
	public void update(long ms);
	
	public void collide(Vec3 position, Vec3 direction);
}
