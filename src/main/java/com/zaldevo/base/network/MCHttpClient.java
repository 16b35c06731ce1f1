/*
 * Sends the app's HTTP requests through the Apache HttpClient API and hands each response body to
 * the request's listener. The public post, get and upload methods each wrap a blocking worker
 * (getResponseFromHttpClient, getResponseOfGetMethod or getResponseFromHttpOfUpload) in an
 * MCAsyncTask that runs on the shared THREAD_POOL_EXECUTOR. Each passes the body through html2Str
 * and reports success when that text is non-empty, failure otherwise. POST and GET share one
 * lazily built static client whose timeouts each call rewrites before executing, so the values in
 * effect are whichever call set them last. Uploads build a fresh client every time, and form POST
 * responses also feed saveCookies, which stores cookie values in user defaults.
 */
package com.zaldevo.base.network;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.text.TextUtils;

import com.zaldevo.base.log.MCLog;
import com.zaldevo.base.model.MCCommonResult;
import com.zaldevo.base.network.MCNetworkDefine.MCNetworkStatus;
import com.zaldevo.base.storage.MCUserDefaults;
import com.zaldevo.imooc.logic.contants.Contants;
import com.zaldevo.imooc.logic.save.MCSaveData;
import com.zaldevo.imooc.logic.service_.MCAsyncTask;
import com.zaldevo.imooc.logic.service_.MCAsyncTaskInterface;
import com.zaldevo.imooc.logic.utils.Const;
import com.jalnorio.wtyvideoplayerkit.utils.StringUtils;
import com.zaldevo.imooc.ui.mymooc.MoocApplication;

import java.io.File;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class MCHttpClient {

  /**
   * Built once by getHttpClient and then reused by every POST and GET call, from any pool thread.
   * Each of those calls rewrites its timeout parameters in place.
   */
  private static HttpClient mHttpClient = null;

  /**
   * Assigned 30000 ms in the static block. getHttpClient uses it wherever the config reports a
   * connect timeout of 0.
   */
  private static int DEFAULT_TIMEOUT = 0;

  private static String TAG = "MCHttpClient";

  /**
   * All three async entry points submit to this pool. It is created in the static block, so it
   * exists before any request method can run.
   */
  public static Executor THREAD_POOL_EXECUTOR;

  private static final int CORE_POOL_SIZE = 20;

  private static final int MAXIMUM_POOL_SIZE = 128;

  private static final int KEEP_ALIVE = 1;

  /**
   * Names pool threads "AsyncTask #0", "AsyncTask #1" and so on. The atomic counter keeps numbers
   * unique even when several threads are created concurrently.
   */
  private static final ThreadFactory sThreadFactory = new ThreadFactory() {
    private AtomicInteger mCount = new AtomicInteger();

    public Thread newThread(Runnable r) {
      return new Thread(r, "AsyncTask #" + mCount.getAndIncrement());
    }
  };

  /**
   * ThreadPoolExecutor fills core threads first, then this queue of 10, then grows to the maximum.
   * For example, with 20 busy core threads, tasks 21 to 30 wait here and task 31 starts a 21st
   * thread. Once 128 threads are busy and 10 tasks are queued, the next submission is rejected by
   * the default abort policy.
   */
  private static final BlockingQueue<Runnable> sPoolWorkQueue = new LinkedBlockingQueue<Runnable>(
      10);

  /**
   * Only the first call reads config and userAgent. Later calls return the cached client
   * unchanged, so its user agent keeps the network label measured at creation. Any Throwable
   * thrown while building is swallowed and null is returned.
   */
  private static HttpClient getHttpClient(Context context,
                                          MCNetwokConfigInteface config, String userAgent) {
    try {
      if (mHttpClient == null) {
        HttpParams params = new BasicHttpParams();
        // One value serves as the connection-manager wait, the connect timeout and the socket read
        // timeout. For example, a config value of 0 gives 30000 ms for all three, and 5000 gives
        // 5000 ms for each.
        ConnManagerParams.setTimeout(params, config.getHttpConnectTimeOut() == 0 ? DEFAULT_TIMEOUT
            : config.getHttpConnectTimeOut());
        HttpConnectionParams.setConnectionTimeout(params,
            config.getHttpConnectTimeOut() == 0 ? DEFAULT_TIMEOUT : config.getHttpConnectTimeOut());
        HttpConnectionParams.setSoTimeout(params, config.getHttpConnectTimeOut() == 0 ? DEFAULT_TIMEOUT : config.getHttpConnectTimeOut());
        HttpProtocolParams.setUseExpectContinue(params, true);
        HttpConnectionParams.setStaleCheckingEnabled(params, false);
        HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
        HttpProtocolParams.setContentCharset(params, "UTF-8");
        // Redirects are not followed, so a 302 comes back as a response and reaches the status
        // checks in the callers.
        HttpClientParams.setRedirecting(params, false);
        HttpConnectionParams.setTcpNoDelay(params, true);
        HttpConnectionParams.setSocketBufferSize(params, 8192);
        HttpProtocolParams.setUserAgent(params, userAgent);
        SchemeRegistry schemeRegistry = new SchemeRegistry();
        schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
        schemeRegistry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
        // The thread-safe manager lets the single shared client serve requests from several pool
        // threads at the same time.
        ClientConnectionManager manager = new ThreadSafeClientConnManager(params, schemeRegistry);
        mHttpClient = new DefaultHttpClient(manager, params);
      }
      return mHttpClient;
    } catch (Throwable e) {
    }
    return null;
  }

  private static String getResponseFromHttpClient(final MCBaseRequest request,
                                                  MCNetwokConfigInteface config, Context context) throws Exception {
    String response = "";
    HttpClient httpClient;
    httpClient = getHttpClient(context, config, getUserAgent(context));
    // Sets the shared client's read and connect timeouts to 15 s, replacing whatever the creation
    // step or the last GET (3 s) left there.
    httpClient.getParams().setIntParameter(HttpConnectionParams.SO_TIMEOUT, 15 * 1000);
    httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT,
        15 * 1000);
    List<BasicNameValuePair> pairs = new ArrayList<BasicNameValuePair>();
    if (request.requestUrl.startsWith("http://") || request.requestUrl.startsWith("https://")) {
      HttpRequestBase postRequest;

      postRequest = new HttpPost(request.requestUrl);
      // Uses the configured login type, or the stored one when the config gives an empty value.
      // The result is sent under both "loginType" and "params.loginType".
      String loginType = config.getLoginType(context);
      if (TextUtils.isEmpty(loginType)) {
        loginType = MCUserDefaults.getUserDefaults(context, Contants.USERINFO_FILE).getString(
            Contants.LOGINTYPE);

      }
      pairs.add(new BasicNameValuePair("loginType", loginType));
      pairs.add(new BasicNameValuePair("params.loginType", loginType));
      // Falls back to the stored ADDRESS entry when the saved user info converts to an empty
      // string.
      String unTyxlLoginToken = MCSaveData.getUserInfo("learloginType", context).toString();
      if (TextUtils.isEmpty(unTyxlLoginToken)) {
        unTyxlLoginToken = MCUserDefaults.getUserDefaults(context, Contants.USERINFO_FILE).getString(Contants.ADDRESS);
      }
      pairs.add(new BasicNameValuePair("unTyxlLoginToken", unTyxlLoginToken));
      // Only non-null parameter values are sent, each converted with toString. The field order
      // follows the map's key-set iteration order.
      Set<String> keySet = request.requestParams.keySet();
      Iterator<String> it = keySet.iterator();
      while (it.hasNext()) {
        String key = it.next();
        Object object = request.requestParams.get(key);
        if (object != null) {
          pairs.add(new BasicNameValuePair(key, request.requestParams.get(key).toString()));
        }
      }
      // Here the file parameter entries travel as ordinary text fields carrying their values as
      // given. Only getResponseFromHttpOfUpload turns them into file parts.
      List<NameValuePair> params2 = request.fileParams;
      if (params2 != null && params2.size() > 0) {
        for (NameValuePair param : params2) {
          pairs.add(new BasicNameValuePair(param.getName(), param.getValue()));
        }
      }
      StringUtils.printRequestInfo(request.requestUrl, pairs);
      ((HttpPost) postRequest).setEntity(new UrlEncodedFormEntity(pairs, HTTP.UTF_8));

      // Headers are logged and cookies saved for every response, whatever its status.
      HttpResponse httpResponse = httpClient.execute(postRequest);
      logHeaders(httpResponse);
      saveCookies(httpResponse);
      if (httpResponse.getStatusLine().getStatusCode() == 200) {
        response = EntityUtils.toString(httpResponse.getEntity(), "UTF-8");
      }
      // Aborting releases the connection this request holds back to the shared manager. This
      // includes the non-200 case, where the body is never read.
      postRequest.abort();
    }

    return response;
  }


  /**
   * For each Set-Cookie header, stores the whole raw header value in Const.COOKIE_VALUE and in
   * user defaults, so with several headers the last one wins. It then scans the header's
   * ";"-separated parts and stores a part's value under its own name only when that name equals
   * COOKIE_KEY or JSESSIONID_KEY and the value is non-empty. Parts are not trimmed, so a part
   * after the first keeps its leading space in the name it is compared with.
   */
  public static void saveCookies(HttpResponse httpResponse) {
    Header[] headersCook = httpResponse.getHeaders("Set-Cookie");
    if (headersCook != null) {
      for (int j = 0; j < headersCook.length; j++) {
        String cookiesVa = headersCook[j].getValue();
        Const.COOKIE_VALUE = cookiesVa;
        MCUserDefaults.getUserDefaults(MoocApplication.getInstance(), Contants.USERINFO_FILE).putString(Contants.COOKIES, Const.COOKIE_VALUE);
        String[] cookievalues = cookiesVa.split(";");

        for (int k = 0; k < cookievalues.length; k++) {
          // Any part mentioning HttpOnly is skipped before the name check.
          if (cookievalues[k].contains("HttpOnly")) {
            continue;
          }
          // Splits at the first "=", so "a=b=c" gives the name "a" and the value "b=c". A part
          // with no "=" is skipped.
          int separator = cookievalues[k].indexOf("=");
          if (separator < 0) {
            continue;
          }
          String cookiesKev = cookievalues[k].substring(0, separator);
          String cookiesVe = cookievalues[k].substring(separator + 1);
          if (Const.COOKIE_KEY.equals(cookiesKev) || Const.JSESSIONID_KEY.equals(cookiesKev)) {
            if (!TextUtils.isEmpty(cookiesVe)) {
              MCUserDefaults.getUserDefaults(MoocApplication.getInstance(), Contants.USERINFO_FILE).putString(cookiesKev, cookiesVe);
            }
          }
        }
      }
    }
  }


  /**
   * Executes a plain GET on the shared client with 3 s timeouts. The request parameters are not
   * appended, so the URL must already carry any query string. Only status 200 yields a body: a 302
   * is printed to standard output, and every other status returns "" silently.
   */
  public static String getResponseOfGetMethod(final MCBaseRequest request,
                                              MCNetwokConfigInteface config, Context context) throws Exception {
    String responseValue = "";
    HttpClient httpClient = getHttpClient(context, config, getUserAgent(context));
    httpClient.getParams().setIntParameter(HttpConnectionParams.SO_TIMEOUT, 3 * 1000);
    httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT,
        3 * 1000);

    HttpGet get = new HttpGet(request.requestUrl);
    HttpResponse response = httpClient.execute(get);
    logHeaders(response);
    switch (response.getStatusLine().getStatusCode()) {
      case HttpStatus.SC_OK:
        responseValue = EntityUtils.toString(response.getEntity(), "UTF-8");
        break;
      case HttpStatus.SC_MOVED_TEMPORARILY:
        System.out.println("请求返回状态不是200："
            + response.getStatusLine().getStatusCode());
        break;
      default:
        break;
    }
    get.abort();
    return responseValue;
  }


  /**
   * Builds a user agent of the form "<prefix>/versionName (Android release; brand model
   * Build/id),Network label". Wi-Fi is checked first, so a device with both Wi-Fi and mobile up
   * reports "WIFI". Mobile alone reports "2G/3G", and neither connected keeps the fallback label.
   * For example, version 2.1 on Android 4.4 over Wi-Fi ends in "/2.1 (Android 4.4; … ),Network
   * WIFI".
   */
  private static String getUserAgent(Context context) {
    PackageManager pm = context.getPackageManager();
    PackageInfo pi = null;
    try {
      pi = pm.getPackageInfo(context.getPackageName(), 0);
    } catch (NameNotFoundException e) {
      e.printStackTrace();
    }
    String user_info = "";
    StringBuffer bufferUA = new StringBuffer();

    ConnectivityManager mConnectivityManager = (ConnectivityManager) context
        .getSystemService(context.CONNECTIVITY_SERVICE);
    boolean isWifi = false;
    boolean isWWAN = false;
    NetworkInfo networkInfo = mConnectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
    isWifi = networkInfo != null && networkInfo.isConnectedOrConnecting();
    networkInfo = mConnectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
    if (networkInfo != null) {
      isWWAN = networkInfo.isConnectedOrConnecting();
    }

    MCNetworkStatus networkStatus = MCNetworkStatus.MC_NETWORK_STATUS_NONE;

    if (isWifi) {
      networkStatus = MCNetworkStatus.MC_NETWORK_STATUS_WIFI;
    } else if (isWWAN) {
      networkStatus = MCNetworkStatus.MC_NETWORK_STATUS_WWAN;
    }
    String mNetworkString = "Unkonw";
    if (networkStatus == MCNetworkStatus.MC_NETWORK_STATUS_WWAN) {
      mNetworkString = "2G/3G";
    } else if (networkStatus == MCNetworkStatus.MC_NETWORK_STATUS_WIFI) {
      mNetworkString = "WIFI";
    }

    bufferUA.append("mukewang");
    bufferUA.append("/").append(pi.versionName);
    bufferUA.append(" ").append("(Android ").append(Build.VERSION.RELEASE);
    bufferUA.append("; ").append(Build.BRAND + " " + Build.MODEL);
    bufferUA.append(" Build/").append(Build.ID);
    bufferUA.append(")");
    bufferUA.append(",Network ").append(mNetworkString);
    user_info = bufferUA.toString();

    return user_info;
  }

  /**
   * Writes every response header to the info log as "name:value".
   */
  private static void logHeaders(HttpResponse httpResponse) {
    Header[] headers = httpResponse.getAllHeaders();

    // The name match ignores case, so a Set-Cookie header in any casing has its value replaced by
    // asterisks.
    for (Header header : headers) {
      // session cookies stay out of the log
      if ("Set-Cookie".equalsIgnoreCase(header.getName())) {
        MCLog.i(TAG, header.getName() + ":***");
        continue;
      }
      MCLog.i(TAG, header.getName() + ":" + header.getValue());
    }

  }

  /**
   * Sends a multipart POST through a new DefaultHttpClient with 8 s timeouts. This client has none
   * of the shared client's settings, and it neither logs headers nor saves cookies. A status other
   * than 200 throws a RuntimeException carrying the code, and a URL that is not http(s) returns ""
   * without sending anything.
   */
  public static String getResponseFromHttpOfUpload(final MCBaseRequest request,
                                                   MCNetwokConfigInteface config, Context context) throws Exception {
    String response = "";
    DefaultHttpClient httpClient = new DefaultHttpClient();
    httpClient.getParams().setIntParameter(HttpConnectionParams.SO_TIMEOUT, 8 * 1000);
    httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT,
        8 * 1000);
    MultipartEntity reqEntity = new MultipartEntity(
        HttpMultipartMode.BROWSER_COMPATIBLE);
    List<NameValuePair> params2 = request.fileParams;

    // Each file parameter value is cast to String and used as a file path. Its file becomes a
    // binary part named after the entry.
    if (params2 != null) {
      for (NameValuePair param : params2) {
        String fileString = (String) param.getValue();
        FileBody fileBody = new FileBody(new File(fileString));
        reqEntity.addPart(param.getName(), fileBody);

      }
    }
    List<BasicNameValuePair> pairs = new ArrayList<BasicNameValuePair>();
    if (request.requestUrl.startsWith("http://") || request.requestUrl.startsWith("https://")) {
      String loginType = config.getLoginType(context);
      pairs.add(new BasicNameValuePair("loginType", loginType));
      pairs.add(new BasicNameValuePair("params.loginType", loginType));


      // The body ends up with two "token" parts, in this order: first the login type, then the
      // value from config.getToken for this URL.
      pairs.add(new BasicNameValuePair("token", loginType));
      String unTyxlLoginToken = MCSaveData.getUserInfo("learloginType", context).toString();
      pairs.add(new BasicNameValuePair("unTyxlLoginToken", unTyxlLoginToken));
      HttpRequestBase postRequest;


      postRequest = new HttpPost(request.requestUrl);
      pairs.add(new BasicNameValuePair("token", config.getToken(context, request.requestUrl)));
      Set<String> keySet = request.requestParams.keySet();
      Iterator<String> it = keySet.iterator();
      while (it.hasNext()) {
        String key = it.next();
        Object object = request.requestParams.get(key);
        if (object != null) {

          pairs.add(new BasicNameValuePair(key, request.requestParams.get(key).toString()));
        }
      }

      // Every text pair is added as a UTF-8 string part after the file parts, in list order.
      for (NameValuePair param : pairs) {
        StringBody body = new StringBody(param.getValue(), Charset.forName("UTF-8"));

        reqEntity.addPart(param.getName(), body);

      }
      ((HttpPost) postRequest).setEntity(reqEntity);
      HttpResponse response2 = httpClient.execute(postRequest);

      int statusCode = response2.getStatusLine().getStatusCode();
      if (statusCode != 200) {
        throw new RuntimeException("服务器错误" + statusCode);
      }
      HttpEntity entity = response2.getEntity();
      response = EntityUtils.toString(entity, "UTF-8");
    }

    return response;

  }


  /**
   * Logs the URL, then runs the form POST on the pool. Any exception triggers exactly one retry
   * with the same arguments, and only the second failure's message is kept.
   */
  public static void post(final MCBaseRequest request, final MCNetwokConfigInteface config, final Context context) {
    String str = "请求地址： " + request.requestUrl;
    MCLog.d(TAG, str);
    MCAsyncTask asyncTask = new MCAsyncTask(new MCAsyncTaskInterface() {
      // Each task gets its own instance holding this field. It is written in DoInBackground and
      // read later in DoAfterExecute, so concurrent requests never share it.
      public String exception = null;

      @Override
      public String DoInBackground(MCAsyncTask task) {
        String temp2String = null;
        try {
          temp2String = getResponseFromHttpClient(request, config, context);
        } catch (Exception e2) {
          try {
            temp2String = getResponseFromHttpClient(request, config, context);
          } catch (Exception e1) {
            e1.printStackTrace();
            exception = e1.getMessage();
          }
        }
        return html2Str(temp2String);
      }

      @Override
      public void DoAfterExecute(String result) {
        MCLog.d(TAG, "返回数据： " + result);

        if (request.listener != null) {
          // The failure branch also covers a non-200 POST or GET that threw nothing. In that case
          // the listener receives a null message.
          if (result != null && !result.isEmpty()) {
            request.listener.onNetworkBackListener(MCCommonResult.resultWithData(MCCommonResult.MCResultCode.MC_RESULT_CODE_SUCCESS, result), result);
          } else {
            request.listener.onNetworkBackListener(MCCommonResult.resultWithData(MCCommonResult.MCResultCode.MC_RESULT_CODE_FAILURE, exception), exception);
          }
        }
      }

      @Override
      public void onProgressUpdate(Integer values) {
      }
    });
    // Every task goes to the shared pool, so concurrent requests are limited by its 20 core
    // threads, queue of 10 and 128-thread maximum.
    asyncTask.executeOnExecutor(THREAD_POOL_EXECUTOR, 0);
  }

  /**
   * Same flow as post, but runs the GET worker, with one retry on any exception.
   */
  public static void get(final MCBaseRequest request, final MCNetwokConfigInteface config, final Context context) {
    String str = "请求地址： " + request.requestUrl;
    MCLog.d(TAG, str);
    MCAsyncTask asyncTask = new MCAsyncTask(new MCAsyncTaskInterface() {
      public String exception = null;

      @Override
      public String DoInBackground(MCAsyncTask task) {
        String temp2String = null;
        try {
          temp2String = getResponseOfGetMethod(request, config, context);
        } catch (Exception e2) {
          try {
            temp2String = getResponseOfGetMethod(request, config, context);
          } catch (Exception e1) {
            e1.printStackTrace();
            exception = e1.getMessage();
          }
        }
        return html2Str(temp2String);
      }

      @Override
      public void DoAfterExecute(String result) {
        MCLog.d(TAG, "返回数据： " + result);

        if (request.listener != null) {
          if (result != null && !result.isEmpty()) {
            request.listener.onNetworkBackListener(MCCommonResult.resultWithData(MCCommonResult.MCResultCode.MC_RESULT_CODE_SUCCESS, result), result);
          } else {
            request.listener.onNetworkBackListener(MCCommonResult.resultWithData(MCCommonResult.MCResultCode.MC_RESULT_CODE_FAILURE, exception), exception);
          }
        }
      }

      @Override
      public void onProgressUpdate(Integer values) {
      }
    });
    asyncTask.executeOnExecutor(THREAD_POOL_EXECUTOR, 0);
  }

  ;

  /**
   * Runs the multipart upload with a single attempt and no retry. A non-200 status surfaces as the
   * thrown exception's message in the failure callback.
   */
  public static void upload(final MCBaseRequest request, final MCNetwokConfigInteface config, final Context context) {
    String str = "上传文件请求地址： " + request.requestUrl;
    MCLog.d(TAG, str);
    MCAsyncTask asyncTask = new MCAsyncTask(new MCAsyncTaskInterface() {
      public String exception = null;

      @Override
      public String DoInBackground(MCAsyncTask task) {
        String temp2String = null;
        try {
          // 上传文件
          temp2String = getResponseFromHttpOfUpload(request, config, context);
        } catch (Exception e1) {
          exception = e1.getMessage();
        }

        return html2Str(temp2String);
      }

      @Override
      public void DoAfterExecute(String result) {
        MCLog.d(TAG, "上传文件返回数据： " + result);

        if (request.listener != null) {
          if (result != null && !result.isEmpty()) {
            request.listener.onNetworkBackListener(MCCommonResult.resultWithData(MCCommonResult.MCResultCode.MC_RESULT_CODE_SUCCESS, result), result);
          } else {
            request.listener.onNetworkBackListener(MCCommonResult.resultWithData(MCCommonResult.MCResultCode.MC_RESULT_CODE_FAILURE, exception), exception);
          }
        }
      }

      @Override
      public void onProgressUpdate(Integer values) {
      }
    });
    asyncTask.executeOnExecutor(THREAD_POOL_EXECUTOR, 0);
  }


  /**
   * All three paths convert their body with StringUtils.htmlStrToTextStr before the emptiness
   * check, so listeners receive the converted text.
   */
  private static String html2Str(String result) {
    return StringUtils.htmlStrToTextStr(result);
  }

  static {
    // The static block runs once at class load. It sets the 30 s default and builds the pool from
    // the core size, maximum size, 1 s keep-alive, bounded queue and named-thread factory defined
    // above.
    DEFAULT_TIMEOUT = 30 * 1000;
    THREAD_POOL_EXECUTOR = new ThreadPoolExecutor(CORE_POOL_SIZE, MAXIMUM_POOL_SIZE,
        KEEP_ALIVE, TimeUnit.SECONDS, sPoolWorkQueue, sThreadFactory);
  }
}
