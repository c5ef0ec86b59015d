/*
 * Keeps the details of one visit to a flagged website in a private SharedPreferences file and
 * appends them as one CSV line to a log file in the app's files directory. Callers set the values
 * through the setters, which commit each change at once, then call saveLogRecord to read them
 * back; a value never set is written as "-1".
 */
package com.nq.sdk.scan.cloud;

import android.content.Context;
import android.content.SharedPreferences;

import com.nq.sdk.common.util.DeviceInfo;
import com.nq.sdk.SdkIdentity;
import com.nq.sdk.net.protocol.Constants;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;

/**
 * 恶意网站信息汇报
 * 
 */
public final class MaliciousWebsiteLog {
    private Context context = null;

    private SharedPreferences preference;

    /**
     * 恶意网站信息汇报
     * 
     * @param context 上下文
     */
    public MaliciousWebsiteLog(Context context) {
        this.context = context;

        // Values persist in the "MaliciousWebsiteLog" preference file across instances and are not
        // cleared after a record is written.
        preference = this.context.getSharedPreferences("MaliciousWebsiteLog",
                Context.MODE_PRIVATE);
    }

    /**
     * 写入恶意网址访问记录
     */
    public final void saveLogRecord() {
        // 记录恶意网址的访问信息
        StringBuffer sbf = new StringBuffer();
        // Each line holds, in order: start time, user id, the literal "0", visited URL, local IP,
        // server time and client receive time. Every field is wrapped in double quotes, and the
        // line ends with a newline.
        sbf.append('"').append(
                preference.getString("malicious_website_start_time", "-1"))
                .append('"').append(",");

        String uid = SdkIdentity.getUid(context);
        // A null or empty SDK uid falls back to the device IMEI.
        if (uid == null || uid.length() == 0) {
            uid = DeviceInfo.getImei(context);
        }
        sbf.append('"').append(uid).append('"')
                .append(",");
        sbf.append('"').append("0").append('"')
                .append(",");
        sbf.append('"').append(preference.getString("visit_url", "-1"))// visit_url
                .append('"').append(",");

        sbf.append('"').append(DeviceInfo.getLocalIpAddress()) // local_ip
                .append('"').append(",");
        sbf.append('"').append(
                preference.getString("visit_nqserver_usetime", "-1"))
                .append('"').append(",");
        sbf.append('"').append(
                preference.getString("client_receive_nqserver_usetime", "-1"))
                .append('"').append('\n');

        // 追加URL访问信息
        String visitInfo = sbf.toString();

        final File f = new File(context.getFilesDir() + Constants.WEBSITE_LOG_FILE);

        try {

            if (!f.exists()) {
                f.createNewFile();
            }
            FileWriter fw;

            // Append mode makes each call add one line instead of replacing the file.
            fw = new FileWriter(context.getFilesDir() + Constants.WEBSITE_LOG_FILE, true);

            try {
                fw.write(new String(visitInfo.getBytes()));
                fw.flush();
            } finally {
                // Closing in finally releases the file even when the write fails.
                fw.close();
            }
        } catch (FileNotFoundException e) {
            // I/O errors are printed and the record is lost; nothing is rethrown.
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置恶意网址起始时间
     * 
     * @param startTime 起始时间
     */
    public final void setMaliciousStartTime(String startTime) {
        // commit stores the change synchronously, before the method returns.
        preference.edit().putString("malicious_website_start_time", startTime)
                .commit();
    }

    /**
     * 设置访问网址
     * 
     * @param url 网址
     */
    public final void setVisitUrl(String url) {
        preference.edit().putString("visit_url", url).commit();
    }

    /**
     * 设置网址耗时
     * 
     * @param usetime 耗时
     */
    public final void setVisitUrlUsetime(String usetime) {
        preference.edit().putString("visit_url_usetime", usetime).commit();
    }

    /**
     * 设置服务器耗时
     * 
     * @param usetime 耗时
     */
    public final void setServerUsetime(String usetime) {
        preference.edit().putString("visit_nqserver_usetime", usetime).commit();
    }

    /**
     * 设置服务器响应时间
     * 
     * @param usetime 耗时
     */
    public final void setClientReceiveUsetime(String usetime) {
        preference.edit().putString("client_receive_nqserver_usetime", usetime)
                .commit();
    }
}
