package com.renlara.selfieplus.photo_collage;

/**
 * Asset object used for creating thumbnail and mask item
 */

public class AssetItem {
    public void setCategory(String category) {
        this.category = category;
    }

    String category;

    int width,height;
    String thumbPath;// file path of thumb icon
    /**
     * Asset folder ending in "/"; layout.json and thumb.png are looked up inside it.
     */
    String folder;

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    /**
     * When true ThumbnailAdapter decodes thumbPath from the file system, otherwise from assets.
     */
    boolean external=false; // flag when icon is for external resources
    boolean stylish=false;
    public String getThumbPath() {
        return thumbPath;
    }

    public void setStylish(boolean stylish) {
        this.stylish = stylish;
    }

    public void setThumbPath(String thumbPath) {
        this.thumbPath = thumbPath;
    }

    public String getFolder() {
        return folder;
    }

    public void setFolder(String folder) {
        this.folder = folder;
    }
}
