package com.nq.sdk.common.report;

/**
 * Virus database update outcomes (121 installed, 122 failed), kept with the other SDK events.
 */
public final class UpdateReporter {
    private UpdateReporter() {
    }

    public static void report(int id, String extra, String dir) {
        EventReporter.report(id, 1, extra, dir);
    }
}
