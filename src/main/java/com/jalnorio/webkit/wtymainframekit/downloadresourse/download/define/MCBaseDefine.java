/*
 * Defines the download module's shared enums and two setType overloads that classify a resource to
 * download. Node types and statuses carry fixed integer codes; media kinds carry display labels;
 * upgrade types are plain levels. The bean overload checks the JS-supplied type text first and
 * then falls back to the URL overload, which decides by file extension. Every path ends in a
 * constant, with MC_RESOURCE_TYPE as the default, so callers never get null.
 */
package com.jalnorio.webkit.wtymainframekit.downloadresourse.download.define;

import android.text.TextUtils;

import com.jalnorio.webkit.wtymainframekit.downloadresourse.download.model.ResDownloadBean;

import java.util.Locale;

/**
 * 下载、媒体、升级相关的类型定义。下载类型和下载状态以 value() 的整数存入 downloadinfo 表
 * （type 列存文本，download_status 列存整数），两个组件读同一张表，数值不能改。
 */
public class MCBaseDefine {

    /**
     * 下载节点类型
     */
    public enum MCDownloadNodeType {
        MC_VIDEO_TYPE(1), MC_AUDIO_TYPE(2), MC_DOC_TYPE(3), MC_SFP_TYPE(4), MC_SFP_AND_VIDEO_TYPE(5),
        MC_SCORM_TYPE(6), MC_RESOURCE_TYPE(7);

        private final int value;

        MCDownloadNodeType(int value) {
            this.value = value;
        }

        public int value() {
            return value;
        }

        /**
         * 由表中 type 列的文本得到类型；不认识的值当作其他资源
         */
        public static MCDownloadNodeType initWithString(String value) {
            if (value != null) {
                for (MCDownloadNodeType type : values()) {
                    // Accepts either the numeric code or the exact constant name, so both stored
                    // forms read back. The code is trimmed (" 2" gives MC_AUDIO_TYPE), but the
                    // name is compared untrimmed and case-sensitively.
                    if (String.valueOf(type.value).equals(value.trim()) || type.name().equals(value)) {
                        return type;
                    }
                }
            }
            // Null, blank or unknown text such as "8" all end here rather than throwing.
            return MC_RESOURCE_TYPE;
        }
    }

    /**
     * 下载状态
     */
    public enum MCDownloadStatus {
        MC_DOWNLOAD_WAITING(1), MC_DOWNLOADING(2), MC_DOWNLOAD_PAUSE(3), MC_DOWNLOADED(4);

        private final int value;

        MCDownloadStatus(int value) {
            this.value = value;
        }

        public int value() {
            return value;
        }

        /**
         * Gives the same integer as value(), and throws NullPointerException for a null status.
         */
        public static int initWithType(MCDownloadStatus status) {
            return status.value;
        }
    }

    /**
     * 课程内容的媒体类型
     */
    public enum MCMediaType {
        MC_VIDEO_TYPE("视频"), MC_PROGRAMME_TYPE("节目"), MC_DOC_TYPE("文档"), MC_RESOURCE_TYPE("资源"),
        MC_COURSEWARE_TYPE("课件"), MC_HOMEWORK_TYPE("作业"), MC_TOPIC_TYPE("讨论"), MC_EVALUATION_TYPE("测评"),
        MC_LINK_TYPE("链接"), MC_LIVE_TYPE("直播");

        private final String info;

        MCMediaType(String info) {
            this.info = info;
        }

        public String typeInfo() {
            return info;
        }
    }

    /**
     * 版本升级类型
     */
    public enum MCUpgradeType {
        MC_UPGRADE_TYPE_NO_UPGRADE, MC_UPGRADE_TYPE_NEED_UPGRADE, MC_UPGRADE_TYPE_MUST_UPGRADE
    }

    /**
     * 资源的下载类型：先看 JS 给的 type（video / audio / doc），再看地址的扩展名
     */
    public static MCDownloadNodeType setType(ResDownloadBean bean) {
        if (bean == null) {
            return MCDownloadNodeType.MC_RESOURCE_TYPE;
        }
        // Lowercasing with Locale.ROOT makes the checks below case-insensitive on any device
        // locale. A null type becomes "", matches nothing and falls through to the URL check.
        String type = bean.getType() == null ? "" : bean.getType().toLowerCase(Locale.ROOT);
        // These are substring tests, so "Video/MP4" counts as video. Their order decides ties:
        // text containing both "video" and "doc" is video.
        if (type.contains("video")) {
            return MCDownloadNodeType.MC_VIDEO_TYPE;
        } else if (type.contains("audio")) {
            return MCDownloadNodeType.MC_AUDIO_TYPE;
        } else if (type.contains("doc")) {
            return MCDownloadNodeType.MC_DOC_TYPE;
        }
        return setType(bean.getResourceURL());
    }

    /**
     * 由下载地址的扩展名得到下载类型（.json 为分段视频的清单）
     */
    public static MCDownloadNodeType setType(String url) {
        if (TextUtils.isEmpty(url)) {
            return MCDownloadNodeType.MC_RESOURCE_TYPE;
        }
        String path = url.toLowerCase(Locale.ROOT);
        // The query is cut off first, so "a.mp4?sig=x.y" yields the extension "mp4" rather than
        // "y". A "#" fragment is not removed.
        int query = path.indexOf('?');
        if (query >= 0) {
            path = path.substring(0, query);
        }
        // With no dot, lastIndexOf gives -1 and the whole path becomes the "extension", which
        // normally falls to default.
        String ext = path.substring(path.lastIndexOf('.') + 1);
        switch (ext) {
            case "json":
            case "mp4":
            case "flv":
            case "m3u8":
            case "avi":
            case "mov":
            case "wmv":
            case "mkv":
            case "3gp":
                return MCDownloadNodeType.MC_VIDEO_TYPE;
            case "mp3":
            case "wav":
            case "aac":
            case "m4a":
            case "amr":
            case "ogg":
                return MCDownloadNodeType.MC_AUDIO_TYPE;
            case "doc":
            case "docx":
            case "pdf":
            case "ppt":
            case "pptx":
            case "xls":
            case "xlsx":
            case "txt":
                return MCDownloadNodeType.MC_DOC_TYPE;
            default:
                return MCDownloadNodeType.MC_RESOURCE_TYPE;
        }
    }
}
