/*
 * Plain holder with no validation: some fields describe the app for the request and others hold
 * what the cloud answer carries. Flags from the answer are kept as raw strings and only
 * interpreted by the boolean getters. getFilePath and getFileSize work from the path fields at
 * call time, and nothing is cached.
 */
package com.nq.sdk.scan.cloud.data;

import android.text.TextUtils;

import java.io.File;

/**
 * 一个应用的云扫描信息: 请求列表中的一项, 云端给出的结论, 以及待上传的文件.
 */
public class ApkInfo {
    private String packageName;
    private String name;
    private String versionCode;
    private String versionName;
    /**
     * Read only through getFilePath; there is no getter of its own.
     */
    private String sourceDir;
    /** 应答中的安装路径, 上传时读取的文件 */
    private String installPath;
    private boolean systemApp;
    private String serverId;
    private String security;
    private String securityDesc;
    private String dClass;
    private String category;
    /**
     * Kept as the raw attribute text; isNeedUpload is true only for exactly "1", so null, "0" or
     * "true" all mean no upload.
     */
    private String needUpload;
    private String wanted;
    /** 上传的分片, 如 "2/3" */
    private String part;
    private String blUrl;
    private String physicalSha1;
    /**
     * No copy is made in get or set, so callers share the same array.
     */
    private byte[] certificate;

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * The version code is stored as text; AppCloudScanner converts the integer from PackageInfo.
     */
    public String getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(String versionCode) {
        this.versionCode = versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public void setSourceDir(String sourceDir) {
        this.sourceDir = sourceDir;
    }

    public String getInstallPath() {
        return installPath;
    }

    public void setInstallPath(String installPath) {
        this.installPath = installPath;
    }

    /** APK 文件: 有安装路径时用它, 否则用 sourceDir */
    public String getFilePath() {
        // Example: an installPath of null or "" gives sourceDir, while a set installPath wins even
        // when sourceDir is also set.
        return TextUtils.isEmpty(installPath) ? sourceDir : installPath;
    }

    public boolean isSystemApp() {
        return systemApp;
    }

    public void setSystemApp(boolean systemApp) {
        this.systemApp = systemApp;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getSecurity() {
        return security;
    }

    public void setSecurity(String security) {
        this.security = security;
    }

    public String getSecurityDesc() {
        return securityDesc;
    }

    public void setSecurityDesc(String securityDesc) {
        this.securityDesc = securityDesc;
    }

    public String getDClass() {
        return dClass;
    }

    public void setDClass(String dClass) {
        this.dClass = dClass;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public boolean isNeedUpload() {
        return "1".equals(needUpload);
    }

    public void setNeedUpload(String needUpload) {
        this.needUpload = needUpload;
    }

    /** 云端要求原始 APK (wanted="1") */
    public boolean isRawApk() {
        // Same rule as isNeedUpload: only the exact string "1" counts.
        return "1".equals(wanted);
    }

    public void setWanted(String wanted) {
        this.wanted = wanted;
    }

    public String getPart() {
        return part;
    }

    public void setPart(String part) {
        this.part = part;
    }

    public String getBlUrl() {
        return blUrl;
    }

    public void setBlUrl(String blUrl) {
        this.blUrl = blUrl;
    }

    /** 文件摘要, upload_info.txt 的最后一列 */
    public String getFileSha1() {
        return physicalSha1;
    }

    public void setPhysicalSha1(String physicalSha1) {
        this.physicalSha1 = physicalSha1;
    }

    /** 待上传文件的字节数 */
    public String getFileSize() {
        // Reads installPath directly rather than getFilePath, so it needs installPath set;
        // File.length gives 0 for a missing file, which is returned as "0".
        return String.valueOf(new File(installPath).length());
    }

    public byte[] getCertificate() {
        return certificate;
    }

    public void setCertificate(byte[] certificate) {
        this.certificate = certificate;
    }
}
