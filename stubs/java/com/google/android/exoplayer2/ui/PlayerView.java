/*
 * Stand-in for ExoPlayer's PlayerView: a view showing a player's video in a surface sized to the
 * video's aspect ratio. It has no playback controls, so setUseController has nothing to show or
 * hide. Not the library's code.
 */
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.exoplayer2.SimpleExoPlayer;

public class PlayerView extends FrameLayout {

    private final AspectRatioFrameLayout contentFrame;
    private final ComponentListener componentListener = new ComponentListener();
    @Nullable
    private SimpleExoPlayer player;
    /** The surface of the view's SurfaceView while it exists. */
    @Nullable
    private Surface surface;

    /**
     * Always builds a SurfaceView; ExoPlayer's reads the surface type and controller from layout
     * attributes.
     */
    public PlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        contentFrame = new AspectRatioFrameLayout(context);
        addView(contentFrame, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));
        SurfaceView surfaceView = new SurfaceView(context);
        contentFrame.addView(surfaceView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        surfaceView.getHolder().addCallback(componentListener);
    }

    /**
     * Moves the player from one view to the other: the old view (if any) lets it go, then the new
     * view (if any) takes it.
     */
    public static void switchTargetView(SimpleExoPlayer player, @Nullable PlayerView oldPlayerView,
            @Nullable PlayerView newPlayerView) {
        if (oldPlayerView == newPlayerView) {
            return;
        }
        if (oldPlayerView != null) {
            oldPlayerView.setPlayer(null);
        }
        if (newPlayerView != null) {
            newPlayerView.setPlayer(player);
        }
    }

    public void setUseController(boolean useController) {
    }

    /**
     * Private here, so a player attaches only through switchTargetView; ExoPlayer's setPlayer is
     * public.
     */
    private void setPlayer(@Nullable SimpleExoPlayer player) {
        if (this.player == player) {
            return;
        }
        if (this.player != null) {
            this.player.removeVideoListener(componentListener);
            this.player.clearVideoSurface(surface);
        }
        this.player = player;
        if (player != null) {
            player.addVideoListener(componentListener);
            if (surface != null) {
                player.setVideoSurface(surface);
            }
        }
    }

    private final class ComponentListener implements SimpleExoPlayer.VideoListener, SurfaceHolder.Callback {

        @Override
        public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
            // The rotation is ignored here; ExoPlayer's view applies it when drawing to a
            // TextureView.
            contentFrame.setAspectRatio(height == 0 ? 1 : (width * pixelWidthHeightRatio) / height);
        }

        /**
         * Does nothing here; ExoPlayer's view hides its shutter at the first frame.
         */
        @Override
        public void onRenderedFirstFrame() {
        }

        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            surface = holder.getSurface();
            if (player != null) {
                player.setVideoSurface(surface);
            }
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            if (player != null) {
                player.clearVideoSurface(surface);
            }
            surface = null;
        }
    }
}
