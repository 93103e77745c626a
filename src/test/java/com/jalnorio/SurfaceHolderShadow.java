package com.jalnorio;

import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * A SurfaceView whose holder has a surface (not yet valid), as on a device: Robolectric's holder
 * answers null, where the player asks whether the surface is valid.
 */
@Implements(SurfaceView.class)
public class SurfaceHolderShadow extends ShadowSurfaceView {
    /**
     * One surface for this view, given out on every getSurface call.
     */
    private final Surface surface = new Surface();
    private final FakeSurfaceHolder holder = new FakeSurfaceHolder() {
        @Override
        public Surface getSurface() {
            return surface;
        }
    };

    @Override
    @Implementation
    protected SurfaceHolder getHolder() {
        // The same holder on every call, so callbacks added to it stay with it.
        return holder;
    }
}
