/*
 * Sends forum requests: the reply list for a topic, a like or unlike, and a new comment. Each
 * public method packs its arguments into a string map under fixed keys and passes it to the shared
 * post helper. That helper adds the common parameters through PreprocessParams, posts to the
 * address from RequestUrl, and parses the reply as MCThemeForumreply through analyzeDataWithResult
 * before calling back.
 */
package com.zaldevo.imooc.logic.service_;

import android.content.Context;

import com.zaldevo.base.model.MCCommonResult;
import com.zaldevo.base.network.MCBaseRequest;
import com.zaldevo.base.network.MCNetwork;
import com.zaldevo.base.network.MCNetworkBackListener;
import com.zaldevo.imooc.logic.model.MCThemeForumreply;
import com.zaldevo.imooc.logic.utils.RequestUrl;

import java.util.HashMap;
import java.util.Map;

/**
 * 论坛相关service的具体实现。点赞和评论成功时平台不返回数据（回调空列表）
 */
public class MCFourmService extends MCBaseService implements MCFourmServiceInterface {

	@Override
	public void getRepylyListByNoteId(String courseId, String noteId, int page, int pageSize, String topicType,
			MCAnalyzeBackBlock resultBack, Context context) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("courseId", courseId);
		params.put("noteId", noteId);
		params.put("page", String.valueOf(page));
		params.put("pageSize", String.valueOf(pageSize));
		params.put("topicType", topicType);
		// The address is looked up at call time through RequestUrl.getInstance(), which rebuilds
		// it if the site address has changed, so the next request already uses the new site.
		post(RequestUrl.getInstance().GET_REPLY_LIST, params, resultBack, context);
	}

	@Override
	public void saveOrDeleteZan(String postId, String curNum, String itemId, String mainId, String opt,
			MCAnalyzeBackBlock resultBack, Context context) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("postId", postId);
		params.put("curNum", curNum);
		params.put("itemId", itemId);
		params.put("mainId", mainId);
		params.put("opt", opt);
		post(RequestUrl.getInstance().SAVE_OR_DELETE_ZAN, params, resultBack, context);
	}

	@Override
	public void sendComment(String postId, String mainId, String detail, MCAnalyzeBackBlock resultBack,
			Context context) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("postId", postId);
		params.put("mainId", mainId);
		params.put("detail", detail);
		post(RequestUrl.getInstance().SEND_COMMENT, params, resultBack, context);
	}

	/**
	 * All three calls share this path, so every response, including the empty like and comment
	 * replies, is parsed as MCThemeForumreply. Changing the model class here affects all of them.
	 */
	private void post(String url, Map<String, String> params, final MCAnalyzeBackBlock resultBack, Context context) {
		MCBaseRequest request = new MCBaseRequest();
		request.requestUrl = url;
		request.requestParams = PreprocessParams(params, context);
		request.listener = new MCNetworkBackListener() {
			@Override
			public void onNetworkBackListener(MCCommonResult result, String responeData) {
				analyzeDataWithResult(result, responeData, MCThemeForumreply.class, resultBack);
			}
		};
		MCNetwork.post(request, context);
	}
}
