/*
 * Stand-in for the native antivirus engine (the JNI library behind ScanFunc), which cannot be had
 * here. It matches the MD5 of a file, and of each entry of a zip/apk, against text database files.
 * Database lines: "md5 VirusName [VirusClass [NickName]]" is a virus; a line holding only "md5"
 * is a white-listed file; other lines ("#...", settings such as "version ...") are skipped.
 */
package com.jallaren.antivirus.scan;

import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public final class ScanFunc {
    /** Engine callbacks: zip entries examined, update progress, files extracted to the dex path. */
    public interface IScanFuncObserver {
        void onCount();

        void onProgress(int percent);

        void onFile(String filePath);
    }

    /** mode bit: look inside zip archives */
    private static final int MODE_ARCHIVE = 2;
    /** mode bit: report duplicate zip entries (ripper < 0) */
    private static final int MODE_DUPLICATE = 8;

    private IScanFuncObserver observer;
    private final Map<String, String[]> viruses = new HashMap<String, String[]>();
    private final Set<String> whiteList = new HashSet<String>();
    /** the first database file; updates are appended to it */
    private String mainDb;
    private boolean loaded;

    public ScanFunc(IScanFuncObserver observer) {
        this.observer = observer;
    }

    public void setIScanFuncObserver(IScanFuncObserver observer) {
        this.observer = observer;
    }

    /**
     * dbFiles and apkDbFiles are '*'-separated paths. Returns 0 when at least one file was read,
     * else 1.
     */
    public int avEngineLoad(String dbFiles, String apkDbFiles, String tempDir, String deviceInfo, int flags) {
        viruses.clear();
        whiteList.clear();
        loaded = false;
        List<String> paths = new ArrayList<String>();
        for (String p : (dbFiles + "*" + apkDbFiles).split("\\*")) {
            if (p.length() > 0) {
                paths.add(p);
            }
        }
        mainDb = paths.isEmpty() ? null : paths.get(0);
        for (String p : paths) {
            if (readDb(p) >= 0) {
                loaded = true;
            }
        }
        return loaded ? 0 : 1;
    }

    /** The stand-in extracts only small certificate files, so it sets no limit on temp space. */
    public void avEngineSetTempDirInfo(int available, int total) {
    }

    /** Lines read from the file, or -1 when it cannot be read. */
    private int readDb(String path) {
        int n = 0;
        try {
            BufferedReader reader = new BufferedReader(new FileReader(path));
            try {
                String line;
                while ((line = reader.readLine()) != null) {
                    if (addLine(line)) {
                        n++;
                    }
                }
            } finally {
                reader.close();
            }
            return n;
        } catch (IOException e) {
            return -1;
        }
    }

    private boolean addLine(String line) {
        String[] parts = line.trim().split("\\s+");
        if (!parts[0].matches("[0-9a-fA-F]{32}")) {
            return false;
        }
        String hash = parts[0].toLowerCase();
        if (parts.length == 1) {
            whiteList.add(hash);
        } else {
            viruses.put(hash, parts);
        }
        return true;
    }

    /**
     * Checks src (dst names it in logs). Answers JSON: err (0 ok, 1 not loaded, 2 unreadable),
     * IsVirus, VirusName, VirusClass, NickName, CertHash (MD5 of the signing certificate),
     * ripper (minus the number of duplicate zip entries), WhiteList (1 when white-listed).
     */
    public String avEngineCheckFile(String src, String dst, String dexPath, int mode) {
        JSONObject jo = new JSONObject();
        try {
            if (!loaded) {
                return jo.put("err", 1).toString();
            }
            String hash = md5(new FileInputStream(src));
            if (whiteList.contains(hash)) {
                return jo.put("err", 0).put("WhiteList", 1).toString();
            }
            String[] virus = viruses.get(hash);
            int ripper = 0;
            if ((mode & MODE_ARCHIVE) != 0) {
                Set<String> names = new HashSet<String>();
                ZipInputStream zip = new ZipInputStream(new FileInputStream(src));
                try {
                    ZipEntry entry;
                    while ((entry = zip.getNextEntry()) != null) {
                        if (observer != null) {
                            observer.onCount();
                        }
                        if (!names.add(entry.getName()) && (mode & MODE_DUPLICATE) != 0) {
                            ripper--;
                        }
                        String upper = entry.getName().toUpperCase();
                        if (upper.endsWith(".RSA") || upper.endsWith(".DSA")) {
                            File cert = new File(dexPath, new File(entry.getName()).getName());
                            copy(zip, cert);
                            jo.put("CertHash", md5(new FileInputStream(cert)));
                            if (observer != null) {
                                observer.onFile(cert.getPath());
                            }
                        } else if (virus == null) {
                            virus = viruses.get(md5(zip));
                        }
                    }
                } catch (IOException e) {
                    // not an archive, or a broken one: the whole-file result stands
                } finally {
                    zip.close();
                }
            }
            jo.put("err", 0).put("ripper", ripper).put("IsVirus", virus != null).put("WhiteList", 0);
            if (virus != null) {
                jo.put("VirusName", virus[1]);
                jo.put("VirusClass", virus.length > 2 ? virus[2] : JSONObject.NULL);
                jo.put("NickName", virus.length > 3 ? virus[3] : JSONObject.NULL);
            }
            return jo.toString();
        } catch (Exception e) {
            return "{\"err\":2}";
        }
    }

    /**
     * Merges a downloaded database (same line format) into the loaded one and appends its lines
     * to the first database file. Returns 0, 1 when unreadable, 2 when it holds no signature.
     */
    public int avEngineUpdateDB(String path) {
        List<String> lines = new ArrayList<String>();
        try {
            BufferedReader reader = new BufferedReader(new FileReader(path));
            try {
                String line;
                while ((line = reader.readLine()) != null) {
                    lines.add(line);
                }
            } finally {
                reader.close();
            }
        } catch (IOException e) {
            return 1;
        }
        StringBuilder merged = new StringBuilder();
        for (int i = 0; i < lines.size(); i++) {
            if (addLine(lines.get(i))) {
                merged.append(lines.get(i).trim()).append('\n');
            }
            if (observer != null) {
                observer.onProgress((i + 1) * 100 / lines.size());
            }
        }
        if (merged.length() == 0) {
            return 2;
        }
        try {
            FileWriter writer = new FileWriter(mainDb, true);
            try {
                writer.write("\n" + merged);
            } finally {
                writer.close();
            }
        } catch (IOException e) {
            return 1;
        }
        return 0;
    }

    public int avEngineEnd(int flags) {
        viruses.clear();
        whiteList.clear();
        loaded = false;
        return 0;
    }

    private static void copy(InputStream in, File dest) throws IOException {
        FileOutputStream out = new FileOutputStream(dest);
        try {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        } finally {
            out.close();
        }
    }

    /** MD5 (lower-case hex) of what the stream holds; a zip stream gives its current entry. */
    private static String md5(InputStream in) throws Exception {
        MessageDigest md = MessageDigest.getInstance("MD5");
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            md.update(buffer, 0, n);
        }
        if (!(in instanceof ZipInputStream)) {
            in.close();
        }
        StringBuilder sb = new StringBuilder();
        for (byte b : md.digest()) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
