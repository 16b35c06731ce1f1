/*
 * Shows download records in a RecyclerView split into three sections: videos, documents and
 * everything else, each led by a header row when it has nodes. setData sorts nodeList into
 * videoList, docList and otherList and sets the 0-or-1 header counters. getItemViewType,
 * onBindViewHolder and getItemCount then map adapter positions onto those lists with the same
 * arithmetic. Row bindings wire swipe-to-delete, checkbox selection and item clicks. A delete
 * removes the task through MCDownloadHelper and MCDownloadQueue, edits both the section list and
 * nodeList, and then notifies the RecyclerView, while selection and delete changes are reported to
 * DownLoadCenterActivity.mHandler.
 */
package com.jalnorio.webkit.wtymainframekit.downloadresourse.activity.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalnorio.download.DownloadTask;
import com.jalnorio.webkit.wtymainframekit.R;
import com.jalnorio.webkit.wtymainframekit.downloadresourse.activity.DownLoadCenterActivity;
import com.jalnorio.webkit.wtymainframekit.downloadresourse.download.base.MCDownloadHelper;
import com.jalnorio.webkit.wtymainframekit.downloadresourse.download.base.MCDownloadQueue;
import com.jalnorio.webkit.wtymainframekit.downloadresourse.download.base.MCDownloadVideoNode;
import com.jalnorio.webkit.wtymainframekit.downloadresourse.download.define.MCBaseDefine;
import com.jalnorio.webkit.wtymainframekit.downloadresourse.maneger.SlideManager;
import com.jalnorio.wtyvideoplayerkit.quantity.RequestUrl;
import com.jalnorio.wtyvideoplayerkit.quantity.VideoConfig;
import com.jalnorio.webkit.wtymainframekit.downloadresourse.widget.SlideLayout;
import com.jalnorio.webkit.wtymainframekit.downloadresourse.util.FileUtil;
import com.jalnorio.webkit.baselib.utils.ImageLoaderUtil;
import com.jalnorio.webkit.wtymainframekit.utils.Tools;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements View.OnClickListener so that this one instance handles clicks on the root view of
 * every item row, reporting the position tag set on that row.
 */
public class DownLoadCenterAdapter extends RecyclerView.Adapter implements View.OnClickListener{
    private final Activity activity;
    private final MCDownloadQueue queue;
    /**
     * Every node shown, in the order setData received it. The delete handlers index into it by
     * subtracting the header rows, which lines up with the section lists when it holds videos
     * first, then documents, then others.
     */
    public List<MCDownloadVideoNode> nodeList = new ArrayList<>();
    /**
     * Sections of nodeList rebuilt by setData; the index inside each section selects from these
     * lists.
     */
    public List<MCDownloadVideoNode> videoList = new ArrayList<>();
    public List<MCDownloadVideoNode> docList = new ArrayList<>();
    public List<MCDownloadVideoNode> otherList = new ArrayList<>();
    /**
     * Checked nodes gathered by getDeleteSize; replaced by a new list on each call.
     */
    public List<MCDownloadVideoNode> deleteList = new ArrayList<>();

    /**
     * Header row counters, 1 when the matching section has nodes and 0 otherwise, added into every
     * position calculation. Example: 2 videos, 1 document and 1 other give row 0 header, rows 1-2
     * videos, row 3 header, row 4 document, row 5 header and row 6 other.
     */
    public int videotitle=0;
    public int doctitle=0;
    public int othertitle=0;
    /**
     * When true, rows show a checkbox and taps toggle selection instead of reporting an item
     * click.
     */
    private boolean isShowCheckBox=false;
    private OnItemClickListener mOnItemClickListener = null;

    /**
     * Every row's SlideLayout listener forwards to this one manager, and the delete and
     * mode-change paths call closeAll on it.
     */
    private final SlideManager slideManager;

    private static final int HEAD = 0;
    private static final int ITEM = 1;
    private static final int ITEM_VIDEO = 2;

    public DownLoadCenterAdapter(Activity activity) {
        this.activity=activity;
        // The queue is a shared instance; the delete handlers remove tasks from it by section id.
        queue = MCDownloadQueue.getInstance();
        slideManager = new SlideManager();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder=null;
        // Header rows get no click listener; item rows send root-view clicks to this adapter's
        // onClick.
        if (viewType==HEAD) {
            View inflate = View.inflate(activity, R.layout.mo_wtymainframekit_download_title_layout, null);
            holder=new TitleHolder(inflate);
        } else if (viewType==ITEM_VIDEO){
            View inflate = View.inflate(activity, R.layout.mo_wtymainframekit_download_item_video_layout, null);
            holder=new ItemVideoHolder(inflate);
            inflate.setOnClickListener(this);
        }else if (viewType==ITEM) {
            View inflate = View.inflate(activity, R.layout.mo_wtymainframekit_download_item_layout, null);
            holder=new ItemHolder(inflate);
            inflate.setOnClickListener(this);
        }
        // Returns null for any view type other than the three constants, but getItemViewType only
        // produces those three.
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // Header checks come first. The document header sits at videoList.size()+videotitle, which
        // is 0 when there are no videos, so position 0 can be the document header too.
        if (position==0&&videoList.size()>0){
            ((TitleHolder)holder).tv_download.setText("视频");
        }else if (position==videoList.size()+videotitle&&docList.size()>0){
            ((TitleHolder)holder).tv_download.setText("文档");
        }else if (position==videoList.size()+docList.size()+videotitle+doctitle&&otherList.size()>0){
            ((TitleHolder)holder).tv_download.setText("其他");
        }else if (position>0&&position<videoList.size()+videotitle){
            // Subtracts the single video header, so position 1 maps to videoList index 0.
            final int positionStyle=position-videotitle;
            int titleSize=videotitle;
            final MCDownloadVideoNode mcDownloadVideoNode=videoList.get(positionStyle);
            final ItemVideoHolder itemHolder = (ItemVideoHolder) holder;
            onBindVideoViewHolder(itemHolder,mcDownloadVideoNode,videoList,position,positionStyle,titleSize);
        }else if (position>videoList.size()+videotitle&&position<videoList.size()+docList.size()+videotitle+doctitle){
            // Skips the videos and the two headers above the documents: with 2 videos, position 4
            // gives 4-(2+1+1)=0.
            final int positionStyle=position-(videoList.size()+videotitle+doctitle);
            final MCDownloadVideoNode mcDownloadVideoNode=docList.get(positionStyle);
            final ItemHolder itemHolder = (ItemHolder) holder;
            onBindViewHolder(itemHolder,mcDownloadVideoNode,position);
            //删除
            itemHolder.rl_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A failure to find or delete the task is only printed; the row is still
                    // removed from the lists.
                    try {
                        DownloadTask task = MCDownloadHelper.getInstance().getDownloadTaskById(docList.get(position - (videoList.size() + videotitle+doctitle)).getTaskId());
                        MCDownloadHelper.getInstance().deleteTask(task);
                        queue.deleteTaskBySectionId(docList.get(position - (videoList.size() + videotitle+doctitle)).getSectionId());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    docList.remove(position - (videoList.size() + videotitle+doctitle));
                    // The nodeList index only subtracts the two headers above the documents:
                    // position 4 gives index 2, after the two videos.
                    nodeList.remove(position-(videotitle+doctitle));
                    slideManager.closeAll();
                    notifyItemRemoved(position);
                    // Rebinds from the removed position to the end so the following rows get new
                    // captured positions and tags, unless the removed row was the last document
                    // and no other section follows. The count is the new item count minus
                    // position: 7 rows before, deleting position 4 leaves 6 and rebinds 2.
                    if (position-(videoList.size() + videotitle+doctitle)!=docList.size()||othertitle!=0) {
                        notifyItemRangeChanged(position, nodeList.size() + videotitle+doctitle+othertitle - position);
                    }
                    // When the section empties, setData recomputes the header counters so the
                    // empty section's header row goes away.
                    if (docList.isEmpty()) {
                        setData(nodeList);
                    }
                    // Message 1 follows every delete, while selection changes send message 2.
                    DownLoadCenterActivity.mHandler.sendEmptyMessage(1);
                }
            });
        }else {
            // Everything after the document section: skips videos, documents and all three
            // headers, so position 6 gives 6-(2+1+1+1+1)=0.
            final int positionStyle=position-(videoList.size()+docList.size()+videotitle+doctitle+othertitle);
            final MCDownloadVideoNode mcDownloadVideoNode=otherList.get(positionStyle);
            final ItemHolder itemHolder = (ItemHolder) holder;
            onBindViewHolder(itemHolder,mcDownloadVideoNode,position);
            itemHolder.rl_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        DownloadTask task = MCDownloadHelper.getInstance().getDownloadTaskById(otherList.get(position - (videoList.size() + docList.size() + videotitle+doctitle+othertitle)).getTaskId());
                        MCDownloadHelper.getInstance().deleteTask(task);
                        queue.deleteTaskBySectionId(otherList.get(position - (videoList.size() + docList.size() + videotitle+doctitle+othertitle)).getSectionId());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    otherList.remove(position - (videoList.size() +docList.size() + videotitle+doctitle+othertitle));
                    // The nodeList index subtracts all three headers: position 6 gives 3, the last
                    // node.
                    nodeList.remove(position-(videotitle+doctitle+othertitle));
                    slideManager.closeAll();
                    notifyItemRemoved(position);
                    // Nothing follows the other section, so only a removal before its last row
                    // needs the rebind.
                    if (position-(videoList.size() + docList.size() +videotitle+doctitle+othertitle)!=otherList.size()){
                        notifyItemRangeChanged(position, nodeList.size() + videotitle+doctitle+othertitle- position);
                        }
                    if (otherList.isEmpty()) {
                        setData(nodeList);
                    }
                    DownLoadCenterActivity.mHandler.sendEmptyMessage(1);
                }
            });
        }
        if (videotitle==0&&doctitle==0&&othertitle==0){
            ((TitleHolder)holder).tv_download.setVisibility(View.GONE);
        }
    }

    /**
     * Binds a video row: loaded thumbnail, name, size, checkbox state, swipe handling, and the
     * delete, row and checkbox click handlers. dataList is videoList, positionStyle is the index
     * in it, and titleSize is the header count subtracted to reach the nodeList index.
     */
    private void onBindVideoViewHolder(final ItemVideoHolder holder, final MCDownloadVideoNode node, final List<MCDownloadVideoNode> dataList, final int position, final int positionStyle, int titleSize) {
        String imageUrl;
        // A relative image path gets RequestUrl.WEBTRN_TEST_LOCAL_URL, with "learnspace" removed,
        // put in front of it, while a value starting with "http" is used as it is. A null course
        // image URL throws here.
        if (!node.getCourseImageUrl().startsWith("http")) {
            imageUrl = RequestUrl.WEBTRN_TEST_LOCAL_URL.replace("learnspace", "") + node.getCourseImageUrl();
        } else {
            imageUrl = node.getCourseImageUrl();
        }
        ImageLoaderUtil.showImage(holder.iv_download, imageUrl, R.mipmap.default_bg);
        holder.tv_download.setText(node.getFilename());
        holder.tv_net.setText(FileUtil.FormetFileSizeSmall(node.getFileSize()));
        if (isShowCheckBox){
            holder.iv_checkbox.setVisibility(View.VISIBLE);
            if (node.isChecked()){
                holder.iv_checkbox.setImageDrawable(Tools.getInstance().getAlphaBitmap(activity,R.drawable.select_round_fill, VideoConfig.THEMECOLOR_STRING));
            }else {
                holder.iv_checkbox.setImageResource(R.drawable.select_round_stroke);
            }
        }else {
            holder.iv_checkbox.setVisibility(View.GONE);
        }
        // These position tags are what onClick and the row tap pass to OnItemClickListener.
        holder.itemView.setTag(position);
        holder.slide_layout.setTag(position);
        holder.slide_layout.setUnMove(false);
        // Open-state changes and close-all requests go to the shared slideManager.
        holder.slide_layout.setOnStateChangeListener(new SlideLayout.OnStateChangeListener() {
            @Override
            public void onChange(SlideLayout layout, boolean isOpen) {
                slideManager.onChange(layout, isOpen);
            }

            @Override
            public boolean closeAll(SlideLayout layout) {
                return slideManager.closeAll(layout);
            }
        });
        //删除
        holder.rl_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The task is found by the node's task id and deleted through
                    // MCDownloadHelper, then removed from the queue by section id.
                    DownloadTask task = MCDownloadHelper.getInstance().getDownloadTaskById(node.getTaskId());
                    MCDownloadHelper.getInstance().deleteTask(task);
                    queue.deleteTaskBySectionId(node.getSectionId());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Uses positionStyle and position captured at bind time; the range rebind after
                // the removal keeps them current for the remaining rows.
                dataList.remove(positionStyle);
                nodeList.remove(position-titleSize);
                slideManager.closeAll();
                notifyItemRemoved(position);
                // Skips the rebind only when the removed video was the last one and no document or
                // other section follows.
                if (positionStyle!=dataList.size()||doctitle+othertitle!=0){
                    notifyItemRangeChanged(position, nodeList.size() + videotitle+doctitle+othertitle- position);
                }
                if (dataList.isEmpty()) {
                    setData(nodeList);
                }
                DownLoadCenterActivity.mHandler.sendEmptyMessage(1);
            }
        });

        holder.slide_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap on an open row only closes it. Otherwise, in checkbox mode it flips the
                // node's checked state and redraws the icon with the theme-coloured fill, and
                // outside checkbox mode it reports the tagged position.
                if (holder.slide_layout.isOpen()) {
                    holder.slide_layout.close();
                } else if (isShowCheckBox){
                    node.setChecked(!node.isChecked());
                    if (node.isChecked()){
                        holder.iv_checkbox.setImageDrawable(Tools.getInstance().getAlphaBitmap(activity,R.drawable.select_round_fill, VideoConfig.THEMECOLOR_STRING));
                    }else {
                        holder.iv_checkbox.setImageResource(R.drawable.select_round_stroke);
                    }
                    DownLoadCenterActivity.mHandler.sendEmptyMessage(2);
                } else{
                    if (mOnItemClickListener != null) {
                        mOnItemClickListener.onItemClick(v, (int) v.getTag());
                    }
                }
            }
        });
        // Same as the row tap, except that outside checkbox mode it does nothing.
        holder.iv_checkbox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (holder.slide_layout.isOpen()) {
                    holder.slide_layout.close();
                } else if (isShowCheckBox){
                    node.setChecked(!node.isChecked());
                    if (node.isChecked()){
                        holder.iv_checkbox.setImageDrawable(Tools.getInstance().getAlphaBitmap(activity,R.drawable.select_round_fill, VideoConfig.THEMECOLOR_STRING));
                    }else {
                        holder.iv_checkbox.setImageResource(R.drawable.select_round_stroke);
                    }
                    DownLoadCenterActivity.mHandler.sendEmptyMessage(2);
                }
            }
        });
    }

    /**
     * Binds document and other rows the same way as onBindVideoViewHolder, except that the icon
     * comes from setImg and the delete handler is set by the caller.
     */
    private void onBindViewHolder(final ItemHolder holder, final MCDownloadVideoNode node, final int position) {
        // The download URL goes in as setImg's first argument, whose extension is tested, and the
        // file name goes in as the second.
        holder.iv_download.setImageResource(setImg(node.getDownloadUrl(),node.filename));
        holder.tv_download.setText(node.getFilename());
        holder.tv_net.setText(FileUtil.FormetFileSizeSmall(node.getFileSize()));
        if (isShowCheckBox){
            holder.iv_checkbox.setVisibility(View.VISIBLE);
            if (node.isChecked()){
                holder.iv_checkbox.setImageDrawable(Tools.getInstance().getAlphaBitmap(activity,R.drawable.select_round_fill, VideoConfig.THEMECOLOR_STRING));
            }else {
                holder.iv_checkbox.setImageResource(R.drawable.select_round_stroke);
            }
        }else {
            holder.iv_checkbox.setVisibility(View.GONE);
        }
        holder.itemView.setTag(position);
        holder.slide_layout.setTag(position);
        holder.slide_layout.setUnMove(false);
        holder.slide_layout.setOnStateChangeListener(new SlideLayout.OnStateChangeListener() {
            @Override
            public void onChange(SlideLayout layout, boolean isOpen) {
                slideManager.onChange(layout, isOpen);
            }

            @Override
            public boolean closeAll(SlideLayout layout) {
                return slideManager.closeAll(layout);
            }
        });
        holder.slide_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (holder.slide_layout.isOpen()) {
                    holder.slide_layout.close();
                } else if (isShowCheckBox){
                    node.setChecked(!node.isChecked());
                    if (node.isChecked()){
                        holder.iv_checkbox.setImageDrawable(Tools.getInstance().getAlphaBitmap(activity,R.drawable.select_round_fill, VideoConfig.THEMECOLOR_STRING));
                    }else {
                        holder.iv_checkbox.setImageResource(R.drawable.select_round_stroke);
                    }
                    DownLoadCenterActivity.mHandler.sendEmptyMessage(2);
                }else{
                    if (mOnItemClickListener != null) {
                        mOnItemClickListener.onItemClick(v, (int) v.getTag());
                    }
                }
            }
        });
        holder.iv_checkbox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (holder.slide_layout.isOpen()) {
                    holder.slide_layout.close();
                } else if (isShowCheckBox){
                    node.setChecked(!node.isChecked());
                    if (node.isChecked()){
                        holder.iv_checkbox.setImageDrawable(Tools.getInstance().getAlphaBitmap(activity,R.drawable.select_round_fill, VideoConfig.THEMECOLOR_STRING));
                    }else {
                        holder.iv_checkbox.setImageResource(R.drawable.select_round_stroke);
                    }
                    DownLoadCenterActivity.mHandler.sendEmptyMessage(2);
                }
            }
        });
    }


    /**
     * The holder must be an ItemHolder: ItemVideoHolder and TitleHolder do not extend it, so the
     * cast throws for them. It applies the same slide settings that the bind methods set.
     */
    public void setSlidelayout(RecyclerView.ViewHolder holder){
        ((ItemHolder)holder).slide_layout.setUnMove(false);
        ((ItemHolder)holder).slide_layout.setOnStateChangeListener(new SlideLayout.OnStateChangeListener() {
            @Override
            public void onChange(SlideLayout layout, boolean isOpen) {
                slideManager.onChange(layout, isOpen);
            }

            @Override
            public boolean closeAll(SlideLayout layout) {
                return slideManager.closeAll(layout);
            }
        });
    }

    /**
     * Header row with only the section title text.
     */
    class TitleHolder extends RecyclerView.ViewHolder{
        private final TextView tv_download;

        TitleHolder(View itemView) {
            super(itemView);
            tv_download = itemView.findViewById(R.id.tv_download_title);
        }
    }

    class ItemHolder extends RecyclerView.ViewHolder{
        private final ImageView iv_download;
        private final TextView tv_download;
        private final TextView tv_net;
        private final ImageView iv_checkbox;
        private final SlideLayout slide_layout;
        private final RelativeLayout rl_delete;

        ItemHolder(View itemView) {
            super(itemView);
            iv_download = itemView.findViewById(R.id.iv_download_item);
            tv_download = itemView.findViewById(R.id.tv_download_item);
            tv_net = itemView.findViewById(R.id.tv_download_net);
            iv_checkbox=itemView.findViewById(R.id.iv_checkbox);
            slide_layout=itemView.findViewById(R.id.slide_layout);
            rl_delete=itemView.findViewById(R.id.rl_delete);
        }
    }

    /**
     * Finds the same view ids as ItemHolder but is a separate class, so code that casts to
     * ItemHolder cannot take it.
     */
    class ItemVideoHolder extends RecyclerView.ViewHolder{
        private final ImageView iv_download;
        private final TextView tv_download;
        private final TextView tv_net;
        private final ImageView iv_checkbox;
        private final SlideLayout slide_layout;
        private final RelativeLayout rl_delete;

        ItemVideoHolder(View itemView) {
            super(itemView);
            iv_download = itemView.findViewById(R.id.iv_download_item);
            iv_checkbox=itemView.findViewById(R.id.iv_checkbox);
            tv_download = itemView.findViewById(R.id.tv_download_item);
            tv_net = itemView.findViewById(R.id.tv_download_net);
            slide_layout=itemView.findViewById(R.id.slide_layout);
            rl_delete=itemView.findViewById(R.id.rl_delete);
        }
    }

    @Override
    public int getItemCount() {
        // One row per node plus one for each non-empty section header.
        return nodeList.size()+ videotitle +doctitle+othertitle;
    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 is always a header, because the first non-empty section starts there. The
        // later header positions also equal 0 when the sections before them are empty.
        if (position==0||position==videoList.size()+videotitle||position==videoList.size()+docList.size()+videotitle+doctitle){
            return HEAD;
        }else if (position>0&&position<videoList.size()+videotitle){
            return ITEM_VIDEO;
        }else {
            return ITEM;
        }
    }

    /**
     * Keeps the passed list itself as nodeList, so removals in the delete handlers also change the
     * caller's list. The delete handlers and checkAllCheckBox re-sort and refresh by calling it
     * with nodeList.
     */
    public void setData(List<MCDownloadVideoNode> list) {
        videoList.clear();
        docList.clear();
        otherList.clear();
        nodeList=list;
        for (int i = 0; i < nodeList.size(); i++) {
            // Any node type other than video or document goes into otherList.
            if (MCBaseDefine.MCDownloadNodeType.MC_VIDEO_TYPE==nodeList.get(i).getNodeType()){
                videoList.add(nodeList.get(i));
            }else if (MCBaseDefine.MCDownloadNodeType.MC_DOC_TYPE==nodeList.get(i).getNodeType()){
                docList.add(nodeList.get(i));
            }else {
                otherList.add(nodeList.get(i));
            }
        }
        videotitle =videoList.size()>0?1:0;
        doctitle =docList.size()>0?1:0;
        othertitle=otherList.size()>0?1:0;
        // A full refresh, since header counters and the positions of every section may have
        // changed.
        notifyDataSetChanged();
    }

    /**
     * Switching the mode closes any open row and rebinds everything so the checkboxes show or
     * hide.
     */
    public void isShowAllCheckBox(boolean isShowCheckBox){
        this.isShowCheckBox=isShowCheckBox;
        slideManager.closeAll();
        notifyDataSetChanged();
    }

    /**
     * Sets the flag on every node, then setData rebuilds the sections and refreshes all rows;
     * message 2 reports the selection change.
     */
    public void checkAllCheckBox(boolean isCheckAll){
        for (MCDownloadVideoNode node:nodeList){
            node.setChecked(isCheckAll);
        }
        slideManager.closeAll();
        setData(nodeList);
        DownLoadCenterActivity.mHandler.sendEmptyMessage(2);
    }
    /**
     * Returns true for an empty nodeList, since no node fails the check.
     */
    public boolean isAllCheckBox(){
        boolean isAll=true;
        for (MCDownloadVideoNode node:nodeList){
            if (!node.isChecked()){
                isAll=false;
                break;
            }
        }
        return isAll;
    }

    @Override
    public void onClick(View v) {
        if (mOnItemClickListener != null) {
            mOnItemClickListener.onItemClick(v, (int) v.getTag());
        }
    }

    public interface OnItemClickListener{
        void onItemClick(View view,int position);
    }

    public void setOnItemClickListener(OnItemClickListener listener){
        mOnItemClickListener = listener;
    }

    /**
     * Picks a file-type icon. The text after the last dot of filename is compared exactly, and
     * name is searched for a keyword or suffix. Checks run in order, so a name containing "doc"
     * gets the document icon even when the extension is pdf. For example, filename "a/b.pptx" with
     * name "slides" gives type_ppt.
     */
    public int setImg(String filename,String name) {
        int fileDrawable;
        if (TextUtils.isEmpty(filename)) {
            fileDrawable = R.mipmap.type_unknown;
        } else {
            try {
                // Without a dot, the whole string is the last element. A filename made only of
                // dots splits into an empty array, so split[length - 1] throws and the catch below
                // returns the unknown icon.
                String[] split = filename.split("\\.");
                if (TextUtils.equals(split[split.length - 1], "doc")
                        || TextUtils.equals(split[split.length - 1], "docx")||
                        name.contains("doc")) {
                    fileDrawable = R.mipmap.type_doc;
                } else if ( TextUtils.equals(split[split.length - 1], "pdf")||
                        name.contains("pdf") ) {
                    fileDrawable = R.mipmap.type_pdf;
                } else if (TextUtils.equals(split[split.length - 1], "ppt")|| TextUtils.equals(split[split.length - 1], "pptx")||
                        name.contains("ppt")) {
                    fileDrawable = R.mipmap.type_ppt;
                } else if (TextUtils.equals(split[split.length - 1], "jpeg") || TextUtils.equals(split[split.length - 1], "jpg") ||
                        TextUtils.equals(split[split.length - 1], "png")||
                        name.endsWith("jpeg") || name.endsWith("jpg") ||
                        name.endsWith("png")) {
                    fileDrawable = R.mipmap.type_jpeg;
                } else if (TextUtils.equals(split[split.length - 1], "zip") ||
                        TextUtils.equals(split[split.length - 1], "rar")||
                        name.endsWith("zip")||
                        name.endsWith("rar")) {
                    fileDrawable = R.mipmap.type_zip;
                } else if (TextUtils.equals(split[split.length - 1], "xmind")||
                        name.endsWith("xmind")) {
                    fileDrawable = R.mipmap.type_xmind;
                } else if (TextUtils.equals(split[split.length - 1], "mp4") || TextUtils.equals(split[split.length - 1], "json") ||
                        TextUtils.equals(split[split.length - 1], "flv")) {
                    fileDrawable = R.mipmap.type_video;
                } else {
                    fileDrawable = R.mipmap.type_unknown;
                }
            }catch (Exception e){
                fileDrawable = R.mipmap.type_unknown;
            }
        }
        return fileDrawable;
    }

    /**
     * Rebuilds deleteList from the checked nodes of the three sections, in video, document, other
     * order, and returns its size. deleteList stays readable by the caller afterwards.
     */
    public int getDeleteSize(){
        deleteList=new ArrayList<>();
        for (MCDownloadVideoNode node:videoList){
            if (node.isChecked()){
                deleteList.add(node);
            }
            if (!node.isChecked()&&deleteList.contains(node)){
                deleteList.remove(node);
            }
        }
        for (MCDownloadVideoNode node:docList){
            if (node.isChecked()){
                deleteList.add(node);
            }
            if (!node.isChecked()&&deleteList.contains(node)){
                deleteList.remove(node);
            }
        }
        for (MCDownloadVideoNode node:otherList){
            if (node.isChecked()){
                deleteList.add(node);
            }
            if (!node.isChecked()&&deleteList.contains(node)){
                deleteList.remove(node);
            }
        }
        return deleteList.size();
    }
}
