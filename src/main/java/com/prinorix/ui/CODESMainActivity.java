/*
 * Runs the app's main screen: it picks a navigation strategy, builds its layout, and switches
 * between section fragments kept in content_layout under each section's title as their tag. Asset
 * screens stack in section_content, and full pages and playback sit in rootLayout. Connectivity
 * changes move the screen between online mode, which routes to the first section, and offline
 * mode, which shows an offline route or, on TV, an exit-only dialog. onResume attaches the routing
 * listener, checks connectivity, performs pending routes and registers the event bus and watch
 * receiver, and onPause undoes these. currentSection, offlineMode and connType are shared by
 * section switching, back handling and the connectivity checks.
 */
package com.prinorix.ui;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.TransitionDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresPermission;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.prinorix.R;
import com.prinorix.app.App;
import com.prinorix.app.Common;
import com.prinorix.entity.CODESContentObject;
import com.prinorix.entity.CODESObject;
import com.prinorix.entity.Show;
import com.prinorix.entity.Video;
import com.prinorix.event.ClearNotificationsEvent;
import com.prinorix.event.ConnectivityTypeChangedEvent;
import com.prinorix.event.ErrorNotificationEvent;
import com.prinorix.event.GlobalRadioButtonEvent;
import com.prinorix.event.MessageEvent;
import com.prinorix.event.ResetRowsEvent;
import com.prinorix.event.tv.RowsDataUpdatedEvent;
import com.prinorix.event.tv.UpdateToolBarEvent;
import com.prinorix.livedata.UserInfoLiveData;
import com.prinorix.manager.AnalyticsManager;
import com.prinorix.manager.ConfigurationManager;
import com.prinorix.manager.configuration.Constants;
import com.prinorix.manager.configuration.Section;
import com.prinorix.manager.configuration.Theme;
import com.prinorix.manager.messages.MessageManager;
import com.prinorix.manager.routing.RoutingManager;
import com.prinorix.network.ContentResponseContainer;
import com.prinorix.network.connection.ConnectionType;
import com.prinorix.network.exception.DataRequestException;
import com.prinorix.playback.PlaybackActivity;
import com.prinorix.playback.PlaybackFragment;
import com.prinorix.playback.VideoSizeFormat;
import com.prinorix.radio.RadioHolder;
import com.prinorix.radio.RadioManager;
import com.prinorix.tv.TVManager;
import com.prinorix.ui.assets.BaseAssetsFragment;
import com.prinorix.ui.assets.episode.BaseEpisodeAssetsFragment;
import com.prinorix.ui.assets.episode.EpisodeAssetsFragment;
import com.prinorix.ui.assets.episode.EpisodeAssetsTabletFragment;
import com.prinorix.ui.assets.episode.EpisodeAssetsWithDetailsFragment;
import com.prinorix.ui.assets.show.BaseShowAssetsFragment;
import com.prinorix.ui.assets.show.ShowAssetsFragment;
import com.prinorix.ui.assets.show.ShowAssetsTabletFragment;
import com.prinorix.ui.assets.show.ShowAssetsWithDetailsFragment;
import com.prinorix.ui.base.CODESBaseRootActivity;
import com.prinorix.ui.base.CODESSectionFragment;
import com.prinorix.ui.base.CODESTvSectionFragment;
import com.prinorix.ui.base.ToolBarListener;
import com.prinorix.ui.base.pager.BasePagerSectionFragment;
import com.prinorix.ui.base.pager.CODESPagerFragment;
import com.prinorix.ui.base.pager.CODESPagerSectionFragment;
import com.prinorix.ui.base.pager.CreateContentFragment;
import com.prinorix.ui.base.single.SectionPagerFragment;
import com.prinorix.ui.dialog.MessageFragment;
import com.prinorix.ui.navigation.CODESAppNavigation;
import com.prinorix.ui.navigation.DrawerNavStrategy;
import com.prinorix.ui.navigation.INavigationStrategy;
import com.prinorix.ui.navigation.SingleNavStrategy;
import com.prinorix.ui.navigation.TabNavStrategy;
import com.prinorix.ui.navigation.TvNavStrategy;
import com.prinorix.ui.nowplaying.NowPlayingEpisodeFragment;
import com.prinorix.ui.playlist.AddToPlaylistFragment;
import com.prinorix.ui.record.RecordingActivity;
import com.prinorix.ui.social.SearchSectionPageFragment;
import com.prinorix.ui.social.UserProfileFragment;
import com.prinorix.ui.tools.WebViewFragment;
import com.prinorix.ui.tools.account.ProfileFragment;
import com.prinorix.ui.tools.tv.TVMenuFragment;
import com.prinorix.ui.utils.animate.AnimateBgHelper;
import com.prinorix.utils.CODESViewUtils;
import com.prinorix.utils.DialogUtils;
import com.prinorix.utils.SharedPreffUtils;
import com.prinorix.utils.TimeUtils;
import com.prinorix.utils.Utils;
import com.prinorix.video.OldPlaybackActivity;
import com.prinorix.video.SmartWatchReceiver;
import com.prinorix.web.RequestHelper;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.mobileapptracker.MobileAppTracker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import timber.log.Timber;

/**
 * Also acts as the navigation strategy's section listener and as the watch receiver's action
 * listener.
 */
public class CODESMainActivity extends CODESBaseRootActivity implements INavigationStrategy.OnSectionChangeListener, SmartWatchReceiver.ActionListener {
    /**
     * Matched in onRequestPermissionsResult to tell the recording permission request apart from
     * any others.
     */
    private static final int REQUEST_CODE_RECORDING_PERMISSIONS = 12;
    protected boolean assetsShowDetails;
    @Nullable
    protected String hasOffersId;
    @Nullable
    protected String hasOffersKey;
    private MobileAppTracker mobileAppTracker = null;
    private AlertDialog offlineAlertDialog;
    private ConnectionType connType;
    /**
     * Starts true, so the first online report counts as leaving offline mode and routes to the
     * first section.
     */
    private boolean offlineMode = true;
    private CODESAppNavigation appNavigation;
    private AnimateBgHelper animBgHelper;
    private SmartWatchReceiver smartWatchReceiver;
    /**
     * Set by onResetAllSections so that the next reselect of a section runs a full selection and
     * rebuilds the removed fragment.
     */
    private boolean forceSelection = false;
    /**
     * Set by onResetAllSections and used once in onResume, which rebuilds the navigation UI.
     */
    private boolean needResetTabs = false;
    /**
     * True only when the routing stack was empty at creation; onResume clears it after the first
     * message check.
     */
    private boolean checkMessagesAtLaunch;
    /**
     * Null until the first section is selected; its title is the tag used to find the live section
     * fragment.
     */
    private Section currentSection;
    /**
     * Cleared in onDestroy, which is why every caller checks it for null first.
     */
    @Nullable private MainRoutingListener mainRoutingListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mainRoutingListener = new MainRoutingListener();
        // The constants and theme values are read before the initialization check below, so they
        // are set even when the activity finishes at once.
        String facebookAppId = constants.map(Constants::getFacebookAppId).orElse(null);
        hasOffersId = constants.map(Constants::getHasOffersId).orElse(null);
        hasOffersKey = constants.map(Constants::getHasOffersKey).orElse(null);
        assetsShowDetails = theme.map(Theme::isAssetsShowDetails).orElse(false);

        SharedPreffUtils.resetLastRefreshTime();

        // An uninitialized app goes back to the splash screen, and the early return leaves
        // appNavigation null, which is why the menu and drawer methods check it.
        if (!App.getInstance().isInitialized()) {
            Timber.w("preventing start of un-initialized app");
            SplashActivity.startSplashActivity(this);
            finish();
            return;
        }

        // The strategy chooses the main layout, so it must exist before setContentView, and
        // setUpUI needs the views that call creates.
        appNavigation = new CODESAppNavigation(getNavStrategy());
        setRequestedOrientation(Common.isLandscapeOrientation()
                ? ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
                : ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        setContentView(appNavigation.getMainLayoutResId());
        appNavigation.setUpUI(this, this);

        // Looks up views from the layout, so it must run after setContentView.
        initAnimHelper();
        initMobileAppTracker();
        // UNDEFINED makes the first checkConnectivity in onResume differ from any concrete type
        // and forces a first online or offline decision.
        connType = ConnectionType.UNDEFINED;
        offlineMode = true;
        checkUpdate();

        // The global radio icon opens the now-playing screen through the routing listener.
        findViewById(R.id.global_radio_icon).setOnClickListener(view -> { if (mainRoutingListener != null) mainRoutingListener.onRouteToNowPlaying(); });
        smartWatchReceiver = new SmartWatchReceiver();

        if (!TextUtils.isEmpty(facebookAppId)) {
            FacebookSdk.setApplicationId(facebookAppId);
        }
        if ("APP_STRUCTURE_MENU".equals("APP_STRUCTURE_SINGLE")) {
            setUpSingleContainer();
        }

        // Captured here because routes performed later in onResume fill the routing stack.
        checkMessagesAtLaunch = RoutingManager.isEmptyStack();
    }

    /**
     * The tracker is created only when an offers id is configured, and it is marked as an existing
     * user on any launch after the first.
     */
    private void initMobileAppTracker() {
        if (!TextUtils.isEmpty(hasOffersId)) {
            Timber.tag("MAT").d("ENABLE MAT FOR BUNDLE ID: %s", getPackageName());
            mobileAppTracker = MobileAppTracker.init(getApplicationContext(), hasOffersId, hasOffersKey);

            if (!SharedPreffUtils.isFirstLaunch()) {
                mobileAppTracker.setExistingUser(true);
            }
        }
    }

    /**
     * The icon image is set on the calling thread, but visibility is posted to the UI thread; on
     * TV the icon stays gone even when show is true.
     */
    void showGlobalRadioButton(boolean show) {
        Timber.d("showGlobalRadioButton: %s", show);
        if (show && RadioHolder.getStreamManager() != null) {
            CODESViewUtils.setImage((ImageView) findViewById(R.id.global_radio_icon), RadioHolder.getStreamManager().getGlobalRadioIconImage());
        }
        runOnUiThread(() -> {
            try {
                CODESViewUtils.setVisibility(findViewById(R.id.global_radio_icon), show && !Common.isTV() ? View.VISIBLE : View.GONE);
            } catch (NullPointerException ignored) {
            }
        });

        // Only a RadioManager stream has a service receiver, and it is registered while the button
        // shows and unregistered while it is hidden.
        if (RadioHolder.getStreamManager() != null && RadioHolder.getStreamManager() instanceof RadioManager) {
            if (show) {
                ((RadioManager) RadioHolder.getStreamManager()).registerServiceReceiver(this);
            } else {
                ((RadioManager) RadioHolder.getStreamManager()).unregisterServiceReceiver(this);
            }
        }
    }

    /**
     * Like the other main-thread subscribers here, it receives events only between onResume and
     * onPause, while the activity is registered.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGlobalRadioButtonRefresh(GlobalRadioButtonEvent event) {
        showGlobalRadioButton(event.isShow());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onShowErrorDialog(ErrorNotificationEvent event) {
        DialogUtils.showAlert(this, event.getTitle(), event.getMessage());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUpdateToolBar(UpdateToolBarEvent event) {
        updateSectionToolbar();
    }

    /**
     * The switch value is the literal menu structure, so the drawer strategy is the one returned.
     */
    private static INavigationStrategy getNavStrategy() {
        switch ("APP_STRUCTURE_MENU") {
            case "APP_STRUCTURE_TV":
                return new TvNavStrategy();
            case "APP_STRUCTURE_MENU":
                return new DrawerNavStrategy();
            case "APP_STRUCTURE_SINGLE":
                return new SingleNavStrategy();
            case "APP_STRUCTURE_TABBED":
            default:
                return new TabNavStrategy();
        }
    }

    /**
     * Collects the TransitionDrawables that the background helper animates together: the app
     * background, but only when the theme gives a URL, then the toolbar and the tab bar when those
     * views exist.
     */
    private void initAnimHelper() {
        View view = findViewById(R.id.background_first_layer);
        animBgHelper = new AnimateBgHelper();
        List<TransitionDrawable> transitionDrawables = new LinkedList<>();
        String url = theme.map(theme -> theme.getAppBackground(getApplicationContext())).orElse(null);
        if (!TextUtils.isEmpty(url)) {
            Utils.setBackground(this, view, url);
            // The cast needs Utils.setBackground to have left a TransitionDrawable on the view;
            // any other drawable throws ClassCastException.
            transitionDrawables.add((TransitionDrawable) view.getBackground());
        }
        if (findViewById(R.id.codes_tool_bar) != null) {
            transitionDrawables.add((TransitionDrawable) findViewById(R.id.codes_tool_bar).getBackground());
        }
        if (findViewById(R.id.tabBarBg) != null) {
            transitionDrawables.add((TransitionDrawable) findViewById(R.id.tabBarBg).getBackground());
        }
        animBgHelper.setDrawables(transitionDrawables);
    }

    /**
     * Releases the stream without the flag used in openEpisode, disconnects the connect SDK when
     * the stream is a TVManager, stops network and image loading, and empties the routing stack so
     * no route outlives the activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (RadioHolder.getStreamManager() != null) {
            RadioHolder.getStreamManager().dispose(false);

            if (RadioHolder.getStreamManager() instanceof TVManager)
                App.graph().connectSDKManager().disconnect();
        }
        RequestHelper.stop();
        App.graph().imageManager().stop();
        RoutingManager.clearStack();
        mainRoutingListener = null;
    }

    @Override
    public void onContentChanged() {
        super.onContentChanged();
        AnalyticsManager.onPageView();
    }

    /**
     * Notification setup runs only on the first start after the app was opened while online, and
     * the flag is cleared so later starts skip it.
     */
    @Override
    protected void onStart() {
        super.onStart();
        AnalyticsManager.onStartSession(this);
        HashMap<String, String> props = new HashMap<>();
        props.put("User State", UserInfoLiveData.getUserState());
        props.put("Partner", "Android");
        AnalyticsManager.logEvent(R.string.event_session_start, props);


        if (App.getInstance().appWasOpened && RequestHelper.isOnline()) {
            setupNotifications();
        }

        App.getInstance().appWasOpened = false;
    }

    @Override
    protected void onStop() {
        super.onStop();
        AnalyticsManager.onEndSession(this);

    }

    /**
     * The routing listener is attached first, so the section resets and routes below can reach
     * this activity.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (mainRoutingListener != null) mainRoutingListener.attach(this);
        resetTabsIfNeed();
        refreshMenu();
        updateSectionToolbar();

        resumeMobileAppTrackerSession();

        AppEventsLogger.activateApp(this);
        // Registered here and unregistered in onPause, so watch actions reach the activity only
        // while it is in front.
        smartWatchReceiver.register(this, this);
        App.getInstance().setShouldJumpAll(true);

        // Before the pending routes, so that a routed section comes after the first section that
        // going online selects.
        checkConnectivity();
        if (RequestHelper.isOnline()) {
            RoutingManager.performRoute();
        }
        // The guard keeps a second registration from throwing when the activity is already
        // registered.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // When data needs a refresh, the splash screen reloads it and the launch message check
        // waits, since checkMessagesAtLaunch stays true.
        if (SharedPreffUtils.checkIsNeedRefreshData()) {
            SharedPreffUtils.resetLastRefreshTime();
            SplashActivity.startSplashActivity(this);
        } else if (checkMessagesAtLaunch) {
            checkMessagesAtLaunch = false;
            MessageManager.getInstance().checkMessages();
        }
    }

    /**
     * Rebuilds the navigation UI after onResetAllSections removed the section fragments, then
     * routes to the first section so one is shown again.
     */
    private void resetTabsIfNeed() {
        if (needResetTabs) {
            needResetTabs = false;
            appNavigation.setUpUI(this, this);
            if (mainRoutingListener != null) mainRoutingListener.onRouteToSection(0);
        }
    }

    private void resumeMobileAppTrackerSession() {
        if (!TextUtils.isEmpty(hasOffersId)) {
            if (mobileAppTracker != null) {
                mobileAppTracker.setReferralSources(this);
                mobileAppTracker.measureSession();
            }
        }
    }

    /**
     * onConnectivityChanged runs before connType is updated, so goToOnline and goToOffline still
     * see the old type. For example, paused on WIFI and resumed OFFLINE, the types differ and
     * goToOffline runs.
     */
    private void checkConnectivity() {
        Timber.i("checking connectivity...");
        ConnectionType ct = App.graph().connectivityMonitor().getCurrentConnection();
        if (ct != connType) {
            onConnectivityChanged(ct);
            connType = ct;
        }
    }

    /**
     * Opens the first item of the jump content as a Video; a DataRequestException from getData is
     * only logged.
     */
    private void onJumpContentLoaded(ContentResponseContainer<CODESContentObject> container) {
        try {
            container.getData()
                    .getFirstItem()
                    .ifPresent(item -> this.openVideo((Video) item));
        } catch (DataRequestException e) {
            Timber.e(e);
        }
    }

    /**
     * The jump request passes only nulls and a callback, and the loaded video goes straight to
     * openVideo without the checks that openEpisode makes.
     */
    void jumpVideo(boolean fromWatch) {
        AnalyticsManager.logEvent(R.string.event_selected_jump);
        App.graph()
                .apiClient()
                .getContentForJump(null,null, null, null, this::onJumpContentLoaded);
    }

    /**
     * An open assets screen is popped first, so the new section is not left under it.
     */
    public void goToSection(@NonNull Section section) {
        removeAssetsIsNeed();
        appNavigation.goToSection(section);
    }

    public void goToGroup(@NonNull Section section, int group) {
        removeAssetsIsNeed();
        appNavigation.goToGroup(section, group);
    }

    /**
     * A position past the end of the section list is ignored; the section's child stack is cleared
     * before its group is opened.
     */
    void goToGroup(int position, int id){

        List<Section> sectionList = ConfigurationManager.getSections();
        if (sectionList.size()>position){
           Section section = sectionList.get(position);
            clearChildsInSection(section);
            goToGroup(section,id);

        }


    }
    /**
     * A null name with the inclusive flag pops every child entry at once, before this returns.
     */
    public  void clearChildsInSection(Section section){

        if(section.getTitle()!=null){
            Fragment fragment = getSupportFragmentManager().findFragmentByTag(section.getTitle());
            if (fragment != null)
                fragment.getChildFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }


    }



    /**
     * Matches the section key from getSection, ignoring case, and opens each section that matches;
     * an empty name is only logged.
     */
    public void goToSection(String name) {
        if (TextUtils.isEmpty(name)) {
            Timber.w("Can't open section with name %1$s", name);
            return;
        }

        for (Section section : ConfigurationManager.getSections()) {
            if (name.equalsIgnoreCase(section.getSection())) {
                goToSection(section);
            }
        }
    }

    /**
     * Mirrors onResume. The connection is stored here, so checkConnectivity in the next onResume
     * notices a change made while paused.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (mainRoutingListener != null) mainRoutingListener.detach();
        smartWatchReceiver.unregister(this);
        App.getInstance().setShouldJumpAll(false);
        AppEventsLogger.deactivateApp(this);
        EventBus.getDefault().unregister(this);
        connType = App.graph().connectivityMonitor().getCurrentConnection();
    }

    @Override
    public void refreshMenu() {
        if (appNavigation != null) {
            appNavigation.refreshMenu();
        }
    }

    @Override
    public void lockDrawer() {
        if (appNavigation != null) {
            appNavigation.lockDrawer();
        }
    }

    @Override
    public void unlockDrawer() {
        if (appNavigation != null) {
            appNavigation.unLockDrawer();
        }
    }

    /**
     * A blocked episode shows the parental alert. Otherwise a RadioManager stream is disposed and
     * the live window is checked, then the episode plays on the connected TV screen or locally.
     */
    void openEpisode(Video episode) {

        AnalyticsManager.logSelectContentEvent(R.string.event_play_video, episode);
        if (!Common.isAllowedByParentControl(episode)) {
            DialogUtils.showParentalControlsAlert(this, 0);
        } else {
            showGlobalRadioButton(false);
            if(RadioHolder.getStreamManager() != null) {
                if (RadioHolder.getStreamManager() instanceof RadioManager) {

                    RadioHolder.getStreamManager().dispose(true);

                }
            }

            if (episode.isLive()) {
                // Seconds since the epoch, the same scale as the live start and end values
                // compared below.
                int currentTimeStamp = (int) (System.currentTimeMillis() / 1000L);
                // This reads as before start, or after an end that is set, since && binds tighter
                // than ||. With start 1000, end 2000 and now 2500 it is blocked; with end -1 it is
                // never blocked for being late.
                if ((currentTimeStamp < episode.getLiveStartDate()) || (currentTimeStamp > episode.getLiveEndDate()) && (episode.getLiveEndDate() >= 0)) {

                    String message = "";

                    // A value of -1 means that bound is unset. With start 1000 and end -1 at now
                    // 500, the "after" message is chosen; with start -1 and end 2000 at now 2500,
                    // the ended message is chosen.
                    if (episode.getLiveStartDate() > -1 && episode.getLiveEndDate() > -1) {
                        message = "Live stream is available between:\n" + TimeUtils.getLongDateString(episode.getLiveStartDate())+"\n"+ TimeUtils.getLongDateString(episode.getLiveEndDate());
                    } else if (episode.getLiveStartDate() > -1) {
                        message =  "Live stream is available after:\n"+ TimeUtils.getLongDateString(episode.getLiveStartDate());


                    } else if (episode.getLiveEndDate() > -1) {
                        message = "Live stream event has ended";
                    }

                    DialogUtils.showAlert(this, R.string.hey,message);

                    return;
                }
            }

            // When a TV screen is connected, the now-playing page replaces the content instead of
            // local playback.
            if (App.graph().connectSDKManager().isConnected()) {
                Timber.d("connect sdk connected");

                replaceFragment(NowPlayingEpisodeFragment.newInstance(episode), true,null);
            } else openVideo(episode);
        }

    }

    /**
     * With rotation enabled, any episode assets screen is popped and an old PlaybackFragment is
     * removed before a compact one is added over rootLayout. Otherwise an activity is picked:
     * aspect 0.56 on a portrait device opens portrait, 1.78 on a phone opens landscape, and a 360
     * video or TV uses the old player.
     */
    private void openVideo(Video episode) {


        if(Common.isEnabledVideoRotation(episode)) {
            if (getSupportFragmentManager().findFragmentById(R.id.section_content) instanceof BaseEpisodeAssetsFragment) {
                getSupportFragmentManager().popBackStackImmediate();
            }
            // Keeps a single PlaybackFragment, since the tag lookup would find only one of two.
            removeFragmentIsExist("PlaybackFragment");
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.rootLayout, PlaybackFragment.newInstance(episode,VideoSizeFormat.COMPACT), "PlaybackFragment")
                    .commitAllowingStateLoss();
        }else {
            if (!(episode.getAspectRatio() > 1) && !Common.isLandscapeOrientation()) {
                Timber.d("open portrait video");
                PlaybackActivity.startPortraitWith(this, episode);
            } else if (!Common.isTV() && !episode.is360Video()) {
                PlaybackActivity.startLandscapeWith(this, episode);
            } else {
                OldPlaybackActivity.startActivity(this, episode);
            }
        }
    }


    /**
     * Each message event shows a new MessageFragment dialog.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void showMessageDialog(MessageEvent messageEvent) {
        MessageFragment.newInstance(messageEvent.getMessage())
                .show(getSupportFragmentManager(), "MessageFragment");
    }

    @Override
    @SuppressLint("RestrictedApi")
    public void updateSectionToolbar() {
        // Only fragments held directly by the activity manager are told to update; nested child
        // fragments are not reached here.
        if (getSupportFragmentManager().getFragments() != null) {
            for (Fragment f : getSupportFragmentManager().getFragments()) {
                if (f instanceof ToolBarListener) ((ToolBarListener) f).onUpdateToolBar();
            }
        }
    }

    void openEpisodeAssetFragment(Video video) {
        if (video == null) return;
        Timber.d("openEpisodeAssetFragment");
        if (!Common.isAllowedByParentControl(video)) {
            DialogUtils.showParentalControlsAlert(this, 0);
        } else {
            // Landscape devices get the tablet layout, otherwise the theme's details flag picks
            // between the detailed and plain layouts.
            BaseEpisodeAssetsFragment fragment =
                    Common.isLandscapeOrientation() ? EpisodeAssetsTabletFragment.newInstance(video) :
                            assetsShowDetails ? EpisodeAssetsWithDetailsFragment.newInstance(video) : EpisodeAssetsFragment.newInstance(video);

            // Pops any open assets screen, so asset screens do not pile up in section_content.
            removeAssetsIsNeed();
            show(fragment, true, "BaseAssetsFragment");

        // The redirect flag is cleared before playing, so it starts playback once, over the assets
        // screen just shown.
        if (video.getIsPostVideoRedirect() != null && video.getIsPostVideoRedirect()) {
            video.setIsPostVideoRedirect(false);
            openEpisode(video);

        }
        }

    }

    /**
     * Replaces the rootLayout content and names the back stack entry, so Back returns to the
     * previous content.
     */
    public void openAddToPlayListScreen(CODESObject object) {
        AddToPlaylistFragment dialog = AddToPlaylistFragment.newInstance(object);
        removeAssetsIsNeed();
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.setCustomAnimations(R.anim.abc_fade_in, R.anim.abc_fade_out);
        ft.replace(R.id.rootLayout, dialog, "addToPlayList");
        ft.addToBackStack("addToPlayList");
        ft.commit();
    }

    /**
     * The tag is also the back stack name. commit throws IllegalStateException after the state is
     * saved, and that case is only logged, so the fragment is not shown.
     */
    private void show(@NonNull Fragment fragment, boolean animated, String tag) {
        if (findViewById(R.id.section_content) != null) {
            try {
                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                if (animated) {
                    ft.setCustomAnimations(R.anim.abc_fade_in, R.anim.abc_fade_out);
                }
                ft.add(R.id.section_content, fragment, tag);
                ft.addToBackStack(tag);
                ft.commit();
            } catch (IllegalStateException e) {
                Timber.e("Unable to show CODESMainActivity");
            }
        } else {
            Timber.w("R.id.section_content is null");
        }
    }

    /**
     * The section fragment's root view gets a generated id when it has none (-1 is View.NO_ID), so
     * its child manager can add into it. The child back stack entry is what onBackPressed pops.
     */
    public void openAsChildFragment(Fragment fragment, @Nullable String tag) {
        if (currentSection != null && currentSection.getTitle() != null) {
            // A section added just before has its view only once its transaction has run.
            getSupportFragmentManager().executePendingTransactions();
            Fragment sectionFragment = getSupportFragmentManager().findFragmentByTag(currentSection.getTitle());
            if (sectionFragment != null && sectionFragment.getView()!=null) {
                if(sectionFragment.getView().getId()==-1)
                    sectionFragment.getView().setId(View.generateViewId());
                sectionFragment.getChildFragmentManager()
                        .beginTransaction()
                        .add(sectionFragment.getView().getId(), fragment, tag)
                        .addToBackStack(null)
                        .commit();
            }
        }
    }


    boolean isOpenedAssets() {
        return getSupportFragmentManager().findFragmentById(R.id.section_content) instanceof BaseAssetsFragment;
    }

    /**
     * popBackStack is asynchronous, so until pending transactions run, the assets fragment is
     * still found and a second call would pop again.
     */
    boolean removeAssetsIsNeed() {
        if (getSupportFragmentManager().findFragmentById(R.id.section_content) instanceof BaseAssetsFragment) {
            getSupportFragmentManager().popBackStack();
            return true;
        }
        return false;
    }

    /**
     * Removes with commitAllowingStateLoss, so it also works after the state is saved; returns
     * whether a fragment was found.
     */
    private boolean removeFragmentIsExist(String tag) {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(tag);
        if (fragment != null) {
            getSupportFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
            return true;
        }
        return false;
    }

    /**
     * No thread mode is set, so this runs on the thread that posted the event.
     */
    @Subscribe
    public void onConnectivityChanged(ConnectivityTypeChangedEvent connectivityTypeChangedEvent) {
        onConnectivityChanged(connectivityTypeChangedEvent.getCurrentConnection());
    }

    /**
     * Any type other than OFFLINE, UNDEFINED included, counts as online.
     */
    private void onConnectivityChanged(ConnectionType ct) {
        if (ct != ConnectionType.OFFLINE) {
            goToOnline();
        } else {
            goToOffline();
        }
    }

    /**
     * The section switch runs only when leaving offline mode or on the first check, so
     * online-to-online changes such as WIFI to mobile do not reset the screen. Any offline dialog
     * is cancelled every time.
     */
    private void goToOnline() {
        if (offlineMode || connType == ConnectionType.UNDEFINED) {
            Timber.d("Online");
            offlineMode = false;
            Fragment offlineFragment = getSupportFragmentManager().findFragmentByTag("offline");
            if (offlineFragment != null) {
                getSupportFragmentManager().beginTransaction().remove(offlineFragment).commitAllowingStateLoss();
            }

            // Removing the offline page leaves no content, so the first section is selected.
            if (mainRoutingListener != null) mainRoutingListener.onRouteToSection(0);
        }
        if (offlineAlertDialog != null) {
            offlineAlertDialog.cancel();
            offlineAlertDialog = null;
        }
    }

    /**
     * On TV the dialog cannot be dismissed and its only button exits the process, so it is kept to
     * be cancelled when the connection returns. Other devices route to the offline page and show
     * an alert.
     */
    private void goToOffline() {
        if (!offlineMode || connType == ConnectionType.UNDEFINED) {
            Timber.d("Offline");
            offlineMode = true;

            if (Common.isTV()) {
                AlertDialog.Builder ad = new AlertDialog.Builder(this);
                ad.setTitle(R.string.offline);
                ad.setMessage(R.string.offline_tv);
                ad.setPositiveButton(R.string.exit, (di, i) -> System.exit(0));
                ad.setCancelable(false);
                offlineAlertDialog = ad.create();
                offlineAlertDialog.show();
            } else {
                RoutingManager.routeToNav("offline");
                DialogUtils.showAlert(this, R.string.whoops_offline, R.string.check_connection);

            }
        }
    }

    @Override
    public void replaceFragment(@Nullable Fragment fragment, boolean addToBackStack, @Nullable String tag) {
        if (fragment != null) {
            // An open assets screen sits over rootLayout, so it is removed before the content is
            // replaced.
            removeAssetsIsNeed();
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.replace(R.id.rootLayout, fragment, tag);
            if (addToBackStack) {
                ft.addToBackStack(null);
            }
            ft.commitAllowingStateLoss();
        }
    }

    /**
     * Unlike replaceFragment, this stacks the page on rootLayout without popping an open assets
     * screen.
     */
    @Override
    public void addFragment(@Nullable Fragment fragment, boolean addToBackStack, @Nullable String tag) {
        if (fragment != null) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.add(R.id.rootLayout, fragment, tag);
            if (addToBackStack) {
                ft.addToBackStack(null);
            }
            ft.commitAllowingStateLoss();
        }
    }

    /**
     * The flag passed to the profile page is true exactly when no user is logged in.
     */
    public void openProfile() {
        AnalyticsManager.logEvent(R.string.event_selected_profile);
        if (UserInfoLiveData.isLoggedIn()) {
            replaceFragment(ProfileFragment.newInstance(false),true,  null);
        } else {
            replaceFragment(ProfileFragment.newInstance(true),true,  null);
        }
    }

    @RequiresPermission(allOf = {
            Manifest.permission.CAMERA,
            Manifest.permission.RECORD_AUDIO
    })
    private void openRecordScreen() {
        AnalyticsManager.logEvent(R.string.event_launch_record);
        startActivity(new Intent(this, RecordingActivity.class));
    }

    /**
     * Requests only the permissions not yet granted; for example, with camera granted and audio
     * not, a one-element array is sent. When both are granted the screen opens at once.
     */
    void checkRecordingPermissions() {
        List<String> permissions = new ArrayList<>();
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            permissions.add(Manifest.permission.CAMERA);
        }
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            permissions.add(Manifest.permission.RECORD_AUDIO);
        }

        if (!permissions.isEmpty()) {
            String[] requestPermissions = new String[permissions.size()];
            ActivityCompat.requestPermissions(this, permissions.toArray(requestPermissions), REQUEST_CODE_RECORDING_PERMISSIONS);
        } else {
            openRecordScreen();
        }
    }

    @Override
    @SuppressLint("MissingPermission")
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A single denied result is enough to show the denial message instead of opening the
        // record screen.
        if (requestCode == REQUEST_CODE_RECORDING_PERMISSIONS) {
            boolean granted = true;
            for (int gr : grantResults) {
                if (gr == PackageManager.PERMISSION_DENIED) {
                    granted = false;
                    break;
                }
            }
            if (!granted) {
                DialogUtils.showPermissionDeniedMessage(findViewById(R.id.rootLayout), R.string.snack_bar_permission_camera);
                Timber.w("Permission denied");
            } else {
                Timber.d("permissions granted");
                openRecordScreen();
            }
        }
    }

    /**
     * Hands the whole section list to a SectionPagerFragment in content_layout.
     */
    private void setUpSingleContainer() {
        getSupportFragmentManager().beginTransaction().replace(R.id.content_layout, SectionPagerFragment
                .newInstance((ArrayList<Section>) ConfigurationManager.getSections()))
                .commit();
    }

    /**
     * Each section fragment is removed by its title tag. The flags make onResume rebuild the tabs
     * and make the next reselect run a full selection, since the navigation may report the same
     * section as reselected.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onResetAllSections(ResetRowsEvent event) {
        for (Section section : ConfigurationManager.getSections()) {
            Fragment fragment = getSupportFragmentManager().findFragmentByTag(section.getTitle());
            if (fragment != null) {
                Timber.d("RemoveFragment: %s", fragment);
                getSupportFragmentManager()
                        .beginTransaction()
                        .remove(fragment)
                        .commit();
            }
        }

        needResetTabs = true;
        forceSelection = true;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void clearNotificationBadge(ClearNotificationsEvent event) {
        if (appNavigation != null) {
            appNavigation.clearNotificationBadge();
        }
    }

    /**
     * Messages for the section key load first. A section with a link only routes and leaves
     * currentSection unchanged. Otherwise the previous section is hidden, not removed, so its
     * state survives, and the new one is shown or created under its title tag.
     */
    @Override
    public void onSectionSelected(@NonNull Section section, int position) {
        if (MessageManager.getInstance().shouldShowMessageForContext(section.getSection()))
            MessageManager.getInstance().loadMessages(section.getSection());

        // "-" stands in when no section was shown yet, so the lookup below finds no fragment to
        // hide unless one uses that tag.
        String previousSectionTag = currentSection != null ? currentSection.getTitle() : "-";
        if (TextUtils.isEmpty(section.getLink())) {
            if ("APP_STRUCTURE_MENU".equals("APP_STRUCTURE_SINGLE")) return;
            // The whole activity back stack is cleared, so no page opened over the content stays
            // over the section, and the section shows its own toolbar.
            getSupportFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);

            // A section added just before is found only once its transaction has run.
            getSupportFragmentManager().executePendingTransactions();
            Fragment removeFragment = getSupportFragmentManager().findFragmentByTag(previousSectionTag);
            Fragment showFragment = getSupportFragmentManager().findFragmentByTag(section.getTitle());
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            Timber.i("new section fragment loading: %s", section.getTitle());
            if (removeFragment != null) {
                Timber.i("hiding %s", removeFragment);
                ft.hide(removeFragment);
            }
            if (showFragment != null) {
                Timber.i("showing %s", showFragment);
                // A kept pager section is moved to the requested page before it is shown again.
                if (showFragment instanceof BasePagerSectionFragment) {
                    ((BasePagerSectionFragment) showFragment).setUpPage(position);
                }

                ft.show(showFragment);
            } else {
                Fragment fragment = initFragmentForSection(section, position);
                Timber.i("creating and adding new fragment for section %1$s: %2$s", section.getTitle(), fragment);
                ft.add(R.id.content_layout, fragment, section.getTitle());
            }
            ft.commit();
            currentSection = section;
            // Runs at once, so the section is created before a page that a route opens after it,
            // and counts no entry of that page when it picks Menu or Back.
            getSupportFragmentManager().executePendingTransactions();

        } else {
            RoutingManager.route(section.getLink());
        }
    }

    /**
     * TV gets the TV section fragment. Column style, or a DEBUG_COLUMN above zero, on a portrait
     * non-TV device picks a fragment by section key, and all else gets the plain one. For example,
     * key "search" in columns style gives the search page on a portrait phone but the plain
     * fragment in landscape.
     */
    private Fragment initFragmentForSection(@NonNull Section section, int position) {
        if (Common.isTV()) {

            return CODESTvSectionFragment.newInstance(section);

        }else if ((Common.DEBUG_COLUMN > 0  || "columns".equalsIgnoreCase(section.getItemsStyle())) &&

                !Common.isTV() && !Common.isLandscapeOrientation()) {


            switch (section.getSection()) {
                case "user":
                    return UserProfileFragment.newInstance(section,position);
                case "search":
                    return SearchSectionPageFragment.newInstance(section,position);
                case "post":
                    return CreateContentFragment.newInstance(section);
                default:
                    return CODESPagerSectionFragment.newInstance(section,position);
            }
        }else{
            return CODESSectionFragment.newInstance(section);
        }



    }

    /**
     * The pop is asynchronous, and it is done only for an added fragment, since a child manager of
     * a detached fragment cannot pop.
     */
    public void clearBackStackInCurrentSection() {
        if (currentSection != null && currentSection.getTitle() != null) {

            Fragment currentFragment = getSupportFragmentManager().findFragmentByTag(currentSection.getTitle());

            if (currentFragment != null && currentFragment.isAdded()) {
                currentFragment.getChildFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            }
        }
    }

    public void popBackStackInCurrentSection() {
        if (currentSection != null && currentSection.getTitle() != null) {
            Fragment currentFragment = getSupportFragmentManager().findFragmentByTag(currentSection.getTitle());
            if (currentFragment != null) {
                currentFragment.getChildFragmentManager().popBackStack();
            }
        }
    }

    /**
     * Falls back to the activity back stack when the section's child stack is empty. For example,
     * 0 child entries and 2 activity entries give 2.
     */
    public int countChildInCurrentSection() {
        int size = 0;

        if (currentSection != null && currentSection.getTitle() != null) {

            Fragment currentFragment = getSupportFragmentManager().findFragmentByTag(currentSection.getTitle());
            if (currentFragment != null) {
                size = currentFragment.getChildFragmentManager().getBackStackEntryCount();
            }
        }

        if (size == 0) size = getSupportFragmentManager().getBackStackEntryCount();

        return size;
    }


    /**
     * Back goes through the layers in order: TV menu on an empty stack, then an open drawer,
     * playback, a visible web view, one child entry of the current section, and finally the
     * default handling.
     */
    @Override
    public void onBackPressed() {
        if (Common.isTV() && getSupportFragmentManager().getBackStackEntryCount() == 0 && mainRoutingListener != null) {
            mainRoutingListener.onRouteToMenu();
            return;
        }
        if (appNavigation.tryCloseDriver()) {
            return;
        }
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.rootLayout);
        // Playback over rootLayout is cancelled instead of popped, and nothing else handles this
        // press.
        if (fragment instanceof PlaybackFragment) {

                ((PlaybackFragment) fragment).cancel();

        } else {
            Fragment f = getSupportFragmentManager().findFragmentByTag("WebViewFragment");
            if (f != null && f.isVisible()) {
                ((WebViewFragment) f).onBackPressed();
                return;
            }
            if (currentSection != null && currentSection.getTitle() != null) {
                Fragment currentFragment = getSupportFragmentManager().findFragmentByTag(currentSection.getTitle());

                if (currentFragment != null && currentFragment.getChildFragmentManager().getBackStackEntryCount() > 0) {
                    currentFragment.getChildFragmentManager().popBackStack();
                    return;
                }
            }
            super.onBackPressed();
            // After the default pop, a TV stack of one entry shows the menu again if it was
            // hidden, and an empty TV stack posts an event so the rows reload.
            if (Common.isTV() && getSupportFragmentManager().getBackStackEntryCount() == 1) {
                Fragment fragmentTv = getSupportFragmentManager().findFragmentByTag("TVMenuFragment");
                if (fragmentTv != null && fragmentTv.isHidden())
                    getSupportFragmentManager().beginTransaction().show(fragmentTv).commit();
            }
            if (Common.isTV() && getSupportFragmentManager().getBackStackEntryCount() == 0) {
                EventBus.getDefault().post(new RowsDataUpdatedEvent());
            }
        }
    }

    /**
     * A forced selection recreates the section removed by onResetAllSections; an
     * IllegalStateException from its transactions is ignored, so that reselect does nothing.
     */
    @Override
    public void onSectionReSelected(@NonNull Section section, int position) {
        if (forceSelection) {
            forceSelection = false;
            try {
                onSectionSelected(section, position);
            } catch (IllegalStateException ignored) {
            }
        } else {
            onReSelectedSection();

            // pop every entry of the activity back stack, so no page stays over the section
            if (getSupportFragmentManager().getBackStackEntryCount() > 0)
                getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
    }

    /**
     * Uses the count that falls back to the activity stack, so with only activity entries the
     * empty child clear runs and onSectionReSelected then pops those entries. With nothing
     * stacked, a first child pager scrolls to top or refreshes.
     */
    public void onReSelectedSection() {
        if(countChildInCurrentSection()>0){

            clearBackStackInCurrentSection();

        }else{
            if (currentSection != null && currentSection.getTitle() != null) {
                Fragment currentFragment = getSupportFragmentManager().findFragmentByTag(currentSection.getTitle());
                if (currentFragment != null && !currentFragment.getChildFragmentManager().getFragments().isEmpty()) {
                    Fragment withPager = currentFragment.getChildFragmentManager().getFragments().get(0);
                    if (withPager instanceof CODESPagerFragment) ((CODESPagerFragment) withPager).scrollCurrentPageToTopOrRefresh();
                }
            }
        }
    }

    /**
     * On TV the menu is added to section_content with a back stack entry the first time, shown
     * again when hidden, or replaced again when visible. Other devices open the drawer.
     */
    void openMenu() {
        if (Common.isTV()) {
            Fragment fragment = getSupportFragmentManager().findFragmentByTag("TVMenuFragment");
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            if (fragment == null) {
                ft.replace(R.id.section_content, new TVMenuFragment(), "TVMenuFragment");
                ft.addToBackStack(null);
            } else {
                if (fragment.isHidden()) ft.show(fragment);
                else ft.replace(R.id.section_content, fragment);
            }
            ft.commit();
        } else {
            if (appNavigation != null) appNavigation.openDrawer();
        }
    }

    /**
     * Stacks the fragment in content_layout over the section fragments, with an entry so Back
     * removes it.
     */
    void addToContentLayout(Fragment fragment) {
        getSupportFragmentManager().beginTransaction().add(R.id.content_layout, fragment).addToBackStack(null).commit();
    }

    void easterEgg() {
        if (animBgHelper != null) animBgHelper.easterEgg();
    }

    /**
     * A Show becomes the current show and, with a TV screen connected, is sent there as a show
     * command. This happens before the parental check, and only the assets screen depends on that
     * check.
     */
    public void openAssetFragment(CODESContentObject obj) {
        if (obj instanceof Show) {
            App.getInstance().setCurrentShow((Show) obj);
            if (App.graph().connectSDKManager().isConnected()) {
                App.graph().connectSDKManager().sendTVCommand("show://" + App.getInstance().getCurrentShow().getId());
            }
        }

        if (!Common.isAllowedByParentControl(obj)) {
            DialogUtils.showParentalControlsAlert(this, 0);
        } else {
            // Uses the same layout choice as openEpisodeAssetFragment, and pops any open assets
            // screen before adding the new one.
            BaseShowAssetsFragment fragment =
                    Common.isLandscapeOrientation() ? ShowAssetsTabletFragment.newInstance(obj, true, false) :
                            assetsShowDetails ? ShowAssetsWithDetailsFragment.newInstance(obj, true, false) : ShowAssetsFragment.newInstance(obj, true, false);
            removeAssetsIsNeed();
            show(fragment, true, "BaseAssetsFragment");
        }
    }

    @Override
    public void onSectionUnSelected(@NonNull Section section, int position) {
        //do nothing
    }

    @Override
    public void onWatchActionBackward() {

    }

    @Override
    public void onWatchActionForward() {

    }

    @Override
    public void onWatchActionExit() {

    }

    @Override
    public void onWatchActionPause() {

    }

    /**
     * A watch jump runs the same jump request as the app, with false passed as fromWatch.
     */
    @Override
    public void onWatchActionJump() {
        jumpVideo(false);

    }

    @Override
    public void onWatchActionPlay() {

    }

    @Override
    public void onWatchActionRewind() {

    }

    @Override
    public void onUpdateWatchVideoState() {

    }
}
