package com.nq.sdk.common.report;

import com.jallaren.date.NqDate;

import java.io.FileWriter;
import java.io.IOException;

/**
 * SDK statistics: each event is appended as a line "date|id|values" to nq_event.log in the given
 * folder.
 */
public final class EventReporter {
    private EventReporter() {
    }

    /** count: how often the event happened */
    public static void report(int id, int count, String extra, String dir) {
        append(dir, id + "|" + count + "|" + extra);
    }

    public static void report(int id, String a, String b, String c, String dir) {
        append(dir, id + "|" + a + "|" + b + "|" + c);
    }

    public static void reportDetail(int id, String a, String b, String c, String dir) {
        report(id, a, b, c, dir);
    }

    private static synchronized void append(String dir, String line) {
        try {
            FileWriter writer = new FileWriter(dir + "/nq_event.log", true);
            try {
                writer.write(NqDate.getDate() + "|" + line + "\n");
            } finally {
                writer.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
