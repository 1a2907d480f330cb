/*
 * Stand-in for the MascotCapsule Micro3D v3 renderer (no registry serves it):
 * keeps the bitmap data and draws nothing.
 */
package com.mascotcapsule.micro3d.v3;

public class Texture {
    private byte[] data;

    public Texture(byte[] data, boolean forModel) {
        this.data = data;
    }

    public void dispose() {
        data = null;
    }
}
