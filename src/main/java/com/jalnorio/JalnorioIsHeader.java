/*
 * Two public static fields, null until some code assigns them, shared process-wide with no
 * accessor, copy or locking.
 */
package com.jalnorio;

import java.util.List;

/**
 * HTTP headers handed in from JS (openPlayer, downloadFile); every manifest, segment and file
 * request adds them. The two lists are read by the same index.
 */
public class JalnorioIsHeader {
    public static List<String> header_key_list;
    public static List<String> header_value_list;
}
