/*
 * Feeds the FLV parser from a local downloader rather than from the network loader. Each
 * requestRange call reads part of the current segment file, starting at segmentBytes, and copies
 * it into the parser buffer in pieces. It parses after each piece and then decides whether the
 * segment has ended or the read must be retried.
 */
package com.jalnorio.mediaplayer;

import com.jalnorio.download.DownloadState;

class DownloadStreamPlayer extends StreamPlayer {
	public DownloadStreamPlayer(MediaSampleSource sampleSource, MediaPlayerImpl source, long position) {
		super(sampleSource, source, position, false);
		
		downloader = source.downloader;
	}

	@Override
	void requestRange(int length) {
		try {
			// At most 100 KB per call, e.g. a length of 300000 reads 102400 bytes.
			byte[] buf = new byte[Math.min(100 * 1024, length)];
			int bytesToCopy = downloader.readSegment(
					segments[segmentIndex].fileName,
					buf, 0, buf.length, segmentBytes);
			
			if(!stopped) {
				int remainingLength = bytesToCopy;

				while(remainingLength > 0) {
					int buffered = Math.min(remainingLength, buffer.data.length - buffer.position);
					System.arraycopy(buf, bytesToCopy - remainingLength, buffer.data, buffer.position, buffered);
					remainingLength -= buffered;
					buffer.position += buffered;
					segmentBytes += buffered;
					seekDone=false;
					flushBuffer();
					
					// A seek has moved segmentBytes and replaced the buffer, so the rest of buf
					// belongs to the old position and is dropped.
					if(seekDone || stopped) {
						break;
					}
				}
				
				if(!stopped) {
					// -1 ends the segment; below -1 the player fails unless the download is still
					// running, in which case it waits a second and run calls again.
					if(bytesToCopy == -1) {
						onSegmentFinished();
					} else if(bytesToCopy < -1) {
						if(downloader.getDownloadState() != DownloadState.Running) {
							fail();
						} else {
							sleep(1000);
						}
					}
				}
			}
		} catch (Throwable e) {
			throw rethrowUnchecked(e);
		}
	}
	
	JalnorioSegDownloadTaskRunner downloader;
}
