/*
 * Plain data holder for one app entry: a name, an icon URL and a description, each set and read
 * through its own setter and getter. MoreActivity collects these into the list it shows.
 */
package com.renlara.selfieplus;

public class AppInfo {
    String name;
    String iconUrl;
    String description;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

}
