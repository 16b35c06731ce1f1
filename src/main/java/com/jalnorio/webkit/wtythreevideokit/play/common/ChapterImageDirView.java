/*
 * Shows a list of video sections, highlights the section that is playing, and lets the user jump
 * to a section; the code works with ThreeVideoImageBaseView. The constructor that takes a list, or
 * setData, inflates the layout and fills a QuickAdapter whose rows are highlighted by elementId
 * against ThreeVideoImageBaseView.currentSectionModel. A row tap sets that static model, sends the
 * section to ThreeVideoImageBaseView.mHandler and dismisses the popup. While the view is attached,
 * a runnable repeats every 1000 ms to move the highlight to the section reached by playback.
 */
package com.jalnorio.webkit.wtythreevideokit.play.common;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalnorio.webkit.baselib.utils.BaseTools;
import com.jalnorio.webkit.baselib.utils.SharedPreferencesUtil;
import com.jalnorio.webkit.wtythreevideokit.R;
import com.jalnorio.webkit.wtythreevideokit.contants.ThreeVideoConfig;
import com.zaldevo.base.adaper.BaseAdapterHelper;
import com.zaldevo.base.adaper.QuickAdapter;
import com.zaldevo.base.model.MCXmlSectionModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 视频目录类
 */
public class ChapterImageDirView extends RelativeLayout implements View.OnClickListener, AdapterView.OnItemClickListener {

    public final static String TAG = "ChapterDirView";

    public View mRootView;
    private LayoutInflater inflater;
    private ImageView back;
    private RelativeLayout chapter_title_layout;
    /**
     * Null until setPop is called; until then, back clicks and row taps leave any popup open.
     */
    private PopupWindow pop;

    private ListView listView;
    private QuickAdapter adapter;
    private String themeColor;

    /**
     * Scanned in order by the timer, so sections of one video must be listed by rising start time.
     */
    private List<MCXmlSectionModel> list = new ArrayList<MCXmlSectionModel>();
    private Context mContext;


    /**
     * Bound to the Looper of the constructing thread; the periodic runnable runs there.
     */
    private Handler mhandle = new Handler();

    /**
     * The loop reposts itself only while this stays false.
     */
    private boolean isPause = false;

    /**
     * Target row for setScrollTo, written by taps and by the timer scan.
     */
    private int dirIndex = 0;


    public ChapterImageDirView(Context context) {
        super(context);
        mContext = context;
    }

    public ChapterImageDirView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    public ChapterImageDirView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
    }

    /**
     * The only constructor that builds the UI and starts the timer; the others need setData before
     * use.
     */
    public ChapterImageDirView(Context mContext, List list) {
        super(mContext);
        this.list = list;
        this.mContext = mContext;
        initAdapter();
        setPushStreamTime();
    }

    /**
     * Swaps in new sections and rebuilds through initAdapter, which inflates and adds another root
     * view.
     */
    public void setData(List list) {
        this.list = list;
        initAdapter();
    }

    private void initAdapter() {
        inflater = LayoutInflater.from(mContext);
        // A null result means no theme colour, so the default drawable and style are used.
        themeColor = SharedPreferencesUtil.getStringData(mContext, "THEMECOLOR", null);
        mRootView = inflater.inflate(R.layout.mo_wtythreevideokit_chapter_dir_layout, null);
        chapter_title_layout = (RelativeLayout) mRootView.findViewById(R.id.chapter_title_layout);
        back = (ImageView) mRootView.findViewById(R.id.back);
        back.setOnClickListener(this);
        listView = (ListView) mRootView.findViewById(R.id.section_list);
        // Both SmThreeVideo branches read ThreeVideoImageBaseView.currentSectionModel; every row
        // resets its icon and style because row views are reused.
        adapter = new QuickAdapter<MCXmlSectionModel>(mContext, R.layout.sfp_item_layout) {
            @Override
            protected void convert(BaseAdapterHelper helper, MCXmlSectionModel item) {
                TextView tv_node_name = helper.getView(R.id.tv_node_name);
                ImageView iv_node_image = helper.getView(R.id.iv_node_image);
                tv_node_name.setText(item.getTitle());

                if (ThreeVideoConfig.SmThreeVideo) {
                    if (ThreeVideoImageBaseView.currentSectionModel != null && ThreeVideoImageBaseView.currentSectionModel.elementId.equals(item.elementId)) {
                        // A tint is applied only for a 7-character value starting with "#", such
                        // as "#3366CC".
                        if (themeColor != null && themeColor.startsWith("#") && themeColor.length() == 7) {
                            iv_node_image.setImageDrawable(BaseTools.getInstance().getAlphaBitmap(mContext, R.drawable.sfp_node_current, themeColor));
                            tv_node_name.setTextColor(BaseTools.getInstance().getColorResource(themeColor));
                        } else {
                            helper.setImageResource(R.id.iv_node_image, R.drawable.sfp_node_current);
                            tv_node_name.setTextAppearance(mContext, R.style.sfp_item_current_name);
                            // Forces 15sp on the current row after the style is applied.
                            tv_node_name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                        }
                    } else {
                        helper.setImageResource(R.id.iv_node_image, R.drawable.sfp_node_normal);
                        tv_node_name.setTextAppearance(mContext, R.style.sfp_item_name);
                    }
                } else {
                    if (ThreeVideoImageBaseView.currentSectionModel != null && ThreeVideoImageBaseView.currentSectionModel.elementId.equals(item.elementId)) {
                        if (themeColor != null && themeColor.startsWith("#") && themeColor.length() == 7) {
                            iv_node_image.setImageDrawable(BaseTools.getInstance().getAlphaBitmap(mContext, R.drawable.sfp_node_current, themeColor));
                            tv_node_name.setTextColor(BaseTools.getInstance().getColorResource(themeColor));
                        } else {
                            helper.setImageResource(R.id.iv_node_image, R.drawable.sfp_node_current);
                            tv_node_name.setTextAppearance(mContext, R.style.sfp_item_current_name);
                            tv_node_name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                        }
                    } else {
                        helper.setImageResource(R.id.iv_node_image, R.drawable.sfp_node_normal);
                        tv_node_name.setTextAppearance(mContext, R.style.sfp_item_name);
                    }
                }

            }
        };
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        // Empties the adapter before adding, so it mirrors the list exactly.
        adapter.clear();
        adapter.addAll(list);
        this.addView(mRootView);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View view) {
        // Drops focus and then dismisses; ignored when no popup has been set.
        if (view.getId() == R.id.back && null != pop) {
            pop.setFocusable(false);
            pop.dismiss();
        }
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The static current section changes before the redraw, so the tapped row shows as
        // current.
        MCXmlSectionModel model = (MCXmlSectionModel) adapter.getItem(position);
        dirIndex = position;
        if (ThreeVideoConfig.SmThreeVideo) {
            ThreeVideoImageBaseView.currentSectionModel = model;
        } else {
            ThreeVideoImageBaseView.currentSectionModel = model;
        }
        adapter.notifyDataSetChanged();
        // Message what = 1 carries the Serializable section under "info" to
        // ThreeVideoImageBaseView.mHandler.
        Message msg = new Message();
        msg.what = 1;
        Bundle bundle = new Bundle();
        bundle.putSerializable("info", model);
        msg.setData(bundle);
        if (ThreeVideoConfig.SmThreeVideo) {
            ThreeVideoImageBaseView.mHandler.sendMessage(msg);
        } else {
            ThreeVideoImageBaseView.mHandler.sendMessage(msg);
        }

        if (null != pop) {
            pop.dismiss();
        }
    }

    /**
     * Rows above or below the visible range use smoothScrollToPosition; a visible row is scrolled
     * by its top offset. Example: first 3, dirIndex 5 gives child 2, and a top of 120px scrolls
     * the list by 120.
     */
    public void setScrollTo() {
        int firstPos = listView.getFirstVisiblePosition();
        int lastPos = listView.getLastVisiblePosition();
        if (dirIndex < firstPos) {
            //上滚
            listView.smoothScrollToPosition(dirIndex);
        } else if (dirIndex <= lastPos) {
            int pos = dirIndex - firstPos;
            // Keeps getChildAt within the laid-out children.
            if (pos >= 0 && pos < listView.getChildCount()) {
                int top = listView.getChildAt(pos).getTop();
                listView.smoothScrollBy(0, top);
            }
        } else {
            listView.smoothScrollToPosition(dirIndex);
        }
    }


    /**
     * The title bar with its back button is shown when isChanged is true and hidden when it is
     * false; it is left alone if already in that state.
     */
    public void setPop(PopupWindow pop, boolean isChanged) {
        this.pop = pop;
        if (chapter_title_layout.getVisibility() != View.VISIBLE && isChanged) {
            chapter_title_layout.setVisibility(View.VISIBLE);
        } else if (chapter_title_layout.getVisibility() == View.VISIBLE && !isChanged) {
            chapter_title_layout.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Starts the polling loop again on attach.
        setPushStreamTime();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Cancels any pending run when detached.
        stopPushStreamTime();
    }

    // Every second, highlights the last section of the current video whose start time has been reached
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // Position of the video, compared below with each section's start time.
            int position = 0;
            if (ThreeVideoConfig.SmThreeVideo) {
                position = ThreeVideoImageBaseView.fm_video_screen.getVideoView().getCurrentPosition();
            } else {
                position = ThreeVideoImageBaseView.fm_video_screen.getVideoView().getCurrentPosition();
            }
            MCXmlSectionModel dugong = null;
            try {
                // Parent ids are matched against ThreeVideoImageBaseView.currentModel when
                // SmThreeVideo is set and against ThreeVideoBaseFragment.currentModel otherwise.
                // The last matching section whose time is not past the position is kept. Example:
                // starts 0, 20000, 50000 at position 25000 keep index 1 and stop at index 2.
                for (int i = 0; i < list.size(); i++) {
                    if (ThreeVideoConfig.SmThreeVideo) {
                        if (list.get(i).getParentModel().getId().equals(ThreeVideoImageBaseView.currentModel.getParentModel().getId())) {
                            if (list.get(i).getTime() > position) {
                                break;
                            } else {
                                dugong = list.get(i);
                                dirIndex = i;
                            }
                        }
                    } else {
                        if (list.get(i).getParentModel().getId().equals(ThreeVideoBaseFragment.currentModel.getParentModel().getId())) {
                            if (list.get(i).getTime() > position) {
                                break;
                            } else {
                                dugong = list.get(i);
                                dirIndex = i;
                            }
                        }
                    }
                }
            } catch (Exception e) {
                // An exception stops the scan; any match already found is still used.
                e.printStackTrace();

            }

            // Reference comparison limits scrolling and redraws to real section changes.
            if (dugong != null) {
                if (ThreeVideoConfig.SmThreeVideo) {
                    if (ThreeVideoImageBaseView.currentSectionModel != dugong) {
                        ThreeVideoImageBaseView.currentSectionModel = dugong;
                        setScrollTo();
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    if (ThreeVideoImageBaseView.currentSectionModel != dugong) {
                        ThreeVideoImageBaseView.currentSectionModel = dugong;
                        setScrollTo();
                        adapter.notifyDataSetChanged();
                    }
                }

            }

            if (!isPause) {
                mhandle.postDelayed(this, 1000);
            }


        }
    };


    private void setPushStreamTime() {
        // Waits one second before the first check.
        mhandle.postDelayed(runnable, 1000);
    }

    private void stopPushStreamTime() {
        mhandle.removeCallbacks(runnable);
    }

    /**
     * Formats milliseconds as zero-padded hours, minutes and seconds; 61000 gives 00:01:01, and
     * hours are not limited to two digits.
     */
    public static String getFormatHMS(long time) {
        time = time / 1000;//总秒数
        int s = (int) (time % 60);//秒
        int m = (int) (time / 60 % 60);//分
        int h = (int) (time / 3600);//时

        return String.format("%02d:%02d:%02d", h, m, s);//格式化的字符串
    }

}
