/*
 * Models one course resource ("section") and builds it from a JSON object. modelWithData reads
 * only the keys that are present and maps the "mediaType" and "status" strings to enums. It also
 * rewrites the "link" URL. Non-video links are stored as both media URL and shared URL, with the
 * learning host's address patched. Relative ".mp4" video paths are made absolute using a
 * learn-space address from shared preferences plus VideoConfig.BASE_PATH. Video sections also get
 * a duration from "time" in seconds, zero progress and a download size of 1. The parsed title and
 * status are copied into orgName and orgStatus, so later edits to name or status leave the
 * originals intact.
 */
package com.jalnorio.webkit.wtymainframekit.downloadresourse.download.model;

import android.text.TextUtils;

import com.jalnorio.webkit.wtymainframekit.downloadresourse.download.define.MCBaseDefine;
import com.jalnorio.webkit.wtymainframekit.downloadresourse.download.define.MCDate;
import com.jalnorio.webkit.wtymainframekit.downloadresourse.download.define.MCTime;
import com.jalnorio.webkit.wtymainframekit.downloadresourse.quantity.VideoConfig;
import com.jalnorio.wtyvideoplayerkit.utils.LogUtil;
import com.jalnorio.webkit.baselib.utils.SharedPreferencesUtil;
import com.jalnorio.wtyvideoplayerkit.utils.StringUtils;

import java.io.Serializable;

import org.json.JSONObject;

public class MCSectionModel extends MCDataModel implements Serializable{
    private String id;
    private String name;
    private String title;
    private int seq;
    private String mediaUrl;
    /**
     * Set only while parsing a non-video link; video sections leave it null.
     */
    private String sharedUrl;
    private long mediaSize;
    /**
     * Parsing sets this to 1 for video sections; other types keep 0.
     */
    private long downloadMediaSize;
    private MCSectionStatus status;
    /**
     * Snapshot of the status exactly as parsed; setStatus does not change it.
     */
    private MCSectionStatus orgStatus;
    private MCBaseDefine.MCMediaType mediaType;
    private String type;
    private MCTime progress;
    private String seekTime;//拖动进度条进行的时间点位置
    private MCTime duration;
    private int chapterId;
    private int chapterSeq;
    private String courseId;
    private String sectionTimeTotal;//时间精确到秒
    private MCCourseFocusStatus isFocused;//是否被关注
    private MCDate lastdate;
    /**
     * The title as parsed; it keeps its value when name is later prefixed, as MCChapterModel does.
     */
    private String orgName;
    private String note;
    /**
     * Its type is VideoItemModel.RectBean, a different class from the nested RectBean declared at
     * the end of this class.
     */
    private VideoItemModel.RectBean rect;
    private String time;

    /**
     * These three timing values default to 0 and are changed only through their setters, never by
     * parsing.
     */
    private long startTime = 0;
    private long endTime = 0;
    private long totalTime = 0;

    public String getNote() {
        return note;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public VideoItemModel.RectBean getRect() {
        return rect;
    }

    public void setRect(VideoItemModel.RectBean rect) {
        this.rect = rect;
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
     * Only 1 maps to focused; any other int, including 0 and negatives, maps to unfocused.
     */
    MCCourseFocusStatus convertCourseFocusStatusFromInt(int type) {
        return type == 1 ? MCCourseFocusStatus.MC_COURSE_FOCUSED : MCCourseFocusStatus.MC_COURSE_UNFOCUSED;
    }

    public static enum MCCourseFocusStatus{
        MC_COURSE_FOCUSED("MC_COURSE_FOCUSED", 0),
        MC_COURSE_UNFOCUSED("MC_COURSE_UNFOCUSED", 1);

        /**
         * The constructor stores neither argument, so these constants carry no readable key or
         * value.
         */
        MCCourseFocusStatus(String key, int value) {}
    };

    /**
     * value() returns the number given in each constant's declaration; key is stored but has no
     * accessor.
     */
    public static enum MCSectionStatus {
        MC_SECTION_UNPLAY("MC_SECTION_UNPLAY", 0),//末看过
        MC_SECTION_PLAYING("MC_SECTION_PLAYING", 1),//未播放完播放
        MC_SECTION_PLAYED("MC_SECTION_PLAYED", 2),//已播放完成未布置
        MC_SECTION_FINISH("MC_SECTION_FINISH", 3);//已播放完成已布置
        
        private String key;
        private int value;
        
        private MCSectionStatus(String key,int value){
        	this.key = key;
        	this.value = value;
        }
        public int value(){
        	return value;
        }
    };


    /**
     * "untouch" gives UNPLAY, "incomplete" gives PLAYED and "completed" gives FINISH. Any other
     * string, including null or empty, gives UNPLAY, so PLAYING is never produced here. The
     * literal-first equals calls are what make a null input acceptable.
     */
    MCSectionModel.MCSectionStatus convertStatusFromString(String str)
    {
        MCSectionModel.MCSectionStatus status;
        if ("untouch".equals(str)) {
            status = MCSectionStatus.MC_SECTION_UNPLAY;
        } else if ("incomplete".equals(str)) {
            status = MCSectionStatus.MC_SECTION_PLAYED;
        } else if ("completed".equals(str)) {
            status =  MCSectionStatus.MC_SECTION_FINISH;
        }else
        {
            status= MCSectionStatus.MC_SECTION_UNPLAY;
        }
        return status;
    }
    

    /**
     * Ten strings are recognised; note that "text" maps to the programme type and "test" to the
     * evaluation type. An unknown or null string returns null.
     */
    MCBaseDefine.MCMediaType convertMediaTypeFromString(String str)
    {
        MCBaseDefine.MCMediaType mediaType=null;
        if ("video".equals(str)) {
            mediaType =  MCBaseDefine.MCMediaType.MC_VIDEO_TYPE;
        } else if ("text".equals(str)) {
            mediaType =  MCBaseDefine.MCMediaType.MC_PROGRAMME_TYPE;
        } else if ("doc".equals(str)) {
            mediaType =  MCBaseDefine.MCMediaType.MC_DOC_TYPE;
        } else if ("resource".equals(str)) {
            mediaType =  MCBaseDefine.MCMediaType.MC_RESOURCE_TYPE;
        } else if ("courseware".equals(str)) {
            mediaType =  MCBaseDefine.MCMediaType.MC_COURSEWARE_TYPE;
        } else if ("homework".equals(str)) {
            mediaType =  MCBaseDefine.MCMediaType.MC_HOMEWORK_TYPE;
        } else if ("topic".equals(str)) {
            mediaType =  MCBaseDefine.MCMediaType.MC_TOPIC_TYPE;
        } else if ("test".equals(str)) {
            mediaType =  MCBaseDefine.MCMediaType.MC_EVALUATION_TYPE;
        } else if ("link".equals(str)) {
            mediaType =  MCBaseDefine.MCMediaType.MC_LINK_TYPE;
        } else if ("live".equals(str)) {
            mediaType =  MCBaseDefine.MCMediaType.MC_LIVE_TYPE;
        }
        return mediaType;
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

    public MCSectionModel.MCSectionStatus getStatus() {
        return status;
    }

    public MCBaseDefine.MCMediaType getMediaType() {
        return mediaType;
    }

    @Override
    public MCSectionModel modelWithData(Object data) {
        // Null data returns null. If an exception is thrown after the section is created, the
        // partly filled section is still returned.
        MCSectionModel modelSection = null;
        if (data != null) {
            try {
                JSONObject jsonObject = new JSONObject(data.toString());
                modelSection = new MCSectionModel();
                // Each key is guarded with has, so a missing key leaves that field at its default
                // instead of throwing.
                if (jsonObject.has("id")) {
                    modelSection.setId(jsonObject.getString("id"));
                }

                if (jsonObject.has("title")) {
                    modelSection.setName(jsonObject.getString("title"));
                    modelSection.setOrgName(jsonObject.getString("title"));
                }
                // The media type must be set before the link is handled, because the link branch
                // depends on it. When "mediaType" is missing the type stays null and the link
                // takes the non-video path.
                if (jsonObject.has("mediaType")) {
                    modelSection.setMediaType(convertMediaTypeFromString(jsonObject.getString("mediaType")));
                }
                if (jsonObject.has("link")) {
                    String url = jsonObject.getString("link");

                    // Every type other than video, including a null type, ends up here.
                    if (modelSection.getMediaType() != MCBaseDefine.MCMediaType.MC_VIDEO_TYPE) {
                        // A string that is not a network URL is only logged; it is still stored
                        // below as both media URL and shared URL.
                        if (!StringUtils.isNetUrl(url)){//判断是否是网络地址
                            LogUtil.e("错误的地址");
                        } else if (url.contains("http://www.learnhost.example") && !url.contains("/learning")){
                            url = url.replace("http://www.learnhost.example","http://www.learnhost.example/learning");
                        }
                        modelSection.setMediaUrl(url);
                        modelSection.setSharedUrl(url);
                    } else {
                        // Removing a leading slash stops the join below from doubling it:
                        // "/v/a.mp4" becomes "v/a.mp4", and then learnspace + BASE_PATH +
                        // "/v/a.mp4".
                        if (url.startsWith("/")) {
                            url = url.substring(1, url.length());
                        }
                        // Video links that are absolute, or that do not end in ".mp4", are kept as
                        // they are apart from the slash removal.
                        if (url.endsWith(".mp4")){
                            if (!StringUtils.isNetUrl(url)){
                                // Each relative video reloads the "learnspaceaddress" preference
                                // (default "") into the shared static
                                // VideoConfig.LEARNSPACEADRESS, which requires
                                // VideoConfig.mContext to be set.
                                VideoConfig.LEARNSPACEADRESS=SharedPreferencesUtil.getStringData(VideoConfig.mContext,"learnspaceaddress","");
                                String learnspaceadress=VideoConfig.LEARNSPACEADRESS;
                                if (!TextUtils.isEmpty(learnspaceadress)){
                                    if (!learnspaceadress.startsWith("http://") && !learnspaceadress.startsWith("https://")){
                                        learnspaceadress = "http://"+ learnspaceadress;
                                    }
                                }
                                url = learnspaceadress + VideoConfig.BASE_PATH + "/" + url;
                            }
                        }
                        modelSection.setMediaUrl(url);
                    }
                }

                // Both has and isNull are checked, so a JSON null leaves sectionTimeTotal unset
                // instead of storing a string.
                if (jsonObject.has("timeInHMS") && !jsonObject.isNull("timeInHMS")){
                    modelSection.setSectionTimeTotal(jsonObject.optString("timeInHMS"));
                }

                if (jsonObject.has("note") && !jsonObject.isNull("note")) {
                	modelSection.setNote(jsonObject.getString("note"));
                }

                if(modelSection.getMediaType() == MCBaseDefine.MCMediaType.MC_COURSEWARE_TYPE)
                {
                    modelSection.getName().contains("FLASH");
                }

                // optString returns "" when "status" is missing, which maps to UNPLAY.
                modelSection.setStatus(convertStatusFromString(jsonObject.optString("status")));

                // The copy has to come after setStatus; otherwise orgStatus would stay null.
                modelSection.setOrgStatus(modelSection.getStatus());


                if (modelSection.getMediaType() == MCBaseDefine.MCMediaType.MC_VIDEO_TYPE) {
                    int milliseconds = 0;
                    // "time" is read in seconds and multiplied by 1000, e.g. 90 becomes 90000 ms.
                    // The product is an int, so values above 2147483 seconds wrap around. A
                    // missing key gives a zero duration.
                    if(jsonObject.has("time")) {
                        milliseconds = jsonObject.getInt("time");
                    }
                    modelSection.setDuration(MCTime.timeWithMilliseconds(milliseconds * 1000));//时间转换成毫秒
                    modelSection.setProgress(MCTime.timeWithMilliseconds(0L));//时间转换成毫秒 阅读进度
                    // Video sections start with a download size of 1 rather than 0.
                    modelSection.setDownloadMediaSize(1L);//下载进度
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return modelSection;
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

    @Override
    public String getId() {
        return id;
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


    public void setStatus(MCSectionModel.MCSectionStatus status) {
        this.status = status;
    }

    public void setMediaType(MCBaseDefine.MCMediaType mediaType) {
        this.mediaType = mediaType;
    }

	/**
	 * @return the courseId
	 */
	public String getCourseId() {
		return courseId;
	}

	/**
	 * @param courseId the courseId to set
	 */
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
        return time;
    }

    /**
     * A simple serializable rectangle with integer x, y, w and h and plain accessors.
     */
    public static class RectBean implements Serializable{
        private int x;
        private int y;
        private int w;
        private int h;

        public int getX() {
            return x;
        }

        public void setX(int x) {
            this.x = x;
        }

        public int getY() {
            return y;
        }

        public void setY(int y) {
            this.y = y;
        }

        public int getW() {
            return w;
        }

        public void setW(int w) {
            this.w = w;
        }

        public int getH() {
            return h;
        }

        public void setH(int h) {
            this.h = h;
        }
    }

}
