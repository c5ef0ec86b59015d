package com.nq.sdk.common;

import android.content.Context;

import java.io.BufferedReader;
import java.io.InputStreamReader;

/**
 * SDK versions: the bundled virus database version is the "version" line of assets/cfg.db.
 */
public final class VersionUtil {
    private static final String EDITION_ID = "1";

    private VersionUtil() {
    }

    /** "" when cfg.db has no version line or cannot be read. */
    public static String getBundledVirusDbVersion(Context context) {
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(context.getAssets().open("cfg.db")));
            try {
                String line;
                while ((line = reader.readLine()) != null) {
                    String[] parts = line.trim().split("\\s+");
                    if (parts.length == 2 && "version".equals(parts[0])) {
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

    public static String getEditionId(Context context) {
        return EDITION_ID;
    }
}
