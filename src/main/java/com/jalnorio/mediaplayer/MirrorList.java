package com.jalnorio.mediaplayer;

import java.util.Vector;

/**
 * Blocked mirrors are moved to the end while keeping their order, so unblocked ones are tried
 * first.
 */
class MirrorList {
    String[] urls;
    int index = 0;
    BlackServerList tracker;

    /**
     * indexv indexes the reordered array, not urlsv.
     */
    MirrorList(BlackServerList trackerv,String[] urlsv,int indexv) {
        tracker = trackerv;
        index = indexv;
        urls = new String[urlsv.length];
        int i=0;
        Vector<String> blockedServers = new Vector<>();
        for (String u:urlsv)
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

    MirrorList(BlackServerList trackerv, String[] domainsv) {
        this(trackerv,domainsv,0);
    }

    public String urlFor(String path) {
        return urls[index]  + path;
    }

    public void next() {
        // Wraps around; an empty list throws ArithmeticException here.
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
