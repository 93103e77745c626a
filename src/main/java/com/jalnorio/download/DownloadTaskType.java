package com.jalnorio.download;

/**
 * Kind of a download task: one plain HTTP file, or a segmented video; stored by name in the resume
 * file.
 */
public enum DownloadTaskType {
    /**
     * Renaming a constant leaves the names already saved in resume files without a match.
     */
    HTTP, VIDEOSEG
}
