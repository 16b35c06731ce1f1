/*
 * Shows the list of downloads still in progress, with an edit mode for selecting and deleting
 * entries and a bar showing downloaded size against free storage. onCreate installs a static
 * handler, builds the views and asks DownloadingListModel for the list, and the model reports back
 * through updateView or emptyUpdateView. MyHandler handles three codes: 0 reloads the list, 1
 * redraws the storage bar and re-posts itself every 2 seconds outside edit mode, and 2 syncs the
 * delete button and select-all label with the adapter's selection. Leaving edit mode restarts that
 * loop and posts codes 0 and 1 to DownLoadCenterActivity's static handler.
 */
package com.jalnorio.webkit.wtymainframekit.downloadresourse.activity;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalnorio.webkit.baselib.activity.BaseActivity;
import com.jalnorio.webkit.baselib.constant.BaseConstants;
import com.jalnorio.webkit.baselib.i.ControllerInterface;
import com.jalnorio.webkit.baselib.utils.AndroidLiuHaiUtils;
import com.jalnorio.webkit.baselib.utils.AppUtils;
import com.jalnorio.webkit.baselib.utils.BaseTools;
import com.jalnorio.webkit.wtymainframekit.R;
import com.jalnorio.webkit.wtymainframekit.downloadresourse.activity.adapter.DownloadingListAdapter;
import com.jalnorio.webkit.wtymainframekit.downloadresourse.activity.model.DownloadingListModel;
import com.jalnorio.wtyvideoplayerkit.quantity.VideoConfig;
import com.jalnorio.webkit.wtymainframekit.downloadresourse.util.FileUtil;
import com.jalnorio.wtyvideoplayerkit.utils.MCResolution;
import com.jalnorio.webkit.baselib.utils.SharedPreferencesUtil;

import java.lang.ref.WeakReference;

public class DownloadingActivity extends BaseActivity implements ControllerInterface, View.OnClickListener {

    /**
     * Public and static so other classes can post codes 0, 1 and 2 to it; each onCreate replaces
     * it with a handler bound to the newest instance.
     */
    public static Handler mHandler;//更新界面的handler
    private DownloadingListAdapter mAdapter;
    /**
     * The model holds downLoadingList, which updateView, emptyUpdateView and the delete path all
     * hand to the adapter.
     */
    private DownloadingListModel model = new DownloadingListModel(this);
    private RecyclerView mRecyclerView;
    private Toolbar mToolBar;
    private ImageView mToolBar_back;
    private ImageView mToolBar_finish;
    private TextView mToolBar_title;
    private ImageView mToolBar_more;
    private TextView mToolBar_edit;
    private View mToolBar_Top;
    private TextView mTv_allcheck;
    private TextView mTv_delete;
    private RelativeLayout mRl_empty, mRl_downloading, mSpace_layout;
    private LinearLayout mll_bottom;
    private TextView sdcard_space;
    private ImageView used_img;
    /**
     * True only while edit mode is on; MyHandler reads it to decide whether code 1 re-posts
     * itself.
     */
    private boolean isShowAllCheckBox = false;
    private TextView tv_loading;

    @Override
    public void onCreate() {
        // Must be assigned before onResume and hideEdite post to it.
        mHandler = new MyHandler(this);
        // Read before initEvent because initEvent checks this value to tint the toolbar.
        VideoConfig.THEMECOLOR_STRING = SharedPreferencesUtil.getStringData(this, "THEMECOLOR", "");
        initView();
        initEvent();
        // The result arrives asynchronously via the ControllerInterface callbacks rather than as a
        // return value.
        model.getDownloadingList(null, this);
    }

    @Override
    public int setRootLayoutId() {
        return R.layout.mo_wtymainframekit_download_activity_layout;
    }

    @Override
    protected void onResume() {

        super.onResume();
        // This starts the storage refresh loop, which is handled as message 1 in MyHandler. Each
        // resume replaces any pending message 1, and the loop is only stopped by onDestroy or by
        // entering edit mode.
        mHandler.removeMessages(1);
        mHandler.sendEmptyMessageDelayed(1, 1 * 1000);//进入页面后开启定时更新界面
    }

    private void initView() {

        mToolBar = (Toolbar) findViewById(R.id.toolbar);
        mToolBar_back = (ImageView) findViewById(R.id.iv_back);
        mToolBar_finish = (ImageView) findViewById(R.id.iv_finish);
        mToolBar_title = (TextView) findViewById(R.id.toolbar_title);
        mToolBar_more = (ImageView) findViewById(R.id.iv_more);
        mToolBar_edit = (TextView) findViewById(R.id.edit_more);
        mToolBar_Top = findViewById(R.id.top);
        mTv_allcheck = (TextView) findViewById(R.id.tv_allCheck);
        mTv_delete = (TextView) findViewById(R.id.tv_delete);
        tv_loading = (TextView) findViewById(R.id.tv_loading);
        mRl_downloading = (RelativeLayout) findViewById(R.id.rl_downloading);
        mRl_empty = (RelativeLayout) findViewById(R.id.rl_empty);
        mSpace_layout = (RelativeLayout) findViewById(R.id.space_layout);
        mll_bottom = (LinearLayout) findViewById(R.id.ll_download_bottom);
        used_img = (ImageView) findViewById(R.id.used_img);
        sdcard_space = (TextView) findViewById(R.id.sdcard_space);

        mRecyclerView = (RecyclerView) findViewById(R.id.recyclerView);

        //设置RecyclerView
        LinearLayoutManager ln = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        mRecyclerView.setLayoutManager(ln);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());//先默认设置动画效果
        //设置适配器
        mAdapter = new DownloadingListAdapter(this);
        mRecyclerView.setAdapter(mAdapter);
    }

    private void initEvent() {
        // Draws the storage bar once at once; the periodic refresh starts only in onResume.
        showSdCardSpace();

        mToolBar_title.setText("正在缓存");
        mToolBar_finish.setVisibility(View.GONE);
        mToolBar_more.setVisibility(View.GONE);
        mToolBar_edit.setVisibility(View.GONE);
        mRl_downloading.setVisibility(View.GONE);

        // Only the #RRGGBB form is accepted: "#3F51B5" has length 7 and passes, while "#FF3F51B5"
        // has length 9 and leaves the layout colours in place; with a theme colour the usage bar
        // is also hidden.
        if (VideoConfig.THEMECOLOR_STRING.startsWith("#") && VideoConfig.THEMECOLOR_STRING.length() == 7) {
            mToolBar.setBackgroundColor(Color.parseColor(VideoConfig.THEMECOLOR_STRING));
            used_img.setBackgroundColor(Color.parseColor(VideoConfig.THEMECOLOR_STRING));
            used_img.setVisibility(View.GONE);
        }
        // The navigation colour tints the title, the edit label and a recoloured back icon, under
        // the same seven-character rule.
        if (!TextUtils.isEmpty(BaseConstants.NAVATTRIBUTE_COLOR_STRING) && BaseConstants.NAVATTRIBUTE_COLOR_STRING.startsWith("#") && BaseConstants.NAVATTRIBUTE_COLOR_STRING.length() == 7) {
            mToolBar_title.setTextColor(Color.parseColor(BaseConstants.NAVATTRIBUTE_COLOR_STRING));
            mToolBar_edit.setTextColor(Color.parseColor(BaseConstants.NAVATTRIBUTE_COLOR_STRING));
            Drawable toolbarUp = BaseTools.getInstance().getAlphaBitmap(this, "mo_new_back", BaseConstants.NAVATTRIBUTE_COLOR_STRING);
            mToolBar_back.setImageDrawable(toolbarUp);
        }
        ViewGroup.LayoutParams params = mToolBar.getLayoutParams();
        // Toolbar height is 44dp plus the notch height, and the top spacer below is set to exactly
        // the notch height, so the title row stays clear of the cutout.
        params.height = AppUtils.dp2px(BaseConstants.mainActivity, 44) + AndroidLiuHaiUtils.getNotchScreenHeight(BaseConstants.mainActivity);
        mToolBar.setLayoutParams(params);
        ViewGroup.LayoutParams layoutParams = mToolBar_Top.getLayoutParams();
        layoutParams.height = AndroidLiuHaiUtils.getNotchScreenHeight(BaseConstants.mainActivity);
        mToolBar_Top.setLayoutParams(layoutParams);

        mToolBar_back.setOnClickListener(this); //返回
        mToolBar_edit.setOnClickListener(this); //编辑
        mTv_allcheck.setOnClickListener(this);    //全选
        mTv_delete.setOnClickListener(this);        //删除

    }

    @Override
    public void onClick(View v) {

        // Separate ifs instead of else-if; a view has one id, so at most one branch runs.
        int id = v.getId();
        if (id == R.id.iv_back) {
            finish();
        }
        if (id == R.id.edit_more) {
            // The mode is keyed on the label text, so changing these strings changes behaviour;
            // entering edit mode sets the flag that stops the next code 1 from re-posting.
            if (mToolBar_edit.getText().equals("编辑")) {
                mAdapter.isShowAllCheckBox(true);
                mll_bottom.setVisibility(View.VISIBLE);
                mToolBar_edit.setText("取消");
                isShowAllCheckBox = true;
            } else {
                hideEdite();
            }
        }
        if (id == R.id.tv_allCheck) {
            // Toggled by label text as well; code 2 in MyHandler also rewrites this label when the
            // selection changes.
            if (mTv_allcheck.getText().equals("全选")) {
                mAdapter.checkAllCheckBox(true);
                mTv_allcheck.setText("取消全选");
            } else {
                mAdapter.checkAllCheckBox(false);
                mTv_allcheck.setText("全选");
            }
        }
        if (id == R.id.tv_delete) {
            // Deletes only when the adapter reports at least one selected item, then reloads the
            // adapter from the model's list after deleteAll.
            if (mAdapter.getDeleteSize() > 0) {
                model.deleteAll();
                mAdapter.setData(model.downLoadingList);
                hideEdite();
            } else {
                Toast.makeText(this, "请先选择要删除的资源", Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void updateView() {
        // Called by the model when the list has entries: hides the empty placeholder and offers
        // the edit button.
        mAdapter.setData(model.downLoadingList);
        mRl_empty.setVisibility(View.GONE);
        mToolBar_edit.setVisibility(View.VISIBLE);
    }

    @Override
    public void netErrorUpdateView() {

    }

    @Override
    public void emptyUpdateView() {
        // Also hides the bottom bar, so its selection controls disappear once the list becomes
        // empty.
        mAdapter.setData(model.downLoadingList);
        mRl_empty.setVisibility(View.VISIBLE);
        mToolBar_edit.setVisibility(View.GONE);
        mll_bottom.setVisibility(View.GONE);
    }

    /**
     * Leaves edit mode: hides the checkboxes and restarts the storage loop one second later, since
     * edit mode let it lapse.
     */
    private void hideEdite() {
        mll_bottom.setVisibility(View.GONE);
        mAdapter.isShowAllCheckBox(false);
        isShowAllCheckBox = false;
        mToolBar_edit.setText("编辑");
        mHandler.removeMessages(1);
        mHandler.sendEmptyMessageDelayed(1,1000);
        // Relies on DownLoadCenterActivity having created its static handler; its code 0 refreshes
        // the downloaded list and code 1 its header.
        DownLoadCenterActivity.mHandler.sendEmptyMessage(0);//通知 已缓存界面 更新
		DownLoadCenterActivity.mHandler.sendEmptyMessage(1);//通知 头部界面更新
    }

    private void showSdCardSpace() {
        long allSdSpace = 0;
        long availDGSpace = 0;
        // With two storage cards the sizes come from the configured download path; otherwise from
        // primary external storage.
        if (FileUtil.isTwoSdcard(this)) {
            allSdSpace = FileUtil.getAllSDSize(FileUtil.getDownloadSDcardPath(this));
            availDGSpace = FileUtil.getAvailaleSDSize(FileUtil.getDownloadSDcardPath(this));
        } else {
            allSdSpace = FileUtil.getAllSDSize(Environment.getExternalStorageDirectory().getPath());
            availDGSpace = FileUtil.getAvailaleSDSize(Environment.getExternalStorageDirectory().getPath());
        }
        try {
            // The text shows downloaded size and free space; when isAvaiableSpace is false it
            // gains a warning prefix and the background turns red.
            if (FileUtil.isAvaiableSpace()) {
                sdcard_space.setText(getString(R.string.space_format,
                        FileUtil.FormetFileSize(model.getDownLoadedSize()),
                        FileUtil.FormetFileSize(availDGSpace)));
                mSpace_layout.setBackgroundColor(getResources().getColor(R.color.sdcard_space_bg_color));
            } else {
                sdcard_space.setText("空间容量不足,   " + getString(R.string.space_format,
                        FileUtil.FormetFileSize(model.getDownLoadedSize()),
                        FileUtil.FormetFileSize(availDGSpace)));
                mSpace_layout.setBackgroundColor(getResources().getColor(R.color.colorRed));
            }
            ViewGroup.LayoutParams layoutParams = used_img.getLayoutParams();
            // The bar width is screen width times the used share: a 1080 px screen with 64 GB
            // total and 16 GB free gives 1080 × 48 / 64 = 810 px.
            layoutParams.width = (int) (MCResolution.getInstance(this).getDevWidth(this) * (allSdSpace - availDGSpace) / allSdSpace);
            used_img.setLayoutParams(layoutParams);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Any key press while the bottom bar is visible clears every selection and leaves edit
        // mode instead of reaching the default handling.
        if (mll_bottom.getVisibility() == View.VISIBLE) {
            mAdapter.checkAllCheckBox(false);
            hideEdite();
            return true;
        } else
            return super.onKeyDown(keyCode, event);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dropping pending codes 0 and 1 keeps the reload and the storage loop from running after
        // the activity is gone.
        mHandler.removeMessages(0);
        mHandler.removeMessages(1);
    }

    /**
     * handleMessage works on the enclosing activity's fields directly and dispatches on msg.what.
     */
    class MyHandler extends Handler {
        WeakReference<DownloadingActivity> mActivity;

        public MyHandler(DownloadingActivity activity) {
            mActivity = new WeakReference<DownloadingActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {

            if (msg.what == 0) {
                // Refetches the list; the model answers through updateView or emptyUpdateView.
                model.getDownloadingList(null, DownloadingActivity.this);
            }

            //非编辑状态下每2秒循环更新一次存储空间
            if (msg.what == 1) {
                showSdCardSpace();
                // While edit mode is on the loop is not re-posted; hideEdite starts it again.
                if (!isShowAllCheckBox)
                    mHandler.sendEmptyMessageDelayed(1, 2000);
            } else if (msg.what == 2) {

                // With 3 items selected the button reads "删除(3)" in red and is clickable; with
                // none, its listener is removed so taps do nothing, and the select-all label
                // follows isAllCheckBox.
                if (mAdapter.getDeleteSize() > 0) {
                    mTv_delete.setText("删除(" + mAdapter.getDeleteSize() + ")");
                    mTv_delete.setTextColor(getResources().getColor(R.color.colorRed));
                    mTv_delete.setOnClickListener(DownloadingActivity.this);
                    if (mAdapter.isAllCheckBox())
                        mTv_allcheck.setText("取消全选");
                    else mTv_allcheck.setText("全选");
                } else {
                    mTv_delete.setText("删除");
                    mTv_delete.setTextColor(getResources().getColor(R.color.colorDefult));
                    mTv_delete.setOnClickListener(null);
                }
            }
        }
    }
}
