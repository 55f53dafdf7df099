package com.dorsator.fispy.data;

import android.graphics.drawable.Drawable;

/**
 * The app behind a network usage uid: its package, label and icon. A uid with no package (removed
 * apps, tethering, system) is named "?".
 */
public class AppInfo {
    private final int uid;
    private final String packageName;
    private final String name;
    private final Drawable icon;

    public AppInfo(int uid, String packageName, String name, Drawable icon) {
        this.uid = uid;
        this.packageName = packageName;
        this.name = name;
        this.icon = icon;
    }

    public int getUid() {
        return uid;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getName() {
        return name;
    }

    public Drawable getIcon() {
        return icon;
    }

    @Override
    public String toString() {
        return "AppInfo{uid=" + uid + ", packageName='" + packageName + "', name='" + name + "'}";
    }
}
