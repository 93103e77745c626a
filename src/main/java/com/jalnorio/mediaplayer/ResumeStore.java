/*
 * Keeps download-resume progress: the URL, quality, segment, load and file offsets, block size and
 * per-segment records. The data is stored as JSON compressed with CompressionUtil in a file named
 * resume under the given directory. save writes resume.new first, moves the current file to
 * resume.old and then renames resume.new into place. load restores resume.old when resume is
 * missing. Any failure is rethrown unchecked through sneakyThrow.
 */
package com.jalnorio.mediaplayer;

import com.jalnorio.CompressionUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

class ResumeStore {
    String version = "1.0";
    String url; // 原始地址
    int currentQuality = -1;
    int currentSegment = 0;
    long currentLoadPos = 0; // 当前已经下载到的地址偏移
    long currentFilePos = 0; // 当前文件偏移
    /**
     * 1024 × 1024 × 1024 = 1073741824, which still fits in an int before widening to long.
     */
    long blockSize = 1024 * 1024 * 1024; // 分块大小

    /**
     * Keyed by SegmentRecord.name; toBytes writes each entry under its key inside fileStoreInfos.
     */
    Map<String, SegmentRecord> fileStores = new ConcurrentHashMap<String, SegmentRecord>();
    final String resumeFilePath;
    final String backupFilePath;
    final String tempFilePath;

    public ResumeStore(String filePath) {
        resumeFilePath = filePath + File.separator + "resume";
        backupFilePath = resumeFilePath + ".old";
        tempFilePath = resumeFilePath + ".new";
    }

    byte[] toBytes() {
        try {
            JSONObject root = new JSONObject();
            root.put("version", version);
            root.put("url", url);
            root.put("currentQuality", currentQuality);
            root.put("currentSegment", currentSegment);
            root.put("currentLoadPos", currentLoadPos);
            root.put("currentFilePos", currentFilePos);
            root.put("blockSize", blockSize);
            JSONObject fileStoreInfos = new JSONObject();
            for (Map.Entry<String, SegmentRecord> entry : fileStores.entrySet()) {
                fileStoreInfos.put(entry.getKey(), entry.getValue().toJson());
            }
            root.put("fileStoreInfos", fileStoreInfos);
            // Returns uncompressed JSON; save deflates it before writing.
            return root.toString().getBytes();
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    void load() {
        try {
            File resumeFile = new File(resumeFilePath);
            File backupFile = new File(backupFilePath);
            // A missing main file with a backup present is what a save leaves if it stops between
            // its two renames, so the backup is moved back first.
            if (!resumeFile.exists() && backupFile.exists()) {
                backupFile.renameTo(resumeFile);
            }
            // With no file, every field keeps its current value.
            if (resumeFile.exists()) {
                FileInputStream stream;
                stream = new FileInputStream(resumeFile);
                byte[] buffer = new byte[stream.available()];
                stream.read(buffer);
                stream.close();
                JSONObject root;
                // The bytes are inflated before parsing, matching the deflate in save; a missing
                // key makes the JSON getters throw, and the exception is rethrown.
                root = new JSONObject(new String(CompressionUtil.inflate(buffer)));
                url = root.getString("url");
                currentQuality = root.getInt("currentQuality");
                currentSegment = root.getInt("currentSegment");
                currentLoadPos = root.getLong("currentLoadPos");
                currentFilePos = root.getLong("currentFilePos");
                blockSize = root.getLong("blockSize");
                // Records are merged into fileStores without clearing it, so entries already held
                // under other names remain.
                JSONObject fileStoreInfos = root.getJSONObject("fileStoreInfos");
                Iterator<String> iterator = fileStoreInfos.keys();
                while (iterator.hasNext()) {
                    JSONObject info = fileStoreInfos.getJSONObject(iterator.next());
                    SegmentRecord segmentRecord = new SegmentRecord();
                    segmentRecord.fromJson(info);
                    // Records are keyed by their own name field, not by the JSON key they were read
                    // from.
                    fileStores.put(segmentRecord.name, segmentRecord);
                }
            }
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    void deleteFiles() {
        new File(backupFilePath).delete();
        new File(tempFilePath).delete();
        new File(resumeFilePath).delete();
    }

    void save() throws JSONException {
        File backupFile;
        File resumeFile;
        File tempFile;
        try {
            backupFile = new File(backupFilePath);
            resumeFile = new File(resumeFilePath);
            tempFile = new File(tempFilePath);

            // The whole new state is written to the .new file before the current file is touched.
            FileOutputStream stream = new FileOutputStream(tempFile);
            try {
                stream.write(CompressionUtil.deflate(toBytes()));
            } finally {
                stream.close();
            }

            // An old backup is removed before the current file is moved onto its name.
            if (backupFile.exists() && resumeFile.exists()) {
                backupFile.delete();
            }
            if (resumeFile.exists()) {
                resumeFile.renameTo(backupFile);
            }
            // Once the new file is in place, the backup is deleted.
            tempFile.renameTo(resumeFile);
            backupFile.delete();
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    // rethrows checked exceptions without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // T is inferred as RuntimeException at each call site, so checked exceptions pass without
        // being declared; callers write throw sneakyThrow(e) so the compiler sees the path end.
        throw (T) thrown;
    }
}
