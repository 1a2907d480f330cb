import com.mascotcapsule.micro3d.v3.AffineTrans;

/**
 * CameraView is a viewport render state. It extends RenderState
 * and owns a rotation matrix, a translation matrix, three rotation
 * angles and a world position, from which it rebuilds the view
 * transform on every update().
 */
public final class CameraView extends RenderState
{
    private AffineTrans rotationMatrix;

    private AffineTrans translationMatrix;

    private int rotationX;
    private int rotationY;
    private int rotationZ;

    private int posX;
    private int posY;
    private int posZ;

    // -------------------------------------------------------------------------
    // Constructor
    // -------------------------------------------------------------------------

    /**
     * Constructs the camera with the fixed values 100, 32767 and 768
     * passed to RenderState, creates both matrices and zeroes the pose.
     */
    public CameraView(int vpX, int vpY) {
        super(100, 32767, 768, vpX, vpY);

        rotationMatrix    = new AffineTrans();
        translationMatrix = new AffineTrans();
        posZ = 0;

        posY = 0;
        posX = 0;
        rotationZ = 0;
        rotationY = 0;
        rotationX = 0;
    }

    // -------------------------------------------------------------------------
    // Pose mutators
    // -------------------------------------------------------------------------

    /**
     * Sets the camera position to the absolute world point
     * (posX, posY, posZ).
     */
    public final void setPosition(int posX, int posY, int posZ) {
        // Takes effect only at the next update(), which rebuilds the matrix.
        this.posX = posX;
        this.posY = posY;
        this.posZ = posZ;
    }

    // -------------------------------------------------------------------------
    // Matrix construction
    // -------------------------------------------------------------------------

    private void updateMatrix() {
        rotationMatrix.setIdentity();
        translationMatrix.setIdentity();

        // Angles use 4096 units per turn, so adding 0x800 adds half a turn about Z; all angles are
        // negated because the view is the inverse of the camera pose.
        rotationMatrix.rotationZ(-rotationZ + 0x800);
        // translationMatrix serves as scratch for the X and Y rotations before it receives the
        // translation.
        translationMatrix.rotationX(-rotationX);
        rotationMatrix.mul(translationMatrix);
        translationMatrix.rotationY(-rotationY);
        rotationMatrix.mul(translationMatrix);

        // This reset is needed because the matrix still holds the Y rotation from above.
        translationMatrix.setIdentity();
        // The position is negated; multiplying rotation by translation moves points before
        // rotating them.
        translationMatrix.m03 = -posX;
        translationMatrix.m13 = -posY;
        translationMatrix.m23 = -posZ;

        // viewTransform = rotationMatrix ⊗ translationMatrix
        viewTrans.mul(rotationMatrix, translationMatrix);
    }

    // -------------------------------------------------------------------------
    // Per-frame update
    // -------------------------------------------------------------------------

    /**
     * Rebuilds the view matrix from the current pose; the delta is not used.
     */
    public final void update(long delta) {
        updateMatrix();
    }
}
