package com.nq.mdm.antivirusplugin.model;

/**
 * The antivirus part of the MDM app config: scan cycle in days, scan and update time as "HH:mm".
 */
public class ScanConfig
{
    private final int cycle;
    private final String scanTime;
    private final String updateTime;

    public ScanConfig(int cycle, String scanTime, String updateTime)
    {
        this.cycle = cycle;
        this.scanTime = scanTime;
        this.updateTime = updateTime;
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
}
