/*
 * Binds the list of downloads in progress to RecyclerView rows. Each row shows a name,
 * downloaded/total size, a progress bar, a file-type icon and a status line. The status comes from
 * the shared download queue, free disk space and the network preferences. A static map keeps the
 * downloaded size from the previous bind, so each bind shows the difference as a speed. A tap
 * either toggles selection in checkbox mode or moves the task between downloading, waiting and
 * paused, based on the status icon's level. The delete area removes the task from the helper and
 * the queue, then drops the row.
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
import com.jalnorio.webkit.wtymainframekit.downloadresourse.download.base.MCDownloadQueue;
import com.jalnorio.webkit.wtymainframekit.downloadresourse.download.base.MCDownloadTask;
import com.jalnorio.webkit.wtymainframekit.downloadresourse.download.base.MCDownloadVideoNode;
import com.jalnorio.webkit.wtymainframekit.downloadresourse.download.network.MCNetwork;
import com.jalnorio.wtyvideoplayerkit.maneger.DialogManager;
import com.jalnorio.webkit.wtymainframekit.downloadresourse.maneger.SlideManager;
import com.jalnorio.wtyvideoplayerkit.quantity.VideoConfig;
import com.jalnorio.webkit.wtymainframekit.downloadresourse.util.FileUtil;
import com.jalnorio.webkit.wtymainframekit.downloadresourse.widget.SlideLayout;
import com.jalnorio.webkit.baselib.utils.SharedPreferencesUtil;
import com.jalnorio.webkit.wtymainframekit.utils.Tools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DownloadingAdapter extends RecyclerView.Adapter {
    private final Activity activity;
    /**
     * Replaced by reference in setData, not copied, so the check toggles and row removals below
     * change the caller's list too.
     */
    private List<MCDownloadVideoNode> nodeList = new ArrayList<>();
    /**
     * Public and rebuilt from scratch by getDeleteSize; it holds the checked nodes as of that
     * call.
     */
    public List<MCDownloadVideoNode> deleteList = new ArrayList<>();
    /**
     * When true, rows show a check icon and a tap toggles selection instead of changing the
     * download state.
     */
    private boolean isShowCheckBox = false;
    private final MCDownloadQueue queue;
    private final SlideManager slideManager;
    /**
     * Static, so it is shared by every adapter instance and outlives any one of them. It maps
     * section id to the downloaded byte count seen at that row's previous bind.
     */
    private static HashMap<String, Long> map = new HashMap<>();

    public DownloadingAdapter(Activity activity) {
        this.activity = activity;
        queue = MCDownloadQueue.getInstance();
        // Gets open/close events from each row's SlideLayout and is asked to close open rows when
        // the list changes.
        slideManager = new SlideManager();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View inflate = View.inflate(activity, R.layout.mo_wtymainframekit_downloading_item_layout, null);
        ItemHolder itemHolder = new ItemHolder(inflate);
        return itemHolder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        ((ItemHolder) holder).tv_download.setText(nodeList.get(position).getFilename());
        // Builds the size label as downloaded/total, both formatted by FileUtil.
        String downloadSize = FileUtil.FormetFileSizeSmall(nodeList.get(position).getDownloadSize());
        String fileSize = FileUtil.FormetFileSizeSmall(nodeList.get(position).getFileSize());
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append(downloadSize).append("/").append(fileSize);
        ((ItemHolder) holder).tv_size.setText(stringBuffer);
        ((ItemHolder) holder).progressbar.setProgress(nodeList.get(position).getDownloadProgress());
        ((ItemHolder) holder).iv_download.setImageResource(setImg(nodeList.get(position).getDownloadUrl()));
        // The check icon's look comes from the node's own checked flag, so selection survives
        // rebinding.
        if (isShowCheckBox) {
            ((ItemHolder) holder).iv_checkbox.setVisibility(View.VISIBLE);
            if (nodeList.get(position).isChecked()) {
                ((ItemHolder) holder).iv_checkbox.setImageDrawable(Tools.getInstance().getAlphaBitmap(activity,R.drawable.select_round_fill, VideoConfig.THEMECOLOR_STRING));
            } else {
                ((ItemHolder) holder).iv_checkbox.setImageResource(R.drawable.select_round_stroke);
            }
        } else {
            ((ItemHolder) holder).iv_checkbox.setVisibility(View.GONE);
        }
        /**
         * 根据磁盘空间显示设置
         */
        if (FileUtil.isAvaiableSpace()) {
            // Normal status is shown only on wifi or when the CONTINUE_SWITCH preference equals 2;
            // otherwise the row reports a non-wifi pause in red.
            if (MCNetwork.isWifiContected(activity) || SharedPreferencesUtil.getIntData(activity, VideoConfig.CONTINUE_SWITCH, 0) == 2) {
                /**
                 * 下载速率
                 */
                if (isTaskStatus(nodeList.get(position)) == 0) {
                    // Speed is the byte difference since this row's last bind, labelled per
                    // second. For example, a stored 3,000,000 and a current 3,500,000 show 500,000
                    // formatted. It needs a map entry for the section id, which setData seeds with
                    // 0.
                    long size = nodeList.get(position).getDownloadSize() - map.get(nodeList.get(position).getSectionId());
                    StringBuffer stringBuffer1 = new StringBuffer(FileUtil.FormetFileSizeSmall(size)).append("/S");
                    ((ItemHolder) holder).tv_net.setText(stringBuffer1);
                    // Stores the current size so the next bind measures from here.
                    map.put(nodeList.get(position).getSectionId(), nodeList.get(position).getDownloadSize());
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
                ((ItemHolder) holder).progressbar.setProgressDrawable(activity.getResources().getDrawable(R.drawable.download_seekbar_drawable));
            }
        }else {
            ((ItemHolder) holder).tv_net.setText("空间容量不足，请清理空间");
            ((ItemHolder) holder).tv_net.setTextColor(activity.getResources().getColor(R.color.colorRed));
            ((ItemHolder) holder).iv_download_statu.setImageLevel(2);
            ((ItemHolder) holder).progressbar.setProgressDrawable(activity.getResources().getDrawable(R.drawable.download_seekbar_red_drawable));
        }
        ((ItemHolder) holder).slide_layout.setOnClickListener(new View.OnClickListener() {
            // Row tap: an open slide row only closes, checkbox mode toggles selection, otherwise
            // the download state is changed.
            @Override
            public void onClick(View v) {
                if (((ItemHolder) holder).slide_layout.isOpen()) {
                    ((ItemHolder) holder).slide_layout.close();
                } else {
                    if (isShowCheckBox) {
                        // Works on the position captured when this listener was bound.
                        nodeList.get(position).setChecked(!nodeList.get(position).isChecked());
                        if (nodeList.get(position).isChecked()) {
                            ((ItemHolder) holder).iv_checkbox.setImageDrawable(Tools.getInstance().getAlphaBitmap(activity, R.drawable.select_round_fill, VideoConfig.THEMECOLOR_STRING));
                        } else {
                            ((ItemHolder) holder).iv_checkbox.setImageResource(R.drawable.select_round_stroke);
                        }
                        // Sends empty message 2 to the activity's static handler after each
                        // toggle.
                        DownloadingActivity.mHandler.sendEmptyMessage(2);
                    } else {
                        // With no free space, a tap does nothing but show a toast.
                        if (FileUtil.isAvaiableSpace()) {
                            String sectionid = "";
                            try {
                                // v is the slide layout, so the status icon is found among its
                                // children.
                                ImageView iv_download_statu = (ImageView) v.findViewById(R.id.iv_download_statu);
                                // The status icon's level holds the row's state as set during
                                // binding: 0 downloading, 1 waiting, 2 paused. Off wifi,
                                // isTaskStatusWaiting reports a downloading task as 1, so a tap
                                // goes through the waiting path.
                                int imageLevel = iv_download_statu.getDrawable().getLevel();
                                sectionid = nodeList.get(position).getSectionId();
                                switch (imageLevel){
                                    // Level 0 breaks out of the switch to the pause step below;
                                    // levels 1 and 2 resume and return.
                                    case 0:
                                        break;
                                    case 1:
                                        insertTaskFromWaitingToDownloading(sectionid);
                                        return;
                                    case 2:
                                        insertTaskFromPauseToDownloading(sectionid);
                                        return;
                                    default:
                                        return;
                                }
                            } catch (Exception e) {
                                // A failed lookup ends the tap without pausing anything.
                                e.printStackTrace();
                                return;
                            }
                            try {
                                // Reached only for level 0; it moves the running task to paused,
                                // and any exception is ignored.
                                queue.insertTaskFromDownloadingToPause(sectionid);
                            } catch (Exception e) {
                            }
                        } else {
                            Toast.makeText(activity, "空间容量不足，请先释放内存", Toast.LENGTH_SHORT).show();
                        }
                    }

                }
            }
        });
        ((ItemHolder) holder).slide_layout.setUnMove(false);
        ((ItemHolder) holder).slide_layout.setOnStateChangeListener(new SlideLayout.OnStateChangeListener() {
            @Override
            public void onChange(SlideLayout layout, boolean isOpen) {
                // Open/close changes and close-all requests are passed to the shared slideManager.
                slideManager.onChange(layout, isOpen);
            }

            @Override
            public boolean closeAll(SlideLayout layout) {
                return slideManager.closeAll(layout);
            }
        });
        ((ItemHolder) holder).rl_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the live position, since the bound position can be stale after earlier
                // removals.
                final int pos = holder.getAdapterPosition();
                if (pos == RecyclerView.NO_POSITION) {
                    return;
                }
                try {
                    // Deletes the helper's task by task id when it exists, then the queue entry by
                    // section id. If either throws, the trace is printed and the row is still
                    // removed.
                    DownloadTask task = MCDownloadHelper.getInstance().getDownloadTaskById(nodeList.get(pos).getTaskId());
                    if (task != null) {
                        MCDownloadHelper.getInstance().deleteTask(task);
                    }
                    queue.deleteTaskBySectionId(nodeList.get(pos).getSectionId());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                nodeList.remove(pos);
                // Uses the holder's current adapter position, so earlier removals are accounted
                // for.
                notifyItemRemoved(pos);
                // Closes any slide rows left open after the list shifts.
                slideManager.closeAll();
            }
        });
    }

    /**
     * Moves a waiting task to downloading, but only when a network is present. On wifi it moves at
     * once. Off wifi, WIFISWITCH false shows a wifi-only toast, and CONTINUE_SWITCH other than 2
     * shows the download dialog. Only WIFISWITCH true with CONTINUE_SWITCH 2 moves the task. With
     * no network nothing happens, and exceptions are discarded.
     */
    private void insertTaskFromWaitingToDownloading(String sectionid) {
        try {
            if (MCNetwork.checkedNetwork(activity)) {
                if (!MCNetwork.isWifiContected(activity)) {
                    if (!SharedPreferencesUtil.getBooleanData(activity, VideoConfig.WIFISWITCH, false)) {
                        Toast.makeText(activity, "当前设置仅在WIFI下缓存，如需更改请至“设置”", Toast.LENGTH_SHORT).show();
                    } else if (SharedPreferencesUtil.getIntData(activity, VideoConfig.CONTINUE_SWITCH, 0) != 2) {
                        DialogManager.getInstance(activity).showDownloadDialog();
                    } else {
                        queue.insertTaskFromWaitingToDownloading(sectionid);
                    }
                } else {
                    queue.insertTaskFromWaitingToDownloading(sectionid);
                }
            }
        } catch (Exception e) {

        }

    }

    /**
     * Same network and preference checks as insertTaskFromWaitingToDownloading, applied to
     * resuming a paused task.
     */
    private void insertTaskFromPauseToDownloading(String sectionid) {
        try {
            if (MCNetwork.checkedNetwork(activity)) {
                if (!MCNetwork.isWifiContected(activity)) {
                    if (!SharedPreferencesUtil.getBooleanData(activity, VideoConfig.WIFISWITCH, false)) {
                        Toast.makeText(activity, "当前设置仅在WIFI下缓存，如需更改请至“设置”", Toast.LENGTH_SHORT).show();
                    } else if (SharedPreferencesUtil.getIntData(activity, VideoConfig.CONTINUE_SWITCH, 0) != 2) {
                        DialogManager.getInstance(activity).showDownloadDialog();
                    } else {
                        queue.insertTaskFromPauseToDownloading(sectionid);
                    }
                } else {
                    queue.insertTaskFromPauseToDownloading(sectionid);
                }
            }
        } catch (Exception e) {

        }

    }

    @Override
    public int getItemCount() {
        return nodeList.size();
    }

    /**
     * Seeds each new section id with 0 and keeps existing values, so speeds carry on across
     * refreshes. A new row's first bind therefore shows its whole downloaded size as speed:
     * 2,000,000 bytes gives 2,000,000 against 0.
     */
    public void setData(List<MCDownloadVideoNode> listNode) {
        this.nodeList = listNode;
        for (MCDownloadVideoNode mcDownloadVideoNode : listNode) {
            if (map.get(mcDownloadVideoNode.getSectionId()) == null) {
                map.put(mcDownloadVideoNode.getSectionId(), (long) 0);
            }
        }
        this.notifyDataSetChanged();
    }

    /**
     * Closes open slide rows before redrawing, so no row stays half-open when checkbox mode
     * changes.
     */
    public void isShowAllCheckBox(boolean checked) {
        this.isShowCheckBox = checked;
        slideManager.closeAll();
        this.notifyDataSetChanged();
    }

    /**
     * Sets every node's flag and then passes the same list to setData. That adds no map entries
     * and only triggers a full redraw.
     */
    public void checkAllCheckBox(boolean checked) {
        for (MCDownloadVideoNode node : nodeList) {
            node.setChecked(checked);
        }
        slideManager.closeAll();
        setData(nodeList);
    }

    /**
     * Stops at the first unchecked node; an empty list counts as all checked.
     */
    public boolean isAllCheckBox() {
        boolean isAllCheckBox = true;
        for (MCDownloadVideoNode node : nodeList) {
            if (!node.isChecked()) {
                isAllCheckBox = false;
                break;
            }
        }
        return isAllCheckBox;
    }

    /**
     * Caches the row's views once, when the holder is created, so binding avoids repeated lookups.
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

    /**
     * Maps the queue's state to 0 downloading, 1 waiting or 2 paused. The checks run in order, so
     * a later true check overrides an earlier one: pause wins over waiting, which wins over
     * downloading. If none matches, the result stays 1. The task is looked up by section id in the
     * queue's static task map.
     */
    public int isTaskStatus(MCDownloadVideoNode node) {
        int status = 1;
        MCDownloadTask task = MCDownloadQueue.mDownloadTasks.get(node.getSectionId());
        if (queue.isTaskDownloading(task)) {
            status = 0;
        }
        if (queue.isTaskWaiting(task)) {
            status = 1;
        }
        if (queue.isTaskPause(task)) {
            status = 2;
        }
        return status;
    }
    /**
     * Like isTaskStatus, but downloading also yields 1, so only 1 or 2 is returned. Used off wifi,
     * where a running task is shown as waiting.
     */
    public int isTaskStatusWaiting(MCDownloadVideoNode node) {
        int status = 1;
        MCDownloadTask task = MCDownloadQueue.mDownloadTasks.get(node.getSectionId());
        if (queue.isTaskDownloading(task)) {
            status = 1;
        }
        if (queue.isTaskWaiting(task)) {
            status = 1;
        }
        if (queue.isTaskPause(task)) {
            status = 2;
        }
        return status;
    }

    public int setImg(String url) {
        int type = R.mipmap.type_unknown;
        if(TextUtils.isEmpty(url))
            return type;
        try{
            // A string made only of dots splits into an empty array. Indexing it then throws, and
            // the catch below returns the unknown icon.
            String[] split = url.split("\\.");
            if (TextUtils.equals(split[split.length - 1], "doc")) {
                type = R.mipmap.type_doc;
            } else if (TextUtils.equals(split[split.length - 1], "dpf")) {
                type = R.mipmap.type_pdf;
            } else if (TextUtils.equals(split[split.length - 1], "ppt")) {
                type = R.mipmap.type_ppt;
            } else if (TextUtils.equals(split[split.length - 1], "jpeg") || TextUtils.equals(split[split.length - 1], "jpg") || TextUtils.equals(split[split.length - 1], "png")) {
                type = R.mipmap.type_jpeg;
            } else if (TextUtils.equals(split[split.length - 1], "zip") || TextUtils.equals(split[split.length - 1], "rar")) {
                type = R.mipmap.type_zip;
            } else if (TextUtils.equals(split[split.length - 1], "xmind")) {
                type = R.mipmap.type_xmind;
            } else if (TextUtils.equals(split[split.length - 1], "mp4") || TextUtils.equals(split[split.length - 1], "json") || TextUtils.equals(split[split.length - 1], "flv")) {
                type = R.mipmap.type_video;
            } else {
                type = R.mipmap.type_unknown;
            }
        }catch (Exception e){
            // Any failure during the split or the comparisons falls back to the unknown icon.
            return R.mipmap.type_unknown;
        }
        return type;
    }
    /**
     * Builds a new deleteList from the checked nodes in list order and returns its size, so the
     * result equals the current checked count.
     */
    public int getDeleteSize() {
        deleteList = new ArrayList<>();
        for (final MCDownloadVideoNode node : nodeList) {
            if (node.isChecked()) {
                deleteList.add(node);
            }
            if (!node.isChecked() && deleteList.contains(node)) {
                deleteList.remove(node);
            }
        }
        return deleteList.size();
    }
}
