/*
 * Shows the rows of an in-progress download list and lets the user pause, resume, select or delete
 * each download. Each bind picks a row state from free storage, the network and preferences, and
 * the task's position in the shared MCDownloadQueue, which is keyed by section ID. That state is
 * stored as the level of the status icon. A tap reads that level back to decide which queue move
 * to make, so binding must run before a tap's meaning is correct. In selection mode, taps toggle
 * each node's checked flag instead, and DownloadingActivity.mHandler is told so it can refresh its
 * controls.
 */
package com.jalnorio.webkit.wtymainframekit.downloadresourse.activity.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalnorio.download.DownloadTask;
import com.jalnorio.webkit.wtymainframekit.R;
import com.jalnorio.webkit.wtymainframekit.downloadresourse.activity.DownloadingActivity;
import com.jalnorio.webkit.wtymainframekit.downloadresourse.download.base.MCDownloadHelper;
import com.jalnorio.webkit.wtymainframekit.downloadresourse.download.base.MCDownloadListener;
import com.jalnorio.webkit.wtymainframekit.downloadresourse.download.base.MCDownloadQueue;
import com.jalnorio.webkit.wtymainframekit.downloadresourse.download.base.MCDownloadTask;
import com.jalnorio.webkit.wtymainframekit.downloadresourse.download.base.MCDownloadVideoNode;
import com.jalnorio.webkit.wtymainframekit.downloadresourse.download.define.MCBaseDefine;
import com.jalnorio.webkit.wtymainframekit.downloadresourse.download.network.MCNetwork;
import com.jalnorio.wtyvideoplayerkit.maneger.DialogManager;
import com.jalnorio.webkit.wtymainframekit.downloadresourse.maneger.DownloadManager;
import com.jalnorio.webkit.wtymainframekit.downloadresourse.maneger.SlideManager;
import com.jalnorio.wtyvideoplayerkit.quantity.VideoConfig;
import com.jalnorio.webkit.wtymainframekit.downloadresourse.util.FileUtil;
import com.jalnorio.webkit.wtymainframekit.downloadresourse.widget.SlideLayout;
import com.jalnorio.webkit.baselib.utils.SharedPreferencesUtil;
import com.jalnorio.webkit.baselib.utils.ToastUtils;
import com.jalnorio.webkit.wtymainframekit.utils.Tools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Rows come from nodeList by position, and every click handler re-reads the position from the
 * holder, because rows shift when items are removed.
 */
public class DownloadingListAdapter extends RecyclerView.Adapter {

    /**
     * Used as the context for inflating views, reading resources and preferences, showing toasts
     * and dialogs, and getting the DownloadManager.
     */
    private final Activity activity;
    /**
     * Rebuilt by getDeleteSize as the checked nodes, and public so callers can read the nodes
     * after asking for the count.
     */
    public List<MCDownloadVideoNode> deleteList;
    /**
     * Static, so it is shared by every instance; setData puts a 0 entry under each section ID it
     * has not seen before.
     */
    private static HashMap<String, Long> map = new HashMap<>();
    /**
     * The shared download queue, whose mDownloadTasks map is looked up by each node's section ID
     * to find its MCDownloadTask.
     */
    private final MCDownloadQueue queue;
    /**
     * Tracks which SlideLayout rows are swiped open, so opening one row or changing mode can close
     * the others.
     */
    private final SlideManager slideManager;

    /**
     * Replaced, not filled, by setData, so the adapter works on the caller's own list object.
     */
    private List<MCDownloadVideoNode> nodeList = new ArrayList<>();
    /**
     * Selection mode: when true each row shows a checkbox and a row tap toggles selection instead
     * of changing download state.
     */
    private boolean isShowCheckBox = false;

    public DownloadingListAdapter(Activity activity) {
        this.deleteList = new ArrayList<>();
        this.activity = activity;
        queue = MCDownloadQueue.getInstance();
        slideManager = new SlideManager();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Inflated with a null parent, so the item root is not attached to the RecyclerView at
        // this point.
        View inflate = View.inflate(activity, R.layout.mo_wtymainframekit_downloading_item_layout, null);
        ItemHolder itemHolder = new ItemHolder(inflate);
        return itemHolder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        ((ItemHolder) holder).tv_download.setText(nodeList.get(position).getFilename());
        // Shows downloaded bytes over total bytes, both formatted by FileUtil, as
        // "downloaded/total".
        String fileSize1 = FileUtil.FormetFileSizeSmall(nodeList.get(position).getDownloadSize());
        String fileSize2 = FileUtil.FormetFileSizeSmall(nodeList.get(position).getFileSize());
        StringBuffer buffer = new StringBuffer().append(fileSize1).append("/").append(fileSize2);
        ((ItemHolder) holder).tv_size.setText(buffer);
        ((ItemHolder) holder).progressbar.setProgress(nodeList.get(position).getDownloadProgress());

        ((ItemHolder) holder).iv_download.setImageResource(setImg(nodeList.get(position).getDownloadUrl()));

        // The checked image is the fill drawable tinted with the theme colour, while unchecked
        // uses the plain stroke drawable; the click handlers repeat this same choice.
        if (isShowCheckBox) {
            ((ItemHolder) holder).iv_checkbox.setVisibility(View.VISIBLE);
            if (nodeList.get(position).isChecked()) {
                ((ItemHolder) holder).iv_checkbox.setImageDrawable(Tools.getInstance().getAlphaBitmap(activity, R.drawable.select_round_fill, VideoConfig.THEMECOLOR_STRING));
            } else {
                ((ItemHolder) holder).iv_checkbox.setImageResource(R.drawable.select_round_stroke);
            }
        } else {
            ((ItemHolder) holder).iv_checkbox.setVisibility(View.GONE);
        }

        // Storage is checked first, so a full disk shows the red message and paused level 2
        // whatever the network or queue state.
        if (FileUtil.isAvaiableSpace()) {
            // Downloads count as allowed when on Wi-Fi, or when the CONTINUE_SWITCH preference is
            // 2; the same value 2 is what the insert helpers require off Wi-Fi.
            if (MCNetwork.isWifiContected(activity) || SharedPreferencesUtil.getIntData(activity, VideoConfig.CONTINUE_SWITCH, 0) == 2) {
                // isTaskStatus gives 0 for downloading, 1 for waiting and 2 for paused. Only a
                // downloading row gets a progress listener, which may also start its task.
                if (isTaskStatus(nodeList.get(position)) == 0) {
                    setDownloadLister((ItemHolder) holder, nodeList.get(position));
                    ((ItemHolder) holder).progressbar.setProgressDrawable(activity.getResources().getDrawable(R.drawable.download_seekbar_drawable));
                } else if (isTaskStatus(nodeList.get(position)) == 1) {
                    ((ItemHolder) holder).tv_net.setText("等待下载");
                    ((ItemHolder) holder).progressbar.setProgressDrawable(activity.getResources().getDrawable(R.drawable.download_seekbar_drawable));
                } else {
                    ((ItemHolder) holder).tv_net.setText("暂停下载");
                    ((ItemHolder) holder).progressbar.setProgressDrawable(activity.getResources().getDrawable(R.drawable.download_seekbar_gray_drawable));
                }
                ((ItemHolder) holder).tv_net.setTextColor(activity.getResources().getColor(R.color.text_color_dark));
                ((ItemHolder) holder).iv_download_statu.setImageLevel(isTaskStatus(nodeList.get(position)));
            } else {
                ((ItemHolder) holder).tv_net.setText("非wifi环境，已暂停下载");
                ((ItemHolder) holder).tv_net.setTextColor(activity.getResources().getColor(R.color.colorRed));
                ((ItemHolder) holder).iv_download_statu.setImageLevel(isTaskStatusWaiting(nodeList.get(position)));
                ((ItemHolder) holder).progressbar.setProgress(nodeList.get(position).getDownloadProgress());
                ((ItemHolder) holder).progressbar.setProgressDrawable(activity.getResources().getDrawable(R.drawable.download_seekbar_gray_drawable));
            }
        } else {
            ((ItemHolder) holder).tv_net.setText("空间容量不足，请清理空间");
            ((ItemHolder) holder).tv_net.setTextColor(activity.getResources().getColor(R.color.colorRed));
            ((ItemHolder) holder).iv_download_statu.setImageLevel(2);
            ((ItemHolder) holder).progressbar.setProgressDrawable(activity.getResources().getDrawable(R.drawable.download_seekbar_red_drawable));
        }

        ((ItemHolder) holder).slide_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the current position instead of the captured bind position, which may be
                // stale after removals; NO_POSITION means the row is being removed or not laid
                // out.
                final int position = holder.getAdapterPosition();
                if (position == RecyclerView.NO_POSITION) {
                    return;
                }
                if (((ItemHolder) holder).slide_layout.isOpen()) {
                    ((ItemHolder) holder).slide_layout.close();
                } else {
                    if (isShowCheckBox) {
                        nodeList.get(position).setChecked(!nodeList.get(position).isChecked());
                        if (nodeList.get(position).isChecked()) {
                            ((ItemHolder) holder).iv_checkbox.setImageDrawable(Tools.getInstance().getAlphaBitmap(activity, R.drawable.select_round_fill, VideoConfig.THEMECOLOR_STRING));
                        } else {
                            ((ItemHolder) holder).iv_checkbox.setImageResource(R.drawable.select_round_stroke);
                        }
                        // Message 2 is sent after any checkbox change, both here and from the
                        // checkbox's own click handler.
                        DownloadingActivity.mHandler.sendEmptyMessage(2);
                    } else {
                        // Nothing is queued when storage is full; the toast is shown and the final
                        // message 1 is skipped by this return.
                        if (!FileUtil.isAvaiableSpace()) {
                            Toast.makeText(activity, "空间容量不足，请先释放内存", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        try {
                            // Looks the icon up inside the tapped view and reads the level set
                            // during bind, so the action matches the state the row last showed.
                            ImageView iv_download_statu = (ImageView) v.findViewById(R.id.iv_download_statu);
                            String sectionId = nodeList.get(position).getSectionId();
                            switch (iv_download_statu.getDrawable().getLevel()) {
                                case 0://下载
                                    try {
                                        // Level 0 (downloading): moves the task to the paused set,
                                        // marks the node paused, and rebinds the row.
                                        queue.insertTaskFromDownloadingToPause(sectionId);
                                        nodeList.get(position).setDownload_status(
                                                MCBaseDefine.MCDownloadStatus.initWithType(
                                                        MCBaseDefine.MCDownloadStatus.MC_DOWNLOAD_PAUSE));
                                        ((ItemHolder) holder).iv_download_statu.setImageLevel(isTaskStatusWaiting(nodeList.get(position)));
                                        // Rebinding recomputes the label, icon and progress
                                        // drawable from the queue through isTaskStatus.
                                        notifyItemChanged(position);
                                    } catch (Exception e) {
                                    }
                                    break;
                                // Level 1 (waiting): the helper checks Wi-Fi and preferences
                                // before asking the queue to start the task.
                                case 1://在等待队列中 进入下载队列
                                    //判断是不是在wifi环境
                                    insertTaskFromWaitingToDownloading(sectionId);
                                    nodeList.get(position).setDownload_status(
                                            MCBaseDefine.MCDownloadStatus.initWithType(
                                                    MCBaseDefine.MCDownloadStatus.MC_DOWNLOADING));
                                    ((ItemHolder) holder).iv_download_statu.setImageLevel(isTaskStatusWaiting(nodeList.get(position)));
                                    notifyItemChanged(position);
                                    break;
                                // Level 2 (paused): same network and preference checks as the
                                // waiting case, but through the pause-to-downloading queue move.
                                case 2://暂停下载状态，进入下载队列
                                    //判断是不是Wifi环境
                                    insertTaskFromPauseToDownloading(sectionId);
                                    nodeList.get(position).setDownload_status(
                                            MCBaseDefine.MCDownloadStatus.initWithType(
                                                    MCBaseDefine.MCDownloadStatus.MC_DOWNLOADING));
                                    ((ItemHolder) holder).iv_download_statu.setImageLevel(isTaskStatusWaiting(nodeList.get(position)));
                                    notifyItemChanged(position);
                                    break;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Message 1 is sent after every state-change tap that passed the storage
                        // check, including when a queue call threw.
                        DownloadingActivity.mHandler.sendEmptyMessage(1);
                    }
                }
            }
        });
        ((ItemHolder) holder).slide_layout.setUnMove(false);
        ((ItemHolder) holder).slide_layout.setOnStateChangeListener(new SlideLayout.OnStateChangeListener() {

            @Override
            public void onChange(SlideLayout slideLayout, boolean isOpen) {
                // Opening or closing is reported to the shared slideManager.
                slideManager.onChange(slideLayout, isOpen);
            }

            @Override
            public boolean closeAll(SlideLayout slideLayout) {
                // The slideManager decides here whether other open rows should close; its result
                // is passed back to the layout.
                return slideManager.closeAll(slideLayout);
            }
        });

        ((ItemHolder) holder).rl_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final int position = holder.getAdapterPosition();
                if (position == RecyclerView.NO_POSITION) {
                    return;
                }
                try {
                    // The download library task is found by the node's task ID; the queue entry is
                    // removed by section ID only when that task exists.
                    DownloadTask task = MCDownloadHelper.getInstance().getDownloadTaskById(nodeList.get(position).getTaskId());
                    if (task != null) {
                        MCDownloadHelper.getInstance().deleteTask(task);
                        queue.deleteTaskBySectionId(nodeList.get(position).getSectionId());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The row leaves the list even if no task was found or deletion threw, so the list
                // and the queue can end up out of step.
                nodeList.remove(position);
                notifyItemRemoved(position);
                // Open slides are closed before DownloadManager is told, so its select-all state
                // can be refreshed.
                slideManager.closeAll();
                //刷新全选按钮的数据
                DownloadManager.getInstance(activity).noticeIsDownloaded();
            }
        });

        ((ItemHolder) holder).iv_checkbox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final int position = holder.getAdapterPosition();
                if (position == RecyclerView.NO_POSITION) {
                    return;
                }
                if (((ItemHolder) holder).slide_layout.isOpen()) {
                    ((ItemHolder) holder).slide_layout.close();
                } else {
                    nodeList.get(position).setChecked(!nodeList.get(position).isChecked());
                    if (nodeList.get(position).isChecked()) {
                        ((ItemHolder) holder).iv_checkbox.setImageDrawable(Tools.getInstance().getAlphaBitmap(activity, R.drawable.select_round_fill, VideoConfig.THEMECOLOR_STRING));
                    } else {
                        ((ItemHolder) holder).iv_checkbox.setImageResource(R.drawable.select_round_stroke);
                    }
                    DownloadingActivity.mHandler.sendEmptyMessage(2);
                }
            }
        });
    }

    /**
     * Attaches a progress listener to the row's queued MCDownloadTask and starts the task if the
     * node is marked downloading. Returns silently when the queue holds no task for the section
     * ID.
     */
    private void setDownloadLister(final ItemHolder holder, MCDownloadVideoNode id) {
        MCDownloadTask task = queue.mDownloadTasks.get(id.getSectionId());
        if (task != null) {
            MCDownloadListener listener = new MCDownloadListener() {
                @Override
                public void preDownload(MCDownloadVideoNode mcDownloadVideoNode) {
                    // Each callback looks its task up again by the node's section ID, instead of
                    // using the task captured above.
                    MCDownloadTask task = MCDownloadQueue.getInstance().mDownloadTasks.get(mcDownloadVideoNode.getSectionId());
                    MCDownloadQueue.getInstance().addTask(task);
                }

                @Override
                public void updateProcess(MCDownloadVideoNode mcDownloadVideoNode) {
                    // Holders are recycled, so updates are dropped unless the holder is still
                    // bound to a row with the same section ID. For example, after scrolling, a
                    // holder reused for another section ignores old progress.
                    int pos = holder.getAdapterPosition();
                    if (pos == RecyclerView.NO_POSITION || pos >= nodeList.size()
                            || !TextUtils.equals(nodeList.get(pos).getSectionId(), mcDownloadVideoNode.getSectionId())) {
                        return;
                    }
                    String fileSize1 = FileUtil.FormetFileSizeSmall(mcDownloadVideoNode.getDownloadSize());
                    String fileSize2 = FileUtil.FormetFileSizeSmall(mcDownloadVideoNode.getFileSize());
                    StringBuffer buffer = new StringBuffer().append(fileSize1).append("/").append(fileSize2);
                    holder.tv_size.setText(buffer);
                    // Speed comes from the download library task, formatted by FileUtil and shown
                    // with a "/S" suffix in the network label.
                    DownloadTask task = MCDownloadHelper.getInstance().getDownloadTaskById(mcDownloadVideoNode.getTaskId());
                    String fileSize3 = FileUtil.FormetFileSizeSmall(task.getDownloadSpeed());
                    holder.tv_net.setText(new StringBuffer(fileSize3).append("/S"));
                    holder.progressbar.setProgress(mcDownloadVideoNode.getDownloadProgress());
                }

                @Override
                public void finishDownload(MCDownloadVideoNode mcDownloadVideoNode) {
                    // On finish the queue is told the task is complete, and DownloadManager
                    // refreshes the select-all state.
                    MCDownloadTask task = MCDownloadQueue.getInstance().mDownloadTasks.get(mcDownloadVideoNode.getSectionId());
                    MCDownloadQueue.getInstance().completeTask(task);
                    //刷新全选按钮的数据
                    DownloadManager.getInstance(activity).noticeIsDownloaded();
                }

                @Override
                public void stopDownload(MCDownloadVideoNode mcDownloadVideoNode) {
                }

                @Override
                public void errorDownload(MCDownloadVideoNode mcDownloadVideoNode, String s) {
                    // On error the queue records the task as failed; the error text is not shown.
                    MCDownloadTask task = MCDownloadQueue.getInstance().mDownloadTasks.get(mcDownloadVideoNode.getSectionId());
                    MCDownloadQueue.getInstance().failedTask(task);
                }
            };
            task.setListener(listener);
            // Only a node whose status matches the downloading status starts its task here; other
            // nodes get just the listener.
            if (id.getDownload_status() == MCBaseDefine.MCDownloadStatus.initWithType(MCBaseDefine.MCDownloadStatus.MC_DOWNLOADING)){
                task.execute();
            }
        }
    }

    /**
     * Off Wi-Fi it first checks the WIFISWITCH preference: if false, a toast says caching is set
     * to Wi-Fi only. If true but CONTINUE_SWITCH is not 2, the download dialog is shown. The queue
     * move happens only on Wi-Fi or when both checks pass. Exceptions are ignored.
     */
    private void insertTaskFromWaitingToDownloading(String sectionId) {
        try {
            if (!MCNetwork.isWifiContected(activity)) {
                if (!SharedPreferencesUtil.getBooleanData(activity, VideoConfig.WIFISWITCH, false)) {
                    ToastUtils.showShort("当前设置仅在WIFI下缓存，如需更改请至“设置”");
                } else if (SharedPreferencesUtil.getIntData(activity, VideoConfig.CONTINUE_SWITCH, 0) != 2) {
                    DialogManager.getInstance(activity).showDownloadDialog();
                } else {
                    queue.insertTaskFromWaitingToDownloading(sectionId);
                }
            } else {
                queue.insertTaskFromWaitingToDownloading(sectionId);
            }
        } catch (Exception e) {
        }
    }

    //进入下载队列
    private void insertTaskFromPauseToDownloading(String sectionId) {
        // Same checks as the waiting case above, with the queue's pause-to-downloading move in
        // place of waiting-to-downloading.
        try {
            if (!MCNetwork.isWifiContected(activity)) {
                if (!SharedPreferencesUtil.getBooleanData(activity, VideoConfig.WIFISWITCH, false)) {
                    ToastUtils.showShort("当前设置仅在WIFI下缓存，如需更改请至“设置”");
                } else if (SharedPreferencesUtil.getIntData(activity, VideoConfig.CONTINUE_SWITCH, 0) != 2) {
                    DialogManager.getInstance(activity).showDownloadDialog();
                } else {
                    queue.insertTaskFromPauseToDownloading(sectionId);
                }
            } else {
                queue.insertTaskFromPauseToDownloading(sectionId);
            }
        } catch (Exception e) {
        }
    }

    @Override
    public int getItemCount() {
        // Row count follows nodeList, so after setData the caller's list size is used.
        return nodeList.size();
    }

    public void setData(List<MCDownloadVideoNode> mDatas) {
        // Keeps the caller's list itself, so the caller's changes to it show after the next
        // notify.
        nodeList = mDatas;
        for (MCDownloadVideoNode node : nodeList) {
            // Adds an entry only when none exists, so existing values are kept across repeated
            // setData calls.
            if (map.get(node.getSectionId()) == null) {
                map.put(node.getSectionId(), 0l);
            }
        }
        notifyDataSetChanged();
    }


    /**
     * Holds the view references for one downloading row; a reference is null if the layout lacks
     * that ID.
     */
    class ItemHolder extends RecyclerView.ViewHolder {
        private final ImageView iv_download;
        private final ImageView iv_checkbox;
        private final ImageView iv_download_statu;
        private final TextView tv_download;
        private final TextView tv_net;
        private final TextView tv_size;
        private final ProgressBar progressbar;
        private final SlideLayout slide_layout;
        private final RelativeLayout rl_delete;

        ItemHolder(View itemView) {
            super(itemView);
            iv_download = (ImageView) itemView.findViewById(R.id.iv_download_item);
            iv_checkbox = (ImageView) itemView.findViewById(R.id.iv_checkbox);
            iv_download_statu = (ImageView) itemView.findViewById(R.id.iv_download_statu);
            tv_download = (TextView) itemView.findViewById(R.id.tv_download_item);
            tv_net = (TextView) itemView.findViewById(R.id.tv_download_net);
            tv_size = (TextView) itemView.findViewById(R.id.tv_download_size);
            progressbar = (ProgressBar) itemView.findViewById(R.id.progressbar);
            slide_layout = (SlideLayout) itemView.findViewById(R.id.slide_layout);
            rl_delete = (RelativeLayout) itemView.findViewById(R.id.rl_delete);
        }
    }

    public void isShowAllCheckBox(boolean isShowCheckBox) {
        // Switching mode closes any open slide and rebinds every row, so checkboxes appear or hide
        // at once.
        this.isShowCheckBox = isShowCheckBox;
        slideManager.closeAll();
        notifyDataSetChanged();
    }

    public void checkAllCheckBox(boolean isShowCheckBox) {
        // Sets every node to the given checked value; the parameter sets the check state, not
        // visibility.
        for (MCDownloadVideoNode node : nodeList) {
            node.setChecked(isShowCheckBox);
        }
        slideManager.closeAll();
        // Calls setData with the same list only to rebind all rows; the map entries already exist,
        // so no new keys are added.
        setData(nodeList);
    }

    public boolean isAllCheckBox() {
        // An empty list counts as all checked, because the loop never runs and isAll stays true.
        boolean isAll = true;
        for (MCDownloadVideoNode node : nodeList) {
            if (!node.isChecked()) {
                isAll = false;
                break;
            }
        }
        return isAll;
    }

    /**
     * Later checks overwrite earlier ones, so paused beats waiting, which beats downloading; a
     * task matching none of the three states reports 1. For example, a task both waiting and
     * paused gives 2.
     */
    public int isTaskStatus(MCDownloadVideoNode node) {
        int i = 1;
        MCDownloadTask task = queue.mDownloadTasks.get(node.getSectionId());

        if (queue.isTaskDownloading(task)) {
            i = 0;
        }
        if (queue.isTaskWaiting(task)) {
            i = 1;
        }
        if (queue.isTaskPause(task)) {
            i = 2;
        }
        return i;
    }

    /**
     * Like isTaskStatus, but it never gives 0: downloading and waiting both map to 1, paused maps
     * to 2, and the default is 1.
     */
    public int isTaskStatusWaiting(MCDownloadVideoNode node) {
        int i = 1;
        MCDownloadTask task = queue.mDownloadTasks.get(node.getSectionId());

        if (queue.isTaskDownloading(task)) {
            i = 1;
        }
        if (queue.isTaskWaiting(task)) {
            i = 1;
        }
        if (queue.isTaskPause(task)) {
            i = 2;
        }
        return i;
    }

    /**
     * 设置图标
     */
    public int setImg(String path) {
        // Picks the icon from the text after the last dot, compared case-sensitively: "lesson.mp4"
        // gives the video icon, "notes.PDF" gives unknown.
        int img = R.mipmap.type_unknown;
        if (TextUtils.isEmpty(path)) {
            img = R.mipmap.type_unknown;
        } else {
            try {
                // Java's split drops trailing empty strings, so "." yields an empty array. The
                // index below then throws, and the catch falls back to the unknown icon.
                String[] type = path.split("\\.");
                if (TextUtils.equals(type[type.length - 1], "doc")) {
                    img = R.mipmap.type_doc;
                } else if (TextUtils.equals(type[type.length - 1], "pdf")) {
                    img = R.mipmap.type_pdf;
                } else if (TextUtils.equals(type[type.length - 1], "ppt")) {
                    img = R.mipmap.type_ppt;
                } else if (TextUtils.equals(type[type.length - 1], "jpeg") || TextUtils.equals(type[type.length - 1], "jpg") || TextUtils.equals(type[type.length - 1], "png")) {
                    img = R.mipmap.type_jpeg;
                } else if (TextUtils.equals(type[type.length - 1], "zip") || TextUtils.equals(type[type.length - 1], "rar")) {
                    img = R.mipmap.type_zip;
                } else if (TextUtils.equals(type[type.length - 1], "xmind")) {
                    img = R.mipmap.type_xmind;
                } else if (TextUtils.equals(type[type.length - 1], "mp4") || TextUtils.equals(type[type.length - 1], "json") || TextUtils.equals(type[type.length - 1], "flv")) {
                    img = R.mipmap.type_video;
                } else {
                    img = R.mipmap.type_unknown;
                }
            } catch (Exception e) {
                img = R.mipmap.type_unknown;
            }
        }
        return img;
    }

    public int getDeleteSize() {
        // Starts from a new list each call, so nodes unchecked since the last call are dropped.
        deleteList = new ArrayList<>();
        for (MCDownloadVideoNode node : nodeList) {
            if (node.isChecked()) {
                deleteList.add(node);
            }
            // The list was just built from checked nodes, so this removes an unchecked node only
            // if it is the same object as an earlier checked entry.
            if (!node.isChecked()) {
                if (deleteList.contains(node)) {
                    deleteList.remove(node);
                }
            }
        }
        // Returns the number of checked nodes, which callers can read from deleteList afterwards.
        return deleteList.size();
    }
}
