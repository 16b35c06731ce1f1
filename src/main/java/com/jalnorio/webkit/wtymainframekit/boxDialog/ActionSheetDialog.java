/*
 * Builds a bottom sheet entirely in code. builder() creates a title, an item container and a 取消
 * row inside a Dialog pinned to the bottom at full width. addSheetItem only records items, and
 * show() turns the recorded items into rows before showing the dialog. builder() must run before
 * setTitle, setCancelable, setCanceledOnTouchOutside or show, because those use the views and the
 * Dialog it creates. Every row, 取消 included, dismisses the dialog on tap.
 */
package com.jalnorio.webkit.wtymainframekit.boxDialog;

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
 * Sheet of choices sliding from the bottom, with a 取消 row below them.
 */
public class ActionSheetDialog {
    private Context context;
    private Dialog dialog;
    private LinearLayout lLayout_content;
    private boolean showTitle = false;
    private TextView txt_title;
    /**
     * Created by the first addSheetItem; if it stays null, show() displays only the title area and
     * 取消.
     */
    private List<SheetItem> sheetItemList;

    public ActionSheetDialog(Context context) {
        this.context = context;
    }

    public ActionSheetDialog builder() {
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        // The grey root shows through the 8 dp gap above 取消 and acts as a separator.
        root.setBackgroundColor(Color.parseColor("#EEEEEE"));
        txt_title = new TextView(context);
        txt_title.setGravity(Gravity.CENTER);
        txt_title.setPadding(0, dp(12), 0, dp(12));
        txt_title.setVisibility(View.GONE);
        root.addView(txt_title);
        lLayout_content = new LinearLayout(context);
        lLayout_content.setOrientation(LinearLayout.VERTICAL);
        root.addView(lLayout_content);
        TextView txt_cancel = newRow("取消", Color.BLACK);
        // Rows are 48 dp tall, and the top margin opens the gap between the items and 取消.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(48));
        lp.topMargin = dp(8);
        root.addView(txt_cancel, lp);
        txt_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // dialog is assigned a few lines below, before any click can reach this listener.
                dialog.dismiss();
            }
        });

        dialog = new Dialog(context);
        // Must come before setContentView, because window features are fixed once content is set.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(root);
        Window dialogWindow = dialog.getWindow();
        if (dialogWindow != null) {
            // The transparent window background removes the default dialog frame, so the sheet
            // reaches the screen edges.
            dialogWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // START|BOTTOM with x and y at 0 and a MATCH_PARENT width anchors the sheet to the
            // bottom across the full width.
            dialogWindow.setGravity(Gravity.START | Gravity.BOTTOM);
            WindowManager.LayoutParams params = dialogWindow.getAttributes();
            params.x = 0;
            params.y = 0;
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            dialogWindow.setAttributes(params);
        }
        return this;
    }

    public ActionSheetDialog setTitle(String title) {
        showTitle = true;
        txt_title.setVisibility(View.VISIBLE);
        txt_title.setText(title);
        return this;
    }

    public ActionSheetDialog setCancelable(boolean cancel) {
        dialog.setCancelable(cancel);
        return this;
    }

    public ActionSheetDialog setCanceledOnTouchOutside(boolean cancel) {
        dialog.setCanceledOnTouchOutside(cancel);
        return this;
    }

    /**
     * Adds a choice; its listener gets the 1-based index of the row.
     */
    public ActionSheetDialog addSheetItem(String strItem, SheetItemColor color, OnSheetItemClickListener listener) {
        if (sheetItemList == null) {
            sheetItemList = new ArrayList<>();
        }
        sheetItemList.add(new SheetItem(strItem, color, listener));
        return this;
    }

    private void setSheetItems() {
        if (sheetItemList == null || sheetItemList.isEmpty()) {
            return;
        }
        // The loop runs from 1 to size, so the index is 1-based: the first item reports 1, and
        // item i is read from list position i - 1.
        for (int i = 1; i <= sheetItemList.size(); i++) {
            final int index = i;
            final SheetItem sheetItem = sheetItemList.get(i - 1);
            // Items added without a color use Blue.
            SheetItemColor color = sheetItem.color == null ? SheetItemColor.Blue : sheetItem.color;
            TextView textView = newRow(sheetItem.name, Color.parseColor(color.getName()));
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (sheetItem.itemClickListener != null) {
                        // The listener runs before dismiss; an item with a null listener still
                        // closes the sheet.
                        sheetItem.itemClickListener.onClick(index);
                    }
                    dialog.dismiss();
                }
            });
            lLayout_content.addView(textView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(48)));
        }
    }

    public void show() {
        // Rows are built here, so every item added after builder() and before show() appears.
        setSheetItems();
        dialog.show();
    }

    private TextView newRow(String text, int color) {
        TextView textView = new TextView(context);
        textView.setText(text);
        // Size is in sp, the TextView default unit.
        textView.setTextSize(18);
        textView.setGravity(Gravity.CENTER);
        textView.setTextColor(color);
        textView.setBackgroundColor(Color.WHITE);
        return textView;
    }

    private int dp(int value) {
        // Converts dp to px with the display density and truncates: 9 dp at density 2.75 gives
        // 24.75, stored as 24.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, context.getResources().getDisplayMetrics());
    }

    public interface OnSheetItemClickListener {
        void onClick(int which);
    }

    private static class SheetItem {
        String name;
        OnSheetItemClickListener itemClickListener;
        SheetItemColor color;

        SheetItem(String name, SheetItemColor color, OnSheetItemClickListener itemClickListener) {
            this.name = name;
            this.color = color;
            this.itemClickListener = itemClickListener;
        }
    }

    public enum SheetItemColor {
        /**
         * Each constant carries a hex color string, which setSheetItems parses with
         * Color.parseColor.
         */
        Blue("#037BFF"), Red("#FD4A2E");

        private String name;

        SheetItemColor(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }
}
