/*
 * Shared contract for the download models: modelWithData acts as a factory that builds a new
 * instance from raw data, getId exposes its key, and isValidData accepts any input by default.
 */
package com.jalnorio.webkit.wtymainframekit.downloadresourse.download.model;

public abstract class MCDataModel {
	public abstract MCDataModel modelWithData(Object data);

    public abstract String getId();

    public  boolean isValidData(Object data)
    {
        return true;
    }
}
