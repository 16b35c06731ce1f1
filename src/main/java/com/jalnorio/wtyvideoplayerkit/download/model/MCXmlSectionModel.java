/*
 * Mutable data holder for one section entry: its title and ids, an optional link to a parent
 * entry, playback and local flags, duration values, video and recording addresses, and two nested
 * holders that each keep three quality-level M3U8 addresses. Every accessor only reads or writes
 * its field, with no checks or derived values. Some fields are public and have no accessors, so
 * callers set them directly.
 */
package com.jalnorio.wtyvideoplayerkit.download.model;

public class MCXmlSectionModel {

	/**
	 * 标题
	 */
	private String title;

	/**
	 * id
	 */
	private String id;

	/**
	 * Public with no getter or setter, so callers read and write it directly, as they do the
	 * public fields below.
	 */
	public String taskId;

	public String elementId;
	
	/**
	 * 是否为父模型
	 */
	private boolean isParent;

	/**
	 * 父模型
	 */
	private MCXmlSectionModel parentModel;

	/**
	 * Kept apart from the int time field: neither setter updates the other, so callers must keep
	 * the two in step.
	 */
	private String strTime;

	private String type;

	/**
	 * 是否正在播放
	 */
	private boolean isPlaying;

	private String thumbImage;

	/**
	 * 是否为本地视频
	 */
	private boolean isLocal;

	/**
	 * 时长
	 */
	private int time;

	/**
	 * 视频播放地址
	 */
	private String videoUrl;

	/**
	 * 录播地址
	 */
	private String screenUrl;

	/**
	 * 视频m3u8地址
	 */
	private VideoM3U8Info videom3U8Info;

	/**
	 * 录播m3u8地址
	 */
	private ScreenM3U8Info screenm3U8Info;

	/**
	 * video_image文件夹下的子节点文件的文件名称
	 */
	public String thumbName;
	/**
	 * xml对应节点的file属性
	 */
	public String file;
	/**
	 * 将下载之后的文件转为xml文件后对应的文件节点
	 */
	public String filePicName;
	/**
	 * 是否是 video_image节点下面的子节点
	 */
	public boolean isVideo_Image;
	/**
	 * 是否是章节名称节点
	 */
	public boolean isChapter;

	public VideoM3U8Info getVideoM3U8Info() {
		return videom3U8Info;
	}

	public void setVideoM3U8Info(VideoM3U8Info m3u8info) {
		this.videom3U8Info = m3u8info;
	}

	public ScreenM3U8Info getScreenM3U8Info() {
		return screenm3U8Info;
	}

	public void setScreenM3U8Info(ScreenM3U8Info m3u8info) {
		this.screenm3U8Info = m3u8info;
	}

	public String getVideoUrl() {
		return videoUrl;
	}

	public void setVideoUrl(String url) {
		this.videoUrl = url;
	}

	public String getScreenUrl() {
		return screenUrl;
	}

	public void setScreenUrl(String url) {
		this.screenUrl = url;
	}

	public int getTime() {
		return time;
	}

	/**
	 * No range check is made, so zero or negative values are stored as given.
	 */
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

	public void setParent(boolean isParent) {
		this.isParent = isParent;
	}

	public MCXmlSectionModel getParentModel() {
		return parentModel;
	}

	/**
	 * Only stores the reference: isParent is not changed, and no link back from the parent is
	 * made.
	 */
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

	public void setPlaying(boolean isPlaying) {
		this.isPlaying = isPlaying;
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

	public void setLocal(boolean isLocal) {
		this.isLocal = isLocal;
	}

	/**
	 * Same shape as VideoM3U8Info, but a separate type, so an instance of one cannot be passed
	 * where the other is expected.
	 */
	public static class ScreenM3U8Info {

		/**
		 * 标清M3U8地址
		 */
		private String SD;

		/**
		 * 普清M3U8地址
		 */
		private String LD;

		/**
		 * 高清M3U8地址
		 */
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
	 * Holds the three quality-level addresses returned by getVideoM3U8Info; its fields and
	 * accessors mirror ScreenM3U8Info.
	 */
	public static class VideoM3U8Info {

		/**
		 * 标清M3U8地址
		 */
		private String SD;

		/**
		 * 普清M3U8地址
		 */
		private String LD;

		/**
		 * 高清M3U8地址
		 */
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
}
