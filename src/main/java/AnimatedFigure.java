import com.mascotcapsule.micro3d.v3.ActionTable;
import com.mascotcapsule.micro3d.v3.Effect3D;
import com.mascotcapsule.micro3d.v3.Figure;
import com.mascotcapsule.micro3d.v3.Graphics3D;

// FigureSprite looping one action; period is the ms per frame step (22 = normal speed)
public final class AnimatedFigure extends FigureSprite {
    private ActionTable actions;
    private int period;
    private int frame;
    private long frameRemainder;

    public AnimatedFigure(Figure figure, ActionTable actions, int period, int cullRadius) {
        super(figure, cullRadius);
        this.actions = actions;
        this.period = period;
    }

    public final void render(RenderState r, Graphics3D g3d, Effect3D fx) {
        // the figure is shared: set this node's posture just before drawing
        figure.setPosture(actions, 0, frame);
        super.render(r, g3d, fx);
    }

    public final void update(long delta) {
        frame = (int) (frame + 25000L * (delta + frameRemainder) / period);
        frameRemainder = (delta + frameRemainder) % period;
        if (frame >= actions.getNumFrames(0))
            frame = 0;
        super.update(delta);
    }
}
