/*
 * Tablet detail screen built on BaseShowAssetsFragment. The header image sits in a RoundRectLayout
 * sized to 35% of the screen width at 16:9, with edge margins. Rounded corners and a border are
 * added according to the inherited style fields. On TV the show frame takes half the screen
 * height, and the light style puts a translucent background and a light text color on the details.
 */
package com.prinorix.ui.assets.show;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.prinorix.R;
import com.prinorix.app.Common;
import com.prinorix.entity.CODESContentObject;
import com.prinorix.ui.view.custom.RoundRectLayout;
import com.prinorix.utils.CODESViewUtils;
import com.prinorix.utils.Utils;

public class ShowAssetsTabletFragment extends BaseShowAssetsFragment {

    /**
     * Packs the object and both flags into the arguments that BaseShowAssetsFragment.loadArguments
     * reads back.
     */
    public static ShowAssetsTabletFragment newInstance(CODESContentObject object, boolean isComeFormRoute, boolean isForUserContent) {
        ShowAssetsTabletFragment fragment = new ShowAssetsTabletFragment();
        Bundle args = new Bundle();
        args.putSerializable(PARAM_OBJECT, object);
        args.putBoolean(PARAM_FROM_ROUTE, isComeFormRoute);
        args.putBoolean(PARAM_IS_FOR_USER, isForUserContent);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // object comes from super.onCreate. A missing object leaves the screen.
        if (object == null) {
            popBackStackSafely();
        }
    }

    @Override
    protected void setUpShowImage(View view) {
        RoundRectLayout roundRectLayout = view.findViewById(R.id.ivShowLayout);

        // Example: a 2000 px wide screen gives width 700. Then 700/16 truncates to 43 and the
        // height is 43*9 = 387.
        int width = (int) (Resources.getSystem().getDisplayMetrics().widthPixels * 0.35);
        int height = width / 16 * 9;
        RelativeLayout.LayoutParams lparams = new RelativeLayout.LayoutParams(
                width,
                height
        );
        // The layout params are built first, but they are applied only if the layout contains
        // ivShowLayout.
        lparams.setMargins(edgeMarginPx, edgeMarginPx, edgeMarginPx, edgeMarginPx);
        if (roundRectLayout != null) {
            roundRectLayout.setLayoutParams(lparams);
            // The 16:9 ratio is also set on the view itself, in addition to the computed pixel
            // height.
            roundRectLayout.setAspectRatio(16f / 9f);
            if (roundCorners) {
                roundRectLayout.setCornerRadius(contentThumbRadius);
            }
            if (contentBorderEnabled) {
                // A border is drawn only when borders are enabled and both the color and the
                // thickness are non-zero.
                if (contentBorderColor != 0 && contentBorderThicknessPx != 0) {
                    roundRectLayout.setBorderPx(contentBorderColor, contentBorderThicknessPx);
                }
            }
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(Common.isTV() ? R.layout.fragment_tv_assets : R.layout.fragment_assets, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (Common.isTV()) {
            // On TV the show frame height is overridden to 50% of the screen height.
            view.findViewById(R.id.showFrameLayout).getLayoutParams().height = Utils.percentFromScreenHeight(50);
        }
        if(assetUseLightStyle) {
            // The light style gives the frame a semi-transparent white background and switches the
            // description to the light-style text color.
            CODESViewUtils.setBackgroundColor(view.findViewById(R.id.showFrameLayout), 0x88ffffff);
            tvDescription.setTextColor(textColorLightStyle);
        }
    }

}
