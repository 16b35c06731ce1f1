/*
 * Keeps one process-wide manager that builds a CustomDialog from a CustomDialogBean, shows it, and
 * can later dismiss it.
 */
package com.jalnorio.webkit.wtymainframekit.boxDialog.manager;

import android.content.Context;
import android.os.Bundle;

import com.jalnorio.webkit.baselib.constant.BaseConstants;
import com.jalnorio.webkit.wtymainframekit.boxDialog.CustomDialog;
import com.jalnorio.webkit.wtymainframekit.boxDialog.bean.CustomDialogBean;

public class DialogManager {
    private Context mContext;
    private static DialogManager instance;
    private CustomDialog mCustomDialog;

    private DialogManager(Context context) {
        this.mContext = context;
    }

    /**
     * Only the context from the very first call is stored; later calls return the same instance
     * and ignore their argument.
     */
    public static DialogManager getInstance(Context context) {
        if (instance == null) {
            instance = new DialogManager(context);
        }
        return instance;
    }

    public void showCustomDialog(CustomDialogBean msg) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("INFO", msg);
        // Every call builds a new dialog and replaces the stored one, so hideCustomDialog
        // dismisses only the most recently shown dialog.
        mCustomDialog = CustomDialog.newInstance(bundle);
        // BaseConstants.fragmentManager must already be set when this runs.
        mCustomDialog.show(BaseConstants.fragmentManager, mCustomDialog.getTag());
    }

    public void hideCustomDialog() {
        if (mCustomDialog != null) {
            mCustomDialog.dismiss();
        }
    }

}
