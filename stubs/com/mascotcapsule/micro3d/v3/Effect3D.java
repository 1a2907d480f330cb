/*
 * Stand-in for the MascotCapsule Micro3D v3 renderer (no registry serves it):
 * holds the shading settings and draws nothing.
 */
package com.mascotcapsule.micro3d.v3;

public class Effect3D {
    /**
     * Every argument is dropped here, while the real class keeps the light, shading, transparency
     * and sphere map it is given.
     */
    public Effect3D(Object light, int shading, boolean transparency, Texture sphereMap) {
    }
}
