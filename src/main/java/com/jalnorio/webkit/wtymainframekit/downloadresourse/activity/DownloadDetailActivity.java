/*
 * Shows the state of one resource download and lets the user start, pause, resume, preview or open
 * it. onCreate parses the JSON intent extra into a ResDownloadBean and looks up the matching
 * MCDownloadTask by id in the shared MCDownloadQueue map. It then builds the views and, when no
 * task exists yet, asks ResDownloadService to create one before calling setDownloadLister.
 * setDownloadLister attaches a listener whose callbacks update the progress row and call
 * initViewStatus, which picks the visible panel from the queue state. Message 0 sent to the static
 * mHandler reruns setDownloadLister; onDestroy clears that handler and hands the task back to the
 * queue's own listener.
 */
package com.jalnorio.webkit.wtymainframekit.downloadresourse.activity;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalnorio.download.DownloadTask;
import com.jalnorio.webkit.baselib.activity.BaseActivity;
import com.jalnorio.webkit.baselib.constant.BaseConstants;
import com.jalnorio.webkit.baselib.utils.AndroidLiuHaiUtils;
import com.jalnorio.webkit.baselib.utils.AppUtils;
import com.jalnorio.webkit.baselib.utils.BaseTools;
import com.jalnorio.webkit.wtymainframekit.R;
import com.jalnorio.webkit.wtymainframekit.config.ConstantConfig;
import com.jalnorio.webkit.wtymainframekit.downloadresourse.download.base.MCDownloadHelper;
import com.jalnorio.webkit.wtymainframekit.downloadresourse.download.base.MCDownloadListener;
import com.jalnorio.webkit.wtymainframekit.downloadresourse.download.base.MCDownloadQueue;
import com.jalnorio.webkit.wtymainframekit.downloadresourse.download.base.MCDownloadTask;
import com.jalnorio.webkit.wtymainframekit.downloadresourse.download.base.MCDownloadVideoNode;
import com.jalnorio.webkit.wtymainframekit.downloadresourse.download.define.MCBaseDefine;
import com.jalnorio.webkit.wtymainframekit.downloadresourse.download.model.ResDownloadBean;
import com.jalnorio.webkit.wtymainframekit.downloadresourse.download.network.MCNetwork;
import com.jalnorio.webkit.wtymainframekit.downloadresourse.download.service_.MCAnalyzeBackBlock;
import com.jalnorio.webkit.wtymainframekit.downloadresourse.download.service_.MCServiceResult;
import com.jalnorio.webkit.wtymainframekit.downloadresourse.download.service_.ResDownloadManager;
import com.jalnorio.webkit.wtymainframekit.downloadresourse.download.service_.ResDownloadService;
import com.jalnorio.wtyvideoplayerkit.maneger.DialogManager;
import com.jalnorio.webkit.wtymainframekit.downloadresourse.maneger.DownloadManager;
import com.jalnorio.wtyvideoplayerkit.quantity.VideoConfig;
import com.jalnorio.webkit.wtymainframekit.downloadresourse.util.FileUtil;
import com.jalnorio.wtyvideoplayerkit.utils.DataFactory;
import com.jalnorio.webkit.baselib.utils.SharedPreferencesUtil;
import com.jalnorio.webkit.baselib.utils.ToastUtils;
import com.jalnorio.webkit.wtymainframekit.utils.Tools;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * 资源下载详情页面
 */
public class DownloadDetailActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Singleton queue, fetched again in setDownloadLister; its state checks (waiting, paused,
     * downloading, downloaded) decide every branch of onClick and initViewStatus.
     */
    private MCDownloadQueue queue;
    /**
     * Task keyed by downloadBeanId in MCDownloadQueue.mDownloadTasks; stays null until the service
     * has created it, and is looked up again in setDownloadLister.
     */
    private MCDownloadTask task;
    /**
     * Kept so onDestroy can tell whether the task still holds this page's listener before
     * replacing it.
     */
    private MCDownloadListener pageListener;

    private Toolbar mToolBar;
    private ImageView mToolBar_back;
    private ImageView mToolBar_finish;
    private TextView mToolBar_title;
    private ImageView mToolBar_more;
    private TextView mToolBar_edit;
    private View mToolBar_Top;

    private ImageView mIv_type;
    private ImageView mIv_download_delete;
    private TextView mTv_download_title;
    private ImageButton mIb_function;
    private TextView mTv_function;
    private FrameLayout mFl_button;
    private RelativeLayout mRl_downloading;
    private TextView mTv_download_size;
    private ProgressBar mProgressbar;

    /**
     * Parsed from the "download_info" extra; when parsing yields null, the id, title and resource
     * URL stay null.
     */
    private ResDownloadBean downloadBean;

    private String downloadBeanId;
    private String title;
    private Context mContext;
    /**
     * Raw JSON from the intent, passed unchanged to ResDownloadManager and ResDownloadService as
     * the key for this resource.
     */
    private String videoParam;
    private String resourceURL;
    /**
     * Set once a finished non-media task has opened its preview, so later refreshes do not open it
     * a second time.
     */
    private boolean isJump;

    /**
     * Static and overwritten by each new instance; onDestroy clears it only while it still belongs
     * to that instance.
     */
    public static Handler mHandler;


    @Override
    public void onCreate() {
        mContext = this;
        // An empty default leaves the toolbar's theme colouring off, because initEvent applies the
        // colour only to a value like "#1A2B3C" ("#" plus six characters).
        VideoConfig.THEMECOLOR_STRING = SharedPreferencesUtil.getStringData(this, "THEMECOLOR", "");
        videoParam = this.getIntent().getStringExtra("download_info");
        downloadBean = (ResDownloadBean) DataFactory.getInstanceByJson(ResDownloadBean.class, videoParam);
        queue = MCDownloadQueue.getInstance();
        if (downloadBean != null) {
            downloadBeanId = downloadBean.getId();
            title = downloadBean.getTitle();
            resourceURL = downloadBean.getResourceURL();
        }
        // Null when the resource has never been queued; the rest of onCreate branches on that.
        task = MCDownloadQueue.mDownloadTasks.get(downloadBeanId);
        mHandler = new MyHandler(this);
        initView();
        initEvent();
        // No task yet: unless the manager already lists this resource, the service queues it, and
        // its callback reruns setDownloadLister to pick up the new task.
        if (task == null) {
            if (!ResDownloadManager.getInstanceManager(this).isInDownloadQueue(videoParam)) {
                ResDownloadService service = new ResDownloadService();
                service.addCheckToDownloadQueue(videoParam, new MCAnalyzeBackBlock() {
                    @Override
                    public void OnAnalyzeBackBlock(MCServiceResult mcServiceResult, List array) {
                        setDownloadLister();
                    }
                }, this);
            }
        }

        // Also called right away; it does nothing while the task is still missing from the map.
        setDownloadLister();
    }

    /**
     * Binds the views of the layout returned by setRootLayoutId; must run before initEvent, which
     * uses every one of them.
     */
    private void initView() {
        mToolBar = (Toolbar) findViewById(R.id.toolbar);
        mToolBar_back = (ImageView) findViewById(R.id.iv_back);
        mToolBar_finish = (ImageView) findViewById(R.id.iv_finish);
        mToolBar_title = (TextView) findViewById(R.id.toolbar_title);
        mToolBar_more = (ImageView) findViewById(R.id.iv_more);
        mToolBar_edit = (TextView) findViewById(R.id.edit_more);
        mToolBar_Top = (View) findViewById(R.id.top);

        mIv_type = (ImageView) findViewById(R.id.iv_type);
        mIv_download_delete = (ImageView) findViewById(R.id.iv_download_delete);
        mTv_download_title = (TextView) findViewById(R.id.tv_download_title);
        mIb_function = (ImageButton) findViewById(R.id.ib_function);
        mTv_function = (TextView) findViewById(R.id.tv_function);
        mFl_button = (FrameLayout) findViewById(R.id.fl_button);
        mRl_downloading = (RelativeLayout) findViewById(R.id.rl_downloading);
        mTv_download_size = (TextView) findViewById(R.id.tv_download_size);
        mProgressbar = (ProgressBar) findViewById(R.id.progressbar);
    }

    private void initEvent() {
        mToolBar_title.setText(title);
        mToolBar_finish.setVisibility(View.GONE);
        mToolBar_edit.setVisibility(View.GONE);
        mToolBar_more.setVisibility(View.GONE);
        // The theme colour tints the toolbar and the function button; the cast assumes the button
        // background is a GradientDrawable.
        if (VideoConfig.THEMECOLOR_STRING.startsWith("#") && VideoConfig.THEMECOLOR_STRING.length() == 7) {
            mToolBar.setBackgroundColor(Tools.getInstance().getColorResource(VideoConfig.THEMECOLOR_STRING));
            GradientDrawable myGrad = (GradientDrawable) mIb_function.getBackground();
            myGrad.setColor(Tools.getInstance().getColorResource(VideoConfig.THEMECOLOR_STRING));
        }
        // The nav colour tints the title text and recolours the back icon, under the same "#" plus
        // six characters rule.
        if (!TextUtils.isEmpty(BaseConstants.NAVATTRIBUTE_COLOR_STRING) && BaseConstants.NAVATTRIBUTE_COLOR_STRING.startsWith("#") && BaseConstants.NAVATTRIBUTE_COLOR_STRING.length() == 7) {
            mToolBar_title.setTextColor(Color.parseColor(BaseConstants.NAVATTRIBUTE_COLOR_STRING));
            mToolBar_back.setImageDrawable(BaseTools.getInstance().
                    getAlphaBitmap(this, "mo_new_back", BaseConstants.NAVATTRIBUTE_COLOR_STRING));
        }


        ViewGroup.LayoutParams params = mToolBar.getLayoutParams();
        // Toolbar height is 44dp plus the notch height, e.g. 132px at density 3 plus a 80px notch
        // gives 212px; both are measured against BaseConstants.mainActivity.
        params.height = AppUtils.dp2px(BaseConstants.mainActivity, 44) + AndroidLiuHaiUtils.getNotchScreenHeight(BaseConstants.mainActivity);
        mToolBar.setLayoutParams(params);

        ViewGroup.LayoutParams layoutParams = mToolBar_Top.getLayoutParams();
        // The top spacer takes exactly the notch height, so the toolbar's own 44dp stays below the
        // notch.
        layoutParams.height = AndroidLiuHaiUtils.getNotchScreenHeight(BaseConstants.mainActivity);
        mToolBar_Top.setLayoutParams(layoutParams);

        mTv_download_title.setText(title);
        mIv_type.setImageResource(setImg(resourceURL));
        // With an existing task the panels follow the queue state; otherwise only the "下载" button
        // is shown.
        if (task != null) {
            initViewStatus();
        } else {
            mRl_downloading.setVisibility(View.GONE);
            mFl_button.setVisibility(View.VISIBLE);
            mTv_function.setText("下   载");
        }
        // The edit view is hidden above, and onClick has no branch for its id.
        mToolBar_back.setOnClickListener(this);
        mToolBar_edit.setOnClickListener(this);
        mIb_function.setOnClickListener(this);
        mIv_download_delete.setOnClickListener(this);
    }

    @Override
    public int setRootLayoutId() {
        // The layout that supplies every id found in initView.
        return R.layout.mo_wtymainframekit_download_detail_activity_layout;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Back closes the page; the listener swap happens in onDestroy.
        if (id == R.id.iv_back) {
            finish();
        } else if (id == R.id.ib_function) {
            // No task: same queuing path as onCreate, with the callback reattaching the listener.
            if (task == null) {
                if (!ResDownloadManager.getInstanceManager(this).isInDownloadQueue(videoParam)) {
                    ResDownloadService service = new ResDownloadService();
                    service.addCheckToDownloadQueue(videoParam, new MCAnalyzeBackBlock() {
                        @Override
                        public void OnAnalyzeBackBlock(MCServiceResult mcServiceResult, List array) {
                            setDownloadLister();
                        }
                    }, this);
                }
            } else {
                // A finished task opens the player or the file preview instead of changing the
                // queue.
                if (queue.isTaskDownloaded(task) || task.getNode().isDownloadOver()) {
                    offlineOfCheck(videoParam);
                } else {
                    // Waiting starts, paused resumes (both subject to the network rules), and
                    // anything else is treated as running and paused; the panels are then
                    // refreshed.
                    if (queue.isTaskWaiting(task)) {
                        insertTaskFromWaitingToDownloading(downloadBeanId);
                    } else if (queue.isTaskPause(task)) {
                        insertTaskFromPauseToDownloading(downloadBeanId);
                    } else {
                        queue.insertTaskFromDownloadingToPause(downloadBeanId);
                    }
                }
                initViewStatus();

            }
        } else if (id == R.id.iv_download_delete) {
            // The delete icon moves the task into the paused state through the queue, the same
            // call the button uses to pause.
            queue.insertTaskFromDownloadingToPause(downloadBeanId);
            initViewStatus();
        }
    }

    /**
     * 设置下载队列回调
     */
    private void setDownloadLister() {
        // Fetched again so a task created by the service after onCreate is found.
        queue = MCDownloadQueue.getInstance();
        task = MCDownloadQueue.mDownloadTasks.get(downloadBeanId);
        if (task != null) {
            // The task is put back into the queue before the listener is attached, so the state
            // checks in initViewStatus see it in the queue. A paused task stays paused until the
            // button is tapped.
            if (!queue.isTaskPause(task)) {
                MCDownloadQueue.getInstance().addTask(task);
            }
            MCDownloadListener listener = new MCDownloadListener() {
                @Override
                public void updateProcess(MCDownloadVideoNode node) {
                    // The progress text reads 下载中...(downloaded/total), with both sizes formatted
                    // by FileUtil.
                    String downSize = FileUtil.FormetFileSizeSmall(node.getDownloadSize());
                    String fileSize = FileUtil.FormetFileSizeSmall(node.getFileSize());
                    StringBuffer stringBuffer = new StringBuffer("下载中...(").append(downSize).append("/").append(fileSize).append(")");
                    mTv_download_size.setText(stringBuffer);
                    mProgressbar.setProgress(node.getDownloadProgress());
                }

                @Override
                public void preDownload(MCDownloadVideoNode node) {
                    // Swaps from the button panel to the progress row once, on the first start
                    // callback.
                    if (mFl_button.getVisibility() == View.VISIBLE) {
                        mRl_downloading.setVisibility(View.VISIBLE);
                        mFl_button.setVisibility(View.GONE);
                    }
                    // The node's section id is used as the key into mDownloadTasks, so it has to
                    // match the id this page looked up.
                    MCDownloadTask task = MCDownloadQueue.getInstance().mDownloadTasks.get(node.getSectionId());
                    MCDownloadQueue.getInstance().addTask(task);
                }

                @Override
                public void errorDownload(MCDownloadVideoNode node, String error) {
                    // Marks the task failed and shows the retry message; the panels are not
                    // refreshed here.
                    MCDownloadTask task = MCDownloadQueue.getInstance().mDownloadTasks.get(node.getSectionId());
                    MCDownloadQueue.getInstance().failedTask(task);
                    mTv_download_size.setText("文件下载失败，请稍后重试");
                }

                @Override
                public void finishDownload(MCDownloadVideoNode node) {
                    MCDownloadTask task = MCDownloadQueue.getInstance().mDownloadTasks.get(node.getSectionId());
                    // Marks the task complete and notifies DownloadManager before refreshing,
                    // which for a non-media file opens the preview and closes the page.
                    MCDownloadQueue.getInstance().completeTask(task);
                    DownloadManager.getInstance(DownloadDetailActivity.this).noticeIsDownloaded();
                    initViewStatus();
                    openSupportedType(node);

                }

                @Override
                public void stopDownload(MCDownloadVideoNode node) {
                    // A stop only refreshes the panels from the queue state.
                    initViewStatus();
                }
            };
            pageListener = listener;
            task.setListener(listener);
            // Executing only when the status is not MC_DOWNLOADED keeps a finished file from being
            // fetched again; the status is compared with initWithType output, not with the bare
            // constant.
            // A paused, waiting or running task is left to the queue.
            if (task.getNode().getDownload_status() != MCBaseDefine.MCDownloadStatus.initWithType(MCBaseDefine.MCDownloadStatus.MC_DOWNLOADED)
                    && !queue.isTaskPause(task) && !queue.isTaskWaiting(task) && !queue.isTaskDownloading(task)) {
                task.execute();

            }
            initViewStatus();
        }
    }

    private void initViewStatus() {
        // Looked up fresh from the map, while the checks below also use the field task; both are
        // expected to refer to the same entry.
        MCDownloadTask downloadTask = MCDownloadQueue.getInstance().mDownloadTasks.get(downloadBeanId);

        // Finished video or audio shows the "预览" button; any other finished type opens
        // FileUtil.resPreview by task id and closes the page, once, guarded by isJump.
        if (queue.isTaskDownloaded(task) || downloadTask.getNode().isDownloadOver()) {
            mRl_downloading.setVisibility(View.GONE);
            mFl_button.setVisibility(View.VISIBLE);
            if (downloadTask.getNode().getNodeType().equals(MCBaseDefine.MCDownloadNodeType.MC_VIDEO_TYPE) || downloadTask.getNode().getNodeType().equals(MCBaseDefine.MCDownloadNodeType.MC_AUDIO_TYPE)) {
                mTv_function.setText("预   览");
            } else {
                if (!isJump) {
                    mFl_button.setVisibility(View.GONE);
                    String taskId = task.getNode().getTaskId();
                    task.getNode().getDownloadUrl();
                    FileUtil.resPreview(this, taskId);
                    finish();
                    isJump = true;
                }
            }
        } else {
            // Waiting shows the "下载" button; paused shows "继续下载(total size)".
            if (queue.isTaskWaiting(task)) {
                mRl_downloading.setVisibility(View.GONE);
                mFl_button.setVisibility(View.VISIBLE);
                mTv_function.setText("下   载");
            } else if (queue.isTaskPause(task)) {
                mRl_downloading.setVisibility(View.GONE);
                mFl_button.setVisibility(View.VISIBLE);
                if (task != null) {
                    String fileSize = FileUtil.FormetFileSizeSmall(task.getNode().getFileSize());
                    StringBuffer stringBuffer = new StringBuffer("继续下载(").append(fileSize).append(")");
                    mTv_function.setText(stringBuffer);
                }
            } else {
                // Running: the progress row is shown and three stored settings decide its message
                // and bar colour.
                mRl_downloading.setVisibility(View.VISIBLE);
                mFl_button.setVisibility(View.GONE);
                // Counts as on only when the stored int is 2; the default 0 leaves it off.
                Boolean continueSwitch = SharedPreferencesUtil.getIntData(mContext, VideoConfig.CONTINUE_SWITCH, 0) == 2;
                Boolean wifiSwitch = SharedPreferencesUtil.getBooleanData(mContext, ConstantConfig.WIFISWITCH, false);
                Boolean isEnoughMemory = SharedPreferencesUtil.getBooleanData(mContext, VideoConfig.MEMORY, true);
                // A stored low-memory flag (default true, meaning enough) takes priority and turns
                // the bar red.
                if (!isEnoughMemory) {
                    mTv_download_size.setText("空间内存不足");
                    mProgressbar.setProgressDrawable(mContext.getResources().getDrawable(R.drawable.download_seekbar_red_drawable));
                } else if (wifiSwitch || continueSwitch || MCNetwork.isWifiContected(mContext)) {
                    if (task != null) {
                        String downSize = FileUtil.FormetFileSizeSmall(task.getNode().getDownloadSize());
                        String fileSize = FileUtil.FormetFileSizeSmall(task.getNode().getFileSize());
                        // Sizes appear only while the queue reports the task downloading and the
                        // total is known (greater than 0); otherwise "等待中..." is shown.
                        if (MCDownloadQueue.getInstance().isTaskDownloading(task) && task.getNode().getFileSize() > 0) {
                            StringBuffer stringBuffer = new StringBuffer("下载中...(").append(downSize).append("/").append(fileSize).append(")");
                            mTv_download_size.setText(stringBuffer);
                        } else {
                            mTv_download_size.setText("等待中...");
                        }
                        mProgressbar.setProgress(task.getNode().getDownloadProgress());
                        mProgressbar.setProgressDrawable(mContext.getResources().getDrawable(R.drawable.download_seekbar_drawable));
                    }
                } else {
                    mTv_download_size.setText("非WIFI环境，已自动为您暂停");
                    mProgressbar.setProgressDrawable(mContext.getResources().getDrawable(R.drawable.download_seekbar_gray_drawable));
                }

            }
        }
    }

    /**
     * 查询下载列表已缓存模块并跳转
     */
    private void offlineOfCheck(String videoParam) {
        // Looks the node up through ResDownloadManager by the raw JSON, with an empty second
        // argument.
        MCDownloadVideoNode Node = ResDownloadManager.getInstanceManager(this).getTaskNode(videoParam, "");
        if (Node.getNodeType().equals(MCBaseDefine.MCDownloadNodeType.MC_VIDEO_TYPE)) {
            DownloadTask task_http = MCDownloadHelper.getInstance().getDownloadTaskById(Node.getTaskId());
            // Builds a JS object literal with single-quoted values, each passed through
            // escapeJsString; a title It's becomes 'It\'s'. A null value is concatenated as the
            // text null.
            String datas_string = "{\"task_info\":" + '\'' + escapeJsString(Node.getTaskId()) + '\'' + ",\"courseId_info\":" + '\'' + escapeJsString(Node.getCourseId()) + '\'' + ",\"sectionId_info\":" + '\'' + escapeJsString(Node.getSectionId()) + '\'' + ",\"title_info\":" + '\'' + escapeJsString(Node.getCourseName()) + '\'' + "}";
            // Wraps the object in a function that fetches the WTYVideoPlayerKit module, returns if
            // it is missing, and otherwise passes the object to downloadResourcesKit.
            String param = "(function (p){var o=api.require(\"WTYVideoPlayerKit\");if(!o){return}o.downloadResourcesKit(p)})" + ".call(this, " + datas_string + ");";
            Bundle datas = new Bundle();
            datas.putString("param", param);
            // The HTTP download task is handed over through BaseConstants before the controller
            // call.
            BaseConstants.downloadTask = task_http;

            // Sends code 10100 with the script in the "param" entry of the bundle to the listener
            // held by Tools.
            Tools.getInstance().listener.onController(10100, datas);
        } else {
            // Non-video resources open FileUtil.resPreview using the page's task id, not the node
            // looked up above.
            task.getNode().getDownloadUrl();
            String taskId = task.getNode().getTaskId();
            FileUtil.resPreview(this, taskId);
        }
    }

    /**
     * 转义单引号字符串中的反斜杠和单引号
     */
    public static String escapeJsString(String value) {
        // Null passes through unchanged.
        if (value == null) {
            return null;
        }
        // Backslashes are doubled before quotes are escaped: a\'b becomes a\\\'b. In the reverse
        // order the added backslash would be doubled as well, giving a\\\\'b and leaving the quote
        // open.
        return value.replace("\\", "\\\\").replace("'", "\\'");
    }

    private void openSupportedType(MCDownloadVideoNode Node) {
        if (Node.getNodeType().equals(MCBaseDefine.MCDownloadNodeType.MC_VIDEO_TYPE)) {

        }
    }

    private void insertTaskFromWaitingToDownloading(String taskId) {
        try {
            // On Wi-Fi the waiting task starts at once.
            Boolean is = MCNetwork.isWifiContected(this);
            if (is) {
                queue.insertTaskFromWaitingToDownloading(taskId);
            } else {
                // Off Wi-Fi: with mobile caching off a toast points to settings; with it on,
                // continue switch 2 starts the task, otherwise a confirmation dialog is shown.
                Boolean isCom = SharedPreferencesUtil.getBooleanData(this, VideoConfig.WIFISWITCH, false);
                if (!isCom) {
                    ToastUtils.setGravity(Gravity.CENTER, 0, 0);
                    ToastUtils.showShort("当前设置仅在WIFI下缓存，如需更改请至“设置”");
                } else {
                    if (SharedPreferencesUtil.getIntData(this, VideoConfig.CONTINUE_SWITCH, 0) == 2) {
                        queue.insertTaskFromWaitingToDownloading(taskId);
                    } else {
                        DialogManager.getInstance(this).showDownloadDialog();//显示Dialog
                    }
                }
            }

        } catch (Exception e) {
            return;
        }
    }

    /**
     * Same network rules as insertTaskFromWaitingToDownloading, applied to resuming a paused task.
     */
    private void insertTaskFromPauseToDownloading(String taskId) {
        try {
            Boolean is = MCNetwork.isWifiContected(this);
            if (is) {
                queue.insertTaskFromPauseToDownloading(taskId);
            } else {
                Boolean isCom = SharedPreferencesUtil.getBooleanData(this, VideoConfig.WIFISWITCH, false);
                if (!isCom) {
                    ToastUtils.setGravity(Gravity.CENTER, 0, 0);
                    ToastUtils.showShort("当前设置仅在WIFI下缓存，如需更改请至“设置”");
                } else {
                    if (SharedPreferencesUtil.getIntData(this, VideoConfig.CONTINUE_SWITCH, 0) == 2) {
                        queue.insertTaskFromPauseToDownloading(taskId);
                    } else {
                        DialogManager.getInstance(this).showDownloadDialog();//显示Dialog
                    }
                }
            }
        } catch (Exception e) {
            return;
        }
    }

    /**
     * Picks an icon from the text after the last dot, compared case-sensitively: "report.PDF" and
     * "x.pdf?t=1" both give the unknown icon, while mp4, json and flv all give the video icon.
     */
    public int setImg(String resourceURL) {
        int resid = R.mipmap.type_unknown;
        // Null or empty URL gives the unknown icon.
        if (TextUtils.isEmpty(resourceURL)) {
            return resid;
        } else {
            try {
                // A URL without a dot is compared whole. Splitting "..." gives an empty array, so
                // the index -1 throws and the catch returns the unknown icon.
                String[] reslut = resourceURL.split("\\.");
                if (TextUtils.equals(reslut[reslut.length - 1], "doc")) {//doc
                    resid = R.mipmap.type_doc;
                } else if (TextUtils.equals(reslut[reslut.length - 1], "pdf")) {//pdf
                    resid = R.mipmap.type_pdf;
                } else if (TextUtils.equals(reslut[reslut.length - 1], "ppt")) {//ppt
                    resid = R.mipmap.type_ppt;
                } else if (TextUtils.equals(reslut[reslut.length - 1], "jpeg") || TextUtils.equals(reslut[reslut.length - 1], "jpg") || TextUtils.equals(reslut[reslut.length - 1], "png")) {//图片
                    resid = R.mipmap.type_jpeg;
                } else if (TextUtils.equals(reslut[reslut.length - 1], "zip") || TextUtils.equals(reslut[reslut.length - 1], "rar")) {//zip
                    resid = R.mipmap.type_zip;
                } else if (TextUtils.equals(reslut[reslut.length - 1], "xmind")) {
                    resid = R.mipmap.type_xmind;
                } else if (TextUtils.equals(reslut[reslut.length - 1], "mp4") || TextUtils.equals(reslut[reslut.length - 1], "json") || TextUtils.equals(reslut[reslut.length - 1], "flv")) {//视频
                    resid = R.mipmap.type_video;
                } else if (TextUtils.equals(reslut[reslut.length - 1], "txt")) {
                    resid = R.mipmap.type_txt;
                } else if (TextUtils.equals(reslut[reslut.length - 1], "xls") || TextUtils.equals(reslut[reslut.length - 1], "xlsx")) {
                    resid = R.mipmap.type_xls;
                } else {
                    resid = R.mipmap.type_unknown;
                }
            } catch (Exception e) {
                return R.mipmap.type_unknown;
            }
        }
        return resid;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // This page's handler, which reattaches the listener, is dropped, and the task goes back
        // to the queue's listener, which still records the end of the download.
        if (mHandler instanceof MyHandler && ((MyHandler) mHandler).mActivity.get() == this) {
            // Pending reattach messages are dropped so none reach a page that is going away.
            mHandler.removeMessages(0);
            mHandler = null;
        }
        // Only a listener still equal to this page's is replaced, leaving any other listener set
        // since then untouched.
        if (task != null && task.getListener() == pageListener) {
            task.setListener(MCDownloadQueue.getInstance().queueListener);
        }
    }

    /**
     * Created in onCreate, so it runs on that thread's looper. mActivity is read only by onDestroy
     * to check ownership; handleMessage calls the enclosing page's setDownloadLister directly.
     */
    class MyHandler extends Handler {
        WeakReference<DownloadDetailActivity> mActivity;

        public MyHandler(DownloadDetailActivity activity) {
            mActivity = new WeakReference<DownloadDetailActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            // Only message 0 is handled; it reattaches the listener and refreshes the panels.
            // Other codes are ignored.
            if (msg.what == 0) {
                setDownloadLister();
            }
        }
    }
}
