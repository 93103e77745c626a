/*
 * Lazily creates one shared holder for a private preference file and the objects built from it: a
 * BlackServerList loaded from those preferences and a ServerSelector over the three SEARCH_SERVERS
 * URLs.
 */
package com.jalnorio.mediaplayer;

import android.content.Context;
import android.content.SharedPreferences;

class PlayerSettings {
    private static PlayerSettings instance = null;
    static final String[] SEARCH_SERVERS = new String[]{
            "http://1.servers.example/search_servers",
            "http://2.servers.example/search_servers",
            "http://3.servers.example/search_servers",
    };

    private SharedPreferences prefs;
    private BlackServerList blackList;
    private ServerSelector searchServers;

    private PlayerSettings(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences("JalnorioMediaPlayerPrefsFile", Context.MODE_PRIVATE);
        blackList = new BlackServerList(prefs);
        searchServers = new ServerSelector(prefs, SEARCH_SERVERS);
    }

    public static PlayerSettings getInstance(Context context) {
        // The first caller's context builds the instance and later contexts are ignored; its
        // application context is used rather than the caller's.
        if (instance == null) {
            instance = new PlayerSettings(context);
        }
        return instance;
    }

    public SharedPreferences getPrefs() {
        return prefs;
    }

    public BlackServerList getBlackList() {
        return blackList;
    }

    public ServerSelector getSearchServers() {
        return searchServers;
    }
}
