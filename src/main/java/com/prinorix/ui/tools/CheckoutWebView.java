/*
 * Hosts a checkout page in a web view and reacts to navigation inside the configured checkout
 * domain. onViewCreated installs a client that shows progress while pages load. When a checkout
 * URL contains "thank-you", the client marks the user premium, refreshes the app and menus, then
 * exits. Exiting checks poll submission and blanks the page; only when this fragment sits inside a
 * PlaybackFragment does it also complete the product offering cue and pop itself off the back
 * stack. onDetach blanks the page as well, so nothing keeps loading after the fragment leaves.
 */
package com.prinorix.ui.tools;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.prinorix.R;
import com.prinorix.app.App;
import com.prinorix.livedata.UserInfoLiveData;
import com.prinorix.manager.ContentManager;
import com.prinorix.manager.configuration.Constants;
import com.prinorix.playback.PlaybackFragment;
import com.prinorix.ui.base.CODESIRootActivity;
import com.prinorix.utils.DialogUtils;

import java8.util.Optional;

import timber.log.Timber;

public class CheckoutWebView extends WebViewFragment {

    /**
     * url may be null; the url, the title and a white-font flag go into the arguments under the
     * same string keys the sibling factories use.
     */
    public static CheckoutWebView newInstance(@Nullable String url, @NonNull String title) {
        Bundle bundle = new Bundle();
        bundle.putString("param_url", url);
        bundle.putString("param_title", title);
        bundle.putBoolean("is_use_white_font", true);
        CheckoutWebView browserFragment = new CheckoutWebView();
        browserFragment.setArguments(bundle);
        return browserFragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_web_view, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // The base setup runs first so webView is ready before its client is replaced.
        super.onViewCreated(view, savedInstanceState);
        webView.setWebViewClient(new WebViewClient() {
            @SuppressWarnings({"deprecation"})
            @Override
            public void onPageStarted(WebView wView, String url, Bitmap favicon) {
                showProgress();
                super.onPageStarted(wView, url, favicon);
            }

            @Override
            public void onLoadResource(WebView view, String url) {
                super.onLoadResource(view, url);
            }

            @Override
            public void onPageFinished(WebView view, final String url) {
                hideProgress();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Timber.d("url: %s", url);
                // constants is optional: with no constants, or a URL outside the checkout domain,
                // the whole check is false and the method just returns false so the view loads the
                // URL itself. Example: a checkout-domain URL containing thank-you takes the
                // success branch below.
                if (constants.map(Constants::getCheckoutDomain).map(url::contains).orElse(false)) {
                    view.loadUrl(url);

                    if (url.contains("thank-you")) {
                        DialogUtils.showAlert(getActivity(), R.string.successfully_upgraded);
                        UserInfoLiveData.setPremiumUser(true);
                        App.getInstance().refreshApp();
                        // The menu and toolbar are refreshed only when the host activity is a
                        // CODESIRootActivity; other hosts skip this step.
                        if (getActivity() instanceof CODESIRootActivity) {
                            ((CODESIRootActivity) getActivity()).refreshMenu();
                            ((CODESIRootActivity) getActivity()).updateSectionToolbar();
                        }
                        exit();
                    } else if (url.contains("close-view")) {
                        return false;
                    }
                }
                return false;
            }
        });
    }

    private void exit() {
        ContentManager.getInstance().checkPollSubmission();
        cancelWebView();
        resumeInterruptedVideo();
    }

    private void resumeInterruptedVideo() {
        // Does nothing unless the parent fragment is a PlaybackFragment; in that case the offering
        // cue is completed before this fragment pops itself.
        CheckoutWebView self = this;
        Optional.ofNullable(getParentFragment())
                .filter(fragment -> fragment instanceof PlaybackFragment)
                .map(fragment -> ((PlaybackFragment)fragment))
                .ifPresent(fragment -> {
                    fragment.completeProductOfferingCue();
                    self.popBackStackSafely();
                });
    }

    @Override
    public void onDetach() {
        super.onDetach();
        cancelWebView();
    }

    /**
     * Null-checked because onDetach can run when no web view was created; progress is hidden
     * either way.
     */
    private void cancelWebView() {
        if (webView != null) {
            webView.loadUrl("about:blank");
        }
        hideProgress();
    }

}
