/*
 * Tracks the cue lists that ContentManager delivers for pre-, mid- and post-roll, starts the first
 * actionable cues through OnCuesListener, and drives ad playback through a video, opt or static ad
 * helper. Most methods recompute the first non-async cue of currentCueList, and its child type
 * picks both the PlaybackItem and the helper that pause, resume, timers and events go to. loadCues
 * registers this object with ContentManager, which then calls back into the OnCuesListener methods
 * here. checkPostRoll arms a flag that onAllCuesCompleted consumes, and release frees the video
 * helper at shutdown.
 */
package com.prinorix.playback.helpers.cue;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.prinorix.app.App;
import com.prinorix.entity.CODESContentObject;
import com.prinorix.entity.cues.Cue;
import com.prinorix.entity.cues.Loop;
import com.prinorix.entity.cues.ad.Ad;
import com.prinorix.entity.cues.ad.VideoPackage;
import com.prinorix.manager.ContentManager;
import com.prinorix.playback.helpers.PlaybackServiceImpl;
import com.google.android.exoplayer2.ui.PlayerView;

import java.util.ArrayList;
import java.util.List;

import java8.util.Optional;

import timber.log.Timber;

public class CuesHelper implements ContentManager.OnCuesListener {

    /**
     * Replaced whole by startCue with the list ContentManager passes in, kept by reference, so
     * removeCueIfNeed removes from that same list object.
     */
    private List<Cue> currentCueList = new ArrayList<>();

    /**
     * Wraps a possibly null listener so every callback below becomes a no-op when the constructor
     * got null.
     */
    private Optional<OnCuesListener> onCuesListener;

    private AdsVideoHelper adsVideoHelper;
    private AdsOptHelper adsOptHelper;
    private AdsStaticHelper adsStaticHelper;

    private CODESContentObject contentObject = null;

    /**
     * Set after the first onPreRollCompleted so repeated calls report completion once per
     * loadCues.
     */
    private boolean completedPreRoll = false;
    /**
     * Armed by checkPostRoll and cleared by onAllCuesCompleted, so only a completion that follows
     * a post-roll check is reported.
     */
    private boolean checkPostRoll = false;
    /**
     * Size of the list at the last startCue, and unlike currentCueList it does not shrink as cues
     * are removed.
     */
    private int adsCount = 0;

    private AdsOptHelper.OnAdsOptListener adsOptListener = new AdsOptHelper.OnAdsOptListener() {

        @Override
        public void onUpdateTime(int time) {
            onCuesListener.ifPresent(listener -> listener.onUpdateTime(time));
        }

        @Override
        public void onComplete() {
            // An opt ad finishing opens the choice ad at index 0 instead of reporting the cue as
            // completed.
            onCuesListener.ifPresent(listener -> listener.onOpenChoiceAd(0));
        }
    };

    private AdsStaticHelper.OnAdsStaticListener adsStaticListener = new AdsStaticHelper.OnAdsStaticListener() {

        @Override
        public void onUpdateTime(int time) {
            onCuesListener.ifPresent(listener -> listener.onUpdateTime(time));
        }

        @Override
        public void onComplete(boolean isGone) {
            // isGone decides whether the full-view event is sent; completion is reported to the
            // listener either way.
            if (isGone) {
                sendAdEvent("watched_full");
            }
            onCuesListener.ifPresent(onCuesListener -> onCuesListener.onCompletedCue());
        }

        @Nullable
        @Override
        public Ad getPackage() {
            // The ad is always the first package of the current sync cue, cast to Ad; null when
            // there is no sync cue or it has no packages.
            if (getCurrentSyncCue() == null || getCurrentSyncCue().getPackages().isEmpty()) {
                return null;
            }
            return (Ad) getCurrentSyncCue().getPackages().get(0);
        }
    };

    private AdsVideoHelper.OnAdsVideoListener adsVideoListener = new AdsVideoHelper.OnAdsVideoListener() {

        @Nullable
        @Override
        public Ad getPackage() {
            if (getCurrentSyncCue() == null || getCurrentSyncCue().getPackages().isEmpty()) {
                return null;
            }
            return (Ad) getCurrentSyncCue().getPackages().get(0);
        }

        @Override
        public void onVideoReady() {
            // The video is playable, so the loading screen is hidden.
            onCuesListener.ifPresent(listener -> listener.onUpdateLoadingScreen(false));
        }

        @Override
        public void onVideoAdsCompleted(boolean isGone) {
            if (isGone) {
                sendAdEvent("watched_full");
            }
            onCuesListener.ifPresent(onCuesListener -> onCuesListener.onCompletedCue());
        }

        @Override
        public void onUpdateTime(int time) {
            onCuesListener.ifPresent(listener -> listener.onUpdateTime(time));
        }
    };

    public interface OnCuesListener {
        void onStartAds(@NonNull PlaybackServiceImpl.PlaybackItem playbackItem);

        void onStartPoll();

        void onStartProductOffering();

        void onStartLoop(@NonNull Loop loop);

        void onStartInteraction(@NonNull Cue cue);

        void onStartLog(Cue cue);

        void onStartReferenceObject(Cue cue);

        void onOpenChoiceAd(int i);

        void onCompletedCue();

        void onUpdateLoadingScreen(boolean b);

        void onUpdateTime(int i);
    }

    /**
     * The opt and static helpers get their listeners here, while the video helper gets its
     * listener later in openAdsVideo.
     */
    public CuesHelper(Context context, OnCuesListener onCuesListener) {
        this.onCuesListener = Optional.ofNullable(onCuesListener);
        adsVideoHelper = new AdsVideoHelper(context);
        adsOptHelper = new AdsOptHelper(adsOptListener);
        adsStaticHelper = new AdsStaticHelper(adsStaticListener);
    }

    public void loadCues(CODESContentObject contentObject) {
        this.contentObject = contentObject;
        // Reset so that the pre-roll completion of the new content object is reported again.
        completedPreRoll  = false;
        ContentManager.getInstance().loadCues(this, true);
    }

    @Override
    public void onPreRollCompleted() {
        if (completedPreRoll) {
            return;
        }
        onCuesListener.ifPresent(listener -> listener.onCompletedCue());
        completedPreRoll = true;
    }

    public void checkPostRoll() {
        checkPostRoll = true;
        // The flag is set before asking ContentManager, so onAllCuesCompleted can tell this check
        // apart from other completions.
        ContentManager.getInstance().checkCues(-2L);
    }

    @Nullable
    public Cue getCurrentSyncCue() {
        // Linear scan for the first cue whose isAsync is false; null on an empty list or when
        // every cue is async.
        for (Cue cue : currentCueList) {
            if (!cue.isAsync()) {
                return cue;
            }
        }
        return null;
    }

    @Nullable
    public Cue removeCueIfNeed() {
        Cue cue = getCurrentSyncCue();
        // The cue is dropped only once its iterations reach zero or below, and a product offering
        // is disabled first; the cue is returned whether or not it was removed.
        if (cue != null && cue.getIterations() <= 0) {
            if ("product_offering".equals(cue.getCueType())) {
                cue.disable();
            }
            currentCueList.remove(cue);
        }
        return cue;
    }

    public boolean isEmptySyncCuePackages() {
        // True only when no sync cue exists; the packages of a present cue are not checked.
        return getCurrentSyncCue() == null;
    }

    public int getAdsCount() {
        return adsCount;
    }

    public int getAdsIndex() {
        if (currentCueList.isEmpty() || adsCount == 0) {
            return 0;
        }
        // Counts how many cues have been consumed: with 3 cues adsCount is 3, giving 3-2=1 at
        // first, 3-1=2 after one removal and 3-0=3 after two.
        return adsCount - (currentCueList.size() - 1);
    }

    public Cue getOptCue() {
        return getCurrentSyncCue();
    }

    public void openAdsVideo(PlayerView playerView) {
        getCurrentSyncCue();
        // Nothing opens without a sync cue; otherwise the current VAST in ContentManager is
        // cleared before either path opens a new video.
        if (getCurrentSyncCue() != null) {
            adsVideoHelper.setOnAdsVideoListener(adsVideoListener);

            adsVideoHelper.setPlayerView(playerView);
            ContentManager.getInstance().setCurrentVAST(null);
            if (getCurrentSyncCue().isVAST()) {
                adsVideoHelper.openVASTVideo(getCurrentSyncCue());
            } else {
                // A non-VAST ad plays the URL of the first package of its first Ad package, cast
                // to VideoPackage.
                VideoPackage videoPackage = (VideoPackage) ((Ad) getCurrentSyncCue().getPackages().get(0)).getFirstPackage();
                adsVideoHelper.openUrl(videoPackage.getUrl());
            }
        }
    }

    @Override
    public void onShowPreRoll(boolean show, List<Cue> preRollCues) {
        // All three roll callbacks share startCue, so pre-, mid- and post-roll cues are dispatched
        // the same way.
        startCue(preRollCues);
    }

    @Override
    public void onShowMidRoll(List<Cue> midRollCues) {
        startCue(midRollCues);
    }

    @Override
    public void onShowPostRoll(List<Cue> postRollCues) {
        startCue(postRollCues);
    }

    /**
     * Cues run in list order: null types are skipped, and log, loop, interaction and
     * reference-object cues start and the loop continues. An ad, poll or product offering starts
     * and ends the loop, and unknown types are passed over. For [log, loop, ad, poll], onStartLog,
     * onStartLoop and onStartAds fire and the poll does not start.
     */
    private void startCue(List<Cue> list) {
        currentCueList = list;
        adsCount = currentCueList.isEmpty() ? 0 : currentCueList.size();
        for (Cue cue : list) {
            String cueType = cue.getCueType();
            if (cueType == null) {
                continue;
            }
            switch (cueType) {
                case "ad":
                    startAdCue(cue);
                    return;
                case "loop":
                    startLoopCue((Loop) cue);
                    break;
                case "user_interaction":
                    startInteractionCue(cue);
                    break;
                case "log":
                    startLogCue(cue);
                    break;
                case "reference_object":
                    startReferenceObjectCue(cue);
                    break;
                case "poll":
                    startPollCue(cue);
                    return;
                case "product_offering":
                    startProductOfferingCue(cue);
                    // The product offering is disabled as soon as it starts, the same step
                    // removeCueIfNeed takes before dropping one.
                    cue.disable();
                    return;
            }
        }
    }

    private void startAdCue(@NonNull Cue cue) {
        // The PlaybackItem comes from the first non-async cue of the list rather than from the cue
        // argument, and no ads start when its child type has no mapping.
        PlaybackServiceImpl.PlaybackItem playbackItem = getCurrentPlayBackItem();
        if (playbackItem != null) {
            onCuesListener.ifPresent(listener -> listener.onStartAds(playbackItem));
        }
    }

    private void startPollCue(Cue cue) {
        Timber.d("Start Cue : Poll %s", cue);
        onCuesListener.ifPresent(OnCuesListener::onStartPoll);
    }

    private void startProductOfferingCue(Cue cue) {
        Timber.d("Start Cue : Product Offering %s", cue);
        onCuesListener.ifPresent(OnCuesListener::onStartProductOffering);
    }

    private void startLoopCue(@NonNull Loop cue) {
        Timber.d("Start Cue : Loop %s", cue);
        onCuesListener.ifPresent(listener -> listener.onStartLoop(cue));
    }

    private void startInteractionCue(@NonNull Cue cue) {
        Timber.d("Start Cue : Interaction %s", cue);
        onCuesListener.ifPresent(listener -> listener.onStartInteraction(cue));
    }

    private void startLogCue(Cue cue) {
        Timber.d("Start Cue: Log %s", cue);
        onCuesListener.ifPresent(listener -> listener.onStartLog(cue));
    }

    private void startReferenceObjectCue(Cue cue) {
        Timber.d("Start Cue: ReferenceObject %s", cue);
        onCuesListener.ifPresent(listener -> listener.onStartReferenceObject(cue));
    }

    @Nullable
    public PlaybackServiceImpl.PlaybackItem getCurrentPlayBackItem() {
        // Maps the current sync cue's child type to a PlaybackItem; an empty list, no sync cue, a
        // null type or an unknown type all give null.
        if (currentCueList == null || currentCueList.isEmpty()) {
            return null;
        }
        Cue cue = getCurrentSyncCue();
        if (cue == null) {
            return null;
        }
        String childType = cue.getChildType();
        if (childType == null) {
            return null;
        }
        switch (childType) {
            case "static":
                return PlaybackServiceImpl.PlaybackItem.ADS_STATIC;
            case "op_vid":
                return PlaybackServiceImpl.PlaybackItem.ADS_OP_VIDEO;
            case "vast":
                return PlaybackServiceImpl.PlaybackItem.ADS_VAST;
            case "vid":
                return PlaybackServiceImpl.PlaybackItem.ADS_VIDEO;
            case "poll":
                return PlaybackServiceImpl.PlaybackItem.POLL;
            case "product_offering":
                return PlaybackServiceImpl.PlaybackItem.PRODUCT_OFFERING;
        }
        return null;
    }

    @Override
    public void onAllCuesCompleted() {
        Timber.d("onAllCuesCompleted");
        // Completion is forwarded only after checkPostRoll armed the flag, and clearing it first
        // keeps a later call from reporting again.
        if (checkPostRoll) {
            checkPostRoll = false;
            onCuesListener.ifPresent(listener -> listener.onCompletedCue());
        }
    }

    public void sendAdEvent(String action) {
        Ad ad = null;
        // The event needs both an Ad package on the current sync cue and a content object from
        // loadCues; otherwise nothing is registered.
        if (getCurrentSyncCue() != null && !getCurrentSyncCue().getPackages().isEmpty()) {
            ad = (Ad) getCurrentSyncCue().getPackages().get(0);
        }

        int currentPosMS = 0;
        AdsItemHelper adsItemHelper = getCurrentHelper();
        if (adsItemHelper != null) {
            // The position comes from the active helper's getEventDurationSec and stays 0 when no
            // ad helper matches.
            currentPosMS = adsItemHelper.getEventDurationSec();
        }
        if (ad != null && contentObject != null) {
            // Registers a "show" event carrying the action and the pingback key of the ad's first
            // package.
            App.graph().apiClient().registerAdEvent(contentObject, "show", action, ad.getFirstPackage().getPingBackKey(), currentPosMS);
        }
    }

    @Nullable
    private AdsItemHelper getCurrentHelper() {
        // VAST and plain video share the video helper; poll, product offering or no item give
        // null, which turns pause, resume and isPlaying into no-ops.
        PlaybackServiceImpl.PlaybackItem playbackItem = getCurrentPlayBackItem();
        if (playbackItem != null) {
            switch (playbackItem) {
                case ADS_VAST:
                case ADS_VIDEO:
                    return adsVideoHelper;
                case ADS_OP_VIDEO:
                    return adsOptHelper;
                case ADS_STATIC:
                    return adsStaticHelper;
            }
        }
        return null;
    }

    public boolean isPlaying() {
        AdsItemHelper adsItemHelper = getCurrentHelper();
        return adsItemHelper != null && adsItemHelper.isPlaying();
    }

    @Override
    public void onAdShowingCompleted() {

    }

    @Override
    public void onAdShowingCanceled() {

    }

    @Override
    public void onAdClicked(Intent intent) {

    }


    public void setPlayerView(PlayerView playerView) {
        // Only the video helper renders into a PlayerView.
        adsVideoHelper.setPlayerView(playerView);
    }


    public void pause() {
        AdsItemHelper adsItemHelper = getCurrentHelper();
        if (adsItemHelper != null) {
            adsItemHelper.pause();
        }
    }

    public void resume() {
        AdsItemHelper adsItemHelper = getCurrentHelper();
        if (adsItemHelper != null) {
            adsItemHelper.resume();
        }
    }


    public void startTimer() {
        // Only the helper matching the current item starts its timer, but the loading screen is
        // hidden in every case, even when none matched.
        if (PlaybackServiceImpl.PlaybackItem.ADS_STATIC == getCurrentPlayBackItem()) {
            adsStaticHelper.startTimer();
        } else if (PlaybackServiceImpl.PlaybackItem.ADS_OP_VIDEO == getCurrentPlayBackItem()) {
            adsOptHelper.startTimer();
        } else if (PlaybackServiceImpl.PlaybackItem.ADS_VAST == getCurrentPlayBackItem() || PlaybackServiceImpl.PlaybackItem.ADS_VIDEO == getCurrentPlayBackItem()) {
            adsVideoHelper.startTimer();
        }
        onCuesListener.ifPresent(listener -> listener.onUpdateLoadingScreen(false));
    }

    public void stopTimer() {
        // All three helpers are stopped whatever the current item is, so the caller does not need
        // to know which ad is active.
        adsStaticHelper.stopTimer();
        adsOptHelper.stopTimer();
        adsVideoHelper.stopTimer();
    }

    /**
     * Releases the video ad player when the playback service is destroyed.
     */
    public void release() {
        adsVideoHelper.release();
    }
}
