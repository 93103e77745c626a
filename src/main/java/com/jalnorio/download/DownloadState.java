package com.jalnorio.download;

/**
 * State of a download task and of its runner; stored by name in the resume file.
 */
public enum DownloadState {
    /**
     * Renaming a constant leaves the names already saved in resume files without a match.
     */
    Stopped, Waiting, Running, Completed, Error
}
