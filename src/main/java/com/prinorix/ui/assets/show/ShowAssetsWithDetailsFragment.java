/*
 * Builds a show-assets screen that adds a subtitle line and a full-width 16:9 header image to what
 * the base fragment provides. newInstance packs the content object and two flags into the argument
 * bundle. onCreateView inflates the layout and styles the subtitle. onViewCreated lets the base
 * class run first, then applies light-style colours and fills the subtitle only for Show objects.
 */
package com.prinorix.ui.assets.show;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.prinorix.R;
import com.prinorix.entity.CODESContentObject;
import com.prinorix.entity.Show;
import com.prinorix.utils.CODESViewUtils;
import com.prinorix.utils.Utils;

public class ShowAssetsWithDetailsFragment extends BaseShowAssetsFragment {
    private TextView tvSubTitle;

    public static ShowAssetsWithDetailsFragment newInstance(CODESContentObject object, boolean needLoading, boolean isForUser) {
        ShowAssetsWithDetailsFragment fragment = new ShowAssetsWithDetailsFragment();
        Bundle args = new Bundle();
        args.putSerializable("param_object", object);
        // needLoading is stored under the key "param_form_route", not a key named after the
        // parameter, so whatever reads it must use this exact string.
        args.putBoolean("param_form_route", needLoading);
        args.putBoolean("param_is_for_user", isForUser);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_assets_with_detail, container, false);

        // tvSubTitle must be bound here, because onViewCreated runs later and writes to it
        // unconditionally.
        tvSubTitle = view.findViewById(R.id.tvSubTitle);
        Utils.applyFont(tvSubTitle, secondaryFont);

        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (assetUseLightStyle) {
            // Light style puts a translucent white (alpha 0x88) behind the show frame and
            // recolours the inherited description text to match.
            CODESViewUtils.setBackgroundColor(view.findViewById(R.id.showFrameLayout), 0x88ffffff);
            tvDescription.setTextColor(textColorLightStyle);
        }

        if (object instanceof Show) {
            tvSubTitle.setText(getSubtitle());

        } else {
            // Any non-Show object gets an explicitly empty subtitle rather than whatever
            // placeholder text the layout holds.
            tvSubTitle.setText("");
        }
    }

    @Override
    protected void setUpShowImage(View view) {
        // 16:9 image across the full screen width
        showImageView.getLayoutParams().height = (Resources.getSystem().getDisplayMetrics().widthPixels / 16) * 9;
    }
}
