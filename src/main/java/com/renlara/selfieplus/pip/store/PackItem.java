/*
 * Holds one pack from the store list: its name, archive URL, thumbnail, size and whether it is
 * already on the device. LoadRowItemAsync fills it from the JSON and sets downloaded from the pack
 * folder, and DownloadAynscTask rewrites downloaded when a download ends.
 */
package com.renlara.selfieplus.pip.store;

public class PackItem {
    String name, source, thumb;
    int width, height;
    boolean downloaded;

    public boolean isDownloaded() {
        return downloaded;
    }

    public void setDownloaded(boolean downloaded) {
        this.downloaded = downloaded;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getThumb() {
        return thumb;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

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

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }
}
