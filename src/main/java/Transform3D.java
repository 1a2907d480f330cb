/*
 * Holds a 3×3 float rotation matrix with a translation, plus separate editable pos and angle
 * fields. updateMatrix builds the matrix from degree angles and copies pos into translation.
 * updateMatrixNegated builds the camera-style inverse translation. toAffine and fromAffine convert
 * to micro3d fixed point, where 4096 stands for 1.0. Callers change pos or angles and then call an
 * update method before converting; the move methods use whatever matrix the last update left.
 */
import com.mascotcapsule.micro3d.v3.AffineTrans;

public final class Transform3D
{
    public float angleX;
    public float angleY;
    public float angleZ;
    public float posX;
    public float posY;
    public float posZ;
    public float m00;
    public float m01;
    public float m02;
    public float translationX;
    public float m10;
    public float m11;
    public float m12;
    public float translationY;
    public float m20;
    public float m21;
    public float m22;
    public float translationZ;
    /**
     * Static and replaced by each constructor, so all instances share one scratch vector. The
     * transform methods copy the input there so they can overwrite the same vector in place.
     */
    private static Vec3 scratch;


    public Transform3D() {
        this(1.0f, 0.0f, 0.0f, 0.0f, 0.0f, 1.0f, 0.0f, 0.0f, 0.0f, 0.0f, 1.0f, 0.0f);
    }

    public Transform3D(final float m00, final float m01, final float m02, final float translationX, final float m10, final float m11, final float m12, final float translationY, final float m20, final float m21, final float m22, final float translationZ) {
        this.setMatrix(m00, m01, m02, translationX, m10, m11, m12, translationY, m20, m21, m22, translationZ);
        Transform3D.scratch = new Vec3();
    }

    public final void setMatrix(final float m00, final float m01, final float m02, final float translationX, final float m10, final float m11, final float m12, final float translationY, final float m20, final float m21, final float m22, final float translationZ) {
        this.m00 = m00;
        this.m01 = m01;
        this.m02 = m02;
        this.translationX = translationX;
        this.m10 = m10;
        this.m11 = m11;
        this.m12 = m12;
        this.translationY = translationY;
        this.m20 = m20;
        this.m21 = m21;
        this.m22 = m22;
        this.translationZ = translationZ;

        // Zeroes pos and angles too, so the next updateMatrix produces identity at the origin
        // regardless of the matrix just set.
        this.posX = (this.posY = (this.posZ = (this.angleX = (this.angleY = (this.angleZ = 0.0f)))));
    }

    public final void reset() {
        this.setMatrix(1.0f, 0.0f, 0.0f, 0.0f, 0.0f, 1.0f, 0.0f, 0.0f, 0.0f, 0.0f, 1.0f, 0.0f);
    }

    /**
     * Rotation terms are divided by 4096, so 4096 becomes 1.0 and 2048 becomes 0.5. Translation is
     * copied unscaled, and pos and angles are left as they were.
     */
    public final void fromAffine(final AffineTrans trans) {
        this.translationX = trans.m03;
        this.translationY = trans.m13;
        this.translationZ = trans.m23;

        this.m00 = trans.m00 / 4096.0f;
        this.m10 = trans.m10 / 4096.0f;
        this.m20 = trans.m20 / 4096.0f;
        this.m01 = trans.m01 / 4096.0f;
        this.m11 = trans.m11 / 4096.0f;
        this.m21 = trans.m21 / 4096.0f;
        this.m02 = trans.m02 / 4096.0f;
        this.m12 = trans.m12 / 4096.0f;
        this.m22 = trans.m22 / 4096.0f;
    }

    /**
     * Adds pos rather than translation. The y row uses -m11, so with identity the point (0,1,0)
     * maps to (0,-1,0).
     */
    public final Vec3 transformPoint(final Vec3 vec3) {
        Transform3D.scratch.copy(vec3);
        vec3.x = Transform3D.scratch.x * this.m00 + Transform3D.scratch.y * this.m01 + Transform3D.scratch.z * this.m02 + this.posX;
        vec3.y = Transform3D.scratch.x * this.m10 + Transform3D.scratch.y * -this.m11 + Transform3D.scratch.z * this.m12 + this.posY;
        vec3.z = Transform3D.scratch.x * this.m20 + Transform3D.scratch.y * this.m21 + Transform3D.scratch.z * this.m22 + this.posZ;
        return vec3;
    }

    /**
     * Same as transformPoint but offsets by translation, which may differ from pos after
     * updateMatrixNegated.
     */
    public final Vec3 transformPointAbsolute(final Vec3 vec3) {
        Transform3D.scratch.copy(vec3);
        vec3.x = Transform3D.scratch.x * this.m00 + Transform3D.scratch.y * this.m01 + Transform3D.scratch.z * this.m02 + this.translationX;
        vec3.y = Transform3D.scratch.x * this.m10 + Transform3D.scratch.y * -this.m11 + Transform3D.scratch.z * this.m12 + this.translationY;
        vec3.z = Transform3D.scratch.x * this.m20 + Transform3D.scratch.y * this.m21 + Transform3D.scratch.z * this.m22 + this.translationZ;
        return vec3;
    }

    /**
     * Casts truncate toward zero. For example, a scale of 0.7071 becomes 2896 and a translation of
     * -2.9 becomes -2. Fills and returns the caller's object.
     */
    public final AffineTrans toAffine(final AffineTrans trans) {
        trans.m03 = (int)this.translationX;
        trans.m13 = (int)this.translationY;
        trans.m23 = (int)this.translationZ;

        trans.m00 = (int)(this.m00 * 4096.0f);
        trans.m10 = (int)(this.m10 * 4096.0f);
        trans.m20 = (int)(this.m20 * 4096.0f);
        trans.m01 = (int)(this.m01 * 4096.0f);
        trans.m11 = (int)(this.m11 * 4096.0f);
        trans.m21 = (int)(this.m21 * 4096.0f);
        trans.m02 = (int)(this.m02 * 4096.0f);
        trans.m12 = (int)(this.m12 * 4096.0f);
        trans.m22 = (int)(this.m22 * 4096.0f);
        return trans;
    }

    public final void translate(final float dx, final float dy, final float dz) {
        this.posX += dx;
        this.posY += dy;
        this.posZ += dz;
    }

    public final void setPosition(final float posX, final float posY, final float posZ) {
        this.posX = posX;
        this.posY = posY;
        this.posZ = posZ;
    }

    public final void setPositionFrom(final Vec3 vec3) {
        this.setPosition(vec3.x, vec3.y, vec3.z);
    }

    public final Vec3 getPosition(final Vec3 vec3) {
        vec3.x = this.posX;
        vec3.y = this.posY;
        vec3.z = this.posZ;
        return vec3;
    }

    /**
     * Angles are in degrees and accumulate. Nothing changes the matrix until updateMatrix runs.
     */
    public final void rotate(final float dx, final float dy, final float dz) {
        this.angleX += dx;
        this.angleY += dy;
        this.angleZ += dz;
    }

    public final void setAngles(final float angleX, final float angleY, final float angleZ) {
        this.angleX = angleX;
        this.angleY = angleY;
        this.angleZ = angleZ;
    }

    /**
     * The third row comes from the vector with x negated. The first row is a cross-style
     * combination of that row and the current second row, which is left unchanged.
     */
    public final void setBasisFromNormal(final Vec3 vec3) {
        this.m20 = -vec3.x;
        this.m21 = vec3.y;
        this.m22 = vec3.z;
        this.m00 = this.m22 * this.m11 - this.m21 * this.m12;
        this.m01 = this.m22 * this.m10 - this.m20 * this.m12;
        this.m02 = this.m21 * this.m10 - this.m20 * this.m11;
    }

    /**
     * Sets both pos and translation, so the position holds whichever update method runs next.
     */
    public final void setTranslation(final Vec3 vec3) {
        this.translationX = vec3.x;
        this.posX = vec3.x;
        this.translationY = vec3.y;
        this.posY = vec3.y;
        this.translationZ = vec3.z;
        this.posZ = vec3.z;
    }

    /**
     * 0.017453292 is π/180. Zero angles give identity, and angleZ alone at 90 gives m00 = 0, m01 =
     * -1, m10 = 1 and m11 = 0.
     */
    public final void updateMatrix() {
        final float sinX = (float)Math.sin(this.angleX * 0.017453292f);
        final float cosX = (float)Math.cos(this.angleX * 0.017453292f);
        final float sinY = (float)Math.sin(this.angleY * 0.017453292f);
        final float cosY = (float)Math.cos(this.angleY * 0.017453292f);
        final float sinZ = (float)Math.sin(this.angleZ * 0.017453292f);
        final float cosZ = (float)Math.cos(this.angleZ * 0.017453292f);
        this.m00 = cosY * cosZ - sinX * sinY * sinZ;
        this.m01 = -cosX * sinZ;
        this.m02 = sinY * cosZ + cosY * sinX * sinZ;
        this.m10 = cosZ * sinX * sinY + cosY * sinZ;
        this.m11 = cosX * cosZ;
        this.m12 = -cosY * cosZ * sinX + sinY * sinZ;
        this.m20 = -cosX * sinY;
        this.m21 = sinX;
        this.m22 = cosX * cosY;

        // Copies pos into translation so toAffine carries the current position.
        this.translationX = (this.posX = this.posX);
        this.translationY = (this.posY = this.posY);
        this.translationZ = (this.posZ = this.posZ);
    }

    /**
     * angleZ is offset by 180 degrees before the matrix is built.
     */
    public final void updateMatrixNegated() {
        final float sinX = (float)Math.sin(this.angleX * 0.017453292f);
        final float cosX = (float)Math.cos(this.angleX * 0.017453292f);
        final float sinY = (float)Math.sin(this.angleY * 0.017453292f);
        final float cosY = (float)Math.cos(this.angleY * 0.017453292f);
        final float sinZ = (float)Math.sin((this.angleZ + 180.0f) * 0.017453292f);
        final float cosZ = (float)Math.cos((this.angleZ + 180.0f) * 0.017453292f);
        this.m00 = cosY * cosZ - sinX * sinY * sinZ;
        this.m01 = -cosX * sinZ;
        this.m02 = sinY * cosZ + cosY * sinX * sinZ;
        this.m10 = cosZ * sinX * sinY + cosY * sinZ;
        this.m11 = cosX * cosZ;
        this.m12 = -cosY * cosZ * sinX + sinY * sinZ;
        this.m20 = -cosX * sinY;
        this.m21 = sinX;
        this.m22 = cosX * cosY;

        // translation = -(R·pos). With zero angles, R is about diag(-1,-1,1), so pos (1,2,3) gives
        // roughly (1,2,-3).
        this.translationX = -this.posX * this.m00 + -this.posY * this.m01 + -this.posZ * this.m02;
        this.translationY = -this.posX * this.m10 + -this.posY * this.m11 + -this.posZ * this.m12;
        this.translationZ = -this.posX * this.m20 + -this.posY * this.m21 + -this.posZ * this.m22;
    }

    /**
     * Moves along the matrix's third row, which is +z at identity. After changing angles, call an
     * update method first or the move follows the old heading.
     */
    public final void moveForward(final float distance) {
        this.posX += this.m20 * distance;
        this.posY += this.m21 * distance;
        this.posZ += this.m22 * distance;
    }

    /**
     * Moves along the first row, which is +x at identity.
     */
    public final void moveRight(final float distance) {
        this.posX += this.m00 * distance;
        this.posY += this.m01 * distance;
        this.posZ += this.m02 * distance;
    }
}
