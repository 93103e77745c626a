/*
 * A loader thread that walks a video's segments in order and fills an FLV parser buffer, either
 * from the memory cache or through the loader. Parsed tags arrive through the listener callbacks;
 * each is written to the player's memory buffer, and audio and video tags are queued for the
 * sample source. With a start position, headers and the keyframe table are read first, then
 * trySeek jumps segmentBytes to the keyframe at or before that time and replaces the parser.
 * segmentIndex and segmentBytes are the read position; run loops until every segment is done, or
 * the player is stopped or fails.
 */
package com.jalnorio.mediaplayer;

import android.util.Log;

import java.io.InputStream;
import java.util.concurrent.ConcurrentLinkedQueue;

class StreamPlayer extends LoaderThread implements com.jalnorio.flv.FlvParser.Listener, SegmentLoader.Sink {
	public StreamPlayer(MediaSampleSource sampleSource, MediaPlayerImpl source, long position, boolean pause) {
		super(source.getSearchServers(), source.servers, source.settings.getBlackList(), pause);
		
		this.source = source;
		this.sampleSource = sampleSource;
		this.startPosition = position;
		
		// Position 0 needs no seek, so tags are used from the start.
		if(position == 0) {
			seekPending=false;
		}
		
		segments = source.getSegments();
		// With no segments, run exits at once.
		if(null == segments) {
			finished = true;
			stopped = true;
			return;
		}
		
		levelInfo = source.manifest;
		quality = source.getCurrentQuality();
		segmentKey = source.getSourceUrl();
		segmentReader = source.getMemoryBuffer();
		
		// position is in milliseconds, segment starts are in seconds.
		segmentIndex=findSegmentIndex(position / 1000.0);
		segmentBytes=0;
		
		// create new buffer
		resetBuffer();
	}
	
	/**
	 * Counts every tag byte written; run stops loading once this reaches 80% of the memory buffer
	 * capacity.
	 */
	synchronized public void addBytes(int bytes) {
		bufferedBytes += bytes;
	}
	
	@Override
	public void onFrame(com.jalnorio.flv.FlvTag frame) {
		if (stopped) return;
		
		// The segment start in milliseconds, e.g. 12.5 s gives 12500.
		frame.timeOffset=Math.round(1000*segments[segmentIndex].start);
		source.memoryBuffer.write(frame.data, segments[segmentIndex].fileName, frame.offset, frame.isKeyFrame());
		
		addBytes(frame.data.length);
		
		lastTimestamp = frame.timestamp();
		
		if(frame.getType()== 9) {
			com.jalnorio.flv.VideoTag other = (com.jalnorio.flv.VideoTag)frame;
			
			if(sampleSource.videoEnabled) {
				videoFrames.offer(other);
			}
			
			// In FLV, tag type 9 is video, and codec 7 with packet type 0 is the AVC sequence
			// header.
			if(other.codecId() == 7 && other.avcPacketType() == 0) {
				videoHeaderRead = true;
				trySeek();
			}
		} else if(frame.getType()== 8) {
			com.jalnorio.flv.AudioTag other = (com.jalnorio.flv.AudioTag)frame;
			
			//skip frames before the start position, sequence headers are always kept

			if(!other.isSequenceHeader() && other.timestamp()<startPosition) {
				return;
			}
			
			if(sampleSource.audioEnabled) {
				audioFrames.offer(other);
			}

			if(other.soundFormat() == 10 && other.isSequenceHeader()) {
				audioHeaderRead = true;
				trySeek();
			}
		} else if(frame.getType()== 18) {
			// Type 18 is FLV script data; here it carries keyframe times and byte positions.
			com.jalnorio.messages.KeyTimesMessage other = (com.jalnorio.messages.KeyTimesMessage)frame;
			other.parse();
			
			if(other.keyframeTimes!=null) {
				keyframeTimes=other.keyframeTimes;
				keyframePositions=other.keyframePositions;
				trySeek();
			}
		}
	}
	
	@Override
	public void onHeader(com.jalnorio.flv.FlvHeader header) {
		this.header=header;
		// A stream the header says is absent counts as read, so trySeek does not wait for it.
		if(!this.header.hasAudio()) {
			audioHeaderRead = true;
		}
		if(!this.header.hasVideo()) {
			videoHeaderRead = true;
		}
		
		source.memoryBuffer.write(this.header.data, segments[segmentIndex].fileName, 0, true);
	}
	
	/**
	 * Seeks only once a seek is pending and both headers and the keyframe table are in. Time is
	 * relative to the segment, e.g. startPosition 95000 ms in a segment starting at 90.0 s
	 * searches for 5.0. seekDone makes the copy loops stop feeding old bytes.
	 */
	boolean trySeek() {
		if(!seekPending) {
			return false;
		}
		
		if(!audioHeaderRead || !videoHeaderRead || keyframeTimes==null) {
			return false;
		}

		int keyframe=findKeyframeIndex(startPosition / 1000.0 - segments[segmentIndex].start);
	
		seekDone = true;
		segmentBytes=keyframePositions[keyframe];
		
		resetBuffer();
		seekPending=false;
		
		return true;
	}
	
	/**
	 * Binary search for the last segment starting at or before time, e.g. starts 0, 10, 20 and
	 * time 15: m=1 sets start=1, m=2 sets end=1, returns 1. Rounding m up keeps start=m from
	 * repeating forever.
	 */
	public int findSegmentIndex(double time) {
		int start=0;
		int end=segments.length-1;
		
		while(start<end) {
			int m=(start+end+1)/2;
			if(segments[m].start==time) {
				return m;
			} else if(segments[m].start>time) {
				end=m-1;
			} else if(segments[m].start<time) {
				start=m;
			}
		}
		
		return start;
	}
	
	/**
	 * Same search over keyframeTimes, which must be sorted and not empty.
	 */
	int findKeyframeIndex(double time) {
		int start=0;
		int end=keyframeTimes.length-1;
		while(start<end) {
			int m=(start+end+1)/2;
			if(keyframeTimes[m]==time) {
				return m;
			} else if(keyframeTimes[m]>time) {
				end=m-1;
			} else if(keyframeTimes[m]<time) {
				start=m;
			}
		}
		return start;
	}
	
	private void resetBuffer() {
		buffer=new com.jalnorio.flv.FlvParser(segmentBytes);
		buffer.setListener(this);
	}
	
	@Override
	public void onSegmentFinished() {
		// The bytes actually read become the segment size.
		segments[segmentIndex].size=segmentBytes;
		segmentIndex++;
		
		if(segmentIndex>=segments.length) {
			finished = true;
		}
		
		segmentBytes=0;
		
		resetBuffer();
	}
	
	@Override
	public int read(InputStream stream) {
		try {
			int r = 0;
			
			r=stream.read(buffer.data, buffer.position, Math.min(1024, buffer.data.length - buffer.position));
			
			if(-1 != r) {
				segmentBytes+=r;
				buffer.position+=r;
				meter.addBytes(r);
				
				flushBuffer();
			}
			
			return r;
		} catch (Throwable e) {
			throw rethrowUnchecked(e);
		}
	}
	
	@Override
	public boolean isActive() {
		// False once a seek has moved the read position.
		return !seekDone;
	}
	
	void flushBuffer() {
        try {
			buffer.parse();
		} catch (com.jalnorio.flv.FlvParseException ex) {
			Log.e("JalnorioMediaPlayer", Log.getStackTraceString(ex));
			fail();
		}
	}
	
	void fail() {
		finished = true;

		cancel();
	}

	void requestRange(int length) {
		try {
			// While paused, waits a second instead of loading.
			if(paused) {
				Thread.sleep(1000);
			}
			else {
				seekDone = false;
				// Range is inclusive, e.g. segmentBytes 0 and length 1048576 request bytes 0 to
				// 1048575.
				loader.loadSegment(this, levelInfo, quality, segmentIndex, segmentKey, segmentBytes, segmentBytes + length-1);
			}
		} catch (Throwable e) {
			throw rethrowUnchecked(e);
		}
	}
	
	@Override
	public void run() {
		while(!finished && !stopped) {
			try{
				// Reading exactly the known size means the segment is done.
				if(segmentBytes == segments[segmentIndex].size) {
					onSegmentFinished();
				} else if ( source.getCurrentPosition() + 1 * 60 * 1000 > lastTimestamp 
						&& bufferedBytes < source.memoryBuffer.capacity*0.8) {
					// request up to the end of the current 1 MB block
					long rangeEnd = (long)Math.floor(segmentBytes / (1024 * 1024)) * 1024 * 1024 + 1024 * 1024 - 1;
					// E.g. segmentBytes 1500000 gives rangeEnd 2097151, the last byte of the
					// second 1 MB block.
					CacheLookupResult read = segmentReader.lookup(segments[segmentIndex].fileName, segmentBytes, rangeEnd);

					int length=0;
					//remaining length in cached part
					if(null != read.data) {
						length = read.data.length - read.offset;
						while(length > 0) {
							// A cached chunk the same size as the buffer that exactly fills its
							// free space is adopted instead of copied.
							if(buffer.data.length == read.data.length && buffer.position + length == buffer.data.length) {
								segmentBytes += length;
								buffer.data=read.data;
								buffer.position=read.data.length;
								length=0;
							}
							else {
								int copied = Math.min(length, buffer.data.length - buffer.position);
								// data.length - length is the first byte not yet copied, so each
								// pass continues where the last stopped.
								System.arraycopy(read.data, read.data.length - length, buffer.data, buffer.position, copied);
								length -= copied;
								buffer.position += copied;
								segmentBytes += copied;
							}
							seekDone=false;
							flushBuffer();
							
							if(seekDone || stopped) {
								break;
							}
						}
					} else {
						// On a cache miss, lookup's toPos bounds the network request; +1 because
						// it is inclusive.
						requestRange((int)(read.toPos-segmentBytes+1));
					}
				} else {
					// Either more than a minute is parsed ahead of playback or the memory buffer
					// is 80% full.
					sleep(1000);
				}
			} catch (InterruptedException ex) {
				// just skip
				Log.d("JalnorioMediaPlayer", Log.getStackTraceString(ex));
			} catch (Exception ex) {
				// Any other exception ends playback.
				Log.e("JalnorioMediaPlayer", Log.getStackTraceString(ex));

				fail();
			}
		}
	}
	
	// rethrows a checked exception without declaring it
	@SuppressWarnings("unchecked")
	static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
		// The cast is not checked at runtime, so the throwable leaves as is; the return type only
		// lets callers write throw.
		throw (T) thrown;
	}
	
	
	boolean seekDone = false;
	boolean videoHeaderRead=false;
	boolean audioHeaderRead=false;
	int segmentIndex;
	long segmentBytes;
	int bufferedBytes;
	
	MediaPlayerImpl source;
	ChunkCache segmentReader;
	
	com.jalnorio.flv.FlvParser buffer;
	com.jalnorio.flv.FlvHeader header;
	Segment[] segments;
	String segmentKey;
	int quality;
	
	// start position for streaming, ABSOLUTE
	boolean seekPending = true;
	/**
	 * Milliseconds, compared with tag timestamps.
	 */
	long startPosition;
	boolean finished=false;
	long lastTimestamp=0;

	MediaSampleSource sampleSource;
	ConcurrentLinkedQueue<com.jalnorio.flv.VideoTag> videoFrames = new ConcurrentLinkedQueue<com.jalnorio.flv.VideoTag>();
	ConcurrentLinkedQueue<com.jalnorio.flv.AudioTag> audioFrames = new ConcurrentLinkedQueue<com.jalnorio.flv.AudioTag>();
	SpeedMeter meter = new SpeedMeter();
	
	// Video level information
	VideoManifest levelInfo;
	/**
	 * Parallel arrays: byte offset and time in seconds of each keyframe, from the script tag.
	 */
	long[] keyframePositions = null;
	double[] keyframeTimes = null;
}
