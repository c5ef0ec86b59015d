package com.nq.mdm.antivirusplugin.model;

/**
 * The antivirus part of the MDM app config: scan cycle in days, scan and update time as "HH:mm",
 * and whether scans remove infected files themselves.
 */
public class ScanConfig
{
    private final int cycle;
    private final String scanTime;
    private final String updateTime;
    private final boolean remove;

    public ScanConfig(int cycle, String scanTime, String updateTime, boolean remove)
    {
        this.cycle = cycle;
        this.scanTime = scanTime;
        this.updateTime = updateTime;
        this.remove = remove;
    }

    public int getCycle()
    {
        return cycle;
    }

    public String getScanTime()
    {
        return scanTime;
    }

    public String getUpdateTime()
    {
        return updateTime;
    }

    public boolean isRemove()
    {
        return remove;
    }
}
