/*
 * Abstract base that the download list models extend; each constructor takes the controller, and
 * one also takes a source string.
 */
package com.jalnorio.webkit.wtymainframekit.downloadresourse.activity.model;

import android.content.Context;

import com.jalnorio.webkit.baselib.i.ControllerInterface;

public abstract class BaseModel {
    private Context context;


    public BaseModel(ControllerInterface mActivity) {
    }

    public BaseModel(ControllerInterface mActivity,String from){

    }
}
