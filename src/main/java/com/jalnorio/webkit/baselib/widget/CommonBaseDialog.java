/*
 * A Dialog whose content layout offers three LinearLayout slots, for a title, a centre and a
 * bottom part, which callers fill with their own layouts. Window helpers set width as a share of
 * the screen, gravity, animation and an x/y offset on the dialog's window. show and dismiss are
 * overridden to do nothing while the owning Activity is finishing, to skip calls that would not
 * change the showing state, and to catch any Throwable.
 */
package com.jalnorio.webkit.baselib.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.jalnorio.webkit.baselib.R;

public class CommonBaseDialog extends Dialog {
    private Window window;//定义一个Window的引用
    private LinearLayout mLLTitleView;//dialog的title
    private LinearLayout mLLCenterView;//dialog的中间布局
    private LinearLayout mLLBottomView;//dialog的底部view

    /**
     * The three slot containers are looked up right after setContentView, so the layout must hold
     * those ids; the add*View methods rely on these fields.
     */
    public CommonBaseDialog(Context context, int theme) {
        super(context, theme);
        setContentView(R.layout.mo_wtybaselibkit_dialog_app);//加载资源
        window = getWindow();//获取Window对象的引用
        mLLTitleView = (LinearLayout) findViewById(R.id.dialog_ll_title_view);
        mLLCenterView = (LinearLayout) findViewById(R.id.dialog_ll_center_view);
        mLLBottomView = (LinearLayout) findViewById(R.id.dialog_ll_bottom_view);
    }

    public CommonBaseDialog(Context context) {
        this(context, R.style.common_dialog);
    }

    /**
     * 传入一个宽度比例来定义这个Dialog的宽度
     *
     * @param act        用来获取屏幕宽度的Activity
     * @param percentage 要设置的宽度比例
     */
    public void setWindowWidth(Activity act, double percentage) {
        // Width becomes display width times percentage, for example 1080 px at 0.8 gives 864 px;
        // height is left as it was.
        Window dialogWindow = this.getWindow();
        WindowManager m = act.getWindowManager();
        Display d = m.getDefaultDisplay();  //为获取屏幕宽、高
        WindowManager.LayoutParams p = dialogWindow.getAttributes();  //获取对话框当前的参数值
        p.width = (int) (d.getWidth() * percentage);    //宽度设置为屏幕宽度乘以比例
        dialogWindow.setAttributes(p);
    }

    /**
     * 用来设置这个Dialog所要居中的位置
     *
     * @param gravityID 居于顶部 传入顶部的int值 前面必加 Gravity.
     */
    public void setViewLocation(int gravityID) {
        //设置Dialog的对齐方式
        window.setGravity(gravityID);
    }

    /**
     * 在进入和退出的时候加入动画
     *
     * @param animationID 传入自己定义的动画
     */
    public void setAnimation(int animationID) {
        //设置动画
        window.setWindowAnimations(animationID);
    }

    /**
     * 设置Dialog的偏移量
     *
     * @param x 传入x偏移量
     * @param y 传入y偏移量
     */
    public void seteEcursion(int x, int y) {
        //若Gravity居于顶部，那么Y>0是往下，Y<0是往上，x>0是往右，X<0是往左，若Gravity居于下部，那么Y>0是往上，Y<0是往下，x>0是往右，X<0是往左
        WindowManager.LayoutParams lp = window.getAttributes();
        // x and y are pixel offsets from the position the window gravity picks.
        lp.x = x;
        lp.y = y;    //设置显示的坐标，默认屏幕居中
        window.setAttributes(lp);
    }

    /**
     * 设置是否可以点击外面消失
     *
     * @param what true 点击外面消失
     */
    public void isCanDismiss(boolean what) {
        //控制点击外面是否消失
        setCanceledOnTouchOutside(what);
    }

    /**
     * 清空title区域并填入指定布局
     *
     * @return 返回一个view
     */
    public View addTitleView(int resId) {
        // inflate with a parent attaches the layout and returns that parent, so the View returned
        // is the title container, not the root of the inflated layout; addCentreView and
        // addBottomView behave the same way.
        mLLTitleView.removeAllViews();//清空子View
        View inflate = getLayoutInflater().inflate(resId, mLLTitleView);
        mLLTitleView.setVisibility(View.VISIBLE);//定义将title设置为显示
        return inflate;
    }

    /**
     * 清空中间区域并填入指定布局
     *
     * @return 返回一个view
     */
    public View addCentreView(int resId) {
        mLLCenterView.removeAllViews();//清空子View
        View inflate = getLayoutInflater().inflate(resId, mLLCenterView);
        mLLCenterView.setVisibility(View.VISIBLE);//将中间布局设置为显示
        return inflate;
    }

    /**
     * 清空底部区域并填入指定布局
     *
     * @param resId 底部的xml的布局文件
     * @return 返回一个view
     */
    public View addBottomView(int resId) {
        mLLBottomView.removeAllViews();//清空子View
        View inflate = getLayoutInflater().inflate(resId, mLLBottomView);
        mLLBottomView.setVisibility(View.VISIBLE);//将底部布局设置为显示
        return inflate;
    }

    @Override
    public void show() {
        try {
            Context c = getContext();
            if (c instanceof Activity && ((Activity) c).isFinishing()) {
                return;
            }
            // A finishing Activity returns before this point; a dialog already showing is left as
            // is.
            if (!isShowing()) {
                super.show();
            }
        }catch(Throwable ex){

            ex.printStackTrace();
        }
    }

    @Override
    public void dismiss() {
        try {
            Context c = getContext();
            // While the Activity is finishing the dialog is not dismissed here; any Throwable from
            // dismissing is dropped without printing.
            if (c instanceof Activity && ((Activity) c).isFinishing()) {
                return;
            }
            if (isShowing()) {
                super.dismiss();
            }
        }catch(Throwable e){

        }
    }
}
