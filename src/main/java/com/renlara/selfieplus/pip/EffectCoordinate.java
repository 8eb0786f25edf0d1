/*
 * Plain rectangle whose edges are set one at a time. Width and height are derived from the edges
 * rather than stored.
 */
package com.renlara.selfieplus.pip;

/**
 * One photo rectangle of a frame, in pixels of the frame's mask.
 */
public class EffectCoordinate {

    int left, top, right, bottom;

    public int getLeft() {
        return left;
    }

    public void setLeft(int left) {
        this.left = left;
    }

    public int getTop() {
        return top;
    }

    public void setTop(int top) {
        this.top = top;
    }

    public int getRight() {
        return right;
    }

    public void setRight(int right) {
        this.right = right;
    }

    public int getBottom() {
        return bottom;
    }

    public void setBottom(int bottom) {
        this.bottom = bottom;
    }

    /**
     * Example: left 40 and right 200 give 160. Nothing orders the edges, so right below left gives
     * a negative width.
     */
    public int getWidth() {
        return right - left;
    }

    public int getHeight() {
        return bottom - top;
    }
}
