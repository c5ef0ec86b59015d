package com.nq.mdm.antivirusplugin.util;

import android.content.Context;
import android.os.Environment;
import android.text.format.DateFormat;

import java.io.File;

/**
 * File and storage checks of the threat screens, and the date text they show.
 */
public final class PermissionChecker
{
    private PermissionChecker()
    {
    }

    /** Whether shared storage, where scanned files live, is mounted writable. */
    public static boolean isStorageMounted()
    {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /** Deletes the threat file; true when it is gone afterwards. */
    public static boolean deleteFile(String path)
    {
        File file = new File(path);
        return file.delete() || !file.exists();
    }

    public static CharSequence format(Context context, long time)
    {
        return DateFormat.getDateFormat(context).format(time) + " "
                + DateFormat.getTimeFormat(context).format(time);
    }
}
