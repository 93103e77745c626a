/*
 * Downloads whole files and byte ranges of media segments from a rotating set of mirrors. That set
 * comes either from a fixed fallback list or from a server list fetched through ServerSelector.
 * loadWithRetry loops until a whole file arrives and stops early only on cancel or repeated 404s,
 * while loadSegment makes one ranged attempt per call and streams the bytes into a Sink. Both
 * share currentList: a null list triggers resolveServers, each outcome marks the mirror in the
 * shared blocklist, and switchServer moves the cursor or drops the list. The volatile cancelled
 * and paused flags are polled between steps and inside read loops, so another thread can stop the
 * work.
 */
package com.jalnorio.mediaplayer;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class SegmentLoader {

    /**
     * Receives streamed segment bytes: read returns the number of bytes consumed or -1 at the end,
     * isActive returning false aborts the transfer as LoadCancel, and onSegmentFinished fires once
     * a whole segment is done.
     */
    interface Sink
    {
        public int read(InputStream is);
        public boolean isActive();
        public void onSegmentFinished();
    }

    static class LoadResult
    {
        LoadResult(LoadStatus status,byte[] data)
        {
            this.status = status;
            this.data = data;
        }

        LoadResult(LoadStatus status,byte[] data,int httpCode)
        {
            this.status = status;
            this.data = data;
            this.httpCode = httpCode;
        }

        /**
         * Stays 0 unless download() got a non-200 answer; loadWithRetry checks it for 404.
         */
        int httpCode = 0;
        final LoadStatus status;
        final byte[] data;
    }

    enum LoadStatus {
        Success,SuccessAndCurrentSegFinished,LoadFailed,LoadCancel,LoadTooSlow,NotFound,TooManyFailTimes
    }

    ServerSelector selector;
    volatile boolean cancelled = false;
    volatile boolean paused = false;
    BlackServerList tracker;
    MirrorList currentList;
    MirrorList fallback;

    SegmentLoader(ServerSelector selector,MirrorList fallback,BlackServerList tracker,boolean paused)
    {
        this.selector = selector;
        this.fallback = fallback;
        this.tracker = tracker;
        this.paused = paused;
    }

    /**
     * Drops empty and "." parts and lets ".." remove the previous part, using push and pop at the
     * list head. The array therefore comes out reversed and is rejoined starting from its end.
     * Example: "a/./b/../c" leaves the stack [c,a] and gives "a/c"; leading and trailing slashes
     * are lost.
     */
    public static String normalizePath(String path)
    {
        String[] dirs = path.split("/");
        LinkedList<String> queue=new LinkedList<>();
        for (String dir:dirs){
            if(dir.isEmpty() || dir.equals("."))
                continue;
            if(dir.equals(".."))
                queue.pop();
            else
                queue.push(dir);
        }
        String res;
        if(queue.size()==0) {
            res = "";
        }else{
            String[] parr=queue.toArray(new String[queue.size()]);
            res=parr[parr.length-1];
            for(int i=parr.length-2;i>=0;--i)
                res+="/"+parr[i];
        }
        return res;
    }

    /**
     * Reads a whole resource into memory, allowing timeout ms for reading on top of 1 s connect
     * and read timeouts per operation. A non-200 answer returns LoadFailed with its code, a body
     * over 1 MiB returns LoadFailed, and slow reading returns LoadTooSlow. Any IOException falls
     * through to a plain LoadFailed with code 0, and only Success carries data.
     */
    LoadResult download(String url,int timeout)
    {
        if (cancelled || paused)
            return new LoadResult(LoadStatus.LoadCancel,null);
        HttpURLConnection conn = null;
        InputStream is = null;
        LoadResult ret = null;
        try{
            URL downURL=new URL(url);
            conn = (HttpURLConnection) downURL.openConnection();

            conn.setConnectTimeout(1000);
            conn.setReadTimeout(1000);

            int responseCode=conn.getResponseCode();
            if(responseCode!=HttpURLConnection.HTTP_OK){
                ret = new LoadResult(LoadStatus.LoadFailed,null,responseCode);
                return ret;
            }
            is=conn.getInputStream();
            // Rechecked after the blocking request, so a cancel or pause that arrived during it
            // skips reading the body.
            if (cancelled || paused){
                ret = new LoadResult(LoadStatus.LoadCancel,null);
                return ret;
            }

            int len = 0;
            byte[] buf=new byte[1024];
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            long startTime=System.currentTimeMillis();
            while (true)
            {
                len = is.read(buf);
                if (len == -1)
                    break;
                baos.write(buf,0,len);
                if (cancelled || paused){
                    ret = new LoadResult(LoadStatus.LoadCancel,null);
                    return ret;
                }
                if (baos.size() > 1024*1024){
                    Log.d("JalnorioMediaPlayer","Too Large:"+url);
                    ret = new LoadResult(LoadStatus.LoadFailed, null);
                    return ret;
                }
                if (System.currentTimeMillis() - startTime > timeout){
                    Log.d("JalnorioMediaPlayer","LoadTimeout:"+url);
                    ret = new LoadResult(LoadStatus.LoadTooSlow, null);
                    return ret;
                }
            }
            ret = new LoadResult(LoadStatus.Success,baos.toByteArray());
            return ret;
        } catch (IOException e) {
            Log.d("JalnorioMediaPlayer","IOException:"+url);
        } finally{
            if(is!=null)
            {
                try {
                    is.close();
                }catch (IOException e){
                }
            }
            if (conn != null)
                conn.disconnect();
        }
        ret = new LoadResult(LoadStatus.LoadFailed,null);
        return ret;
    }

    void fetchServerList(String path) throws InterruptedException {

        if (cancelled || paused)
            return;
        String url = selector.buildUrl(normalizePath(path));
        LoadResult lr = download(url, 2000);
        if (cancelled || paused)
            return;
        if (lr.data == null) {
            selector.nextServer();
        } else {
            String resp = new String(lr.data);
            try {
                JSONArray servers = new JSONObject(resp).getJSONArray("servers");
                String[] slist = new String[servers.length()];
                for (int i = 0; i < servers.length(); i++) {
                    String domain = servers.getString(i);
                    slist[i] = "http://stream." + domain + "/";
                }
                currentList = new MirrorList(tracker, slist);
                return;
            } catch (JSONException e) {
                Log.d("JalnorioMediaPlayer", Log.getStackTraceString(e));
                selector.nextServer();
            }
        }
        // Failed lookups wait 1 s before the next try, except after LoadTooSlow, which has already
        // spent the full 2 s read budget.
        if (cancelled || paused)
            return;
        if(lr.status != LoadStatus.LoadTooSlow) {
            Thread.sleep(1000);
        }
    }

    /**
     * A non-null fallback always wins here, so a fetched list is never used while one exists; the
     * shared fallback object keeps its cursor across resolutions.
     */
    void resolveServers(String path) throws InterruptedException {
        if (fallback != null)
            currentList = fallback;
        else
            fetchServerList(path);
    }

    /**
     * Loops until path is fully downloaded or the loader is cancelled. Each pass either sleeps 1 s
     * while paused, resolves a list when none is held, or tries the current mirror. Interrupts
     * from cancel() or setPaused() are caught and only cut the current sleep short, after which
     * the flags are checked again.
     */
    LoadResult loadWithRetry(String path)
    {
        LoadStatus finalRes = LoadStatus.LoadCancel;
        int retryTimes = 0;
        while (!cancelled){
            try {
                if (paused)
                    Thread.sleep(1000);
                else if (currentList == null)
                    resolveServers(path);
                else{
                    String url = currentList.urlFor(normalizePath(path));
                    LoadResult lr = download(url, 2000);
                    if (cancelled){
                        finalRes = LoadStatus.LoadCancel;
                        break;
                    }
                    if (paused)
                        continue;
                    if (lr.data != null) {
                        try {
                            currentList.markSuccess();
                            // The list is dropped after every success, so the next call resolves
                            // mirrors again, either reusing the fallback or fetching anew.
                            currentList = null;
                            return new LoadResult(LoadStatus.Success,lr.data);
                        }catch (Exception e){
                            Log.d("JalnorioMediaPlayer", Log.getStackTraceString(e));
                        }
                        continue;
                    } else if (lr.httpCode == HttpURLConnection.HTTP_NOT_FOUND){
                        retryTimes++;
                        if(retryTimes > 3)
                            return new LoadResult(LoadStatus.NotFound,null);
                        switchServer();
                        continue;
                    } else {
                        // Any other failure, including LoadTooSlow and an IOException, blacklists
                        // the mirror before switching.
                        currentList.markFailure();
                    } if (cancelled) {
                        finalRes = LoadStatus.LoadCancel;
                        break;
                    }
                    if (paused)
                        continue;
                    // LoadTooSlow has already used its 2 s budget, so only other failures wait 1 s
                    // before the next mirror.
                    if(lr.status != LoadStatus.LoadTooSlow)
                        Thread.sleep(1000);
                    switchServer();
                }
            }catch (InterruptedException e) {
                Log.d("JalnorioMediaPlayer", Log.getStackTraceString(e));
            }
        }
        return new LoadResult(finalRes,null);
    }

    /**
     * Requests bytes start..end (end inclusive) of url into sink and reports whether the segment
     * has bytes left beyond end. A 416 means the range lies past the end of the file and counts as
     * the segment finished. A Content-Range total updates the segment's fileSize before the final
     * status check.
     */
    LoadStatus downloadSegment(Sink sink,VideoManifest manifest,int level,int seg, String url, long start,long end) {
        if (cancelled || paused)
            return LoadStatus.LoadCancel;
        HttpURLConnection conn = null;
        InputStream is = null;
        LoadStatus ret = null;
        try {
            URL downURL=new URL(url+"?PlayerVersion=android_1.4.5");
            conn = (HttpURLConnection) downURL.openConnection();
            conn.setConnectTimeout(1000);
            conn.setReadTimeout(1000);
            conn.setRequestProperty("Range","bytes="+start+"-"+end);

            int responseCode=conn.getResponseCode();

            if(responseCode==416) {
                ret = LoadStatus.SuccessAndCurrentSegFinished;
                return ret;
            }

            String range=conn.getHeaderField("Content-Range");//bytes 1316501-1460179/1460180
            if(range!=null){
                try {
                    // Parse errors are ignored, which leaves fileSize as it was.
                    manifest.qualityLevels[level].segments[seg].fileSize=Integer.parseInt(range.substring(range.lastIndexOf("/") + 1));
                }catch (Exception e){

                }
            }

            if(responseCode!=HttpURLConnection.HTTP_OK && responseCode!=HttpURLConnection.HTTP_PARTIAL) {
                ret = LoadStatus.LoadFailed;
                return ret;
            }
            if (cancelled || paused){
                ret = LoadStatus.LoadCancel;
                return ret;
            }
            is=conn.getInputStream();
            if (cancelled || paused){
                ret = LoadStatus.LoadCancel;
                return ret;
            }
            // A 200 carries the whole file, whatever Range asked, so the bytes before start are
            // passed over.
            if (responseCode == HttpURLConnection.HTTP_OK && is.skip(start) != start) {
                ret = LoadStatus.LoadFailed;
                return ret;
            }
            int len = 0;
            long total=0;
            long totalSize=end-start+1;
            long timeout= 10000;
            // The budget scales with the range's share of the level's bytes, with duration taken
            // as seconds through the ×1000. For example, 600 s, 60,000,000 total bytes and a
            // 1,000,000-byte range give 600·1000·1,000,000/60,000,000 = 10,000 ms. Multiplying
            // before dividing keeps integer precision, the result is clamped to 3–10 s, and 10 s
            // is used when either value is unknown.
            if(manifest.duration>0 && manifest.qualityLevels[level].totalSize>0) {
                timeout = (long) manifest.duration * 1000L * totalSize;
                timeout = timeout / manifest.qualityLevels[level].totalSize;
            }
            timeout=Math.max(3000,timeout);
            timeout=Math.min(10000,timeout);
            long startTime=System.currentTimeMillis();
            while (true)
            {
                len = sink.read(is);
                if (len == -1)
                    break;
                total+=len;
                if (!sink.isActive()){
                    ret = LoadStatus.LoadCancel;
                    return ret;
                }
                if (cancelled || paused){
                    ret = LoadStatus.LoadCancel;
                    return ret;
                }
                long curTime=System.currentTimeMillis();
                if (curTime - startTime > timeout){
                    Log.d("JalnorioMediaPlayer", "LoadTimeout:" + url);
                    ret = LoadStatus.LoadTooSlow;
                    return ret;
                }
                //下载开始5秒后，下载速度小于 totalSize/timeout，就认为太慢了
                if (curTime - startTime > 5000L && total*timeout< totalSize*(curTime-startTime)){
                    Log.d("JalnorioMediaPlayer","LoadTimeout:"+url);
                    ret = LoadStatus.LoadTooSlow;
                    return ret;
                }
            }
            // A full range that stops short of the end of the file means more of the segment
            // remains (Success). A short read, or a range that reaches fileSize−1, means the
            // segment is done. For example, end 1460179 with fileSize 1460180 gives
            // SuccessAndCurrentSegFinished.
            if(total==end-start+1&&(end+1)!=manifest.qualityLevels[level].segments[seg].fileSize)
                ret= LoadStatus.Success;
            else
                ret = LoadStatus.SuccessAndCurrentSegFinished;
            return ret;
        } catch (IOException e) {
            Log.d("JalnorioMediaPlayer","IOException:"+url);
        } finally{
            if(is!=null)
                try
                {
                    is.close();
                }catch (IOException e){
                }
            if (conn != null)
                conn.disconnect();
        }

        ret = LoadStatus.LoadFailed;
        return ret;
    }

    /**
     * Makes at most one attempt per call: with no list held it only resolves mirrors and returns,
     * otherwise it downloads one range and updates the mirror state from the outcome. The segment
     * file is resolved next to path, so "live/a/index.json" with "s1.ts" gives "live/a/s1.ts".
     */
    void loadSegment(Sink sink,VideoManifest manifest,int level,int seg, String path, long start,long end) throws InterruptedException {

        String segUrl = normalizePath(path+"/../"+manifest.qualityLevels[level].segments[seg].fileName);
        if (currentList == null)
            resolveServers(segUrl);
        else {
            String url = currentList.urlFor(segUrl);
            LoadStatus res = downloadSegment(sink,manifest, level, seg, url,start,end);
            if (cancelled || paused)
                return;
            switch (res) {
                case Success:
                    currentList.markSuccess();
                    break;
                // Dropping the list after a finished segment makes the next call resolve mirrors
                // afresh.
                case SuccessAndCurrentSegFinished:
                    sink.onSegmentFinished();
                    currentList.markSuccess();
                    currentList = null;
                    break;
                case LoadTooSlow:
                case LoadFailed:
                    currentList.markFailure();
                    switchServer();
                    break;
                default:
                    break;
            }
            if (cancelled || paused)
                return;

            // Only LoadFailed waits 1 s, because LoadTooSlow has already spent its time budget.
            if (res == LoadStatus.LoadFailed) {
                Thread.sleep(1000);
            }

        }
    }

    // Once every mirror of a fetched list has been tried, drop the list so a new one is requested.
    void switchServer() {
        // Fallback lists, and loaders without a selector, just wrap around through next().
        if (fallback != null || selector == null || !currentList.isLast())
            currentList.next();
        else
            currentList = null;
    }

    /**
     * Only sets the flag; LoaderThread.cancel() also interrupts sleeps, and blocking network reads
     * end at their 1 s read timeout.
     */
    public void cancel(){
        cancelled = true;
    }

    public void setPaused(boolean paused)
    {
        this.paused = paused;
    }
};
