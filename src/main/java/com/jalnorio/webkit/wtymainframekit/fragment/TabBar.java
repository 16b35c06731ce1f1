/*
 * Builds a bottom tab strip from a parcelable list of tab configs and recolors its cells when the
 * selection changes. onViewCreated reads the list from the arguments and inflates one equal-width
 * cell per entry into a LinearLayout. The container, list, callback and selected indices are
 * static, so every TabBar instance shares them. The indices are numeric strings, and
 * setDefaultSelect must run before the view is created because onViewCreated parses defaultSelect
 * as an int. A click reports the previous and new index to the callback, repaints the cells and
 * records the new index, but only while a callback is set.
 */
package com.jalnorio.webkit.wtymainframekit.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.jalnorio.webkit.baselib.constant.BaseConstants;
import com.jalnorio.webkit.baselib.fragment.BaseFragment;
import com.jalnorio.webkit.wtymainframekit.R;
import com.jalnorio.webkit.wtymainframekit.bean.BasicConfigBean;
import com.jalnorio.wtyvideoplayerkit.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class TabBar extends BaseFragment {
    /**
     * Static callback shared by every TabBar; a click does nothing at all while it is null.
     */
    public static SelectInterFace selectInterFace;
    private static ArrayList<BasicConfigBean> info;
    private static LinearLayout linearLayout;
    /**
     * Kept as numeric strings; Integer.parseInt on either throws NumberFormatException if it is
     * null or not a number.
     */
    private static String defaultSelect;
    private static String lastIndex;

    public static TabBar getInstance(Bundle bundle) {
        TabBar frag = new TabBar();
        if (null != frag) {
            frag.setArguments(bundle);
        }
        return frag;
    }


    @Override
    public int getContentLayout() {
        return R.layout.mo_whatymainframekit_tabbar_view_layout;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The list comes only from the "info" argument, which getInstance supplies. It is stored
        // statically so that setDefaultSelect_ can repaint with it later.
        info = getArguments().getParcelableArrayList("info");
        LogUtil.e("123", "defaultSelect = " + defaultSelect);
        setData(info);
    }

    /**
     * setData(底部按钮初始化)
     */
    public void setData(final List<BasicConfigBean> list) {
        // Cells are appended to whatever children the container already has; nothing is removed
        // first.
        linearLayout = (LinearLayout) rootView.findViewById(R.id.ll_rbtn_contain);
        if (list != null && list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                LogUtil.e("123", "defaultSelect = " + defaultSelect);
                // Copied into a final local so that each click listener keeps its own position.
                final int index = i;
                RelativeLayout contain = (RelativeLayout) LayoutInflater.from(mContext).inflate(R.layout.mo_wtymainframekit_tab_bottom_layout, null);
                final ImageView iv_tab = (ImageView) contain.findViewById(R.id.iv_tab);
                final TextView tv_tab = (TextView) contain.findViewById(R.id.tv_tab);
                // Only the cell whose position equals defaultSelect starts with the selected look;
                // for example, "2" highlights the third cell and loads its select image.
                if (Integer.parseInt(defaultSelect) == i) {
                    // The theme color is applied only in the 7-character "#RRGGBB" form, so
                    // "#FF8800" passes and "#F80" is skipped. When it is skipped, the selected
                    // text keeps the color set in the layout.
                    if (BaseConstants.THEMECOLOR_STRING.startsWith("#") && BaseConstants.THEMECOLOR_STRING.length() == 7)
                        tv_tab.setTextColor(Color.parseColor(BaseConstants.THEMECOLOR_STRING));
                    Glide.with(mContext).load(list.get(i).getSelectIamgeUrl()).into(iv_tab);
                } else {
                    tv_tab.setTextColor(mContext.getResources().getColor(R.color.colorDefult));
                    Glide.with(mContext).load(list.get(i).getImageUrl()).into(iv_tab);
                }
                contain.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (selectInterFace != null) {
                            // The callback runs before the repaint. lastIndex is updated last, so
                            // the next click reports this tab as the previous one; for example,
                            // clicks on 1 and then 3 give select(default,1) and then select(1,3).
                            selectInterFace.select(Integer.parseInt(lastIndex), index);
                            setTabDefult(list, index);
                            lastIndex = String.valueOf(index);
                        }
                    }
                });

                tv_tab.setText(list.get(i).getTabName());

                // A width of 0 with weight 1 splits the strip evenly among all cells.
                LinearLayout.LayoutParams btnlp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
                try {
                    linearLayout.addView(contain, btnlp);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }
    }

    /**
     * 设置选中的tab为主题色,其余tab为默认的状态
     */
    public void setTabDefult(List<BasicConfigBean> list, int select) {
        // Returns early once onDestroyView has cleared the shared container. List entry i is
        // matched to child i, so the list must not be longer than the number of cells.
        if (linearLayout == null) {
            return;
        }
        if (mContext == null) {
            // Falls back to the main activity as the context when this fragment has none, for
            // example when it is called through the static state after a detach.
            mContext=BaseConstants.mainActivity;
        }
        for (int i = 0; i < list.size(); i++) {
            RelativeLayout contain = (RelativeLayout) linearLayout.getChildAt(i);
            TextView tv_tab = (TextView) contain.findViewById(R.id.tv_tab);
            ImageView iv_tab = (ImageView) contain.findViewById(R.id.iv_tab);

            if (i == select) {
                if (BaseConstants.THEMECOLOR_STRING.startsWith("#") && BaseConstants.THEMECOLOR_STRING.length() == 7)
                    tv_tab.setTextColor(Color.parseColor(BaseConstants.THEMECOLOR_STRING));
                Glide.with(mContext).load(list.get(i).getSelectIamgeUrl()).into(iv_tab);
            } else {
                tv_tab.setTextColor(mContext.getResources().getColor(R.color.colorDefult));
                Glide.with(mContext).load(list.get(i).getImageUrl()).into(iv_tab);
            }
        }

    }

    /**
     * Does the same repaint as setTabDefult, with the same early return and context fallback.
     */
    public void setTabDefult_(List<BasicConfigBean> list, int select) {
        if (linearLayout == null) {
            return;
        }
        if (mContext == null) {
            mContext=BaseConstants.mainActivity;
        }
        for (int i = 0; i < list.size(); i++) {
            RelativeLayout contain = (RelativeLayout) linearLayout.getChildAt(i);
            TextView tv_tab = (TextView) contain.findViewById(R.id.tv_tab);
            ImageView iv_tab = (ImageView) contain.findViewById(R.id.iv_tab);

            if (i == select) {
                if (BaseConstants.THEMECOLOR_STRING.startsWith("#") && BaseConstants.THEMECOLOR_STRING.length() == 7)
                    tv_tab.setTextColor(Color.parseColor(BaseConstants.THEMECOLOR_STRING));
                Glide.with(mContext).load(list.get(i).getSelectIamgeUrl()).into(iv_tab);
            } else {
                tv_tab.setTextColor(mContext.getResources().getColor(R.color.colorDefult));
                Glide.with(mContext).load(list.get(i).getImageUrl()).into(iv_tab);
            }
        }

    }


    /**
     * Sets both values so that the first click reports this index as the previous selection.
     */
    public void setDefaultSelect(String index) {
        defaultSelect = index;
        lastIndex = index;
    }

    /**
     * Selects a tab from code with a fixed previous value of 5. For index "1", the callback gets
     * select(5,1), the static list is repainted with tab 1 selected, and lastIndex becomes "1".
     * Nothing is repainted unless a callback is set.
     */
    public void setDefaultSelect_(String index) {
        defaultSelect = index;
        lastIndex = "5";
        if (selectInterFace != null) {
            selectInterFace.select(Integer.parseInt(lastIndex), Integer.parseInt(index));
            setTabDefult(info, Integer.parseInt(index));
            lastIndex = String.valueOf(index);
        }
    }

    public void onClean() {

    }

    @Override
    public void onDestroyView() {
        // Clears the shared container only if it belongs to this fragment's own view, so another
        // instance's live strip is kept.
        if (rootView != null && linearLayout == rootView.findViewById(R.id.ll_rbtn_contain)) {
            linearLayout = null;
        }
        super.onDestroyView();
    }


    public void setSelectInterface(SelectInterFace sle) {
        selectInterFace = sle;
    }


    /**
     * Receives the index that was selected before the click and the index that was just clicked.
     */
    public interface SelectInterFace {
        void select(int lastPosition, int positionNewSelect);
    }
}
