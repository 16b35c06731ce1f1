/*
 * Shows a vertical list of section entries and keeps its highlighted entry in step with video
 * playback. setData, or the list constructor, inflates the layout and wires up the adapter. While
 * the view is attached, a Runnable on the view's Handler runs once a second. It reads the playback
 * position from ThreeVideoImageBaseView.fm_video_screen, picks the matching entry, stores it in
 * the static ThreeVideoImageBaseView.currentThumbModel and scrolls to it. A tap writes that same
 * static field, sends the entry and its index to ThreeVideoImageBaseView.mHandler, and dismisses
 * the popup given through setPop.
 */
package com.jalnorio.webkit.wtythreevideokit.play.common;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.jalnorio.webkit.baselib.utils.SharedPreferencesUtil;
import com.jalnorio.webkit.wtythreevideokit.R;
import com.jalnorio.webkit.wtythreevideokit.contants.ThreeVideoConfig;
import com.zaldevo.base.model.MCXmlSectionModel;

import java.util.ArrayList;
import java.util.List;

public class ThumbsImageView extends RelativeLayout implements View.OnClickListener, ThumbImageListAdapter.OnItemClickListener {

    public static final String TAG = "ChapterDirView";
    public View mRootView;
    private ThumbImageListAdapter thumbListAdapter;
    private LayoutInflater inflater;
    private Context mContext;
    private PopupWindow pop;
    /**
     * Starts empty and is replaced by reference in the constructor or setData; the adapter gets
     * the same instance, so adapter positions index straight into it.
     */
    private List<MCXmlSectionModel> list = new ArrayList<MCXmlSectionModel>();
    private String themeColor;
    private RecyclerView recyclerView;
    /**
     * Bound to the Looper of the thread that builds the view, so the polling Runnable runs on that
     * thread.
     */
    private Handler mhandle = new Handler();
    /**
     * Set only by the scroll listener; while true the Runnable skips syncing but still reschedules
     * itself.
     */
    private boolean isPause = false;
    /**
     * Index in list of the highlighted entry; written by taps and by the Runnable, read by
     * setScrollTo.
     */
    private int dirIndex = 0;

    public ThumbsImageView(Context context) {
        super(context);
        mContext = context;
    }

    /**
     * Builds the list at once and starts polling before the view is attached.
     */
    public ThumbsImageView(Context context, List list) {
        super(context);
        this.list = list;
        mContext = context;
        initAdapter();
        setPushStreamTime();
    }

    /**
     * The inflation constructors do not build the list; setData must run before anything touches
     * recyclerView or the adapter.
     */
    public ThumbsImageView(Context context, AttributeSet set) {
        super(context, set);
        mContext = context;
    }

    public ThumbsImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
    }

    /**
     * Each call inflates a new root view and adds it as another child of this layout.
     */
    public void setData(List list) {
        this.list = list;
        initAdapter();
    }

    private void initAdapter() {
        inflater = LayoutInflater.from(mContext);
        themeColor = SharedPreferencesUtil.getStringData(mContext,"THEMECOLOR",null);
        // Inflated with no parent, so the layout root's own layout params are not applied; addView
        // attaches it below.
        mRootView = inflater.inflate(R.layout.mo_wtythreevideokit_thumb_dir_layout, null);

        recyclerView = mRootView.findViewById(R.id.recyclerView);

        LinearLayoutManager manager = new LinearLayoutManager(mContext, OrientationHelper.VERTICAL, false);

        recyclerView.setLayoutManager(manager);
        thumbListAdapter = new ThumbImageListAdapter(mContext);
        thumbListAdapter.setOnItemClickListener(this);
        recyclerView.setAdapter(thumbListAdapter);

        // pause automatic scrolling while the user drags the list
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Any other state, settling or idle, clears the flag, so syncing resumes as soon
                // as the finger lifts.
                if(newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    isPause = true;
                }else{
                    isPause = false;
                }
            }
        });

        thumbListAdapter.setData(list);
        addView(mRootView);
        thumbListAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        // Closes only on the back view, and only once setPop has supplied a popup.
        if (v.getId() == R.id.back && pop != null) {
            pop.setFocusable(false);
            pop.dismiss();
        }

    }

    @Override
    public void onItemClick(View view, int postion) {
        // The tapped position indexes list directly; a position outside the list throws.
        MCXmlSectionModel bean = list.get(postion);
        dirIndex = postion;
        if (ThreeVideoConfig.SmThreeVideo) {
            // Both branches of the SmThreeVideo check write the same static field that the
            // Runnable compares against.
            ThreeVideoImageBaseView.currentThumbModel = bean;
        } else {
            ThreeVideoImageBaseView.currentThumbModel = bean;

        }
        // Redraws the rows so the new selection is shown before the message goes out.
        thumbListAdapter.notifyDataSetChanged();
        // Message what is 1, and the bundle holds the entry under "info" and its position under
        // "index".
        Message message = new Message();
        message.what = 1;
        Bundle bundle = new Bundle();

        bundle.putSerializable("info", bean);

        bundle.putInt("index", dirIndex);
        message.setData(bundle);
        if (ThreeVideoConfig.SmThreeVideo) {
            ThreeVideoImageBaseView.mHandler.sendMessage(message);
        } else {
            ThreeVideoImageBaseView.mHandler.sendMessage(message);

        }
        if (pop != null) {
            pop.dismiss();
        }
    }

    public void setScrollTo() {
        // Layout positions of the first and last attached children give the visible window.
        int firstItem = recyclerView.getChildLayoutPosition(recyclerView.getChildAt(0));

        int lastItem = recyclerView.getChildLayoutPosition(recyclerView.getChildAt(recyclerView.getChildCount() - 1));

        // Example: children cover positions 10 to 15. With dirIndex 12, movePosition is 2 and the
        // list scrolls by that child's top, which brings it to the top. With 4 or 30 it falls
        // outside the window and smoothScrollToPosition brings it into view.
        if (dirIndex < firstItem) {
            recyclerView.smoothScrollToPosition(dirIndex);
        } else if (dirIndex <= lastItem) {
            int movePosition = dirIndex - firstItem;
            if (movePosition >= 0 && movePosition < recyclerView.getChildCount()) {
                int top = recyclerView.getChildAt(movePosition).getTop();
                recyclerView.smoothScrollBy(0, top);
            }
        } else {
            recyclerView.smoothScrollToPosition(dirIndex);
        }
    }

    public void setPop(PopupWindow pop) {
        this.pop = pop;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        setPushStreamTime();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // removeCallbacks drops every pending post of the Runnable, which ends the once-a-second
        // loop.
        stopPushStreamTime();
    }

    private void setPushStreamTime() {
        mhandle.postDelayed(runnable, 1000);
    }
    private void stopPushStreamTime() {
        mhandle.removeCallbacks(runnable);
    }

    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if (!isPause) {
                int mCurrentPosition = 0;
                if (ThreeVideoConfig.SmThreeVideo) {
                    // Playback position is cast to int and compared with each entry's getTime.
                    mCurrentPosition = (int) ThreeVideoImageBaseView.fm_video_screen.getVideoView().getCurrentPosition();
                } else {
                    mCurrentPosition = (int) ThreeVideoImageBaseView.fm_video_screen.getVideoView().getCurrentPosition();
                }
                MCXmlSectionModel model = null;
                try {
                    // Keeps the last entry, under the same parent id as currentModel, whose time
                    // is not past the position. The loop breaks at the first later one, so times
                    // within a parent must ascend. Example: times 0, 30000 and 60000 at position
                    // 45000 give index 1. Entries of other parents are skipped without breaking.
                    for (int i = 0; i < list.size(); i++) {
                        if (ThreeVideoConfig.SmThreeVideo) {
                            if (list.get(i).getParentModel().getId().equals(ThreeVideoImageBaseView.currentModel.getParentModel().getId())) {
                                if (list.get(i).getTime() > mCurrentPosition)
                                    break;
                                model = list.get(i);
                                dirIndex = i;
                            }
                        } else {
                            if (list.get(i).getParentModel().getId().equals(ThreeVideoImageBaseView.currentModel.getParentModel().getId())) {
                                if (list.get(i).getTime() > mCurrentPosition)
                                    break;
                                model = list.get(i);
                                dirIndex = i;
                            }
                        }

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Compares by reference, so scrolling and redrawing happen once per change rather
                // than every second.
                if (model != null && (ThreeVideoConfig.SmThreeVideo
                        ? ThreeVideoImageBaseView.currentThumbModel != model
                        : ThreeVideoImageBaseView.currentThumbModel != model)) {
                    if (ThreeVideoConfig.SmThreeVideo) {
                        ThreeVideoImageBaseView.currentThumbModel = model;
                    } else {
                        ThreeVideoImageBaseView.currentThumbModel = model;
                    }
                    setScrollTo();
                    thumbListAdapter.notifyDataSetChanged();
                }
            }
            // Reschedules unconditionally, including while paused, until detach removes it.
            mhandle.postDelayed(this, 1000);
        }
    };
    /* *
     * 毫秒转化时分秒
     */
    public static String getFormatHMS(long time) {
        time = time / 1000;//秒
        int s = (int) (time % 60);//秒

        int m = (int) (time / 60 % 60);//分
        int h = (int) (time / 3600);//小时
        return String.format("%02d:%02d:%02d", h, m, s);
    }
}
