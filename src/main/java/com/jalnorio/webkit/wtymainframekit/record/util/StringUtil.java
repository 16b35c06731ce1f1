/*
 * Holds one shared string constant, used as an intent extra key for a recording result.
 */
package com.jalnorio.webkit.wtymainframekit.record.util;

public class StringUtil {
    /**
     * Result extra of AudioRecordActivity: path of the recorded file.
     */
    public static final String AUDIO_CONTENT = "audio_content";
}
