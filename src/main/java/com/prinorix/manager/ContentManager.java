/*
 * Loads the cue set for the current playback item, splits it into pre-roll, mid-roll and post-roll
 * lists, and on player position checks prepares the cues due and tells an OnCuesListener which
 * ones to show. Preparing a VAST cue fetches its ad XML, converts it to JSON, follows wrapper
 * tags, picks a media file by bitrate, reports the fill and stores the parsed ads on the cue. The
 * preparedCues field is shared between prepareCues and the asynchronous VAST parsing, and a
 * counter decides when to deliver it. The expected sequence is loadCues, then checkCues with
 * PRE_ROLL_POSITION, playback positions and POST_ROLL_POSITION, with onCuesResult after each ad
 * screen returns. Poll votes are queued and sent one at a time, the next one after the previous
 * response.
 */
package com.prinorix.manager;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.widget.ImageView;

import com.prinorix.FakeApiResponse;
import com.prinorix.R;
import com.prinorix.app.App;
import com.prinorix.app.Common;
import com.prinorix.entity.CODESContentObject;
import com.prinorix.entity.CODESObject;
import com.prinorix.entity.UserInfo;
import com.prinorix.entity.VAST;
import com.prinorix.entity.Video;
import com.prinorix.entity.cues.Cue;
import com.prinorix.entity.cues.Loop;
import com.prinorix.entity.cues.ad.Ad;
import com.prinorix.entity.cues.ad.AdVast;
import com.prinorix.entity.cues.additional.PollSubmission;
import com.prinorix.helpers.json.JSONArray;
import com.prinorix.helpers.json.JSONException;
import com.prinorix.helpers.json.JSONObject;
import com.prinorix.helpers.json.XML;
import com.prinorix.livedata.PlaybackItemLiveData;
import com.prinorix.livedata.UserInfoLiveData;
import com.prinorix.livedata.VideoServiceLiveData;
import com.prinorix.manager.configuration.Constants;
import com.prinorix.network.ApiClient;
import com.prinorix.network.ResponseContainer;
import com.prinorix.network.connection.ConnectionType;
import com.prinorix.network.content.CueSetContent;
import com.prinorix.network.content.VoteContent;
import com.prinorix.network.exception.DataRequestException;
import com.prinorix.ui.utils.PressedEffectStateListDrawable;
import com.prinorix.ui.video.AdsActivity;
import com.prinorix.video.PlaybackProgressTracker;

import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Random;
import java.util.concurrent.atomic.AtomicInteger;

import java8.util.Objects;
import java8.util.Optional;
import java8.util.stream.Collectors;
import java8.util.stream.Stream;
import java8.util.stream.StreamSupport;

import timber.log.Timber;

/**
 * Implements GeneralAsyncRequestReceiver so this instance can receive the tracking pings sent from
 * adsSendVASTTrackingEventsForURLs; VAST fetches use their own anonymous receiver instead.
 */
public class ContentManager implements ApiClient.GeneralAsyncRequestReceiver {

    /**
     * Sentinel positions that checkCues tests before computing a mid-roll key, so -1 and -2 are
     * never divided into a bucket.
     */
    public static final long PRE_ROLL_POSITION = -1L;
    public static final long POST_ROLL_POSITION = -2L;

    /**
     * Request code for the ad screen; onCuesResult dispatches to the listener only for this code.
     */
    public static final int REQUEST_CODE_ADS = 101;
    /**
     * Codes passed to sendGeneralAsyncRequest; only the tracking code is recognised by this
     * class's own receiver methods.
     */
    private static final int REQUEST_CODE_VAST_REQUEST = 102;
    private static final int REQUEST_CODE_VAST_TRACKING = 103;

    /**
     * Kept as Optional so every callback goes through ifPresent; with no listener, processCues
     * does nothing and the roll fields are not even assigned.
     */
    private Optional<OnCuesListener> onCuesListener = Optional.empty();
    private Optional<OnVASTListener> onVASTListener = Optional.empty();

    /**
     * Accumulator filled by prepareCues with non-VAST cues and by parseVASTDict with VAST cues on
     * fill and no-fill, then read by adPrepared. It is one field, so overlapping prepareCues calls
     * write into the same list, and clearCues sets it to null.
     */
    private List<Cue> preparedCues;

    /**
     * Mid-roll buckets keyed by player position divided by 10, the same key checkCues computes; a
     * position of 12345 looks up key 1234.
     */
    private Map<Long, List<Cue>> midRoll;
    private List<Cue> preRoll;
    private List<Cue> postRoll;

    private int nextAdZone = 0;
    /**
     * The ad whose tracking URL lists the static handle*TrackingEvent methods fire; onCuesResult
     * clears it after every result.
     */
    private VAST currentVAST = null;

    /**
     * Set by processCues from the roll set and cleared as each roll is used up or removed; the
     * check methods route on these rather than on list sizes alone.
     */
    private boolean hasPreRoll = false;
    private boolean hasMidRoll = false;
    private boolean hasPostRoll = false;
    /**
     * Starts true so tryCallComplete does nothing until processCues finds at least one roll and
     * sets it false; tryCallComplete then sets it back, so the completion callback fires once per
     * load.
     */
    private boolean cuesCompleted = true;
    private boolean isCuesLoaded = false;
    /**
     * When false, processCues drops mid-roll and post-roll and only the pre-roll is played.
     */
    private boolean isCuesForVideo = false;

    /**
     * Every onCuesPrepared call is posted here, so listener callbacks run on the main thread even
     * when VAST responses complete on another thread.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Last mid-roll bucket checked; starting at -1 means the first real position, even 0 to 9 (key
     * 0), triggers a check.
     */
    private long playerPositionKey = -1;

    /**
     * FIFO of votes waiting to be sent; drained one entry per response by checkPollSubmission and
     * onVoteCompleted.
     */
    private Queue<PollSubmission> pollSubmissions = new LinkedList<>();

    //////////////////////////////////////////////////////////////////////////////////////////////////////////////
    /////////////////////////////////////////////Cue Handlers///////////////////////////////////////////
    //////////////////////////////////////////////////////////////////////////////////////////////////////////////

    public void loadCues(OnCuesListener cuesListener, boolean cuesForVideo) {
        // Marks cues as not loaded until onCuesLoaded runs and replaces the listener, so a null
        // argument clears it.
        Timber.d("loadCues");
        isCuesLoaded = false;
        this.isCuesForVideo = cuesForVideo;

        onCuesListener = Optional.ofNullable(cuesListener);

        // When this returns true the fake response path is taken and no API request is made here.
        if (FakeApiResponse.loadFakeCueResponse(this::onCuesLoaded)) {
            return;
        }

        // With no current playback item nothing is requested, onCuesLoaded never runs and
        // isCuesLoaded stays false.
        PlaybackItemLiveData.getItem().ifPresent(this::getCues);
    }

    public void getCues(CODESContentObject codesContentObject) {
        // If the graph or its API client is missing the request is silently skipped and no
        // callback follows.
        if (App.graph() != null && App.graph().apiClient() != null) {
            App.graph().apiClient().getCues(codesContentObject.getId(), this::onCuesLoaded);
        }
    }

    private void onCuesLoaded(ResponseContainer<CueSetContent> container) {
        Timber.d("onCuesLoaded");
        // Set before parsing, so a response that fails in getData still counts as loaded.
        isCuesLoaded = true;

        try {
            processCues(container.getData());
        } catch (DataRequestException ex) {
            Timber.e(ex);
        }
        // Without a pre-roll the player is told to start at once; with one, completion comes later
        // from checkPreRoll. After an empty cue set this runs after processCues already reported
        // onAdShowingCompleted.
        onCuesListener.ifPresent(onCuesListener -> {
            if (!hasPreRoll) {
                onCuesListener.onPreRollCompleted();
            }
        });
    }

    /**
     * Stores the three rolls and their flags, then either reports that there is nothing to show or
     * starts the pre-roll check.
     */
    private void processCues(CueSetContent cueSetContent) {
        Timber.d("processCues");
        onCuesListener.ifPresent(onCuesListener -> {
            // An empty set clears any earlier rolls and flags so later position checks find
            // nothing to play.
            if (cueSetContent.isEmpty()) {
                removeCues();
                onCuesListener.onAdShowingCompleted();
                return;
            }
            CueSetContent.CueRolls cueRolls = cueSetContent.getRolls();

            preRoll = cueRolls.getPreRoll();
            midRoll = cueRolls.getMidRollMap();
            postRoll = cueRolls.getPostRoll();

            hasPreRoll = cueRolls.hasPreRoll();
            hasMidRoll = cueRolls.hasMidRoll();
            hasPostRoll = cueRolls.hasPostRoll();

            // The mid-roll map is still stored, but with hasMidRoll false checkMidRollByKey never
            // reads it.
            if (!isCuesForVideo) {
                hasMidRoll = false;
                hasPostRoll = false;
            }

            // cuesCompleted is true only when no roll remains, which keeps tryCallComplete from
            // firing a second completion later.
            cuesCompleted = !hasPreRoll && !hasMidRoll && !hasPostRoll;
            if (cuesCompleted) {
                onCuesListener.onAdShowingCompleted();
            } else {
                // Goes through getInstance, the graph's ContentManager, rather than calling on
                // this object directly.
                ContentManager.getInstance().checkPreRoll();
            }
        });
    }

    /**
     * Prepares a batch of cues asynchronously and hands the result to the listener on the main
     * thread; it never returns the cues directly.
     */
    private void prepareCues(List<Cue> cues, @NonNull OnCuesPrepareListener onCuesPrepareListener) {
        if (cues == null || cues.isEmpty()) {
            // A null or empty batch is passed through unchanged, so the listener can receive null.
            mainHandler.post(() -> onCuesPrepareListener.onCuesPrepared(cues));
            return;
        }

        // Copy list, drop cues without iterations left and decrement the remaining ones.
        final List<Cue> cuesToIterate = StreamSupport.stream(new ArrayList<>(cues))
                .filter(cue -> cue.getIterations() != 0)
                .map(cue -> {
                    // decrementNumIteration is called on the same Cue objects held in the roll
                    // lists, not on copies; only the list is copied, so the lowered count is what
                    // the next check of that bucket sees.
                    cue.decrementNumIteration();
                    return cue;
                })
                .collect(Collectors.toList());

        // Reset before any VAST request starts so callbacks from this batch append to a fresh
        // list.
        preparedCues = new ArrayList<>();

        boolean asyncPrep = false;
        // The VAST count is taken before any request is sent, so a response that finishes while
        // the loop is still running cannot bring the counter to zero early; with three VAST cues
        // the third callback moves it from 1 to 0 and triggers adPrepared.
        final AtomicInteger pendingVAST = new AtomicInteger((int) StreamSupport.stream(cuesToIterate)
                .filter(cue -> cue != null && cue.isVAST())
                .count());
        for (Cue cue : cuesToIterate) {
            // A null entry fails this test and is added to preparedCues as null; checkPreparedCues
            // drops nulls later.
            if (cue != null && cue.isVAST()) {
                // Request VAST for Avails
                asyncPrep = true;
                // The callback fires on every outcome, fill or no-fill, so adPrepared runs once
                // the last VAST cue is in.
                loadVASTAdForAdZone(cue, (wasCuePrepared) -> {
                    // send adPrepared once all VAST cues are done
                    if (pendingVAST.decrementAndGet() == 0) {
                        adPrepared(cuesToIterate, onCuesPrepareListener);
                    }
                });
            } else {
                if (preparedCues != null) {
                    preparedCues.add(cue);
                }
            }
        }
        // With no VAST cues the non-VAST list is complete now and is posted straight away.
        if (!asyncPrep) {
            // no VAST requests pending, deliver prepared cues
            mainHandler.post(() -> onCuesPrepareListener.onCuesPrepared(preparedCues));
        }
    }

    /**
     * Called once, after every VAST cue has reported.
     * parseVASTDict appends to preparedCues on both fill and no-fill, and each no-fill package
     * appends the cue again, so each cue is delivered once. If nothing was prepared, the
     * unprepared list is delivered as it is.
     */
    private void adPrepared(List<Cue> cuesToIterate, @NonNull OnCuesPrepareListener onCuesPrepareListener) {
        mainHandler.post(() -> {
            // Happens when every VAST cue failed before parseVASTDict ran, for example a cue with
            // no packages or a JSON error; the cues then go out unparsed and checkPreparedCues
            // removes the VAST ones.
            if (preparedCues == null || preparedCues.isEmpty()) {
                onCuesPrepareListener.onCuesPrepared(cuesToIterate);
                return;
            }
            if (preparedCues != null) {
                // distinct collapses the same Cue object added more than once, which happens when
                // several packages of one cue report no fill.
                onCuesPrepareListener.onCuesPrepared(StreamSupport.stream(preparedCues).distinct().collect(Collectors.toList()));
            }
        });
    }

    /**
     * Synchronized so concurrent position updates do not interleave the key update with the check.
     * Positions in the same bucket trigger one mid-roll check: 1230 and 1239 both give key 123,
     * and only the first runs checkMidRollByKey. The sentinels bypass the key and leave
     * playerPositionKey unchanged.
     */
    public synchronized void checkCues(long playerPosition) {
        Timber.d("checkCues: %s", playerPosition);
        if (playerPosition == PRE_ROLL_POSITION) {
            checkPreRoll();
        } else if (playerPosition == POST_ROLL_POSITION) {
            checkPostRoll();
        } else if (playerPositionKey != playerPosition / 10) {
            playerPositionKey = playerPosition / 10;
            checkMidRollByKey(playerPositionKey);
        }
    }

    /**
     * Called twice in a normal pre-roll: the first call sends the cues to prepareCues and empties
     * the list, the second finds it empty and reports completion.
     */
    private void checkPreRoll() {
        // Prepare Cues (Request/Parse/Store VAST response)
        // Notify listener to show cues if present
        // If no Cues, send Callback to continue
        Timber.d("checkPreRoll");
        if (!hasPreRoll) {
            // When nothing else is left the whole cue run ends here; otherwise onCuesLoaded has
            // already reported the pre-roll as done.
            if (!hasMidRoll && !hasPostRoll) {
                tryCallComplete();
            }
            return;
        }

        // prepareCues copies the list before it returns, so clearing preRoll right after the call
        // does not affect the batch being prepared.
        if (preRoll.size() > 0) {
            prepareCues(
                    preRoll,
                    cues ->
                            onCuesListener.ifPresent(onCuesListener -> {
                                List<Cue> cuesToPlay = checkPreparedCues(cues);
                                if (!cuesToPlay.isEmpty()) {
                                    // The true argument asks the listener to pause playback while
                                    // the pre-roll plays; if filtering left nothing, the pre-roll
                                    // is reported complete instead.
                                    onCuesListener.onShowPreRoll(true, cuesToPlay);
                                } else {
                                    onCuesListener.onPreRollCompleted();
                                }
                            }));
            preRoll.clear();
            return;
        }

        if (preRoll == null || preRoll.isEmpty()) {
            // Reached on the call after the batch was sent, once preRoll has been emptied.
            hasPreRoll = false;
            Timber.d("All Pre-Roll Completed");
            onCuesListener.ifPresent(OnCuesListener::onPreRollCompleted);
        }
    }

    /**
     * Answers whether the bucket for this seek holds a blocking cue: one that is not async and
     * still has iterations, so 4500 checks bucket 450. A seek of 0 always answers false.
     */
    public boolean isNeedPausePlayer(long playerSeek) {
        if (playerSeek == 0) {
            return false;
        }
        List<Cue> needCheckCues = midRoll.get(playerSeek / 10);
        if (needCheckCues != null) {
            return StreamSupport.stream(needCheckCues)
                    .filter(cue -> !cue.isAsync() && cue.getIterations() != 0)
                    .count() > 0;
        }
        return false;
    }

    /**
     * Prepares and shows the cues of one bucket. The bucket stays in the map after use, so later
     * visits depend on the iteration counts that prepareCues lowers.
     */
    private void checkMidRollByKey(long keyPosition) {
        if (!hasMidRoll) {
            // With no mid-roll and no post-roll the run is complete; with a post-roll, completion
            // waits for checkPostRoll.
            if (!hasPostRoll)
                tryCallComplete();
            return;
        }

        List<Cue> cuesToCheck = midRoll.get(keyPosition);
        if (cuesToCheck != null && !cuesToCheck.isEmpty()) {
            prepareCues(
                    cuesToCheck,
                    (cues) -> onCuesListener.ifPresent(onCuesListener -> {
                        List<Cue> cuesToPlay = checkPreparedCues(cues);
                        if (!cuesToPlay.isEmpty()) {
                            // Unlike the pre-roll, nothing is reported when every cue in the
                            // bucket was filtered out.
                            onCuesListener.onShowMidRoll(cuesToPlay);
                        }
                    }));
        }
        // Entries are never removed here, so this only holds after removeCues or for a load whose
        // mid-roll map was empty.
        if (midRoll == null || midRoll.isEmpty()) {
            hasMidRoll = false;
            Timber.d("All Mid-Roll Cues Completed");
        }
    }

    /**
     * Replays the most recent user-interaction bucket at or before startTime. With interaction
     * buckets 100, 250 and 400 and a startTime of 3000, the key is 300; sorting gives 400, 250,
     * 100, and the first key not above 300 is 250. playerPositionKey is not updated.
     */
    public void checkInteractionCueForTime(long startTime) {
        final long key = startTime / 10;

        StreamSupport.stream(midRoll.entrySet())
                .filter(longListEntry -> containUserInteraction(longListEntry.getValue()))
                .map(Map.Entry::getKey)
                .sorted((first, second) -> second.compareTo(first))
                .filter(timeKey -> timeKey <= key)
                .findFirst()
                .ifPresent(this::checkMidRollByKey);
    }

    /**
     * True when at least one cue has the type user_interaction; null counts as false.
     */
    private boolean containUserInteraction(@Nullable List<Cue> cues) {
        return cues != null
                && StreamSupport.stream(cues)
                .filter(cue -> "user_interaction".equals(cue.getCueType()))
                .count() > 0;
    }

    /**
     * Keeps non-null cues that are not VAST or have a parsed first ad, so no-fill placeholders
     * without mParsedAd are dropped. It also drops premium-ignored cues for premium users and
     * free-to-play skips, then splits multi-ad cues. The stream evaluates lazily and in order, so
     * shouldSkipFreeToPlay, which has a side effect, only runs for cues that passed the earlier
     * filters.
     */
    @NonNull
    private List<Cue> checkPreparedCues(List<Cue> preparedCues) {
        if (preparedCues == null) {
            return new ArrayList<>();
        }
        boolean isPremiumUser = UserInfoLiveData.isPremiumUser();
        return expandAdCues(StreamSupport.stream(preparedCues)
                .filter(Objects::nonNull)
                .filter(cue -> !cue.isVAST() || (cue.getVastAds() != null && cue.getVastAds().size() > 0 && cue.getVastAds().get(0) != null && cue.getVastAds().get(0).mParsedAd != null))
                .filter(cue -> !cue.shouldIgnoreForPremium() || !isPremiumUser)
                .filter(cue -> !shouldSkipFreeToPlay(cue))
                .collect(Collectors.toList()));
    }

    /**
     * Turns each cue with VAST ads into one new Cue per non-null ad, copying type, link,
     * iterations, seek and packages. A cue carrying three ads becomes three cues with one VAST
     * each; cues without ads pass through as they are.
     */
    private List<Cue> expandAdCues(List<Cue> cuesToReturn) {
        List<Cue> finalCues = new ArrayList<>();

        if (cuesToReturn == null) {
            return null;
        }

        for (int i = 0; i < cuesToReturn.size(); i++) {
            Cue cue = cuesToReturn.get(i);
            if (cue != null && cue.getVastAds() != null && cue.getVastAds().size() > 0) {
                for (int j = 0; j < cue.getVastAds().size(); j++) {
                    VAST vast = cue.getVastAds().get(j);
                    if (vast != null) {
                        Cue newCue = new Cue();
                        newCue.setCueType(cue.getCueType());
                        newCue.setLink(cue.getLink());
                        newCue.setIterations(cue.getIterations());
                        newCue.setSeek(cue.getSeekStr());
                        newCue.setPackages(cue.getPackages());
                        List<VAST> setVastAds = new ArrayList<>();
                        setVastAds.add(vast);
                        newCue.setVastAds(setVastAds);
                        finalCues.add(newCue);
                    }
                }
            } else if (cue != null) {
                finalCues.add(cue);
            }
        }
        return finalCues;
    }

    /**
     * Asks VideoServiceLiveData whether to skip the cue; a skip also queues a reset of the
     * free-to-play state, so each call that answers true has that effect.
     */
    private boolean shouldSkipFreeToPlay(@Nullable Cue cue) {
        boolean shouldSkip = VideoServiceLiveData.instance().shouldSkipFreeToPlay(cue);
        if (shouldSkip) {
            // Skipping due to Free To Play uses the free play: queue a reset of the Free To Play state.
            VideoServiceLiveData.instance().queueResetFreeToPlay();
        }
        return shouldSkip;
    }

    /**
     * Unlike the pre-roll, postRoll is only cleared once something is actually shown, so a second
     * POST_ROLL_POSITION check then reports completion. If every cue is filtered out, completion
     * is reported at once and the list is kept.
     */
    private void checkPostRoll() {
        // Prepare Cues (Request/Parse/Store VAST response)
        // Notify listener to show cues if present
        // If no Cues, send Callback to complete
        Timber.d("checkPostRoll");
        if (!hasPostRoll) {
            onCuesListener.ifPresent(OnCuesListener::onAllCuesCompleted);
        } else if (postRoll.size() > 0) {
            prepareCues(
                    postRoll,
                    (cues) ->
                            onCuesListener.ifPresent(onCuesListener -> {
                                List<Cue> cuesToPlay = checkPreparedCues(cues);
                                if (!cuesToPlay.isEmpty()) {
                                    onCuesListener.onShowPostRoll(cuesToPlay);
                                    postRoll.clear();
                                    hasPostRoll = false;
                                } else {
                                    onCuesListener.onAllCuesCompleted();
                                }
                            })
            );
        }
    }

    /**
     * Currently shown VAST is cleared for every request code, while the listener is only called
     * for the ad screen.
     */
    public void onCuesResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE_ADS) {
            onCuesListener.ifPresent(onCuesListener -> {
                switch (resultCode) {
                    case AdsActivity.RESULT_CANCEL:
                        // Cancelling drops every remaining cue, so no later position check shows
                        // anything for this load.
                        removeCues();
                        // Must run before setCurrentVAST(null) at the end of this method, because
                        // the close URLs are read from the current VAST.
                        handleCloseTrackingEvent();
                        onCuesListener.onAdShowingCanceled();
                        break;
                    case AdsActivity.RESULT_CLICK:
                        handleClickTrackingEvent();
                        onCuesListener.onAdClicked(data);
                        break;
                    case AdsActivity.RESULT_COMPLETE:
                        onCuesListener.onAdShowingCompleted();
                        break;
                }
            });
            // The VAST listener is cleared after any ad-screen result, whatever the result code.
            getInstance().setOnVASTListener(null);
        }
        setCurrentVAST(null);
    }

    /**
     * Fires the current ad's complete URLs; nothing is sent when there is no current VAST or the
     * list is null or empty.
     */
    public static void handleCompleteTrackingEvent() {
        if (getInstance().getCurrentVAST() != null) {
            handleTrackingEvent(getInstance().getCurrentVAST().mCompleteURLs, "Complete");
        }
    }

    public static void handleCloseTrackingEvent() {
        if (getInstance().getCurrentVAST() != null) {
            handleTrackingEvent(getInstance().getCurrentVAST().mCloseURLs, "Close");
        }
    }

    public static void handleClickTrackingEvent() {
        if (getInstance().getCurrentVAST() != null) {
            handleTrackingEvent(getInstance().getCurrentVAST().mClickThroughURLs, "Click");
        }
    }

    /**
     * Sends through the graph instance so the static callers need no reference to this object.
     */
    private static void handleTrackingEvent(ArrayList<String> urls, String eventLabel) {
        if (urls != null && urls.size() > 0) {
            getInstance().adsSendVASTTrackingEventsForURLs(urls, eventLabel);
        }
    }

    /**
     * One-shot completion: the cuesCompleted guard makes repeated calls after the first return
     * immediately.
     */
    private void tryCallComplete() {
        if (cuesCompleted) {
            return;
        }
        cuesCompleted = true;
        clearCues();
        setCurrentVAST(null);
        onCuesListener.ifPresent(OnCuesListener::onAllCuesCompleted);
    }

    /**
     * Empties the roll lists in place and clears all three flags; cuesCompleted and preparedCues
     * are left alone.
     */
    private void removeCues() {
        if (preRoll != null) {
            preRoll.clear();
        }
        if (midRoll != null) {
            midRoll.clear();
        }
        if (postRoll != null) {
            postRoll.clear();
        }
        hasPreRoll = false;
        hasMidRoll = false;
        hasPostRoll = false;
    }

    //////////////////////////////////////////////////////////////////////////////////////////////////////////////
    /////////////////////////////////////////////VAST Methods///////////////////////////////////////////////
    //////////////////////////////////////////////////////////////////////////////////////////////////////////////

    private void loadVASTAdForAdZone(Cue cue, @NonNull OnVASTParseListener onVASTParseListener) {
        // A cue with no packages reports false at once, which prepareCues needs to count this cue
        // as finished.
        if (!cue.getPackages().isEmpty()) {
            loadVASTAdZone(cue, 0, onVASTParseListener);
        } else {
            onVASTParseListener.onCueParsed(false);
        }
    }

    /**
     * Walks the cue's packages from packageIndex onward until one has a VAST URL to request. Every
     * package is cast to AdVast, so any other package type fails here. A package without a URL
     * moves on to the next one, and after the last package the listener gets false.
     */
    private void loadVASTAdZone(Cue cue, int packageIndex, @NonNull OnVASTParseListener onVASTParseListener) {
        List<CODESContentObject> codesContentObjects = cue.getPackages();

        AdVast currentPackage = (AdVast) codesContentObjects.get(packageIndex);
        if (currentPackage != null && currentPackage.getFirstPackage().getVastUrl() != null) {
            String url = currentPackage.getFirstPackage().getVastUrl();
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                if (url != null && url.length() > 0 && url.indexOf("http://") > -1) {
                    url = url.replace("http://", "https://");
                }
            }
            // DEVELOPMENT OVERRIDE
            if (Common.DEBUG_VAST > 3) {
                url = "https://search.spotxchange.com/vast/2.0/12345?VPI=MP4";
            } else if (Common.DEBUG_VAST > 2) {
                url = "https://search.spotxchange.com/vast/3.0/79391?VPI=MP4&VPAID=0&content_page_url=spotx.tv&pod%5Bsize%5D=3&pod%5Bmax_ad_dur%5D=36";
            } else if (Common.DEBUG_VAST > 1) {
                long timestamp = System.currentTimeMillis() / 1000;
                int rand = new Random().nextInt(1000);
                url = "https://search.spotxchange.com/vast/2.0/YOUR_CHANNEL_ID?VPI=MP4&app[name]=ExampleApp&app[domain]=app.example&app[bundle]=com.example.app&cb=" + String.valueOf(timestamp) + String.valueOf(rand);
            }

            requestVASTFromURL(url, cue, packageIndex, onVASTParseListener);
        } else if (packageIndex + 1 < codesContentObjects.size()) {
            loadVASTAdZone(cue, packageIndex + 1, onVASTParseListener);
        } else {
            onVASTParseListener.onCueParsed(false);
        }
    }

    /**
     * Fetches one VAST document for the package at packageIndex and decides from the parse result
     * whether to stop, follow a wrapper or try the next package.
     */
    private void requestVASTFromURL(String urlStr, Cue cue, int packageIndex, @NonNull OnVASTParseListener onVASTParseListener) {
        if (Common.DEBUG_VAST > 0) {
            Timber.tag("VAST").d("Request VAST from URL: %s", urlStr);
        }

        // A missing URL or API client counts as a failure of this package, so the next one is
        // tried.
        if (urlStr == null || App.graph().apiClient() == null) {
            handleVastFromUrl(cue, onVASTParseListener, packageIndex + 1);
            return;
        }
        App.graph().apiClient().sendGeneralAsyncRequest(REQUEST_CODE_VAST_REQUEST, urlStr, new ApiClient.GeneralAsyncRequestReceiver() {
            @Override
            public void generalRequestFailure(int requestCode, String errorCode, String message) {
                Timber.tag("VAST").w("RECEIVED ERROR: %s - %s", errorCode, message);
                handleVastFromUrl(cue, onVASTParseListener, packageIndex + 1);
            }

            @Override
            public void generalRequestSuccess(int requestCode, String xmlResponse) {
                Timber.tag("VAST").d("RECEIVED RESPONSE: %s", xmlResponse);
                try {
                    JSONObject jsonObject = XML.toJSONObject(xmlResponse);
                    Timber.tag("VAST").d("JSON: %s", jsonObject);

                    // Uses the inner object when the converted document has a VAST root element,
                    // otherwise the whole object.
                    JSONObject vastObject = jsonObject.has("VAST") ?
                            (JSONObject) jsonObject.get("VAST") :
                            jsonObject;

                    List<VAST> vastAds = parseVASTDict(vastObject, cue, packageIndex, onVASTParseListener);
                    // Null means no fill, or a package index out of range; the cue was already
                    // given a placeholder, and the next package is tried.
                    if (vastAds == null) {
                        handleVastFromUrl(cue, onVASTParseListener, packageIndex + 1);
                    } else if (vastAds != null && vastAds.size() > 0 && vastAds.get(0) != null && vastAds.get(0).mWrapperURL != null) {
                        String wrapperURL = vastAds.get(0).mWrapperURL;
                        vastAds.get(0).mWrapperURL = null;

                        cue.setVastAds(vastAds);
                        requestVASTFromURL(wrapperURL, cue, packageIndex, onVASTParseListener);
                    }
                } catch (JSONException e) {
                    Timber.tag("VAST").e("JSON EXCEPTION: %s", e.getMessage());
                    // A JSON error ends the chain with false without trying later packages.
                    onVASTParseListener.onCueParsed(false);
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Takes an index that has already been moved past the failed package and bounds-checks it
     * before trying again.
     */
    private void handleVastFromUrl(Cue cue, @NonNull OnVASTParseListener onVASTParseListener, int packageIndex) {
        if (packageIndex < cue.getPackages().size()) {
            loadVASTAdZone(cue, packageIndex, onVASTParseListener);
        } else {
            onVASTParseListener.onCueParsed(false);
        }
    }

    /**
     * Drops the accumulator and installs a fresh VAST that keeps the old mSeek, or 0 when there
     * was none.
     */
    private void clearCues() {
        preparedCues = null;
        int seek = 0;
        if (getCurrentVAST() != null) {
            seek = getCurrentVAST().mSeek;
            setCurrentVAST(null);
        }
        setCurrentVAST(new VAST());
        getCurrentVAST().mSeek = seek;
    }

    /**
     * Receives the tracking pings sent with this instance; failures are only logged and nothing is
     * retried.
     */
    @Override
    public void generalRequestFailure(int requestCode, String errorCode, String message) {
        Timber.tag("VAST").e("RECEIVED ERROR: %s - %s", errorCode, message);

        if (requestCode == REQUEST_CODE_VAST_TRACKING) {
            Timber.tag("VAST").e("TRACKING FAILED: %s", message);
        }
    }

    @Override
    public void generalRequestSuccess(int requestCode, String xmlResponse) {
        if (requestCode == REQUEST_CODE_VAST_TRACKING) {
            Timber.tag("VAST").d("TRACKING SUCCESSFUL");
        }
    }

    public String urlEncodedString(String value) {
        try {
            URL url = new URL(value);
            URI uri = new URI(url.getProtocol(), url.getUserInfo(), url.getHost(), url.getPort(), url.getPath(), url.getQuery(), url.getRef());
            return uri.toURL().toString();
        } catch (MalformedURLException e) {
            return value;
        } catch (URISyntaxException e) {
            return value;
        }
    }

    /**
     * The return value drives requestVASTFromURL: a list with a wrapper means follow it, a filled
     * list means the listener has already been told true, and null means no fill or a package out
     * of range. Every outcome except a lone wrapper also sets the cue's VAST ads and appends the
     * cue to preparedCues; fill and no-fill are reported with the package's pingback key.
     */
    private List<VAST> parseVASTDict(JSONObject inVASTDict, Cue cue, int packageIndex, OnVASTParseListener onVASTParseListener) {
        if (cue.getPackages() != null && packageIndex < cue.getPackages().size()) {

            List<VAST> adsForZone = new ArrayList<>();

            Boolean adFound = false;
            Boolean wrapperFound = false;

            AdVast currentPackage = (AdVast) cue.getPackages().get(packageIndex);
            Timber.tag("VAST").d("DICT: %s", inVASTDict);

            if (inVASTDict.has("Ad")) {

                Object adObject = inVASTDict.get("Ad");
                JSONArray adsArray = new JSONArray();
                // A repeated Ad element arrives as an array and a single one as an object; a
                // single object is wrapped so one loop handles both. An empty array is wrapped as
                // one element and then matches neither branch below.
                if (adObject instanceof JSONArray && ((JSONArray) adObject).length() > 0) {
                    adsArray = (JSONArray) adObject;
                } else {
                    adsArray.put(adObject);
                }

                for (int i = 0; i < adsArray.length(); i++) {
                    Object ad = adsArray.get(i);
                    VAST adForAdZone = new VAST();

                    // The seek is rounded here, so 12.6 gives 13, while the out-of-range branch
                    // below truncates it to 12.
                    adForAdZone.mSeek = Math.round(cue.getSeekFloat());

                    if (ad instanceof JSONObject && ((JSONObject) ad).has("InLine")) {

                        JSONObject inlineDict = ((JSONObject) ((JSONObject) ad).get("InLine"));
                        // Returns the same VAST with impression and tracking URLs added.
                        adForAdZone = addVASTTrackingEvents(inlineDict, adForAdZone);

                        if (inlineDict.has("AdTitle") && inlineDict.get("AdTitle") instanceof String) {
                            adForAdZone.mAdTitle = (String) inlineDict.get("AdTitle");
                        }

                        JSONObject linearDict = null;

                        // The linear creative is found in one of three shapes: a single Creative
                        // holding Linear, the first Creative of an array, or a bare Video element;
                        // later creatives in an array are ignored.
                        if (inlineDict.has("Creatives") && inlineDict.get("Creatives") instanceof JSONObject && ((JSONObject) inlineDict.get("Creatives")).has("Creative") && ((JSONObject) inlineDict.get("Creatives")).get("Creative") instanceof JSONObject && ((JSONObject) ((JSONObject) inlineDict.get("Creatives")).get("Creative")).has("Linear")) {
                            linearDict = ((JSONObject) ((JSONObject) ((JSONObject) inlineDict.get("Creatives")).get("Creative")).get("Linear"));
                        } else if (inlineDict.has("Creatives") && inlineDict.get("Creatives") instanceof JSONObject && ((JSONObject) inlineDict.get("Creatives")).has("Creative") && ((JSONObject) inlineDict.get("Creatives")).get("Creative") instanceof JSONArray && ((JSONArray) ((JSONObject) inlineDict.get("Creatives")).get("Creative")).length() > 0 && ((JSONArray) ((JSONObject) inlineDict.get("Creatives")).get("Creative")).get(0) != null && ((JSONArray) ((JSONObject) inlineDict.get("Creatives")).get("Creative")).get(0) instanceof JSONObject && ((JSONObject) ((JSONArray) ((JSONObject) inlineDict.get("Creatives")).get("Creative")).get(0)).has("Linear")) {
                            linearDict = ((JSONObject) ((JSONObject) ((JSONArray) ((JSONObject) inlineDict.get("Creatives")).get("Creative")).get(0)).get("Linear"));
                        } else if (inlineDict.has("Video") && inlineDict.get("Video") instanceof JSONObject) {
                            linearDict = ((JSONObject) inlineDict.get("Video"));
                        }

                        if (adForAdZone != null && linearDict != null) {

                            if (linearDict.has("Duration") && linearDict.get("Duration") instanceof String) {
                                adForAdZone.mDuration = (String) linearDict.get("Duration");
                            }

                            if (adForAdZone != null && linearDict.has("VideoClicks") && linearDict.get("VideoClicks") instanceof JSONObject && ((JSONObject) linearDict.get("VideoClicks")).has("ClickThrough")) {
                                Object clickThroughObject = (((JSONObject) linearDict.get("VideoClicks")).get("ClickThrough"));

                                // The click-through URL is read either from a URL object's CDATA
                                // or from a plain string.
                                if (clickThroughObject instanceof JSONObject && ((JSONObject) clickThroughObject).has("URL") && ((JSONObject) clickThroughObject).get("URL") instanceof JSONObject && ((JSONObject) ((JSONObject) clickThroughObject).get("URL")).has("__cdata")) {
                                    adForAdZone.mClickUrl = (String) ((JSONObject) ((JSONObject) clickThroughObject).get("URL")).get("__cdata");
                                } else if (clickThroughObject instanceof String) {
                                    adForAdZone.mClickUrl = (String) clickThroughObject;
                                }

                                // Only a non-empty string ClickTracking is kept; these URLs are
                                // what handleClickTrackingEvent fires.
                                if (((JSONObject) linearDict.get("VideoClicks")).has("ClickTracking")) {

                                    Object clickTracking = ((JSONObject) linearDict.get("VideoClicks")).get("ClickTracking");

                                    if (clickTracking != null && clickTracking instanceof String) {
                                        String value = (String) clickTracking;
                                        if (value.length() > 0) {
                                            adForAdZone.mClickThroughURLs.add(value);
                                        }
                                    }

                                }
                            }

                            JSONArray mediaFiles = null;

                            // MediaFile may be an array or a single object; both end up as an
                            // array.
                            if (linearDict.has("MediaFiles") && linearDict.get("MediaFiles") instanceof JSONObject && ((JSONObject) linearDict.get("MediaFiles")).has("MediaFile") && ((JSONObject) linearDict.get("MediaFiles")).get("MediaFile") instanceof JSONArray && ((JSONArray) ((JSONObject) linearDict.get("MediaFiles")).get("MediaFile")).length() > 0) {
                                mediaFiles = (JSONArray) ((JSONObject) linearDict.get("MediaFiles")).get("MediaFile");
                            } else if (linearDict.has("MediaFiles") && linearDict.get("MediaFiles") instanceof JSONObject && ((JSONObject) linearDict.get("MediaFiles")).has("MediaFile") && ((JSONObject) linearDict.get("MediaFiles")).get("MediaFile") instanceof JSONObject) {
                                mediaFiles = new JSONArray();
                                mediaFiles.put(((JSONObject) linearDict.get("MediaFiles")).get("MediaFile"));
                            }

                            // bitrate is the best rate accepted so far and connectionType is the
                            // cap: 2500, or 1500 on cellular. On cellular with MP4 files at 800,
                            // 1400 and 2000, 800 and then 1400 are accepted and 2000 is over the
                            // cap, so 1400 wins; on other connections 2000 wins.
                            Integer bitrate = 0;
                            String bitrateString = "1200";
                            Integer connectionType = 2500;
                            if (App.graph().connectivityMonitor().getCurrentConnection() == ConnectionType.CELLULAR) {
                                connectionType = 1500;
                            }
                            boolean mediaFileFound = false;
                            // At most two passes: the first uses the connection cap, and if no
                            // usable file was found the second retries with the cap raised to
                            // 5000.
                            for (int connType = 0; connType < 2; connType++) {
                                for (int i1 = 0; mediaFiles != null && i1 < mediaFiles.length(); i1++) {
                                    // A file needs a URL under one of four keys and a type; both
                                    // underscore-prefixed and plain key spellings are accepted
                                    // throughout.
                                    if (mediaFiles.get(i1) != null && mediaFiles.get(i1) instanceof JSONObject
                                            && ((((JSONObject) mediaFiles.get(i1)).has("__cdata")
                                            || ((JSONObject) mediaFiles.get(i1)).has("__text")
                                            || ((JSONObject) mediaFiles.get(i1)).has("URL")
                                            || ((JSONObject) mediaFiles.get(i1)).has("content"))
                                            && (((JSONObject) mediaFiles.get(i1)).has("_type")
                                            || ((JSONObject) mediaFiles.get(i1)).has("type")))) {
                                        String mediaFileURL = null;
                                        if (((JSONObject) mediaFiles.get(i1)).has("URL")) {
                                            mediaFileURL = (String) ((JSONObject) mediaFiles.get(i1)).get("URL");
                                        } else if (((JSONObject) mediaFiles.get(i1)).has("content")) {
                                            mediaFileURL = (String) ((JSONObject) mediaFiles.get(i1)).get("content");
                                        } else if (((JSONObject) mediaFiles.get(i1)).has("__cdata")) {
                                            mediaFileURL = (String) ((JSONObject) mediaFiles.get(i1)).get("__cdata");
                                        } else if (((JSONObject) mediaFiles.get(i1)).has("__text")) {
                                            mediaFileURL = (String) ((JSONObject) mediaFiles.get(i1)).get("__text");
                                        }
                                        String mediaFileType = "";
                                        if (((JSONObject) mediaFiles.get(i1)).has("_type")) {
                                            mediaFileType = (String) ((JSONObject) mediaFiles.get(i1)).get("_type");
                                        } else if (((JSONObject) mediaFiles.get(i1)).has("type")) {
                                            mediaFileType = (String) ((JSONObject) mediaFiles.get(i1)).get("type");
                                        }
                                        String mediaFileDelivery = "";
                                        if (((JSONObject) mediaFiles.get(i1)).has("_bitrate")) {
                                            bitrateString = String.valueOf(((JSONObject) mediaFiles.get(i1)).get("_bitrate"));
                                            if (bitrateString == null || bitrateString.length() <= 0) {
                                                bitrateString = "1200";
                                            }
                                        } else if (((JSONObject) mediaFiles.get(i1)).has("bitrate")) {
                                            bitrateString = String.valueOf(((JSONObject) mediaFiles.get(i1)).get("bitrate"));
                                            if (bitrateString == null || bitrateString.length() <= 0) {
                                                bitrateString = "1200";
                                            }
                                        } else {
                                            bitrateString = "1200";
                                        }
                                        if (((JSONObject) mediaFiles.get(i1)).has("_delivery")) {
                                            mediaFileDelivery = (String) ((JSONObject) mediaFiles.get(i1)).get("_delivery");
                                        } else if (((JSONObject) mediaFiles.get(i1)).has("delivery")) {
                                            mediaFileDelivery = (String) ((JSONObject) mediaFiles.get(i1)).get("delivery");
                                        }
                                        // An HLS playlist is pinned to a bitrate of 1000.
                                        if (mediaFileType.toLowerCase().contains("x-mpegurl")) {
                                            bitrate = 1000;
                                            bitrateString = "1000";
                                        }
                                        Timber.tag("VAST").d("Bitrate: %s", bitrateString);
                                        Timber.tag("VAST").d("Type: %s", mediaFileType);
                                        // An MP4 is accepted when its rate beats the current best
                                        // and stays within the cap; an HLS file is accepted
                                        // whatever its rate. Later accepted files overwrite
                                        // earlier ones. The length check keeps the string at eight
                                        // digits or fewer, which fits in an int.
                                        if (adForAdZone != null && (mediaFileType.toLowerCase().contains("mp4") && bitrateString != null && bitrateString.length() < 9 && Integer.parseInt(bitrateString) > bitrate && Integer.parseInt(bitrateString) <= connectionType) || (mediaFileType.toLowerCase().contains("x-mpegurl"))) {
                                            try {
                                                bitrate = Integer.parseInt(bitrateString);
                                                adForAdZone.mCreativeURL = mediaFileURL;
                                                if (mediaFileDelivery != null) {
                                                    adForAdZone.mDelivery = mediaFileDelivery;
                                                }
                                                if (((JSONObject) mediaFiles.get(i1)).has("_width")) {
                                                    adForAdZone.mVideoWidth = String.valueOf(((JSONObject) mediaFiles.get(i1)).get("_width"));
                                                } else if (((JSONObject) mediaFiles.get(i1)).has("width")) {
                                                    adForAdZone.mVideoWidth = String.valueOf(((JSONObject) mediaFiles.get(i1)).get("width"));
                                                }
                                                if (((JSONObject) mediaFiles.get(i1)).has("_height")) {
                                                    adForAdZone.mVideoHeight = String.valueOf(((JSONObject) mediaFiles.get(i1)).get("_height"));
                                                } else if (((JSONObject) mediaFiles.get(i1)).has("height")) {
                                                    adForAdZone.mVideoHeight = String.valueOf(((JSONObject) mediaFiles.get(i1)).get("height"));
                                                }
                                                // A file only counts as found when the package has
                                                // both a service and a pingback key; otherwise the
                                                // creative URL is set but the ad is not counted.
                                                if (mediaFileURL != null && currentPackage != null && currentPackage.getFirstPackage().getService() != null && currentPackage.getFirstPackage().getPingBackKey() != null) {
                                                    adForAdZone.mService = currentPackage.getFirstPackage().getService();
                                                    adForAdZone.mPingbackKey = currentPackage.getFirstPackage().getPingBackKey();
                                                    mediaFileFound = true;
                                                }
                                            } catch (NullPointerException ex) {
                                                Timber.tag("VAST").e("VAST Object Released while checking video object");
                                                mediaFileFound = false;
                                            }
                                        }
                                    }
                                }
                                if (mediaFileFound) {
                                    break;
                                } else {
                                    // Second pass with a higher bitrate cap
                                    connectionType = 5000;
                                }
                            }

                            // Builds the player-facing AdVast. A duration of "00:00:30" becomes
                            // "30", giving quartile offsets of 7.5, 15.0 and 22.5. Width and
                            // height default to 1280 by 720 when missing, and the ad index is the
                            // position in the Ad list.
                            if (mediaFileFound && adForAdZone != null && adForAdZone.mCreativeURL != null) {
                                try {
                                    AdVast adForZone = new AdVast();
                                    adForZone.setUrl(adForAdZone.mCreativeURL);
                                    adForZone.setDelivery(adForAdZone.mDelivery);
                                    adForZone.setClickUrl(adForAdZone.mClickUrl);
                                    adForZone.getFirstPackage().setPingBackKey(adForAdZone.mPingbackKey);

                                    String duration = getVASTDurationFromString(adForAdZone.mDuration);
                                    double firstQuartile = (Double.parseDouble(duration) * .25);
                                    double midpoint = (Double.parseDouble(duration) * .50);
                                    double thirdQuartile = (Double.parseDouble(duration) * .75);
                                    adForAdZone.mProgressEvents = new HashMap<>();
                                    adForAdZone.mProgressEvents.put("firstQuartile", String.valueOf(firstQuartile));
                                    adForAdZone.mProgressEvents.put("midpoint", String.valueOf(midpoint));
                                    adForAdZone.mProgressEvents.put("thirdQuartile", String.valueOf(thirdQuartile));
                                    adForZone.setDuration(duration);

                                    String width = "1280";
                                    if (adForAdZone.mVideoWidth != null && adForAdZone.mVideoWidth.length() > 0) {
                                        width = adForAdZone.mVideoWidth;
                                    }
                                    String height = "720";
                                    if (adForAdZone.mVideoHeight != null && adForAdZone.mVideoHeight.length() > 0) {
                                        height = adForAdZone.mVideoHeight;
                                    }

                                    adForZone.setWidth(width);
                                    adForZone.setHeight(height);
                                    adForZone.setSeek(String.valueOf(adForAdZone.mSeek));
                                    adForZone.setAdIndex(i);

                                    adForAdZone.mParsedAd = adForZone;

                                    adsForZone.add(adForAdZone);
                                    adFound = true;
                                } catch (NullPointerException ex) {
                                    Timber.tag("VAST").e("VAST Cleared before Settings Creative");
                                }
                            }
                        }

                    } else if (ad instanceof JSONObject && ((JSONObject) ad).has("Wrapper") && ((JSONObject) ad).get("Wrapper") instanceof JSONObject && ((JSONObject) ((JSONObject) ad).get("Wrapper")).has("VASTAdTagURI")) {
                        adForAdZone = addVASTTrackingEvents((JSONObject) ((JSONObject) ad).get("Wrapper"), adForAdZone);
                        adForAdZone.mWrapperURL = (String) ((JSONObject) ((JSONObject) ad).get("Wrapper")).get("VASTAdTagURI");
                        adsForZone.add(adForAdZone);
                        wrapperFound = true;
                        break;
                    }
                }
            }

            // A wrapper with no inline ad before it returns at once, without reporting a fill and
            // without touching preparedCues. A wrapper after inline ads is dropped.
            if (wrapperFound == true && !adFound) {
                return adsForZone;
            }
            // Because the loop breaks right after adding a wrapper, the wrapper is always the last
            // element, so removing the last index drops exactly that entry.
            if (wrapperFound == true) {
                adsForZone.remove(adsForZone.size() - 1);
            }

            if (adFound) {
                // Each filled ad is reported with its duration in seconds, creative URL and title,
                // when present.
                List<HashMap<String, Object>> reportAds = new ArrayList<>();

                for (int i = 0; i < adsForZone.size(); i++) {
                    VAST ad = adsForZone.get(i);
                    HashMap<String, Object> reportDict = new HashMap<>();

                    if (ad.mDuration != null) {
                        reportDict.put("duration", getVASTDurationFromString(ad.mDuration));
                    }
                    if (ad.mCreativeURL != null) {
                        reportDict.put("url", ad.mCreativeURL);
                    }
                    if (ad.mAdTitle != null) {
                        reportDict.put("title", ad.mAdTitle);
                    }

                    reportAds.add(reportDict);
                }

                registerVASTFillWithPingbackKey(currentPackage.getFirstPackage().getPingBackKey(), true, reportAds);

                cue.setVastAds(adsForZone);

                if (preparedCues == null) {
                    preparedCues = new ArrayList<>();
                }
                if (preparedCues != null) {
                    preparedCues.add(cue);
                }
                // Returning the list, rather than null, stops the caller from trying the next
                // package.
                if (onVASTParseListener != null) {
                    onVASTParseListener.onCueParsed(true);
                }
                return adsForZone;
            } else {
                // A no-fill stores one empty VAST as a placeholder, replacing any wrapper ads
                // stored earlier; checkPreparedCues later drops it because its mParsedAd is null.
                registerVASTFillWithPingbackKey(currentPackage.getFirstPackage().getPingBackKey(), false, null);

                adsForZone.clear();
                adsForZone.add(new VAST());
                cue.setVastAds(adsForZone);

                if (preparedCues == null) {
                    preparedCues = new ArrayList<>();
                }
                if (preparedCues != null) {
                    preparedCues.add(cue);
                }
            }
        } else {
            // A package index past the end only gets a placeholder, with no fill report.
            VAST adForZone = new VAST();
            adForZone.mSeek = (int) cue.getSeekFloat();
            List<VAST> adsForZone = new ArrayList<>();
            adsForZone.add(adForZone);
            cue.setVastAds(adsForZone);

            if (preparedCues == null) {
                preparedCues = new ArrayList<>();
            }
            if (preparedCues != null) {
                preparedCues.add(cue);
            }
        }
        return null;
    }

    /**
     * Converts "HH:MM:SS", "MM:SS" or "SS" into whole seconds, dropping any fraction:
     * "00:01:05.500" gives 0 + 60 + 5 = 65. A missing, empty or zero result falls back to "15".
     */
    private String getVASTDurationFromString(String inDuration) {
        String returnDuration = "15"; // default return value of 15 seconds
        if (inDuration != null && inDuration.length() > 0) {
            String[] strings = inDuration.split(":");
            Integer hours = 0;
            Integer minutes = 0;
            Integer seconds = 0;
            // seconds may carry a fractional part (e.g. "00:00:15.000")
            if (strings.length > 2) {
                hours = (Integer.parseInt(strings[0]));
                minutes = (Integer.parseInt(strings[1]));
                seconds = ((int) Double.parseDouble(strings[2]));
            } else if (strings.length > 1) {
                minutes = (Integer.parseInt(strings[0]));
                seconds = ((int) Double.parseDouble(strings[1]));
            } else if (strings.length > 0) {
                seconds = ((int) Double.parseDouble(strings[0]));
            }

            Integer duration = (seconds) + (minutes * 60) + (hours * 3600);

            if (duration > 0) {
                returnDuration = String.valueOf(duration);
            }
        }
        return returnDuration;
    }

    /**
     * Collects impression URLs and per-event tracking URLs into the given VAST and returns that
     * same object; a null VAST or dictionary is returned untouched.
     */
    private VAST addVASTTrackingEvents(JSONObject inlineDict, VAST adForAdZone) {

        if (adForAdZone != null && inlineDict != null) {

            // Impressions may be an array of strings or of objects with __text, a single object
            // whose URL holds __text or content, or a plain string.
            if (inlineDict.has("Impression") && inlineDict.get("Impression") instanceof JSONArray && ((JSONArray) inlineDict.get("Impression")).length() > 0) {
                JSONArray impressions = (JSONArray) inlineDict.get("Impression");
                if (impressions != null) {
                    for (int i = 0; i < impressions.length(); i++) {
                        try {
                            if (impressions.get(i) instanceof String && (impressions.getString(i)).length() > 0) {
                                adForAdZone.mImpressionURLs.add(impressions.getString(i));
                            } else if (impressions.get(i) instanceof JSONObject && impressions.getJSONObject(i) != null && impressions.getJSONObject(i).get("__text") != null) {
                                adForAdZone.mImpressionURLs.add((String) (impressions.getJSONObject(i).get("__text")));
                            }
                        } catch (NullPointerException ex) {
                            Timber.tag("VAST").e("Can't Add Impressions URLs to tracking");
                        }
                    }
                }
            } else if (inlineDict.has("Impression") && inlineDict.get("Impression") instanceof JSONObject && ((JSONObject) inlineDict.get("Impression")).has("URL") && ((JSONObject) inlineDict.get("Impression")).get("URL") instanceof JSONObject && (((JSONObject) ((JSONObject) inlineDict.get("Impression")).get("URL")).has("__text") || ((JSONObject) ((JSONObject) inlineDict.get("Impression")).get("URL")).has("content"))) {
                String impressionKey = null;
                if (((JSONObject) ((JSONObject) inlineDict.get("Impression")).get("URL")).has("__text")) {
                    impressionKey = (String) (((JSONObject) ((JSONObject) inlineDict.get("Impression")).get("URL")).get("__text"));
                } else if (((JSONObject) ((JSONObject) inlineDict.get("Impression")).get("URL")).has("content")) {
                    impressionKey = (String) (((JSONObject) ((JSONObject) inlineDict.get("Impression")).get("URL")).get("content"));
                }
                if (impressionKey != null) {
                    adForAdZone.mImpressionURLs.add(impressionKey);
                }
            } else if (inlineDict.has("Impression") && inlineDict.get("Impression") instanceof String) {
                adForAdZone.mImpressionURLs.add((String) inlineDict.get("Impression"));
            }

            JSONArray trackingEvents = null;
            // Tracking events are taken from a TrackingEvents element at this level first,
            // otherwise from the linear part of the single or first creative.
            if (inlineDict.has("TrackingEvents") && inlineDict.get("TrackingEvents") instanceof JSONObject && ((JSONObject) inlineDict.get("TrackingEvents")).has("Tracking") && ((JSONObject) inlineDict.get("TrackingEvents")).get("Tracking") instanceof JSONArray && ((JSONArray) ((JSONObject) inlineDict.get("TrackingEvents")).get("Tracking")).length() > 0) {
                trackingEvents = (JSONArray) ((JSONObject) inlineDict.get("TrackingEvents")).get("Tracking");
            } else if (inlineDict.has("Creatives") && inlineDict.get("Creatives") instanceof JSONObject && ((JSONObject) inlineDict.get("Creatives")).has("Creative") && ((JSONObject) inlineDict.get("Creatives")).get("Creative") instanceof JSONObject && ((JSONObject) ((JSONObject) inlineDict.get("Creatives")).get("Creative")).has("Linear")) {
                JSONObject linearDict = ((JSONObject) ((JSONObject) ((JSONObject) inlineDict.get("Creatives")).get("Creative")).get("Linear"));
                if (linearDict.has("TrackingEvents") && linearDict.get("TrackingEvents") instanceof JSONObject && ((JSONObject) linearDict.get("TrackingEvents")).has("Tracking") && ((JSONObject) linearDict.get("TrackingEvents")).get("Tracking") instanceof JSONArray && ((JSONArray) ((JSONObject) linearDict.get("TrackingEvents")).get("Tracking")).length() > 0) {
                    trackingEvents = (JSONArray) ((JSONObject) linearDict.get("TrackingEvents")).get("Tracking");
                }
            } else if (inlineDict.has("Creatives") && inlineDict.get("Creatives") instanceof JSONObject && ((JSONObject) inlineDict.get("Creatives")).has("Creative") && ((JSONObject) inlineDict.get("Creatives")).get("Creative") instanceof JSONArray && ((JSONArray) ((JSONObject) inlineDict.get("Creatives")).get("Creative")).length() > 0 && ((JSONArray) ((JSONObject) inlineDict.get("Creatives")).get("Creative")).get(0) != null && ((JSONArray) ((JSONObject) inlineDict.get("Creatives")).get("Creative")).get(0) instanceof JSONObject && ((JSONObject) ((JSONArray) ((JSONObject) inlineDict.get("Creatives")).get("Creative")).get(0)).has("Linear")) {
                JSONObject linearDict = (JSONObject) ((JSONObject) ((JSONArray) ((JSONObject) inlineDict.get("Creatives")).get("Creative")).get(0)).get("Linear");
                if (linearDict.has("TrackingEvents") && linearDict.get("TrackingEvents") instanceof JSONObject && ((JSONObject) linearDict.get("TrackingEvents")).has("Tracking") && ((JSONObject) linearDict.get("TrackingEvents")).get("Tracking") instanceof JSONArray && ((JSONArray) ((JSONObject) linearDict.get("TrackingEvents")).get("Tracking")).length() > 0) {
                    trackingEvents = (JSONArray) ((JSONObject) linearDict.get("TrackingEvents")).get("Tracking");
                }
            }

            if (trackingEvents != null) {
                for (int i = 0; i < trackingEvents.length(); i++) {
                    JSONObject tracking = (JSONObject) trackingEvents.get(i);
                    String event = null;
                    String url = null;

                    if (tracking != null) {
                        // The event name and URL are looked up under several alternative keys, in
                        // the order written.
                        if (tracking.has("_event")) {
                            event = (String) tracking.get("_event");
                        } else if (tracking.has("event")) {
                            event = (String) tracking.get("event");
                        }
                        if (tracking.has("content")) {
                            url = (String) tracking.get("content");
                        } else if (tracking.has("__text")) {
                            url = (String) tracking.get("__text");
                        } else if (tracking.has("text")) {
                            url = (String) tracking.get("text");
                        } else if (tracking.has("URL") && tracking.get("URL") instanceof JSONObject && ((JSONObject) tracking.get("URL")).has("__text")) {
                            url = (String) ((JSONObject) tracking.get("URL")).get("__text");
                        } else if (tracking.has("URL") && tracking.get("URL") instanceof JSONObject && ((JSONObject) tracking.get("URL")).has("text")) {
                            url = (String) ((JSONObject) tracking.get("URL")).get("text");
                        } else if (tracking.has("URL") && tracking.get("URL") instanceof JSONObject && ((JSONObject) tracking.get("URL")).has("text")) {
                            url = (String) ((JSONObject) tracking.get("URL")).get("content");
                        }
                    }

                    if (adForAdZone != null && url != null) {
                        try {
                            // Names are matched without regard to case; an event with an unknown
                            // name is ignored.
                            if (event.equalsIgnoreCase("impression")) {
                                adForAdZone.mImpressionURLs.add(url);
                            } else if (event.equalsIgnoreCase("creativeView")) {
                                adForAdZone.mCreativeViewURLs.add(url);
                            } else if (event.equalsIgnoreCase("start")) {
                                adForAdZone.mStartURLs.add(url);
                            } else if (event.equalsIgnoreCase("pause")) {
                                adForAdZone.mPauseURLs.add(url);
                            } else if (event.equalsIgnoreCase("resume")) {
                                adForAdZone.mResumeURLs.add(url);
                            } else if (event.equalsIgnoreCase("rewind")) {
                                adForAdZone.mRewindURLs.add(url);
                            } else if (event.equalsIgnoreCase("skip")) {
                                adForAdZone.mSkipURLs.add(url);
                            } else if (event.equalsIgnoreCase("mute")) {
                                adForAdZone.mMuteURLs.add(url);
                            } else if (event.equalsIgnoreCase("unmute")) {
                                adForAdZone.mUnmuteURLs.add(url);
                            } else if (event.equalsIgnoreCase("expand")) {
                                adForAdZone.mExpandURLs.add(url);
                            } else if (event.equalsIgnoreCase("fullscreen")) {
                                adForAdZone.mFullscreenURLs.add(url);
                            } else if (event.equalsIgnoreCase("collapse")) {
                                adForAdZone.mCollapseURLs.add(url);
                            } else if (event.equalsIgnoreCase("acceptInvitation")) {
                                adForAdZone.mAcceptInvitationURLs.add(url);
                            } else if (event.equalsIgnoreCase("firstQuartile")) {
                                adForAdZone.mFirstQuartileURLs.add(url);
                            } else if (event.equalsIgnoreCase("midpoint")) {
                                adForAdZone.mMidpointURLs.add(url);
                            } else if (event.equalsIgnoreCase("thirdQuartile")) {
                                adForAdZone.mThirdQuartileURLs.add(url);
                            } else if (event.equalsIgnoreCase("complete")) {
                                adForAdZone.mCompleteURLs.add(url);
                            } else if (event.equalsIgnoreCase("close")) {
                                adForAdZone.mCloseURLs.add(url);
                            }
                        } catch (NullPointerException ex) {
                            Timber.tag("VAST").e("VAST Object Released Before Adding Tracking");
                        }
                    }
                }
            }
        }

        return adForAdZone;
    }

    /**
     * Reports the fill against the current playback item, typed as game, book or, for anything
     * else, show; with no playback item nothing is sent.
     */
    private void registerVASTFillWithPingbackKey(String pingbackKey, boolean filled, List<HashMap<String, Object>> vastFills) {
        PlaybackItemLiveData.getItem().ifPresent(codesObject -> {
            String codesType = codesObject.getType() == CODESObject.ObjectType.GAME ? "game"
                    : codesObject.getType() == CODESObject.ObjectType.BOOK ? "book"
                    : "show";
            App.graph().apiClient().registerVASTFill(codesObject, codesType, pingbackKey, filled, vastFills);
        });
    }

    /**
     * Each URL is sent as its own request with this instance as receiver, so the results arrive in
     * generalRequestSuccess or generalRequestFailure.
     */
    public void adsSendVASTTrackingEventsForURLs(ArrayList<String> trackingURLs, String eventLabel) {
        if (trackingURLs != null && trackingURLs.size() > 0) {
            if (Common.DEBUG_VAST > 0) {
                Timber.tag("VAST").d("Sending Tracking Event: %s", eventLabel);
            }

            for (int i = 0; i < trackingURLs.size(); i++) {
                String url = trackingURLs.get(i);
                if (Common.DEBUG_VAST > 0) {
                    Timber.tag("VAST").d("Sending Tracking URL: %s", url);
                }
                // A NullPointerException for one URL is swallowed, so the remaining URLs in the
                // list are still sent.
                try {
                    App.graph().apiClient().sendGeneralAsyncRequest(REQUEST_CODE_VAST_TRACKING, url, this);
                } catch (NullPointerException ex) {
                    // tracking is best-effort
                }
            }
        }
    }

    //////////////////////////////////////////////////////////////////////////////////////////////////////////////
    ///////////////////////////////////////////////Utilities////////////////////////////////////////////////////
    //////////////////////////////////////////////////////////////////////////////////////////////////////////////

    public Stream<Loop> getLoopCuesStream() {
        // Creates an empty map when cues were never loaded, so callers get an empty stream instead
        // of a failure.
        if (midRoll == null) {
            midRoll = new HashMap<>();
        }
        // Flattens all mid-roll buckets and keeps cues typed loop; the cast requires every such
        // cue to be a Loop instance. The stream is lazy and reads the map only when consumed.
        return StreamSupport.stream(midRoll.entrySet())
                .map(Map.Entry::getValue)
                .flatMap(StreamSupport::stream)
                .filter(cue -> "loop".equals(cue.getCueType()))
                .map(cue -> (Loop) cue);
    }

    //////////////////////////////////////////////////////////////////////////////////////////////////////////////
    /////////////////////////////////////////////////Getters/Setters///////////////////////////////////////////
    //////////////////////////////////////////////////////////////////////////////////////////////////////////////

    public static ContentManager getInstance() {
        // Resolved through the app graph on every call; the static tracking methods and
        // processCues all go through it.
        return App.graph().contentManager();
    }

    public boolean isCuesLoaded() {
        return isCuesLoaded;
    }

    public VAST getCurrentVAST() {
        return currentVAST;
    }

    public void setCurrentVAST(VAST currentVAST) {
        this.currentVAST = currentVAST;
    }

    public Optional<OnCuesListener> getOnCuesListener() {
        return onCuesListener;
    }

    /**
     * A null argument clears the listener.
     */
    public void setOnCuesListener(OnCuesListener onCuesListener) {
        this.onCuesListener = Optional.ofNullable(onCuesListener);
    }

    public Optional<OnVASTListener> getOnVASTListener() {
        return onVASTListener;
    }

    public void setOnVASTListener(OnVASTListener onVASTListener) {
        this.onVASTListener = Optional.ofNullable(onVASTListener);
    }

    //////////////////////////////////////////////////////////////////////////////////////////////////////////////
    ///////////////////////////////////////                Static Methods                //////////////////////////
    //////////////////////////////////////////////////////////////////////////////////////////////////////////////

    public static void updatePlayIcon(@NonNull final Video videoObject, @NonNull final ImageView playIconView, @NonNull boolean homeScreen) {
        // Shows a lock for premium videos when the user is not premium, otherwise play, or resume
        // when saved progress is non-zero. When homeScreen is false and the hideOverlaysOnHome
        // constant is true the icon is replaced by an empty drawable; missing constants count as
        // false.
        Context context = playIconView.getContext();
        if (context == null) {
            return;
        }
        int buttonId;
        if (videoObject.isPremium() && !UserInfoLiveData.isPremiumUser()) {
            buttonId = R.drawable.button_lock;
        } else {
            buttonId = R.drawable.button_play;
            long position = PlaybackProgressTracker.getPlaybackProgress(videoObject);
            if (position != 0) {
                buttonId = R.drawable.button_resume;
            }
        }
        if (!homeScreen && ConfigurationManager.getConstants().map(Constants::hideOverlaysOnHome).orElse(false)) {
            buttonId = R.drawable.empty;
        }
        playIconView.setImageDrawable(new PressedEffectStateListDrawable(context, buttonId));
    }

    /**
     * onShowPreRoll is only called with true from checkPreRoll, and onAllCuesCompleted comes
     * either from tryCallComplete or from checkPostRoll.
     */
    public interface OnCuesListener {
        void onPreRollCompleted();

        void onShowPreRoll(boolean shouldPause, List<Cue> cuesToPlay);

        void onShowMidRoll(List<Cue> cuesToPlay);

        void onShowPostRoll(List<Cue> cuesToPlay);

        void onAllCuesCompleted();

        void onAdShowingCompleted();

        void onAdShowingCanceled();

        void onAdClicked(Intent data);
    }

    /**
     * Only stored and cleared here; onCuesResult resets it after each ad-screen result.
     */
    public interface OnVASTListener {
        void onVastShowAd(Ad ad);
    }

    /**
     * prepareCues counts these calls to know when all VAST cues are done, so every path that ends
     * a package chain has to call it.
     */
    interface OnVASTParseListener {
        void onCueParsed(boolean parsed);
    }

    /**
     * The list may be null when prepareCues is given a null batch.
     */
    interface OnCuesPrepareListener {
        void onCuesPrepared(List<Cue> cuesToPlay);
    }

    /*
     *
     * Poll Handlers
     *
     */

    public void addPollSubmissions(@NonNull PollSubmission pollSubmission) {
        Timber.d("Add Poll Submissions");
        // Queuing sends nothing by itself; a checkPollSubmission call is needed to start draining
        // the queue.
        pollSubmissions.offer(pollSubmission);
    }

    /**
     * Takes entries from the head, skipping any without a poll or choice, until one is sent or the
     * queue is empty; the next one is taken when that vote's response arrives.
     */
    public void checkPollSubmission() {
        if (!pollSubmissions.isEmpty()) {
            PollSubmission ps = pollSubmissions.poll();
            if (ps.getPoll() != null && ps.getPollChoice() != null) {
                sendVoteRequest(ps);
            } else {
                checkPollSubmission();
            }
        }
    }

    public void clearPollSubmission() {
        pollSubmissions.clear();
    }

    /**
     * Content id and type stay null when the submission has no content object. An empty poll or
     * answer id returns without a request, so onVoteCompleted does not run and the rest of the
     * queue waits for the next checkPollSubmission call.
     */
    public void sendVoteRequest(@NonNull PollSubmission pollSubmission) {
        Timber.d("Send Vote Request");

        String contentId = null;
        String contentType = null;
        if (pollSubmission.getContentObject() != null) {
            contentId = pollSubmission.getContentObject().getPrimaryId();
            contentType = pollSubmission.getContentObject().getType().getTypename();
        }
        String pollId = pollSubmission.getPoll().getPrimaryId();
        String answerid = pollSubmission.getPollChoice().getPrimaryId();

        if (TextUtils.isEmpty(pollId) || TextUtils.isEmpty(answerid)) {
            return;
        }
        App.graph().apiClient().vote(pollId, answerid, contentId, contentType, this::onVoteCompleted);
    }

    /**
     * Applies the gamification state and user info from the response and logs the outcome. The
     * finally block moves on to the next queued vote even after a failure, so a failed vote is not
     * retried.
     */
    private void onVoteCompleted(ResponseContainer<VoteContent> container) {
        try {
            VoteContent voteContent = container.getData();

            voteContent.getGamification().ifPresent(gamification ->
                    PlaybackItemLiveData.updateState(gamification.getState()));

            UserInfo userInfo = voteContent.getUserInfo();
            if (userInfo != null) {
                UserInfoLiveData.updateUserInfo(userInfo);
            }
            AnalyticsManager.logEvent(R.string.event_poll_vote_successful, "correct", voteContent.getCorrect());
        } catch (DataRequestException ex) {
            AnalyticsManager.logEvent(R.string.event_poll_vote_failed);
            ex.printStackTrace();
        } finally {
            checkPollSubmission();
        }
    }
}
