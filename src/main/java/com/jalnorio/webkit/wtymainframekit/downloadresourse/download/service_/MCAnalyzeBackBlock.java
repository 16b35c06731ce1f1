/*
 * Callback for service queries: a result plus an untyped list whose element type the caller must
 * know.
 */
package com.jalnorio.webkit.wtymainframekit.downloadresourse.download.service_;

import java.util.List;

/**
 * 服务查询结果回调；list 的元素类型随查询而不同（节点、数量、大小、文件名）
 */
public interface MCAnalyzeBackBlock {
    void OnAnalyzeBackBlock(MCServiceResult result, List list);
}
