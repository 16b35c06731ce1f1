/*
 * Holds the data for one section or chapter entry: title, screen and video addresses, a duration
 * kept both as an int and as a string, a parent link, and flags for playing and offline state. Two
 * nested holders each carry three stream addresses under SD, LD and HD. Fields are set and read
 * directly or through plain accessors, with no checks or derived values. The object, its nested
 * holders and its parent chain can all be written out through Java serialization.
 */
package com.zaldevo.base.model;

import java.io.Serializable;

public class MCXmlSectionModel implements Serializable{
	private String title;
	private String screenUrl;
	private String videoUrl;
	/**
	 * Kept apart from strTime, so setting one does not update the other.
	 */
	private int time;
	private String id;
	/**
	 * Public fields like this one bypass accessors and have no getter or setter.
	 */
	public boolean isVideo_Image;
	public String file;
	public String thumbName;
	public String filePicName;
	private boolean isParent;
	/**
	 * This field is not transient, so serializing a section also serializes its parent and that
	 * parent's own parent.
	 */
	private MCXmlSectionModel parentModel;
	public String elementId;
	private String strTime;
	private String type;
	public boolean isChapter;
	private boolean isPlaying;
	/** 缩略图的URL */
	private String thumbImage;
	/** m3u8的播放地址 */
	private VideoM3U8Info videom3U8Info;
	private ScreenM3U8Info screenm3U8Info;
	/** 是否离线的 */
	private boolean isLocal;

	public VideoM3U8Info getVideoM3U8Info() {
		return videom3U8Info;
	}
	
	
	/**
	 * Must stay Serializable, because the outer object's serialized form includes it.
	 */
	public static class VideoM3U8Info implements Serializable {
		private String SD;
		private String LD;
		private String HD;
		
		
		public String getSD() {
			return SD;
		}
		public void setSD(String sD) {
			SD = sD;
		}
		public String getLD() {
			return LD;
		}
		public void setLD(String lD) {
			LD = lD;
		}
		public String getHD() {
			return HD;
		}
		public void setHD(String hD) {
			HD = hD;
		}
	}
	
	/**
	 * Has the same fields as VideoM3U8Info but is a separate type, so neither can be assigned to
	 * the other.
	 */
	public static class ScreenM3U8Info implements Serializable {
		private String SD;
		private String LD;
		private String HD;
		
		
		public String getSD() {
			return SD;
		}
		public void setSD(String sD) {
			SD = sD;
		}
		public String getLD() {
			return LD;
		}
		public void setLD(String lD) {
			LD = lD;
		}
		public String getHD() {
			return HD;
		}
		public void setHD(String hD) {
			HD = hD;
		}
	}
	
	

	public void setVideoM3U8Info(VideoM3U8Info videom3u8Info) {
		this.videom3U8Info = videom3u8Info;
	}

	public ScreenM3U8Info getScreenM3U8Info() {
		return screenm3U8Info;
	}

	public void setScreenM3U8Info(ScreenM3U8Info screenm3u8Info) {
		this.screenm3U8Info = screenm3u8Info;
	}

	public String getVideoUrl() {
		return videoUrl;
	}

	public void setVideoUrl(String videoUrl) {
		this.videoUrl = videoUrl;
	}

	public String getScreenUrl() {
		return screenUrl;
	}

	public void setScreenUrl(String screenUrl) {
		this.screenUrl = screenUrl;
	}

	public int getTime() {
		return time;
	}

	public void setTime(int time) {
		this.time = time;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public boolean isParent() {
		return isParent;
	}

	/**
	 * Only sets the flag; it neither needs nor changes parentModel.
	 */
	public void setParent(boolean isParent) {
		this.isParent = isParent;
	}

	public MCXmlSectionModel getParentModel() {
		return parentModel;
	}

	public void setParentModel(MCXmlSectionModel parentModel) {
		this.parentModel = parentModel;
	}

	public String getStrTime() {
		return strTime;
	}

	public void setStrTime(String strTime) {
		this.strTime = strTime;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public boolean isPlaying() {
		return isPlaying;
	}

	public void setPlaying(boolean playing) {
		this.isPlaying = playing;
	}

	public String getThumbImage() {
		return thumbImage;
	}

	public void setThumbImage(String thumbImage) {
		this.thumbImage = thumbImage;
	}

	public boolean isLocal() {
		return isLocal;
	}

	/**
	 * Changes the flag only; the stored addresses stay as they are.
	 */
	public void setLocal(boolean isLocal) {
		this.isLocal = isLocal;
	}

}
