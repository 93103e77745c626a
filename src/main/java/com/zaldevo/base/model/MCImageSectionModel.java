package com.zaldevo.base.model;

/**
 * Common image model with time-location section.
 */
public class MCImageSectionModel  {

    /**
     * Frame time for the image; the unit is set by whoever fills it.
     */
    public String filePath;
    public int time;
}
