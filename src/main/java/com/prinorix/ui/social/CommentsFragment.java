/*
 * Shows the comment thread for one post and lets the user add to it. The Post arrives in
 * serialized arguments, and the "comments" configuration section supplies the rows, each of which
 * gets the post's primary id as its "id" parameter. onViewCreated renders the list, styles a
 * comment bar whose colours come from the theme text colour, and hooks up pull-to-refresh, the
 * submit button and the keyboard send action. submit posts the text through the API client.
 * onNewCommentResult clears the input, logs analytics and points, and broadcasts
 * ContentChangedEvent and UpdatedCommentsCountEvent on the default EventBus so other screens can
 * update.
 */
package com.prinorix.ui.social;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.prinorix.R;
import com.prinorix.app.App;
import com.prinorix.entity.social.Comment;
import com.prinorix.entity.social.Post;
import com.prinorix.event.ContentChangedEvent;
import com.prinorix.event.UpdatedCommentsCountEvent;
import com.prinorix.manager.AnalyticsManager;
import com.prinorix.manager.ConfigurationManager;
import com.prinorix.manager.configuration.Row;
import com.prinorix.network.ContentResponseContainer;
import com.prinorix.network.exception.DataRequestException;
import com.prinorix.ui.base.pager.BasePagerSectionFragment;
import com.prinorix.ui.base.pager.CODESPageFragment;
import com.prinorix.utils.CODESViewUtils;
import com.prinorix.utils.DrawableUtils;
import com.prinorix.utils.Utils;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

import timber.log.Timber;

public class CommentsFragment extends BasePagerSectionFragment {

    private static final String KEY_POST = "post";

    private Post post;
    private EditText commentEditText;
    private View submitView;

    private View commentBar;
    private View commentDivider;

    private SwipyRefreshLayout swipyRefreshLayout;
    /**
     * Time in milliseconds of the last accepted pull-to-refresh; starting at 0 lets the first pull
     * through.
     */
    private long lastPullToRefreshTime = 0;

    public static CommentsFragment newInstance(@NonNull final Post post) {

        CommentsFragment fragment = new CommentsFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable(KEY_POST, post);

        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Bundle args = getArguments();
        if (args != null) {
            post = (Post) args.getSerializable(KEY_POST);
        }

        // Without a post the screen has nothing to show, so the fragment asks to be popped off the
        // back stack.
        if (post == null) {
            Timber.w("Can't open comments screen because post is empty");
            popBackStackSafely();
        }

        ConfigurationManager.getSection("comments")
            .ifPresent(section -> {

            this.section = section;
            title = section.getTitle();

            // Rows without a parameters map are skipped; rows with one get their "id" entry set or
            // overwritten with the post id.
            if (post.getPrimaryId() != null && this.section.getItems() != null) {
                for (Row row : this.section.getItems()) {
                    if (row.getParameters() != null) {
                        row.getParameters().put("id", post.getPrimaryId());
                    }
                }
            }
        });
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull final LayoutInflater inflater, @Nullable final ViewGroup container,
            @Nullable final Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_comments, container, false);
    }

    @Override
    public void onViewCreated(@NonNull final View view, @Nullable final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        updateToolBar(view);

        setUpContent();

        // ProgressBar
        if (progressBar != null && Utils.isDark(textColor)) {
            progressBar.getIndeterminateDrawable().setColorFilter(appColor, PorterDuff.Mode.MULTIPLY);
        }

        commentBar = view.findViewById(R.id.commentBar);
        commentEditText = view.findViewById(R.id.commentEditText);
        submitView = view.findViewById(R.id.commentSubmitView);

        commentDivider = view.findViewById(R.id.commentBarDivider);
        swipyRefreshLayout = view.findViewById(R.id.swipyRefreshLayout);
        swipyRefreshLayout.setOnRefreshListener(direction -> {

            // A refresh is honoured only if more than PULL_TO_REFRESH_INTERVAL ms have passed
            // since the last accepted one; earlier pulls are ignored.
            if (lastPullToRefreshTime < System.currentTimeMillis() - CODESPageFragment.PULL_TO_REFRESH_INTERVAL) {
                lastPullToRefreshTime = System.currentTimeMillis();
                setUpContent(true);
            }

            // The indicator is cleared after every pull, accepted or not, so a throttled pull does
            // not leave it spinning.
            swipyRefreshLayout.setRefreshing(false);
        });

        float commentBarHeight = getResources().getDimension(R.dimen.comment_bar_height);
        // The field height is the bar height minus 2 plus edgeMarginPx, all in pixels. For
        // example, a 48 px bar with a 16 px margin gives 62. The rounded background below uses
        // half of that, 31 px, as its corner radius, so the ends are fully round.
        float editTextHeight = commentBarHeight - 2.0F + edgeMarginPx;

        // The field border and the divider share the text colour at 25% alpha.
        final int borderColor = Utils.adjustAlpha(textColor, 0.25F);

        // Dark text gets a white bar and light text a black one, so the text keeps its contrast.
        int commentBarColor = Utils.isDark(textColor) ? Color.WHITE : Color.BLACK;
        commentBar.setBackgroundColor(commentBarColor);

        // The fill is the text colour at 10% alpha, with a 1 dp border.
        commentEditText.setBackground(DrawableUtils.getRoundDrawable(Utils.adjustAlpha(textColor, 0.1F), (int) (editTextHeight * 0.5), Utils.convertDpToPixels(
                1.0F), borderColor));
        Utils.applyFont(commentEditText, fontManager.getSecondaryFont(), textColor);
        commentEditText.setHintTextColor(Utils.adjustAlpha(textColor, 0.5F));

        commentDivider.setBackgroundColor(borderColor);

        commentEditText.getLayoutParams().height = (int) editTextHeight;
        CODESViewUtils.setMarginEnd(submitView, edgeMarginPx);

        CODESViewUtils.setMargins(commentEditText, edgeMarginPx);

        submitView.setOnClickListener(v -> submit());

        commentEditText.setOnEditorActionListener((v, actionId, event) -> {

            // Only the keyboard's send action submits; returning false for other actions leaves
            // them to default handling.
            if (actionId != EditorInfo.IME_ACTION_SEND) {
                return false;
            }

            submit();
            return true;
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        hideKeyboard();
    }

    private void submit() {

        String comment = commentEditText.getText()
                .toString();

        // Empty input returns before any progress or API call; whitespace-only text counts as
        // non-empty and is sent.
        if (TextUtils.isEmpty(comment)) {
            return;
        }

        showProgress();
        hideKeyboard();

        App.graph()
                .apiClient()
                .addComment(comment, post, this::onNewCommentResult);
    }

    private void onNewCommentResult(final ContentResponseContainer<Comment> response) {

        try {
            // If getData throws DataRequestException, the input is not cleared, so the typed text
            // remains, and hideProgress still runs in finally.
            List<Comment> comments = response.getData()
                    .getObjects();
            Timber.d("Comment added");
            commentEditText.setText("");

            AnalyticsManager.logEvent(R.string.event_comment_posted);
            AnalyticsManager.addPoints(getActivity(), ConfigurationManager.Gamification.COMMENT);

            // Only the first returned comment is broadcast. An empty result still logs the event
            // and awards points, but posts no events.
            if (!comments.isEmpty()) {
                Comment newComment = comments.get(0);
                EventBus.getDefault()
                        .post(new ContentChangedEvent(true, newComment));
                EventBus.getDefault()
                        .post(new UpdatedCommentsCountEvent(post.getPrimaryId(), true));
            }
        } catch (DataRequestException exception) {
            exception.printStackTrace();
        } finally {
            hideProgress();
        }
    }
}
