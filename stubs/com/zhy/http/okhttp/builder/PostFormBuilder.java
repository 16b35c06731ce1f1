// Stand-in for okhttputils (com.zhy:okhttputils, not served on Maven Central): the members the app calls, HTTP done by okhttp3.
package com.zhy.http.okhttp.builder;

import com.zhy.http.okhttp.request.RequestCall;

import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.Request;

public class PostFormBuilder extends OkHttpRequestBuilder<PostFormBuilder> {

    public PostFormBuilder params(Map<String, String> params) {
        this.params = params;
        return this;
    }

    public PostFormBuilder addParams(String key, String val) {
        if (params == null) {
            params = new LinkedHashMap<>();
        }
        params.put(key, val);
        return this;
    }

    /** Form-encoded body of the params; a null value is sent empty. */
    @Override
    public RequestCall build() {
        FormBody.Builder form = new FormBody.Builder();
        if (params != null) {
            for (Map.Entry<String, String> e : params.entrySet()) {
                // In the library a null param value reaches okhttp's FormBody.Builder, which
                // throws on it; this stub sends it as an empty field instead.
                form.add(e.getKey(), e.getValue() == null ? "" : e.getValue());
            }
        }
        Request.Builder builder = new Request.Builder().url(url).post(form.build());
        RequestCall.addHeaders(builder, headers);
        return new RequestCall(builder.tag(tag).build(), id);
    }
}
