/*
 * Robolectric tests drive the topic screen ThemeForumInfoActivity against the Platform's server,
 * which is fed from two files: one mapping login ids to nicknames and one holding twelve replies.
 * Each test first calls open(), which stores the activity, the pull-to-refresh view and its inner
 * ListView in fields and waits for the first ten rows. The helpers drag, scrollTo, count and
 * loading all read those fields, so they work only after open. The tests check what the screen
 * sent by reading the forum file back, and the server is stopped after each test.
 */
package com.zaldevo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.zaldevo.mooc.AppTestRunner;
import cn.com.zaldevo.mooc.R;

import com.zaldevo.imooc.logic.utils.WebViewUtil;
import com.zaldevo.imooc.ui.showimage.PicFullScreenShowActivity;
import com.zaldevo.imooc.ui.themeforum.ThemeForumInfoActivity;
import com.zaldevo.uikit.refreshview.MCPullToRefreshView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.net.URI;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import learnspace.LearnSpaceServer;

/** Job 2: a topic's replies with paging and pull to refresh, a reply written, a like, pictures full screen. */
@RunWith(AppTestRunner.class)
public class FragmentThemeForumReplyTest {
    /**
     * Each pair is a path and its content. The topic id n1 that open() puts in the intent names
     * the same forum/n1.json file that the assertions later read back.
     */
    private final Platform platform = new Platform("users.json", "{'u1':{'nickName':'小明'},'u2':{'nickName':'老王'}}",
            "forum/n1.json", FORUM);
    /**
     * These three fields are set again on each open(screen), so they always point at the newest
     * activity's views.
     */
    private ThemeForumInfoActivity activity;
    private MCPullToRefreshView pull;
    private ListView list;

    /**
     * Platform's constructor can throw a checked exception, and a field initializer that throws
     * one requires every constructor to declare it.
     */
    public FragmentThemeForumReplyTest() throws Exception {
    }

    @After
    public void stop() {
        // The server is stopped even when a test fails, so it does not outlive its test.
        platform.server.stop();
    }

    /**
     * Only a down event and an up event, 100 ms apart, are sent, with no move events in between. A
     * larger fromY pulls up at the end of the list, and a larger toY pulls down at the top.
     */
    private void drag(int fromY, int toY) {
        long t = SystemClock.uptimeMillis();
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, fromY, 0));
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 50, toY, 0));
    }

    private int count() {
        return list.getAdapter().getCount();
    }

    private void scrollTo(int position) {
        // Idling the main looper for 50 ms lets the posted layout and scroll work run, so the list
        // sits at the requested row before the next drag reads its position.
        list.setSelection(position);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    /** Opens the topic and waits for its first page. */
    private ActivityController<ThemeForumInfoActivity> open(ActivityController<ThemeForumInfoActivity> screen) throws Exception {
        // Views are looked up fresh from the given controller's activity, which is what lets a
        // recreated screen be checked with the same helpers.
        activity = screen.get();
        pull = (MCPullToRefreshView) activity.findViewById(R.id.listview);
        list = (ListView) pull.findViewById(R.id.swipelist);
        // The first page holds ten of the twelve replies, so a count of ten means page one has
        // arrived.
        Platform.await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 10);
        return screen;
    }

    private ActivityController<ThemeForumInfoActivity> open() throws Exception {
        Intent start = new Intent(RuntimeEnvironment.getApplication(), ThemeForumInfoActivity.class)
                .putExtra("title", "第一章讨论").putExtra("noteId", "n1").putExtra("courseId", "c1")
                .putExtra("topicType", "0").putExtra("forumState", true).putExtra("hint", "还没有回复");
        return open(Robolectric.buildActivity(ThemeForumInfoActivity.class, start).setup());
    }

    @Test
    public void pageReplyLikeAndPictures() throws Exception {
        open();

        scrollTo(9);
        // With twelve replies and ten per page, page two adds two rows, taking the count from 10
        // to 12.
        drag(600, 100);                       // pull up at the end: page 2
        Platform.await(() -> count() == 12);
        scrollTo(0);
        // A refresh drops the second page, so the count falls back to 10.
        drag(100, 600);                       // pull down at the top: page 1 again
        Platform.await(() -> count() == 10);

        View row = list.getChildAt(0);
        assertEquals("老王", ((TextView) row.findViewById(R.id.user_name)).getText().toString());
        // The first reply has digest set to true in the fixture, which is why its cream mark must
        // show.
        assertEquals(View.VISIBLE, row.findViewById(R.id.forum_cream).getVisibility());
        // The likers' names come from the first reply's likes list, which holds only u2.
        assertEquals("老王", ((TextView) row.findViewById(R.id.forum_usernames)).getText().toString());

        // a blank reply is refused on the spot; a real one goes to the platform and into the row
        row.findViewById(R.id.talk_menu).performClick();
        row.findViewById(R.id.forum_comments).performClick();
        View panel = activity.findViewById(R.id.forum_reply);
        EditText input = (EditText) panel.findViewById(R.id.forum_reply_context);
        assertEquals(" 回复：老王", input.getHint().toString());
        // A text of only spaces must count as blank, just like an empty one.
        input.setText("  ");
        panel.findViewById(R.id.forum_reply_pinglun).performClick();
        assertEquals("输入内容不能为空！", ShadowToast.getTextOfLatestToast());
        input.setText("说得好");
        panel.findViewById(R.id.forum_reply_pinglun).performClick();
        Platform.await(() -> platform.read("forum/n1.json").contains("说得好"));
        assertEquals(View.GONE, panel.getVisibility());
        // The nested reply must name the person being answered, taken from the hint's target.
        assertTrue(platform.read("forum/n1.json").contains("\"replyNickname\": \"老王\""));

        // like the second reply
        View second = list.getChildAt(1);
        second.findViewById(R.id.talk_menu).performClick();
        assertEquals("赞", ((TextView) second.findViewById(R.id.froum_zan)).getText().toString());
        second.findViewById(R.id.forum_like).performClick();
        // The pattern only holds if the likes list written after reply r2 begins with the liking
        // user u1.
        Platform.await(() -> platform.read("forum/n1.json").matches("(?s).*\"id\": \"r2\".*\"likes\": \\[\\s*\"u1\".*"));
        // The 600 ms idle lets any refresh that follows the like finish; the list must still hold
        // ten rows afterwards.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals(10, count());
        assertTrue(find(list, "小明"));

        Platform.dump(activity);
        // the body is a web page whose pictures open full screen through the "jalnorio" object
        WebView web = (WebView) list.getChildAt(0).findViewById(R.id.web_repyly);
        // The second image's URL must appear in the HTML given to the WebView.
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("img.example/2.png"));
        WebViewUtil.JSImageInterface js = (WebViewUtil.JSImageInterface) shadowOf(web).getJavascriptInterface("jalnorio");
        // The index "1" picks the second of the two URLs split on "@@". The trailing separator
        // adds no entry, so the list size is 2 and the viewer shows "2/2".
        js.openImg("1", "http://img.example/1.png@@http://img.example/2.png@@", "@@");
        Intent pictures = shadowOf(activity).getNextStartedActivity();
        assertEquals(PicFullScreenShowActivity.class.getName(), pictures.getComponent().getClassName());
        assertEquals(2, ((List) pictures.getSerializableExtra("imgPath")).size());
        PicFullScreenShowActivity viewer = Robolectric.buildActivity(PicFullScreenShowActivity.class, pictures).setup().get();
        assertEquals("2/2", ((TextView) viewer.findViewById(R.id.tv_num)).getText().toString());
    }

    /** The screen made again, as after a rotation, shows the topic's replies again. */
    @Test
    public void screenMadeAgainShowsTheRepliesAgain() throws Exception {
        // recreate() returns the same controller with a new activity, and open re-reads its views
        // and waits for ten rows again.
        open(open().recreate());
    }

    /** A footer pull that fails keeps the list, and the next pull asks for the page that failed. */
    @Test
    public void failedFooterPullAsksForThatPageAgain() throws Exception {
        open();
        // The port is kept so that the second server can listen where the screen already sends its
        // requests.
        int port = URI.create(platform.server.baseUrl()).getPort();
        platform.server.stop();
        scrollTo(9);
        drag(600, 100);
        // Waiting for the loading line to vanish marks the end of the failed request before the
        // count is checked.
        Platform.await(() -> !loading());
        assertEquals(10, count());
        // The new server serves the same directory, so the retried pull finds the same twelve
        // replies.
        LearnSpaceServer again = new LearnSpaceServer(platform.dir, port);
        try {
            drag(600, 100);
            Platform.await(() -> count() == 12);
        } finally {
            // It is stopped in finally because @After only stops the first server.
            again.stop();
        }
    }

    /** Whether the footer's loading line shows. */
    private boolean loading() {
        ArrayList<View> shown = new ArrayList<>();
        // FIND_VIEWS_WITH_TEXT matches any view in the pull view's tree whose text contains the
        // loading string.
        pull.findViewsWithText(shown, "正在加载...", View.FIND_VIEWS_WITH_TEXT);
        return !shown.isEmpty();
    }

    /**
     * This search goes depth first through every descendant and returns true at the first TextView
     * whose text contains the string.
     */
    private static boolean find(View v, String text) {
        if (v instanceof TextView && ((TextView) v).getText().toString().contains(text)) return true;
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                if (find(((android.view.ViewGroup) v).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    /**
     * The JSON uses single quotes. Reply r1 is a digest with two images, one like by u2 and one
     * nested reply answering u2. Replies r2 to r12 carry plain bodies, and every reply is written
     * by u2.
     */
    private static final String FORUM = "{'replies':[{'id':'r1','loginId':'u2','time':'24.5.6','digest':true,'body':'<p>看图<img src=\\'http://img.example/1.png\\'/><img src=\\'http://img.example/2.png\\'/></p>','likes':['u2'],'list':[{'id':'r1-1','detail':'同意','loginId':'u2','postTime':'24.5.7','replyNickname':'老王'}]},{'id':'r2','loginId':'u2','time':'24.5.2','body':'第2楼'},{'id':'r3','loginId':'u2','time':'24.5.3','body':'第3楼'},{'id':'r4','loginId':'u2','time':'24.5.4','body':'第4楼'},{'id':'r5','loginId':'u2','time':'24.5.5','body':'第5楼'},{'id':'r6','loginId':'u2','time':'24.5.6','body':'第6楼'},{'id':'r7','loginId':'u2','time':'24.5.7','body':'第7楼'},{'id':'r8','loginId':'u2','time':'24.5.8','body':'第8楼'},{'id':'r9','loginId':'u2','time':'24.5.9','body':'第9楼'},{'id':'r10','loginId':'u2','time':'24.5.10','body':'第10楼'},{'id':'r11','loginId':'u2','time':'24.5.11','body':'第11楼'},{'id':'r12','loginId':'u2','time':'24.5.12','body':'第12楼'}]}";
}
