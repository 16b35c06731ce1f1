/*
 * Checks for an app upgrade. It posts an empty parameter map to ConstantConfig.DOWNURL, parses the
 * string reply into an UpdateApkBean, and then calls back the controller, which must also be a
 * CheckedUpgrade, so the UI can refresh or show a network failure.
 */
package com.jalnorio.webkit.wtymainframekit.controller;

import com.jalnorio.webkit.baselib.i.ControllerInterface;
import com.jalnorio.webkit.wtymainframekit.bean.UpdateApkBean;
import com.jalnorio.webkit.wtymainframekit.config.ConstantConfig;
import com.jalnorio.webkit.wtymainframekit.utils.CheckedUpgrade;
import com.jalnorio.wtyvideoplayerkit.utils.DataFactory;
import com.jalnorio.webkit.wtymainframekit.utils.HttpUtil;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.HashMap;

import okhttp3.Call;

public class UpgradeModle extends BaseModel {
    /**
     * Filled only by a successful response, so the UI should read it after updateView is called;
     * before that it is null.
     */
    public UpdateApkBean updateApkBean;
    private CheckedUpgrade checkedUpgrade;//ui
    public UpgradeModle(ControllerInterface controllerInterface) {
        super(controllerInterface);
        // The cast requires every controller passed in to implement CheckedUpgrade, otherwise
        // construction fails with ClassCastException.
        checkedUpgrade = (CheckedUpgrade) controllerInterface;
    }

    public void checkedUpgrade(){
        HashMap<String, String> params = new HashMap<>();
        StringCallback httpCallBack = new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                checkedUpgrade.netErrorUpdateView();
            }

            @Override
            public void onResponse(String response, int id) {
                updateApkBean = (UpdateApkBean) DataFactory.getInstanceByJson(UpdateApkBean.class, response);
                // When the parse yields null, neither updateView nor netErrorUpdateView runs, so
                // the UI gets no callback for an unreadable reply.
                if (updateApkBean != null) {
                    checkedUpgrade.updateView();
                }
            }
        };
        HttpUtil.OkPost(ConstantConfig.DOWNURL, params, httpCallBack);
    }


}
