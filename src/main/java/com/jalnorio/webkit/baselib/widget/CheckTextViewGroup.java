/*
 * A group of CheckTextViews built from a string array, laid out in rows of up to seven, in
 * single-choice or multi-choice mode. setChooseModelAndContent stores the mode and titles and
 * rebuilds the views. Each item's click handler changes checked states, then reports the joined
 * texts of all checked items to the registered CheckedListener. The list of CheckTextViews is the
 * state that resetCheckTextView and getCheckResult walk, in the order the items were added.
 */
package com.jalnorio.webkit.baselib.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.jalnorio.webkit.baselib.R;
import com.jalnorio.webkit.baselib.utils.DisplayUtils;

import java.util.ArrayList;
import java.util.List;

public class CheckTextViewGroup extends RelativeLayout {

    private Context mContext;//上下文对象
    private View mRootView;//根视图
    private LinearLayout mLlCheckTextView; //单选按钮容器
    private LayoutInflater mLayoutInflater; //填充布局器
    private boolean singleSelection; //单选还是多选
    private String[] content;//单选按钮标题内容

    private CheckedListener controllerListener;//回调监听
    private List<CheckTextView> checkTextViewContainer = new ArrayList<>(); //单选按钮集合

    public CheckTextViewGroup(Context context) {
        super(context);
        initGroup(context);
    }

    public CheckTextViewGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        initGroup(context);
    }

    public CheckTextViewGroup(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initGroup(context);
    }

    /**
     * Inflates the group layout with this view as parent and keeps the LinearLayout that
     * updateLayout fills with rows.
     */
    private void initGroup(Context context) {
        mContext = context;
        mLayoutInflater = LayoutInflater.from(getContext());
        mRootView = mLayoutInflater.inflate(R.layout.mo_wtybaselibkit_checkgroup_layout, this);
        mLlCheckTextView = (LinearLayout) mRootView.findViewById(R.id.ll_checkTextView);
    }

    public void setChooseModelAndContent(boolean isSingle, String[] contents) {
        singleSelection = isSingle;
        content = contents;
        updateLayout();
    }

    /**
     * 显示单选按钮
     */
    public void updateLayout() {
        // Rebuilds from scratch: the item list and all rows are cleared, so checked states from an
        // earlier build are lost. If content is still null, content.length throws, the catch
        // prints it, and only the empty first row remains.
        try {
            checkTextViewContainer.clear();
            mLlCheckTextView.removeAllViews();
            int col = 0;
            LinearLayout rowLayout = new LinearLayout(mContext);
            rowLayout.setOrientation(LinearLayout.HORIZONTAL);
            rowLayout.setWeightSum(5);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                    LayoutParams.WRAP_CONTENT);
            LinearLayout.LayoutParams btnlp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT);
            lp.setMargins(0, DisplayUtils.dp2px(mContext, 15), 0, 0);
            btnlp.setMargins(DisplayUtils.dp2px(mContext, 20), 0, 0, 0);
            mLlCheckTextView.addView(rowLayout, lp);
            // Items fill a row until col reaches 7, then a new row starts; for example 10 titles
            // give a row of 7 and a row of 3. Every row gets the 15 dp top margin from lp and
            // every item a 20 dp left margin.
            for (int i = 0; i < content.length; i++) {
                if (col == 7) {
                    col = 0;
                    rowLayout = new LinearLayout(mContext);
                    rowLayout.setOrientation(LinearLayout.HORIZONTAL);
                    mLlCheckTextView.addView(rowLayout, lp);
                }
                if (col < 7) {
                    LinearLayout checkTextView_layout = (LinearLayout) mLayoutInflater.inflate(R.layout.mo_wtybaselibkit_checktextview_layout,
                            null);
                    rowLayout.addView(checkTextView_layout, btnlp);
                    col++;
                    final CheckTextView checkTextView = (CheckTextView) checkTextView_layout.findViewById(R.id.checkTextView);
                    checkTextView.setText(content[i]);
                    checkTextViewContainer.add(checkTextView);
                    checkTextView.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // In single mode all items are unchecked before the toggle, so
                            // clicking the item that is already checked leaves it checked instead
                            // of clearing the choice.
                            if (singleSelection) {
                                resetCheckTextView();
                                checkTextView.toggle();
                            } else {
                                checkTextView.toggle();
                            }
                            if (controllerListener != null) {
                                // With nothing checked the listener gets false and an empty
                                // string.
                                String checkResult = getCheckResult();
                                controllerListener.commitResult(!TextUtils.isEmpty(checkResult), checkResult);

                            }
                        }
                    });
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 重置所有按钮
     */
    public void resetCheckTextView() {
        if (checkTextViewContainer.size() > 0) {
            for (int i = 0; i < checkTextViewContainer.size(); i++) {
                checkTextViewContainer.get(i).setChecked(false);
            }
        }
    }

    /**
     * @return 返回"|"分割的答案结果
     */
    public String getCheckResult() {
        // Joins the texts of checked items in list order with "|"; for example items A and C
        // checked give A|C.
        String result = "";
        if (checkTextViewContainer.size() > 0) {
            for (int i = 0; i < checkTextViewContainer.size(); i++) {
                if (checkTextViewContainer.get(i).isChecked()) {
                    if (!TextUtils.isEmpty(result)) {
                        result += "|";
                    }
                    result += checkTextViewContainer.get(i).getText();
                }
            }
        }
        return result;
    }

    public void setCheckedListener(CheckedListener checkedListener) {
        controllerListener = checkedListener;
    }

    public interface CheckedListener {
        void commitResult(boolean isNotEmpty, String checkResult);
    }
}
