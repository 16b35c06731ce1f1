package com.jalnorio.webkit.baselib.i;

/**
 * Screens that a model (BaseModel) reports back to when its data is loaded.
 */
public interface ControllerInterface {
    /** 数据加载完成，刷新界面 */
    void updateView();

    /** 网络错误 */
    void netErrorUpdateView();

    /** 数据为空 */
    void emptyUpdateView();
}
