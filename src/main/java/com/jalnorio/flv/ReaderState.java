/*
 * Plain states with no fields; the reader that switches between them sets their order.
 */
package com.jalnorio.flv;

/**
 * What FlvTagReader's buffer is being filled with.
 */
enum ReaderState {
    FILE_HEADER,
    FILE_HEADER_REST,
    HEADER,
    DATA
}
