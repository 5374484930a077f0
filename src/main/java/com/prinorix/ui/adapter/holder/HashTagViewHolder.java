/*
 * Shows a hashtag as a thumbnail with a body text whose links can be tapped. The constructor sets
 * fonts, colors and spacing, and rounds the image only when a nonzero radius is themed. update
 * binds only HashTag objects. A tap on a link in the body comes back through onClickSpannableLink,
 * which hands the link to the router.
 */
package com.prinorix.ui.adapter.holder;

import android.support.annotation.NonNull;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.prinorix.R;
import com.prinorix.entity.CODESContentObject;
import com.prinorix.entity.social.HashTag;
import com.prinorix.manager.configuration.Row;
import com.prinorix.manager.routing.RoutingManager;
import com.prinorix.ui.view.custom.RoundRectLayout;
import com.prinorix.utils.CODESViewUtils;
import com.prinorix.utils.StringUtils;
import com.prinorix.utils.Utils;

public class HashTagViewHolder extends BaseItemViewHolder implements Utils.OnClickSpannableListener
{
    //region Variables
    private ImageView imageView = (ImageView) itemView.findViewById(R.id.thumbnailImageView);
    private TextView bodyView = (TextView) itemView.findViewById(R.id.bodyView);
    //endregion

    //region Constructor
    public HashTagViewHolder(@NonNull ViewGroup parent, boolean selectable) {
        super(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_hash_tag, parent, false), selectable, HolderType.HASHTAG);
        Utils.applyFont(bodyView, fontManager.getSecondaryFont());
        CODESViewUtils.setBackgroundColor(itemView, this.postBackgroundColor);

        CODESViewUtils.setMargins(bodyView, this.edgeMarginPx);

        // With a zero radius the image keeps the shape and margins given by the layout.
        if (this.userImagePercentRadius != 0.0f)
        {
            RoundRectLayout imageLayout = (RoundRectLayout) itemView.findViewById(R.id.imageLayout);
            imageLayout.setCornerRadius(this.userImagePercentRadius);
            CODESViewUtils.setMargins(imageLayout, this.edgeMarginPx, this.edgeMarginPx, 0, this.edgeMarginPx);
        }

    }
    //endregion


    //region ViewHolder Methods
    @Override
    public void update(int pos, CODESContentObject object, Row row)
    {
        super.update(pos, object, row);
        if(!(object instanceof HashTag)) {
            return;
        }

        HashTag tag = (HashTag)object;

        this.imageManager.displayImageWithPlaceholder(tag.getThumbnailUrl(), this.imageView, R.drawable.social_hashtag_placeholder);
        // The body gets this holder as its span listener, so links built from the tag text lead
        // back to onClickSpannableLink.
        bodyView.setText( StringUtils.makeSpannable(StringUtils.createHashTagBody(tag), this, this.postStatusAttributeColor) );
        // Without LinkMovementMethod a TextView does not pass taps to its clickable spans, so the
        // links would not respond.
        bodyView.setMovementMethod(LinkMovementMethod.getInstance());
    }
    //endregion

    //region Utility

    @Override
    public void onClickSpannableLink(String linkUrl)
    {
        RoutingManager.route(linkUrl);
    }

    //endregion

}
