/*
 * Base class for one downloadable item. It holds its section, file name, URL, type, total size and
 * size so far, and it works out from the sizes whether the item is done and how far along it is.
 * Subclasses supply cancel, download, local delete and the database size update. Identity depends
 * only on sectionId, so two node objects for the same section count as the same node in lists and
 * maps.
 */
package com.jalnorio.webkit.wtymainframekit.downloadresourse.download.base;

import com.jalnorio.webkit.wtymainframekit.downloadresourse.download.define.MCBaseDefine;

/**
 * 一个下载节点：小节、文件、大小和类型；同一小节（sectionId）的节点视为同一个
 */
public abstract class MCDownloadNode {
    public String sectionId;
    public String sectionName;
    public String filename;
    public long fileSize;
    public long downloadSize;
    public String downloadUrl;
    public MCBaseDefine.MCDownloadNodeType nodeType;
    public boolean isDownloading;

    public String getSectionId() {
        return sectionId;
    }

    public void setSectionId(String sectionId) {
        this.sectionId = sectionId;
    }

    public String getSectionName() {
        return sectionName;
    }

    public void setSectionName(String sectionName) {
        this.sectionName = sectionName;
    }

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public long getFileSize() {
        return fileSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public long getDownloadSize() {
        return downloadSize;
    }

    public void setDownloadSize(long downloadSize) {
        this.downloadSize = downloadSize;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public MCBaseDefine.MCDownloadNodeType getNodeType() {
        return nodeType;
    }

    public void setNodeType(MCBaseDefine.MCDownloadNodeType nodeType) {
        this.nodeType = nodeType;
    }

    /**
     * 已下载：状态为已下载，或大小已知且已下满
     */
    public boolean isDownloadOver() {
        // Only a MCDownloadVideoNode carries a status; for one marked downloaded this is true even
        // when the sizes are unknown.
        if (this instanceof MCDownloadVideoNode && ((MCDownloadVideoNode) this).getDownload_status()
                == MCBaseDefine.MCDownloadStatus.initWithType(MCBaseDefine.MCDownloadStatus.MC_DOWNLOADED)) {
            return true;
        }
        // With an unknown size (0) this is false; for example 500 of 500 gives true.
        return fileSize > 0 && downloadSize >= fileSize;
    }

    /**
     * 下载进度 0-100
     */
    public int getDownloadProgress() {
        // An unknown or zero size gives 0 and also avoids dividing by zero.
        if (fileSize <= 0) {
            return 0;
        }
        // For example, 750 of 1000 gives 75; a downloadSize larger than fileSize is capped at 100.
        return (int) Math.min(100, downloadSize * 100 / fileSize);
    }

    public abstract void cancel();

    public abstract long download(MCDownloadTask task) throws Exception;

    public abstract void deleteFileFromLocal();

    public abstract void updateDownloadSizeInDB();

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // A node of any other subclass with the same sectionId is equal; two nodes with a null
        // sectionId are also equal.
        if (!(o instanceof MCDownloadNode)) {
            return false;
        }
        String other = ((MCDownloadNode) o).sectionId;
        return sectionId == null ? other == null : sectionId.equals(other);
    }

    @Override
    public int hashCode() {
        // Matches equals: it hashes only sectionId, and a null sectionId hashes to 0.
        return sectionId == null ? 0 : sectionId.hashCode();
    }
}
