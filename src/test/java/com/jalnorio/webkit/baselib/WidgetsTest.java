/*
 * Exercises baselib widgets under Robolectric in a bare activity, which setUp also stores in
 * BaseConstants.mainActivity. SwipeWebView must pass only Back to the key handler registered on
 * BaseTools. CheckTextViewGroup is tested in multiple and single choice through its inner views,
 * found by a recursive search. CommonBaseDialog slots are tested with both constructors,
 * MyCountTimer text against the main looper clock, and TabTextView tint attributes on the text and
 * the left drawable.
 */
package com.jalnorio.webkit.baselib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalnorio.webkit.baselib.constant.BaseConstants;
import com.jalnorio.webkit.baselib.i.KeyBackEventHandler;
import com.jalnorio.webkit.baselib.utils.BaseTools;
import com.jalnorio.webkit.baselib.widget.CheckTextView;
import com.jalnorio.webkit.baselib.widget.CheckTextViewGroup;
import com.jalnorio.webkit.baselib.widget.CommonBaseDialog;
import com.jalnorio.webkit.baselib.widget.MyCountTimer;
import com.jalnorio.webkit.baselib.widget.SwipeWebView;
import com.jalnorio.webkit.baselib.widget.TabTextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import cn.com.zaldevo.mooc.AppTestRunner;

@RunWith(AppTestRunner.class)
public class WidgetsTest {
    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        BaseConstants.mainActivity = activity;
    }

    @Test
    public void swipeWebViewBackGoesToSharedHandler() {
        final List<Integer> keys = new ArrayList<>();
        // Registered on the BaseTools singleton, which is where the web view forwards Back;
        // returning true marks the key as consumed.
        BaseTools.getInstance().setKeyBackEventHandler(new KeyBackEventHandler() {
            @Override
            public boolean onKeyDown(int keyCode, KeyEvent event) {
                keys.add(keyCode);
                return true;
            }

            @Override
            public void setOnKeyDown() {
            }
        });
        SwipeWebView webView = new SwipeWebView(activity, null);
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // Back is reported as handled, and Enter never reaches the handler, so only one key code
        // is recorded.
        assertTrue(webView.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        webView.onKeyDown(KeyEvent.KEYCODE_ENTER, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        assertEquals(1, keys.size());
        assertEquals(KeyEvent.KEYCODE_BACK, (int) keys.get(0));
    }

    /**
     * Depth-first walk that collects CheckTextViews in child order and does not look inside one.
     * The order matters because the tests click by index to mean the labels A, B and C.
     */
    private static void collect(View v, List<CheckTextView> out) {
        if (v instanceof CheckTextView) {
            out.add((CheckTextView) v);
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    @Test
    public void checkGroupSingleAndMultipleChoice() {
        final String[] result = new String[2];
        CheckTextViewGroup multi = new CheckTextViewGroup(activity);
        // false gives multiple choice and true gives single choice, as the results checked below
        // show.
        multi.setChooseModelAndContent(false, new String[]{"A", "B", "C"});
        multi.setCheckedListener(new CheckTextViewGroup.CheckedListener() {
            @Override
            public void commitResult(boolean isNotEmpty, String checkResult) {
                result[0] = isNotEmpty + ":" + checkResult;
            }
        });
        CheckTextViewGroup single = new CheckTextViewGroup(activity);
        single.setChooseModelAndContent(true, new String[]{"A", "B", "C"});
        single.setCheckedListener(new CheckTextViewGroup.CheckedListener() {
            @Override
            public void commitResult(boolean isNotEmpty, String checkResult) {
                result[1] = isNotEmpty + ":" + checkResult;
            }
        });

        List<CheckTextView> m = new ArrayList<>();
        collect(multi, m);
        assertEquals(3, m.size());
        // Checking A and C reports the checked labels joined by '|' in label order. Clicking both
        // again unchecks them and reports false with an empty result.
        m.get(0).performClick();
        m.get(2).performClick();
        // each group reports to its own listener
        assertEquals("true:A|C", result[0]);
        assertNull(result[1]);
        m.get(0).performClick();
        m.get(2).performClick();
        assertEquals("false:", result[0]);

        List<CheckTextView> s = new ArrayList<>();
        collect(single, s);
        s.get(0).performClick();
        // In single choice, checking C clears A, so both the listener and getCheckResult give C
        // alone.
        s.get(2).performClick();
        assertEquals("true:C", result[1]);
        assertEquals("C", single.getCheckResult());
    }

    @Test
    public void commonBaseDialogSlots() {
        // The default style and common_dialog must behave the same, so every check runs once per
        // constructor.
        CommonBaseDialog[] dialogs = {new CommonBaseDialog(activity),
                new CommonBaseDialog(activity, R.style.common_dialog)};
        for (CommonBaseDialog dialog : dialogs) {
            View title = dialog.addTitleView(R.layout.mo_wtybaselibkit_dialog_title);
            View foot = dialog.addBottomView(R.layout.mo_wtybaselibkit_dialog_foot);
            // The title layout is reused for the centre slot only to check that the slot is made
            // visible.
            View centre = dialog.addCentreView(R.layout.mo_wtybaselibkit_dialog_title);
            assertNotNull(title.findViewById(R.id.dialog_titile));
            assertNotNull(foot.findViewById(R.id.cancel));
            assertNotNull(foot.findViewById(R.id.submit));
            assertEquals(View.VISIBLE, title.getVisibility());
            assertEquals(View.VISIBLE, centre.getVisibility());
            // a second add replaces the slot's content
            dialog.addTitleView(R.layout.mo_wtybaselibkit_dialog_title);
            assertEquals(1, ((ViewGroup) title).getChildCount());
            dialog.show();
            assertTrue(dialog.isShowing());
            dialog.dismiss();
            assertFalse(dialog.isShowing());
        }
    }

    @Test
    public void countTimerShowsSecondsThenEndText() {
        TextView tv = new TextView(activity);
        final List<String> texts = new ArrayList<>();
        tv.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                texts.add(s.toString());
            }
        });
        // The timer gets the view to update and the text to show when it ends.
        new MyCountTimer(tv, "重新发送").start();
        // 32 s of looper time covers the whole countdown; the TextWatcher records every text the
        // timer sets.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(32));
        // whole seconds left, counting down once a second, then the end text
        assertEquals("31", texts.get(0));
        // More than 25 entries allows for a few skipped ticks. The loop stops one short of the end
        // because the last entry is the end text, not a number, and each number before it must be
        // smaller than the one before.
        assertTrue(texts.size() > 25);
        for (int i = 1; i < texts.size() - 1; i++) {
            assertTrue(Integer.parseInt(texts.get(i)) < Integer.parseInt(texts.get(i - 1)));
        }
        assertEquals("重新发送", tv.getText().toString());
        // Once finished, the view is enabled and visible again, showing the end text.
        assertTrue(tv.isEnabled());
        assertEquals(View.VISIBLE, tv.getVisibility());
    }

    @Test
    public void tabTextViewTintAttributes() {
        // tbTinColor alone tints both the text and the left drawable red with a SRC_IN filter; the
        // equality relies on PorterDuffColorFilter comparing its colour and mode.
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(android.R.attr.drawableLeft, "@drawable/custom_checked")
                .addAttribute(R.attr.tbTinColor, "#ff0000")
                .build();
        TabTextView tinted = new TabTextView(activity, attrs);
        assertEquals(Color.RED, tinted.getCurrentTextColor());
        assertEquals(new PorterDuffColorFilter(Color.RED, PorterDuff.Mode.SRC_IN),
                tinted.getCompoundDrawables()[0].getColorFilter());

        // With separate tbTextColor and tbDrawableColor, the text turns blue while the drawable
        // gets a green SRC_IN filter.
        attrs = Robolectric.buildAttributeSet()
                .addAttribute(android.R.attr.drawableLeft, "@drawable/custom_checked")
                .addAttribute(R.attr.tbTextColor, "#0000ff")
                .addAttribute(R.attr.tbDrawableColor, "#00ff00")
                .build();
        TabTextView split = new TabTextView(activity, attrs);
        assertEquals(Color.BLUE, split.getCurrentTextColor());
        Drawable left = split.getCompoundDrawables()[0];
        assertEquals(new PorterDuffColorFilter(Color.GREEN, PorterDuff.Mode.SRC_IN), left.getColorFilter());
    }
}
