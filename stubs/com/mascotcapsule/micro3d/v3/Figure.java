/*
 * Stand-in for the MascotCapsule Micro3D v3 renderer (no registry serves it):
 * keeps the model data and draws nothing.
 */
package com.mascotcapsule.micro3d.v3;

import java.io.IOException;

public class Figure {
    private byte[] data;

    public Figure(byte[] data) throws IOException {
        if (data == null) {
            throw new IOException("no figure data");
        }
        this.data = data;
    }

    public void setTexture(Texture texture) {
    }

    public void setTexture(Texture[] textures) {
    }

    public void setPosture(ActionTable actions, int action, int frame) {
    }

    public void dispose() {
        data = null;
    }
}
