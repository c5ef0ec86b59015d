/*
 * Builds one request document in memory per call: a Request root with the task type, a Device
 * element whose attributes are the ContentValues entries, then one Apk element per list item with
 * size and digests computed from the APK file. The UTF-8 text is passed through Zlib.ecrypt before
 * return. Only requestScan uses the owner's task type; the other requests take their list from a
 * ScanConfig, and a null config gives a request with the Device element only.
 */
package com.nq.sdk.net.request;

import android.accounts.OperationCanceledException;
import android.content.ContentValues;
import android.content.Context;
import android.util.Xml;

import com.jallaren.crypt.Zlib;
import com.nq.sdk.common.util.DeviceInfo;
import com.nq.sdk.scan.cloud.CloudScanner;
import com.nq.sdk.scan.cloud.data.ApkInfo;
import com.nq.sdk.scan.cloud.model.ScanConfig;

import org.xmlpull.v1.XmlSerializer;

import java.io.IOException;
import java.io.StringWriter;
import java.security.MessageDigest;
import java.util.List;
import java.util.Map;

/**
 * 生成云端请求包: Request 元素 (type 为任务号) 下一个 Device 元素 (设备参数) 和每个应用一个 Apk 元素
 * (id 为序号, 包名、名称、版本、大小、文件 MD5、签名证书 MD5), 再经 Zlib 编码.
 */
public final class CloudRequester {
    private final CloudScanner owner;
    private final ContentValues params;
    private final List apps;

    public CloudRequester(CloudScanner owner, ContentValues params, List apps, Context context) {
        this.owner = owner;
        this.params = params;
        this.apps = apps;
    }

    /**
     * With no owner, the build is never cancelled; requestScan reads the task type from the owner.
     */
    public CloudRequester(ContentValues params, Context context) {
        this(null, params, null, context);
    }

    /** 安装列表 (16) 或云扫描状态 (31) 请求; 任务被取消时抛出 OperationCanceledException */
    public byte[] requestScan() throws OperationCanceledException, IOException {
        return build(owner.mCloudTaskType, apps);
    }

    public byte[] requestSuspect(ScanConfig config) throws OperationCanceledException, IOException {
        return build(12, config == null ? null : config.apps);
    }

    public byte[] requestDelete(ScanConfig config) throws OperationCanceledException, IOException {
        return build(13, config == null ? null : config.apps);
    }

    public byte[] requestClean(ScanConfig config) throws OperationCanceledException, IOException {
        return build(14, config == null ? null : config.apps);
    }

    public byte[] requestApkCheck(ScanConfig config) throws OperationCanceledException, IOException {
        return build(15, config == null ? null : config.apps);
    }

    private byte[] build(int type, List list) throws OperationCanceledException, IOException {
        StringWriter writer = new StringWriter();
        XmlSerializer xml = Xml.newSerializer();
        xml.setOutput(writer);
        xml.startDocument("utf-8", null);
        xml.startTag(null, "Request").attribute(null, "type", String.valueOf(type));
        xml.startTag(null, "Device");
        // Each entry becomes an attribute named by its key; String.valueOf turns a null value into
        // the text "null".
        for (Map.Entry<String, Object> e : params.valueSet()) {
            xml.attribute(null, e.getKey(), String.valueOf(e.getValue()));
        }
        xml.endTag(null, "Device");
        for (int i = 0; list != null && i < list.size(); i++) {
            // The stop flag is checked before each Apk, so a stop while a large file is being
            // hashed takes effect at the next item and discards the partial document.
            if (owner != null && !owner.mIsRun) {
                throw new OperationCanceledException();
            }
            ApkInfo apk = (ApkInfo) list.get(i);
            String path = apk.getFilePath();
            xml.startTag(null, "Apk");
            // The id is the item's index, which cloud answers refer back to outside
            // SdkConfig.testMode, so the list order must stay the same until the answer is
            // handled.
            xml.attribute(null, "id", String.valueOf(i));
            attribute(xml, "package", apk.getPackageName());
            attribute(xml, "name", apk.getName());
            attribute(xml, "versionCode", apk.getVersionCode());
            attribute(xml, "versionName", apk.getVersionName());
            xml.attribute(null, "systemApp", String.valueOf(apk.isSystemApp()));
            // Without a file path, the size, md5 and cert attributes are left out.
            if (path != null) {
                xml.attribute(null, "size", String.valueOf(new java.io.File(path).length()));
                xml.attribute(null, "md5", DeviceInfo.getMd5(path));
                // If no certificate bytes come back, md5 returns null and the attribute helper
                // drops cert.
                attribute(xml, "cert", md5(CloudScanner.extractCertificate(path, ".RSA")));
            }
            xml.endTag(null, "Apk");
        }
        xml.endTag(null, "Request");
        xml.endDocument();
        return Zlib.ecrypt(writer.toString().getBytes("utf-8"));
    }

    /**
     * Skips null values, so a missing field produces no attribute.
     */
    private static void attribute(XmlSerializer xml, String name, String value) throws IOException {
        if (value != null) {
            xml.attribute(null, name, value);
        }
    }

    private static String md5(byte[] data) {
        if (data == null) {
            return null;
        }
        try {
            StringBuilder sb = new StringBuilder();
            // Each of the 16 digest bytes becomes two lowercase hex digits, giving 32 characters;
            // a byte of -1 masks to 255 and prints as "ff".
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            return null;
        }
    }
}
