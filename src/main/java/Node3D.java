/*
 * Base for scene-graph nodes that keep a local affine transform, with the position in its last
 * column and the 3x3 part rebuilt from three stored angles. Subclasses supply update and render.
 * Nodes link only upward through parent, which starts at the shared ROOT node. Rotation setters
 * compose matrices in two static scratch transforms shared by all nodes, so calls from different
 * threads would overwrite each other's work.
 */
import com.mascotcapsule.micro3d.v3.AffineTrans;
import com.mascotcapsule.micro3d.v3.Effect3D;
import com.mascotcapsule.micro3d.v3.Graphics3D;
import com.mascotcapsule.micro3d.v3.Vector3D;

public abstract class Node3D {
   /**
    * While ROOT is being built the static field is still null, so the parent initializer gives
    * ROOT itself a null parent.
    */
   public static final Node3D ROOT = new EmptyNode();
   public Node3D parent = ROOT;
   public AffineTrans transform = new AffineTrans();
   public static AffineTrans scratchA;
   public static AffineTrans scratchB;
   public int rotX;
   public int rotY;
   public int rotZ;

   public Node3D() {
      this.transform.setIdentity();
      // Only the first node constructed allocates the shared scratch pair.
      if(scratchA == null && scratchB == null) {
         scratchA = new AffineTrans();
         scratchA.setIdentity();
         scratchB = new AffineTrans();
         scratchB.setIdentity();
      }

   }

   /**
    * Sets only the child's parent and keeps no child list; returning the child lets calls chain
    * downward, while a null child returns this.
    */
   public final Node3D addChild(Node3D child) {
      if(child != null) {
         child.parent = this;
         return child;
      } else {
         return this;
      }
   }

   public abstract void update(long time);

   public abstract void render(RenderState state, Graphics3D g3d, Effect3D effect);

   public final void setPosition(int x, int y, int z) {
      this.transform.m03 = x;
      this.transform.m13 = y;
      this.transform.m23 = z;
   }

   public final void setRotation(int rotX, int rotY, int rotZ) {
      this.rotX = rotX;
      this.rotY = rotY;
      this.rotZ = rotZ;
      // Builds Z rotation, multiplies by X, then by Y, and copies only the 3x3 part so the
      // translation stays.
      scratchA.rotationZ(this.rotZ);
      scratchB.rotationX(this.rotX);
      scratchA.mul(scratchB);
      scratchB.rotationY(this.rotY);
      scratchA.mul(scratchB);
      this.transform.m00 = scratchA.m00;
      this.transform.m01 = scratchA.m01;
      this.transform.m02 = scratchA.m02;
      this.transform.m10 = scratchA.m10;
      this.transform.m11 = scratchA.m11;
      this.transform.m12 = scratchA.m12;
      this.transform.m20 = scratchA.m20;
      this.transform.m21 = scratchA.m21;
      this.transform.m22 = scratchA.m22;
   }

   public final void setPose(int x, int y, int z, int rotX, int rotY, int rotZ) {
      this.setPosition(x, y, z);
      this.setRotation(rotX, rotY, rotZ);
   }

   public final void translate(int dx, int dy, int dz) {
      this.transform.m03 += dx;
      this.transform.m13 += dy;
      this.transform.m23 += dz;
   }

   /**
    * Adds the deltas to the stored angles and rebuilds from the totals, so rotate(10,0,0) twice
    * from zero equals setRotation(20,0,0).
    */
   public final void rotate(int dx, int dy, int dz) {
      this.rotX += dx;
      this.rotY += dy;
      this.rotZ += dz;
      scratchA.rotationZ(this.rotZ);
      scratchB.rotationX(this.rotX);
      scratchA.mul(scratchB);
      scratchB.rotationY(this.rotY);
      scratchA.mul(scratchB);
      this.transform.m00 = scratchA.m00;
      this.transform.m01 = scratchA.m01;
      this.transform.m02 = scratchA.m02;
      this.transform.m10 = scratchA.m10;
      this.transform.m11 = scratchA.m11;
      this.transform.m12 = scratchA.m12;
      this.transform.m20 = scratchA.m20;
      this.transform.m21 = scratchA.m21;
      this.transform.m22 = scratchA.m22;
   }

   /**
    * Fills and returns the caller's vector, which must be non-null.
    */
   public final Vector3D getPosition(Vector3D out) {
      out.set(this.transform.m03, this.transform.m13, this.transform.m23);
      return out;
   }

   public final int getX() {
      return this.transform.m03;
   }

   public final int getZ() {
      return this.transform.m23;
   }
}
