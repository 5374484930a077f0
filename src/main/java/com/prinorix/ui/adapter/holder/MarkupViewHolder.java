/*
 * Shows a markup entry in one of three forms: a colored button when it has a link, an icon with a
 * value beside the title, or a title optionally followed by a value line. The constructor finds
 * the views and sets their fonts, colors, the theme-driven divider and the stats background once.
 * update picks the form on each bind and sets the visibility of all four variable views on every
 * path, so a recycled holder keeps nothing from an earlier item. Taps route the markup's link.
 */
package com.prinorix.ui.adapter.holder;

import android.graphics.Color;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.v4.widget.TextViewCompat;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.prinorix.R;
import com.prinorix.entity.CODESContentObject;
import com.prinorix.entity.CODESObject;
import com.prinorix.entity.Markup;
import com.prinorix.manager.configuration.Row;
import com.prinorix.manager.configuration.Theme;
import com.prinorix.manager.routing.RoutingManager;
import com.prinorix.utils.CODESViewUtils;
import com.prinorix.utils.FontManager;
import com.prinorix.utils.Utils;

public class MarkupViewHolder extends BaseItemViewHolder
{
    //region Variables
    private View iconLayout;
    private ImageView iconView;
    private TextView iconValueView;
    private View itemLayout;
    private TextView titleView;
    private TextView valueView;
    private TextView titleButton;

    /**
     * Field initializers run after the base constructor, so fontManager is read once super has
     * returned. Both fonts are reused on every bind to swap the title style.
     */
    private FontManager.Font primaryFont = fontManager.getPrimaryFont();
    private FontManager.Font secondaryFont = fontManager.getSecondaryFont();

    @ColorInt
    private int menuCellColor = fontManager.getMenuCellFont().getColor();
    //endregion

    //region Constructor
    public MarkupViewHolder(@NonNull ViewGroup parent, boolean selectable) {
        super(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_row_markup, parent, false), selectable, HolderType.MARKUP);

        // With no theme the divider is hidden.
        int visibility = theme.map(Theme::isStatsDividersEnabled).map(val -> val ?  View.VISIBLE:  View.GONE).orElse(View.GONE);
        CODESViewUtils.setVisibility(itemView, R.id.view_divider, visibility);

        this.iconLayout = itemView.findViewById(R.id.iconLayout);
        this.iconView = (ImageView) itemView.findViewById(R.id.iconView);
        this.iconValueView = (TextView) itemView.findViewById(R.id.iconValueView);
        this.itemLayout = itemView.findViewById(R.id.item_layout);
        this.titleView = (TextView) itemView.findViewById(R.id.titleView);
        this.valueView = (TextView) itemView.findViewById(R.id.valueView);
        this.titleButton = itemView.findViewById(R.id.titleButton);

        applyTheme();

        Utils.applyFont(this.titleButton, primaryFont, this.textColor);
        this.titleButton.setBackgroundColor(this.appColor);

        Utils.applyFont(this.titleView, primaryFont, menuCellColor);
        // A long name is drawn smaller, between 8sp and the primary font size in 2sp steps,
        // instead of at one fixed size.
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(this.titleView,
                8, primaryFont.getSize(), 2 ,
                TypedValue.COMPLEX_UNIT_SP);

        Utils.applyFont(this.valueView, secondaryFont, menuCellColor);



        Utils.applyFont(this.iconValueView, primaryFont, this.textColor);
        // Turning off font padding removes the extra space above and below the value text.
        this.iconValueView.setIncludeFontPadding(false);

        CODESViewUtils.setMargins(this.titleView, this.edgeMarginPx);

        // When no theme is available the rows are transparent.
        itemView.setBackgroundColor(this.theme.map(Theme::getStatsBackgroundColor).orElse(Color.TRANSPARENT));
    }
    //endregion


    //region ViewHolder Methods
    @Override
    public void update(int pos, CODESContentObject object, Row row)
    {
        super.update(pos, object, row);
        // Anything that is not a markup object keeps only the base binding.
        if(object.getType() != CODESObject.ObjectType.MARKUP) {
            return;
        }
        Markup markup = (Markup)object;

        // A link turns the whole entry into a button; the title and value views are hidden rather
        // than filled.
        if(!TextUtils.isEmpty(markup.getLink())) {
            iconLayout.setVisibility(View.GONE);
            titleView.setVisibility(View.GONE);
            valueView.setVisibility(View.GONE);
            titleButton.setVisibility(View.VISIBLE);

            titleButton.setText(markup.getName());

            // The first and third margins are doubled: with edgeMarginPx of 16, the values passed
            // are 32, 16, 32, 16.
            CODESViewUtils.setMargins(itemLayout, this.edgeMarginPx * 2, this.edgeMarginPx, this.edgeMarginPx * 2, this.edgeMarginPx);
        }else {


            titleButton.setVisibility(View.GONE);

            // Resets the margins that the button form may have doubled on an earlier bind of this
            // holder.
            CODESViewUtils.setMargins(itemLayout, this.edgeMarginPx);

            titleView.setVisibility(View.VISIBLE);
            titleView.setText(markup.getName());

            String icon = markup.getIcon();
            if (!TextUtils.isEmpty(icon)) {
                iconLayout.setVisibility(View.VISIBLE);
                valueView.setVisibility(View.GONE);
                // The title font is reset here because the no-icon branch with a value switches it
                // to the secondary font, and the view may be reused.
                titleView.setTypeface(primaryFont.getTypeFace());
                titleView.setTextSize(primaryFont.getSize());
                // The icon string is resolved by name to one of the app's drawable resources.
                iconView.setImageResource(Utils.getDrawableResId(itemView.getContext(), icon));
                String valueText = object.getDescriptionOrBrief();
                if (!TextUtils.isEmpty(valueText)) {
                    iconValueView.setText(valueText);
                } else {
                    // Clearing with null stops a recycled holder from showing the previous item's
                    // value.
                    iconValueView.setText(null);
                }
            } else {
                iconLayout.setVisibility(View.GONE);
                String valueText = object.getDescriptionOrBrief();
                if(TextUtils.isEmpty(valueText)) {
                    titleView.setTypeface(primaryFont.getTypeFace());
                    titleView.setTextSize(primaryFont.getSize());
                    valueView.setVisibility(View.GONE);
                } else {
                    valueView.setText(valueText);
                    CODESViewUtils.setMargins(valueView, this.edgeMarginPx);
                    valueView.setVisibility(View.VISIBLE);
                    // With a value line present the title switches to the secondary font; without
                    // one it keeps the primary font.
                    titleView.setTypeface(secondaryFont.getTypeFace());
                    titleView.setTextSize(secondaryFont.getSize());
                }
            }
        }

    }
    //endregion

    //region OnClickListener
    @Override
    void onClickObject(View v, CODESContentObject object) {
        // Only markup objects are routed; other content types do nothing on click, and the base
        // click handling is not called.
        if(object.getType() == CODESObject.ObjectType.MARKUP) {
            Markup markup = (Markup)object;
            RoutingManager.route(markup.getLink());

        }
    }
    //endregion

}
