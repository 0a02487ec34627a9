/*
 * Holds three float components, x, y and z, each with its own getter and setter and each starting
 * at 0.
 */
package com.meizu.router.lib.device;

public class Vector3 {
    private float x;
    private float y;
    private float z;

    public float getX() {
        return x;
    }

    public void setX(float x) {
        this.x = x;
    }

    public float getY() {
        return y;
    }

    public void setY(float y) {
        this.y = y;
    }

    public float getZ() {
        return z;
    }

    public void setZ(float z) {
        this.z = z;
    }
}
