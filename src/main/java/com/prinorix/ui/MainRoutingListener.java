/*
 * Turns each routing callback from BaseRoutingListener into an action on the hosting screen:
 * swapping or stacking fragments, starting activities or outside intents, or showing dialogs.
 * Configuration constants are read when the listener is built and cached in fields that several
 * routes check. Most routes reach the screen through getActivity, which gives a value only when
 * the host is a CODESMainActivity, so these routes do nothing for any other host. Some routes use
 * the raw activity field directly instead, so they also run on other hosts. Routes that carry only
 * an id first look the object up through the API client, then pass the result back to
 * RoutingManager.route.
 */
package com.prinorix.ui;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Pair;
import android.util.Patterns;
import android.widget.Toast;

import com.prinorix.R;
import com.prinorix.app.App;
import com.prinorix.app.Common;
import com.prinorix.entity.Book;
import com.prinorix.entity.CODESContentObject;
import com.prinorix.entity.CODESPlaylist;
import com.prinorix.entity.Collection;
import com.prinorix.entity.Game;
import com.prinorix.entity.RadioStation;
import com.prinorix.entity.RadioTrack;
import com.prinorix.entity.Show;
import com.prinorix.entity.UserInfo;
import com.prinorix.entity.Video;
import com.prinorix.entity.cues.Product;
import com.prinorix.entity.social.CODESCategory;
import com.prinorix.entity.social.Comment;
import com.prinorix.entity.social.HashTag;
import com.prinorix.entity.social.Image;
import com.prinorix.entity.social.Link;
import com.prinorix.entity.social.Post;
import com.prinorix.event.ResetRowsEvent;
import com.prinorix.livedata.RadioServiceLiveData;
import com.prinorix.livedata.UserInfoLiveData;
import com.prinorix.livedata.VideoServiceLiveData;
import com.prinorix.manager.AnalyticsManager;
import com.prinorix.manager.ConfigurationManager;
import com.prinorix.manager.configuration.Constants;
import com.prinorix.manager.configuration.Section;
import com.prinorix.manager.routing.BaseRoutingListener;
import com.prinorix.manager.routing.RoutingManager;
import com.prinorix.network.UriBuilder;
import com.prinorix.network.exception.DataRequestException;
import com.prinorix.radio.RadioHolder;
import com.prinorix.ui.base.pager.CreateContentFragment;
import com.prinorix.ui.books.BookActivity;
import com.prinorix.ui.game.GameActivity;
import com.prinorix.ui.nowplaying.NowPlayingEpisodeFragment;
import com.prinorix.ui.nowplaying.NowPlayingTrackFragment;
import com.prinorix.ui.search.SearchFragment;
import com.prinorix.ui.search.SearchSectionRowsFragment;
import com.prinorix.ui.social.CategoryFragment;
import com.prinorix.ui.social.CommentsFragment;
import com.prinorix.ui.social.HashTagFragment;
import com.prinorix.ui.social.LeaderBoardFragment;
import com.prinorix.ui.social.NotificationsFragment;
import com.prinorix.ui.social.PostItemFragment;
import com.prinorix.ui.social.SearchSectionPageFragment;
import com.prinorix.ui.social.ShareFragment;
import com.prinorix.ui.social.SpannableTextFragment;
import com.prinorix.ui.social.StatsFragment;
import com.prinorix.ui.social.UserProfileFragment;
import com.prinorix.ui.tools.AbstractParentControlsFragment;
import com.prinorix.ui.tools.PremiumWebViewFragment;
import com.prinorix.ui.tools.UpgradeToPremiumWebView;
import com.prinorix.ui.tools.WebViewFragment;
import com.prinorix.ui.tools.account.AbstractFormFragment;
import com.prinorix.ui.utils.GalleryActivity;
import com.prinorix.utils.DialogUtils;
import com.prinorix.utils.IntentUtils;
import com.prinorix.utils.SharedPreffUtils;
import com.prinorix.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import java8.util.Optional;
import java8.util.stream.StreamSupport;

import org.greenrobot.eventbus.EventBus;

import timber.log.Timber;

class MainRoutingListener extends BaseRoutingListener {
  /**
   * Configuration constants are captured once, when the listener is constructed; the fields below
   * are derived from this same snapshot.
   */
  protected Optional<Constants> constants = ConfigurationManager.getConstants();
  @Nullable
  private String forgotPasswordPath = constants.map(Constants::getForgotPasswordPath).orElse(null);
  @Nullable
  private String webSiteLink = constants.map(Constants::getWebsiteLink).orElse(null);
  @Nullable
  private String staticRootPath = constants.map(Constants::getStaticRootPath).orElse(null);
  /**
   * Defaults to false when no constants are loaded, which turns onRouteToUpgradeToPremium and
   * onRouteToPremium into no-ops.
   */
  private boolean premiumEnabled = constants.map(Constants::isPremiumEnabled).orElse(false);

  @Override
  public void onRouteToRadio() {
    Timber.d("onRouteToRadio");
    // Null sections are skipped, and the name match ignores case. Only the first matching section
    // is used; if none match, nothing happens.
    StreamSupport.stream(ConfigurationManager.getSections())
        .filter(section -> section != null && "radio".equalsIgnoreCase(section.getSection()))
        .findFirst().ifPresent(section -> getActivity()
            .ifPresent(mainActivity -> mainActivity.goToSection(section)));
  }

  @Override
  public void onRouteToLogin() {
    // When the user is already logged in, nothing happens, including the analytics event.
    if (!UserInfoLiveData.isLoggedIn()) {
      AnalyticsManager.logEvent(R.string.event_selected_login_register);
      replaceFragment(AbstractFormFragment.newInstance("login", null, false), true, null);
    }
  }

  @Override
  public void onRouteToRegister() {
    if (!UserInfoLiveData.isLoggedIn()) {
      AnalyticsManager.logEvent(R.string.event_selected_register);
      replaceFragment(AbstractFormFragment.newInstance("register", null, false), true, null);
    }
  }

  @Override
  public void onRouteToLogout() {
    // The event is logged before logout. The splash screen is started next, and ResetRowsEvent is
    // posted last on the default bus.
    AnalyticsManager.logEvent(R.string.event_selected_logout);
    App.getInstance().logout();
    getActivity().ifPresent(SplashActivity::startSplashActivity);
    EventBus.getDefault().post(new ResetRowsEvent());
  }

  @Override
  public void onRouteToParentalControls() {
    AnalyticsManager.logEvent(R.string.event_selected_parental_controls);
    replaceFragment(AbstractParentControlsFragment.newInstance(), true, null);
  }

  @Override
  public void onRouteToForgotPassword() {
    // Skipped when the constants gave no path. The ACTION_VIEW intent is wrapped in a chooser with
    // an empty title, so the system picker is shown.
    if (!TextUtils.isEmpty(forgotPasswordPath)) {
      getActivity().ifPresent(mainActivity -> mainActivity
          .startActivity(Intent.createChooser(new Intent(Intent.ACTION_VIEW,
              Uri.parse(forgotPasswordPath)), "")));
    }
  }

  @Override
  public void onRouteToContactUs() {
    replaceFragment(AbstractFormFragment.newInstance("feedback", null, true), true, null);
  }

  @Override
  public void onRouteToWebSite() {
    AnalyticsManager.logEvent(R.string.event_selected_web_site_link);
    // isEnableLink shows the external-links alert and returns false when links are disabled, so
    // the event above is still logged either way. The title falls back to an empty string when
    // there is no main activity.
    if (isEnableLink(webSiteLink)) {
      String title = getActivity().map(mainActivity -> mainActivity.getString(R.string.app_name)).orElse("");
      replaceFragment(WebViewFragment.newInstance(webSiteLink, title, false, true, false), true, null);
    }
  }

  @Override
  public void onRouteToStats() {
    openAsChildFragment(StatsFragment.newInstance(), null);
  }

  @Override
  public void onRouteToNotification() {
    openAsChildFragment(NotificationsFragment.newInstance(), null);
  }

  @Override
  public void onRouteToLeaderBoard() {
    openAsChildFragment(LeaderBoardFragment.newInstance(), null);
  }

  @Override
  public void onRouteToCreate() {
    // Uses the same tag as onRouteToRePost; the only difference is a null Post here versus an
    // existing post there.
    openAsChildFragment(CreateContentFragment.newInstance((Post) null), "CreateContentFragment");
  }

  @Override
  public void onRouteToSharing(@Nullable String data) {
    openAsChildFragment(ShareFragment.newInstance(data), "ShareFragment");
  }

  @Override
  public void onRouteToPost(String data) {
    openAsChildFragment(PostItemFragment.newInstance(data), null);
  }

  @Override
  public void onRouteToHashTag(String data) {
    openAsChildFragment(HashTagFragment.newInstance(data), null);
  }

  @Override
  public void onRouteToCategory(String data) {
    openAsChildFragment(CategoryFragment.newInstance(data), null);
  }

  @Override
  public void onRouteToSpannable(String itemId, String text) {
    openAsChildFragment(SpannableTextFragment.newInstance(itemId, text), null);
  }

  @Override
  public void onRouteToComments(Post data) {
    openAsChildFragment(CommentsFragment.newInstance(data), null);
  }

  @Override
  public void onRouteToRePost(Post data) {
    openAsChildFragment(CreateContentFragment.newInstance(data), "CreateContentFragment");
  }

  @Override
  public void onRouteToForm(String action) {
    replaceFragment(AbstractFormFragment.newInstance(action, null, true), true, null);
  }

  @Override
  public void onRouteToWebLink(String url) {
    AnalyticsManager.logEvent(R.string.event_selected_web_link);
    // url may be null, as when onRouteToSubscriptions finds no checkout domain; isEnableLink then
    // returns false and no web view opens.
    if (isEnableLink(url)) {
      replaceFragment(WebViewFragment.newInstance(url, false, true, false), true, "WebViewFragment");
    }
  }

  @Override
  public void onRouteToObject(Game data) {
    getActivity().ifPresent(mainActivity -> {

      // Blocked content shows the parental-controls alert with message id 0. The play event is
      // logged only when the game actually starts.
      if (!Common.isAllowedByParentControl(data)) {
        DialogUtils.showParentalControlsAlert(mainActivity, 0);
      } else {
        AnalyticsManager.logSelectContentEvent(R.string.event_play_game, data);
        GameActivity.startActivity(mainActivity, data);
      }
    });
  }

  @Override
  public void onRouteToObject(Book data) {
    // Works on the raw activity field, so any Activity host is enough here, not just
    // CODESMainActivity.
    if (activity == null) return;
    if (!Common.isAllowedByParentControl(data)) {
      DialogUtils.showParentalControlsAlert(activity, 0);
    } else {
      AnalyticsManager.logSelectContentEvent(R.string.event_play_book, data);
      // A book whose primary id equals this fixed value gets a short toast and no BookActivity.
      // Every other allowed book opens normally.
      if ("225818".equals(data.getPrimaryId())) {
        Toast.makeText(activity, "Sorry, but this book is not available on your device.  Sorry for the inconvenience.", Toast.LENGTH_SHORT).show();
      } else {
        BookActivity.startActivity(activity, data, null);
      }
    }
  }

  @Override
  public void onRouteToObject(Post data) {
    openAsChildFragment(PostItemFragment.newInstance(data), null);
  }

  @Override
  public void onRouteToObject(CODESCategory data) {
    openAsChildFragment(CategoryFragment.newInstance((data)), null);
  }

  @Override
  public void onRouteToObject(HashTag data) {
    openAsChildFragment(HashTagFragment.newInstance(data), null);
  }

  @Override
  public void onRouteToObject(Image data) {
    // The gallery gets a one-element list holding only the image's thumbnail URL.
    ArrayList<String> list = new ArrayList<>();
    list.add(data.getThumbnailUrl());
    // Also uses the raw activity field, without the null check used in the Book route.
    GalleryActivity.startWithContext(activity, list);
  }

  @Override
  public void onRouteToObject(Link data) {
    AnalyticsManager.logEvent(R.string.event_selected_link);
    if (isEnableLink(data.getLinkUrl())) {
      String title = data.getName();
      // A null link name becomes an empty title. The screen-loaded event is logged only after the
      // fragment replace is requested.
      replaceFragment(WebViewFragment.newInstance(data.getLinkUrl(), title == null ? "" : title, false, true, false),
          true, "WebViewFragment");
      AnalyticsManager.logEvent(R.string.event_link_screen_loaded);
    }
  }

  @Override
  public void onRouteToObject(Show data) {
    // Show, Collection and CODESPlaylist all go through the same openAssetFragment path.
    openAssetsFragment(data);
  }

  @Override
  public void onRouteToObject(Collection data) {
    openAssetsFragment(data);
  }

  @Override
  public void onRouteToObject(CODESPlaylist data) {
    openAssetsFragment(data);
  }

  @Override
  public void onRouteToObject(Comment data) {
    // Comments have no screen of their own; routing one only writes a debug log.
    Timber.d("open Comment");
  }

  @Override
  public void onRouteToBook(String data) {
    // All of these id-based routes share onRouteToFindObject, so the type named in the method does
    // not affect the lookup.
    onRouteToFindObject(data);
  }

  @Override
  public void onRouteToShow(String data) {
    onRouteToFindObject(data);
  }

  @Override
  public void onRouteToGame(String data) {
    onRouteToFindObject(data);
  }

  @Override
  public void onRouteToCollection(String data) {
    onRouteToFindObject(data);
  }

  @Override
  public void onRouteToVideo(String data) {
    onRouteToFindObject(data);
  }

  @Override
  public void onRouteToStation(String data) {
    onRouteToFindObject(data);
  }

  @Override
  public void onRouteToPlaylist(String data) {
    onRouteToFindObject(data);
  }

  @Override
  public void onRouteToFindObject(String objectId) {
    // The lookup is asynchronous, and the callback routes only the first item of the response. An
    // empty result does nothing. DataRequestException and ClassCastException thrown while reading
    // the response are logged and swallowed, so a failed lookup just means no navigation.
    App.graph().apiClient().findObjectById(objectId, dataResponseContainer -> {
      try {
        dataResponseContainer.getData().getFirstItem().ifPresent(RoutingManager::route);
      } catch (DataRequestException | ClassCastException e) {
        Timber.e(e);
      }
    });
  }

  @Override
  public void onRouteToNowPlaying() {
    Timber.d("onRouteToNowPlaying");
    RadioTrack track = RadioHolder.getCurrentTrack();
    Video video = RadioHolder.getCurrentEpisode();
    // A current track takes priority over a current episode. When neither is playing, the radio
    // section is opened instead.
    if (track != null) {
      Timber.d("open track");
      replaceFragment(NowPlayingTrackFragment.newInstance(), true, null);
    } else if (video != null) {
      Timber.d("open episode");
      replaceFragment(NowPlayingEpisodeFragment.newInstance(), true, null);
    } else {
      onRouteToRadio();
    }
  }

  @Override
  public void onRouteToRate() {
    if (activity != null) {
      // Tries the store app's market scheme first. The flags open the store in its own document
      // and task and keep it out of the history stack.
      Uri uri = Uri.parse("market://details?id=" + activity.getPackageName());
      Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
      goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
          Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
          Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
      try {
        activity.startActivity(goToMarket);
      } catch (ActivityNotFoundException e) {
        // Used when no app handles the market scheme; it opens the same package's page in a
        // browser instead.
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + activity.getPackageName())));
      }
    }
  }

  @Override
  public void onRouteToShareWithFriendDialog() {
    AnalyticsManager.logEvent(R.string.event_selected_share_with_a_friend);
    DialogUtils.showShareAppDialog(activity, R.string.share_with_a_friend, R.string.friends_email_address, new DialogUtils.OnETDialogClickListener() {
      @Override
      public void onClickOk(String email) {
        // An empty input is ignored silently. A non-empty input that fails the platform email
        // pattern shows a toast, and only a valid address is sent to shareApp.
        if (!TextUtils.isEmpty(email)) {
          if (Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            App.graph().apiClient().shareApp(email);
          } else {
            DialogUtils.showShortToast(activity, R.string.register_valid_email);
          }
        }
      }

      @Override
      public void onClickCancel() {
      }
    });
  }

  @Override
  public void onRouteToUrl(@Nullable String url) {
    // Null or empty URLs are ignored.
    if (!TextUtils.isEmpty(url)) {
      IntentUtils.openUrl(activity, url);
    }
  }

  @Override
  public void onRouteToAlert(int titleResId, String body) {
    DialogUtils.showAlert(activity, titleResId, body);
  }

  @Override
  public void onRouteToApp(String data) {
    IntentUtils.openApp(activity, data);
  }

  @Override
  public void onRouteToObject(RadioStation data) {
    getActivity().ifPresent(mainActivity -> {
      // The play event is logged before any check, so it is recorded even when access is then
      // refused.
      AnalyticsManager.logSelectContentEvent(R.string.event_play_station, data);
      if (!TextUtils.isEmpty(App.getInstance().getToken())) {
        // This check runs only for a logged-in user (non-empty token). An age-restricted station
        // is blocked when radio is disabled in preferences.
        if (data.getAgeRestricted() && SharedPreffUtils.isRadioDisabled()) {
          DialogUtils.showParentalControlsAlert(mainActivity, R.string.radio_locked);
        } else {
          // When the selected station is already the one playing, the existing now-playing screen
          // is reused. Since the current track is non-null here, that resolves to
          // NowPlayingTrackFragment. Any other station starts a new track fragment for that
          // station.
          if (RadioHolder.getCurrentTrack() != null && RadioHolder.getCurrentTrack().stationId.equals(
              data.getId())) {
            onRouteToNowPlaying();
          } else {
            replaceFragment(NowPlayingTrackFragment.newInstance(data), true, null);
          }
        }
      } else {
        // Anonymous users see an alert instead. Its positive action routes to "loginregister", and
        // its negative action just cancels the dialog.
        DialogUtils.showAlert(mainActivity, mainActivity.getString(R.string.hey),
            mainActivity.getResources().getString(R.string.radio_anonymous),
            (dialog, which) -> RoutingManager.routeToNav("loginregister"),
            (dialog, which) -> dialog.cancel());
      }
    });
  }

  @Override
  public void onRouteToWebViewByRoute(String route) {
    if (activity == null) return;
    String event;
    // The analytics event name is built from a format string using the route, so each route logs
    // its own event.
    event = activity.getString(R.string.event_selected_by_key, route);
    AnalyticsManager.logEvent(event);
    if (Common.isTV()) {
      // On TV, no web view is opened; the website link is shown as text in an alert.
      DialogUtils.showAlert(activity, null, webSiteLink);
    } else if (!TextUtils.isEmpty(staticRootPath)) {
      String fileName;
      if ("faq".equals(route) && "Android".equalsIgnoreCase("fingerprintplay")) {
        fileName = String.format("%s%s.html", staticRootPath, "faq_samsungkids");
      } else {
        // The file is the static root joined with the route plus ".html". For example, a root of
        // "root/" and a route of "about" give "root/about.html". Nothing opens when the static
        // root is empty.
        fileName = String.format("%s%s.html", staticRootPath, route);
      }
      // The title is a string resource looked up by the name "::" + route + "::", so for "about"
      // the name is "::about::".
      String title = Utils.getStringByName(activity, "::" + route + "::");
      replaceFragment(WebViewFragment.newInstance(fileName, title, true, false, true), true, null);
    }
  }

  @Override
  public void onRouteToRecording() {
    getActivity().ifPresent(mainActivity -> {
      // Before permissions are checked, the global radio button is hidden and any stream manager
      // is disposed.
      mainActivity.showGlobalRadioButton(false);
      if (RadioHolder.getStreamManager() != null)
        RadioHolder.getStreamManager().dispose(true);

      mainActivity.checkRecordingPermissions();
    });
  }

  @Override
  public void onRouteToObject(UserInfo data) {
    // The current user goes to the user group found in configuration, and nothing happens if none
    // is found. Other users open a profile as a child fragment.
    if (UserInfoLiveData.isCurrentUser(data)) {
      Pair<Integer, Integer> pair = ConfigurationManager.findUserGroup();
      if (pair != null) {
        getActivity().ifPresent(mainActivity -> mainActivity.goToGroup(pair.first, pair.second));
      }
    } else {
      openAsChildFragment(UserProfileFragment.newInstance(data), null);
    }
  }

  @Override
  public void onRouteToUpgradeToPremium() {
    // Both gates must pass: premium must be enabled in the constants, and at least one of the
    // video or radio services must report subscriptions enabled.
    if (!premiumEnabled) return;
    if (!VideoServiceLiveData.instance().subscriptionEnabled() && !RadioServiceLiveData.instance().subscriptionEnabled())
      return;

    if (!UserInfoLiveData.isLoggedIn()) {
      // "upgrade" is queued as a nav route before sending the user to login/register.
      RoutingManager.addNavRoute("upgrade");
      RoutingManager.routeToNav("loginregister");
    } else if (UserInfoLiveData.isPremiumUser()) {
      // Premium users get no upgrade page; only the section toolbar is refreshed.
      getActivity().ifPresent(CODESMainActivity::updateSectionToolbar);
    } else {
      // Without a selected product, generateUpgradeUrl returns null and nothing opens. After
      // opening, the selection is cleared, so the next upgrade needs a new product choice.
      String upgradeUrl = generateUpgradeUrl(VideoServiceLiveData.instance().getSelectedProduct());
      if (upgradeUrl != null) {
        String title = getActivity().map(mainActivity -> mainActivity.getString(R.string.upgrade_to_premium)).orElse("");
        replaceFragment(UpgradeToPremiumWebView.newInstance(upgradeUrl, title), true, null);
        VideoServiceLiveData.instance().selectProduct(null);
      }
    }
  }

  @Override
  public void onRouteToPremium() {
    if (!premiumEnabled) return;
    if (!VideoServiceLiveData.instance().subscriptionEnabled() && !RadioServiceLiveData.instance().subscriptionEnabled())
      return;

    AnalyticsManager.logEvent(R.string.event_selected_premium);
    if (!TextUtils.isEmpty(staticRootPath)) {
      // The result is the static root followed by "premium.html". It is skipped when the root is
      // empty.
      String url = String.format("%s%s.html", staticRootPath, "premium");
      String product = Utils.getStringByName(activity, "::premium::");
      replaceFragment(PremiumWebViewFragment.newInstance(url, product), true, null);
    }
  }

  @Override
  public void onRouteToJump() {
    getActivity().ifPresent(mainActivity -> mainActivity.jumpVideo(false));
  }

  @Override
  public void onRouteToSubscriptions() {
    onRouteToWebLink(constants.map(Constants::getCheckoutDomain)
        .map(domain -> "https://account." + domain).orElse(null));
  }

  @Override
  public void onRouteToProfile() {
    // When profiles are disabled, the route falls back to registration, which itself does nothing
    // for a logged-in user.
    if (constants.map(Constants::isProfileEnabled).orElse(false)) {
      getActivity().ifPresent(CODESMainActivity::openProfile);
    } else {
      onRouteToRegister();
    }
  }

  @Override
  public void onRouteToUserList(String section) {
    if (UserInfoLiveData.isLoggedIn()) {
      // Logged-in users jump to the configured group for the section, if one exists. Otherwise the
      // section is queued as a nav route before the login screen is shown.
      Pair<Integer, Integer> pair = ConfigurationManager.findGroup(section);
      if (pair != null) {
        getActivity().ifPresent(mainActivity -> mainActivity.goToGroup(pair.first, pair.second));
      }
    } else {
      RoutingManager.addNavRoute(section);
      onRouteToLogin();
    }
  }

  @Override
  public void onRouteToUser(String data) {
    if (UserInfoLiveData.isCurrentUser(data)) {
      Pair<Integer, Integer> pair = ConfigurationManager.findUserGroup();
      if (pair != null) {
        getActivity().ifPresent(mainActivity -> mainActivity.goToGroup(pair.first, pair.second));
      }
    } else {
      openAsChildFragment(UserProfileFragment.newInstance(data), null);
    }
  }

  @Override
  public void onRouteToSection(String name) {
    Section section = ConfigurationManager.getSection(name).orElse(null);
    if (section != null) {
      getActivity().ifPresent(mainActivity -> mainActivity.goToSection(section));
    }
  }

  @Override
  public void onRouteToSection(int index) {
    List<Section> sections = ConfigurationManager.getSections();
    // An index at or past the end is ignored. For example, with 3 sections, index 3 does nothing.
    if (sections.size() > index) {
      getActivity().ifPresent(mainActivity -> mainActivity.goToSection(sections.get(index)));
    }
  }

  @Override
  public void onRouteToUserSection() {
    getActivity().ifPresent(mainActivity -> mainActivity.goToSection("user"));
  }

  @Override
  public void onRouteToEasterEgg() {
    getActivity().ifPresent(CODESMainActivity::easterEgg);
  }

  @Override
  public void onRouteToObject(Video episode) {
    getActivity().ifPresent(mainActivity -> {
      boolean openedAssets = mainActivity.isOpenedAssets();
      // The episode details view opens only when it is enabled and assets are not already open. In
      // every other case, the episode opens directly.
      if (constants.map(Constants::isEpisodeDetailsViewEnabled).orElse(false) && !openedAssets) {
        mainActivity.openEpisodeAssetFragment(episode);
      } else {
        mainActivity.openEpisode(episode);
      }
    });
  }

  @Override
  public void onRouteToCloseApp() {
    getActivity().ifPresent(Activity::finish);
  }

  @Override
  public void onRouteToDownloads() {
    // Downloads are added to the back stack here. onRouteToOfflineMode shows the same fragment
    // without a back-stack entry, under the tag "offline".
    replaceFragment(new DownloadsFragment(), true, null);
  }

  @Override
  public void onRouteToSearch(@Nullable String query, @Nullable String id) {
    getActivity().ifPresent(mainActivity -> {
      // Column mode opens search as a child page. Otherwise, non-TV devices add the rows search,
      // and TV devices add the TV search fragment.
      if (ConfigurationManager.isColumnMode()) {
        openAsChildFragment(SearchSectionPageFragment.newInstance(query, id), null);
      } else if (!Common.isTV()) {
        mainActivity.addToContentLayout(SearchSectionRowsFragment.newInstance(query, id));
      } else {
        mainActivity.addToContentLayout(SearchFragment.newInstance(query, id));
      }
    });
  }

  @Override
  public void onRouteToOfflineMode() {
    replaceFragment(new DownloadsFragment(), false, "offline");
  }

  @Override
  public void onRouteToMenu() {
    getActivity().ifPresent(CODESMainActivity::openMenu);
  }

  private boolean isEnableLink(@Nullable String link) {
    // The disabled check comes first, so the alert appears even for an empty link. When links are
    // allowed, the result is simply whether the link is non-empty.
    boolean disabledLink = SharedPreffUtils.isDisabledExternalLink();
    if (disabledLink) {
      DialogUtils.showParentalControlsAlert(activity, R.string.external_disabled_alert);
      return false;
    } else {
      return !TextUtils.isEmpty(link);
    }
  }

  @Nullable
  private String generateUpgradeUrl(@Nullable Product product) {
    // A null product yields a null URL, which callers treat as having nothing to open.
    if (product == null) return null;
    return new UriBuilder(App.graph().apiClient().getNetworkRequestProvider(), App.graph().requestExecutor())
        .buildUpgradeToPremiumUrl(product);
  }

  private void openAssetsFragment(CODESContentObject data) {
    getActivity().ifPresent(mainActivity -> mainActivity.openAssetFragment(data));
  }

  private void openAsChildFragment(Fragment fragment, @Nullable String tag) {
    getActivity().ifPresent(mainActivity -> mainActivity.openAsChildFragment(fragment, tag));
  }

  /**
   * Arguments are passed through unchanged; with no main activity, the call is dropped.
   */
  private void replaceFragment(@Nullable Fragment fragment, boolean addToBackStack, @Nullable String tag) {
    getActivity().ifPresent(mainActivity -> mainActivity.replaceFragment(fragment, addToBackStack, tag));
  }

  @Override
  protected Optional<CODESMainActivity> getActivity() {
    // instanceof is false for null, so the result is empty whenever the activity is null or of any
    // other type.
    if (activity instanceof CODESMainActivity) {
      return Optional.ofNullable((CODESMainActivity) activity);
    }
    return Optional.empty();
  }
}
