/*
 * Stand-in for the MascotCapsule Micro3D v3 API (no registry serves it):
 * fixed-point math only, 4096 = 1.0.
 */
package com.mascotcapsule.micro3d.v3;

public class Vector3D {
    public int x, y, z;

    public Vector3D() {
    }

    public Vector3D(int x, int y, int z) {
        set(x, y, z);
    }

    public void set(int x, int y, int z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    /** Scales to length 4096; the zero vector stays zero. */
    public void unit() {
        double len = Math.sqrt((double) x * x + (double) y * y + (double) z * z);
        if (len == 0) {
            return;
        }
        x = (int) (x * 4096 / len);
        y = (int) (y * 4096 / len);
        z = (int) (z * 4096 / len);
    }
}
