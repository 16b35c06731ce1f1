/*
 * Immutable session settings. Builder collects the flag, which defaults to false, and build()
 * copies it into a new config, so later Builder changes do not affect configs already built.
 */
package com.jalnorio.webkit.wtymainframekit.sdk.sonic;

/**
 * Session settings; only the local-server flag is set by the callers.
 */
public class SonicSessionConfig {
    final boolean supportLocalServer;

    private SonicSessionConfig(Builder builder) {
        this.supportLocalServer = builder.supportLocalServer;
    }

    public boolean isSupportLocalServer() {
        return supportLocalServer;
    }

    public static class Builder {
        private boolean supportLocalServer;

        public Builder setSupportLocalServer(boolean supportLocalServer) {
            this.supportLocalServer = supportLocalServer;
            return this;
        }

        public SonicSessionConfig build() {
            return new SonicSessionConfig(this);
        }
    }
}
