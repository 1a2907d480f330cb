/*
 * Stand-in for the MascotCapsule Micro3D v3 API (no registry serves it):
 * fixed-point math only, 4096 = 1.0 and 4096 units per turn.
 */
package com.mascotcapsule.micro3d.v3;

public class Util3D {
    public static int sin(int a) {
        return (int) Math.round(Math.sin((a & 4095) * Math.PI / 2048) * 4096);
    }

    /** Plain integer square root. */
    public static int sqrt(int n) {
        return n <= 0 ? 0 : (int) Math.sqrt(n);
    }
}
