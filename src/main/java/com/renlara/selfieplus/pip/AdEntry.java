/*
 * Holds one in-house ad: the image URL, title and package name that RateDialog reads from
 * LoadInHouseAdAysnc.houseAds to show an ad and open its store page.
 */
package com.renlara.selfieplus.pip;

public class AdEntry {
    String imageUrl;
    String title;
    String packageName;

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }
}
