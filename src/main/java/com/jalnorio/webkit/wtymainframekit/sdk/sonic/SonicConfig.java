/*
 * Holds no settings; instances can only be made through Builder, and the result is passed to
 * SonicEngine when the engine is created.
 */
package com.jalnorio.webkit.wtymainframekit.sdk.sonic;

/**
 * Engine settings of the pass-through Sonic engine (no cache, so nothing to set).
 */
public class SonicConfig {

    private SonicConfig() {
    }

    public static class Builder {
        public SonicConfig build() {
            return new SonicConfig();
        }
    }
}
