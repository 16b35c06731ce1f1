/*
 * Supplies file locations for photos chosen in web pages and shrinks a chosen photo before it is
 * returned. selectImage must run before callers read compressPath, because it sets the target
 * name. createImageFile gives the camera a unique empty file in the same pictures folder.
 * afterChosePic downsamples and re-encodes the source into the given path.
 */
package com.jalnorio.webkit.wtymainframekit.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;

import com.uzmap.pkg.uzapp.UZApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Files for the web pages' file chooser: the camera's photo file and its compressed copy.
 */
public class WebViewFileUtils {
    /**
     * Where the compressed copy of the chosen photo goes (set by selectImage).
     */
    public static String compressPath = "";

    /**
     * Uses the app-specific external pictures folder, or a Pictures folder in internal storage
     * when external storage is unavailable, and creates it if missing.
     */
    private static File pictureDir() {
        Context context = UZApplication.instance();
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (dir == null) {
            dir = new File(context.getFilesDir(), "Pictures");
        }
        dir.mkdirs();
        return dir;
    }

    /**
     * Prepares a choice: makes the picture folder and names the compressed copy.
     */
    public static void selectImage() {
        File dir = new File(pictureDir(), "compress");
        dir.mkdirs();
        // Timestamped name so successive choices do not overwrite each other's compressed copy.
        compressPath = new File(dir, "compress_" + System.currentTimeMillis() + ".jpg").getAbsolutePath();
    }

    /**
     * An empty file for the camera's photo.
     */
    public static File createImageFile() throws IOException {
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        // createTempFile adds a random part after the prefix, so two photos taken in the same
        // second still get distinct files.
        return File.createTempFile("JPEG_" + timeStamp + "_", ".jpg", pictureDir());
    }

    /**
     * Writes the photo at srcPath as a JPEG (quality 80, at most 1280 px a side) to compressPath
     * and gives its Uri; the original's Uri when it can't be decoded, null when it doesn't exist.
     */
    public static Uri afterChosePic(String srcPath, String compressPath) {
        File src = new File(srcPath);
        if (!src.exists()) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // A bounds-only decode reads the image size without allocating pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(srcPath, options);
        int sample = 1;
        // Doubles the sample until the longer side fits, e.g. 4000 px needs 4: 4000/2 = 2000 >
        // 1280, while 4000/4 = 1000.
        while (Math.max(options.outWidth, options.outHeight) / sample > 1280) {
            sample *= 2;
        }
        // Fresh options so inJustDecodeBounds is off for the real decode.
        options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(srcPath, options);
        if (bitmap == null) {
            return Uri.fromFile(src);
        }
        File out = new File(compressPath);
        if (out.getParentFile() != null) {
            out.getParentFile().mkdirs();
        }
        try (OutputStream os = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, os);
        } catch (IOException e) {
            return Uri.fromFile(src);
        } finally {
            // Recycled whether or not writing succeeded, since the bitmap is not used after this.
            bitmap.recycle();
        }
        return Uri.fromFile(out);
    }
}
