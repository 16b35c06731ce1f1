package com.jalnorio.webkit.baselib.utils;

/**
 * Class: DomainUtil</br>
 * Description: WebView请求白名单：地址中不含其中任一项的子请求被拦截。
 * The app's local pages (file://); initializeConfiguration adds the hosts of the configured tab pages and learnspace.
 */
public class DomainUtil {
    public static String[] domainString = {"file://"};
}
