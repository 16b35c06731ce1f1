/*
 * Shows a forum thread: the title comes straight from the launching intent, and the replies live
 * in a FragmentThemeForumReply built from the intent extras and placed in the reply container
 * under the tag "reply". The activity shares a main-thread Handler through getHandler, so code
 * holding the activity can post a what-0 message carrying the reply input view to have it scrolled
 * on screen. The back key first asks the fragment to hide its input board.
 */
package com.zaldevo.imooc.ui.themeforum;

import android.annotation.SuppressLint;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import cn.com.zaldevo.mooc.R;

import com.zaldevo.imooc.ui.base.MCBaseActivity;

/**
 * 主题帖详情：标题和回复列表（FragmentThemeForumReply）。
 * extras：title、noteId、courseId、topicType（"1" 精华帖）、forumState（论坛是否开放）、hint（没有回复时的提示）
 */
public class ThemeForumInfoActivity extends MCBaseActivity {

	private static final String TAG_REPLY = "reply";

	private FragmentThemeForumReply replyFragment;

	/** what 0：回复输入框（obj）弹出后，把它滚到可见处 */
	@SuppressLint("HandlerLeak")
	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0 && msg.obj instanceof View) {
				View view = (View) msg.obj;
				// The rectangle is in the view's own coordinates and covers the whole view; true
				// asks for an immediate scroll rather than an animated one.
				view.requestRectangleOnScreen(new Rect(0, 0, view.getWidth(), view.getHeight()), true);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.themeforuminfo);
		((TextView) findViewById(R.id.foruminfo_title)).setText(getIntent().getStringExtra("title"));
		// forumState is taken as true when the extra is missing.
		replyFragment = new FragmentThemeForumReply(getIntent().getStringExtra("topicType"),
				getIntent().getStringExtra("noteId"), getIntent().getStringExtra("courseId"),
				getIntent().getBooleanExtra("forumState", true), getIntent().getStringExtra("hint"));
		getSupportFragmentManager().beginTransaction().replace(R.id.foruminfo_vp_repyly, replyFragment, TAG_REPLY).commit();
	}

	public Handler getHandler() {
		return handler;
	}

	/**
	 * 返回键先收起回复输入框
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only a true from hideBoard consumes the key; otherwise back is handled as usual.
		if (keyCode == KeyEvent.KEYCODE_BACK && replyFragment != null && replyFragment.hideBoard()) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
