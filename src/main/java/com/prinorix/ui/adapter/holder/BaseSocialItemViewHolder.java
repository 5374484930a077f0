/*
 * Base for social items such as posts and comments, built on the content holder above. The
 * constructor applies the post background colour, rounds the user image layout when a radius is
 * set, and sets margins. Disabling an item turns off every nested child, dims the content and
 * animates the row's height down to zero; disableItem does this for a comment, marks it disabled
 * and posts a ContentChangedEvent on the default EventBus. It also sets action visibility from
 * permissions, shows or hides an optional progress bar and routes tapped links.
 */
package com.prinorix.ui.adapter.holder;

import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.prinorix.R;
import com.prinorix.app.Common;
import com.prinorix.entity.social.Comment;
import com.prinorix.event.ContentChangedEvent;
import com.prinorix.manager.routing.RoutingManager;
import com.prinorix.ui.view.custom.RoundRectLayout;
import com.prinorix.utils.CODESViewUtils;
import com.prinorix.utils.DialogUtils;
import com.prinorix.utils.Utils;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public abstract class BaseSocialItemViewHolder extends BaseItemViewHolder implements Utils.OnClickSpannableListener, DialogUtils.OnClickMoreListener {

    protected ImageView socialMoreView = itemView.findViewById(R.id.socialMoreView);

    /**
     * A layout may have no itemProgress view, so both progress methods check for null.
     */
    private ProgressBar progressBar = itemView.findViewById(R.id.itemProgress);

    BaseSocialItemViewHolder(View itemView, boolean useScaleFactor, HolderType type) {
        super(itemView, useScaleFactor, type);
        CODESViewUtils.setBackgroundColor(itemView.findViewById(R.id.background), postBackgroundColor);
        // Layouts used with a non-zero radius must contain imageLayout; its margins are set only
        // in that case.
        if (userImagePercentRadius != 0) {
            RoundRectLayout imageLayout = itemView.findViewById(R.id.imageLayout);
            imageLayout.setCornerRadius(userImagePercentRadius);
            CODESViewUtils.setMargins(imageLayout, edgeMarginPx, edgeMarginPx, 0, edgeMarginPx);
        }
        CODESViewUtils.setMargins(socialMoreView, edgeMarginPx);
    }

    /**
     * Handles clicking on markup links presented on e.g. {@link android.widget.TextView}s.
     *
     * @param link The link.
     */
    @Override
    public void onClickSpannableLink(String link) {
        RoutingManager.route(link);
    }

    /**
     * Children are disabled first, then the content is dimmed to 0.25 alpha, then the row is
     * collapsed or, when enabling, its height is reset to WRAP_CONTENT to undo an earlier
     * collapse.
     */
    void enableItem(boolean enabled) {
        if (itemView instanceof ViewGroup) {
            disableEnableControls(enabled, (ViewGroup) itemView);
        }

        View alphaView = itemView.findViewById(R.id.item_layout);
        if (alphaView != null)
            alphaView.setAlpha(enabled ? 1f : 0.25f);
        itemView.setEnabled(enabled);

        if (!enabled) {
            animateDisablingItem(itemView);
        } else {
            itemView.getLayoutParams().height =
                    ViewGroup.LayoutParams.WRAP_CONTENT;
        }

    }

    private void animateDisablingItem(View itemView) {
        // Animates from the current measured height to 0 over 1000 ms, requesting a layout on each
        // frame so the row shrinks visibly.
        ValueAnimator animator = ValueAnimator.ofInt(itemView.getHeight(), 0);
        animator.setDuration(1000);
        animator.addUpdateListener(animation -> {
            itemView.getLayoutParams().height = (int) animation.getAnimatedValue();
            itemView.requestLayout();
        });
        animator.start();
    }

    /**
     * Walks the hierarchy depth first so controls nested at any level are switched too.
     */
    private void disableEnableControls(boolean enable, ViewGroup vg) {
        for (int i = 0; i < vg.getChildCount(); i++) {
            View child = vg.getChildAt(i);
            child.setEnabled(enable);
            if (child instanceof ViewGroup) {
                disableEnableControls(enable, (ViewGroup) child);
            }
        }
    }

    /**
     * Hides actions which can't be performed by user.
     */
    void checkPermissions(View actionView, List<Common.PostPermissions> roles, Common.PostPermissions... permissions) {
        // The view is shown if any one of the given permissions is in roles; with no permissions
        // passed it is hidden.
        boolean found = false;
        for (Common.PostPermissions role : permissions) {
            if (roles.contains(role)) {
                found = true;
            }
        }
        actionView.setVisibility(found ? View.VISIBLE : View.GONE);
    }


    protected void showProgress() {
        if (progressBar != null) progressBar.setVisibility(View.VISIBLE);
    }

    protected void hideProgress() {
        if (progressBar != null) progressBar.setVisibility(View.GONE);
    }

    protected <T extends Comment> void disableItem(T comment) {
        comment.setEnabled(false);
        enableItem(false);
        // Posts on the default EventBus so other screens can react to the comment being disabled.
        EventBus.getDefault().post(new ContentChangedEvent(false, comment));
    }
}
