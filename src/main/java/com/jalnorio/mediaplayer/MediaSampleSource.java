/*
 * Feeds audio and video samples to a player from FLV tags that a loader thread queues in
 * audioFrames and videoFrames. a(long) starts the loader, a DownloadStreamPlayer when
 * playback.downloader is set and a StreamPlayer otherwise, and reports ready once both headers are
 * read. The read method a(int, long, ...) turns sequence headers into formats and other tags into
 * samples. b(long) cancels the loader and restarts it from a new start time. The playback rate is
 * applied by stretching timestamps in toSampleTime, by repeating or dropping audio frames, and by
 * skipping close video frames.
 */
package com.jalnorio.mediaplayer;

import com.jalnorio.flv.AudioTag;
import com.jalnorio.flv.VideoTag;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

class MediaSampleSource implements com.a.a.a.ab, com.a.a.a.ab.a {
    boolean[] trackEnded = new boolean[]{false, false};
    int audioTrack = -1;
    int videoTrack = -1;
    StreamPlayer loader;
    boolean prepared = false;
    boolean audioReady;
    boolean videoReady;
    boolean audioEnabled = true;
    boolean videoEnabled = true;
    long startTime;
    boolean readStarted = false;
    int pendingRepeats;
    int audioSamplesRead = 0;
    long lastVideoTime = 0;
    int readers = 0;
    AudioTag lastAudioConfig;
    AudioTag pendingAudio;
    VideoTag lastVideoConfig;
    int nalLengthSize;
    long audioFrameDuration;
    MediaPlayerImpl playback;

    MediaSampleSource(long startTime, MediaPlayerImpl playback) {
        this.playback = playback;
        this.startTime = startTime;
    }

    /**
     * Stretches loader time in milliseconds around startTime by 1/rate and returns microseconds.
     * For example, startTime 10000, loaderTime 12000 and rate 2 give 11000 ms, i.e. 11,000,000.
     * The cast comes before the ×1000, so sub-millisecond parts are lost.
     */
    long toSampleTime(long loaderTime) {
        return (long) ((loaderTime - startTime) / playback.getPlayBackRate() + startTime) * 1000;
    }

    @Override
    public boolean a(long positionUs) {
        if (!prepared) {
            // A loader that ended with both headers read (a short video read to its end) is kept.
            if (loader == null || !loader.isAlive() && !(loader.videoHeaderRead && loader.audioHeaderRead)) {
                if (playback.downloader != null) {
                    loader = new DownloadStreamPlayer(this, playback, startTime);
                } else {
                    loader = new StreamPlayer(this, playback, startTime, !playback.istAllowNetworkLoading());
                }
                loader.start();
            }

            // Track numbers are assigned only here. With both streams, audio is 0 and video 1;
            // with one stream, that stream is 0; a missing stream is -1.
            if (loader.videoHeaderRead && loader.audioHeaderRead) {
                prepared = true;
                audioReady = loader.header.hasAudio();
                videoReady = loader.header.hasVideo();
                if (audioReady && videoReady) {
                    audioTrack = 0;
                    videoTrack = 1;
                } else {
                    audioTrack = audioReady ? 0 : -1;
                    videoTrack = videoReady ? 0 : -1;
                }
            } else {
                return false;
            }
        }

        return true;
    }

    @Override
    public void b() {
    }

    @Override
    public int c() {
        return (audioReady && videoReady)
                ? 2
                : ((!audioReady && !videoReady)
                ? 0
                : 1);
    }

    @Override
    public com.a.a.a.x a(int streamNumber) {
        // Formats here carry only the mime type; formats with codec data and sizes come later from
        // the read method.
        if (streamNumber == audioTrack) {
            return com.a.a.a.x.a(null,
                    "audio/mp4a-latm", -1, -1L);
        }

        if (streamNumber == videoTrack) {
            return com.a.a.a.x.a(null,
                    "video/avc", -1, -1L);
        }

        return null;
    }

    @Override
    public void a(int streamNumber, long positionUs) {
        // Only a change from disabled to enabled restarts the loader at positionUs; both flags
        // start true, so enabling an already enabled track does nothing.
        boolean prevAudio = audioEnabled;
        boolean prevVideo = videoEnabled;
        if (streamNumber == audioTrack) {
            audioEnabled = true;
        }
        if (streamNumber == videoTrack) {
            videoEnabled = true;
        }

        if (prevAudio != audioEnabled || prevVideo != videoEnabled) {
            b(positionUs);
        }
    }

    @Override
    public void b(int streamNumber) {
        if (streamNumber == audioTrack) {
            audioEnabled = false;
        }
        if (streamNumber == videoTrack) {
            videoEnabled = false;
        }
    }

    @Override
    public boolean b(int streamNumber, long positionUs) {
        // Before the loader finishes, audio counts as buffered when repeats of a frame are pending
        // or frames are queued, and any other stream number checks the video queue. Once the
        // loader has finished, every track reports true.
        if (!loader.finished) {
            if (streamNumber == audioTrack) {
                return pendingRepeats != 0 || loader.audioFrames.size() > 0;
            } else {
                return loader.videoFrames.size() > 0;
            }
        }

        return true;
    }

    @Override
    public int a(int streamNumber, long positionUs, com.a.a.a.y formatHolder, com.a.a.a.aa sampleHolder, boolean onlyReadDiscontinuity) {
        readStarted = true;
        // After b(long) restarts the loader, each track's next read returns -5 once and clears its
        // flag before any frame is taken.
        if (trackEnded[streamNumber]) {
            trackEnded[streamNumber] = false;
            return -5;
        }

        if (onlyReadDiscontinuity) {
            return -2;
        }

        // Loops until a result ends it. A new format written to formatHolder returns -4 and a
        // filled sampleHolder returns -3. An empty queue returns -2, or -1 once the loader has
        // finished. Repeated headers and skipped tags go round again.
        for (; ; ) {
            if (streamNumber == audioTrack) {
                AudioTag audioFrame;
                // Emits the held frame again until its repeat count runs out; the count is set
                // when the frame is first polled below.
                if (pendingRepeats > 0 && pendingAudio != null) {
                    audioFrame = pendingAudio;
                    --pendingRepeats;
                    if (pendingRepeats == 0) {
                        pendingAudio = null;
                    }
                } else {
                    audioFrame = loader.audioFrames.poll();
                    if (audioFrame == null) return loader.finished ? -1 : -2;
                    loader.addBytes(-audioFrame.data.length);
                    if (!audioFrame.isSequenceHeader()) {
                        // Work out how often to emit this frame so the audio follows the playback rate
                        ++audioSamplesRead;
                        pendingAudio = audioFrame;
                        // Frame n gets floor((n+0.5)/rate) − floor((n−0.5)/rate) repeats. Rate 1
                        // gives 1 each, rate 2 alternates 0 and 1 so every other frame is dropped,
                        // and rate 0.5 gives 2. A count of 0 skips the frame and polls the next
                        // one.
                        long outputFramesAfter = (long) Math.floor((audioSamplesRead + 0.5) / playback.getPlayBackRate());
                        long outputFramesBefore = (long) Math.floor((audioSamplesRead - 0.5) / playback.getPlayBackRate());
                        pendingRepeats = (int) (outputFramesAfter - outputFramesBefore);
                        if (pendingRepeats > 0) pendingAudio = audioFrame;
                        continue;
                    }
                }

                // The frame is already consumed, so a tag with another sound format is dropped and
                // this read returns -2.
                if (audioFrame.soundFormat() != 10) return -2;

                if (audioFrame.isSequenceHeader()) {
                    // A header equal to the last one is ignored and the loop moves on. A changed
                    // header is copied through a 1024-byte buffer into the single codec-data entry
                    // of the new format.
                    if (lastAudioConfig == null
                            || !Arrays.equals(lastAudioConfig.data, audioFrame.data)) {
                        lastAudioConfig = audioFrame;
                        ByteBuffer buf = ByteBuffer.allocate(1024);
                        audioFrame.writeData(buf);
                        ((Buffer) buf).flip();
                        byte[] bytes = new byte[buf.limit()];
                        buf.get(bytes);
                        List csd = new ArrayList();
                        csd.add(bytes);

                        AudioSpecificConfig audioSpecificConfig = new AudioSpecificConfig(bytes);

                        formatHolder.a = com.a.a.a.x.a(null,
                                "audio/mp4a-latm", -1, -1, -1L, audioSpecificConfig.getChannelCount(),
                                audioSpecificConfig.getSampleRate(), csd, null);
                        // Integer milliseconds: a frame length of 1024 at 44100 Hz gives
                        // 1024000/44100 = 23.
                        audioFrameDuration = audioSpecificConfig.getFrameLength() * 1000 / audioSpecificConfig.getSampleRate();
                        return -4;
                    }
                } else {
                    if (sampleHolder.b != null) {
                        sampleHolder.c = audioFrame.writeData(sampleHolder.b);
                    } else {
                        sampleHolder.c = 0;
                    }
                    // Audio times are pushed one frame duration later before the rate scaling.
                    sampleHolder.e = toSampleTime(audioFrame.timestamp() + audioFrameDuration);
                    sampleHolder.d |= 1;
                    return -3;
                }
            } else if (streamNumber == videoTrack) {
                VideoTag videoFrame = loader.videoFrames.poll();
                if (videoFrame == null) return loader.finished ? -1 : -2;
                loader.addBytes(-videoFrame.data.length);
                // Tags with a codec id other than 7 are consumed and skipped, unlike audio, where
                // the read returns.
                if (videoFrame.codecId() != 7) continue;

                if (videoFrame.avcPacketType() == 1) {
                    // Only skippable frames may be dropped. At rate 2 the gap limit is 80 ms, so
                    // after a kept frame at 0 ms, frames at 33 and 67 are dropped and one at 100
                    // is kept.
                    if (videoFrame.isSkippable()) {
                        // Skip frames that end more than 40ms before the current position
                        if (toSampleTime(videoFrame.timestamp() + videoFrame.compositionTime() + 40L) < positionUs) {
                            continue;
                        }

                        // Skip frames closer than 40ms (scaled by the playback rate) to the previous one
                        if (videoFrame.timestamp() - lastVideoTime < 40.0 * playback.getPlayBackRate()) {
                            continue;
                        }
                    }

                    lastVideoTime = videoFrame.timestamp();

                    if (sampleHolder.b != null) {
                        sampleHolder.c = videoFrame.writeSample(sampleHolder.b, nalLengthSize);
                    } else {
                        sampleHolder.c = 0;
                    }
                    sampleHolder.e = toSampleTime(videoFrame.timestamp() + videoFrame.compositionTime());
                    // Only frame type 1 sets bit 1 of sampleHolder.d, while every audio sample
                    // sets it.
                    if (videoFrame.frameType() == 1) {
                        sampleHolder.d |= 1;
                    }
                    return -3;
                } else if (videoFrame.avcPacketType() == 0) {
                    if (lastVideoConfig == null
                            || !Arrays.equals(lastVideoConfig.data, videoFrame.data)) {
                        lastVideoConfig = videoFrame;
                        // The NAL length size is kept for writeSample on later frames, and
                        // VideoSize reads the width and height from the SPS.
                        nalLengthSize = videoFrame.nalLengthSize();
                        VideoSize videoConfig = new VideoSize(
                                videoFrame.sps());
                        ByteBuffer buf = ByteBuffer.allocate(1024);
                        videoFrame.writeData(buf);
                        ((Buffer) buf).flip();
                        byte[] bytes = new byte[buf.limit()];
                        buf.get(bytes);
                        List csd = new ArrayList();
                        csd.add(bytes);
                        formatHolder.a = com.a.a.a.x.a(null,
                                "video/avc", -1, -1, -1L,
                                videoConfig.width, videoConfig.height, csd);
                        return -4;
                    }
                }
            }
        }
    }

    @Override
    public void b(long positionUs) {
        // A call that repeats the current start time, in whole milliseconds, before any read is
        // ignored, so the loader started in a(long) is not replaced.
        if (!readStarted && startTime == positionUs / 1000) return;
        startTime = positionUs / 1000;
        // Flags both tracks so their next reads return -5. Drops the stored configs so the next
        // headers are sent as formats again, even if unchanged.
        trackEnded[0] = true;
        trackEnded[1] = true;
        lastAudioConfig = null;
        lastVideoConfig = null;
        pendingAudio = null;
        pendingRepeats = 0;
        if (loader != null && loader.isAlive()) {
            loader.cancel();
            loader = null;
        }
        if (playback.downloader != null) {
            loader = new DownloadStreamPlayer(this, playback, startTime);
        } else {
            loader = new StreamPlayer(this, playback, startTime, !playback.istAllowNetworkLoading());
        }
        loader.start();
        readStarted = false;
    }

    @Override
    public long d() {
        return loader.finished ? -3L : toSampleTime(loader.lastTimestamp);
    }

    @Override
    public com.a.a.a.ab.a a() {
        // a() and e() count users; when the count returns to zero, a live loader is cancelled.
        ++readers;
        return this;
    }

    @Override
    public void e() {
        --readers;
        if (readers == 0) {
            if (loader != null && loader.isAlive()) {
                loader.cancel();
                loader = null;
            }
        }
    }

    public long f() {
        // Returns the bytes-per-second figure from a live loader's SpeedMeter, or 0 when no loader
        // is running.
        if (loader == null || !loader.isAlive()) {
            return 0L;
        }

        return loader.meter.getSpeed();
    }
}
