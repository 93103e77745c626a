package com.jalnorio.download;

/**
 * Thrown by a runner's fail() after it has recorded the error, to end the download thread's work.
 */
public class DownloadException extends RuntimeException {

    /**
     * Unchecked, so it passes up through the runner without any throws clauses.
     */
    public DownloadException(String msg) {
        super(msg);
    }
}
