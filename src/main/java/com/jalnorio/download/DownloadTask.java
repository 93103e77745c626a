/*
 * Holds one download's saved description and its last known progress, either for a plain HTTP file
 * or for a segmented video with quality and server preferences. When a runner is attached, it is
 * the live source: syncFromRunner copies its sizes, error and type-specific fields into this
 * object and maps its state, so the getters read a snapshot rather than the runner. toJson and
 * fromJson round-trip the same fields through org.json, and optional keys that are absent leave
 * fields at their defaults. The percentage uses bytes when a total size is known and otherwise
 * falls back to position over duration.
 */
package com.jalnorio.download;

import com.jalnorio.mediaplayer.JalnorioSegDownloadTaskRunner;

import org.json.JSONArray;
import org.json.JSONObject;

public class DownloadTask {

    String id;
    DownloadTaskType downloadTaskType;
    String dir;
    String url;
    DownloadState state = DownloadState.Stopped;
    /**
     * -1 means the total is not known yet; getDownloadPercent then falls back to duration.
     */
    long totalSize = -1;
    long downloadSize;
    String errorMsg;
    String ext;
    /**
     * -1 means unknown; only segmented runners fill it in, through syncFromRunner.
     */
    long duration = -1;
    long downloadPosition;
    String[] preferQualities;
    String[] servers;
    String currentQualityLabel;

    /**
     * Live runner for this task. When it is null, syncFromRunner does nothing and getDownloadSpeed
     * returns 0.
     */
    DownloadTaskRunner runner;

    /**
     * Empty task meant to be filled by fromJson.
     */
    DownloadTask() {
    }

    /**
     * HTTP task; ext may be null here and may later be taken from the runner in syncFromRunner.
     */
    DownloadTask(String id, String dir, String url, String ext) {
        this.id = id;
        this.downloadTaskType = DownloadTaskType.HTTP;
        this.dir = dir;
        this.url = url;
        this.ext = ext;
    }

    /**
     * Segmented video task; ext is left null and quality and server lists are kept instead.
     */
    DownloadTask(String id, String dir, String url, String[] preferQualities, String[] servers) {
        this.id = id;
        this.downloadTaskType = DownloadTaskType.VIDEOSEG;
        this.dir = dir;
        this.url = url;
        this.preferQualities = preferQualities;
        this.servers = servers;
    }

    void syncFromRunner() {
        if (runner != null) {
            totalSize = runner.getTotalSize();
            downloadSize = runner.getDownloadSize();
            errorMsg = runner.getErrorMsg();
            // Type-specific fields: segmented runners report duration, position and quality label,
            // while HTTP runners report the extension they settled on.
            if (runner instanceof JalnorioSegDownloadTaskRunner) {
                JalnorioSegDownloadTaskRunner r = (JalnorioSegDownloadTaskRunner) runner;
                duration = r.getDuration();
                downloadPosition = r.getDownloadPosition();
                currentQualityLabel = r.getCurrentQualityLabel();
            } else if (runner instanceof HttpDownloadTaskRunner) {
                ext = ((HttpDownloadTaskRunner) runner).getExt();
            }

            // Only Completed and Error are copied as they are. A runner that stopped while this
            // task was Running turns the task to Waiting, which ServiceRunnerListener checks for.
            // A Stopped task stays Stopped, and any other runner state leaves the task state
            // unchanged.
            switch (runner.getDownloadState()) {
                case Completed:
                    state = DownloadState.Completed;
                    break;
                case Error:
                    state = DownloadState.Error;
                    break;
                case Stopped:
                    if (state == DownloadState.Running) {
                        state = DownloadState.Waiting;
                    }
                    break;
            }
        }
    }

    JSONObject toJson() {
        try {
            JSONObject json = new JSONObject();
            json.put("id", id);
            json.put("downloadTaskType", downloadTaskType);
            json.put("url", url);
            json.put("dir", dir);
            json.put("state", state);
            json.put("totalSize", totalSize);
            json.put("downloadSize", downloadSize);
            // org.json drops a key whose value is null, so a null errorMsg, ext or label is not
            // written and fromJson's has checks leave those fields at their defaults.
            json.put("errorMsg", errorMsg);
            json.put("ext", ext);
            json.put("duration", duration);
            json.put("downloadPosition", downloadPosition);
            json.put("currentQualityLabel", currentQualityLabel);
            // Arrays are written only when non-empty, so a null array and an empty one both read
            // back as null.
            if(preferQualities!=null&&preferQualities.length>0){
                JSONArray array = new JSONArray();
                for(String quality:preferQualities){
                    array.put(quality);
                }
                json.put("preferQualities", array);
            }

            if(servers!=null&&servers.length>0){
                JSONArray array = new JSONArray();
                for(String server:servers){
                    array.put(server);
                }
                json.put("servers", array);
            }
            return json;
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    void fromJson(JSONObject json) {
        try {
            // id, type, dir and url are required, and a missing one throws out of fromJson; all
            // later keys are optional.
            id = json.getString("id");
            // A type name that matches no enum constant makes valueOf throw, which is rethrown
            // below.
            downloadTaskType = DownloadTaskType.valueOf(json.getString("downloadTaskType"));
            dir = json.getString("dir");
            url = json.getString("url");
            if (json.has("state")) {
                state = DownloadState.valueOf(json.getString("state"));
            }
            if (json.has("totalSize")) {
                totalSize = json.getLong("totalSize");
            }
            if (json.has("downloadSize")) {
                downloadSize = json.getLong("downloadSize");
            }
            if (json.has("errorMsg")) {
                errorMsg = json.getString("errorMsg");
            }
            if (json.has("ext")) {
                ext = json.getString("ext");
            }
            if (json.has("duration")) {
                duration = json.getLong("duration");
            }
            if (json.has("downloadPosition")) {
                downloadPosition = json.getLong("downloadPosition");
            }
            if (json.has("currentQualityLabel")) {
                currentQualityLabel = json.getString("currentQualityLabel");
            }
            if (json.has("preferQualities")) {
                JSONArray array =  json.getJSONArray("preferQualities");
                String[] arr =new String[array.length()];
                for(int i =0;i<array.length();i++){
                    arr[i] = array.getString(i);
                }
                preferQualities = arr;
            }
            if (json.has("servers")) {
                JSONArray array =  json.getJSONArray("servers");
                String[] arr =new String[array.length()];
                for(int i =0;i<array.length();i++){
                    arr[i] = array.getString(i);
                }
                servers = arr;
            }
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    /**
     * Returns a fraction, not a percent. Example: 250 of 1000 bytes gives 0.25; with totalSize -1
     * and duration 200, position 50 gives 0.25; with neither known it gives 0.
     */
    public double getDownloadPercent() {
        if (getTotalSize() > 0) {
            return getDownloadSize() * 1.0 / getTotalSize();
        } else if (getDuration() > 0) {
            return getDownloadPosition() * 1.0 / getDuration();
        }
        return 0;
    }

    /**
     * Speed is only available while a runner is attached; a task restored from JSON reads 0.
     */
    public long getDownloadSpeed() {
        if (runner != null) {
            return runner.getDownloadSpeed();
        }
        return 0;
    }

    public String getId() {
        return id;
    }

    public String getUrl() {
        return url;
    }

    public DownloadTaskType getDownloadTaskType() {
        return downloadTaskType;
    }

    public DownloadState getState() {
        return state;
    }

    public long getTotalSize() {
        return totalSize;
    }

    public long getDownloadSize() {
        return downloadSize;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public long getDuration() {
        return duration;
    }

    public long getDownloadPosition() {
        return downloadPosition;
    }

    public String[] getPreferQualities() {
        return preferQualities;
    }

    public String[] getServers() {
        return servers;
    }

    public String getCurrentQualityLabel() {
        return currentQualityLabel;
    }

    public String getDir() {
        return dir;
    }

    public String getExt() {
        return ext;
    }

    // Rethrows checked exceptions without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
