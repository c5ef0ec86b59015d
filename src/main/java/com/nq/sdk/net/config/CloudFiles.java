/*
 * The names begin with "/" so they can be appended directly to a directory path.
 */
package com.nq.sdk.net.config;

/**
 * 云端任务的临时文件, 位于 files 目录.
 */
public final class CloudFiles {
    public static final String TEMP_FILE = "/cloud_temp.dat";
    public static final String TEMP_LIST_FILE = "/cloud_temp_list.dat";

    private CloudFiles() {
    }
}
