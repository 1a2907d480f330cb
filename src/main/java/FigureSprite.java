/*
 * Scene node that draws one MascotCapsule Figure under its own affine transform. It culls the
 * figure with a radius test on its view-space position, then passes render and update on to its
 * parent. modelView is one static scratch matrix that each constructor replaces and render
 * overwrites fully before use.
 */
import com.mascotcapsule.micro3d.v3.AffineTrans;
import com.mascotcapsule.micro3d.v3.Effect3D;
import com.mascotcapsule.micro3d.v3.Figure;
import com.mascotcapsule.micro3d.v3.Graphics3D;

public class FigureSprite extends Node3D {
    public Figure figure;
    /**
     * Stored as a short, so values outside the short range wrap.
     */
    public short cullRadius;
    public static AffineTrans modelView;

    public FigureSprite(Figure figure, int cullRadius) {
        this.figure = figure;
        this.cullRadius = (short)cullRadius;
        modelView = new AffineTrans();
        modelView.setIdentity();
    }

    public FigureSprite(Figure figure, int cullRadius, int x, int y, int z, int rotX, int rotY, int rotZ) {
        this(figure, cullRadius);
        this.setPose(x, y, z, rotX, rotY, rotZ);
    }

    @Override
    public void render(RenderState r, Graphics3D g3d, Effect3D fx) {
        // View times model transform; its translation column (m03, m13, m23) is the point tested
        // for visibility.
        modelView.mul(r.viewTrans, this.transform);

        r.modelTrans.setAffineTrans(modelView);
        if (r.isVisible(modelView.m03, modelView.m13, modelView.m23, this.cullRadius)) {
            g3d.renderFigure(this.figure, 0, 0, r.modelTrans, fx);
        }

        // The parent is rendered after this figure, whether or not the figure was drawn.
        this.parent.render(r, g3d, fx);
    }

    @Override
    public void update(long deltaTime) {
        this.parent.update(deltaTime);
    }

    /**
     * Sets row three to (-x, y, z) and fills row one with 2x2 determinants of rows two and three,
     * in fixed point where 4096 is 1.0. Row two is left unchanged. Example: row two (0,4096,0)
     * with row three (0,0,4096) gives row one (4096,0,0).
     */
    public final void setOrientation(int x, int y, int z) {
        transform.m20 = -x;
        transform.m21 = y;
        transform.m22 = z;
        transform.m00 = (int)((transform.m22 / 4096.0f * transform.m11 / 4096.0f - transform.m21 / 4096.0f * transform.m12 / 4096.0f) * 4096.0f);
        transform.m01 = (int)((transform.m22 / 4096.0f * transform.m10 / 4096.0f - transform.m20 / 4096.0f * transform.m12 / 4096.0f) * 4096.0f);
        transform.m02 = (int)((transform.m21 / 4096.0f * transform.m10 / 4096.0f - transform.m20 / 4096.0f * transform.m11 / 4096.0f) * 4096.0f);
    }
}
