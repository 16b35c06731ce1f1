/*
 * Shows a list of video sections, highlights the one being played, and lets the user jump to a
 * section. The constructor that takes a list, or setData, inflates the layout and fills a
 * QuickAdapter. Each row is highlighted by comparing its elementId with a static
 * currentSectionModel, read from ThreeVideoBaseView when ThreeVideoConfig.SmThreeVideo is set and
 * from ThreeVideoBaseFragment otherwise. Tapping a row changes that shared model, sends the
 * section to the same class's static mHandler and dismisses the popup. While the view is attached,
 * a runnable repeats every 1000 ms to move the highlight to match playback.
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
public class ChapterDirView extends RelativeLayout implements View.OnClickListener, AdapterView.OnItemClickListener {

    public final static String TAG = "ChapterDirView";

    public View mRootView;
    private LayoutInflater inflater;
    private ImageView back;
    private RelativeLayout chapter_title_layout;
    /**
     * Popup that hosts this view, supplied by setPop; until then it is null, so the back button
     * and row taps dismiss nothing.
     */
    private PopupWindow pop;

    private ListView listView;
    private QuickAdapter adapter;
    private String themeColor;

    /**
     * Sections shown in the list and scanned by the timer; within one video they must be in
     * start-time order, because the scan stops at the first later start.
     */
    private List<MCXmlSectionModel> list = new ArrayList<MCXmlSectionModel>();
    private Context mContext;


    /**
     * The no-argument Handler binds to the Looper of the thread that builds the view, so the
     * runnable and its list updates run on that thread.
     */
    private Handler mhandle = new Handler();

    /**
     * Checked before each reschedule; while it stays false the one-second loop keeps posting
     * itself.
     */
    private boolean isPause = false;

    /**
     * List position that setScrollTo brings into view; set by a tap and by the timer scan.
     */
    private int dirIndex = 0;

    public ChapterDirView(Context context) {
        super(context);
        mContext = context;
    }

    public ChapterDirView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    public ChapterDirView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
    }

    /**
     * Only this constructor builds the UI and starts the timer; after the other three, setData
     * must be called before the list, back button or setPop can be used.
     */
    public ChapterDirView(Context mContext, List list) {
        super(mContext);
        this.list = list;
        this.mContext = mContext;
        initAdapter();
        setPushStreamTime();
    }

    /**
     * Replaces the sections and re-runs initAdapter, which inflates a new root view and adds it to
     * this layout.
     */
    public void setData(List list) {
        this.list = list;
        initAdapter();
    }

    private void initAdapter() {
        inflater = LayoutInflater.from(mContext);
        // Optional theme colour stored under "THEMECOLOR"; null when absent, which selects the
        // style-based highlight below.
        themeColor = SharedPreferencesUtil.getStringData(mContext, "THEMECOLOR", null);
        mRootView = inflater.inflate(R.layout.mo_wtythreevideokit_chapter_dir_layout, null);
        chapter_title_layout = (RelativeLayout) mRootView.findViewById(R.id.chapter_title_layout);
        back = (ImageView) mRootView.findViewById(R.id.back);
        back.setOnClickListener(this);
        listView = (ListView) mRootView.findViewById(R.id.section_list);
        // Rows are recycled, so every branch sets both icon and text style; otherwise a reused
        // view would keep an old highlight.
        adapter = new QuickAdapter<MCXmlSectionModel>(mContext, R.layout.sfp_item_layout) {
            @Override
            protected void convert(BaseAdapterHelper helper, MCXmlSectionModel item) {
                TextView tv_node_name = helper.getView(R.id.tv_node_name);
                ImageView iv_node_image = helper.getView(R.id.iv_node_image);
                tv_node_name.setText(item.getTitle());

                if (ThreeVideoConfig.SmThreeVideo) {
                    if (ThreeVideoBaseView.currentSectionModel != null && ThreeVideoBaseView.currentSectionModel.elementId.equals(item.elementId)) {
                        // Only a 7-character string starting with "#" is used as a tint, e.g.
                        // "#3366CC"; null or "#36C" fall back to the default current-row drawable
                        // and style.
                        if (themeColor != null && themeColor.startsWith("#") && themeColor.length() == 7) {
                            iv_node_image.setImageDrawable(BaseTools.getInstance().getAlphaBitmap(mContext, R.drawable.sfp_node_current, themeColor));
                            tv_node_name.setTextColor(BaseTools.getInstance().getColorResource(themeColor));
                        } else {
                            helper.setImageResource(R.id.iv_node_image, R.drawable.sfp_node_current);
                            tv_node_name.setTextAppearance(mContext, R.style.sfp_item_current_name);
                            // Set after setTextAppearance so the current row is always 15sp,
                            // whatever size the style gives.
                            tv_node_name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                        }
                    } else {
                        helper.setImageResource(R.id.iv_node_image, R.drawable.sfp_node_normal);
                        tv_node_name.setTextAppearance(mContext, R.style.sfp_item_name);
                    }
                } else {
                    if (ThreeVideoBaseFragment.currentSectionModel != null && ThreeVideoBaseFragment.currentSectionModel.elementId.equals(item.elementId)) {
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
        // Clearing first keeps the adapter holding exactly the current list, with no entries left
        // from a previous fill.
        adapter.clear();
        adapter.addAll(list);
        this.addView(mRootView);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View view) {
        // setFocusable(false) runs before dismiss; with no popup set, the click is ignored.
        if (view.getId() == R.id.back && null != pop) {
            pop.setFocusable(false);
            pop.dismiss();
        }
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The shared current section is updated before notifyDataSetChanged, so the redraw
        // highlights the tapped row at once.
        MCXmlSectionModel model = (MCXmlSectionModel) adapter.getItem(position);
        dirIndex = position;
        if (ThreeVideoConfig.SmThreeVideo) {
            ThreeVideoBaseView.currentSectionModel = model;
        } else {
            ThreeVideoBaseFragment.currentSectionModel = model;
        }
        adapter.notifyDataSetChanged();
        // The host receives what = 1 with the chosen section stored as a Serializable under
        // "info".
        Message msg = new Message();
        msg.what = 1;
        Bundle bundle = new Bundle();
        bundle.putSerializable("info", model);
        msg.setData(bundle);
        if (ThreeVideoConfig.SmThreeVideo) {
            ThreeVideoBaseView.mHandler.sendMessage(msg);
        } else {
            ThreeVideoBaseFragment.mHandler.sendMessage(msg);
        }

        if (null != pop) {
            pop.dismiss();
        }
    }

    /**
     * Three cases: above the visible rows, use smoothScrollToPosition; visible, scroll by the
     * row's top offset so it lines up at the top; below, use smoothScrollToPosition. Example:
     * first 5, last 12, dirIndex 8 gives child 3; if its top is 240px, the list scrolls up by 240.
     */
    public void setScrollTo() {
        int firstPos = listView.getFirstVisiblePosition();
        int lastPos = listView.getLastVisiblePosition();
        if (dirIndex < firstPos) {
            //上滚
            listView.smoothScrollToPosition(dirIndex);
        } else if (dirIndex <= lastPos) {
            int pos = dirIndex - firstPos;
            // Guards the child index, since getChildAt returns only laid-out children.
            if (pos >= 0 && pos < listView.getChildCount()) {
                int top = listView.getChildAt(pos).getTop();
                listView.smoothScrollBy(0, top);
            }
        } else {
            listView.smoothScrollToPosition(dirIndex);
        }
    }


    /**
     * isChanged true shows the title bar with its back button, and false hides it; visibility
     * changes only when it differs from the requested state.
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
        // Restarts the one-second loop each time the view joins a window.
        setPushStreamTime();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Removing pending callbacks stops the loop, so nothing updates a detached list.
        stopPushStreamTime();
    }

    // Every second, highlights the last section of the current video whose start time has been reached
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // Playback position of the active video screen, compared below with each section's
            // getTime().
            int position = 0;
            if (ThreeVideoConfig.SmThreeVideo) {
                position = ThreeVideoBaseView.fm_video_screen.getVideoView().getCurrentPosition();
            } else {
                position = ThreeVideoBaseFragment.fm_video_screen.getVideoView().getCurrentPosition();
            }
            MCXmlSectionModel dugong = null;
            try {
                // Only sections whose parent id matches the current model's parent are considered;
                // the last one whose start is not after the position wins. Example: times 0,
                // 30000, 60000 with position 45000 pick index 1 and stop at index 2.
                for (int i = 0; i < list.size(); i++) {
                    if (ThreeVideoConfig.SmThreeVideo) {
                        if (list.get(i).getParentModel().getId().equals(ThreeVideoBaseView.currentModel.getParentModel().getId())) {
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
                // Any exception ends the scan early; a match found before it is still applied
                // below.
                e.printStackTrace();

            }

            // Compared by reference, so scrolling and redrawing happen only when the playing
            // section changes, not every second.
            if (dugong != null) {
                if (ThreeVideoConfig.SmThreeVideo) {
                    if (ThreeVideoBaseView.currentSectionModel != dugong) {
                        ThreeVideoBaseView.currentSectionModel = dugong;
                        setScrollTo();
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    if (ThreeVideoBaseFragment.currentSectionModel != dugong) {
                        ThreeVideoBaseFragment.currentSectionModel = dugong;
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
        // The first check runs one second after the view is created or attached.
        mhandle.postDelayed(runnable, 1000);
    }

    private void stopPushStreamTime() {
        mhandle.removeCallbacks(runnable);
    }

    /**
     * Converts milliseconds to "HH:MM:SS". Example: 3725000 gives 3725 seconds, which prints as
     * 01:02:05. Hours do not wrap, so more than 99 hours prints three or more digits.
     */
    public static String getFormatHMS(long time) {
        time = time / 1000;//总秒数
        int s = (int) (time % 60);//秒
        int m = (int) (time / 60 % 60);//分
        int h = (int) (time / 3600);//时

        return String.format("%02d:%02d:%02d", h, m, s);//format 返回格式化的字符串
    }


}
