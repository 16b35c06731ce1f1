/*
 * Shows a web page in a dialog window whose position and size come from a serialized
 * CustomDialogBean passed in the arguments. The bean is read in onCreate, the WebView is built and
 * loaded in onCreateView, and the window is placed in onStart, after the dialog has a window. The
 * same WebView is returned by getWebView until onDestroyView destroys it and sets it to null.
 */
package com.jalnorio.webkit.wtymainframekit.boxDialog;

import android.app.DialogFragment;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.jalnorio.webkit.wtymainframekit.boxDialog.bean.CustomDialogBean;

/**
 * Web window of openWin: shows CustomDialogBean's page in a dialog placed at its rect (dp; a zero
 * width or height fills the screen that way).
 */
public class CustomDialog extends DialogFragment {
    /**
     * Stays null when there are no arguments or no "INFO" entry, so every later use checks it
     * first.
     */
    private CustomDialogBean bean;
    private WebView webView;

    public static CustomDialog newInstance(Bundle bundle) {
        CustomDialog dialog = new CustomDialog();
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            bean = (CustomDialogBean) getArguments().getSerializable("INFO");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getDialog() != null) {
            // The title is removed before the view is returned, while the dialog window is still
            // being set up.
            getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        }
        // Built in code with the activity as context rather than inflated, so this WebView is the
        // whole content of the dialog.
        webView = new WebView(getActivity());
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // A plain WebViewClient makes links open inside this view instead of being handed to
        // another app.
        webView.setWebViewClient(new WebViewClient());
        // Nothing is loaded for a null or empty URL, which leaves a blank page.
        if (bean != null && bean.getWebURL() != null && bean.getWebURL().length() > 0) {
            webView.loadUrl(bean.getWebURL());
        }
        return webView;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (getDialog() == null || getDialog().getWindow() == null) {
            return;
        }
        Window window = getDialog().getWindow();
        // The transparent background takes away the default dialog frame, so only the page shows
        // inside the rect.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        WindowManager.LayoutParams params = window.getAttributes();
        CustomDialogBean.RectBean rect = bean == null ? null : bean.getRectBean();
        // With TOP|START gravity, x and y are offsets from the top-left corner rather than from
        // the centre.
        params.gravity = Gravity.TOP | Gravity.START;
        params.x = rect == null ? 0 : dp(rect.getX());
        params.y = rect == null ? 0 : dp(rect.getY());
        // For example, w = 200 on a density of 2.0 gives 400 px; w = 0 or less gives MATCH_PARENT.
        params.width = rect == null || rect.getW() <= 0 ? ViewGroup.LayoutParams.MATCH_PARENT : dp(rect.getW());
        params.height = rect == null || rect.getH() <= 0 ? ViewGroup.LayoutParams.MATCH_PARENT : dp(rect.getH());
        window.setAttributes(params);
    }

    public WebView getWebView() {
        return webView;
    }

    /**
     * Converts dp to pixels with the display metrics and cuts off the fraction, so 33 dp at 1.5
     * gives 49 px instead of 49.5.
     */
    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics());
    }

    @Override
    public void onDestroyView() {
        // The view is destroyed and dropped before super, so getWebView returns null from here on.
        if (webView != null) {
            webView.destroy();
            webView = null;
        }
        super.onDestroyView();
    }
}
