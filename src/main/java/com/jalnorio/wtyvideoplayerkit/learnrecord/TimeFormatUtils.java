/*
 * Converts between millisecond counts, second counts, HH:mm:ss strings and date-time text for
 * playback records. Each method is a standalone static conversion with no shared state.
 */
package com.jalnorio.wtyvideoplayerkit.learnrecord;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 播放记录时间工具类：
 * 1、毫秒转格式化时间HH:mm:ss
 * 2、获取记录持续总时间
 * 3、格式化时间转秒数
 * 4、时分秒格式转秒数
 * 5、毫秒时间戳转日期时间
 */
public class TimeFormatUtils {
    /**
     * 毫秒格式化
     */
    public static String formatTime(long mss) {
        String HH;
        String MM;
        String SS;
        // Hours are taken modulo one day. For example, 90061000 ms (1 day, 1 h, 1 min, 1 s)
        // formats as "01:01:01".
        long hours = (mss % (1000 * 60 * 60 * 24)) / (1000 * 60 * 60);
        long minutes = (mss % (1000 * 60 * 60)) / (1000 * 60);
        long seconds = (mss % (1000 * 60)) / 1000;
        HH = hours >= 10 ? "" + hours : "0" + hours;
        MM = minutes >= 10 ? "" + minutes : "0" + minutes;
        SS = seconds >= 10 ? "" + seconds : "0" + seconds;

        return HH + ":" + MM + ":" + SS;
    }

    /**
     * 获取记录持续总时间（秒）
     */
    public static String longToStringTime(long startTime, long stopTime) {
        // The difference in milliseconds is truncated to whole seconds. For example, 1500 to 4700
        // gives 3200 ms, so "3".
        long temp = stopTime - startTime;
        long seconds = (temp) / 1000;
        return (seconds) + "";
    }

    /**
     * HH:mm:ss格式时间转秒数，格式不符返回0
     */
    public static long String2Seconds(String time) {

        // Only exactly three parts are converted, for example "01:02:03" becomes 3723. Non-numeric
        // parts make Integer.parseInt throw NumberFormatException.
        String[] times = time.split(":");
        if (times.length != 3)
            return 0;

        int HH = Integer.parseInt(times[0]);
        int mm = Integer.parseInt(times[1]);
        int ss = Integer.parseInt(times[2]);
        return HH * 60 * 60 + mm * 60 + ss;

    }

    /**
     * 时分秒格式（HH:mm:ss、mm:ss或ss）转秒数
     */
    public static long timeToSec(String HHMMSS) {

        long second;

        // The part count picks the format: "02:05" gives 125 and "45" gives 45. With more than
        // three parts, only the first three are used.
        String[] my = HHMMSS.split(":");
        if (my.length > 2) {
            int h = Integer.parseInt(my[0]);
            int s1 = Integer.parseInt(my[1]);
            int s2 = Integer.parseInt(my[2]);

            second = h * 3600 + s1 * 60 + s2;
        } else if (my.length > 1) {
            int s1 = Integer.parseInt(my[0]);
            int s2 = Integer.parseInt(my[1]);

            second = s1 * 60 + s2;
        } else {
            int s2 = Integer.parseInt(my[0]);

            second = s2;
        }

        return second;
    }

    /**
     * 毫秒时间戳转yyyy-MM-dd HH:mm:ss
     */
    public static String secTodate(long sec) {
        // A new formatter is made on each call, using the default time zone and locale; the
        // argument is read as milliseconds since the epoch, as Date(long) expects.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date = new Date(sec);
        return formatter.format(date);
    }


}
