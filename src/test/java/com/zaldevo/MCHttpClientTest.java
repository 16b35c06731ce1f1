/*
 * Exercises MCHttpClient against a local platform server: a form POST through MCNetwork.post, a
 * GET that unescapes HTML entities, and multipart uploads. Each call reports to the
 * MCNetworkBackListener built by request(), which stores the result and body in one-slot arrays;
 * await() polls until the result slot is filled. The config object supplies the timeout, login
 * type and token the client asks for. The error test checks that a 404 POST and a refused upload
 * both reach the listener as failures.
 */
package com.zaldevo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import cn.com.zaldevo.mooc.AppTestRunner;

import com.zaldevo.base.model.MCCommonResult;
import com.zaldevo.base.model.MCCommonResult.MCResultCode;
import com.zaldevo.base.network.MCBaseRequest;
import com.zaldevo.base.network.MCHttpClient;
import com.zaldevo.base.network.MCNetwokConfigInteface;
import com.zaldevo.base.network.MCNetwork;
import com.zaldevo.base.network.MCNetworkBackListener;

import org.apache.http.message.BasicNameValuePair;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

/** Job 6: MCHttpClient POST (as MCNetwork.post sends it), GET and multipart upload against the stand-in. */
@RunWith(AppTestRunner.class)
public class MCHttpClientTest {
    private final Platform platform;
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * One-slot holders that the listener fills and the assertions read.
     */
    private final MCCommonResult[] result = new MCCommonResult[1];
    private final String[] data = new String[1];

    public MCHttpClientTest() throws Exception {
        // The stored note holds an HTML-escaped tag, so the GET can be checked for unescaping.
        platform = new Platform("notes/a.txt", "第一行&lt;b&gt;");
    }

    @After
    public void stop() {
        platform.server.stop();
    }

    private MCBaseRequest request(String path) {
        MCBaseRequest request = new MCBaseRequest();
        request.requestUrl = platform.server.baseUrl() + path;
        // Only the result slot is cleared, so await() waits for this request's callback; data
        // keeps its old value until that callback overwrites it.
        result[0] = null;
        request.listener = new MCNetworkBackListener() {
            @Override
            public void onNetworkBackListener(MCCommonResult r, String responeData) {
                result[0] = r;
                data[0] = responeData;
            }
        };
        return request;
    }

    private void await() throws Exception {
        Platform.await(() -> result[0] != null);
    }

    @Test
    public void postGetAndUpload() throws Exception {
        MCBaseRequest post = request("/learning/saveRecord");
        post.requestParams.put("courseId", "c1");
        post.requestParams.put("itemId", "s1");
        post.requestParams.put("loginId", "u1");
        MCNetwork.post(post, context);
        await();
        assertEquals(MCResultCode.MC_RESULT_CODE_SUCCESS, result[0].getResultCode());
        assertTrue(data[0], data[0].contains("\"learnedCount\":\"1\""));
        // The form fields reach the server as a learning record whose itemId is s1.
        assertEquals("s1", platform.server.platform().records().get(0).get("itemId"));

        // GET hands back the body with the html escapes turned into text
        MCHttpClient.get(request("/notes/a.txt"), config, context);
        await();
        // The escapes &lt; and &gt; arrive as < and >.
        assertEquals("第一行<b>", data[0]);

        // A 4-byte file, so the server's reported size and the saved copy can both be checked
        // against 4.
        File photo = new File(platform.dir, "photo.png");
        Files.write(photo.toPath(), new byte[]{1, 2, 3, 4});
        MCBaseRequest upload = request("/upload");
        upload.fileParams = new ArrayList<BasicNameValuePair>();
        upload.fileParams.add(new BasicNameValuePair("file", photo.getPath()));
        upload.requestParams.put("note", "avatar");
        upload.requestParams.put("title", "我的头像");
        MCHttpClient.upload(upload, config, context);
        await();
        assertEquals(MCResultCode.MC_RESULT_CODE_SUCCESS, result[0].getResultCode());
        assertTrue(data[0], data[0].contains("\"note\":\"avatar\"") && data[0].contains("\"size\":4"));
        // The server keeps the uploaded part under upload/ with its original name.
        assertEquals(4, new File(platform.dir, "upload/photo.png").length());
        // form values travel as UTF-8
        assertTrue(data[0], data[0].contains("\"title\":\"我的头像\""));
    }

    @Test
    public void errorsReachTheListenerAsFailure() throws Exception {
        // POST to a missing page answers 404: no body, a failure with no message
        MCNetwork.post(request("/learning/nothing"), context);
        await();
        assertEquals(MCResultCode.MC_RESULT_CODE_FAILURE, result[0].getResultCode());
        // A 404 gives a failure with a null body.
        assertNull(data[0]);

        // an upload the server refuses with a status code throws inside: the message names the code
        MCBaseRequest upload = request("/notes/missing");
        upload.fileParams = new ArrayList<BasicNameValuePair>();
        File f = new File(platform.dir, "x.bin");
        Files.write(f.toPath(), new byte[]{9});
        upload.fileParams.add(new BasicNameValuePair("file", f.getPath()));
        MCHttpClient.upload(upload, config, context);
        await();
        assertEquals(MCResultCode.MC_RESULT_CODE_FAILURE, result[0].getResultCode());
        // The refused upload reports "服务器错误" followed by the status code, here 404.
        assertEquals("服务器错误404", data[0]);
    }

    /**
     * Fixed answers for the client's config: timeout 0, login type "1" and token "t" for every
     * URL.
     */
    private final MCNetwokConfigInteface config = new MCNetwokConfigInteface() {
        @Override
        public int getHttpConnectTimeOut() {
            return 0;
        }

        @Override
        public String getLoginType(Context c) {
            return "1";
        }

        @Override
        public String getToken(Context c, String url) {
            return "t";
        }
    };
}
