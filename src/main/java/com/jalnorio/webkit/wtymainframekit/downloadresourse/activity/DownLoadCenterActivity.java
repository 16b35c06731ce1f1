/*
 * Shows the offline center: finished downloads grouped into video, document and other sections, a
 * banner counting files still downloading, and an edit mode for selecting and deleting items.
 * DownLoadListModel holds the data and reports back through this activity's ControllerInterface
 * methods, updateView for a non-empty list and emptyUpdateView otherwise. The static mHandler
 * serializes UI refreshes: message 0 updates the downloading banner, 1 reloads the list, and 2
 * updates the delete button and select-all label. onResume posts 0 and 1, hideEdite schedules a
 * delayed 1, and onPause clears all three.
 */
package com.jalnorio.webkit.wtymainframekit.downloadresourse.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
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

import com.jalnorio.download.DownloadTask;
import com.jalnorio.webkit.baselib.activity.BaseActivity;
import com.jalnorio.webkit.baselib.constant.BaseConstants;
import com.jalnorio.webkit.baselib.i.ControllerInterface;
import com.jalnorio.webkit.baselib.utils.AndroidLiuHaiUtils;
import com.jalnorio.webkit.baselib.utils.AppUtils;
import com.jalnorio.webkit.baselib.utils.BaseTools;
import com.jalnorio.webkit.wtymainframekit.R;
import com.jalnorio.webkit.wtymainframekit.downloadresourse.activity.adapter.DownLoadCenterAdapter;
import com.jalnorio.webkit.wtymainframekit.downloadresourse.activity.model.DownLoadListModel;
import com.jalnorio.webkit.wtymainframekit.downloadresourse.download.base.MCDownloadHelper;
import com.jalnorio.wtyvideoplayerkit.quantity.VideoConfig;
import com.jalnorio.webkit.wtymainframekit.downloadresourse.util.FileUtil;
import com.jalnorio.webkit.baselib.utils.SharedPreferencesUtil;
import com.jalnorio.webkit.wtymainframekit.utils.Tools;

import java.lang.ref.WeakReference;

public class DownLoadCenterActivity extends BaseActivity implements View.OnClickListener, ControllerInterface{

    private ImageView mToolBar_back;

    private Toolbar mToolBar;
    private TextView mToolBar_edit;
    // 删除
    private TextView mTv_delete;
    //全选
    private TextView mTv_allcheck;
    //正在下载logo
    private TextView tv_loading;
    //嵌入容器
    private RelativeLayout space_layout;

    private LinearLayout mll_bottom;

    private DownLoadCenterAdapter mAdapter;

    private RecyclerView mRecyclerView;

    /**
     * Mirrors whether the adapter currently shows its selection check boxes; set together with
     * mll_bottom's visibility.
     */
    private boolean isShowAllCheckBox;

    private Context mContext;



    private ImageView mToolBar_finish;
    //toolbar插件
    private TextView mToolBar_title;
    //使用存储空间
    private ImageView used_img;

    private ImageView mToolBar_more;

    private RelativeLayout mRl_empty;
    private View mToolBar_Top;
    private RelativeLayout mRl_downloading;
    private int downloadingSize = 0;

    /**
     * Public and static so it can be reached without an activity reference; each onCreate replaces
     * it, so it always targets the most recently created instance.
     */
    public static Handler mHandler;
    /**
     * Built with this activity as its ControllerInterface, so the model's results come back to
     * updateView or emptyUpdateView.
     */
    DownLoadListModel listModel = new DownLoadListModel(this);

    @Override
    public void onCreate() {
        mContext = this;
        // Must be created before onResume, which posts to it unconditionally.
        mHandler = new MyHandler(this);
        // Read before initEvent, which tints the toolbar from this value.
        VideoConfig.THEMECOLOR_STRING = SharedPreferencesUtil.getStringData(this, "THEMECOLOR", null);

        initView();
        initEvent();
        // First load; onResume triggers another through message 1.
        listModel.getAllDownloadCourse(null, this);
    }

    @Override
    public int setRootLayoutId() {
        return R.layout.mo_wtymainframekit_download_activity_layout;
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
        mll_bottom = (LinearLayout) findViewById(R.id.ll_download_bottom);
        space_layout = (RelativeLayout) findViewById(R.id.space_layout);
        used_img = (ImageView) findViewById(R.id.used_img);
        mRecyclerView = (RecyclerView) findViewById(R.id.recyclerView);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        mRecyclerView.setLayoutManager(linearLayoutManager);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mAdapter = new DownLoadCenterAdapter(this);

        mRecyclerView.setAdapter(mAdapter);

    }

    private void initEvent() {
        mToolBar_title.setText("离线中心");
        mToolBar_finish.setVisibility(View.GONE);
        mToolBar_edit.setVisibility(View.GONE);
        mToolBar_more.setVisibility(View.GONE);

        space_layout.setVisibility(View.GONE);
        mRl_downloading.setVisibility(View.GONE);
        tv_loading.setVisibility(View.GONE);
        // Only the "#RRGGBB" form is accepted: "#1E90FF" passes, while "#FFF" or "#801E90FF" fail
        // the length check and leave the default background.
        if (null != VideoConfig.THEMECOLOR_STRING) {
            if (VideoConfig.THEMECOLOR_STRING.startsWith("#") && VideoConfig.THEMECOLOR_STRING.length() == 7) {
                mToolBar.setBackgroundColor(Color.parseColor(VideoConfig.THEMECOLOR_STRING));
            }
        }
        if (!TextUtils.isEmpty(BaseConstants.NAVATTRIBUTE_COLOR_STRING)) {
            if (BaseConstants.NAVATTRIBUTE_COLOR_STRING.startsWith("#") && BaseConstants.NAVATTRIBUTE_COLOR_STRING.length() == 7) {
                mToolBar_title.setTextColor(Color.parseColor(BaseConstants.NAVATTRIBUTE_COLOR_STRING));
                mToolBar_edit.setTextColor(Color.parseColor(BaseConstants.NAVATTRIBUTE_COLOR_STRING));
                mToolBar_back.setImageDrawable(BaseTools.getInstance().getAlphaBitmap(this, "mo_new_back", BaseConstants.NAVATTRIBUTE_COLOR_STRING));
            }
        }
        ViewGroup.LayoutParams params = (ViewGroup.LayoutParams) mToolBar.getLayoutParams();
        // Toolbar height is 44dp plus the notch height; for example, 132 px for 44dp at density 3
        // plus an 80 px notch gives 212 px.
        params.height = AppUtils.dp2px(BaseConstants.mainActivity, 44) + AndroidLiuHaiUtils.getNotchScreenHeight(BaseConstants.mainActivity);
        mToolBar.setLayoutParams(params);
        ViewGroup.LayoutParams layoutParams = mToolBar_Top.getLayoutParams();
        // The top spacer takes exactly the notch height so the toolbar content sits below the
        // cutout.
        layoutParams.height = AndroidLiuHaiUtils.getNotchScreenHeight(BaseConstants.mainActivity);
        mToolBar_Top.setLayoutParams(layoutParams);


        // 删除字体默认颜色
        mTv_delete.setTextColor(getResources().getColor(R.color.colorDefult));

        mToolBar_back.setOnClickListener(this);
        mToolBar_edit.setOnClickListener(this);
        mTv_allcheck.setOnClickListener(this);
        // Delete starts grey with no listener; message 2 enables it once at least one item is
        // selected.
        mTv_delete.setOnClickListener(null);
        tv_loading.setOnClickListener(this);

        mAdapter.setOnItemClickListener(new DownLoadCenterAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int postion) {
                // Rows are laid out as a video header, the videos, a doc header, the docs, an
                // other header, then the others. With 3 videos and videotitle 1, positions 1 to 3
                // map to videoList indexes 0 to 2 through postion-1.
                if(mAdapter.videoList.size()>0&&postion>0&&postion<mAdapter.videoList.size()+mAdapter.videotitle){
                    DownloadTask downloadTask = MCDownloadHelper.getInstance().
                            getDownloadTaskById(mAdapter.videoList.get(postion-1).getTaskId());
                    // Builds a script that calls WTYVideoPlayerKit.downloadResourcesKit; each
                    // value is escaped because it is placed inside a single-quoted JavaScript
                    // string.
                    String msg = "(function (p){var o=api.require(\"WTYVideoPlayerKit\");if(!o){return}o.downloadResourcesKit(p)}).call(this, " +
                            "{\"task_info\":'"+DownloadDetailActivity.escapeJsString(mAdapter.videoList.get(postion-1).getTaskId())+"'," +
                            "\"courseId_info\":'"+DownloadDetailActivity.escapeJsString(mAdapter.videoList.get(postion-1).getCourseId())+"'," +
                            "\"sectionId_info\":'"+DownloadDetailActivity.escapeJsString(mAdapter.videoList.get(postion-1).getSectionId())+"'," +
                            "\"title_info\":'"+DownloadDetailActivity.escapeJsString(mAdapter.videoList.get(postion-1).getCourseName())+"'});";
                    Bundle bundle = new Bundle();
                    bundle.putString("param",msg);
                    // Stored in shared static state before the controller call, so the handler of
                    // action 10100 can pick up the selected task.
                    BaseConstants.downloadTask = downloadTask;
                    Tools.getInstance().listener.onController(10100,bundle);
                }else if(mAdapter.docList.size()>0&&postion>mAdapter.videoList.size()+mAdapter.videotitle&&postion<mAdapter.videoList.size()+mAdapter.docList.size()+mAdapter.videotitle+mAdapter.doctitle){
                    String taskId = mAdapter.docList.get(postion-(mAdapter.videoList.size()+mAdapter.videotitle+mAdapter.doctitle)).getTaskId();
                    FileUtil.resPreview(mContext,taskId);
                }else if(mAdapter.otherList.size()>0&&postion>=mAdapter.videoList.size()+mAdapter.docList.size()+mAdapter.videotitle+mAdapter.doctitle+mAdapter.othertitle){
                    String localUrl = mAdapter.otherList.get(postion-(mAdapter.videoList.size()+mAdapter.docList.size()+mAdapter.videotitle+mAdapter.doctitle+mAdapter.othertitle)).getDownloadUrl();
                    String taskId = mAdapter.otherList.get(postion-(mAdapter.videoList.size()+mAdapter.docList.size()+mAdapter.videotitle+mAdapter.doctitle+mAdapter.othertitle)).getTaskId();
                    FileUtil.resPreview(mContext,taskId);
                }
            }
        });

    }


    @Override
    protected void onResume() {
        super.onResume();
        // A zero delay still queues the messages, so they run after onResume returns: the banner
        // count first, then the list reload.
        mHandler.sendEmptyMessageDelayed(MyHandler.DOWNLOAD_NUM, 0);
        mHandler.sendEmptyMessageDelayed(MyHandler.DOWNLOAD_FRAGMENT_UI_INIT, 0);
    }

    @Override
    public void onClick(View v) {
        // The ifs are separate, but each compares against a different view id, so at most one
        // branch runs per click.
        int viewId = v.getId();
        if (viewId == R.id.iv_back) {
            finish();
        }
        if (viewId == R.id.edit_more) {/*  编辑  */
            // The label text is the toggle state: "编辑" enters edit mode, and any other text leaves
            // it through hideEdite.
            if (mToolBar_edit.getText().equals("编辑")) {
                mAdapter.isShowAllCheckBox(true);
                isShowAllCheckBox = true;
                mll_bottom.setVisibility(View.VISIBLE);
                mToolBar_edit.setText("取消");
            } else {
                hideEdite();
            }
        }
        // 跳转到正在下载界面
        if (viewId == R.id.tv_loading) {
            Intent intent = new Intent(this, DownloadingActivity.class);
            startActivity(intent);
        }
        // 选中
        if (viewId == R.id.tv_allCheck) {
            // Select-all also toggles on its own label, which message 2 rewrites to match the
            // adapter's selection.
            if (mTv_allcheck.getText().equals("全选")) {
                mAdapter.checkAllCheckBox(true);
                mTv_allcheck.setText("取消全选");
            } else {
                mAdapter.checkAllCheckBox(false);
                mTv_allcheck.setText("全选");
            }
        }
        // 删除
        if (viewId == R.id.tv_delete) {
            if (mAdapter.getDeleteSize() > 0) {
                // The model deletes the selected items first, then the adapter gets the model's
                // updated list; hideEdite also schedules a full reload one second later.
                listModel.deleteAll();
                mAdapter.setData(listModel.downLoadedList);
                hideEdite();
            } else {
                Toast.makeText(this, "请先选择要删除的资源", Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void updateView() {
        // Called for a non-empty result: it hides the empty placeholder and offers the edit
        // button.
        mAdapter.setData(listModel.downLoadedList);
        mRl_empty.setVisibility(View.GONE);
        mToolBar_edit.setVisibility(View.VISIBLE);
    }

    @Override
    public void netErrorUpdateView() {

    }

    @Override
    public void emptyUpdateView() {
        // The adapter still receives the list so stale rows are cleared, and edit mode is closed
        // because there is nothing to select.
        mAdapter.setData(listModel.downLoadedList);
        mRl_empty.setVisibility(View.VISIBLE);
        mToolBar_edit.setVisibility(View.GONE);
        mll_bottom.setVisibility(View.GONE);
    }

    /**
     * Inner class, so handleMessage reads the enclosing activity's fields directly; it is created
     * in onCreate and uses that thread's Looper.
     */
    class MyHandler extends Handler {
        //当前下载的文件
        public static final int DOWNLOAD_NUM = 0;
        //重新加载列表
        public static final int DOWNLOAD_FRAGMENT_UI_INIT = 1;

        WeakReference<DownLoadCenterActivity> mActivity;

        public MyHandler(DownLoadCenterActivity activity) {
            mActivity = new WeakReference<DownLoadCenterActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == DOWNLOAD_NUM) {
                //显示正在下载资源数量

                if (listModel.getInDownLoadList() > 0) {
                    mRl_downloading.setVisibility(View.VISIBLE);
                    tv_loading.setVisibility(View.VISIBLE);
                    tv_loading.setText(listModel.getInDownLoadList() + "个文件正在下载");
                } else {
                    mRl_downloading.setVisibility(View.GONE);
                    tv_loading.setVisibility(View.GONE);
                }
            }else if (msg.what == DOWNLOAD_FRAGMENT_UI_INIT) {
                //UI初始化
                listModel.getAllDownloadCourse(null, DownLoadCenterActivity.this);
            }else if (msg.what == 2) {
                //更新删除按钮与全选状态
                if (mAdapter.getDeleteSize() > 0) {
                    mTv_delete.setText("删除(" + mAdapter.getDeleteSize() + ")");
                    mTv_delete.setTextColor(getResources().getColor(R.color.colorRed));
                    mTv_delete.setOnClickListener(DownLoadCenterActivity.this);
                    // The select-all label is synced only while something is selected; with
                    // nothing selected, the label is left as it is.
                    if(mAdapter.isAllCheckBox()){
                        mTv_allcheck.setText("取消全选");
                    }else{
                        mTv_allcheck.setText("全选");
                    }
                } else {
                    mTv_delete.setText("删除");
                    mTv_delete.setTextColor(getResources().getColor(R.color.colorDefult));
                    mTv_delete.setOnClickListener(null);
                }
            }
        }
    }


    /* 隐藏底部编辑栏 */
    private void hideEdite() {
        mll_bottom.setVisibility(View.GONE);
        mAdapter.isShowAllCheckBox(false);
        mAdapter.checkAllCheckBox(false);
        isShowAllCheckBox = false;
        mToolBar_edit.setText("编辑");
        // A delayed reload; if onPause runs within that second the message is removed, and
        // onResume then posts a fresh reload.
        mHandler.sendEmptyMessageDelayed(MyHandler.DOWNLOAD_FRAGMENT_UI_INIT, 1000);


    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag = true;
        // While the edit bar is visible, any key press leaves edit mode and is consumed by
        // returning true; otherwise the default handling applies.
        if (mll_bottom.getVisibility() == View.VISIBLE) {/*隐藏CheckBox*/
            mAdapter.checkAllCheckBox(false);
            hideEdite();
        } else {
            flag = super.onKeyDown(keyCode, event);
        }

        return flag;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pending refreshes are dropped so none runs while paused, including any queued message 2.
        mHandler.removeMessages(MyHandler.DOWNLOAD_NUM);
        mHandler.removeMessages(MyHandler.DOWNLOAD_FRAGMENT_UI_INIT);
        mHandler.removeMessages(2);
    }
}
