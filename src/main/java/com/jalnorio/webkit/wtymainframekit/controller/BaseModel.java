/*
 * Abstract base for models built around a ControllerInterface; the second constructor also accepts
 * a URL string.
 */
package com.jalnorio.webkit.wtymainframekit.controller;

import android.content.Context;

import com.jalnorio.webkit.baselib.i.ControllerInterface;

public abstract class BaseModel {
    private Context context;
    public BaseModel(ControllerInterface controllerInterface){

    }
    public BaseModel(ControllerInterface controllerInterface, String url){

    }

}
