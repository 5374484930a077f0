/*
 * Shared base for the app's fragments. It reads the theme and constants when the fragment object
 * is constructed, finds and tints an optional progress bar once the view exists, and wraps
 * soft-keyboard handling, back-stack popping and routing. Helpers that need the host activity
 * check it first and quietly do nothing when the fragment is detached or hosted by a different
 * activity type.
 */
package com.prinorix.ui.base;

import android.content.Context;
import android.graphics.LightingColorFilter;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ProgressBar;

import com.prinorix.R;
import com.prinorix.app.Common;
import com.prinorix.event.tv.RowsDataUpdatedEvent;
import com.prinorix.manager.ConfigurationManager;
import com.prinorix.manager.configuration.Constants;
import com.prinorix.manager.configuration.Theme;
import com.prinorix.manager.routing.RoutingManager;
import com.prinorix.ui.CODESMainActivity;
import com.prinorix.utils.CODESViewUtils;

import java8.util.Optional;

import org.greenrobot.eventbus.EventBus;

public class BaseFragment extends Fragment {
    /**
     * Both are fetched once, at field initialisation, so an existing fragment instance does not
     * see configuration loaded or changed afterwards.
     */
    @Nullable protected Optional<Theme> theme = ConfigurationManager.getTheme();
    @Nullable protected Optional<Constants> constants = ConfigurationManager.getConstants();
    /**
     * Stays null until onViewCreated finds a view with id R.id.progress; layouts without one leave
     * it null.
     */
    protected ProgressBar progressBar;
    protected void showProgress() {
        CODESViewUtils.setVisibility(progressBar, View.VISIBLE);
    }

    protected void hideProgress() {
        CODESViewUtils.setVisibility(progressBar, View.GONE);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        progressBar = view.findViewById(R.id.progress);
        if (progressBar != null) {
            // The multiply colour zeroes every RGB channel and the add colour then fills each
            // channel to full, so the spinner always draws white whatever its original tint.
            progressBar.getIndeterminateDrawable().setColorFilter(new LightingColorFilter(0xFF000000, 0xFFFFFFFF));
        }
    }

    protected void showKeyboard(EditText view) {
        if (getActivity() != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                // This is a window-wide toggle, not a request tied to a particular field. With
                // SHOW_FORCED the keyboard stays up until it is hidden explicitly.
                imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
            }
        }
    }

    protected void hideKeyboard() {
        if (getActivity() != null) {
            // Hiding needs the window token of the focused view; when nothing has focus, no hide
            // request is sent.
            View view = getActivity().getCurrentFocus();
            if (view != null) {
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
            }
        }
    }

    protected Optional<FragmentManager> getFragmentManagerSafely() {
        // getFragmentManager returns null while the fragment is not attached, so wrapping it lets
        // callers skip the work instead of dereferencing null.
        return Optional.ofNullable(getFragmentManager());
    }

    protected void popBackStackSafely() {
        getFragmentManagerSafely().ifPresent(FragmentManager::popBackStack);
        // On TV a RowsDataUpdatedEvent is posted to the default EventBus even when no fragment
        // manager was available and nothing was popped.
        if (Common.isTV()) {
            EventBus.getDefault().post(new RowsDataUpdatedEvent());
        }
    }

    public void redirect(@Nullable String routeString) {
        RoutingManager.route(routeString);
    }

    public void redirectToNav(String routeString) {
        RoutingManager.routeToNav(routeString);
    }

    protected void openAsChild(Fragment fragment, @Nullable String title) {
        // Only a CODESMainActivity host can open child fragments; under any other host the call
        // does nothing.
        if (getActivity() instanceof CODESMainActivity) {
            ((CODESMainActivity)getActivity()).openAsChildFragment(fragment, title);
        }
    }

    protected void popBackStackInCurrentSection() {
        if (getActivity() instanceof CODESMainActivity) {
            ((CODESMainActivity)getActivity()).popBackStackInCurrentSection();
        }
    }
}
