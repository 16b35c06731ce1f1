/*
 * Shows a web page in a WebView, loading the URL passed in the "url" intent extra. onCreate binds
 * the views, configures and loads the WebView, and then wires the click handlers, in that order.
 * The back key and the back icon first step back through the WebView's history and only leave the
 * screen when there is nothing to go back to. A more-menu opens a dialog fragment offering three
 * actions: open the current page in the system browser, copy its address, or reload it. Each
 * action closes the dialog. A progress bar follows loading, and the page's own title is shown in
 * the header.
 */
package com.zaldevo.imooc.logic.utils;

import android.content.ClipboardManager;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.com.zaldevo.mooc.R;

import com.zaldevo.base.dialog.MCCreateDialog;
import com.zaldevo.imooc.ui.base.MCBaseActivity;
import com.zaldevo.imooc.ui.openotherurl.MCMoreWebViewFragment;
import com.zaldevo.uikit.toast.MCToast;

import java.util.ArrayList;
import java.util.List;

public class OpenOtherUrlActivity extends MCBaseActivity{
	private String url;
    private WebView wb_otherUrl;
    private List<String> listUrl;
    private InputMethodManager imm;
    private ImageView iv_Back;
    private TextView tv_Close;
    private TextView tv_WebviewTitle;
    private MCWebViewClient client;
    private MCMoreWebViewFragment diaLog;
    private SeekBar seekBar;
    private ImageView iv_MoreMenu;
    private View.OnClickListener openOtherUrlListener;
    private View.OnClickListener ReloadListener;
    private View.OnClickListener copyOnListener;
	@Override
	protected void onStart() {
		super.onStart();
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webview_pictxt);
		// If the extra is absent this is null, and it is loaded as is in initData.
		url = getIntent().getStringExtra("url");
		
		// initView must come first because initData and initEntve use the views it looks up.
		initView();
		initData();
		initEntve();
	}
	//按键监听
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result;
        if(keyCode==KeyEvent.KEYCODE_BACK){
            // Hides the soft keyboard before the back key is handled.
            imm.hideSoftInputFromWindow(wb_otherUrl.getApplicationWindowToken(), 0);
            
            // webViewBack returns true only when it stepped back, so the event is consumed;
            // otherwise default handling runs and closes the activity.
            if(!this.webViewBack()){
                result=super.onKeyDown(keyCode, event);
            }else{
                result=true;
            }
        }else{
        	result=super.onKeyDown(keyCode, event);
        }
        return result;
    }
	
	private void initEntve() {
		iv_Back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NotWebViewBack();
			}
		});
		tv_Close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// These three listeners are handed to the dialog built on each menu tap, so diaLog is
		// already set when they run from it.
		openOtherUrlListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// getUrl reads the WebView's current address, which can differ from the starting
				// url after in-page navigation.
				WebViewUtil.openSystemWebView(getUrl());
				dismiss();
			}
		};
		ReloadListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				wb_otherUrl.reload();
				dismiss();
			}
		};
		copyOnListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ClipboardManager clip = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
				clip.setText(getUrl()); // 复制
				MCToast.show(getApplicationContext(), "已复制到粘贴板");
				dismiss();
			}
		};
		iv_MoreMenu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A new dialog is built on every tap and replaces the one held in diaLog.
				diaLog = new MCMoreWebViewFragment(
						openOtherUrlListener, copyOnListener, ReloadListener);
				diaLog.show(MCCreateDialog.getFragmentTransaction(OpenOtherUrlActivity.this), "showMore");
			}
		});
	}
  
    @RequiresApi(api = Build.VERSION_CODES.CUPCAKE)
    private void initData() {
    	imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE); 
        wb_otherUrl.loadUrl(url);
        listUrl=new ArrayList<String>();
        listUrl.add(url);
        //如果要开启javascript，必须在代码中设置如下代码
        WebSettings wSet = wb_otherUrl.getSettings();
        wSet.setJavaScriptEnabled(true);
        wSet.setAllowFileAccess(false); // 禁止访问文件
        wSet.setSavePassword(false); // 不保存密码
        // This client keeps link navigation inside this WebView instead of handing it to another
        // app.
        client = new MCWebViewClient();
        wb_otherUrl.setWebViewClient(client);
        wb_otherUrl.setWebChromeClient(new WebChromeClient(){
			public void onProgressChanged(WebView view, int newProgress) {
				boolean isCompleted = false;
				// For example, progress 40 keeps the bar visible at 40, while 100 hides it and
				// resets it to 0, so the next load starts from an empty bar.
				if (newProgress == 100) {
					// 网页加载完成
					isCompleted = true;
				} else {
					// 加载中
					isCompleted = false;
				}
				seekBar.setVisibility(isCompleted ? View.INVISIBLE : View.VISIBLE);
				seekBar.setProgress(isCompleted ? 0 : newProgress);
			};

			/**
			 * H5端设置title
			 */
			@Override
			public void onReceivedTitle(WebView view, String title) {
				tv_WebviewTitle.setText(title);
			}
        });
    }
   
    /**
     * 点击返回没有WebView的返回
     */
    private void NotWebViewBack() {
        // Works like the back key, but without hiding the keyboard.
        if(!webViewBack()){
           finish();
        }
    }
    /**
     * WebView的返回  !!!!!!!!如果没有前一页URL,WebView就退回不了
     */
    private boolean webViewBack() {
        // True only when history has an earlier page and goBack was called.
        boolean CanGoBack = false;
        CanGoBack = wb_otherUrl.canGoBack();
        if(CanGoBack){
            wb_otherUrl.goBack();
            return CanGoBack;
        }
        return CanGoBack;
    }
    
    /**
     * 初始化View
     */
    private void initView() {
        wb_otherUrl = (WebView) findViewById(R.id.wb_pictxt);
        iv_Back = (ImageView) findViewById(R.id.go_back);
        tv_Close = (TextView) findViewById(R.id.close);
        seekBar = (SeekBar) findViewById(R.id.upgrade_progress);
        iv_MoreMenu = (ImageView) findViewById(R.id.more_menu);
        tv_WebviewTitle = (TextView) findViewById(R.id.webview_title);
    }
    
    private String getUrl() {
    	return wb_otherUrl.getUrl();
    }
    
    class MCWebViewClient extends WebViewClient {
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
        	// Returning false lets the WebView load the requested URL itself.
        	return false;
        }
    }
    
    private void dismiss() {
    	// diaLog is null until the more-menu has been opened once.
    	diaLog.dismiss();
    }
    @Override
    protected void onDestroy() {
    	// The WebView is destroyed before super.onDestroy to release its resources while the
    	// activity is torn down.
    	wb_otherUrl.destroy();
    	super.onDestroy();
    }
}
