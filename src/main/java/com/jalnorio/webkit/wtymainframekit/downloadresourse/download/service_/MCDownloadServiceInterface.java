/*
 * Contract for queries over downloaded data. Every method returns void and reports through an
 * MCAnalyzeBackBlock, so results arrive as a result plus a list whose element type depends on the
 * query. Queries are keyed either by a section id or by a course id plus an MCDownloadNodeType,
 * and every call takes a Context. removeVideoToNewDisk is the only member that works on file
 * paths, taking a list, source and target paths, a delete flag and a TextView.
 */
package com.jalnorio.webkit.wtymainframekit.downloadresourse.download.service_;

import android.content.Context;
import android.widget.TextView;

import com.jalnorio.webkit.wtymainframekit.downloadresourse.download.define.MCBaseDefine;

import java.util.List;

/**
 * 下载数据查询接口
 */
public interface MCDownloadServiceInterface {
    void getResourceBySectionId(String sectionId, MCAnalyzeBackBlock callBack, Context context);

    void getTotalSizeByCourseId(MCBaseDefine.MCDownloadNodeType downloadNodeType, String courseId,
                                MCAnalyzeBackBlock resultBack, Context context);

    void getAllDownloadCourse(MCBaseDefine.MCDownloadNodeType downloadNodeType, MCAnalyzeBackBlock callBack,
                              Context context);

    void getSectionCountByCourseId(MCBaseDefine.MCDownloadNodeType downloadNodeType, String courseId,
                                   MCAnalyzeBackBlock resultBack, Context context);

    void getAllDownloadSectionByCourseId(MCBaseDefine.MCDownloadNodeType downloadNodeType, String courseId,
                                         MCAnalyzeBackBlock callBack, Context context);

    void getSFPFilenameBySectionId(String sectionId, MCAnalyzeBackBlock callBack, Context context);

    /**
     * fileList, orgPath and targetPath are plain strings here; deleteOrg decides whether originals
     * are kept, and results still come back through resultBack.
     */
    void removeVideoToNewDisk(List<String> fileList, String orgPath, String targetPath, boolean deleteOrg,
                              TextView tipView, MCAnalyzeBackBlock resultBack, Context context);
}
