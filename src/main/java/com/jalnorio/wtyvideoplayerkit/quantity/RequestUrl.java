/*
 * Holds the learning-space base URL and three endpoint URLs built from it. The base is read once,
 * when the class loads: a non-empty LEARNSPACE preference wins, otherwise
 * BaseConstants.learnspaceAddress is used. Static fields initialize in source order, so the base
 * must stay declared above the endpoints. The endpoints change only when updataUrl runs.
 */
package com.jalnorio.wtyvideoplayerkit.quantity;

import com.uzmap.pkg.uzapp.UZApplication;
import com.jalnorio.webkit.baselib.constant.BaseConstants;
import com.jalnorio.webkit.baselib.utils.SharedPreferencesUtil;

public class RequestUrl {
    /**
     * 学习空间地址：优先使用本地保存的 LEARNSPACE，否则使用默认地址
     */
     public static String WEBTRN_TEST_LOCAL_URL = SharedPreferencesUtil.getStringData(UZApplication.instance(), "LEARNSPACE", "").equals("") ? BaseConstants.learnspaceAddress : SharedPreferencesUtil.getStringData(UZApplication.instance(), "LEARNSPACE", "");

    /**
     * 查询用户视频学习记录接口
     */
    public static String QUERY_VIDEO_LEARNRECORD_URL = WEBTRN_TEST_LOCAL_URL + "/u/scorm/queryVideoLearnRecord.json";
    /**
     * 添加或修改视频学习记录接口
     */
    public static String POST_VIDEO_LEARNRECORD_URL = WEBTRN_TEST_LOCAL_URL + "/u/scorm/saveVideoLearnDetailRecordForBatch.json";
    /**
     * 发送心跳接口
     */
    public static String POST_VIDEO_LEARNTIME_URL = WEBTRN_TEST_LOCAL_URL + "/u/scorm/saveLearnTimeForBatch.json";

    /**
     * 根据地址变化反向刷新所有的地址
     */
    public static void updataUrl() {
        // Rebuilds the endpoints from the current field value without rereading preferences, so
        // assign WEBTRN_TEST_LOCAL_URL first. For base B, the query URL becomes B +
        // /u/scorm/queryVideoLearnRecord.json.
        QUERY_VIDEO_LEARNRECORD_URL = WEBTRN_TEST_LOCAL_URL + "/u/scorm/queryVideoLearnRecord.json";
        POST_VIDEO_LEARNRECORD_URL = WEBTRN_TEST_LOCAL_URL + "/u/scorm/saveVideoLearnDetailRecordForBatch.json";
        POST_VIDEO_LEARNTIME_URL = WEBTRN_TEST_LOCAL_URL + "/u/scorm/saveLearnTimeForBatch.json";
    }

}
