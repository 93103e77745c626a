/*
 * Keeps a set of hosts with the time each was added, persisted as a JSON object under the
 * preference key "black_server_list". The constructor loads it, add and remove change it, and
 * isBlocked answers membership after a throttled expiry pass. Every change ends in save, which
 * also caps the list at 100 entries by dropping the oldest. All methods are synchronized on the
 * instance.
 */
package com.jalnorio.mediaplayer;

import android.content.SharedPreferences;

import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

class BlackServerList {
    SharedPreferences prefs;
    Map servers;
    long lastCleanup;

    BlackServerList(SharedPreferences prefs) {
        lastCleanup = 0;
        servers = new TreeMap();
        this.prefs = prefs;
        try {
            JSONObject json = new JSONObject(prefs.getString("black_server_list", "{}"));
            for (Iterator iter = json.keys(); iter.hasNext(); ) {
                String host = (String) iter.next();
                Long value = json.getLong(host);
                // A stored time later than now is lowered to now, so the two-hour expiry counts
                // from the present at most.
                servers.put(host, Math.min(System.currentTimeMillis(), value));
            }
            save();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    synchronized void add(String host) {
        servers.put(host, System.currentTimeMillis());
        save();
    }

    synchronized void remove(String host) {
        if (isBlocked(host)) {
            servers.remove(host);
            save();
        }
    }

    synchronized void evictOldest() {
        Map.Entry oldest = null;
        for (Iterator iter = servers.entrySet().iterator(); iter.hasNext(); ) {
            Map.Entry entry = (Map.Entry) iter.next();
            // Uses >=, so among equal times the entry visited last, the greatest host in TreeMap
            // order, is the one removed.
            if (oldest == null || (Long) oldest.getValue() >= (Long) entry.getValue()) {
                oldest = entry;
            }
        }
        if (oldest != null) {
            servers.remove(oldest.getKey());
        }
    }

    synchronized void expireOld() {
        // Checked at most every 10 minutes; entries expire after 2 hours
        if (lastCleanup + 600000L < System.currentTimeMillis()) {
            lastCleanup = System.currentTimeMillis();
            for (Iterator iter = servers.entrySet().iterator(); iter.hasNext(); ) {
                Map.Entry entry = (Map.Entry) iter.next();
                // Removes the oldest entry, which is expired whenever any entry is, then stops; so
                // at most one entry expires per ten-minute window, e.g. three stale hosts need
                // three windows.
                if ((Long) entry.getValue() + 7200000L < System.currentTimeMillis()) {
                    evictOldest();
                    save();
                    return;
                }
            }
        }
    }

    synchronized boolean isBlocked(String host) {
        expireOld();
        return servers.containsKey(host);
    }

    synchronized void save() {
        while (servers.size() > 100) {
            evictOldest();
        }
        JSONObject json = new JSONObject(servers);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("black_server_list", json.toString());
        editor.apply();
    }
}
