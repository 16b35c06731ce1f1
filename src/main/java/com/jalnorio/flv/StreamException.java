/*
 * An unchecked exception with only a message, so callers need not declare it.
 */
package com.jalnorio.flv;

/**
 * Malformed FLV data; thrown from FlvTagReader.readNext.
 */
public class StreamException extends RuntimeException {
    public StreamException(String msg) {
        super(msg);
    }
}
