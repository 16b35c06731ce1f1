/*
 * Runs MCTestDoActivity under Robolectric against a local LearnSpaceServer that serves one
 * three-question test (single choice, multiple choice, true/false, 5 points each) to user u1. The
 * first test follows the whole path. It loads the test, dismisses the guide and lets the countdown
 * run. It answers two questions, confirms submitting with one left blank, and checks the summary
 * handed to MCTestResultActivity and the answers the server stored. It then returns 202 from that
 * screen to show the analysis and leaves with the score. The second test makes the submission fail
 * and expects only a toast.
 */
package com.zaldevo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.zaldevo.mooc.AppTestRunner;
import cn.com.zaldevo.mooc.R;

import com.zaldevo.imooc.logic.model.MCTestAdditionalData;
import com.zaldevo.imooc.logic.model.MCTestInfo;
import com.zaldevo.imooc.logic.model.MCTestModel;
import com.zaldevo.imooc.logic.model.MCTestStatisticInfo;
import com.zaldevo.imooc.ui.selftesting.MCTestDoActivity;
import com.zaldevo.imooc.ui.selftesting.MCTestResultActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

/** Job 1: a self-test loaded from the platform, answered page by page, submitted, graded and analysed. */
@RunWith(AppTestRunner.class)
public class MCTestDoActivityTest {
    /**
     * Built per test instance, so each test has its own folder, server and user. The path
     * selftest/t1.json matches the model id t1 set in each test; the keys are A for q1, AC for q2
     * and A for q3.
     */
    private final Platform platform = new Platform("selftest/t1.json", "{'questions':["
            + "{'questionId':'q1','type':'danxuan','title':'一加一','score':5,'options':[{'id':'A','content':'二'},{'id':'B','content':'三'}],'answer':'A','solution':'算术'},"
            + "{'questionId':'q2','type':'duoxuan','title':'偶数','score':5,'options':[{'id':'A','content':'2'},{'id':'B','content':'3'},{'id':'C','content':'4'}],'answer':'AC'},"
            + "{'questionId':'q3','type':'panduan','title':'地球是圆的','score':5,'options':[{'id':'A','content':'对'},{'id':'B','content':'错'}],'answer':'A'}]}");
    private MCTestDoActivity activity;

    /**
     * Exists only to declare throws Exception: the Platform field initializer can throw a checked
     * exception, and Java then requires every constructor to declare it.
     */
    public MCTestDoActivityTest() throws Exception {
    }

    @After
    public void stop() {
        platform.server.stop();
    }

    /**
     * Clicks the view two levels above the matching TextView, not the label itself, so this
     * depends on how the option row nests; the label must be unique on screen because find returns
     * the first match.
     */
    private void tap(String text) {
        View v = find(activity.getWindow().getDecorView(), text);
        assertNotNull(text, v);
        ((View) v.getParent().getParent()).performClick();
    }

    /**
     * Depth-first in child order over every view, shown or not, including pages the ViewPager has
     * built off screen; contentEquals compares characters, so styled text still matches.
     */
    private static View find(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View v = find(((ViewGroup) root).getChildAt(i), text);
                if (v != null) return v;
            }
        }
        return null;
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void answerSubmitAndLookAtTheAnalysis() throws Exception {
        MCTestModel test = new MCTestModel();
        test.setId("t1");
        test.setTitle("第一节自测");
        test.setTxtLimitTime(60000);
        MCTestInfo info = new MCTestInfo();
        // A DANXUAN statistic with count 1 and score 5 is what produces the header "单选题 ( 共1题,每题5分
        // ) " checked below.
        MCTestStatisticInfo single = new MCTestStatisticInfo();
        single.count = 1;
        single.score = "5";
        info.statisticInfo.put("DANXUAN", single);
        test.setTestInfo(info);
        Intent start = new Intent(RuntimeEnvironment.getApplication(), MCTestDoActivity.class)
                .putExtra("isComplete", false).putExtra("MCTestModel", test);
        // The questions come from the server on another thread, so the adapter appears only once
        // the main looper runs the posted result.
        ActivityController<MCTestDoActivity> controller = Robolectric.buildActivity(MCTestDoActivity.class, start).setup();
        activity = controller.get();
        ViewPager vp = (ViewPager) activity.findViewById(R.id.test_vp);
        Platform.await(() -> vp.getAdapter() != null);

        assertEquals(3, vp.getAdapter().getCount());
        assertEquals(" 1/3", text(R.id.tv_progress));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rl_guide).getVisibility());
        activity.findViewById(R.id.iv_test_know).performClick();
        assertEquals(View.GONE, activity.findViewById(R.id.rl_guide).getVisibility());
        assertTrue(find(activity.getWindow().getDecorView(), "单选题 ( 共1题,每题5分 ) ") != null);

        // Advances the paused main looper by 3 s so the countdown's posted ticks run; no real time
        // passes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals("倒计时: 00:00:56", text(R.id.tv_time));

        // q2 can be tapped without swiping because a ViewPager builds one page on each side of the
        // current one by default; q3's page needs the move to item 2.
        tap("二");          // q1: A
        tap("2");           // q2: A and C
        tap("4");
        vp.setCurrentItem(2);
        assertEquals(" 3/3", text(R.id.tv_progress));

        // q3 left blank: submitting asks first
        activity.findViewById(R.id.bt_save).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View dialog = activity.getSupportFragmentManager().findFragmentByTag("okcancel").getView();
        assertEquals("还有题未做,是否提交?", ((TextView) dialog.findViewById(R.id.dialog_message)).getText().toString());
        dialog.findViewById(R.id.bt_commit).performClick();

        ShadowActivity shadow = shadowOf(activity);
        // Submission goes over the network on a real thread; the result screen starts only after
        // the server answers.
        Platform.await(() -> shadow.peekNextStartedActivityForResult() != null);
        Intent result = shadow.getNextStartedActivityForResult().intent;
        assertEquals(MCTestResultActivity.class.getName(), result.getComponent().getClassName());
        MCTestAdditionalData summary = (MCTestAdditionalData) result.getSerializableExtra("MCAdditionalData");
        // Score 10 is q1 (5) plus q2 (5, both A and C picked); the blank q3 adds nothing, hence 2
        // correct.
        assertEquals("10", summary.getScore());
        assertEquals(2, summary.getCorrectCount());
        // One entry keyed user/test, with u1 set by Platform; the value joins
        // position:questionId:choices with |, empty after the colon for the blank q3.
        assertEquals("u1/t1", platform.server.platform().answers().keySet().iterator().next());
        assertEquals("1:q1:A|2:q2:AC|3:q3:", platform.server.platform().answers().values().iterator().next());

        // the result screen: "查看解析" answers 202 with the score, and the test shows the analysis
        MCTestResultActivity resultScreen = Robolectric.buildActivity(MCTestResultActivity.class, result).setup().get();
        assertEquals("10分", ((TextView) resultScreen.findViewById(R.id.tv_cj)).getText().toString());
        resultScreen.findViewById(R.id.bt_look).performClick();
        assertEquals(202, shadowOf(resultScreen).getResultCode());
        // Hands the 202 result back to the test screen as if the result screen had finished, which
        // switches it to the analysis.
        shadow.receiveResult(result, 202, shadowOf(resultScreen).getResultIntent());
        assertTrue(find(activity.getWindow().getDecorView(), "恭喜你,答对了!") != null);
        assertTrue(find(activity.getWindow().getDecorView(), "算术") != null);
        vp.setCurrentItem(2);
        assertTrue(find(activity.getWindow().getDecorView(), "很遗憾,答错了!标准答案 : A") != null);

        Platform.dump(activity);
        // back after the analysis hands the score to the caller
        activity.findViewById(R.id.left_img).performClick();
        assertEquals(202, shadow.getResultCode());
        assertEquals("10", shadow.getResultIntent().getStringExtra("scoreFromResult"));
    }

    /** A submission the platform refuses toasts the failure and stays on the test instead of opening the result screen. */
    @Test
    public void refusedSubmissionStaysOnTheTest() throws Exception {
        MCTestModel test = new MCTestModel();
        test.setId("t1");
        test.setTitle("第一节自测");
        activity = Robolectric.buildActivity(MCTestDoActivity.class, new Intent(RuntimeEnvironment.getApplication(), MCTestDoActivity.class)
                .putExtra("isComplete", false).putExtra("MCTestModel", test)).setup().get();
        ViewPager vp = (ViewPager) activity.findViewById(R.id.test_vp);
        Platform.await(() -> vp.getAdapter() != null);
        tap("二");
        tap("2");
        // Answering all three avoids the unanswered-questions dialog that the first test has to
        // confirm.
        vp.setCurrentItem(2);
        tap("对");
        // Removing the served test file is how this test makes the server fail the submission.
        new File(platform.dir, "selftest/t1.json").delete();
        activity.findViewById(R.id.bt_save).performClick();

        ShadowActivity shadow = shadowOf(activity);
        // Waits for either outcome, so a result screen opened by mistake fails the assertions
        // below instead of timing out.
        Platform.await(() -> ShadowToast.getTextOfLatestToast() != null || shadow.peekNextStartedActivityForResult() != null);
        assertNull(shadow.peekNextStartedActivityForResult());
        assertEquals("获取数据失败！", ShadowToast.getTextOfLatestToast());
    }
}
