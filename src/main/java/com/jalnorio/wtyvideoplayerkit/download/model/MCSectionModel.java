/*
 * Models one course section, such as a video, document or link, and parses it from a JSON object.
 * The parser reads optional keys one at a time and maps the mediaType and status strings to enums
 * through package-private converters. It then builds the media URL, whose handling depends on the
 * media type parsed just before. Video sections also get a duration, a zero progress and a
 * download size of 1. Sizes, dates, start and end times and the remaining fields are set only
 * through setters.
 */
package com.jalnorio.wtyvideoplayerkit.download.model;

import android.text.TextUtils;

import com.jalnorio.webkit.wtymainframekit.downloadresourse.download.define.MCBaseDefine;
import com.jalnorio.webkit.wtymainframekit.downloadresourse.download.define.MCBaseDefine.MCMediaType;
import com.jalnorio.webkit.wtymainframekit.downloadresourse.download.define.MCDate;
import com.jalnorio.webkit.wtymainframekit.downloadresourse.download.define.MCTime;
import com.jalnorio.wtyvideoplayerkit.mediaplayer.model.VideoItemModel;
import com.jalnorio.wtyvideoplayerkit.quantity.VideoConfig;
import com.jalnorio.wtyvideoplayerkit.utils.LogUtil;
import com.jalnorio.webkit.baselib.utils.SharedPreferencesUtil;
import com.jalnorio.wtyvideoplayerkit.utils.StringUtils;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 小节数据.
 * 
 */
public class MCSectionModel extends MCDataModel implements Serializable {
	private boolean hideBack;
	/**
	 * section id 主键
	 * */
	private String id;
	/**
	 * These three times default to 0 and are not read by the parser.
	 */
	private long startTime = 0L;
	private long endTime = 0L;
	private long totalTime = 0L;

	/**
	 * The M3U8 info and rect use VideoItemModel types and are not filled by the parser.
	 */
	private VideoItemModel.M3U8Info m3U8Info;

	private VideoItemModel.RectBean rect;

	public String getNote() {
		return note;
	}

	public boolean isHideBack() {
		return hideBack;
	}

	public void setHideBack(boolean hideBack) {
		this.hideBack = hideBack;
	}

	/**
	 * orgStatus holds the status as first parsed, while status can be replaced later through
	 * setStatus.
	 */
	public MCSectionStatus getOrgStatus() {
		return orgStatus;
	}

	public void setOrgStatus(MCSectionStatus orgStatus) {
		this.orgStatus = orgStatus;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getTime() {
		return time;
	}

	/**
	 * 是媒体时间
	 */
	private String time;

	public VideoItemModel.M3U8Info getM3U8Info() {
		return m3U8Info;
	}

	public void setM3U8Info(VideoItemModel.M3U8Info m3U8Info) {
		this.m3U8Info = m3U8Info;
	}

	private String title;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * 类型
	 **/
	private String type;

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

	/**
	 * 视频备注信息
	 **/
	private String note;
	/**
	 * 课程id
	 * */
	private String courseId;
	/**
	 * 章节id
	 * */
	private int chapterId;
	/**
	 * 小节标题.
	 * */
	private String name;
	/**
	 * 小节是否被关注.
	 * */
	private MCCourseFocusStatus isFocused;
	/**
	 * 章节中的第几章节
	 * */
	private int chapterSeq;
	/**
	 * 小节在章节下的次序.
	 * */
	private int seq;
	/**
	 * 媒体的类型.
	 * */
	private MCBaseDefine.MCMediaType mediaType;
	/**
	 * 媒体真实的url(网络url或本地url).
	 * */
	private String mediaUrl;
	/**
	 * 当前播放的进度值.
	 * */
	private MCTime progress;
	/**
	 * 当前下载的媒体大小.
	 * */
	private long downloadMediaSize;
	/**
	 * 媒体文件的总大小.
	 * */
	private long mediaSize;
	/**
	 * 媒体时长.
	 * */
	private MCTime duration;
	/**
	 * 最近一次操作时间.
	 * */
	private MCDate lastdate;
	/**
	 * 分享时候的url.
	 * */
	private String sharedUrl;
	/**
	 * 小节的播放状态.
	 * */
	private MCSectionStatus status;
	/**
	 * 解析时得到的原始播放状态.
	 * */
	private MCSectionStatus orgStatus;
	/** 当前小节的总时间 */
	private String sectionTimeTotal;
	/**
	 * orgName keeps the title as read from JSON, so it keeps the plain title even after the
	 * chapter parser prefixes name.
	 */
	private String orgName;
	public void setSectionTimeTotal(String sectionTimeTotal) {
		this.sectionTimeTotal = sectionTimeTotal;
	}
	/** 存储断点时间位置 */
	private String seekTime;

	public void setSeekTime(String seekTime) {
		this.seekTime = seekTime;
	}

	public String getSectionTimeTotal() {
		return sectionTimeTotal;
	}

	public String getSeekTime() {
		return seekTime;
	}

	/**
	 * Serializable holder of four ints with plain accessors; the rect field above is typed as
	 * VideoItemModel.RectBean, not this class.
	 */
	public static class RectBean implements Serializable {
		private int h;
		private int w;
		private int x;
		private int y;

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

	/**
	 * Playback states with fixed int values 0 to 3, read through value(); convertStatusFromString
	 * never yields MC_SECTION_PLAYING.
	 */
	public enum MCSectionStatus {
		/**
		 * 未播放过<无操作记录>.
		 * */
		MC_SECTION_UNPLAY("MC_SECTION_UNPLAY", 0),

		/**
		 * 正在播放中.
		 * */
		MC_SECTION_PLAYING("MC_SECTION_PLAYING", 1),

		/**
		 * 播放过<记录了学习时间>.
		 * */
		MC_SECTION_PLAYED("MC_SECTION_PLAYED", 2),

		/**
		 * 播放完毕.
		 * */
		MC_SECTION_FINISH("MC_SECTION_FINISH", 3);

		/**
		 * key is only stored; value() is the sole accessor.
		 */
		private String key;
		private int value;

		private MCSectionStatus(String key, int value) {
			this.key = key;
			this.value = value;
		}

		public int value() {
			return value;
		}
	}

	public enum MCCourseFocusStatus {
		MC_COURSE_FOCUSED("MC_COURSE_FOCUSED", 0), MC_COURSE_UNFOCUSED(
				"MC_COURSE_UNFOCUSED", 1);
		/**
		 * The constructor ignores both arguments, so these constants carry no key or int value.
		 */
		private MCCourseFocusStatus(String key, int value) {
		}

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
		return this.id;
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

	public MCBaseDefine.MCMediaType getMediaType() {
		return mediaType;
	}

	/**
	 * Acts as a factory that ignores the receiver. Null data gives null, and text that is not a
	 * JSON object also gives null. A failure after the model is created, such as a title or time
	 * of the wrong type, is caught and returns the partly filled model.
	 */
	@Override
	public MCSectionModel modelWithData(Object data) {
		MCSectionModel sectionModel = null;
		if (data != null) {
			try {
				JSONObject sectionObject = new JSONObject(data.toString());
				sectionModel = new MCSectionModel();
				// Every key is optional; a missing one leaves its field at the default.
				if (sectionObject.has("id"))
					sectionModel.setId(sectionObject.getString("id"));
				if (sectionObject.has("title")) {
					// name and orgName start equal; only name gets decorated later, by the chapter
					// parser.
					sectionModel.setName(sectionObject.getString("title"));
					sectionModel.setOrgName(sectionObject.getString("title"));
				}
				// mediaType is parsed before link because the link branch below tests it. When the
				// key is absent or unrecognised, the type is null and the link takes the non-video
				// branch.
				if (sectionObject.has("mediaType")) {
					sectionModel
							.setMediaType(convertMediaTypeFromString(sectionObject
									.getString("mediaType")));
				}
				if (sectionObject.has("link")) {
					String link = sectionObject.getString("link");
					// Non-video links are stored as both media URL and shared URL. A link that
					// fails the network-URL check is only logged and still stored. A link on the
					// course host that lacks "/learning" gets "/learning" inserted right after the
					// host.
					if (sectionModel.getMediaType() != MCMediaType.MC_VIDEO_TYPE) {
						if (!StringUtils.isNetUrl(link)) {
							LogUtil.e("错误的地址");
						} else {
							if (link.contains("http://www.courses.example")
									&& (!link.contains("/learning"))) {
								link = link.replace("http://www.courses.example",
										"http://www.courses.example/learning");
							}
						}

						sectionModel.setMediaUrl(link);
						sectionModel.setSharedUrl(link);
					} else {
						if (link.startsWith("/"))
							link = link.substring(1, link.length());
						if (link.endsWith(".mp4")) {
							if (!StringUtils.isNetUrl(link)) {
								// This also overwrites the static VideoConfig.LEARNSPACEADRESS
								// with the stored value. An empty stored address gets no scheme,
								// so the URL then starts directly with BASE_PATH.
								VideoConfig.LEARNSPACEADRESS = SharedPreferencesUtil.getStringData(VideoConfig.mContext, "learnspaceaddress", "");
								String address = VideoConfig.LEARNSPACEADRESS;
								if (!TextUtils.isEmpty(address)) {
									if (!address.startsWith("http://") && !address.startsWith("https://")) {
										address = "http://" + address;
									}
								}
								link = address + VideoConfig.BASE_PATH
										+ "/" + link;
							}
						}
						sectionModel.setMediaUrl(link);
					}
				}

				/**
				 * 设置当前小节的总时间
				 */
				if (sectionObject.has("timeInHMS")) {
					// The isNull check skips an explicit JSON null, so the field stays null
					// instead of holding text.
					if (!sectionObject.isNull("timeInHMS")) {
						sectionModel.setSectionTimeTotal(sectionObject.optString("timeInHMS"));
					}
				}

				/**
				 * 设置备注
				 */
				if (sectionObject.has("note")) {
					if (!sectionObject.isNull("note")) {
						sectionModel.setNote(sectionObject.getString("note"));
					}
				}

				if (sectionModel.getMediaType() == MCMediaType.MC_COURSEWARE_TYPE) {
					String name = sectionModel.getName();
					if(name.contains("FLASH")){
					}
				}

				// optString gives an empty string for a missing status, which maps to
				// MC_SECTION_UNPLAY.
				sectionModel
						.setStatus(convertStatusFromString(sectionObject.optString("status")));
				sectionModel.setOrgStatus(sectionModel.getStatus());
				// time is read as whole seconds and multiplied as an int, so 125 becomes 125000
				// ms. Values above 2147483 seconds overflow before widening to long, and a missing
				// time gives a zero duration.
				if (sectionModel.getMediaType() == MCMediaType.MC_VIDEO_TYPE) {
					int timeobj = 0;
					if(sectionObject.has("time"))
					{
						timeobj  = sectionObject.getInt("time");
					}
					sectionModel.setDuration(MCTime
							.timeWithMilliseconds(timeobj * 1000));
					sectionModel.setProgress(MCTime.timeWithMilliseconds(0L));
					// A download size of 1 is set for every parsed video section.
					sectionModel.setDownloadMediaSize(1L);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return sectionModel;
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

	/**
	 * Value 1 maps to MC_COURSE_FOCUSED and anything else to MC_COURSE_UNFOCUSED, regardless of
	 * the ints passed to the enum constants.
	 */
	MCCourseFocusStatus convertCourseFocusStatusFromInt(int value) {
		MCCourseFocusStatus courseFocusStatus = MCCourseFocusStatus.MC_COURSE_FOCUSED;
		if (value == 1) {
			courseFocusStatus = MCCourseFocusStatus.MC_COURSE_FOCUSED;
		} else {
			courseFocusStatus = MCCourseFocusStatus.MC_COURSE_UNFOCUSED;
		}
		return courseFocusStatus;
	}

	/**
	 * Unknown, empty or null input falls back to MC_SECTION_UNPLAY. "incomplete" maps to played
	 * and "completed" to finished.
	 */
	MCSectionStatus convertStatusFromString(String value) {
		MCSectionStatus status = MCSectionStatus.MC_SECTION_UNPLAY;
		if ("untouch".equals(value)) {
			status = MCSectionStatus.MC_SECTION_UNPLAY;
		} else if ("incomplete".equals(value)) {
			status = MCSectionStatus.MC_SECTION_PLAYED;
		} else if ("completed".equals(value)) {
			status = MCSectionStatus.MC_SECTION_FINISH;
		}
		return status;
	}

	/**
	 * Returns null for any string not listed. "text" maps to MC_PROGRAMME_TYPE and "test" to
	 * MC_EVALUATION_TYPE.
	 */
	MCMediaType convertMediaTypeFromString(String value) {
		MCMediaType mediaType = null;
		if ("video".equals(value)) {
			mediaType = MCMediaType.MC_VIDEO_TYPE;
		} else if ("text".equals(value)) {
			mediaType = MCMediaType.MC_PROGRAMME_TYPE;
		} else if ("doc".equals(value)) {
			mediaType = MCMediaType.MC_DOC_TYPE;
		} else if ("resource".equals(value)) {
			mediaType = MCMediaType.MC_RESOURCE_TYPE;
		} else if ("courseware".equals(value)) {
			mediaType = MCMediaType.MC_COURSEWARE_TYPE;
		} else if ("homework".equals(value)) {
			mediaType = MCMediaType.MC_HOMEWORK_TYPE;
		} else if ("topic".equals(value)) {
			mediaType = MCMediaType.MC_TOPIC_TYPE;
		} else if ("test".equals(value)) {
			mediaType = MCMediaType.MC_EVALUATION_TYPE;
		} else if ("link".equals(value)) {
			mediaType = MCMediaType.MC_LINK_TYPE;
		} else if ("live".equals(value)) {
			mediaType = MCMediaType.MC_LIVE_TYPE;
		}
		return mediaType;
	}

	public void setMediaType(MCMediaType mediaType) {
		this.mediaType = mediaType;
	}

	public String getCourseId() {
		return courseId;
	}

	public void setCourseId(String courseId) {
		this.courseId = courseId;
	}

	/**
	 * 视频备注信息
	 */
	public void setNote(String note) {
		this.note = note;
	}

	/**
	 * 原始的小节标题。
	 */
	public String getOrgName() {
		return orgName;
	}

	/**
	 * 设置原始的小节标题。
	 */
	public void setOrgName(String orgName) {
		this.orgName = orgName;
	}
}
