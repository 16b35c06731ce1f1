/*
 * Wraps HTML fragments into complete pages for a WebView, sets up the WebView, and routes taps on
 * images and links back to Android screens. In the main path, loadContentWithPic stores the
 * activity in a static field, configures the view, and surrounds the content with HTML_START and
 * HTML_END. It then registers JSImageInterface under "jalnorio" and JSOpenWebViewInterface under
 * "wahtyopenurl", so the page scripts can call openImg or openUrl on a tap. loadContent and
 * loadContentTest take a different route: they normalize the markup with HtmlCleaner and insert a
 * resizePic script before the body closes. DestoryWebView pauses a view, then destroys it.
 */
package com.zaldevo.imooc.logic.utils;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zaldevo.imooc.ui.openotherurl.JSOpenWebViewInterface;
import com.zaldevo.imooc.ui.mymooc.MoocApplication;
import com.zaldevo.imooc.ui.showimage.PicFullScreenShowActivity;

import java.io.ByteArrayInputStream;
import java.io.Serializable;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.htmlcleaner.HtmlCleaner;
import org.htmlcleaner.TagNode;

public class WebViewUtil {
    /**
     * Extensions are separated by "|", so the string can act as a regex alternation that matches
     * any single one of them, for example "pdf" or "apk".
     */
    public static String regexString = "doc|txt|pdf|zip|rar|exe|apk|ipa|xls|docx|xlsx|ppt|pptx";
    /**
     * Overwritten on every loadContentWithPic call, so it always holds the activity from the most
     * recent call.
     */
    private static Activity activity;
    /**
     * HTML_START/HTML_END 调用的脚本：rmspanStlye 去掉 span 的行内样式；prettyImage 让图片不超过屏宽，
     * 点击图片交给 jalnorio.openImg 全屏看图，点击链接交给 wahtyopenurl.openUrl
     */
    private static final String CONTENT_SCRIPT = "<script>"
            + "function rmspanStlye(){var s=document.getElementsByTagName('span');"
            + "for(var i=0;i<s.length;i++){s[i].removeAttribute('style');}}"
            + "function prettyImage(){var imgs=document.getElementsByTagName('img');var key='@@';var all='';"
            + "for(var i=0;i<imgs.length;i++){all+=imgs[i].src+key;}"
            + "for(var j=0;j<imgs.length;j++){imgs[j].style.maxWidth='100%';imgs[j].style.height='auto';"
            + "imgs[j].setAttribute('data-idx',j);"
            + "imgs[j].onclick=function(){window.jalnorio.openImg(this.getAttribute('data-idx'),all,key);};}"
            + "var as=document.getElementsByTagName('a');"
            + "for(var k=0;k<as.length;k++){as[k].onclick=function(){window.wahtyopenurl.openUrl(this.href);return false;};}}"
            + "</script>";
    //webview 相关属性
    public static String HTML_START = "<!DOCTYPE><html><head>" + WebViewUtil.CONTENT_SCRIPT + "</head>"
            + "<body style = \"word-break:break-all;\" onload =\"rmspanStlye();\">"
            + "<div  class=\"detail-content\">";

    /**
     * Closes the div opened by HTML_START. prettyImage runs inline at the end of the body, when
     * every img and a element has already been parsed, whereas rmspanStlye waits for the onload
     * event.
     */
    public static String HTML_END = "<span id='webInfo' style='display:none;'></span>" + "</div>" + "<script>prettyImage();" + "</script>"
            + "</body>" + "</html>";


    /**
     * A null view is ignored. JavaScript must be on, because CONTENT_SCRIPT and the two bridge
     * objects depend on it.
     */
    public static void configWebview(WebView wb) {
        if (wb != null) {
            wb.getSettings().setJavaScriptEnabled(true);
            wb.getSettings().setAllowFileAccess(false);
            wb.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
            wb.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
            wb.getSettings().setSupportZoom(false);
            wb.getSettings().setSavePassword(false);
            wb.getSettings().setBuiltInZoomControls(false);
            // In #AARRGGBB form the alpha is 00, so the background is fully transparent and
            // whatever lies behind the view shows through.
            wb.setBackgroundColor(Color.parseColor("#00000000"));
            wb.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
            // Every navigation request is swallowed, so links work only through the onclick
            // handlers that call the JavaScript bridge.
            wb.setWebViewClient(new MCWebViewClient());
        }
    }


    /**
     * Parses the content with HtmlCleaner into a full document, attaches attributes to a bare
     * <body> tag, and puts the resizePic script right after the closing body tag. On load, an
     * image wider than the viewport loses its height and style and is set to width:100%. For
     * example, with screenW 360 an 800-wide image is scaled down and a 300-wide image is left as
     * it is. Every p margin is set to 0.
     */
    @Deprecated
    public static void loadContent(String content, WebView wb) {
        if (wb != null && !TextUtils.isEmpty(content)) {
            configWebview(wb);
            HtmlCleaner hc = new HtmlCleaner();
            TagNode clean = null;
            try {
                // getBytes with a charset name declares a checked encoding exception, which is why
                // the call sits inside a try block.
                clean = hc.clean(new ByteArrayInputStream(content.getBytes("UTF-8")));
            } catch (Exception e) {
                e.printStackTrace();
            }
            String doc = hc.getInnerHtml(clean);

            String tmp = "<body onload=\"resizePic();\" style=\"font-size:18px;word-break:break-all;line-height:100%;margin:0;\">";
            // String.replace matches only the exact text "<body>", so a body tag that already has
            // attributes is left unchanged.
            String html = doc.replace("<body>", tmp);
            StringBuffer buffer = new StringBuffer();
            buffer.append("</body> <script type=\"text/javascript\">                       ");
            buffer.append("  	function resizePic()                                       ");
            buffer.append("  	{                                                          ");
            buffer.append("  		var imgs=document.getElementsByTagName(\"img\");       ");
            buffer.append("  		var screenW =  window.innerWidth || document.documentElement.clientWidth || document.body.clientWidth;                     ");
            buffer.append("  		var cssText=\"width:100%\";                            ");
            buffer.append("  		for(i=0;i<imgs.length; i++){                           ");
            buffer.append("  			if(imgs[i].width >  screenW){    				   ");
            buffer.append("  				imgs[i].removeAttribute(\"height\");           ");
            buffer.append("  				imgs[i].removeAttribute(\"style\");            ");
            buffer.append("  				imgs[i].setAttribute(\"style\",cssText);       ");
            buffer.append("  			}                                                  ");
            buffer.append("  		}                                                      ");
            buffer.append("         var ps = document.getElementsByTagName(\"p\");         ");
            buffer.append("         for( var j =0; j<ps.length; j++)                       ");
            buffer.append("         {                                                      ");
            buffer.append("             ps[j].style.margin =\"0\";                         ");
            buffer.append("          }                                                     ");
            buffer.append("  	}                                                          ");
            buffer.append("  </script>                                                     ");

            // The buffer starts with "</body>", so swapping it in keeps the body closed and places
            // the script after it. replaceAll takes a regex, but the target="_blank" pattern has
            // no special characters, so it matches literally.
            html = html.replace("</body>", buffer.toString()).replaceAll("target=\"_blank\"", "");
            wb.setBackgroundColor(Color.parseColor("#00000000"));
            wb.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
        }
    }


    /**
     * Unlike loadContent, this method does not call configWebview, so the caller's settings apply
     * and JavaScript must already be enabled for resizePic to run. Each image adds a line of the
     * form "<br/>800->360" (image width, then screen width) to the paragraph with id show.
     * Paragraph margins are not reset.
     */
    public static void loadContentTest(String content, WebView wb) {
        if (wb != null && !TextUtils.isEmpty(content)) {
            HtmlCleaner hc = new HtmlCleaner();
            TagNode clean = null;
            try {
                clean = hc.clean(new ByteArrayInputStream(content.getBytes("UTF-8")));
            } catch (Exception e) {
                e.printStackTrace();
            }
            String doc = hc.getInnerHtml(clean);

            String tmp = "<body onload=\"resizePic();\" style=\"background-color:#f0f0f0;font-size:18px;word-break:break-all;line-height:150%\">";
            String html = doc.replace("<body>", tmp);
            StringBuffer buffer = new StringBuffer();
            buffer.append("<p id ='show'>要显示的信息：<br/><p></body> <script type=\"text/javascript\">                       ");
            buffer.append("  	function resizePic()                                       ");
            buffer.append("  	{                                                          ");
            buffer.append("  		var imgs=document.getElementsByTagName(\"img\");       ");
            buffer.append("  		var screenW =  window.innerWidth || document.documentElement.clientWidth || document.body.clientWidth;                     ");
            buffer.append("  		var cssText=\"width:100%\";                            ");
            buffer.append("  		for(i=0;i<imgs.length; i++){                           ");
            buffer.append("  			var text =   document.getElementById('show');			   ");
            buffer.append("  			text.innerHTML += '<br/>' + imgs[i].width + '->' + screenW;			   ");
            buffer.append("  			if(imgs[i].width >  screenW){    				   ");
            buffer.append("  				imgs[i].removeAttribute(\"height\");           ");
            buffer.append("  				imgs[i].removeAttribute(\"style\");            ");
            buffer.append("  				imgs[i].setAttribute(\"style\",cssText);       ");
            buffer.append("  			}                                                  ");
            buffer.append("  		}                                                      ");
            buffer.append("  	}                                                          ");
            buffer.append("  </script>                                                     ");

            html = html.replace("</body>", buffer.toString()).replaceAll("target=\"_blank\"", "");
            wb.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
        }
    }

    /**
     * The order matters: the activity is stored first, then the view is configured, and only then
     * is the page loaded and the bridges attached.
     */
    public static void loadContentWithPic(String content, WebView wb, Activity activity) {
        WebViewUtil.activity = activity;
        configWebview(wb);
        addJSAndCss(content, wb, activity);
    }

    private static void addJSAndCss(String content, WebView wb, Activity activity) {
        // The content is placed between the wrappers as it is, with no HtmlCleaner pass.
        String html = HTML_START + content + HTML_END;
        wb.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
        JSImageInterface jsInterface = new JSImageInterface(activity);
        // These names must match window.jalnorio and window.wahtyopenurl in CONTENT_SCRIPT. If
        // either side is renamed, taps on images or links stop doing anything.
        wb.addJavascriptInterface(jsInterface, "jalnorio");
        wb.addJavascriptInterface(new JSOpenWebViewInterface(activity), "wahtyopenurl");
    }

    /**
     * Any exception from the reflective onPause lookup or call is swallowed, so removeAllViews and
     * destroy still run. After this call the view must not be used again.
     */
    public static void DestoryWebView(WebView webView) {
        if (webView != null) {
            try {
                Method method = WebView.class.getMethod("onPause");
                method.invoke(webView);
            } catch (Exception e) {
            }
            webView.removeAllViews();
            webView.destroy();
        }

    }

    /**
     * openImg launches the viewer from activity, and only the one-argument constructor sets that
     * field.
     */
    public static class JSImageInterface {
        private Activity activity;

        public JSImageInterface() {

        }

        public JSImageInterface(Activity activity) {
            this.activity = activity;
        }

        /**
         * webview js 点击图片之后的响应 跳转到图片全屏页面
         *
         * @param id
         * @param picStr
         * @param splitKey
         */
        @JavascriptInterface
        public void openImg(String id, String picStr, String splitKey) {
            // If any argument is empty the method does nothing, so no viewer is opened.
            if (TextUtils.isEmpty(id) || TextUtils.isEmpty(picStr) || TextUtils.isEmpty(splitKey)) {
                return;
            }
            List<String> picPaths = new ArrayList<String>();
            // split takes a regex, and the key '@@' contains no special characters. For example,
            // "a.jpg@@b.jpg@@" splits into ["a.jpg","b.jpg"], and the isEmpty check drops any
            // other empty pieces.
            String[] array = picStr.split(splitKey);
            for (String str : array) {
                if (!TextUtils.isEmpty(str)) {
                    picPaths.add(str);
                }
            }
            if (picPaths != null && picPaths.size() > 0) {
                int index = 0;
                try {
                    // id comes from the data-idx attribute, so "2" opens the third image. A value
                    // that is not a number leaves index at 0, the first image.
                    index = Integer.valueOf(id);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Intent intent = new Intent(activity, PicFullScreenShowActivity.class);
                Bundle bundle = new Bundle();
                // The list is an ArrayList, which implements Serializable, so the cast succeeds.
                // "imgPath" and "startIndex" are the keys under which the viewer receives the list
                // and the starting position.
                bundle.putSerializable("imgPath", (Serializable) picPaths);
                bundle.putInt("startIndex", index);
                intent.putExtras(bundle);
                activity.startActivity(intent);
            }
        }
    }

    /**
     * Returning true tells the WebView not to load the URL itself, and nothing else is done here.
     * As a result, in-page links and redirects never navigate.
     */
    static class MCWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return true;
        }

    }

    /**
     * 使用系统默认的webview打开一个url
     *
     * @param urlStr
     */
    public static void openSystemWebView(String urlStr) {
        // The URL is parsed without any checks. Whichever app resolves ACTION_VIEW for that scheme
        // opens it, and if none does, startActivity throws ActivityNotFoundException.
        Uri uri = Uri.parse(urlStr);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // 用应用的 context 启动：不依赖（可能从未设置或已销毁的）静态 activity
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        MoocApplication.getInstance().startActivity(intent);
    }
}
