/*
 * Base for tool screens that read four button gradient colors from the theme, each 0 when missing,
 * for subclasses to use. The ivLeft view hides the keyboard and triggers the activity's back
 * handling. While resumed the root activity's drawer is locked, and it is unlocked on pause. Title
 * gravity handling is turned off by an empty override.
 */
package com.prinorix.ui.base.rows;

import android.os.Bundle;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.prinorix.R;
import com.prinorix.manager.configuration.Theme;
import com.prinorix.ui.base.CODESBaseScreenFragment;
import com.prinorix.ui.base.CODESIRootActivity;
import com.prinorix.utils.CODESViewUtils;

public class BaseToolsFragment extends CODESBaseScreenFragment {

    @ColorInt
    protected int buttonDisabledUpperGradient, buttonDisabledLowerGradient, buttonEnabledUpperGradient, buttonEnabledLowerGradient;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        buttonEnabledUpperGradient = theme.map(Theme::getButtonEnabledUpperGradient).orElse(0);
        buttonEnabledLowerGradient = theme.map(Theme::getButtonEnabledLowerGradient).orElse(0);
        buttonDisabledUpperGradient = theme.map(Theme::getButtonDisabledUpperGradient).orElse(0);
        buttonDisabledLowerGradient = theme.map(Theme::getButtonDisabledLowerGradient).orElse(0);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        CODESViewUtils.setOnClickListener(view.findViewById(R.id.ivLeft), v -> {
            hideKeyboard();
            // The activity can be gone once the fragment is detached, so back is sent only while
            // it exists.
            if (getActivity() != null) {
                getActivity().onBackPressed();
            }
        });
    }

    @Override
    protected void setTitleGravity(@NonNull View v, String title) {}

    @Override
    public void onResume() {
        super.onResume();
        getRootActivity().ifPresent(CODESIRootActivity::lockDrawer);
    }

    @Override
    public void onPause() {
        super.onPause();
        getRootActivity().ifPresent(CODESIRootActivity::unlockDrawer);
    }
}
