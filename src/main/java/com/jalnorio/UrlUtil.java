/*
 * Static helpers with no state: percent-encoding of query values and path parts, recursive file
 * deletion, and in-memory gzip of whole byte arrays. Each call stands alone, and no order of calls
 * is needed.
 */
package com.jalnorio;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * URL encoding, directory removal and the compression of stored manifests.
 */
public class UrlUtil {

    /**
     * Encodes a query value as UTF-8 form data, with spaces as %20.
     */
    public static String encode(String value) {
        try {
            // URLEncoder writes spaces as "+" in form style, and a literal "+" is already encoded
            // to %2B, so this replace changes only spaces. Example: "a b/c" becomes "a%20b%2Fc".
            return URLEncoder.encode(value, "UTF-8").replace("+", "%20");
        } catch (UnsupportedEncodingException e) {
            // Java always supports UTF-8, so this branch is not reached in practice.
            throw new IllegalStateException(e);
        }
    }

    public static String encodeQueryParam(String value) {
        // null is mapped to an empty value before encoding.
        return encode(value == null ? "" : value);
    }

    /**
     * Percent-encodes each part of a path and keeps the "/" between them.
     */
    public static String encodePath(String path) {
        StringBuilder sb = new StringBuilder();
        // Limit -1 keeps empty parts, so leading, trailing and doubled slashes survive: "/a b/"
        // splits into "", "a b", "" and comes back as "/a%20b/".
        String[] parts = path.split("/", -1);
        for (int i = 0; i < parts.length; i++) {
            if (i > 0) {
                sb.append('/');
            }
            sb.append(encode(parts[i]));
        }
        return sb.toString();
    }

    public static void deleteDir(String path) {
        deleteRecursively(path);
    }

    public static void deleteRecursively(String path) {
        if (path != null) {
            delete(new File(path));
        }
    }

    /**
     * Children go first because File.delete fails on a non-empty directory. listFiles gives null
     * for a plain file or a missing path, which ends the recursion. The results of delete are
     * ignored, so a partial removal reports nothing.
     */
    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }

    public static byte[] compress(byte[] data) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        GZIPOutputStream out = new GZIPOutputStream(bos);
        out.write(data);
        // close writes the gzip trailer; reading bos before it would give a truncated stream.
        out.close();
        return bos.toByteArray();
    }

    /**
     * Reads the whole stream into memory in 4 KB chunks; input that is not gzip raises IOException
     * from the constructor or from read.
     */
    public static byte[] decompress(byte[] data) throws IOException {
        GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(data));
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int len;
        while ((len = in.read(buffer)) != -1) {
            bos.write(buffer, 0, len);
        }
        in.close();
        return bos.toByteArray();
    }
}
