/*
 * Hosts the player view and connects it to the playback service. onResume binds; the connection
 * callback hands the debug text view and the player view to the service, opens a video if none is
 * playing, and only then marks the fragment as bound. onPause releases the service side and
 * unbinds, so play and pause requests are ignored while disconnected. A loop-cue help overlay is
 * shown a theme-limited number of times, and tapping the debug text copies the current video URL.
 */
package com.prinorix.playback.fragments;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.prinorix.R;
import com.prinorix.entity.Video;
import com.prinorix.livedata.VideoServiceLiveData;
import com.prinorix.manager.ConfigurationManager;
import com.prinorix.manager.ContentManager;
import com.prinorix.manager.configuration.Theme;
import com.prinorix.playback.LoopHelpOverlay;
import com.prinorix.playback.helpers.PlaybackServiceImpl;
import com.prinorix.playback.service.VideoService;
import com.prinorix.utils.DialogUtils;
import com.prinorix.utils.SharedPreffUtils;
import com.prinorix.video.PlayerView;

public class VideoFragment extends Fragment implements View.OnClickListener {

    public static final String TAG = "VideoFragment";

    public static VideoFragment newInstance() {
        return new VideoFragment();
    }

    private TextView debugTextView;
    private PlayerView playerView;
    private LoopHelpOverlay loopHelpOverlay;

    private VideoService videoService;

    /**
     * True only between onServiceConnected and onPause or a disconnect; it guards every call that
     * needs videoService.
     */
    private boolean bound = false;

    private ServiceConnection connection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            PlaybackServiceImpl.PlayerBinder binder = (PlaybackServiceImpl.PlayerBinder) service;
            videoService = binder.getService();
            videoService.setUpDebugTextView(debugTextView);
            videoService.setUpPlayerView(playerView);
            // A video is opened only when nothing is playing, so binding again after a resume does
            // not restart playback.
            if (!videoService.isVideoPlaying()) {
                videoService.openVideo();
            }
            videoService.bind();
            // Set last, so play and pause stay no-ops until the service has both views.
            bound = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            bound = false;
        }
    };

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_video, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        this.debugTextView = view.findViewById(R.id.debug_text_view);
        debugTextView.setVisibility(View.GONE);
        debugTextView.setOnClickListener(this);
        this.playerView = view.findViewById(R.id.player_view);
        this.loopHelpOverlay = view.findViewById(R.id.loopHelpOverlay);

        final boolean hasLoopCues = ContentManager.getInstance().getLoopCuesStream().count() > 0;
        final long countViewed = SharedPreffUtils.getCuesHelpOverlayCountViewed();
        // With no theme the limit is 0, so the overlay never shows.
        final int maxShowCount = ConfigurationManager.getTheme().map(Theme::getCuesHelpOverlayShowCount).orElse(0);

        if (hasLoopCues && countViewed < maxShowCount) {
            loopHelpOverlay.setVisibility(View.VISIBLE);
            loopHelpOverlay.setOnClickListener(v -> {
                // Increments the count read when the view was created, for example from 1 to 2.
                // Dismissing the overlay also starts playback.
                SharedPreffUtils.setCuesHelpOverlayCountViewed(countViewed + 1);
                v.setVisibility(View.GONE);
                onPlayPressed();
            });
        } else {
            loopHelpOverlay.setVisibility(View.GONE);
        }
    }

    //region Debug
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.debug_text_view) {
            copyVideoLink();
        }
    }

    private void copyVideoLink() {
        Video video = videoService.getCurrentVideo();
        // Copies only when there is a current video with a non-empty URL and the fragment has a
        // context.
        if (video != null && !TextUtils.isEmpty(video.getVideoURL()) && getContext() != null) {
            ClipboardManager clipboard = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
            if (clipboard != null) {
                ClipData clip = ClipData.newPlainText("Video Path", video.getVideoURL());
                clipboard.setPrimaryClip(clip);
                DialogUtils.showLongToast(getContext(), "Video path copied to clipboard");
            }
        }
    }
    //endregion

    public void onPlayPressed() {
        // Before the connection completes, taps are ignored instead of reaching a player the
        // service has not set up.
        if (bound) {
            playerView.play();
        }
    }

    public void onPausePressed() {
        if (bound) {
            playerView.pause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        bindVideoService();
    }

    @Override
    public void onPause() {
        if (getActivity() != null) {
            // Service-side cleanup runs only while connected; unbindService runs whenever there is
            // an activity.
            if (bound) {
                videoService.stopDebugTextView();
                videoService.unbind();
            }
            getActivity().unbindService(connection);
        }
        // Reset so play and pause stay ignored until the next connection.
        bound = false;
        super.onPause();
    }

    public void bindVideoService() {
        PlaybackServiceImpl.bindPlaying(getContext(), connection);
    }

    public void cancel() {
        // Free-to-play is reset only when it is flagged as due.
        if (VideoServiceLiveData.instance().isShouldResetFreeToPlay()) {
            VideoServiceLiveData.instance().resetFreeToPlay();
        }
        // Player state is saved only while the service connection is live.
        if (videoService != null && bound) {
            videoService.saveStates();
        }
    }
}
