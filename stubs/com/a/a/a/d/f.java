// Stand-in for the obfuscated player library com.a.a.a (shaped like ExoPlayer v1; not on Maven Central): plain renderers that pull samples from the given SampleSource and decode nothing.
package com.a.a.a.d;

import android.content.Context;
import android.net.Uri;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * DefaultUriDataSource: reads a whole http(s), file or content Uri.
 */
public class f {
    final Context context;
    final String userAgent;

    public f(Context context, String userAgent) {
        this.context = context.getApplicationContext();
        this.userAgent = userAgent;
    }

    /**
     * Reads the whole Uri in one call; ExoPlayer's DefaultUriDataSource is streamed through open,
     * read and close.
     */
    public byte[] a(Uri uri) throws IOException {
        InputStream in;
        HttpURLConnection conn = null;
        String scheme = uri.getScheme();
        if ("http".equals(scheme) || "https".equals(scheme)) {
            conn = (HttpURLConnection) new URL(uri.toString()).openConnection();
            conn.setConnectTimeout(8000);
            conn.setReadTimeout(8000);
            conn.setRequestProperty("User-Agent", userAgent);
            // Any code but 200 throws here, while ExoPlayer's DefaultHttpDataSource accepts every
            // 2xx response.
            if (conn.getResponseCode() != 200) {
                conn.disconnect();
                throw new IOException("http " + conn.getResponseCode() + ": " + uri);
            }
            in = conn.getInputStream();
        } else {
            in = context.getContentResolver().openInputStream(uri);
        }
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int len;
            while ((len = in.read(buffer)) != -1) {
                bos.write(buffer, 0, len);
            }
            return bos.toByteArray();
        } finally {
            in.close();
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
