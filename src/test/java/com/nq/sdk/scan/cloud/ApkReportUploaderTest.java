/*
 * Exercises the uploader that sends queued apk parts to a local upload stub under Robolectric.
 * Each test writes a file and queues ApkInfo entries through CloudScanner.writeUploadInfo, each
 * naming the file's path and a part label. It then runs ApkReportUploader against a URL built from
 * the stub and waits for a result callback. The parts the stub stored, keyed by the file's MD5 and
 * the part label, are compared byte for byte with slices of the file. After failures the retry
 * flag in PrefsManager is also checked.
 */
package com.nq.sdk.scan.cloud;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.nq.sdk.common.util.DeviceInfo;
import com.nq.sdk.common.util.PrefsManager;
import com.nq.sdk.common.util.ScheduleKeys;
import com.nq.sdk.scan.cloud.data.ApkInfo;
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

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ApkReportUploaderTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private Context context;
    private SuspectUploadStub uploads;
    /**
     * Holds each boolean the uploader passes to its completion callback. It is a copy-on-write
     * list so the polling loop can read it while the callback adds to it.
     */
    private final List<Boolean> results = new CopyOnWriteArrayList<Boolean>();

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        uploads = new SuspectUploadStub(0, tmp.newFolder("uploads"));
    }

    @After
    public void tearDown() {
        // Stops the stub after each test so the next setUp starts a new one.
        uploads.stop();
    }

    /** Queues the parts of the file in upload_info.txt and uploads them. */
    private void upload(File file, String... parts) throws Exception {
        // Builds one ApkInfo per part label, all pointing at the same file. Repeating a label
        // queues that part twice, as the retry test does.
        ArrayList list = new ArrayList();
        for (String part : parts) {
            ApkInfo apk = new ApkInfo();
            apk.setInstallPath(file.getPath());
            apk.setPart(part);
            list.add(apk);
        }
        CloudScanner.writeUploadInfo(list, context);
        // Cleared before each run so a test can call upload twice and still compare the results of
        // one run only.
        results.clear();
        new ApkReportUploader(context, results::add)
                .startUpload(ApkReportUploader.buildUploadUrl(uploads.getUrl(), context, "1", "0"));
        // Waits for the first callback through CloudScannerTest.await, which idles the main looper
        // while it polls and fails after ten seconds.
        CloudScannerTest.await(() -> !results.isEmpty());
    }

    /**
     * Reads the flag that a failed run leaves in PrefsManager; it is false when unset.
     */
    private boolean needRetry() {
        return PrefsManager.getInstance(context).store.getBoolean(ScheduleKeys.cloud_report_apk_need_retry, false);
    }

    @Test
    public void pagesSplitTheFileAndTheLastTakesTheRemainder() throws Exception {
        File file = tmp.newFile("a.apk");
        byte[] data = new byte[1000];
        new java.util.Random(1).nextBytes(data);
        Files.write(file.toPath(), data);
        String md5 = DeviceInfo.getMd5(file.getPath());

        // Three parts of a 1000-byte file: the first two each take 1000/3 = 333 bytes (0..333 and
        // 333..666), and the last takes the remaining 334.
        upload(file, "1/3", "2/3", "3/3");
        assertEquals("[true]", results.toString());
        assertArrayEquals(Arrays.copyOfRange(data, 0, 333), Files.readAllBytes(uploads.part(md5, "1/3").toPath()));
        assertArrayEquals(Arrays.copyOfRange(data, 333, 666), Files.readAllBytes(uploads.part(md5, "2/3").toPath()));
        assertArrayEquals(Arrays.copyOfRange(data, 666, 1000), Files.readAllBytes(uploads.part(md5, "3/3").toPath()));
        // A successful run leaves the upload_info.txt queue empty.
        assertEquals(0, new File(context.getFilesDir(), "upload_info.txt").length());

        // a part not in "a/b" form sends the whole file
        upload(file, "");
        assertEquals("[true]", results.toString());
        assertArrayEquals(data, Files.readAllBytes(uploads.part(md5, "1/1").toPath()));
    }

    @Test
    public void aPartIsResentThreeTimesThenTheRunFails() throws Exception {
        File file = tmp.newFile("b.apk");
        Files.write(file.toPath(), new byte[] {1, 2, 3});
        String md5 = DeviceInfo.getMd5(file.getPath());

        // Three failures followed by a success: the original try plus three resends is enough, so
        // the run still reports true.
        uploads.failNext.set(3);
        upload(file, "1/1");
        assertEquals("[true]", results.toString());
        assertTrue(uploads.part(md5, "1/1") != null);

        // Four failures use up the first part's try and its three resends, so the run reports
        // false and sets the retry flag. No queued failure is left over afterwards.
        uploads.failNext.set(4);
        upload(file, "1/1", "1/1");
        assertEquals("[false]", results.toString());
        assertTrue(needRetry());
        assertEquals(0, uploads.failNext.get());
    }
}
