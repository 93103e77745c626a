/*
 * Downloads a segmented video into numbered block files under dir and serves reads from them while
 * the download runs. start launches a SegmentDownloader thread. The compressed manifest is stored
 * with saveManifest, segment bytes with appendStream, and each finished segment is recorded by
 * finishSegment; readers fetch data by segment file name through readSegment. ResumeStore holds
 * the byte positions and per-segment records that let prepare resume after a restart, and
 * flushToDisk persists them. writeLock guards writing and the resume positions, readLock guards
 * the read handle, and readSegment and purge both take readLock before writeLock.
 */
package com.jalnorio.mediaplayer;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.jalnorio.CompressionUtil;
import com.jalnorio.download.DownloadState;
import com.jalnorio.download.DownloadTaskRunner;
import com.jalnorio.flv.FlvParseException;
import com.jalnorio.flv.FlvParser;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

import org.json.JSONException;
import org.json.JSONObject;

public class JalnorioSegDownloadTaskRunner extends DownloadTaskRunner {

    final Object controlLock = new Object();
    /**
     * readLock guards readFile, readIndex and readBase; writeLock guards writeFile, writeIndex,
     * writeBase and the positions in progress.
     */
    final Object readLock = new Object();
    final Object writeLock = new Object();

    /**
     * Current download thread; start replaces it when it is missing or no longer alive, and stop
     * clears it.
     */
    SegmentDownloader worker;
    /**
     * Resume state: the chosen quality and segment, currentFilePos (bytes stored across all block
     * files), currentLoadPos (bytes of the current segment) and a record for the manifest and for
     * each finished segment.
     */
    ResumeStore progress;
    VideoManifest manifest;

    ServerSelector searchServers;
    BlackServerList blackList;
    String[] preferQualities;
    MirrorList mirrorList;

    /**
     * FLV parser that is fed the start of the current segment to find its key-frame index;
     * resetBuffers replaces it for each segment.
     */
    FlvParser buffer;
    /**
     * Milliseconds of video covered by the downloaded bytes, as computed by updatePosition.
     */
    long positionMs;

    RandomAccessFile readFile;
    RandomAccessFile writeFile;
    /**
     * Store offset at which the open write block file begins; seeks inside the file are made
     * relative to it.
     */
    long writeBase;
    int writeIndex;
    long readBase;
    int readIndex;
    /**
     * Length of the compressed manifest, -1 until it is stored or loaded; parseManifest adds it to
     * totalSize.
     */
    long manifestSize;
    boolean allDownloaded;
    boolean initialized;

    /**
     * Time and currentFilePos of the last flushToDisk, which syncIfNeeded uses to space out syncs.
     */
    long lastSyncTime;
    long lastSyncPosition;
    /**
     * Set whenever stored bytes or resume records change and have not been saved yet.
     */
    boolean dirty;

    /**
     * Parallel arrays: key-frame byte offsets within the segment and their times in seconds; null
     * until the parser supplies them.
     */
    long[] keyframePositions;
    double[] keyframeTimes;
    boolean parserDone;
    /**
     * Position where updatePosition resumes its key-frame search, so each call moves only a few
     * steps.
     */
    int keyIndex;

    public JalnorioSegDownloadTaskRunner(Context context, String dir, String url) {
        this(context, dir, url, null, null);
    }

    public JalnorioSegDownloadTaskRunner(Context context, String dir, String url, String[] preferQualities) {
        this(context, dir, url, preferQualities, null);
    }

    public JalnorioSegDownloadTaskRunner(Context context, String dir, String url, String[] preferQualities, String[] mirrors) {
        this(context, null, dir, url, preferQualities, mirrors);
    }

    /**
     * The other constructors delegate here; handler may be null, and preferQualities stays null
     * when qualities is null.
     */
    public JalnorioSegDownloadTaskRunner(Context context, Handler handler, String dir, String url, String[] qualities, String[] mirrors) {
        super(context, handler, dir, url);

        progress = new ResumeStore(dir);
        progress.url = url;
        searchServers = PlayerSettings.getInstance(context).getSearchServers();
        blackList = PlayerSettings.getInstance(context).getBlackList();

        manifestSize = -1L;
        allDownloaded = false;
        initialized = false;

        writeBase = 0L;
        writeIndex = 0;

        readBase = 0L;
        readIndex = 0;

        dirty = false;
        lastSyncTime = System.currentTimeMillis();
        lastSyncPosition = 0L;

        keyframePositions = null;
        keyframeTimes = null;
        keyIndex = 0;
        parserDone = false;

        // Installs the first parser, so buffer is not null once construction finishes.
        resetBuffers();

        if (qualities != null) {
            preferQualities = qualities;
        }
        // A MirrorList is only built when at least one mirror is given, so mirrorList stays
        // null otherwise.
        if (mirrors != null && mirrors.length > 0) {
            mirrorList = new MirrorList(blackList, mirrors);
        }
    }

    @Override
    public synchronized void start() {
        // A completed download is never restarted.
        if (state == DownloadState.Completed) {
            return;
        }

        // A live worker is reused, so repeated calls run only one thread.
        if (worker == null || !worker.isAlive()) {
            worker = new SegmentDownloader(this);
            worker.start();
        }
        setState(DownloadState.Running);
    }

    @Override
    public synchronized void stop() {
        if (worker != null) {
            worker.cancel();
            worker = null;
        }
        // A Completed state is kept after stopping.
        if (state != DownloadState.Completed) {
            setState(DownloadState.Stopped);
        }
    }

    @Override
    public synchronized void purge() {
        stop();
        // Takes readLock and then writeLock, the same order readSegment uses, so no read or write
        // can run while the files are closed and deleted; once disposed is set, reads return -2
        // and writes return early.
        synchronized (readLock) {
            synchronized (writeLock) {
                try {
                    closeWriteFile();
                    closeReadFile();
                } catch (IOException e) {
                    Log.e("JalnorioMediaPlayer", Log.getStackTraceString(e));
                }
                progress.deleteFiles();
                CompressionUtil.deleteRecursive(dir);
                reset();
                disposed = true;
            }
        }
    }

    @Override
    public void close() {
        // Saves any pending resume state after stopping, so a later runner on the same dir can
        // resume; unlike purge, it keeps the files.
        stop();
        try {
            syncIfDirty();
        } catch (IOException e) {
            Log.e("JalnorioMediaPlayer", Log.getStackTraceString(e));
        }
    }

    public synchronized long getDuration() {
        if (manifest == null) {
            return -1L;
        }
        // The manifest duration is in seconds; for example, 95.5 becomes 95500 ms.
        return (long) (manifest.duration * 1000.0);
    }

    public long getDownloadPosition() {
        // Once every segment is stored, reports the full duration instead of the last key-frame
        // time.
        if (allDownloaded && manifest != null) {
            return (long) (manifest.duration * 1000.0);
        }

        return positionMs;
    }

    public String[] getPreferQualities() {
        return preferQualities;
    }

    public String getCurrentQualityLabel() {
        StreamInfo quality = currentQuality();
        if (quality != null) {
            return quality.displayQuality();
        }
        return null;
    }

    /**
     * Block files are dir/data_0, data_1 and so on; together they hold one continuous byte store,
     * each covering blockSize bytes of it.
     */
    String segmentPath(int index) {
        return dir + File.separator + "data_" + index;
    }

    Segment currentSegment() {
        StreamInfo quality = currentQuality();
        // Returns null when there is no quality, or when the segment index has moved past the last
        // segment, as it does after the final finishSegment.
        return quality == null ? null : (quality.segments.length > progress.currentSegment ? currentQuality().segments[progress.currentSegment] : null);
    }

    StreamInfo currentQuality() {
        return manifest == null ? null : (progress.currentQuality >= 0 && manifest.qualityLevels.length > progress.currentQuality ? manifest.qualityLevels[progress.currentQuality] : null);
    }

    void resetBuffers() {
        buffer = new FlvParser(0L);
        buffer.setListener(new DownloadEventListener(this));
        keyframePositions = null;
        keyframeTimes = null;
        keyIndex = 0;
        parserDone = false;
    }

    void finishSegment() {
        synchronized (writeLock) {
            // The record spans from currentFilePos minus currentLoadPos up to currentFilePos; for
            // example, currentFilePos 5000 and currentLoadPos 800 place the segment at 4200 to
            // 5000. currentFilePos is not reset, so the next segment follows directly after it.
            SegmentRecord record = new SegmentRecord();
            record.name = currentSegment().fileName;
            record.end = progress.currentFilePos;
            record.start = record.end - progress.currentLoadPos;

            progress.fileStores.put(record.name, record);
            currentSegment().size = progress.currentLoadPos;

            progress.currentSegment++;
            if (progress.currentSegment >= currentQuality().segments.length) {
                allDownloaded = true;
            }
            progress.currentLoadPos = 0L;

            resetBuffers();
            dirty = true;
        }
    }

    /**
     * Picks the first entry of preferQualities, in order, that matches a level's display label;
     * failing that, a "360P" level; failing that, level 0. For example, preferences
     * {"720P","480P"} against levels {360P, 480P} give index 1.
     */
    int selectQualityIndex() {
        int index;
        if (preferQualities != null) {
            for (String quality : preferQualities) {
                for (index = 0; index < manifest.qualityLevels.length; index++) {
                    if (manifest.qualityLevels[index].displayQuality().equals(quality)) {
                        return index;
                    }
                }
            }
        }
        
        for (index = 0; index < manifest.qualityLevels.length; index++) {
            if (manifest.qualityLevels[index].displayQuality().equals("360P")) {
                return index;
            }
        }
        return 0;
    }

    /**
     * Builds the manifest, chooses a quality only when none is saved (currentQuality below 0), and
     * sets totalSize.
     */
    void parseManifest(byte[] data) throws JSONException {
        try {
            manifest = new VideoManifest(new JSONObject(new String(data)));
            if (manifest.qualityLevels.length == 0) {
                fail("qualityLevels size is 0!");
            }
            if (progress.currentQuality < 0) {
                progress.currentQuality = selectQualityIndex();
            }
            if (currentQuality().segments.length == 0) {
                fail("flvSegments size is 0!");
            }
            // A first segment size of -1 means the sizes are unknown, so the quality's own
            // totalSize is used instead, or -1 when that is not positive. For example, segment
            // sizes 10 and 20 with a 5-byte manifest give a totalSize of 35.
            if (currentQuality().segments[0].size != -1L) {
                long total = 0;
                for (Segment segment : currentQuality().segments) {
                     total += segment.size;
                }
                // manifestSize is the compressed manifest's length, which is stored in the same block
                // files as the video.
                totalSize = manifestSize + total;
            } else if (currentQuality().totalSize > 0) {
                totalSize = manifestSize + currentQuality().totalSize;
            } else {
                totalSize = -1;
            }
        } catch(Throwable tr) {
            throw rethrow(tr);
        }
    }

    // Returns the number of bytes read, -1 at the end of a stored segment, -2 if the data is not available.
    int readSegment(String name, byte[] buffer, int offset, int count, long position) {
        int result;
        synchronized (readLock) {
            synchronized (writeLock) {
                if (disposed) {
                    result = -2;
                } else {
                    SegmentRecord record = progress.fileStores.get(name);
                    if (record != null) {
                        // position is relative to the segment's start; for example, with start
                        // 4200, end 5000 and position 300, the read begins at store offset 4500
                        // and returns at most 500 bytes.
                        if (record.end <= record.start + position) {
                            result = -1;
                        } else {
                            result = readFromFile(buffer, offset, (int) Math.min(count, record.end - record.start - position), record.start + position);
                        }
                    } else {
                        Segment segment = currentSegment();
                        if (segment == null || !segment.fileName.equals(name)) {
                            result = -2;
                        } else if (progress.currentLoadPos <= position) {
                            result = -2;
                        } else {
                            result = readFromFile(buffer, offset, (int) Math.min(count, progress.currentLoadPos - position), progress.currentFilePos + position - progress.currentLoadPos);
                        }
                    }
                }
            }
        }
        return result;
    }

    /**
     * Reads length bytes starting at store offset position, crossing block files as needed; if a
     * file read returns nothing, it stops early and returns the smaller count.
     */
    int readFromFile(byte[] bytes, int offset, int length, long position) {
        try {
            synchronized (readLock) {
                int remaining = length;
                while (remaining > 0) {
                    // Finds the block index and the part of the request that fits before that
                    // block ends; with blockSize 100, position 250 is offset 50 in data_2 and at
                    // most 50 bytes come from it.
                    int index = (int) (position / progress.blockSize);
                    int segmentLength = (int) Math.min(progress.blockSize * (index + 1) - position, remaining);

                    openReadFile(index);
                    readFile.seek(position - readBase);
                    int bytesRead = readFile.read(bytes, offset + length - remaining, segmentLength);
                    if (bytesRead <= 0) {
                        break;
                    }
                    remaining -= bytesRead;
                    position += bytesRead;
                }

                return length - remaining;
            }
        } catch(Throwable tr) {
            throw rethrow(tr);
        }
    }

    void writeBytes(byte[] data) {
        writeToFile(data, 0, data.length);
    }

    /**
     * Writes at progress.currentFilePos without moving it; saveManifest and appendStream advance
     * it afterwards. The split works as in readFromFile: with blockSize 100, 120 bytes written at
     * 250 go 50 to data_2 and 70 to data_3.
     */
    void writeToFile(byte[] bytes, int offset, int length) {
        try {
            long position = progress.currentFilePos;
            for (int remaining = length; remaining > 0;) {
                int index = (int) (position / progress.blockSize);
                int segmentLength = (int) Math.min(progress.blockSize * (index + 1) - position, remaining);
                openWriteFile(index);
                writeFile.seek(position - writeBase);
                writeFile.write(bytes, offset + length - remaining, segmentLength);
                remaining -= segmentLength;
                position += segmentLength;
            }
        } catch(Throwable tr) {
            throw rethrow(tr);
        }
    }

    /**
     * Stores the deflated manifest at the current end of the store and counts it in downloadSize,
     * so the block files hold the manifest and the video together.
     */
    void saveManifest(byte[] bytes) {
        synchronized (writeLock) {
            if (disposed) {
                return;
            }

            SegmentRecord record = new SegmentRecord();
            // The compressed manifest is keyed by the URL's last path part, the same key that
            // loadManifestBytes looks up.
            record.name = new File(progress.url).getName();
            record.start = progress.currentFilePos;
            byte[] deflated = CompressionUtil.deflate(bytes);
            manifestSize = deflated.length;
            writeBytes(deflated);
            progress.currentFilePos += deflated.length;
            downloadSize = progress.currentFilePos;
            record.end = progress.currentFilePos;
            progress.fileStores.put(record.name, record);
            dirty = true;
        }
    }

    /**
     * Sets positionMs to the segment's start time plus the time of the last key frame whose byte
     * offset lies below currentLoadPos. For example, a 60 s start, key frames at bytes {0, 4000,
     * 9000} with times {0, 2.0, 4.5} and currentLoadPos 5000 give 62000 ms. Without a usable
     * index, or when no key frame lies below currentLoadPos, only the segment start is used.
     */
    void updatePosition() {
        long position = (long) (currentQuality().segments[progress.currentSegment].start * 1000.0);

        if (keyframeTimes != null && keyframePositions != null && keyframeTimes.length == keyframePositions.length) {
            if (keyIndex >= keyframePositions.length) {
                keyIndex = keyframePositions.length - 1;
            }
            if (keyIndex < 0) {
                keyIndex = 0;
            }

            // keyIndex carries over from the last call: it first steps back while at or past the
            // loaded bytes, then steps forward to the last key frame still below them.
            while (keyframePositions[keyIndex] >= progress.currentLoadPos) {
                if (keyIndex == 0) {
                    break;
                }
                keyIndex = keyIndex - 1;
            }
            if (keyframePositions[keyIndex] < progress.currentLoadPos) {
                while (true) {
                    if (keyIndex == keyframePositions.length - 1) {
                        position = (long) (position + keyframeTimes[keyIndex] * 1000.0);
                        break;
                    }
                    if (keyframePositions[keyIndex + 1] >= progress.currentLoadPos) {
                        position = (long) (position + keyframeTimes[keyIndex] * 1000.0);
                        break;
                    }
                    keyIndex = keyIndex + 1;
                }
            }
        }

        positionMs = position;
    }

    /**
     * Copies as much as fits into the parser's buffer and parses, repeating until the input runs
     * out; a parse error stops all further parsing for this segment.
     */
    void feedBuffer(byte[] bytes, int offset, int length) {
        int remaining = length;

        while (true){
            // Stops feeding once keyframePositions is set, because the key-frame index has been
            // parsed and the rest of the segment is not needed for it.
            if (parserDone || remaining <= 0 || keyframePositions != null) {
                return;
            }

            int copied = Math.min(remaining, buffer.data.length - buffer.position);
            System.arraycopy(bytes, offset + length - remaining, buffer.data, buffer.position, copied);
            remaining -= copied;
            buffer.position += copied;
            try {
                buffer.parse();
            } catch (FlvParseException e) {
                Log.e("JalnorioMediaPlayer", Log.getStackTraceString(e));
                parserDone = true;
            }
        }
    }

    void appendStream(byte[] data, int index, int length) {
        synchronized (writeLock) {
            if (disposed) {
                return;
            }
            // The data is written and the positions advanced before parsing, because
            // updatePosition compares key-frame offsets with the new currentLoadPos.
            writeToFile(data, index, length);
            progress.currentLoadPos += length;
            progress.currentFilePos += length;
            downloadSize = progress.currentFilePos;
            dirty = true;
            speedMeter.addBytes(length);

            feedBuffer(data, index, length);
            updatePosition();
            notifyProgress();
        }
    }

    /**
     * Keeps a single read handle and reopens only when the block index changes, so sequential
     * reads reuse the open file.
     */
    void openReadFile(int index) {
        try {
            synchronized (readLock) {
                if (disposed) {
                    return;
                }
                if (readFile != null && readIndex != index) {
                    readFile.close();
                    readFile = null;
                }
                if (readFile == null) {
                    readFile = new RandomAccessFile(segmentPath(index), "r");
                    readIndex = index;
                    readBase = index * progress.blockSize;
                }
            }
        } catch(Throwable tr) {
            throw rethrow(tr);
        }
    }

    void closeReadFile() throws IOException {
        try {
            synchronized (readLock) {
                if (readFile != null) {
                    readFile.close();
                    readFile = null;
                }
            }
        } catch(Throwable tr) {
            throw rethrow(tr);
        }
    }

    /**
     * Keeps a single write handle per block; "rw" mode creates a block file that does not exist
     * yet.
     */
    void openWriteFile(int index) {
        try {
            synchronized (writeLock) {
                if (disposed) {
                    return;
                }
                if (writeFile != null && writeIndex != index) {
                    writeFile.close();
                    writeFile = null;
                }
                if (writeFile == null) {
                    writeFile = new RandomAccessFile(segmentPath(index), "rw");
                    writeIndex = index;
                    writeBase = index * progress.blockSize;
                }
            }
        } catch(Throwable tr) {
            throw rethrow(tr);
        }
    }

    void closeWriteFile() throws IOException {
        try {
            synchronized (writeLock) {
                if (writeFile != null) {
                    writeFile.close();
                    writeFile = null;
                }
            }
        } catch(Throwable tr) {
            throw rethrow(tr);
        }
    }

    /**
     * Runs once per runner: loads the resume state, reads the stored manifest, and marks the
     * download Completed if the saved segment index is past the last segment.
     */
    void prepare() throws JSONException {
        synchronized (readLock) {
            if (disposed) {
                return;
            }
            if (initialized) {
                return;
            }

            progress.load();
            downloadSize = progress.currentFilePos;
            lastSyncPosition = progress.currentFilePos;

            byte[] data = loadManifestBytes();
            if (data != null) {
                parseManifest(data);
                if (progress.currentSegment >= manifest.qualityLevels[progress.currentQuality].segments.length) {
                    allDownloaded = true;
                    setState(DownloadState.Completed);
                } else {
                    // Otherwise replays the stored part of the current segment through the parser
                    // in 1 KB chunks, stopping once key-frame times are known, to rebuild the
                    // index and positionMs.
                    long position = 0L;
                    byte[] bytes = new byte[1024];

                    while (true) {
                        if (parserDone || keyframeTimes != null || position >= progress.currentLoadPos) {
                            break;
                        }
                        int bytesRead = readFromFile(bytes, 0, (int) Math.min(progress.currentLoadPos - position, bytes.length), progress.currentFilePos + position - progress.currentLoadPos);
                        feedBuffer(bytes, 0, bytesRead);
                        position += bytesRead;
                    }
                    updatePosition();
                }
            }

            initialized = true;
            // The url is checked after initialized is set, so when fail runs, initialized is
            // already true.
            if (progress.url == null || progress.url.isEmpty()) {
                fail("url should not be null or empty!");
            }
        }
    }

    void ensureDirectory() {
        synchronized (writeLock) {
            if (disposed) {
                return;
            }

            File dirFile = new File(dir);
            // A plain file at dir is an error; a missing dir is created along with its parents.
            if (dirFile.isFile()) {
                fail(dir + " is not dir!");
            }
            if (!dirFile.exists()) {
                dirFile.mkdirs();
            }
        }
    }

    /**
     * Looks up the manifest by the URL's last path part and inflates it; returns null when nothing
     * is stored. It also sets manifestSize from the stored length so parseManifest can add it to
     * totalSize.
     */
    byte[] loadManifestBytes() {
        byte[] bytes = null;
        synchronized (readLock) {
            if (disposed) {
                return null;
            }
            if (progress.url != null && !progress.url.isEmpty()) {
                String name = new File(progress.url).getName();
                if (progress.fileStores.containsKey(name)) {
                    SegmentRecord record = progress.fileStores.get(name);
                    byte[] data = new byte[(int) (record.end - record.start)];
                    manifestSize = record.end - record.start;
                    readFromFile(data, 0, data.length, record.start);
                    bytes = CompressionUtil.inflate(data);
                }
            }
        }
        return bytes;
    }

    void syncIfNeeded() {
        try {
            synchronized (writeLock) {
                // Syncs when more than 10 s have passed or more than 1 MiB has accumulated, and
                // even then only if dirty.
                if (System.currentTimeMillis() - lastSyncTime > 10000L || progress.currentLoadPos > lastSyncPosition + 1048576L) {
                    syncIfDirty();
                }
            }
        } catch(Throwable tr) {
            throw rethrow(tr);
        }
    }

    void syncIfDirty() throws IOException {
        synchronized (writeLock) {
            if (dirty) {
                flushToDisk();
            }
        }
    }

    void flushToDisk() {
        try {
            synchronized (writeLock) {
                if (disposed) {
                    return;
                }
                if (writeFile != null) {
                    // Block data is synced before progress.save, so the saved positions do not run
                    // ahead of the synced data in the open block file.
                    writeFile.getFD().sync();
                }
                try {
                    progress.save();
                } catch (JSONException e) {
                    Log.e("JalnorioMediaPlayer", Log.getStackTraceString(e));
                }
                lastSyncTime = System.currentTimeMillis();
                lastSyncPosition = progress.currentFilePos;
                dirty = false;
            }
        } catch(Throwable tr) {
            throw rethrow(tr);
        }
    }

    @Override
    protected void setState(DownloadState state) {
        super.setState(state);
    }

    @Override
    protected void setError(String error) {
        super.setError(error);
    }

    @Override
    protected void fail(String error) {
        super.fail(error);
    }

    /**
     * Clears in-memory state for a fresh download; writeFile is dropped without being closed, so
     * purge closes it first.
     */
    @Override
    protected void reset() {
        progress = new ResumeStore(dir);
        manifest = null;

        allDownloaded = false;
        writeFile = null;
        initialized = false;

        lastSyncTime = System.currentTimeMillis();
        lastSyncPosition = 0L;
        dirty = false;
        resetBuffers();
        super.reset();
    }

    /**
     * Throws th unchanged, checked or not, without wrapping it, because the generic cast hides its
     * checked type. Callers write "throw rethrow(tr)" so the statement visibly ends that path; the
     * method itself never returns.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable th) throws T {
        throw (T) th;
    }
}
