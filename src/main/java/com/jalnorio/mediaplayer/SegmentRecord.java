package com.jalnorio.mediaplayer;

import org.json.JSONObject;

/**
 * Where a stored segment (or the stored manifest) lies in the block files of a download: bytes
 * start to end, keyed by name.
 */
class SegmentRecord {
    String name;
    long start;
    long end;

    JSONObject toJson() {
        try {
            JSONObject json = new JSONObject();
            json.put("name", name);
            json.put("start", start);
            json.put("end", end);
            return json;
        } catch (Throwable e) {
            // JSONException is checked; it is rethrown as is, not wrapped.
            throw sneakyThrow(e);
        }
    }

    void fromJson(JSONObject json) {
        try {
            name = json.getString("name");
            start = json.getLong("start");
            // A missing or non-numeric key throws out of fromJson, leaving the fields read before
            // it already set.
            end = json.getLong("end");
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    // rethrows checked exceptions without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Declared to return so callers can write "throw sneakyThrow(e)"; it never returns.
        throw (T) thrown;
    }
}
