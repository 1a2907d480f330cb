/*
 * Draws one figure at every Spawner entry, facing along that entry's velocity, and switches the
 * spawner off once enough entries are parked at x 50000. Rendering and updating always go on to
 * parent.
 */
import com.mascotcapsule.micro3d.v3.Effect3D;
import com.mascotcapsule.micro3d.v3.Figure;
import com.mascotcapsule.micro3d.v3.Graphics3D;
import com.mascotcapsule.micro3d.v3.Texture;
import com.mascotcapsule.micro3d.v3.Vector3D;

public final class ModelRenderer extends Node3D {

	private Spawner spawner;
	private FigureSprite model;
	/**
	 * Static scratch vector, replaced by every constructor and shared by all instances for
	 * per-entry orientation.
	 */
	private static Vector3D tmpVector;

	/**
	 * @param filename  - name of the model to load as a figure
	 */
	public ModelRenderer(Spawner spawner, Texture tex, String filename, int culling) 
	{
		this.spawner = spawner;
		tmpVector = new Vector3D();

		try
		{
			// An empty filename, or a load that throws, leaves model null, and render then draws
			// nothing of its own.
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

		if (spawner.active && model != null) 
		{
			for (int i = 0; i < spawner.positions.length; i++) 
			{				
				// Positions are truncated to int; velocities must have at least as many entries as
				// positions.
				model.setPosition((int)spawner.positions[i].x, (int)spawner.positions[i].y, (int)spawner.positions[i].z);

				tmpVector.set((int)spawner.velocities[i].x, (int)spawner.velocities[i].y, (int)spawner.velocities[i].z);
				tmpVector.unit();

				model.setOrientation(tmpVector.x, tmpVector.y, tmpVector.z);

				// entries parked at x == 50000 count as finished
				if ((int) spawner.positions[i].x == 50000) 
				{
					finished++;
				}
				model.render(renderState, g3d, effect);
			}

			// The threshold is the lifetimes array's length, not the number of positions.
			if (finished >= spawner.lifetimes.length) 
			{
				spawner.active = false;
			}
		}

		parent.render(renderState, g3d, effect);
	}

	public final void update(long delta) 
	{
		spawner.update(delta);
		parent.update(delta);
	}
}
