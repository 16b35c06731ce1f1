/*
 * Overlays a moving highlight band on its children. While the view is attached and shown, an
 * infinitely repeating animator writes a 0 to 1 progress into mProgress and invalidates.
 * dispatchDraw then paints the band after the children, at a position derived from that progress.
 * The attach and visibility callbacks decide through updateAnimation whether the animator exists,
 * and a null animator means no band is drawn.
 */
package com.jalnorio.webkit.wtymainframekit.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Class: ShimmerLayout</br>
 * Description: 页面加载时的骨架占位：子视图上有一道亮光从左向右循环扫过，只在可见时运行
 */
public class ShimmerLayout extends FrameLayout {
    /**
     * Length of one sweep in milliseconds.
     */
    private static final long DURATION = 1200;
    private final Paint mPaint = new Paint();
    private ValueAnimator mAnimator;
    private float mProgress;

    public ShimmerLayout(Context context) {
        this(context, null);
    }

    public ShimmerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        int width = getWidth();
        // With the animator stopped nothing is painted, so the invalidate in stopShimmer clears
        // the band. A zero width would give a zero-width gradient.
        if (mAnimator == null || width == 0) {
            return;
        }
        float bandWidth = width / 3f;
        // left moves from -bandWidth to width, so the band starts fully off the left edge and ends
        // fully off the right. For width 300 the band is 100 wide, and left is -100 at 0, 100 at
        // 0.5 and 300 at 1.
        float left = -bandWidth + (width + bandWidth) * mProgress;
        // A new gradient is built each frame because its coordinates follow left. Both ends are
        // fully transparent and the middle is partly opaque white, so the band fades in and out at
        // its edges.
        mPaint.setShader(new LinearGradient(left, 0, left + bandWidth, 0,
                new int[]{0x00FFFFFF, 0x99FFFFFF, 0x00FFFFFF}, null, Shader.TileMode.CLAMP));
        canvas.drawRect(left, 0, left + bandWidth, getHeight(), mPaint);
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        updateAnimation();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        updateAnimation();
    }

    @Override
    protected void onDetachedFromWindow() {
        stopShimmer();
        super.onDetachedFromWindow();
    }

    private void updateAnimation() {
        // isShown also requires every ancestor to be visible, so hiding a parent stops the
        // animation too.
        if (isAttachedToWindow() && isShown()) {
            startShimmer();
        } else {
            stopShimmer();
        }
    }

    private void startShimmer() {
        // The guard keeps repeated attach and visibility callbacks from stacking animators.
        if (mAnimator != null) {
            return;
        }
        mAnimator = ValueAnimator.ofFloat(0f, 1f);
        mAnimator.setDuration(DURATION);
        mAnimator.setRepeatCount(ValueAnimator.INFINITE);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mProgress = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        mAnimator.start();
    }

    private void stopShimmer() {
        if (mAnimator != null) {
            mAnimator.cancel();
            // Nulling the field lets a later startShimmer build a fresh animator.
            mAnimator = null;
            invalidate();
        }
    }
}
