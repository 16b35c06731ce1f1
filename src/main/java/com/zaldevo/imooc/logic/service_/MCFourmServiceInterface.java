package com.zaldevo.imooc.logic.service_;

import android.content.Context;

/**
 * 论坛相关service
 */
public interface MCFourmServiceInterface {
	/**
	 * 主题帖的回复列表（MCThemeForumreply），page 从 1 开始；topicType "1" 只取精华
	 */
	void getRepylyListByNoteId(String courseId, String noteId, int page, int pageSize, String topicType,
			MCAnalyzeBackBlock resultBack, Context context);

	/**
	 * 点赞（opt "0"）或取消（opt "1"）
	 */
	void saveOrDeleteZan(String postId, String curNum, String itemId, String mainId, String opt,
			MCAnalyzeBackBlock resultBack, Context context);

	/**
	 * 评论回复 postId；mainId 为被回复的评论（直接评论回复时为 null）
	 */
	void sendComment(String postId, String mainId, String detail, MCAnalyzeBackBlock resultBack, Context context);
}
