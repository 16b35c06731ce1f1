/*
 * Static helpers around one shared Gson instance and URLDecoder. Parse failures are logged and
 * turned into null or an empty list, so callers must check the result instead of catching
 * exceptions.
 */
package com.jalnorio.wtyvideoplayerkit.utils;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;

/**
 * Class: DataFactory</br>
 * Description: JSON与对象互转（字段名即JSON键名），所有模块共用
 */
public class DataFactory {
    /**
     * Gson instances can be shared between threads, so one static instance serves every call.
     */
    private static final Gson GSON = new Gson();

    /**
     * @return json解析出的对象；json为空或格式不对时为null
     */
    public static <T> T getInstanceByJson(Class<T> clazz, String json) {
        try {
            // Gson returns null for a null or empty json. Malformed text or a type mismatch throws
            // and ends in the catch, which also returns null.
            return GSON.fromJson(json, clazz);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String objToJson(Object obj) {
        return GSON.toJson(obj);
    }

    /**
     * @return json数组中每个元素解析出的对象；json为空或格式不对时为空列表
     */
    public static <T> ArrayList<T> jsonToArrayList(String json, Class<T> clazz) {
        ArrayList<T> list = new ArrayList<>();
        try {
            // JsonParser throws on null input, and getAsJsonArray throws when the top level is not
            // an array. If a later element fails, the elements already added are kept and
            // returned.
            for (JsonElement element : JsonParser.parseString(json).getAsJsonArray()) {
                list.add(GSON.fromJson(element, clazz));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * URL解码（UTF-8）；无法解码时原样返回
     */
    public static String toURLDecoded(String str) {
        if (str == null) {
            return null;
        }
        try {
            // Turns "%20" into a space and "+" into a space as well. A malformed escape such as a
            // lone "%" throws IllegalArgumentException, and the original text is returned.
            return URLDecoder.decode(str, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return str;
        }
    }
}
