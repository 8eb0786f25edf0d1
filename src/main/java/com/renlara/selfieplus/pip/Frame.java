package com.renlara.selfieplus.pip;

import java.util.ArrayList;

/**
 * A frame's rectangle plus its display texts and effect coordinates. url is read by ThumbAdapter
 * as a file path or an asset name.
 */
public class Frame {

    float left, top, right, bottom;
    String name, subtitle, url, label;

    public boolean isLocked() {
        return locked;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    /**
     * ThumbAdapter uses this to choose whether url is a file path or an asset name.
     */
    boolean visible = false;
    ArrayList<EffectCoordinate> items = new ArrayList<>();
    boolean locked = false;

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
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

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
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
