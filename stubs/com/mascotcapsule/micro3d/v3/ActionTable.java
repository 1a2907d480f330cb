/*
 * Stand-in for the MascotCapsule Micro3D v3 renderer (no registry serves it):
 * keeps the animation data and plays nothing.
 */
package com.mascotcapsule.micro3d.v3;

import java.io.IOException;

public class ActionTable {
    /**
     * Length of every action in the game's frame units: the game adds 25000 * ms / 22
     * to a frame, so this lasts about one second.
     */
    public static final int FRAMES = 25000 * 1000 / 22;

    private byte[] data;

    public ActionTable(byte[] data) throws IOException {
        if (data == null) {
            throw new IOException("no action data");
        }
        this.data = data;
    }

    public int getNumFrames(int action) {
        return FRAMES;
    }
}
