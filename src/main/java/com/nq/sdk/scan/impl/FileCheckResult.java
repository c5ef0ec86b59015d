/*
 * Holds one file's scan verdict as filled in by VirusDbManager.parseResult from the engine's JSON
 * reply, where empty or "null" strings become null; the setters store values without any checks.
 */
package com.nq.sdk.scan.impl;

import java.io.Serializable;

/***
 * 病毒检测结果文件信息
 * 
 */
public final class FileCheckResult implements Serializable {

    /**
     * 是否是病毒文件
     */
    private boolean isVirus;

    /**
     * Filled from the JSON key CertHash; checkFile only logs it.
     */
    private String certHash;

    /** 不为0时，即为检测文件过程中出现了错误 */
    private int err;

    /** 病毒种类 */
    private String virusClass;

    /** 病毒名称 */
    private String virusName;

    /**
     * A negative value together with a null virus name makes VirusDbManager.checkFile report the
     * file as "duplicate_dex".
     */
    private int ripper;

    private String nickName;

    private int whiteList;

    public int getErr() {
        return err;
    }

    public void setErr(int err) {
        this.err = err;
    }

    public void setVirusName(String virusName) {
        this.virusName = virusName;
    }

    public void setIsVirus(boolean isVirus) {
        this.isVirus = isVirus;
    }
    public int getRipper() {
        return ripper;
    }

    public void setRipper(int ripper) {
        this.ripper = ripper;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public int getWhiteList() {
        return whiteList;
    }

    public void setWhiteList(int whiteList) {
        this.whiteList = whiteList;
    }

    public void setVirusClass(String virusClass) {
        this.virusClass = virusClass;
    }

    public String getVirusName() {
        return virusName;
    }

    public void setCertHash(String certHash) {
        this.certHash = certHash;
    }

    public String getNickName() {
        return nickName;
    }

    public String getVirusClass() {
        return virusClass;
    }

    public String getCertHash() {
        return certHash;
    }
}
