/*
 * Persists one download's resume record (version, url, byte counts and extension) as JSON passed
 * through CompressionUtil.deflate, stored at dir/resume. save writes a .new file first and rotates
 * it in, keeping resume.old as a fallback. load restores from .old when the main file is missing,
 * so an interruption between the renames still leaves a record behind.
 */
package com.jalnorio.download;

import com.jalnorio.CompressionUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class ResumeStore {
    String version = "1.0";
    String url;
    long downloadSize = 0;
    /**
     * -1 until the total size is known.
     */
    long totalSize = -1;
    String ext;
    final String resumePath;
    final String oldPath;
    final String newPath;

    public ResumeStore(String dir) {
        resumePath = dir + File.separator + "resume";
        oldPath = resumePath + ".old";
        newPath = resumePath + ".new";
    }

    byte[] toBytes() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("version", version);
        json.put("url", url);
        json.put("downloadSize", downloadSize);
        json.put("totalSize", totalSize);
        json.put("ext", ext);
        return json.toString().getBytes();
    }

    void load() {
        File resumeFile = new File(resumePath);
        File oldFile = new File(oldPath);
        // If the main file is missing while .old exists, save stopped after moving the old record
        // aside, so that record is promoted back.
        if (!resumeFile.exists() && oldFile.exists()) {
            oldFile.renameTo(resumeFile);
        }
        if (resumeFile.exists()) {
            try {
                FileInputStream in = new FileInputStream(resumeFile);
                byte[] buffer = new byte[in.available()];
                in.read(buffer);
                in.close();
                buffer = CompressionUtil.inflate(buffer);
                JSONObject json = new JSONObject(new String(buffer));
                // url, downloadSize and totalSize must be present, and a missing key throws out of
                // load unchecked; version is not read back.
                url = json.getString("url");
                downloadSize = json.getLong("downloadSize");
                totalSize = json.getLong("totalSize");
                if (json.has("ext")) {
                    ext = json.getString("ext");
                }
            } catch (Throwable e) {
                throw sneakyThrow(e);
            }
        }
    }

    void deleteFiles() {
        new File(oldPath).delete();
        new File(newPath).delete();
        new File(resumePath).delete();
    }

    void save() throws IOException, JSONException {
        File fo = new File(oldPath);
        File fn = new File(newPath);
        File fr = new File(resumePath);

        // Writing to .new first leaves the live record untouched if the write fails.
        FileOutputStream out = new FileOutputStream(fn);
        try {
            out.write(CompressionUtil.deflate(this.toBytes()));
        } finally {
            out.close();
        }
        // keep the current resume file as .old until the new one is in place
        if (fo.exists() && fr.exists()) {
            // Clears an older backup so the rename below can replace it.
            fo.delete();
        }
        if (fr.exists()) {
            fr.renameTo(fo);
        }
        //fn to fr
        fn.renameTo(fr);
        // Once the new record is in place, the backup is removed.
        fo.delete();
    }

    // Rethrows checked exceptions without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
