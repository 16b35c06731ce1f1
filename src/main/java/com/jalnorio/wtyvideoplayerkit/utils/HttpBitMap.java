/*
 * Downloads a URL with HttpURLConnection and decodes the body with BitmapFactory. It returns null
 * on any non-200 status, on an I/O error, or when the bytes are not an image.
 */
package com.jalnorio.wtyvideoplayerkit.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Blocking image download; call it off the main thread.
 */
public class HttpBitMap {

    /**
     * @return the decoded image, or null when the address can't be read or isn't an image
     */
    public static Bitmap getHttpBitmap(String url) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            // Ten-second limits on connecting and on each read make a stalled server end in the
            // catch instead of holding the calling thread indefinitely.
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            conn.setDoInput(true);
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            InputStream in = conn.getInputStream();
            try {
                return BitmapFactory.decodeStream(in);
            } finally {
                // Stream and connection are closed in finally blocks, so they are released even
                // when decoding throws.
                in.close();
            }
        } catch (Exception e) {
            LogUtil.e("HttpBitMap", String.valueOf(e));
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
