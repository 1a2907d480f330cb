/*
 * Stand-in for the MascotCapsule Micro3D v3 renderer (no registry serves it):
 * takes the calls and draws nothing.
 */
package com.mascotcapsule.micro3d.v3;

import javax.microedition.lcdui.Graphics;

public class Graphics3D {
    public void bind(Graphics g) {
    }

    public void flush() {
    }

    public void release(Graphics g) {
    }

    public void renderFigure(Figure figure, int x, int y, FigureLayout layout, Effect3D effect) {
    }

    public void renderPrimitives(Texture texture, int x, int y, FigureLayout layout, Effect3D effect,
            int command, int numPrimitives, int[] vertices, int[] normals, int[] textureCoords, int[] colors) {
    }
}
