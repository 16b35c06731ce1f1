/*
 * Shows the replies to one forum topic in a pull-to-refresh list, pages them in through the forum
 * service, and lets the user like replies or answer them inline. requestData asks for page mPage;
 * the result comes back in OnAnalyzeBackBlock, which fills the QuickAdapter, and convert builds
 * each row from its body, like names and nested replies. Likes and comments change the model
 * object at once and redraw the list, and the request goes to the service with this fragment as
 * callback. onActivityCreated must run initData before the adapter and the first request. The host
 * must be ThemeForumInfoActivity, whose handler runs the delayed work.
 */
package com.zaldevo.imooc.ui.themeforum;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.zaldevo.mooc.R;

import com.zaldevo.base.adaper.BaseAdapterHelper;
import com.zaldevo.base.adaper.QuickAdapter;
import com.zaldevo.base.asyncimage.MCCacheManager;
import com.zaldevo.base.model.MCCommonResult;
import com.zaldevo.base.utils.DateUtil;
import com.zaldevo.imooc.logic.model.MCServiceResult;
import com.zaldevo.imooc.logic.model.MCThemeForumreply;
import com.zaldevo.imooc.logic.model.MCforumreplyMode;
import com.zaldevo.imooc.logic.save.MCSaveData;
import com.zaldevo.imooc.logic.service_.MCAnalyzeBackBlock;
import com.zaldevo.imooc.logic.service_.MCFourmService;
import com.zaldevo.imooc.logic.service_.MCFourmServiceInterface;
import com.jalnorio.wtyvideoplayerkit.utils.StringUtils;
import com.zaldevo.imooc.logic.utils.WebViewUtil;
import com.zaldevo.imooc.ui.base.MCBaseV4Fragment;
import com.zaldevo.imooc.ui.mymooc.MoocApplication;
import com.zaldevo.imooc.ui.view.CircleImageView;
import com.zaldevo.uikit.refreshview.MCPullToRefreshView;

import java.util.ArrayList;
import java.util.List;

/**
 * The lint check is suppressed because of the constructor that takes arguments. tv_zan, ll_zan and
 * tv_andOne are fragment-wide, so they hold views of whichever row last had its menu or like
 * button used.
 */
@SuppressLint("ValidFragment")
public class FragmentThemeForumReply extends MCBaseV4Fragment implements
		MCAnalyzeBackBlock, MCPullToRefreshView.OnFooterRefreshListener, MCPullToRefreshView.OnHeaderRefreshListener {
	/**
	 * One-based page number. A footer pull raises it, a header pull resets it to 1, and a network
	 * failure lowers it again.
	 */
	private int mPage = 1;
	private int pageSize = 10;
	private MCPullToRefreshView listView;
	private MCFourmServiceInterface service;
	private QuickAdapter adapter;
	private TextView tv_zan,tv_andOne;
	/**
	 * save_zan and delecte_zan are the opt values sent to saveOrDeleteZan to add or remove a like.
	 */
	private String save_zan = "0";
	private String delecte_zan = "1";
	/**
	 * ll_zan_discuss is reassigned on every bind, so it holds the likes and replies container of
	 * the most recently bound row.
	 */
	private LinearLayout ll_zan, ll_comment, ll_zan_discuss;
	private InputMethodManager imm;
	private String userName;
	/**
	 * Every WebView a row has loaded content into. They are destroyed together in onDestroy.
	 */
	private List<WebView> listwebView = new ArrayList<WebView>();
	// 是否使用textview加载
	private Boolean isTextView;
	private String topicType;
	private String noteId;
	private String CourseId;
	private boolean forumState;
	private Animation animation;
	private String hint;
	public ProgressBar pb_Loading;

	private boolean Showforum_talk;

	public FragmentThemeForumReply() {
	}

	/**
	 * Sets the fields directly and also writes them into the arguments, which onCreateView reads
	 * back.
	 */
	public FragmentThemeForumReply(String topicType, String noteId, String CourseId, boolean forumState, String hint) {
		this.topicType = topicType;
		this.noteId = noteId;
		this.CourseId = CourseId;
		this.forumState = forumState;
		this.hint = hint;
		// Kept as arguments too, so the fragment the system makes again has the same settings.
		Bundle args = new Bundle();
		args.putString("topicType", topicType);
		args.putString("noteId", noteId);
		args.putString("CourseId", CourseId);
		args.putBoolean("forumState", forumState);
		args.putString("hint", hint);
		setArguments(args);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// A fragment re-created through the empty constructor gets its settings only from here.
		// When arguments exist, they overwrite the fields.
		if (getArguments() != null) {
			topicType = getArguments().getString("topicType");
			noteId = getArguments().getString("noteId");
			CourseId = getArguments().getString("CourseId");
			forumState = getArguments().getBoolean("forumState");
			hint = getArguments().getString("hint");
		}
		View view = inflater.inflate(R.layout.themeforum_reply, null);
		listView = (MCPullToRefreshView) view.findViewById(R.id.listview);
		ll_comment = (LinearLayout) view.findViewById(R.id.forum_reply); // 发送评论布局
		pb_Loading = (ProgressBar) view.findViewById(R.id.pb_loading);
		initView();
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// Must come before the adapter is built and before requestData. convert reads isTextView,
		// userName and Showforum_talk, and requestData needs service.
		initData();
		adapter = new QuickAdapter(getActivity(),
				R.layout.items_vp_fragment) {
			@Override
			protected void convert(final BaseAdapterHelper viewHelper,final Object item) {
				final MCThemeForumreply forumreply = (MCThemeForumreply) item;
				useTextViewOrWebView(viewHelper,forumreply.getBody());
				viewHelper.setText(R.id.user_name, forumreply.getNickName());
				viewHelper.setText(R.id.repyly_time, forumreply.getTime());
				
				/* 加载头像 */
				viewHelper.setImageUrl(R.id.hand_image, forumreply.getHandIamgeUrl(),
						MCCacheManager.getInstance().getImageLoader(), 0, 0,false, null, null);
				// Whatever the old tag, every branch below hides the like/comment panel and tags
				// the menu with this reply's id, so a reused row never shows a panel opened for
				// another reply.
				Object obj = viewHelper.getView(R.id.talk_menu).getTag();
				ll_zan_discuss = (LinearLayout) viewHelper.getView(R.id.froum_discuss);
				ll_zan_discuss.removeAllViews();
				if (obj!=null) {
					if (obj instanceof String && !obj.equals(forumreply.getId())) {
						viewHelper.getView(R.id.forum_comments_zan).setVisibility(View.GONE);
						viewHelper.getView(R.id.talk_menu).setTag(forumreply.getId());
					}else {
						viewHelper.getView(R.id.forum_comments_zan).setVisibility(View.GONE);
						viewHelper.getView(R.id.talk_menu).setTag(forumreply.getId());	
					}
				}else {
					viewHelper.getView(R.id.forum_comments_zan).setVisibility(View.GONE);
					viewHelper.getView(R.id.talk_menu).setTag(forumreply.getId());
				}
				viewHelper.setVisible(R.id.forum_cream, forumreply.isDigest());
				// One inflater builds the likes row first and then one row per nested reply, all
				// added to ll_zan_discuss, which was emptied above.
				LayoutInflater infater = getLayoutInflater(getArguments());
				View itemLayout = infater.inflate(R.layout.forum_items_reply, null);
				final LinearLayout ll_forum_like = (LinearLayout) itemLayout.findViewById(R.id.forum_like);
				// When others have liked this reply, the first inflated layout becomes the likes
				// line listing their names. Otherwise the container starts hidden and only replies
				// can show it.
				if (forumreply.isOtherUserZambia()) {
					ll_zan_discuss.setVisibility(View.VISIBLE);
					itemLayout.findViewById(R.id.forum_talk).setVisibility(Showforum_talk?View.VISIBLE:View.GONE);
					ll_forum_like.setVisibility(View.VISIBLE);
					TextView tv_likeNames = (TextView) itemLayout.findViewById(R.id.forum_usernames);
					tv_likeNames.setText(forumreply.getOtherZambiaNames());
					ll_zan_discuss.addView(itemLayout);
				}else {
					ll_zan_discuss.setVisibility(View.GONE);
					ll_forum_like.setVisibility(View.GONE);
				}
				if (forumreply.isComment()) {  // 判断是否有回复
					List<MCforumreplyMode> list  = forumreply.getList();
					int index = 0;
					for (MCforumreplyMode listReply : list) {
						itemLayout = infater.inflate(R.layout.forum_items_reply, null);
						itemLayout.findViewById(R.id.forum_talk).setVisibility(Showforum_talk?View.VISIBLE:View.GONE);
						View firstImage = itemLayout.findViewById(R.id.forum_comments);
						// Only the first nested reply shows the comment icon. index is set to 2
						// after the first pass, so any later reply is non-zero. The arrow stays
						// only on the first row, and only when no likes line sits above it.
						firstImage.setVisibility(index==0?View.VISIBLE:View.INVISIBLE);
						if(index!=0||forumreply.isOtherUserZambia()){
							itemLayout.findViewById(R.id.arrow).setVisibility(View.GONE);
						}
						index = 2;
						RepleyOtherUser(itemLayout, forumreply, listReply);
						ll_zan_discuss.setVisibility(View.VISIBLE);
						ll_zan_discuss.addView(itemLayout);
					}
				}
				hasReply(viewHelper, forumreply.getZambia());
				viewHelper.getView().findViewById(R.id.forum_like).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The label in tv_zan was set by hasReply when a row's menu was opened. It
						// tells whether this tap likes or unlikes, so the menu has to be opened
						// first.
						String isZan= tv_zan.getText().toString();
						String zanNames = forumreply.getOtherZambiaNames();
						if ("赞".equals(isZan)) {
							forumreply.setZambia(true);
							forumreply.setOtherUserZambia(true);
							tv_andOne = (TextView) viewHelper.getView().findViewById(R.id.froum_zan_and_one);
							andOneAnimation(tv_andOne);
							// The model is marked liked before the request goes out, so the row
							// redraws as liked without waiting for the service.
							saveOrDaleteZan(forumreply.getId(), forumreply.getCurNum(), noteId, forumreply.getParentId(), save_zan);
						} else {
							saveOrDaleteZan(forumreply.getId(), forumreply.getCurNum(), noteId, forumreply.getParentId(), delecte_zan);
							forumreply.setZambia(false);
							tv_zan.setText("赞");
						}
						if (tv_andOne!=null) {
							// 500毫秒隐藏+1的动画
							new Handler().postDelayed(new Runnable() {
								@Override
								public void run() {
									ll_zan.setVisibility(View.GONE);
									tv_andOne.setVisibility(View.GONE);
									tv_andOne = null;
								}
							}, 500);
						}else {
							ll_zan.setVisibility(View.GONE);
						}
						
						// The flag was just set in the branch above: true after a like, false
						// after an unlike.
						if (forumreply.getZambia()) { // 点击的是赞
							zanNames = forumreply.getOtherZambiaNames();
							// With no names the list becomes just userName. With names "A", it
							// becomes "A,userName".
							forumreply.setOtherZambiaNames((zanNames == null || zanNames.equals("")) ? userName : zanNames + "," + userName);
						} else { // 点击的是取消
							// Removes this user from the comma list. "userName,A" becomes "A",
							// "A,userName" becomes "A", and just "userName" becomes null.
							forumreply.setOtherZambiaNames(zanNames.startsWith(userName + ",") ? zanNames.replace(userName + ",", "") : zanNames.equals(userName) ? null : zanNames.replaceAll("," + userName, ""));
							// If this user was the only liker, the likes line is removed from the
							// row altogether.
							if (zanNames.equals(userName)) {
								viewHelper.getView(R.id.froum_discuss).setVisibility(View.GONE);
								forumreply.setOtherUserZambia(false);
								ll_forum_like.setVisibility(View.GONE);
								ll_zan_discuss.removeAllViews();
							}
						}
						// The adapter refresh is delayed 100 ms through the activity handler.
						localNotifyDataSetChanged();  // 通知列表改变
					}
				});
				// 针对评论的点击事件
				viewHelper.getView().findViewById(R.id.forum_comments).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						ll_zan.setVisibility(View.GONE);
						replyView(" 回复："+forumreply.getNickName(), v, forumreply, null);
					}
				});
			}
		};
		listView.setDataAdapter(adapter);
		super.onActivityCreated(savedInstanceState);
		requestData();
	}
	/**
	 * Toggles the shared comment bar. If it is shown, the typed text is saved as a draft on the
	 * nested reply (forum) when there is one, otherwise on the top-level reply, and the bar
	 * closes. If it is hidden, the bar opens with that draft restored. Replying to a top-level
	 * reply passes forum as null.
	 */
	private void replyView(final String str_reply, final View v,final MCThemeForumreply forumreply,final MCforumreplyMode forum) {
		final EditText pustCommebt = (EditText) ll_comment.findViewById(R.id.forum_reply_context);
		if (ll_comment.getVisibility() ==View.VISIBLE) {  // 显示的时候
			String str_pustCommebt = pustCommebt.getText().toString(); // 获取输入的草稿
			if(forum!=null){
				forum.setTemp_draft(str_pustCommebt);
			}else {
				forumreply.setTempDraft(str_pustCommebt);
			}
			pustCommebt.setText(""); // 清空编辑框
			ll_comment.setVisibility(View.GONE);  // 隐藏编辑框
			if (ll_zan!=null) {
				ll_zan.setVisibility(View.GONE);  // 隐藏点赞取消
			}
			if (imm!=null&&imm.isActive()) {
				imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
			}
		} else { 
			ll_comment.setVisibility(View.VISIBLE);
			pustCommebt.setHint(str_reply);
			if (forum!=null&&forum.getTemp_draft()!=null) {
				pustCommebt.setText(forum.getTemp_draft());
			}else if(forumreply.getTempDraft()!=null){
				pustCommebt.setText(forumreply.getTempDraft());
			}
			pustCommebt.requestFocus();
			// Flag 2 is InputMethodManager.SHOW_FORCED.
			imm.showSoftInput(pustCommebt, 2);
			// 相应提交按钮
			final Button bt_comment = (Button) ll_comment.findViewById(R.id.forum_reply_pinglun);
			// Hands the comment bar to the activity handler as message 0 after 250 ms.
			Message msg = new Message();
			msg.what = 0;
			msg.obj = ll_comment;
			getHandler().sendMessageDelayed(msg, 250);
			// The listener is replaced each time the bar opens, so sending always targets the
			// reply that opened it last.
			bt_comment.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					
					String str_comment = pustCommebt.getText().toString(); //要提交的回复内容
					if (StringUtils.isWhiteSpace(str_comment)) {
						Toast.makeText(getActivity(), "输入内容不能为空！", Toast.LENGTH_LONG).show();
					} else { // 是一个正常的回复内容发送回复
						pustCommebt.setText("");
						// A nested-reply draft is cleared only when replying to a nested reply,
						// but the top-level draft is always cleared.
						if (forum!=null) {
							forum.setTemp_draft(null);
						}
						forumreply.setTempDraft(null); // 清空草稿
						forumreply.setComment(true);
						// A local copy of the new comment is built and shown at once, without
						// waiting for the service result.
						MCforumreplyMode sandReply = new MCforumreplyMode();
						sandReply.setDetail(str_comment);
						sandReply.setParentId(forumreply.getId());
						sandReply.setNickName(userName);
						// In the formatted date, each ".0" becomes ".", which drops a zero that
						// follows a dot.
						sandReply.setPostTime(DateUtil.getNow(DateUtil.FORMAT_YY_MM_DD).replaceAll("\\.0", "."));
						sandReply.setPicFileUrl(MCSaveData.getUserInfo("pic",MoocApplication.getInstance()).toString());
						sandReply.setOnlyReply(false);
						// Names the author being answered: the nested reply's author when there is
						// one, otherwise the top-level reply's author.
						sandReply.setReplyNickname(forum==null?forumreply.getNickName():forum.getNickName());
						// mainId is the nested reply's id when answering one, and null for a
						// direct reply.
						sendComment(forumreply.getId(),forum==null?null:forum.getId() , str_comment); // 提交响应接口
						forumreply.getList().add(sandReply);		// 向列表添加一个评论
						adapter.notifyDataSetChanged();  // 刷新列表
						ll_comment.setVisibility(View.GONE);		// 隐藏编辑框
						imm.hideSoftInputFromWindow(pustCommebt.getWindowToken(), 0);
						if (ll_zan!=null) {
							ll_zan.setVisibility(View.GONE);}
						}
					}
			});
		}
	}
	/** 初始化控件 */
	public void initView() {
		listView.setOnFooterRefreshListener(this);
		listView.setOnHeaderRefreshListener(this);
	}

	/** 初始化数据 */
	public void initData() {
		service = new MCFourmService();
		imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		userName = MCSaveData.getUserInfo("nickname", getActivity()).toString();
		isTextView = getActivity().getResources().getBoolean(R.bool.istextview);
		Showforum_talk = getActivity().getResources().getBoolean(R.bool.showtalk);
		
	}

	/** 请求数据 */
	public void requestData() {
		// The same fragment is passed as callback here and in the like and comment calls, so
		// OnAnalyzeBackBlock receives their results too.
		service.getRepylyListByNoteId(this.CourseId, noteId, mPage, pageSize,topicType, this, getActivity());
	}

	/** 点赞  或  取消*/
	public void saveOrDaleteZan(String postId, String curNme, String itemId,String mainId, String opt) {
		service.saveOrDeleteZan(postId, curNme, itemId, mainId, opt, this,getActivity());
	}

	/** 评论，回复 */
	public void sendComment(String postId, String mainId, String detail) {
		service.sendComment(postId, mainId, detail, this, getActivity());
	}

	@Override
	public void OnAnalyzeBackBlock(MCServiceResult result, List resultList) {
		// Both refresh indicators and the first-load spinner are stopped whatever the outcome.
		listView.onFooterRefreshComplete();
		listView.onHeaderRefreshComplete();
		pb_Loading.setVisibility(View.GONE);
		if (result.getResultCode() == MCCommonResult.MCResultCode.MC_RESULT_CODE_NETWORK_FAILURE) {
			// After a failed footer pull the next pull asks for the same page again.
			if (mPage > 1) {
				mPage -= 1;
			}
			listView.setGuidanceViewWhenNoNet();
		}else if ((resultList==null||resultList.size()==0)&&mPage==1) {
			listView.setGuidanceViewWhenNoData(R.drawable.no_note_icon,"1".equals(this.topicType)?"暂无精华帖！":hint);
		} else if ((resultList==null||resultList.size()==0)&&mPage!=1) {
			listView.setAllowFooterPull(false);
		}else {
			listView.setAdapterViewWhenHasData();
			// Page 1 replaces the list, and later pages append to it.
			if (mPage == 1) {
				adapter.clear();
			}
			adapter.addAll(resultList);
		}
	}

	@Override
	public void onFooterRefresh(MCPullToRefreshView view) {
		mPage += 1;
		requestData();
	}

	@Override
	public void onHeaderRefresh(MCPullToRefreshView view) {
		mPage = 1;
		requestData();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		for (WebView webView : listwebView) {
			WebViewUtil.DestoryWebView(webView);
		}
		listwebView.clear();
	}
	/**
	 * Hides the keyboard (flag 2 is HIDE_NOT_ALWAYS). Returns true only when the comment bar was
	 * showing and has now been closed.
	 */
	public boolean hideBoard(){
		boolean flag = false;
		if (imm!=null&&imm.isActive()){
			View view =   getActivity().getCurrentFocus();
			if(view!=null){
				imm.hideSoftInputFromWindow(view.getWindowToken(), 2);
			}
		}
		if (ll_comment.isShown()) {
			ll_comment.setVisibility(View.GONE);
			flag = true;
		}
		return flag;
	}
	public Handler  getHandler(){
		// The cast requires the host activity to be ThemeForumInfoActivity.
		ThemeForumInfoActivity activity = (ThemeForumInfoActivity) getActivity();
		return activity.getHandler();
	}
	/**
	 * Opens or closes a row's like/comment panel with an animation. When closing, the view stays
	 * visible for 200 ms so the close animation can play before it is set to GONE.
	 */
	private void openOrCloseComment(final View forum_comments_zan) {
		forum_comments_zan.clearAnimation();
		if (forum_comments_zan.isShown()) {
			animation = AnimationUtils.loadAnimation(getActivity(), R.anim.close_like_comment);			
			getHandler().postDelayed(new Runnable() {
				@Override
				public void run() {
					forum_comments_zan.setVisibility(View.GONE);
				}
			}, 200);
		}else {
			forum_comments_zan.setVisibility(View.VISIBLE); 
			animation = AnimationUtils.loadAnimation(getActivity(), R.anim.open_like_comment);
		}
		forum_comments_zan.setAnimation(animation);
	}
	/** 用使用textView加载回复 ，还是webView加载回复 */
	private int  useTextViewOrWebView(BaseAdapterHelper viewHelper,String conment) {	
		// Returns 1 when the body went into a TextView and 2 when it went into a WebView. The
		// choice comes from the istextview resource read in initData.
		return isTextView?useTextView(viewHelper, conment):useWebView(viewHelper, conment);
	}
	
	private int  useTextView(BaseAdapterHelper viewHelper,String conment) {
		viewHelper.setVisible(R.id.repyly, true);
		viewHelper.setText(R.id.repyly, conment);
		Log.e("ISTEXTVIEW", "使用的是textview");
		return 1;
	}
	private  int  useWebView(BaseAdapterHelper viewHelper,String conment){
		WebView wv_content = (WebView) viewHelper.getView(R.id.web_repyly);
		wv_content.setVisibility(View.VISIBLE);
		WebViewUtil.loadContentWithPic(conment, wv_content,getActivity());
		// The WebView is recorded on every bind so that onDestroy can destroy it.
		listwebView.add(wv_content);
		Log.e("ISTEXTVIEW", "使用的是webview");
		return 2;
	}
	/** 论坛开放时，点击菜单按钮打开或关闭点赞/评论面板；否则隐藏该按钮 */
	private void hasReply(final BaseAdapterHelper viewHelper,final Boolean isLike) {
		if (forumState) {
			viewHelper.setImageOnClickListener(R.id.talk_menu, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Stores the row's panel and label in the fragment fields, which the like and
					// comment handlers in convert then use.
					ll_zan = (LinearLayout) viewHelper.getView().findViewById(R.id.forum_comments_zan);
					openOrCloseComment(ll_zan);
					tv_zan = (TextView) viewHelper.getView().findViewById(R.id.froum_zan) ;
					tv_zan.setText(isLike?"取消":"赞");
				}
			});
		}else {
			viewHelper.setVisible(R.id.forum_pelypy, false);
		}
	}
	/** 显示对别人的评论 */
	private void RepleyOtherUser(View itemLayout,final MCThemeForumreply forumreply,final MCforumreplyMode listReply) {
		LinearLayout ll_context = (LinearLayout) itemLayout.findViewById(R.id.forum_context);
		ll_context.setVisibility(View.VISIBLE);
		if (forumState) {
			ll_context.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Reads the author name from the row that was tapped and uses it in the input
					// hint.
					String str_reply_name = ((TextView)v.findViewById(R.id.user_name)).getText().toString();
					replyView(" 回复："+str_reply_name, v, forumreply,listReply);
				}
			});
		}
		TextView tv_user_name = (TextView) ll_context.findViewById(R.id.user_name);
		tv_user_name.setText(listReply.getNickName());
		ll_context.findViewById(R.id.forum_pely).setVisibility(View.VISIBLE);
		TextView tv_user_name_reply = (TextView) ll_context.findViewById(R.id.forum_pely_user_name);
		tv_user_name_reply.setText(listReply.getReplyNickname());
		tv_user_name_reply.setVisibility(View.VISIBLE);
		CircleImageView Civ_handImage =(CircleImageView)  ll_context.findViewById(R.id.hand_image);
		Civ_handImage.setImageUrl(listReply.getPicFileUrl());
		TextView  tv_time = (TextView) ll_context.findViewById(R.id.forum_pely_context_time);
		tv_time.setText(listReply.getPostTime());
		TextView tv_froum_comment = (TextView) ll_context.findViewById(R.id.forum_reply_context);
		tv_froum_comment.setText(listReply.getDetail());
	}
	private void localNotifyDataSetChanged(){
		getHandler().postDelayed(new Runnable() {
			@Override
			public void run() {
				adapter.notifyDataSetChanged();// 通知回复改变
			}
		}, 100);
	}
	/**
	 * Shows the +1 view with its animation. The like click handler hides it again 500 ms later.
	 */
	public void andOneAnimation(TextView tv_andOne){
		Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.animation_andone);
		tv_andOne.setVisibility(View.VISIBLE); // 显示+1	
		tv_andOne.setAnimation(animation);
	}
	
}
