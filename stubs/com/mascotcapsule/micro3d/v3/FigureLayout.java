/*
 * Stand-in for the MascotCapsule Micro3D v3 renderer (no registry serves it):
 * holds the layout and draws nothing.
 */
package com.mascotcapsule.micro3d.v3;

public class FigureLayout {
    private AffineTrans affine = new AffineTrans();
    private int near, far, angle, centerX, centerY;

    public void setAffineTrans(AffineTrans a) {
        affine = a;
    }

    public void setPerspective(int zNear, int zFar, int angle) {
        near = zNear;
        far = zFar;
        this.angle = angle;
    }

    public void setCenter(int cx, int cy) {
        centerX = cx;
        centerY = cy;
    }
}
