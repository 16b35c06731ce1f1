/*
 * Robolectric shadow that replaces SurfaceView.getHolder, so each shadowed view returns one holder
 * whose getSurface always hands back the same Surface backed by a SurfaceTexture. This gives
 * player code that renders to a SurfaceView a surface to use under test.
 */
package com.jalnorio.mediaplayer;

import android.graphics.SurfaceTexture;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * Robolectric's SurfaceView holder has no Surface (a device's always has one); this one hands out
 * a valid Surface.
 */
@Implements(SurfaceView.class)
public class SurfaceViewShadow extends ShadowSurfaceView {
    /**
     * One holder per shadow instance; its Surface is created together with the holder and returned
     * on every call, so callers never get a fresh one.
     */
    final FakeSurfaceHolder holder = new FakeSurfaceHolder() {
        final Surface surface = new Surface(new SurfaceTexture(0));

        @Override
        public Surface getSurface() {
            return surface;
        }
    };

    @Override
    @Implementation
    protected SurfaceHolder getHolder() {
        return holder;
    }
}
