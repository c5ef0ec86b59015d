package com.nq.sdk.common;

import android.content.Context;

import java.io.BufferedReader;
import java.io.InputStreamReader;

/**
 * SDK versions from the "name value" lines of assets/cfg.db: "version" (bundled virus database)
 * and "edition".
 */
public final class VersionUtil {
    private VersionUtil() {
    }

    public static String getBundledVirusDbVersion(Context context) {
        return readCfg(context, "version");
    }

    public static String getEditionId(Context context) {
        return readCfg(context, "edition");
    }

    /** "" when cfg.db has no such line or cannot be read. */
    private static String readCfg(Context context, String name) {
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(context.getAssets().open("cfg.db")));
            try {
                String line;
                while ((line = reader.readLine()) != null) {
                    String[] parts = line.trim().split("\\s+");
                    if (parts.length == 2 && name.equals(parts[0])) {
                        return parts[1];
                    }
                }
            } finally {
                reader.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }
}
