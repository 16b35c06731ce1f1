/*
 * Builds a bottom sheet dialog entirely in code. The Builder collects an optional title and
 * text-listener pairs. create then assembles a vertical LinearLayout of fixed-height white rows on
 * a light grey background, and docks the dialog's window at the bottom at full width. The grey
 * shows only through the rows' top margins, so those margins act as separators. Menu rows run only
 * their own listener; only the cancel row dismisses the dialog, so a menu listener must dismiss it
 * itself when needed.
 */
package com.jalnorio.webkit.wtymainframekit.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Menu at the bottom of the screen: a grey title, one row per menu entry and a 取消 row.
 */
public class BottomMenuDialog extends Dialog {

    /**
     * Private so that instances come only from Builder.create.
     */
    private BottomMenuDialog(Context context) {
        super(context);
    }

    public static class Builder {
        private final Context context;
        private String title;
        /**
         * menus and listeners are parallel lists that addMenu keeps the same length, so index i
         * pairs a text with its listener.
         */
        private final List<String> menus = new ArrayList<>();
        private final List<View.OnClickListener> listeners = new ArrayList<>();

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder addMenu(String text, View.OnClickListener listener) {
            menus.add(text);
            listeners.add(listener);
            return this;
        }

        public BottomMenuDialog create() {
            final BottomMenuDialog dialog = new BottomMenuDialog(context);
            // This has to come before setContentView, which the framework requires for window
            // features.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            LinearLayout root = new LinearLayout(context);
            root.setOrientation(LinearLayout.VERTICAL);
            root.setBackgroundColor(Color.parseColor("#EEEEEE"));
            // With no title set, no title row is added and the first menu row keeps its 1 dp top
            // margin.
            if (title != null) {
                TextView titleView = row(title, Color.GRAY, 14);
                root.addView(titleView, rowParams(0));
            }
            for (int i = 0; i < menus.size(); i++) {
                TextView menu = row(menus.get(i), Color.BLACK, 17);
                menu.setOnClickListener(listeners.get(i));
                root.addView(menu, rowParams(1));
            }
            TextView cancel = row("取消", Color.BLACK, 17);
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            // The 8 dp margin leaves a wider grey gap above cancel than the 1 dp gaps between menu
            // rows.
            root.addView(cancel, rowParams(8));
            dialog.setContentView(root);
            Window window = dialog.getWindow();
            if (window != null) {
                // A transparent window background removes the default dialog frame, so the rows
                // reach the screen edges.
                window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                window.setGravity(Gravity.BOTTOM);
                WindowManager.LayoutParams params = window.getAttributes();
                params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                window.setAttributes(params);
            }
            return dialog;
        }

        private TextView row(String text, int color, int sp) {
            TextView textView = new TextView(context);
            textView.setText(text);
            textView.setTextColor(color);
            textView.setTextSize(sp);
            textView.setGravity(Gravity.CENTER);
            textView.setBackgroundColor(Color.WHITE);
            return textView;
        }

        private LinearLayout.LayoutParams rowParams(int topMarginDp) {
            // Height and margin both scale with density but are truncated to int. At density 2.75
            // the 48 dp height becomes 132 px and an 8 dp margin becomes 22 px, while 1 dp becomes
            // 2 px because 2.75 is truncated.
            float density = context.getResources().getDisplayMetrics().density;
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48, context.getResources().getDisplayMetrics()));
            lp.topMargin = (int) (topMarginDp * density);
            return lp;
        }
    }
}
