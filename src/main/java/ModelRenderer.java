import com.mascotcapsule.micro3d.v3.Effect3D;
import com.mascotcapsule.micro3d.v3.Figure;
import com.mascotcapsule.micro3d.v3.Graphics3D;
import com.mascotcapsule.micro3d.v3.Texture;
import com.mascotcapsule.micro3d.v3.Vector3D;

public final class ModelRenderer extends Node3D {

	private Spawner level;
	private FigureSprite model;
	private static Vector3D tmpVector;

	/**
	 * @param filename  - name of the model to load as a figure
	 */
	public ModelRenderer(Spawner level, Texture tex, String filename, int culling) 
	{
		this.level = level;
		tmpVector = new Vector3D();

		try
		{
			if (filename.length() == 0) 
			{
				model = null;
			}
			else 
			{
				Figure figure = new Figure(Layout.loadResource(filename));
				figure.setTexture(tex);

				model = new FigureSprite(figure, culling);
			}
		}
		catch (Exception e) 
		{
			e.printStackTrace();
		}
	}

	public final void render(RenderState renderState, Graphics3D g3d, Effect3D effect) 
	{
		int finished = 0;

		if (level.active && model != null) 
		{
			for (int i = 0; i < level.positions.length; i++) 
			{				
				model.setPosition((int)level.positions[i].x, (int)level.positions[i].y, (int)level.positions[i].z);

				tmpVector.set((int)level.velocities[i].x, (int)level.velocities[i].y, (int)level.velocities[i].z);
				tmpVector.unit();

				model.setOrientation(tmpVector.x, tmpVector.y, tmpVector.z);

				// entries parked at x == 50000 count as finished
				if ((int) level.positions[i].x == 50000) 
				{
					finished++;
				}
				model.render(renderState, g3d, effect);
			}

			if (finished >= level.lifetimes.length) 
			{
				level.active = false;
			}
		}

		parent.render(renderState, g3d, effect);
	}

	public final void update(long elapased) 
	{
		level.update(elapased);
		parent.update(elapased);
	}
}
