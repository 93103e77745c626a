package com.jalnorio.flv;

/**
 * The bytes given to an FlvParser are not an FLV stream.
 */
public class FlvParseException extends Exception {

    /**
     * Thrown for a wrong signature, a bad header size or a bad tag type.
     */
    public FlvParseException(String msg) {
        super(msg);
    }
}
