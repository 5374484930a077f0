/*
 * Shows a web page in an embedded WebView, with optional back, forward and refresh/stop controls
 * below it. The newInstance factories pack their options into arguments, and onCreate copies them
 * into fields. onViewCreated then wires the WebView and a client that drives the progress
 * indicator, the refresh icon and the toolbar title. onResume loads the URL, so it runs again each
 * time the fragment resumes. isLoading is written by the client and read by the refresh button to
 * choose between stopping and reloading.
 */
package com.prinorix.ui.tools;

import android.annotation.SuppressLint;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ImageViewCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.prinorix.R;
import com.prinorix.manager.configuration.Theme;
import com.prinorix.ui.base.rows.BaseToolsFragment;
import com.prinorix.utils.Utils;

public class WebViewFragment extends BaseToolsFragment implements View.OnClickListener {

    public static final String FRAGMENT_TAG = "WebViewFragment";

    protected static final String PARAM_TITLE_LOGO = "param_title_logo";
    protected static final String PARAM_USE_WHITEFONT = "is_use_white_font";
    protected static final String PARAM_URL = "param_url";
    protected static final String PARAM_TITLE = "param_title";
    protected static final String PARAM_SHOW_CONTROLS = "param_show_controls";
    protected static final String PARAM_HIDE_BACKGROUND = "param_hide_background";

    protected ImageView forwardView;
    protected ImageView backView;
    protected ImageView refreshView;
    protected WebView webView;
    protected View webControlLayout;

    private boolean isUseWhiteFont = false;
    private String url;
    private boolean showControls = false;
    private boolean isLoading = false;
    private String navBackground;
    private @ColorInt int navTint;
    private boolean isHideBackground = false;

    /**
     * Factory with a fixed title; the title is then kept and never replaced by the page's own
     * title.
     */
    public static WebViewFragment newInstance(@Nullable String url, @NonNull String title, boolean isUseWhiteFont, boolean showControls, boolean hideBackground) {
        Bundle arguments = new Bundle();
        arguments.putString(PARAM_URL, url);
        arguments.putString(PARAM_TITLE, title);
        arguments.putBoolean(PARAM_USE_WHITEFONT, isUseWhiteFont);
        arguments.putBoolean(PARAM_SHOW_CONTROLS, showControls);
        arguments.putBoolean(PARAM_HIDE_BACKGROUND, hideBackground);
        WebViewFragment fragment = new WebViewFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    /**
     * Factory without a title: PARAM_TITLE is absent, so onCreate reads null and onPageFinished
     * takes the title from the loaded page.
     */
    public static WebViewFragment newInstance(@Nullable String url, boolean isUseWhiteFont, boolean showControls, boolean hideBackground) {
        Bundle arguments = new Bundle();
        arguments.putString(PARAM_URL, url);
        arguments.putBoolean(PARAM_USE_WHITEFONT, isUseWhiteFont);
        arguments.putBoolean(PARAM_SHOW_CONTROLS, showControls);
        arguments.putBoolean(PARAM_HIDE_BACKGROUND, hideBackground);
        WebViewFragment fragment = new WebViewFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // theme is optional. Without it navBackground is null and navTint is transparent, so
        // initControls falls back to a plain black control bar.
        navBackground = theme.map(Theme::getNavBackground).orElse(null);
        navTint =theme.map(Theme::getNavTint).orElse(Color.TRANSPARENT);

        Bundle arguments = getArguments();
        if (arguments != null) {
            isUseWhiteFont = arguments.getBoolean(PARAM_USE_WHITEFONT);
            url = arguments.getString(PARAM_URL);
            // title is the inherited toolbar title field; a null or empty value here makes
            // onPageFinished fill it from the page.
            title = arguments.getString(PARAM_TITLE);
            showControls = arguments.getBoolean(PARAM_SHOW_CONTROLS);
            isHideBackground = arguments.getBoolean(PARAM_HIDE_BACKGROUND);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_web_view, container, false);
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The static backdrop is set on the root view so it can show through when isHideBackground
        // makes the WebView transparent.
        view.setBackgroundResource(R.drawable.static_back);
        updateToolBar(view);

        // extract web  view.
        webView = view.findViewById(R.id.webView);

        // enable javascript and DOM storage.
        webView.getSettings().setJavaScriptEnabled(true);
        // DOM storage is turned on together with JavaScript.
        webView.getSettings().setDomStorageEnabled(true);

        // track page loading state.
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // refreshView is assigned only by initControls, so it is touched only when
                // showControls is true.
                showProgress();
                if (showControls) {
                    isLoading = true;
                    refreshView.setImageResource(R.drawable.ic_close_black_24dp);
                }
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                hideProgress();
                if (showControls) {
                    isLoading = false;
                    refreshView.setImageResource(R.drawable.ic_replay_black_24dp);
                }
                // Fills an empty title once. If the page has a title, the logo is cleared;
                // otherwise the logo drawable is used. Once a non-empty title is set, later pages
                // leave it unchanged.
                if (TextUtils.isEmpty(title)) {
                    title = view.getTitle();
                    if (!TextUtils.isEmpty(title)) {
                        logoResId = 0;
                    } else {
                        logoResId = R.drawable.title;
                    }
                }
                // getView() is null once the fragment's view is gone, and then the toolbar update
                // is skipped.
                if (getView() != null) {
                    updateToolBar(getView());
                }
                if (isUseWhiteFont) {
                    // Injects a script that turns the page's body text white after every load. It
                    // relies on the JavaScript setting made above.
                    view.loadUrl("javascript:document.body.style.setProperty(\"color\", \"white\");");
                }
            }
        });

        if (isHideBackground) {
            // A value of 0 is fully transparent, which lets the fragment backdrop show behind the
            // page.
            webView.setBackgroundColor(0);
        }

        if (showControls) {
            initControls(view);
        }
    }

    /**
     * Runs only when showControls is true. Without it the control views stay null and have no
     * click listeners, which is why every use of refreshView is guarded by showControls.
     */
    private void initControls(View view) {

        backView = view.findViewById(R.id.backView);
        forwardView = view.findViewById(R.id.forwardView);
        refreshView = view.findViewById(R.id.refreshView);
        webControlLayout = view.findViewById(R.id.webControlLayout);
        webControlLayout.setVisibility(View.VISIBLE);

        backView.setOnClickListener(this);
        forwardView.setOnClickListener(this);
        refreshView.setOnClickListener(this);

        // A theme background string, applied through Utils, wins when present and a context is
        // available. Otherwise the bar is black and tinted with navTint.
        if(!TextUtils.isEmpty(navBackground) && getContext() != null)
            Utils.setBackground(getContext(), webControlLayout, navBackground);
        else {
            webControlLayout.setBackgroundColor(Color.BLACK);
            ViewCompat.setBackgroundTintList(webControlLayout, ColorStateList.valueOf(navTint));
        }

        // The local variable hides the inherited textColor int. All three icons are tinted with
        // that colour.
        ColorStateList textColor = ColorStateList.valueOf(this.textColor);
        ImageViewCompat.setImageTintList(backView, textColor);
        ImageViewCompat.setImageTintList(forwardView, textColor);
        ImageViewCompat.setImageTintList(refreshView, textColor);
    }

    @Override
    public void onPause() {
        super.onPause();
        // The WebView is paused and resumed together with the fragment.
        webView.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        webView.onResume();
        onLoadData();
    }

    /**
     * Steps back through the WebView history first. Only when there is no history left does it pop
     * the fragment back stack.
     */
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else if (getActivity() != null) {
            getActivity().getSupportFragmentManager().popBackStack();
        }
    }

    /**
     * Hook that subclasses can override to load something other than the argument URL, which
     * getUrl exposes.
     */
    protected void onLoadData() {
        webView.loadUrl(url);
    }

    protected final String getUrl() {
        return url;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // One button does two jobs: it stops a load in progress and reloads once the page has
            // finished.
            case R.id.refreshView:
                if (webView != null)
                    if (isLoading)
                        webView.stopLoading();
                    else
                        webView.reload();
                break;
            case R.id.forwardView:
                if (webView != null && webView.canGoForward())
                    webView.goForward();
                break;
            case R.id.backView:
                if (webView != null && webView.canGoBack())
                    webView.goBack();
                break;
        }
    }
}
