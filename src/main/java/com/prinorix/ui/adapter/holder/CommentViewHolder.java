/*
 * Binds a comment into a row with the author's avatar, a span-formatted body, a relative time and
 * a more button checked against the report, delete and edit permissions. Delete and report arrive
 * as callbacks; each shows progress, calls the API client with the comment's parent and primary
 * IDs, and on success logs analytics and disables the item, or on a request error shows a toast.
 * Progress is hidden in every outcome.
 */
package com.prinorix.ui.adapter.holder;

import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.prinorix.R;
import com.prinorix.app.App;
import com.prinorix.app.Common;
import com.prinorix.entity.CODESContentObject;
import com.prinorix.entity.social.Comment;
import com.prinorix.event.UpdatedCommentsCountEvent;
import com.prinorix.manager.AnalyticsManager;
import com.prinorix.manager.ConfigurationManager;
import com.prinorix.manager.configuration.Row;
import com.prinorix.manager.routing.RoutingManager;
import com.prinorix.network.exception.DataRequestException;
import com.prinorix.utils.CODESViewUtils;
import com.prinorix.utils.DialogUtils;
import com.prinorix.utils.StringUtils;
import com.prinorix.utils.TimeUtils;

import java8.util.Optional;

import org.greenrobot.eventbus.EventBus;

import timber.log.Timber;

public class CommentViewHolder extends BaseSocialItemViewHolder {

    private ImageView avatarView;
    private TextView bodyView;
    private TextView dateView;

    public CommentViewHolder(ViewGroup parent, boolean isGrid) {
        super(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_comment, parent, false), isGrid, HolderType.COMMENT);
        this.avatarView = this.itemView.findViewById(R.id.userImageView);
        this.bodyView = this.itemView.findViewById(R.id.bodyView);
        this.dateView = this.itemView.findViewById(R.id.dateView);
        CODESViewUtils.setMargins(this.bodyView, edgeMarginPx, edgeMarginPx, edgeMarginPx, 0);
        CODESViewUtils.setMargins(this.dateView, edgeMarginPx);
    }

    @Override
    public void update(final int position, CODESContentObject item, Row row) {
        super.update(position, item, row);
        if (!(item instanceof Comment)) {
            return;
        }

        final Comment comment = (Comment) item;

        // Applied on every bind, so a recycled holder takes this comment's enabled flag rather
        // than the previous one's.
        enableItem(comment.isEnabled());

        // With no user info the avatar is neither loaded nor given a click listener here;
        // otherwise a tap routes to the author.
        if (comment.getUserInfo() != null) {
            this.imageManager.displayImageWithPlaceholder(comment.getUserInfo().getAvatar(), this.avatarView, R.drawable.profile_placeholder);
            this.avatarView.setOnClickListener(v -> {
                RoutingManager.route(comment.getUserInfo());
            });
        }
        this.bodyView.setText(StringUtils.makeSpannable(comment.getBody(), this, this.postStatusAttributeColor));
        // LinkMovementMethod is what lets clickable spans in the body receive taps.
        this.bodyView.setMovementMethod(LinkMovementMethod.getInstance());
        this.dateView.setText(TimeUtils.formatAsTimeAgo(comment.getDateInMillis()));
        this.socialMoreView.setOnClickListener(v -> DialogUtils.showMoreDialog(itemView.getContext(), comment, Optional.ofNullable(this)));
        checkPermissions(this.socialMoreView, comment.getPermissionsList(), Common.PostPermissions.REPORT, Common.PostPermissions.DELETE, Common.PostPermissions.EDIT);
    }

    @Override
    public <T extends Comment> void onClickDelete(T item) {
        Timber.d("onDelete");

        // Progress goes up before the async call and comes down in the finally block, so it clears
        // whether getData succeeds or throws.
        showProgress();
        App.graph().apiClient().deleteComment(item.getParentId(), item.getPrimaryId(), container -> {
            try {
                // Called only to surface a failure as DataRequestException; the returned data is
                // not used.
                container.getData();

                AnalyticsManager.logEvent(R.string.event_social_comment_deleted);
                // Points and the count event for the parent are only sent after the server
                // accepted the delete.
                AnalyticsManager.removePoints(itemView.getContext(), ConfigurationManager.Gamification.COMMENT);
                EventBus.getDefault().post(new UpdatedCommentsCountEvent(item.getParentId(), false));

                disableItem(item);
            } catch (DataRequestException exception) {
                Timber.e(exception);
                DialogUtils.showShortToast(itemView.getContext(), R.string.error_delete_comment_failed);
            } finally {
                hideProgress();
            }
        });
    }

    @Override
    public <T extends Comment> void onClickReport(T item) {
        showProgress();
        // Same pattern as delete, but success only logs the report event and disables the item; no
        // points change or count event.
        App.graph().apiClient().reportComment(item.getParentId(), item.getPrimaryId(), container -> {
            try {
                container.getData();
                AnalyticsManager.logEvent(R.string.event_social_comment_reported);
                disableItem(item);
            } catch (DataRequestException exception) {
                Timber.e(exception);
                DialogUtils.showShortToast(itemView.getContext(), R.string.error_report_comment_failed);
            } finally {
                hideProgress();
            }
        });
    }
}
