/*
 * Parses a cloud scan's XML reply and stores its content. parse reads the forbidden items, scan
 * items and DClass entries into an ApkDatabase and commits them. It then turns each Apk element
 * into an ApkInfo, fills in its version and signing certificate, stores it and sorts it into the
 * raw and upload lists. Last it reads the report URL, the scan id (saved to ScanHistory) and the
 * server prompt. Before each element it checks the scanner's mIsRun flag and aborts with
 * OperationCanceledException when the flag is cleared; release closes the database and drops the
 * lists.
 */
package com.nq.sdk.scan.cloud;

import android.accounts.OperationCanceledException;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.jallaren.crypt.Zip;
import com.nq.sdk.AppLog;
import com.nq.sdk.config.SdkConfig;
import com.nq.sdk.net.protocol.Constants;
import com.nq.sdk.scan.cloud.data.ApkInfo;
import com.nq.sdk.scan.cloud.data.ScanHistory;
import com.nq.sdk.scan.cloud.data.ScanItem;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * 解析扫描报文
 * 
 */
public final class ScanReplyParser {
    /** 原始报文 */
    private byte[] replyData = null;

    /** 报告上传路径 */
    private String reportUrl = "";

    /** 扫描ID */
    private String scanId = "";

    /** 扫描服务器提示消息 */
    private String serverMessage = "";

    private String pendingText = "";

    /** 软件信息本地库 */
    private ApkDatabase apkDatabase = null;

    private Context context = null;

    /** 待扫描APK列表 */
    private ArrayList apkList;

    /** 原始APK列表 */
    private ArrayList rawApkList = null;

    /** 待上传APK列表 */
    private ArrayList uploadApkList = null;

    /**
     * Only its mIsRun flag is read, before each element, to stop parsing early.
     */
    private CloudScanner scanner;

    /**
     * Only stores the references. The reply is not parsed until parse runs, and the local
     * database is opened there on first use.
     */
    public ScanReplyParser(CloudScanner scanner, byte[] replyData,
            Context context, ArrayList apkList) {
        this.replyData = replyData;
        this.context = context;
        // The caller's list is kept by reference; parseApk fills in the ApkInfo objects it already
        // holds.
        this.apkList = apkList;
        this.scanner = scanner;
    }

    /***
     * 解析软件信息XML节点
     * 
     * @param apkNode 软件节点
     * @throws PackageManager.NameNotFoundException 找不到对应的已安装软件
     */
    private ApkInfo parseApk(final Element apkNode) throws PackageManager.NameNotFoundException {

        ApkInfo apkInfo = null;
        if (SdkConfig.testMode) {
            apkInfo = new ApkInfo();
            // In test mode the id attribute is the package name, so the package lookups below
            // use that value.
            apkInfo.setPackageName(apkNode.getAttribute("id"));
        } else {
            String sid = apkNode.getAttribute("id");
            // The id attribute is read as a decimal index into the caller's list. A non-numeric id
            // throws NumberFormatException, and parse catches it per Apk element, so only that
            // entry is skipped.
            if (apkList != null && Integer.parseInt(sid) < apkList.size()) {
                // An id at or past the list size leaves apkInfo null, so the next call throws
                // NullPointerException and parse's per-element catch skips the entry; a negative
                // id throws from get and is skipped the same way.
                apkInfo = (ApkInfo) (apkList.get(Integer.parseInt(sid)));
            }
        }

        // An attribute the element lacks reads as "", and that empty text is what gets stored.
        apkInfo.setServerId(apkNode.getAttribute("serverId"));
        apkInfo.setInstallPath(apkNode.getAttribute("pkgName"));
        apkInfo.setSecurity(apkNode.getAttribute("security"));

        // The description is looked up in the local database by the security code just read.
        apkInfo.setSecurityDesc(apkDatabase.getSecurityDesc(apkInfo.getSecurity()));

        // When the reply has no pkgName, the source dir and version come from the installed
        // package. If that package is not installed, NameNotFoundException reaches parse, which
        // drops this entry.
        if (TextUtils.isEmpty(apkInfo.getInstallPath())) {
            AppLog.log("CloudResponse", apkInfo.getPackageName() + " InstallPath empty");
            PackageInfo pkg = context.getPackageManager().getPackageInfo(
                    apkInfo.getPackageName(), PackageManager.GET_INSTRUMENTATION);
            apkInfo.setSourceDir(pkg.applicationInfo.sourceDir);

            apkInfo.setVersionCode(pkg.versionCode + "");
            apkInfo.setVersionName(pkg.versionName);
        }

        apkInfo.setNeedUpload(apkNode.getAttribute(Constants.ATTR_NEED_UPLOAD));
        // Boolean.valueOf gives true only for "true" in any letter case, so a missing or other
        // value gives false.
        apkInfo.setSystemApp(Boolean.valueOf(apkNode.getAttribute("systemApp")));
        apkInfo.setDClass(apkNode.getAttribute("dclass"));

        apkInfo.setWanted(apkNode.getAttribute("wanted"));

        apkInfo.setPart(apkNode.getAttribute("part"));
        apkInfo.setCategory(apkNode.getAttribute(Constants.ATTR_CATEGORY));

        // 解析名称
        NodeList children = apkNode.getChildNodes();
        int childCount = children.getLength();
        Node child;
        // Children are walked from last to first, so when several Name elements carry text, the
        // first one in document order is set last and wins; a Name with no child node is skipped.
        while (childCount > 0) {
            childCount--;
            child = children.item(childCount);

            if (Node.ELEMENT_NODE == child.getNodeType()
                    && child.getNodeName().equals(Constants.TAG_NAME)
                    && child.getChildNodes().item(0) != null) {
                apkInfo.setName(child.getChildNodes().item(0).getNodeValue());
            }
        }
        return apkInfo;
    }

    /**
     * 判断文件是否位于指定目录之下
     * 
     * @param base 目录
     * @param file 文件
     * @return 是否位于目录之下
     * @throws IOException 无法解析路径
     */
    private static boolean isInsideDir(final File base, final File file) throws IOException {
        // The trailing separator stops a sibling that only shares the prefix from matching, such
        // as base "/data/x/files" against "/data/x/files2/a". Canonical paths also resolve "..",
        // so a name like "../other" lands outside and gives false.
        String basePath = base.getCanonicalPath() + File.separator;
        return file.getCanonicalPath().startsWith(basePath);
    }

    /**
     * 解析禁止列表
     * 
     * @param node
     * @return 禁止项
     */
    private static ScanItem parseItem(final Element node) {

        // Missing key or value attributes give empty strings.
        final ScanItem item = new ScanItem();

        item.setKey(node.getAttribute(Constants.ATTR_KEY));
        item.setValue(node.getAttribute(Constants.ATTR_VALUE));

        return item;
    }

    /**
     * 释放资源
     */
    public final void release() {

        // The parser stays usable: the next parse opens a new database.
        if (apkDatabase != null) {
            apkDatabase.close();
            apkDatabase = null;
        }

        // 清理APK信息
        apkList = null;

        // 清理原始APK信息
        rawApkList = null;

        // 清理待上传APK信息
        uploadApkList = null;
    }

    /***
     * 解析扫描报文，并保存响应结果
     * 
     * @throws OperationCanceledException 扫描被取消时
     */
    public final void parse() throws OperationCanceledException {

        // The database is opened once and reused across parse calls until release.
        if (apkDatabase == null) {
            apkDatabase = new ApkDatabase(context);
        }

        // Lists from a previous parse are dropped, so after each call they hold only this reply's
        // entries and stay null when it has none.
        if (rawApkList != null) {
            rawApkList.clear();
            rawApkList = null;
        }
        if (uploadApkList != null) {
            uploadApkList.clear();
            uploadApkList = null;
        }

        NodeList items;
        int itemCount;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            try {
                // 禁止DOCTYPE，防止外部实体注入
                factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            } catch (ParserConfigurationException ex) {
                // 平台不支持该特性时忽略
            }
            factory.setExpandEntityReferences(false);
            // Malformed XML or a read failure throws here and is swallowed by the catch at the
            // end, which leaves reportUrl, scanId and serverMessage unchanged and both lists null.
            Document doc = factory
                    .newDocumentBuilder()
                    .parse(new ByteArrayInputStream(replyData));

            NodeList nodes = doc.getElementsByTagName("Reply");

            // Only the first Reply element is used. With none, root is null, and the
            // NullPointerException that follows is not among the caught types, so it leaves parse.
            Element root = (Element) nodes.item(0);

            // getElementsByTagName matches at any depth below Reply, not only direct children.
            items = root.getElementsByTagName(Constants.TAG_FORBIDDEN_ITEM);

            if (items != null) {
                itemCount = items.getLength();
                for (int i = 0; i < itemCount; ++i) {
                    // A cancel ends the whole parse. Items already added stay in the database, and
                    // the commit below is not reached.
                    if (!scanner.mIsRun) {
                        throw new OperationCanceledException();
                    }

                    try {
                        final ScanItem item = parseItem((Element) items
                                .item(i));
                        apkDatabase.addForbiddenItem(item);
                    } catch (final Exception ex) {
                        // A failing item is printed and skipped, and the loop goes on with the
                        // next one.
                        ex.printStackTrace();
                    }
                }
            }

            // 解析待扫描项

            items = root.getElementsByTagName(Constants.TAG_SCAN_ITEM);
            if (items != null) {
                itemCount = items.getLength();
                for (int i = 0; i < itemCount; ++i) {
                    if (!scanner.mIsRun) {
                        throw new OperationCanceledException();
                    }
                    try {
                        final Element node = (Element) items.item(i);

                        final ScanItem scanItem = new ScanItem();
                        // Scan items use the scan-key setter and also carry a flag; forbidden
                        // items and DClass entries go through parseItem instead.
                        scanItem.setScanKey(node.getAttribute(Constants.ATTR_KEY));
                        scanItem.setValue(node.getAttribute(Constants.ATTR_VALUE));
                        scanItem.setFlag(node.getAttribute(Constants.ATTR_FLAG));

                        apkDatabase.addScanItem(scanItem);
                    } catch (final Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }

            items = root.getElementsByTagName("DClass");
            if (items != null) {
                itemCount = items.getLength();
                for (int i = 0; i < itemCount; ++i) {
                    if (!scanner.mIsRun) {
                        throw new OperationCanceledException();
                    }
                    try {
                        final ScanItem dclass = parseItem((Element) items
                                .item(i));

                        apkDatabase.addDClass(dclass);
                    } catch (final Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }

            // The commit covers the three item sections and runs before the Apk loop, whose addApk
            // calls come after it.
            apkDatabase.commit();

            // 解析安全软件
            items = root.getElementsByTagName("Apk");
            if (items != null) {
                PackageManager pm = context.getPackageManager();
                itemCount = items.getLength();
                for (int i = 0; i < itemCount; ++i) {
                    if (!scanner.mIsRun) {
                        throw new OperationCanceledException();
                    } else {
                        try {
                            ApkInfo apkInfo = parseApk((Element) items
                                    .item(i));

                            if (apkInfo != null) {
                                // A failure in the version lookup, the certificate loading or
                                // addApk skips only the database insert; the entry is still sorted
                                // into the lists below.
                                try {

                                    String pName = apkInfo.getPackageName();
                                    // When the version name is still empty, the code and name come
                                    // from the installed package. A package that is not installed
                                    // throws into the catch below.
                                    if (TextUtils.isEmpty(apkInfo
                                            .getVersionName())) {
                                        AppLog.log(
                                                "CloudResponse",
                                                apkInfo.getPackageName()
                                                        + " versionName empty");
                                        String code = pm
                                                .getPackageInfo(pName, 0).versionCode
                                                + "";
                                        String name = pm
                                                .getPackageInfo(pName, 0).versionName;
                                        apkInfo.setVersionCode(code);
                                        apkInfo.setVersionName(name);
                                    }

                                    // The certificate is cached per package in a file named after
                                    // the package name in the files directory.
                                    String certPath = context
                                            .getFilesDir()
                                            .getAbsolutePath()
                                            + "/"
                                            + pName;
                                    // That cache is read or written only when the path resolves
                                    // inside the files directory.
                                    boolean certCacheable = isInsideDir(
                                            context.getFilesDir(), new File(certPath));
                                    byte[] certBts = certCacheable
                                            ? CloudScanner.readFileBytes(certPath)
                                            : null;
                                    if (certBts != null && certBts.length > 0) {
                                        apkInfo.setCertificate(certBts);
                                    } else {
                                        // With no usable cache, the certificate is an .RSA entry
                                        // of the installed APK, or a .DSA entry when no .RSA one
                                        // is found.
                                        String pubSourceDir = pm
                                                .getApplicationInfo(pName,
                                                        PackageManager.GET_ACTIVITIES).publicSourceDir;
                                        byte[] bs = Zip
                                                .extractFromZipFileMatchExtension(
                                                        pubSourceDir, ".RSA");
                                        if (bs == null) {
                                            bs = Zip.extractFromZipFileMatchExtension(
                                                    pubSourceDir,
                                                    ".DSA");
                                        }
                                        apkInfo.setCertificate(bs);

                                        // The extracted bytes are saved so the next parse can take
                                        // them from the cache.
                                        if (certCacheable) {
                                            CloudScanner.saveBytes(certPath,
                                                    apkInfo.getCertificate());
                                        }
                                    }

                                    apkDatabase.addApk(apkInfo);

                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }

                            // Raw and upload are tested separately, so one entry can land in both
                            // lists.
                            if (apkInfo.isRawApk()) { // 原始文件列表
                                if (rawApkList == null) {
                                    rawApkList = new ArrayList();
                                }
                                rawApkList.add(apkInfo);
                            }

                            if (apkInfo.isNeedUpload()) { // 待上传的文件列表
                                AppLog.log("pkgReport", "mUploadApkList.add(apkInfo)");

                                if (uploadApkList == null) {
                                    uploadApkList = new ArrayList();
                                }
                                uploadApkList.add(apkInfo);
                            }

                        } catch (final Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                }
            }

            // 解析扫描结果上报Url

            items = root.getElementsByTagName("Report");
            // Only the first Report is read. Without one, reportUrl keeps its earlier value, which
            // is "" on a first parse.
            final Element rptNode = (Element) items.item(0);
            if (rptNode != null) {
                reportUrl = rptNode.getAttribute("url");
            }

            // 解析服务器返回的扫描记录ID
            items = root.getElementsByTagName("ScanInfo");
            final Element infoNode = (Element) items.item(0);
            if (infoNode != null) {
                scanId = infoNode.getAttribute("id");
                // The saved id is what buildUploadUrl later sends as scan_id.
                ScanHistory history = new ScanHistory(context);
                history.saveScanId(scanId);
            }

            // 解析服务器返回的提示
            items = root.getElementsByTagName(Constants.TAG_PROMPT);
            final Element prompt = (Element) items.item(0);
            if (prompt != null) {
                serverMessage = prompt.getAttribute(Constants.ATTR_MESSAGE);
            }

        } catch (ParserConfigurationException | SAXException | IOException ex) {
            // 报文无法解析时忽略
        }
    }

    /**
     * Hands over the upload list and clears the field. A second call returns null until parse
     * finds new uploads.
     */
    public final ArrayList getUploadApkList() {

        ArrayList apkList = uploadApkList;
        uploadApkList = null;
        return apkList;
    }

    /**
     * Returns "" until a reply with a Prompt element has been parsed.
     */
    public final String getServerMessage() {
        return serverMessage;
    }

    public final String getReportUrl() {
        return reportUrl;
    }
}
