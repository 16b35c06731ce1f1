package com.jalnorio.webkit.baselib.utils;

/**
 * Class: DomainUtil</br>
 * Description: WebView请求白名单：地址中不含其中任一项的子请求被拦截。
 * Holds the hosts of this machine, where the learning-space stand-in serves the pages.
 */
public class DomainUtil {
    public static String[] domainString = {"127.0.0.1", "localhost", "file://"};
}
