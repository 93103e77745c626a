/*
 * Orders StreamInfo entries tallest first, e.g. left 1080 and right 720 gives 720-1080 = -360, so
 * 1080 sorts earlier.
 */
package com.jalnorio.mediaplayer;

import java.util.Comparator;

class QualityComparator implements Comparator {
	public QualityComparator(VideoManifest info) {
		this.manifest=info;
	}
	@Override
	public int compare(Object lhs, Object rhs) {
		return compareByHeight((StreamInfo)lhs, (StreamInfo)rhs);
	}
	
	public int compareByHeight(StreamInfo left, StreamInfo right) {
		return right.height-left.height;
	}
	
	final VideoManifest manifest;
}
