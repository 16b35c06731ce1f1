/*
 * Models one section built from a JSON object. modelWithData reads its input's string form as JSON
 * and maps the type and status strings to enums. It builds the media URL by a rule that depends on
 * the type. Video sections join a relative ".mp4" link to a base address kept in shared
 * preferences, and get a duration in seconds. Other links that are network URLs may be rewritten
 * to insert "/learning". If the text is not valid JSON the result is null; a later parse error is
 * printed, and the partly filled model is returned.
 */
package com.jalnorio.webkit.wtymainframekit.bean;

import android.text.TextUtils;

import com.jalnorio.webkit.wtymainframekit.config.ConstantConfig;
import com.jalnorio.webkit.wtymainframekit.downloadresourse.download.define.MCBaseDefine;
import com.jalnorio.webkit.wtymainframekit.downloadresourse.download.define.MCDate;
import com.jalnorio.webkit.wtymainframekit.downloadresourse.download.define.MCTime;
import com.jalnorio.wtyvideoplayerkit.utils.LogUtil;
import com.jalnorio.webkit.baselib.utils.SharedPreferencesUtil;
import com.jalnorio.wtyvideoplayerkit.utils.StringUtils;

import java.io.Serializable;

import org.json.JSONObject;

public class MCSectionModel extends MCDataModel implements Serializable {

    private int chapterId;
    private int chapterSeq;
    private long downloadMediaSize;
    private MCTime duration;
    private String id;
    /**
     * Only changed through setIsFocused; modelWithData leaves it null.
     */
    private MCCourseFocusStatus isFocused;
    private MCDate lastdate;
    private long mediaSize;
    private String mediaUrl;
    private String name;
    private MCTime progress;
    private int seq;
    private String sharedUrl;
    private MCSectionStatus status;
    private MCBaseDefine.MCMediaType type;
    /**
     * modelWithData fills this from the same "title" value as name, so the two start equal.
     */
    private String orgName;
    private String courseId;
    private String time;
    /**
     * modelWithData sets this to the parsed status, keeping the first value after status is
     * changed later.
     */
    private MCSectionStatus orgStatus;
    private String note;
    /**
     * startTime, endTime and totalTime start at 0 and only change through their setters.
     */
    private long startTime = 0;
    private long endTime = 0;
    private long totalTime = 0;
    private String sectionTimeTotal;
    private String seekTime;

    public String getNote() {
        return note;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public long getTotalTime() {
        return totalTime;
    }

    public void setTotalTime(long totalTime) {
        this.totalTime = totalTime;
    }

    public void setNote(String note) {
        this.note = note;
    }

    /**
     * Only 1 maps to focused; 0, negatives and any other number give unfocused.
     */
    MCCourseFocusStatus convertCourseFocusStatusFromInt(int type) {
        MCCourseFocusStatus isFocusState = MCCourseFocusStatus.MC_COURSE_UNFOCUSED;
        if (type == 1) {
            isFocusState = MCCourseFocusStatus.MC_COURSE_FOCUSED;
        }
        return isFocusState;
    }

    /**
     * Maps untouch, incomplete and completed to unplay, played and finish. Null, empty or unknown
     * text falls back to unplay, and MC_SECTION_PLAYING is never produced here.
     */
    MCSectionStatus convertStatusFromString(String status) {
        MCSectionStatus sectionStatus = MCSectionStatus.MC_SECTION_UNPLAY;
        if ("untouch".equals(status)) {
            sectionStatus = MCSectionStatus.MC_SECTION_UNPLAY;
        } else if ("incomplete".equals(status)) {
            sectionStatus = MCSectionStatus.MC_SECTION_PLAYED;
        } else if ("completed".equals(status)) {
            sectionStatus = MCSectionStatus.MC_SECTION_FINISH;
        }
        return sectionStatus;
    }

    /**
     * Returns null for null or unknown strings. The == type checks in modelWithData then fail, and
     * such a section is handled as a non-video link. Note that "text" maps to PROGRAMME and "test"
     * maps to EVALUATION.
     */
    MCBaseDefine.MCMediaType convertMediaTypeFromString(String mediaType) {
        MCBaseDefine.MCMediaType type_ = null;
        if ("video".equals(mediaType)) {
            type_ = MCBaseDefine.MCMediaType.MC_VIDEO_TYPE;
        } else if ("text".equals(mediaType)) {
            type_ = MCBaseDefine.MCMediaType.MC_PROGRAMME_TYPE;
        } else if ("doc".equals(mediaType)) {
            type_ = MCBaseDefine.MCMediaType.MC_DOC_TYPE;
        } else if ("resource".equals(mediaType)) {
            type_ = MCBaseDefine.MCMediaType.MC_RESOURCE_TYPE;
        } else if ("courseware".equals(mediaType)) {
            type_ = MCBaseDefine.MCMediaType.MC_COURSEWARE_TYPE;
        } else if ("homework".equals(mediaType)) {
            type_ = MCBaseDefine.MCMediaType.MC_HOMEWORK_TYPE;
        } else if ("topic".equals(mediaType)) {
            type_ = MCBaseDefine.MCMediaType.MC_TOPIC_TYPE;
        } else if ("test".equals(mediaType)) {
            type_ = MCBaseDefine.MCMediaType.MC_EVALUATION_TYPE;
        } else if ("link".equals(mediaType)) {
            type_ = MCBaseDefine.MCMediaType.MC_LINK_TYPE;
        } else if ("live".equals(mediaType)) {
            type_ = MCBaseDefine.MCMediaType.MC_LIVE_TYPE;
        }
        return type_;
    }

    public void setSectionTimeTotal(String sectionTimeTotal) {
        this.sectionTimeTotal = sectionTimeTotal;
    }

    public String getSectionTimeTotal() {
        return sectionTimeTotal;
    }

    public void setSeekTime(String seekTime) {
        this.seekTime = seekTime;
    }

    public String getSeekTime() {
        return seekTime;
    }

    public int getChapterId() {
        return chapterId;
    }

    public int getChapterSeq() {
        return chapterSeq;
    }

    public long getDownloadMediaSize() {
        return downloadMediaSize;
    }

    public MCTime getDuration() {
        return duration;
    }

    @Override
    public String getId() {
        return id;
    }

    public MCCourseFocusStatus getIsFocused() {
        return isFocused;
    }

    public MCDate getLastdate() {
        return lastdate;
    }

    public long getMediaSize() {
        return mediaSize;
    }

    public String getMediaUrl() {
        return mediaUrl;
    }

    public String getName() {
        return name;
    }

    public MCTime getProgress() {
        return progress;
    }

    public int getSeq() {
        return seq;
    }

    public String getSharedUrl() {
        return sharedUrl;
    }

    public MCSectionStatus getStatus() {
        return status;
    }

    public MCBaseDefine.MCMediaType getType() {
        return type;
    }

    /**
     * Returns a new model rather than filling this one; the calling instance only supplies the
     * converter methods.
     */
    @Override
    public MCSectionModel modelWithData(Object data) {
        MCSectionModel model = null;
        if (data != null) {
            try {
                // Using toString lets a JSONObject or a JSON string be passed. Text that is not
                // JSON throws here, before model is created, so null is returned.
                JSONObject object = new JSONObject(data.toString());
                model = new MCSectionModel();
                if (object.has("id")) {
                    model.setId(object.getString("id"));
                }
                if (object.has("title")) {
                    model.setName(object.getString("title"));
                    model.setOrgName(object.getString("title"));
                }

                // Type is parsed before the link because the link rule below depends on it.
                if (object.has("type")) {
                    String type = object.getString("type");
                    model.setType(convertMediaTypeFromString(type));
                }
                if (object.has("link")) {
                    String link = object.getString("link");
                    //视频类型小节资源链接 增加路径拼接
                    if (model.getType() == MCBaseDefine.MCMediaType.MC_VIDEO_TYPE) {
                        // Drops a single leading slash so the join below does not produce a double
                        // slash; for example "/v/a.mp4" becomes "v/a.mp4".
                        if (link.startsWith("/")) {
                            link = link.substring(1, link.length());
                        }
                        // Only relative links ending in ".mp4" are joined to the base. Absolute
                        // network URLs and other file types are kept, apart from the slash removal
                        // above.
                        if(link.endsWith(".mp4") && !StringUtils.isNetUrl(link)){
                            // Reads the stored address again on each call, defaulting to "". It
                            // overwrites the shared static ConstantConfig.LEARNSPACEADRESS as a
                            // side effect.
                            ConstantConfig.LEARNSPACEADRESS = SharedPreferencesUtil.getStringData(ConstantConfig.mContext, "learnspaceaddress", "");
                            String baseUrl = ConstantConfig.LEARNSPACEADRESS;
                            if(!TextUtils.isEmpty(baseUrl) && !baseUrl.startsWith("http://") && !baseUrl.startsWith("https://")){
                                baseUrl = "http://" + baseUrl;
                            }
                            link = baseUrl + ConstantConfig.BASE_PATH + "/" + link;
                        }
                        // Video links set only mediaUrl; sharedUrl stays null for video sections.
                        model.setMediaUrl(link);
                    }else{
                        if(StringUtils.isNetUrl(link)){
                            // Inserts "/learning" after the host named in the check when it is
                            // missing. For example, that host followed by "/course/1" becomes the
                            // host followed by "/learning/course/1". The replace acts on every
                            // occurrence of the host string.
                            if(link.contains("http://www.platform.example") && !link.contains("/learning")){
                                link = link.replace("http://www.platform.example","http://www.platform.example/learning");
                            }
                        }else{
                            // A link that is not a network URL is only logged, and is still stored
                            // in mediaUrl and sharedUrl below.
                            LogUtil.i("错误的地址");
                        }
                        model.setMediaUrl(link);
                        model.setSharedUrl(link);
                    }
                }
                // 课程时间统计
                if (object.has("timeInHMS") && !object.isNull("timeInHMS")) {
                    // The isNull check skips JSON null values, so sectionTimeTotal stays null in
                    // that case.
                    model.setSectionTimeTotal(object.optString("timeInHMS"));
                }
                //获取笔记
                if (object.has("note") && !object.isNull("note")) {
                    model.setNote(object.getString("note"));
                }

                if (model.getType() == MCBaseDefine.MCMediaType.MC_COURSEWARE_TYPE) {
                    model.getName().contains("FLASH");
                }
                // optString gives "" when "status" is absent, which maps to unplay. So every model
                // that gets this far has a status, whatever its type.
                model.setStatus(this.convertStatusFromString(object.optString("status")));
                model.setOrgStatus(model.getStatus());

                // Only video sections get duration, progress and downloadMediaSize; other types
                // leave duration and progress null and downloadMediaSize 0.
                if (model.getType() == MCBaseDefine.MCMediaType.MC_VIDEO_TYPE) {
                    int secs = 0;
                    if (object.has("time")) {
                        // getInt throws if "time" is not numeric. That is caught below, and the
                        // model returns with status set but no duration.
                        secs = object.getInt("time");
                    }
                    // Converts seconds to milliseconds with int arithmetic; for example, time 125
                    // gives 125000. The product stays exact only up to 2147483 seconds.
                    model.setDuration(MCTime.timeWithMilliseconds(secs * 1000));
                    // Progress starts at zero for each parsed video section.
                    model.setProgress(MCTime.timeWithMilliseconds(0));
                    model.setDownloadMediaSize(1);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return model;
    }

    public void setChapterId(int chapterId) {
        this.chapterId = chapterId;
    }

    public void setChapterSeq(int chapterSeq) {
        this.chapterSeq = chapterSeq;
    }

    public void setDownloadMediaSize(long downloadMediaSize) {
        this.downloadMediaSize = downloadMediaSize;
    }

    public void setDuration(MCTime duration) {
        this.duration = duration;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setIsFocused(MCCourseFocusStatus isFocused) {
        this.isFocused = isFocused;
    }

    public void setLastdate(MCDate lastdate) {
        this.lastdate = lastdate;
    }

    public void setMediaSize(long mediaSize) {
        this.mediaSize = mediaSize;
    }

    public void setMediaUrl(String mediaUrl) {
        this.mediaUrl = mediaUrl;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setProgress(MCTime progress) {
        this.progress = progress;
    }

    public void setSeq(int seq) {
        this.seq = seq;
    }

    public void setSharedUrl(String sharedUrl) {
        this.sharedUrl = sharedUrl;
    }

    public void setStatus(MCSectionStatus status) {
        this.status = status;
    }

    public void setType(MCBaseDefine.MCMediaType type) {
        this.type = type;
    }

    public String getCourseId() {
        return courseId;
    }

    public void setCourseId(String courseId) {
        this.courseId = courseId;
    }

    public MCSectionStatus getOrgStatus() {
        return orgStatus;
    }

    public void setOrgStatus(MCSectionStatus orgStatus) {
        this.orgStatus = orgStatus;
    }

    public String getOrgName() {
        return orgName;
    }

    public void setOrgName(String orgName) {
        this.orgName = orgName;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getTime() {
        return this.time;
    }

    /**
     * The constructor discards its key and value arguments, so this enum keeps nothing beyond its
     * constants.
     */
    public enum MCCourseFocusStatus {
        MC_COURSE_FOCUSED("MC_COURSE_FOCUSED", 0),
        MC_COURSE_UNFOCUSED("MC_COURSE_UNFOCUSED", 1);

        private MCCourseFocusStatus(String key, int value) {
        }
    }

    /**
     * value() returns the int code given to each constant: unplay 0, playing 1, played 2 and
     * finish 3.
     */
    public enum MCSectionStatus {
        MC_SECTION_UNPLAY("MC_SECTION_UNPLAY", 0), MC_SECTION_PLAYING("MC_SECTION_PLAYING", 1),
        MC_SECTION_PLAYED("MC_SECTION_PLAYED", 2), MC_SECTION_FINISH("MC_SECTION_FINISH", 3);

        private String key;
        private int value;

        private MCSectionStatus(String key, int value) {
            this.key = key;
            this.value = value;
        }

        public int value() {
            return this.value;
        }

    }
}
