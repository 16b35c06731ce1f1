/*
 * Supplies a pull-to-refresh header that shows a centred frame animation from loading_list. The
 * outer class keeps one DefaultHeader, builds it lazily in onCreateView, and forwards the state,
 * release, refresh, force-refresh and visibility callbacks to it. Each forward is skipped until
 * that view exists. The header is a RelativeLayout with a padded inner layout pinned to its
 * bottom, and that inner layout holds the ImageView. A release hides the image and stops the
 * animation, while a state change or a refresh shows it and restarts it.
 */
package com.jalnorio.webkit.wtymainframekit.widget.refreshHeader;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.uzmap.pkg.uzcore.UZCoreUtil;
import com.uzmap.pkg.uzcore.uzmodule.RefreshHeader;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;
import com.jalnorio.webkit.wtymainframekit.R;

// default refresh header
public class AnimRefreshHeader extends RefreshHeader {
    /**
     * Built once by onCreateView and reused after that; it stays null until then, which is why
     * every callback below checks it first.
     */
    private DefaultHeader mHeader;
    /**
     * Threshold in dp, which getRefreshingThreshold converts to pixels.
     */
    static int defaultRefrshHeaderHeight = 45;
    static float DEFAULT_FONT_SIZE = 15;

    @Override
    public View onCreateView(Context context) {
        if (mHeader == null) {
            mHeader = new DefaultHeader(context);
        }
        return mHeader;
    }

    @Override
    public void onDestroyView() {
        if (mHeader != null) {
        }
    }

    @Override
    public int getRefreshingThreshold(Context context) {
        Resources res = context.getResources();
        float density = res.getDisplayMetrics().density;
        // The cast truncates to whole pixels, so 45 dp at density 2.75 gives 123.75, returned as
        // 123.
        int threshold = (int) (defaultRefrshHeaderHeight * density);
        return threshold;
    }
    
    @Override
	public int getViewHeight(Context context) {
    	Resources res = context.getResources();
	    int screenHeight = res.getDisplayMetrics().heightPixels;
		// Integer division runs before the multiply, so a 1000 px screen gives 333 * 2 = 666
		// rather than 667.
		return screenHeight / 3 * 2;
	}

    @Override
    public void onStateChange(int state) {
        if (mHeader != null) {
            mHeader.onStateChange(state);
        }
    }

    @Override
    public void onScrollY(int curScrollY) {
        if (mHeader != null) {
            mHeader.onScrollY(curScrollY);
        }
    }

    @Override
    public void onRelease() {
        if (mHeader != null) {
            mHeader.onRelease();
        }
    }

    @Override
    public void onRefresh() {
        if (mHeader != null) {
            mHeader.onRefresh();
        }
    }

    @Override
    public void onSetRefreshInfo(UZModuleContext moduleContext) {
        if (mHeader != null) {

        }
    }

    @Override
    public void onForceRefresh() {
        if (mHeader != null) {
            mHeader.onForceRefresh();
        }
    }

    @Override
    public void onSetVisibility(int ifVisible) {
        if (mHeader != null) {
            mHeader.setVisibility(ifVisible);
        }
    }

    class DefaultHeader extends RelativeLayout {
        private ImageView mArrowImage;
        /**
         * This colour int has a zero alpha byte, so setBackgroundColor gives a transparent
         * background.
         */
        private int bgColor = 0xFFFFFF;

        DefaultHeader(Context context) {
            super(context);
            setFocusable(false);
            setBackgroundColor(bgColor);

            RelativeLayout layout = new RelativeLayout(context);
            layout.setFocusable(false);
            int padding = UZCoreUtil.dipToPix(5);
            layout.setPadding(padding, padding, padding, padding);
            LayoutParams llrlp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            // Pins the inner layout to the bottom edge, so the image sits at the bottom of the
            // header's area.
            llrlp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
            layout.setLayoutParams(llrlp);
            addView(layout);


            mArrowImage = new ImageView(context);
            mArrowImage.setImageResource(R.drawable.loading_list);
            
            // The cast needs loading_list to be an animation-list drawable; any other resource
            // type throws ClassCastException here and in the handlers below.
            AnimationDrawable animationDrawable = (AnimationDrawable) mArrowImage.getDrawable();  
            animationDrawable.start();  
            LayoutParams prlp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            prlp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
            mArrowImage.setLayoutParams(prlp);

            layout.addView(mArrowImage);

        }

        private void setArrowVisibility(int arrowVisibility) {
                mArrowImage.setVisibility(arrowVisibility);
                if (arrowVisibility == View.GONE) {
                	// clearAnimation only removes a View animation; the frame animation itself is
                	// stopped separately in onRelease.
                	mArrowImage.clearAnimation();
                    
                }
        }
        
        @SuppressWarnings("deprecation")
		private void setImage(Drawable dark) {
        	Resources res = getContext().getResources();
			if (dark != null) {
				// This sets the background, not the image source, so getDrawable in the handlers
				// still returns the frame animation.
				mArrowImage.setBackgroundDrawable(dark);
			}else {
				Drawable d = res.getDrawable(R.drawable.loading_list);
				mArrowImage.setBackgroundDrawable(d);
			}
			
		}

        public void onStateChange(int state) {
            // Either branch shows the image and starts its frame animation, whatever the state
            // value is.
            if (state == 1) {
                setArrowVisibility(View.VISIBLE);
                AnimationDrawable animationDrawable = (AnimationDrawable) mArrowImage.getDrawable();
                animationDrawable.start();  
            } else {
                setArrowVisibility(View.VISIBLE);
                AnimationDrawable animationDrawable = (AnimationDrawable) mArrowImage.getDrawable();
                animationDrawable.start();  
            }
        }

        public void onScrollY(int curScrollY) {
        }

        public void onRelease() {
            // The image is hidden before the animation stops; a later onRefresh or onStateChange
            // shows it and restarts it.
            setArrowVisibility(View.GONE);
            AnimationDrawable animationDrawable = (AnimationDrawable) mArrowImage.getDrawable();
            animationDrawable.stop(); 
        }

        public void onRefresh() {
            setArrowVisibility(View.VISIBLE);
            AnimationDrawable animationDrawable = (AnimationDrawable) mArrowImage.getDrawable();  
            animationDrawable.start();  
        }

        public void onForceRefresh() {
            // Makes the whole header visible again, undoing an earlier onSetVisibility call, then
            // sets loading_list as the image background.
            this.setVisibility(View.VISIBLE);
            setImage(null);
        }

    }
}
