/*
 * A RecyclerView adapter that shows numbered slide thumbnails and highlights the one whose
 * elementId matches the current thumbnail model. That model comes from ThreeVideoImageBaseView
 * when ThreeVideoConfig.SmThreeVideo is set, and from ThreeVideoBaseFragment otherwise. Clicks are
 * passed to an optional listener along with the item position.
 */
package com.jalnorio.webkit.wtythreevideokit.play.common;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalnorio.webkit.baselib.utils.BaseTools;
import com.jalnorio.webkit.baselib.utils.ImageLoaderUtil;
import com.jalnorio.webkit.baselib.utils.SharedPreferencesUtil;
import com.jalnorio.webkit.wtythreevideokit.R;
import com.jalnorio.webkit.wtythreevideokit.contants.ThreeVideoConfig;
import com.zaldevo.base.model.MCXmlSectionModel;
import com.zaldevo.imooc.logic.utils.PictureUtils;

import java.util.List;

public class ThumbImageListAdapter extends RecyclerView.Adapter {

    private Context mContext;
    private String themeColor;

    public ThumbImageListAdapter(Context context) {
        mContext = context;
        // Read once when the adapter is built, so a later preference change shows only in a new
        // adapter. Only a value that starts with "#" and is 7 characters long is used, such as
        // "#1A2B3C"; null or "#ABC" falls back to R.color.theme_color.
        themeColor = SharedPreferencesUtil.getStringData(mContext, "THEMECOLOR", null);
    }

    private List<MCXmlSectionModel> mData;

    /**
     * Keeps the caller's list as it is and redraws every item.
     */
    public void setData(List<MCXmlSectionModel> thumbList) {
        mData = thumbList;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates with no parent, so the layout gets no parent LayoutParams at this point.
        RecyclerView.ViewHolder viewHolder = new ThumbViewHolder(View.inflate(mContext, R.layout.mo_wtythreevideokit_sfp_thumb_item_layout, null));
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        ThumbViewHolder thumbViewHolder = (ThumbViewHolder) holder;
        // The flag decides which class's static currentThumbModel marks the selected item.
        if (ThreeVideoConfig.SmThreeVideo) {
            // Selected items get the theme colour behind the image. The corner mark's background
            // is not changed in this branch.
            if (ThreeVideoImageBaseView.currentThumbModel!=null && ThreeVideoImageBaseView.currentThumbModel.elementId.equals(mData.get(position).elementId)) {
                //选中状态
                if (null!=themeColor&&themeColor.startsWith("#")&&themeColor.length()==7){
                    thumbViewHolder.mIvTiming.setBackgroundColor(BaseTools.getInstance().getColorResource(themeColor));
                }else {
                    thumbViewHolder.mIvTiming.setBackgroundColor(mContext.getResources().getColor(R.color.theme_color));
                }
            } else {
                //非选中状态
                thumbViewHolder.mIvTiming.setBackgroundColor(mContext.getResources().getColor(R.color.bg_color));
                if (null!=themeColor&&themeColor.startsWith("#")&&themeColor.length()==7){
                    thumbViewHolder.mTvCorner_mark.setBackgroundColor(BaseTools.getInstance().getColorResource(themeColor));
                }else {
                    thumbViewHolder.mTvCorner_mark.setBackgroundColor(mContext.getResources().getColor(R.color.theme_color));
                }

            }
        } else {
            if (ThreeVideoBaseFragment.currentThumbModel!=null && ThreeVideoBaseFragment.currentThumbModel.elementId.equals(mData.get(position).elementId)) {
                //选中状态
                if (null!=themeColor&&themeColor.startsWith("#")&&themeColor.length()==7){
                    thumbViewHolder.mIvTiming.setBackgroundColor(BaseTools.getInstance().getColorResource(themeColor));
                }else {
                    thumbViewHolder.mIvTiming.setBackgroundColor(mContext.getResources().getColor(R.color.theme_color));
                }
            } else {
                //非选中状态
                thumbViewHolder.mIvTiming.setBackgroundColor(mContext.getResources().getColor(R.color.bg_color));
                if (null!=themeColor&&themeColor.startsWith("#")&&themeColor.length()==7){
                    thumbViewHolder.mTvCorner_mark.setBackgroundColor(BaseTools.getInstance().getColorResource(themeColor));
                }else {
                    thumbViewHolder.mTvCorner_mark.setBackgroundColor(mContext.getResources().getColor(R.color.theme_color));
                }
            }
        }

        // Local thumbnails are decoded from a file path; remote ones go through ImageLoaderUtil
        // with course_default_bg as the placeholder.
        if (mData.get(position).isLocal()) {
            thumbViewHolder.mIvTiming.setImageBitmap(PictureUtils.getBitmapByPath(mData.get(position).getThumbImage()));
        } else {
            ImageLoaderUtil.showImage(thumbViewHolder.mIvTiming, mData.get(position).getThumbImage(), R.drawable.course_default_bg);
        }
        // The label is 1-based: position 0 shows "1".
        thumbViewHolder.mTvCorner_mark.setText(position + 1 + "");
        // The listener receives the position captured when the item was bound.
        thumbViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onItemClick(v, position);
                }
            }
        });
    }


    @Override
    public int getItemCount() {
        // A null list counts as empty, so nothing is bound before setData.
        return mData == null ? 0 : mData.size();
    }

    private class ThumbViewHolder extends RecyclerView.ViewHolder {
        private ImageView mIvTiming;
        private TextView mTvCorner_mark;

        public ThumbViewHolder(View itemView) {
            super(itemView);
            mIvTiming = (ImageView) itemView.findViewById(R.id.iv_ppt_thumb);
            mTvCorner_mark = (TextView) itemView.findViewById(R.id.tv_corner_mark);
        }
    }

    /**
     * When no listener is set, clicks are ignored.
     */
    private OnItemClickListener mListener;

    public interface OnItemClickListener {
        void onItemClick(View v, int position);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mListener = listener;
    }
}
