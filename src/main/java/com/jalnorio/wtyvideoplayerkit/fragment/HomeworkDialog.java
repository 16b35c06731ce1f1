/*
 * Framework DialogFragment that inflates a layout with a WebView and a close button, then loads
 * its content from the INFO argument. Tools.isValid decides whether INFO is loaded as an address
 * or as inline HTML. Closing is handed to DialogManager together with the WebView.
 */
package com.jalnorio.wtyvideoplayerkit.fragment;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.jalnorio.wtyvideoplayerkit.R;
import com.jalnorio.wtyvideoplayerkit.maneger.DialogManager;
import com.jalnorio.wtyvideoplayerkit.utils.Tools;

/**
 * Homework box the course page opens over the video (showWorkBoxKit): INFO is the homework page
 * address, or its HTML. Closing it resumes the video.
 */
public class HomeworkDialog extends DialogFragment {
    private WebView webView;

    public static HomeworkDialog newInstance(Bundle args) {
        HomeworkDialog dialog = new HomeworkDialog();
        // The framework keeps arguments set here when it recreates the fragment, so INFO survives
        // rotation.
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.mo_wtyvideoplayerkit_homework_dialog_layout, container, false);
        webView = (WebView) root.findViewById(R.id.webview);
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps link navigation inside this WebView instead of opening
        // another app.
        webView.setWebViewClient(new WebViewClient());
        String info = getArguments() == null ? null : getArguments().getString("INFO");
        if (Tools.getInstance().isValid(info)) {
            webView.loadUrl(info.trim());
        } else if (info != null) {
            // With a null base URL, relative links in the HTML have nothing to resolve against. A
            // null INFO leaves the page blank.
            webView.loadDataWithBaseURL(null, info, "text/html", "utf-8", null);
        }
        TextView close = (TextView) root.findViewById(R.id.dialog_cancel);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogManager.getInstance(getActivity()).hideHomeworkDialog(webView);
            }
        });
        return root;
    }
}
