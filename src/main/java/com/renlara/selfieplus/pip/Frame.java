package com.renlara.selfieplus.pip;

import java.util.ArrayList;

/**
 * A frame's rectangle plus the paths of its folder and images and its effect coordinates.
 * thumbPath is read by ThumbAdapter as a file path or an asset name.
 */
public class Frame {

    float left, top, right, bottom;
    String sourcePath, maskPath, thumbPath, folder;

    public boolean hasSource() {
        return hasSource;
    }

    public void setHasSource(boolean hasSource) {
        this.hasSource = hasSource;
    }

    /**
     * Set for folders on external storage. ThumbAdapter uses this to choose whether thumbPath is a
     * file path or an asset name.
     */
    boolean external = false;
    ArrayList<EffectCoordinate> items = new ArrayList<>();
    /** Whether the folder holds a source.png, the frame art. */
    boolean hasSource = false;

    public String getFolder() {
        return folder;
    }

    public void setFolder(String folder) {
        this.folder = folder;
    }

    public boolean isExternal() {
        return external;
    }

    public void setExternal(boolean external) {
        this.external = external;
    }

    public float getLeft() {
        return left;
    }

    public void setLeft(float left) {
        this.left = left;
    }

    public float getTop() {
        return top;
    }

    public void setTop(float top) {
        this.top = top;
    }

    public float getRight() {
        return right;
    }

    public void setRight(float right) {
        this.right = right;
    }

    public float getBottom() {
        return bottom;
    }

    public void setBottom(float bottom) {
        this.bottom = bottom;
    }

    public String getSourcePath() {
        return sourcePath;
    }

    public void setSourcePath(String sourcePath) {
        this.sourcePath = sourcePath;
    }

    public String getMaskPath() {
        return maskPath;
    }

    public void setMaskPath(String maskPath) {
        this.maskPath = maskPath;
    }

    public String getThumbPath() {
        return thumbPath;
    }

    public void setThumbPath(String thumbPath) {
        this.thumbPath = thumbPath;
    }

    /**
     * Width and height come out negative unless right >= left and bottom >= top.
     */
    public float getWidth() {
        return (right - left);
    }

    public float getHeight() {
        return (bottom - top);
    }

    public void addItem(EffectCoordinate coordinate) {
        items.add(coordinate);
    }

    /**
     * Returns the live list, so caller changes alter this frame.
     */
    public ArrayList<EffectCoordinate> getItems() {
        return items;
    }
}
