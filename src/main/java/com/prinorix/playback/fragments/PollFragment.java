/*
 * Shows a poll cue, lets the user pick a choice, submits or queues the vote, and then routes
 * elsewhere or closes the cue. When updateContent runs while bound, updatePollUI reads the poll
 * from the current cue's first package and fills the texts. If no choice is selected yet, it also
 * fetches the poll section, whose items go into a child pager. A PollChoiceSelectedEvent stores
 * the choice and reveals the prompt, and tapping the prompt hands the choice to
 * finishPollChoiceSelected. EventBus delivery is registered in onResume and removed in onPause.
 */
package com.prinorix.playback.fragments;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.prinorix.R;
import com.prinorix.app.App;
import com.prinorix.entity.CODESContentObject;
import com.prinorix.entity.Video;
import com.prinorix.entity.cues.Cue;
import com.prinorix.entity.cues.Poll;
import com.prinorix.entity.cues.PollChoice;
import com.prinorix.entity.cues.additional.PollSubmission;
import com.prinorix.event.PollChoiceSelectedEvent;
import com.prinorix.event.UpdateParentEvent;
import com.prinorix.livedata.UserInfoLiveData;
import com.prinorix.livedata.VideoServiceLiveData;
import com.prinorix.manager.AnalyticsManager;
import com.prinorix.manager.ContentManager;
import com.prinorix.manager.configuration.Section;
import com.prinorix.manager.configuration.Theme;
import com.prinorix.manager.routing.RoutingManager;
import com.prinorix.network.ResponseContainer;
import com.prinorix.network.content.SectionContent;
import com.prinorix.network.exception.DataRequestException;
import com.prinorix.ui.base.pager.CODESPagerFragment;
import com.prinorix.utils.CODESViewUtils;
import com.prinorix.utils.FontManager;
import com.prinorix.utils.Utils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import timber.log.Timber;

public class PollFragment extends BaseCueFragment {
    public static final String TAG = "PollFragment";
    /**
     * Read from the theme in onCreate, defaulting to false; it enables the result banner in
     * finishPollChoiceSelected.
     */
    protected boolean showResultsPollStateOverlay;

    private TextView titleView, subTitleView;
    private View completionView;
    private ImageView stateOverlayView;
    @Nullable
    private Poll poll;
    @Nullable
    private PollChoice selectedPollChoice = null;

    public static PollFragment newInstance() {
        return new PollFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showResultsPollStateOverlay = theme.map(Theme::showResultsPollStateOverlay).orElse(false);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_cue_poll, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        titleView = view.findViewById(R.id.view_title);
        subTitleView = view.findViewById(R.id.view_subtitle);
        completionView = view.findViewById(R.id.completionView);
        stateOverlayView = view.findViewById(R.id.stateOverlayImage);

        // The overlay is 70% of the screen width; for example, 1080 px gives 756 px.
        stateOverlayView.getLayoutParams().width = (int) (Resources.getSystem().getDisplayMetrics().widthPixels * 0.7f);

        FontManager.Font primaryFont = App.graph().fontManager().getPrimaryFont();
        // Both fonts come from getPrimaryFont, so the subtitle size equals the primary font size.
        FontManager.Font secondaryFont = App.graph().fontManager().getPrimaryFont();

        titleView.setTypeface(primaryFont.getTypeFace());
        // The title is 1.25 times the primary size, truncated: 18 sp gives 22 sp.
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, (int)(primaryFont.getSize() * 1.25));
        titleView.setTextColor(textColor);

        // Half the edge margin at each side, the full margin plus 30 dp on top, and none below.
        CODESViewUtils.setMargins(titleView, edgeMarginPx / 2, edgeMarginPx + Utils.convertDpToPixels(30),
                edgeMarginPx / 2, 0);

        subTitleView.setTypeface(primaryFont.getTypeFace());
        subTitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, secondaryFont.getSize());
        subTitleView.setTextColor(Utils.adjustAlpha(textColor, 0.8f));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onItemSelected(PollChoiceSelectedEvent event) {
        selectedPollChoice = event.getPollChoice();

        // Only the first selection reveals and animates the prompt; later selections just replace
        // the stored choice.
        if (promptView.getVisibility() != View.VISIBLE && getView() != null) {
            promptView.setVisibility(View.VISIBLE);
            promptView.startAnimation(AnimationUtils.loadAnimation(getView().getContext(), R.anim.slide_up));
        }
    }

    /**
     * No thread mode is given, so EventBus delivers this on the posting thread. The cue must be a
     * poll with at least one package. The event's parent replaces package 0 only when it differs,
     * and the UI is then redrawn without a new request.
     */
    @Subscribe
    public void onPollUpdated(UpdateParentEvent event) {
        Cue cueObject = cuesService.getCurrentSyncCue();
        if (cueObject != null && "poll".equals(cueObject.getCueType()) && !cueObject.getPackages().isEmpty()) {
            CODESContentObject eventObject = (CODESContentObject) event.getParent();
            CODESContentObject pkg = (CODESContentObject) cueObject.getPackages().get(0);
            if (!eventObject.equals(pkg)) {
                cueObject.getPackages().set(0, eventObject);
                updatePollUI(false);
            }
        }
    }

    @Override
    protected void onClickPrompt(View view) {
        if (poll != null && selectedPollChoice != null &&
                !TextUtils.isEmpty(poll.getPrimaryId()) && !TextUtils.isEmpty(selectedPollChoice.getPrimaryId())) {
            // The video is null when not bound, and the submission then carries no video.
            Video video = bound ? cuesService.getCurrentVideo() : null;
            PollSubmission pollSubmission = new PollSubmission(poll, selectedPollChoice, video);
            Long secondsToWait = VideoServiceLiveData.instance().getFreeToPlaySecondsToWait();

            // For a premium poll and a non-premium user, the vote is queued instead of sent when
            // the poll disables free-to-play, free-to-play is not allowed for the video, there is
            // no wait value, or the wait is zero or more. For example, a wait of -5 with
            // free-to-play allowed sends the vote at once. The null check comes before the
            // comparison, so the unboxing never meets null.
            if (poll.requirePremium() && !UserInfoLiveData.isPremiumUser() &&
                    (poll.isDisableFreeToPlay() || !VideoServiceLiveData.instance().freeToPlayAllowed(video) || secondsToWait == null || secondsToWait >= 0)) {
                ContentManager.getInstance().addPollSubmissions(pollSubmission);
            } else {
                ContentManager.getInstance().sendVoteRequest(pollSubmission);
            }
            finishPollChoiceSelected(selectedPollChoice);
        } else {
            // A missing poll, choice or id is handled as if nothing had been chosen.
            finishPollChoiceSelected(null);
        }
    }

    private void finishPollChoiceSelected(@Nullable PollChoice pollChoice) {
        // A link wins over a package; either one routes away and returns without closing the cue
        // here.
        if (pollChoice != null) {
            if (!TextUtils.isEmpty(pollChoice.getLink())) {
                AnalyticsManager.logEvent(R.string.event_poll_route_link);
                RoutingManager.route(pollChoice.getLink());
                return;
            } else if (!pollChoice.getPackages().isEmpty() && pollChoice.getPackages().get(0) != null) {
                AnalyticsManager.logEvent(R.string.event_poll_route_object);
                RoutingManager.route((CODESContentObject) pollChoice.getPackages().get(0));
                return;
            }
        } else if (showResultsPollStateOverlay && poll != null &&
                poll.isMode("results") && poll.isType("correct_answer") &&
                (poll.isState("completed") || poll.isState("failed"))) {
            showStateOverlay(poll.getPollState());
            return;
        }
        // Reached for a choice with neither a link nor a package, or when no banner is due.
        closeCue();
    }

    @Override
    public void cancel() {
        super.cancel();
        AnalyticsManager.logEvent(R.string.event_poll_cancelled);
    }

    private void showStateOverlay(String state) {
        completionView.setVisibility(View.VISIBLE);

        // The drawable is looked up by name; for example, state completed gives
        // gamification_banner_completed. If none is found, the previous image stays.
        Drawable stateImage = Utils.getDrawableByName(getContext(),
                String.format("gamification_banner_%s", state));
        if (stateImage != null) {
            stateOverlayView.setImageDrawable(stateImage);
        }

        com.prinorix.utils.AnimationUtils.scaleDown(stateOverlayView, new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The cue closes 1.5 seconds after the shrink animation ends, on the main thread.
                new Handler(Looper.getMainLooper()).postDelayed(() -> closeCue(), 1500);
            }
        });
    }

    @Override
    protected void updateContent() {
        Timber.d("update content");

        if (bound) {
            AnalyticsManager.logEvent(R.string.event_poll_loaded);
            // The section is requested only while no choice is selected, so reconnecting after a
            // pick keeps the loaded pager.
            updatePollUI(selectedPollChoice == null);
        }
    }

    private void updatePollUI(boolean sendRequest) {
        Cue cueObject = cuesService.getCurrentSyncCue();
        if (cueObject != null && !cueObject.getPackages().isEmpty()) {
            poll = (Poll) cueObject.getPackages().get(0);
            titleView.setText(poll.getName());
            subTitleView.setText(poll.getDescription());
            promptView.setText(poll.getPrompt());
            if (sendRequest) {
                sendRequest(poll);
            }

            // In results mode the prompt is shown at once, before any selection.
            if ("results".equals(poll.getPollMode())) {
                promptView.setVisibility(View.VISIBLE);
            }
        }
    }

    private void sendRequest(Poll poll) {
        showProgress();
        // Both ids stay null when not bound or when no video is current.
        String videoId = null, videoTypeName = null;
        if (bound) {
            Video video = cuesService.getCurrentVideo();
            if (video != null) {
                videoId = video.getPrimaryId();
                videoTypeName = video.getType().getTypename();
            }
        }

        // The answer comes back through onDataReceived, which hides the progress shown above.
        App.graph().apiClient().getPollSection(poll.getPrimaryId(), poll.getPollMode(), videoId, videoTypeName, responseContainer -> onDataReceived(responseContainer));
    }

    private void onDataReceived(ResponseContainer<SectionContent> response) {
        try {
            Section section = response.getData();
            // section is stored even when it has no items; the child pager is only replaced when
            // there are items and the fragment is still added. The answer may come after the state
            // was saved, so the commit allows state loss.
            if (section != null) {
                this.section = section;
                if (!section.getItems().isEmpty() && isAdded()) {
                    getChildFragmentManager().beginTransaction()
                            .replace(R.id.columns_content, CODESPagerFragment.newInstance(section), "POLL")
                            .commitAllowingStateLoss();
                }
            }
        } catch (DataRequestException e) {
            e.printStackTrace();
        } finally {
            // Runs on both success and failure, so the progress view never stays up after an
            // answer.
            hideProgress();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered after super.onResume starts binding, so events are handled only while the
        // fragment is resumed.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Unregistered after the base pause has unbound the service.
        EventBus.getDefault().unregister(this);
    }
}
