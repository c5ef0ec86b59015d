/*
 * Drives the cloud scan against two local stubs. One is a cloud server that judges apps by package
 * name, certificate MD5 or a suspect list; the other is an upload server that collects apk parts.
 * setUp points the static ServerConfig.cloudServer at the cloud stub and fakes a Wi-Fi connection.
 * Tests install fake packages whose apks are zips holding a certificate entry and random dex
 * bytes. They either submit them through CloudController with a ScanWorker listener or start
 * CloudScanner directly, then read the verdicts the scanner writes to its SQLite database. The
 * static await helper is shared with ApkReportUploaderTest.
 */
package com.nq.sdk.scan.cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.OperationCanceledException;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;

import com.nq.sdk.common.ServerConfig;
import com.nq.sdk.common.util.DeviceInfo;
import com.nq.sdk.common.util.PrefsManager;
import com.nq.sdk.common.util.ScheduleKeys;
import com.nq.sdk.scan.callback.ScanCallback;
import com.nq.sdk.scan.cloud.data.ApkInfo;
import com.nq.sdk.scan.cloud.model.ScanConfig;
import com.nq.sdk.scan.impl.CloudController;
import com.nq.sdk.scan.impl.ScanWorker;
import com.nq.sdk.scan.listener.CloudListener;
import com.nq.sdk.scan.model.ScanError;
import com.nq.sdk.stub.CloudServerStub;
import com.nq.sdk.stub.SuspectUploadStub;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class CloudScannerTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private Context context;
    private SuspectUploadStub uploads;
    private CloudServerStub cloud;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        uploads = new SuspectUploadStub(0, tmp.newFolder("uploads"));
        // The cloud stub is given the upload stub so its replies can name the upload URL, which
        // the scanner later saves under upload_suspect_2_server_url.
        cloud = new CloudServerStub(0, uploads);
        // This field is static and tearDown does not restore it, so every setUp must overwrite it
        // with the current stub's URL.
        ServerConfig.cloudServer = cloud.getUrl();
        network(ConnectivityManager.TYPE_WIFI);
    }

    @After
    public void tearDown() {
        cloud.stop();
        uploads.stop();
    }

    /**
     * Checks the condition, fails once ten seconds have passed, and otherwise idles the main
     * looper and sleeps 10 ms. The idling is what lets posted handler messages and main-thread
     * callbacks run while the test waits.
     */
    static void await(Callable<Boolean> done) throws Exception {
        for (long end = System.currentTimeMillis() + 10000; !done.call(); Thread.sleep(10)) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * A negative type clears the active network so the scanner sees no connection. Any other type
     * sets a connected NetworkInfo with the name "net" plus the type set by reflection, for
     * example "net1" for TYPE_WIFI.
     */
    private void network(int type) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = null;
        if (type >= 0) {
            info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true,
                    NetworkInfo.State.CONNECTED);
            ReflectionHelpers.setField(info, "mTypeName", "net" + type);
        }
        shadowOf(cm).setActiveNetworkInfo(info);
    }

    /** Installs an app whose apk holds the certificate and size bytes of content. */
    private ApkInfo install(String pkg, String cert, int size) throws Exception {
        File apk = tmp.newFile(pkg + ".apk");
        ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk));
        zip.putNextEntry(new ZipEntry("META-INF/CERT.RSA"));
        zip.write(cert.getBytes());
        zip.putNextEntry(new ZipEntry("classes.dex"));
        byte[] dex = new byte[size];
        // Seeding with size makes the dex bytes repeatable for a given size.
        new java.util.Random(size).nextBytes(dex);
        zip.write(dex);
        zip.close();
        PackageInfo pi = new PackageInfo();
        pi.packageName = pkg;
        pi.versionName = "1.0";
        pi.applicationInfo = new ApplicationInfo();
        pi.applicationInfo.packageName = pkg;
        // Both source paths point at the zip, so the installed package resolves to the file the
        // scanner reads.
        pi.applicationInfo.sourceDir = pi.applicationInfo.publicSourceDir = apk.getPath();
        shadowOf(context.getPackageManager()).installPackage(pi);
        ApkInfo info = new ApkInfo();
        info.setPackageName(pkg);
        info.setName(pkg);
        info.setSourceDir(apk.getPath());
        info.setVersionName("1.0");
        return info;
    }

    /**
     * Runs one scan and returns only the first state passed to onScanStateChanged; the other
     * callbacks are left empty.
     */
    private ScanError submit(ArrayList apps) throws Exception {
        final List<ScanError> states = new CopyOnWriteArrayList<ScanError>();
        ScanWorker worker = new ScanWorker(context);
        worker.setCallback(new ScanCallback() {
            public void onScanStart() {
            }

            public void onScanStop() {
            }

            public void onScanFinished(ScanError error, ArrayList items) {
            }

            public void onScanStateChanged(ScanError state) {
                states.add(state);
            }
        }, null);
        CloudController controller = new CloudController(context);
        controller.setListener(worker);
        controller.submitScan(apps);
        await(() -> !states.isEmpty());
        return states.get(0);
    }

    /** package -> "security desc"; empty while the database is not yet made */
    private Map<String, String> verdicts() {
        Map<String, String> map = new HashMap<String, String>();
        if (!context.getDatabasePath(ApkDatabase.DB_NAME).exists()) {
            return map;
        }
        SQLiteDatabase db = SQLiteDatabase.openDatabase(context.getDatabasePath(ApkDatabase.DB_NAME).getPath(), null, 0);
        try {
            // Each row becomes "security desc", so a verdict with an empty description reads as a
            // number followed by a space.
            Cursor c = db.rawQuery("SELECT package_name, security, security_desc FROM apk", null);
            while (c.moveToNext()) {
                map.put(c.getString(0), c.getString(1) + " " + c.getString(2));
            }
            c.close();
        } catch (SQLiteException e) {
            // no table yet
        }
        db.close();
        return map;
    }

    @Test
    public void submitScanStoresTheServersVerdicts() throws Exception {
        ArrayList apps = new ArrayList();
        apps.add(install("com.good", "cert-good", 100));
        apps.add(install("com.badpkg", "cert-good", 100));
        apps.add(install("com.badcert", "cert-evil", 100));
        cloud.badPackages.add("com.badpkg");
        // badCerts holds the lowercase hex MD5 of the certificate entry's bytes, in the form hex()
        // produces.
        cloud.badCerts.add(hex(MessageDigest.getInstance("MD5").digest("cert-evil".getBytes())));

        assertEquals(ScanError.COMPLETE, submit(apps));
        Map<String, String> v = verdicts();
        assertEquals("0 safe", v.get("com.good"));
        assertEquals("2 malicious", v.get("com.badpkg"));
        assertEquals("2 malicious", v.get("com.badcert"));
        // All three apps go out in a single request of type 16. allowInstallOther is false because
        // this test does not set INSTALL_NON_MARKET_APPS; tasksSendTheirCompletionMessages sets it
        // and sees true.
        assertEquals("[16]", cloud.requestTypes.toString());
        assertEquals("[false]", cloud.allowInstallOther.toString());
    }

    @Test
    public void suspectIsUploadedInItsPartsOnlyOverWifi() throws Exception {
        ArrayList apps = new ArrayList();
        apps.add(install("com.suspect", "cert", 5000));
        String md5 = DeviceInfo.getMd5(((ApkInfo) apps.get(0)).getFilePath());
        cloud.suspectPackages.add("com.suspect");
        // The stub asks for the suspect apk in two parts.
        cloud.parts = 2;

        // On mobile data no part is sent: missingPart still reports 1. The upload URL from the
        // reply is saved all the same.
        network(ConnectivityManager.TYPE_MOBILE);
        assertEquals(ScanError.COMPLETE, submit(apps));
        assertEquals(1, uploads.missingPart(md5, 2));
        assertEquals(uploads.getUrl(), PrefsManager.getInstance(context).store.getString(ScheduleKeys.upload_suspect_2_server_url));

        // Each scan over Wi-Fi adds one part. After the first, missingPart reports 2 and
        // upload_info.txt exists but is empty; after the next, it reports 0.
        network(ConnectivityManager.TYPE_WIFI);
        assertEquals(ScanError.COMPLETE, submit(apps));
        File queue = new File(context.getFilesDir(), "upload_info.txt");
        await(() -> uploads.missingPart(md5, 2) == 2 && queue.exists() && queue.length() == 0);
        assertEquals(ScanError.COMPLETE, submit(apps));
        await(() -> uploads.missingPart(md5, 2) == 0);
    }

    @Test
    public void tasksSendTheirCompletionMessages() throws Exception {
        final List<Integer> whats = new CopyOnWriteArrayList<Integer>();
        final List<String> apkIsNeed = new CopyOnWriteArrayList<String>();
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                whats.add(msg.what);
                if (msg.what == 1200) {
                    apkIsNeed.add(msg.getData().getString("apkIsNeed"));
                }
            }
        };
        ApkInfo app = install("com.checked", "cert", 100);
        cloud.suspectPackages.add("com.checked");
        Settings.Secure.putInt(context.getContentResolver(), Settings.Secure.INSTALL_NON_MARKET_APPS, 1);
        // Each pair is a start type and the Handler what expected when that task ends. For
        // example, type 15 ends with 1200, the message that carries apkIsNeed.
        int[][] cases = {{12, 1202}, {13, 1204}, {14, 1203}, {15, 1200}, {31, 1201}};
        for (final int[] c : cases) {
            // scanConfig is static, so it is replaced before each start to hold just this app.
            CloudScanner.scanConfig = new ScanConfig();
            CloudScanner.scanConfig.apps.add(app);
            CloudScanner.getInstance(context).start(null, c[0], handler);
            await(() -> whats.contains(c[1]));
        }
        assertEquals("[12, 13, 14, 15, 31]", cloud.requestTypes.toString());
        assertEquals("[true, true, true, true, true]", cloud.allowInstallOther.toString());
        // Only the 1200 message carries apkIsNeed. With the package on the stub's suspect list,
        // its value reads "1".
        assertEquals("[1]", apkIsNeed.toString());
        // The runs also leave cloudscanstate set to true.
        assertTrue(PrefsManager.getInstance(context).store.getBoolean(ScheduleKeys.cloudscanstate, false));
    }

    @Test
    public void noNetworkGivesErrCloudNoNetwork() throws Exception {
        network(-1);
        // With no active network the scan ends with ERR_CLOUD_NO_NETWORK before any request
        // reaches the cloud stub.
        assertEquals(ScanError.ERR_CLOUD_NO_NETWORK, submit(new ArrayList()));
        assertTrue(cloud.requestTypes.isEmpty());
    }

    @Test
    public void failuresReachTheListenerAsStatusCodes() throws Exception {
        final List<Integer> errors = new CopyOnWriteArrayList<Integer>();
        CloudListener listener = new CloudListener() {
            public void complete() {
                errors.add(0);
            }

            public void onError(int errorCode) {
                errors.add(errorCode);
            }
        };
        // an HTTP error is status 4, a reply that cannot be unpacked 1001
        ServerConfig.cloudServer = uploads.getUrl();
        CloudScanner.getInstance(context).start(listener, 31, null);
        await(() -> errors.size() == 1);
        ServerConfig.cloudServer = uploads.getUrl() + "?filesha1=x&p=1/1";
        CloudScanner.getInstance(context).start(listener, 31, null);
        await(() -> errors.size() == 2);
        // stop is 1002
        CloudScanner.getInstance(context).start(listener, 31, null);
        // Called immediately after the third start, so the listener gets the stop code instead of
        // a server result.
        CloudScanner.getInstance(context).stop();
        assertEquals("[4, 1001, 1002]", errors.toString());
    }

    @Test
    public void replyIdsIndexTheRequestListAndStopEndsParsing() throws Exception {
        ArrayList apps = new ArrayList();
        apps.add(install("com.first", "cert", 10));
        apps.add(install("com.second", "cert", 10));
        // Apk ids index the apps list: id 1 is com.second and id 0 is com.first. The non-numeric
        // id x and the out-of-range id 7 add no rows, which is why only two verdicts are stored.
        // DClass maps security 2 to the description "bad".
        String reply = "<Reply><DClass key=\"2\" value=\"bad\"/>"
                + "<Apk id=\"1\" security=\"2\" needUpload=\"1\" part=\"1/1\"/><Apk id=\"x\" security=\"2\"/>"
                + "<Apk id=\"7\" security=\"2\"/><Apk id=\"0\" security=\"0\"/>"
                + "<Report url=\"http://u\"/><Prompt message=\"m\"/></Reply>";
        CloudScanner scanner = CloudScanner.getInstance(context);
        // Set by hand because no scan is running and parse checks this flag.
        scanner.mIsRun = true;
        ScanReplyParser parser = new ScanReplyParser(scanner, reply.getBytes(), context, apps);
        parser.parse();
        assertEquals("com.second", ((ApkInfo) parser.getUploadApkList().get(0)).getPackageName());
        parser.release();
        Map<String, String> v = verdicts();
        assertEquals(2, v.size());
        assertEquals("2 bad", v.get("com.second"));
        // Security 0 has no DClass entry, so com.first's description is empty.
        assertEquals("0 ", v.get("com.first"));
        assertEquals("http://u m", parser.getReportUrl() + " " + parser.getServerMessage());

        // With the flag cleared, parse aborts with OperationCanceledException.
        scanner.mIsRun = false;
        try {
            new ScanReplyParser(scanner, reply.getBytes(), context, apps).parse();
            fail();
        } catch (OperationCanceledException expected) {
        }
        scanner.stop();
    }

    /**
     * Writes two lowercase hex digits per byte. The b & 0xff mask keeps a negative byte from
     * printing as ffffff followed by its two digits.
     */
    static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
