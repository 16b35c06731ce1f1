// Stand-in for okhttputils (com.zhy:okhttputils, not served on Maven Central): the members the app calls, HTTP done by okhttp3.
package com.zhy.http.okhttp.request;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

public class RequestCall {
    private final Request request;
    private final int id;
    private Call call;

    public RequestCall(Request request, int id) {
        this.request = request;
        this.id = id;
    }

    public static void addHeaders(Request.Builder builder, Map<String, String> headers) {
        if (headers != null) {
            for (Map.Entry<String, String> e : headers.entrySet()) {
                builder.header(e.getKey(), e.getValue());
            }
        }
    }

    public Request getRequest() {
        return request;
    }

    public Call getCall() {
        return call;
    }

    /**
     * Runs the request on okhttp's threads; the callback gets the parsed body (HTTP 2xx) or the
     * error on the main thread.
     */
    public void execute(final Callback callback) {
        // Unlike the library's execute, no onBefore call is made before the request is queued; the
        // callback only gets onResponse or onError, then onAfter.
        call = OkHttpUtils.getInstance().getOkHttpClient().newCall(request);
        final Callback cb = callback == null ? Callback.CALLBACK_DEFAULT : callback;
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call c, IOException e) {
                deliverError(c, e, cb);
            }

            @Override
            public void onResponse(Call c, Response response) {
                try {
                    if (c.isCanceled()) {
                        deliverError(c, new IOException("Canceled!"), cb);
                        return;
                    }
                    if (!cb.validateReponse(response, id)) {
                        deliverError(c, new IOException("request failed , reponse's code is : " + response.code()), cb);
                        return;
                    }
                    final Object o = cb.parseNetworkResponse(response, id);
                    OkHttpUtils.getInstance().getDelivery().post(new Runnable() {
                        @Override
                        public void run() {
                            cb.onResponse(o, id);
                            cb.onAfter(id);
                        }
                    });
                } catch (Exception e) {
                    deliverError(c, e, cb);
                } finally {
                    if (response.body() != null) {
                        response.body().close();
                    }
                }
            }
        });
    }

    private void deliverError(final Call c, final Exception e, final Callback cb) {
        OkHttpUtils.getInstance().getDelivery().post(new Runnable() {
            @Override
            public void run() {
                cb.onError(c, e, id);
                cb.onAfter(id);
            }
        });
    }

    public void cancel() {
        if (call != null) {
            call.cancel();
        }
    }
}
