/*
 * Base class for models that expose an id and build a new instance from raw data; by default
 * isValidData accepts any input, including null.
 */
package com.jalnorio.webkit.wtymainframekit.bean;

public abstract class MCDataModel {

    public abstract String getId();

    public boolean isValidData(Object data) {
        boolean flag = true;
        return flag;
    }

    public abstract MCDataModel modelWithData(Object data);

}
