/*
 * Builds a bottom tab bar whose buttons fill a LinearLayout from the inflated layout, with one tab
 * highlighted. setDefaultSelect must be called before setData, because setData parses
 * defaultSelect to pick the tab that starts highlighted, and clicks parse lastIndex. Each click
 * reports the previous and the new index to the registered SelectInterFace, then recolors every
 * tab through setTabDefult and records the new index. The selected tab gets blue text and its
 * selected image; the others get the default color and their normal image, both loaded with Glide.
 */
package com.jalnorio.webkit.wtymainframekit.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.jalnorio.webkit.wtymainframekit.R;
import com.jalnorio.webkit.wtymainframekit.bean.BasicConfigBean;

import java.util.List;

/*
* 自定义底部标签栏
*
* */
public class JalnorioTabBarView extends RelativeLayout {

    public JalnorioTabBarView(Context context) {
        super(context);
        initView(context);
    }

    public JalnorioTabBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public JalnorioTabBarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private Context mContext = null;
    private View mRootView;

    private void initView(Context context) {
        mContext = context;
        if (mRootView == null) {
            final LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            mRootView = inflater.inflate(R.layout.mo_whatymainfrmekit_tabbar_view_layout, this);
        } else {
            ViewGroup parent = (ViewGroup) mRootView.getParent();
            if (parent != null) {
                parent.removeView(mRootView);
            }
        }
    }

    /**
     * Appends one inflated button per list entry to the container; a null or empty list adds
     * nothing, and buttons already there are kept.
     */
    public void setData(final List<BasicConfigBean> list) {
        linearLayout = mRootView.findViewById(R.id.ll_rbtn_contain);
        if (list != null && list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                final int index = i;
                // Inflated with no parent, so the layout params are supplied by hand below.
                RelativeLayout btn = (RelativeLayout) LayoutInflater.from(mContext).inflate(R.layout.mo_wtymainframekit_tab_bottom_layout, null);
                ImageView iv_tab = btn.findViewById(R.id.iv_tab);
                TextView tv_tab = btn.findViewById(R.id.tv_tab);
                if (Integer.parseInt(defaultSelect) == i) {
                    tv_tab.setTextColor(mContext.getResources().getColor(R.color.blue));
                    Glide.with(mContext).load(list.get(i).getSelectIamgeUrl()).into(iv_tab);
                } else {
                    tv_tab.setTextColor(mContext.getResources().getColor(R.color.colorDefult));
                    Glide.with(mContext).load(list.get(i).getImageUrl()).into(iv_tab);
                }
                // Clicks do nothing until a SelectInterFace is set; clicking the current tab again
                // still calls select with equal indices.
                btn.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (selectInterFace != null) {
                            selectInterFace.select(Integer.parseInt(lastIndex), index);
                            setTabDefult(list, index);
                            lastIndex = String.valueOf(index);
                        }
                    }
                });
                tv_tab.setText(list.get(i).getTabName());

                // Zero width with weight 1 splits the bar evenly, e.g. four tabs take a quarter
                // each.
                LinearLayout.LayoutParams btnlp = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
                try {
                    linearLayout.addView(btn, btnlp);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private LinearLayout linearLayout;

    /**
     * Restyles the existing buttons in place by position, so child i must be the button built for
     * list entry i, and the list must be no longer than the child count. setData must already have
     * set linearLayout.
     */
    public void setTabDefult(List<BasicConfigBean> list, int index) {
        //对于item的改变只数据进行更改，没有创建Item
        for (int i = 0; i < list.size(); i++) {
            RelativeLayout contain = (RelativeLayout) linearLayout.getChildAt(i);
            TextView tv_tab = contain.findViewById(R.id.tv_tab);
            ImageView iv_tab = contain.findViewById(R.id.iv_tab);
            if (i == index) {
                tv_tab.setTextColor(getResources().getColor(R.color.blue));
                Glide.with(mContext).load(list.get(i).getSelectIamgeUrl()).into(iv_tab);
            } else {
                tv_tab.setTextColor(mContext.getResources().getColor(R.color.colorDefult));
                Glide.with(mContext).load(list.get(i).getImageUrl()).into(iv_tab);
            }
        }
    }

    private String defaultSelect;
    private String lastIndex;

    /**
     * Sets both fields so that the first click reports this index as the previous position; the
     * value must parse as an int.
     */
    public void setDefaultSelect(String index) {
        this.defaultSelect = index;
        this.lastIndex = index;
    }

    public interface SelectInterFace {
        void select(int lastPosition, int position);
    }

    public SelectInterFace selectInterFace;

    public void setSelectInterface(SelectInterFace selectInterFace1) {
        this.selectInterFace = selectInterFace1;
    }
}
