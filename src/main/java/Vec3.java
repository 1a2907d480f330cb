/**
 * Mutable float 3D vector whose operations all overwrite the receiver instead of allocating a new
 * one. scale, divide, normalize, set and copy return this so calls can be chained. setSum and
 * setDifference write into the receiver, and the receiver may also be an operand, since each
 * component reads both inputs before it is assigned. length is the square root of the vector's dot
 * product with itself. normalize leaves a zero vector unchanged instead of dividing by zero,
 * whereas divide(0) follows float rules and produces infinities or NaN.
 */
public final class Vec3 {
   public float x;
   public float y;
   public float z;

   public Vec3() {
      this.z = 0.0F;
      this.y = 0.0F;
      this.x = 0.0F;
   }

   public Vec3(float x, float y, float z) {
      this.x = x;
      this.y = y;
      this.z = z;
   }

   public final void setSum(Vec3 first, Vec3 second) {
      this.x = first.x + second.x;
      this.y = first.y + second.y;
      this.z = first.z + second.z;
   }

   public final void add(Vec3 other) {
      this.x += other.x;
      this.y += other.y;
      this.z += other.z;
   }

   public final void setDifference(Vec3 first, Vec3 second) {
      this.x = first.x - second.x;
      this.y = first.y - second.y;
      this.z = first.z - second.z;
   }

   public final Vec3 scale(float factor) {
      this.x *= factor;
      this.y *= factor;
      this.z *= factor;
      return this;
   }

   public final Vec3 divide(float divisor) {
      this.x /= divisor;
      this.y /= divisor;
      this.z /= divisor;
      return this;
   }

   public final float dot(Vec3 other) {
      return this.x * other.x + this.y * other.y + this.z * other.z;
   }

   public final float length() {
      return (float)Math.sqrt(this.lengthSquared());
   }

   public final float lengthSquared() {
      return this.dot(this);
   }

   public final Vec3 normalize() {
      float length = this.length();
      if(length > 0.0F) {
         return this.divide(length);
      }

      return this;
   }

   public final Vec3 set(float x, float y, float z) {
      this.x = x;
      this.y = y;
      this.z = z;
      return this;
   }

   public final Vec3 copy(Vec3 other) {
      this.x = other.x;
      this.y = other.y;
      this.z = other.z;
      return this;
   }

   public final String toString() {
      return (new StringBuffer()).append("x: ").append(this.x).append("   y: ").append(this.y).append("   z: ").append(this.z).toString();
   }
}
