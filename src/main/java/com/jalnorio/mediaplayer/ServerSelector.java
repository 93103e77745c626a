/*
 * Chooses which lookup server builds the server-list URLs and rotates to the next one on failure.
 * It saves the current choice in SharedPreferences, so a restart resumes with it.
 */
package com.jalnorio.mediaplayer;

import android.content.SharedPreferences;

class ServerSelector {
    String[] servers;
    int index = 0;
    SharedPreferences prefs;

    ServerSelector(SharedPreferences prefs, String[] servers) {
        this.servers = servers;
        this.prefs = prefs;
        String lastServer = prefs.getString("last_search_server","");
        if (!lastServer.isEmpty())
        {
            // If several entries equal the saved server, the last match wins; no match leaves
            // index at 0.
            for (int i = 0; i < servers.length; i++)
                if (servers[i].equals(lastServer))
                    index = i;
        }
    }

    synchronized String buildUrl(String path) {
        return servers[index] + "?path=" + path;
    }

    synchronized void nextServer() {
        index = (index + 1) % servers.length;
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("last_search_server", servers[index]);
        editor.apply();
    }
}
