/*
 * Holds one threat record as stored and listed: its name, package, path, type and virus name, plus
 * an icon kept only in memory. For file threats built by AppScanStore, the package field carries
 * the file path.
 */
package com.nq.mdm.antivirusplugin.model;

import android.graphics.drawable.Drawable;

/**
 * One stored threat: an infected file (type 1) or an infected installed app (type 0).
 */
public class AppInfo
{
    /**
     * Same values as the table's type column and the type argument of AppScanStore.getAppList.
     */
    public static final int TYPE_APP = 0;
    public static final int TYPE_FILE = 1;

    private String name;
    private String packageName;
    private String path;
    private int type;
    private String virusName;
    /**
     * Not persisted; AppScanStore sets it after reading app rows, and otherwise it stays null.
     */
    private Drawable icon;

    public AppInfo(String name, String packageName, String path, int type, String virusName)
    {
        this.name = name;
        this.packageName = packageName;
        this.path = path;
        this.type = type;
        this.virusName = virusName;
    }

    public String getName()
    {
        return name;
    }

    public String getPackageName()
    {
        return packageName;
    }

    public String getPath()
    {
        return path;
    }

    public int getType()
    {
        return type;
    }

    public String getVirusName()
    {
        return virusName;
    }

    public Drawable getIcon()
    {
        return icon;
    }

    public void setIcon(Drawable icon)
    {
        this.icon = icon;
    }
}
