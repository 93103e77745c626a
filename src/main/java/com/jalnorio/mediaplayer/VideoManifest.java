/*
 * Parses a JSON manifest into a duration, an optional version and md5, and one StreamInfo per key
 * of "levels", each with its segment list. The levels are then sorted tallest first. Missing
 * height, width or size become -1. A missing duration, levels, list, filename, start or end makes
 * org.json throw, and the constructor rethrows that unchecked, so no object is made.
 */
package com.jalnorio.mediaplayer;

import java.util.Arrays;
import java.util.Iterator;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

class VideoManifest {
    // Video level information
    double duration;
    int version;
    String md5;
    StreamInfo[] qualityLevels;
    
    VideoManifest(JSONObject json) {
        this.duration = -1;
        
        JSONObject playerResult = json;
        
        try {
            this.duration= playerResult.getDouble("duration");

            if(playerResult.has("version")) {
                // Without these keys version stays 0 and md5 stays null.
                version=playerResult.getInt("version");
            }
            if(playerResult.has("md5")) {
                md5 = playerResult.getString("md5");
            }

            JSONObject levels = playerResult.getJSONObject("levels");

            Vector<StreamInfo> streams = new Vector<StreamInfo>();

            Iterator<String> iter = levels.keys();
            while(iter.hasNext()) {
                String qualityKey = iter.next();
                JSONObject qualityObject = levels.getJSONObject(qualityKey);

                StreamInfo stream = new StreamInfo();

                // The key itself becomes the quality name.
                stream.quality=qualityKey;

                if(qualityObject.has("height")) {
                    // -1 means absent.
                    stream.height = qualityObject.getInt("height");
                } else {
                    stream.height=-1;
                }

                if(qualityObject.has("width")) {
                    stream.width = qualityObject.getInt("width");
                } else {
                    stream.width=-1;
                }

                if(qualityObject.has("size")) {
                    stream.totalSize=qualityObject.getLong("size");
                } else {
                    stream.totalSize=-1;
                }


                // Without "mp4", name stays null.
                if(qualityObject.has("mp4")) {
                    stream.name = qualityObject.getString("mp4");
                }

                JSONArray array = qualityObject.getJSONArray("list");
                
                // Segments keep the order of "list"; StreamPlayer's binary search over start times
                // needs them ascending.
                stream.segments = new Segment[array.length()];
                for(int i=0;i<array.length();i++) {
                    JSONObject seg = array.getJSONObject(i);
                    stream.segments[i]=new Segment();
                    stream.segments[i].fileName = seg.getString("filename");
                    stream.segments[i].start = seg.getDouble("start");
                    stream.segments[i].end = seg.getDouble("end");

                    // Without "size", the segment keeps the size Segment gives it.
                    if(seg.has("size")) {
                        stream.segments[i].size = seg.getLong("size");
                    }
                }
                
                streams.add(stream);
            }

            qualityLevels=streams.toArray(new StreamInfo[streams.size()]);
            
            // Sorted by height, largest first, so the order of the JSON keys does not
            // matter.
            Arrays.sort(qualityLevels, new QualityComparator(this));
        } catch (Throwable e) {
            throw rethrowUnchecked(e);
        }
    }

    // rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        // Same trick as StreamPlayer's helper: the checked exception leaves without being
        // declared.
        throw (T) thrown;
    }

}
