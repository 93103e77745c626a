/*
 * Keeps an ordered list of mirror base URLs with a cursor, puts the servers that the shared
 * blocklist currently blocks at the end, and reports each attempt's outcome back to that
 * blocklist.
 */
package com.jalnorio.mediaplayer;

import java.util.Vector;

class MirrorList {
    String[] urls;
    int index = 0;
    BlackServerList tracker;

    /**
     * startIndex indexes the reordered array, not servers.
     */
    MirrorList(BlackServerList blackList,String[] servers,int startIndex) {
        tracker = blackList;
        index = startIndex;
        urls = new String[servers.length];
        int i=0;
        Vector<String> blockedServers = new Vector<>();
        // Unblocked servers come first in their given order and blocked ones follow, so [A,B,C]
        // with B blocked becomes [A,C,B].
        for (String u:servers)
        {
            if(!tracker.isBlocked(u))
                urls[i++] = u;
            else
                blockedServers.add(u);
        }

        for (String u:blockedServers)
        {
            urls[i++] = u;
        }
    }

    MirrorList(BlackServerList blackList, String[] domains) {
        this(blackList,domains,0);
    }

    public String urlFor(String path) {
        return urls[index]  + path;
    }

    /**
     * The cursor wraps to 0 after the last entry, so the list is cycled rather than used up.
     */
    public void next() {
        index = ((index + 1) % urls.length);
    }

    public void markSuccess() {
        tracker.remove(urls[index]);
    }

    public void markFailure() {

        tracker.add(urls[index]);
    }

    public boolean isLast() {
        return index+1 == urls.length;
    }
}
