/*
 * Shows a vertical list of section entries and highlights the one matching current playback, for
 * one of two hosts. ThreeVideoConfig.SmThreeVideo picks the host each time: ThreeVideoBaseView
 * when true, ThreeVideoBaseFragment otherwise. That host supplies the player, currentModel, the
 * shared currentThumbModel and the mHandler that receives taps. While attached, a Runnable polls
 * once a second, chooses the entry whose time was last passed and scrolls to it. Dragging the list
 * suspends the polling until the drag ends.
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

public class ThumbsView extends RelativeLayout implements View.OnClickListener, ThumbListAdapter.OnItemClickListener {

    public static final String TAG = "ChapterDirView";
    public View mRootView;
    private ThumbListAdapter thumbListAdapter;
    private LayoutInflater inflater;
    private Context mContext;
    private PopupWindow pop;
    /**
     * The adapter receives this same instance, so tap positions index straight into it; setData or
     * the list constructor replaces it.
     */
    private List<MCXmlSectionModel> list = new ArrayList<MCXmlSectionModel>();
    private String themeColor;
    private RecyclerView recyclerView;
    /**
     * Created on the constructing thread's Looper; carries the one-second polling Runnable.
     */
    private Handler mhandle = new Handler();
    private boolean isPause = false;
    /**
     * Entry index shared by taps, the Runnable and setScrollTo.
     */
    private int dirIndex = 0;

    public ThumbsView(Context context) {
        super(context);
        mContext = context;
    }

    /**
     * Builds the views and starts polling immediately, before attachment.
     */
    public ThumbsView(Context context, List list) {
        super(context);
        this.list = list;
        mContext = context;
        initAdapter();
        setPushStreamTime();
    }

    /**
     * Leaves the list unbuilt; setData is needed before recyclerView or the adapter is used.
     */
    public ThumbsView(Context context, AttributeSet set) {
        super(context, set);
        mContext = context;
    }

    public ThumbsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
    }

    /**
     * Each call inflates a new root view and adds it to this layout.
     */
    public void setData(List list) {
        this.list = list;
        initAdapter();
    }

    private void initAdapter() {
        inflater = LayoutInflater.from(mContext);
        themeColor = SharedPreferencesUtil.getStringData(mContext,"THEMECOLOR",null);
        mRootView = inflater.inflate(R.layout.mo_wtythreevideokit_thumb_dir_layout, null);

        recyclerView = mRootView.findViewById(R.id.recyclerView);

        LinearLayoutManager manager = new LinearLayoutManager(mContext, OrientationHelper.VERTICAL, false);
        recyclerView.setLayoutManager(manager);
        thumbListAdapter = new ThumbListAdapter(mContext);
        thumbListAdapter.setOnItemClickListener(this);
        recyclerView.setAdapter(thumbListAdapter);

        // pause automatic scrolling while the user drags the list
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Only an active drag pauses syncing; settling or idle resumes it.
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    isPause = true;
                } else {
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
        // Needs both the back view and a popup set through setPop.
        if (v.getId() == R.id.back && pop != null) {
            pop.setFocusable(false);
            pop.dismiss();
        }

    }

    @Override
    public void onItemClick(View view, int postion) {
        // The position must lie within list, or get throws.
        MCXmlSectionModel bean = list.get(postion);
        dirIndex = postion;
        // The chosen entry goes to the static currentThumbModel of whichever host the config flag
        // selects.
        if (ThreeVideoConfig.SmThreeVideo) {
            ThreeVideoBaseView.currentThumbModel = bean;
        } else {
            ThreeVideoBaseFragment.currentThumbModel = bean;

        }
        thumbListAdapter.notifyDataSetChanged();
        // Sent as what 1, with the entry under "info" and its index under "index", to the selected
        // host's handler.
        Message message = new Message();
        message.what = 1;
        Bundle bundle = new Bundle();

        bundle.putSerializable("info", bean);

        bundle.putInt("index", dirIndex);
        message.setData(bundle);
        if (ThreeVideoConfig.SmThreeVideo) {
            ThreeVideoBaseView.mHandler.sendMessage(message);
        } else {
            ThreeVideoBaseFragment.mHandler.sendMessage(message);

        }
        if (pop != null) {
            pop.dismiss();
        }
    }

    public void setScrollTo() {
        // The first and last attached children give the window of positions currently laid out.
        int firstItem = recyclerView.getChildLayoutPosition(recyclerView.getChildAt(0));

        int lastItem = recyclerView.getChildLayoutPosition(recyclerView.getChildAt(recyclerView.getChildCount() - 1));

        // Inside the window, the target child's top offset is scrolled away so it lands at the
        // top. Example: with the window at 10 to 15 and dirIndex 13, child 3 is used. Outside the
        // window, smoothScrollToPosition brings the target into view.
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
        // Attaching starts the loop; detaching removes all pending posts of the Runnable.
        setPushStreamTime();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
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
                    // Player position from the selected host's video view, compared below against
                    // entry times.
                    mCurrentPosition = ThreeVideoBaseView.fm_video_screen.getVideoView().getCurrentPosition();
                } else {
                    mCurrentPosition = ThreeVideoBaseFragment.fm_video_screen.getVideoView().getCurrentPosition();
                }
                MCXmlSectionModel model = null;
                try {
                    // Scans only entries whose parent id equals that of the host's currentModel.
                    // It stops at the first such entry later than the position and keeps the one
                    // before it. Example: times 0, 20000 and 50000 at position 20000 give index 1.
                    for (int i = 0; i < list.size(); i++) {
                        if (ThreeVideoConfig.SmThreeVideo) {
                            if (list.get(i).getParentModel().getId().equals(ThreeVideoBaseView.currentModel.getParentModel().getId())) {
                                if (list.get(i).getTime() > mCurrentPosition)
                                    break;
                                model = list.get(i);
                                dirIndex = i;
                            }
                        } else {
                            if (list.get(i).getParentModel().getId().equals(ThreeVideoBaseFragment.currentModel.getParentModel().getId())) {
                                if (list.get(i).getTime() > mCurrentPosition)
                                    break;
                                model = list.get(i);
                                dirIndex = i;
                            }
                        }

                    }
                } catch (Exception e) {
                    // A failure partway leaves whatever model was found earlier in effect.
                    e.printStackTrace();
                }
                // The reference check keeps it from rescrolling and redrawing each second when the
                // entry is unchanged.
                if (model != null && (ThreeVideoConfig.SmThreeVideo
                        ? ThreeVideoBaseView.currentThumbModel != model
                        : ThreeVideoBaseFragment.currentThumbModel != model)) {
                    if (ThreeVideoConfig.SmThreeVideo) {
                        ThreeVideoBaseView.currentThumbModel = model;
                    } else {
                        ThreeVideoBaseFragment.currentThumbModel = model;
                    }
                    setScrollTo();
                    thumbListAdapter.notifyDataSetChanged();
                }
            }
            // Always reposts, so the loop survives pauses and ends only on detach.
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
