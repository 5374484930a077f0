/*
 * Turns each routing callback into a queued route on RoutingManager and then closes the attached
 * activity, if there is one. Simple destinations go through RoutingManager.addNavRoute with a
 * NavAuthority string. Id-based destinations become a Uri whose scheme is a Scheme constant and
 * whose authority is the id. Content entities and the social actions are passed to
 * RoutingManager.addRoute as objects. A listener must be attached to receive callbacks; attach
 * registers it with RoutingManager and detach unregisters it. Each callback finishes the activity
 * only after any route is recorded, so the route is already queued while the activity closes.
 */
package com.prinorix.manager.routing;

import android.app.Activity;
import android.net.Uri;
import android.support.annotation.Nullable;

import com.prinorix.app.Common;
import com.prinorix.entity.Book;
import com.prinorix.entity.CODESContentObject;
import com.prinorix.entity.CODESPlaylist;
import com.prinorix.entity.Collection;
import com.prinorix.entity.Game;
import com.prinorix.entity.RadioStation;
import com.prinorix.entity.Show;
import com.prinorix.entity.UserInfo;
import com.prinorix.entity.Video;
import com.prinorix.entity.social.CODESCategory;
import com.prinorix.entity.social.Comment;
import com.prinorix.entity.social.HashTag;
import com.prinorix.entity.social.Image;
import com.prinorix.entity.social.Link;
import com.prinorix.entity.social.Post;
import com.prinorix.manager.routing.custom.CommentsObject;
import com.prinorix.manager.routing.custom.RePostObject;
import com.prinorix.manager.routing.custom.SpannableObject;

import java8.util.Optional;

/**
 * Default routing listener. The class and its callbacks are not final, so a subclass can override
 * single destinations and inherit the record-then-finish behaviour for the rest.
 */
public class BaseRoutingListener implements OnRoutingListener {


    /**
     * Null until attach is called and again after detach. Subclasses can read it directly, but the
     * callbacks here reach it only through getActivity, which handles the null case.
     */
    @Nullable
    protected Activity activity;

    public void attach(final Activity activity) {
        // The activity is stored before the listener is registered, so any callback that reaches
        // this listener after registration already has an activity to finish.
        this.activity = activity;
        // Attach this listener to the manager
        RoutingManager.setRoutingListener(this);
    }

    public void detach() {
        // Release the listener from the manager
        RoutingManager.setRoutingListener(null);
        // The manager is cleared first and then the reference is dropped, so this listener holds
        // no activity once it is no longer registered.
        activity = null;
    }

    protected Optional<? extends Activity> getActivity() {
        // Returns an empty Optional when detached. In that case a callback still records its
        // route, but there is nothing to finish.
        return Optional.ofNullable(activity);
    }

    @Override
    public void onRouteToRadio() {
        // Nav routes carry only an authority string. For example, this call passes "tgradio", and
        // the activity is then finished.
        RoutingManager.addNavRoute(NavAuthority.RADIO);
        getActivity().ifPresent(Activity::finish);
    }

    @Override
    public void onRouteToNowPlaying() {
        RoutingManager.addNavRoute(NavAuthority.NOW_PLAYING);
        getActivity().ifPresent(Activity::finish);
    }

    @Override
    public void onRouteToLogin() {
        RoutingManager.addNavRoute(NavAuthority.LOGIN);
        getActivity().ifPresent(Activity::finish);
    }

    @Override
    public void onRouteToLogout() {
        RoutingManager.addNavRoute(NavAuthority.LOGOUT);
        getActivity().ifPresent(Activity::finish);
    }

    @Override
    public void onRouteToRegister() {
        RoutingManager.addNavRoute(NavAuthority.REGISTER);
        getActivity().ifPresent(Activity::finish);
    }

    @Override
    public void onRouteToForgotPassword() {
        RoutingManager.addNavRoute(NavAuthority.FORGOT_PASSWORD);
        getActivity().ifPresent(Activity::finish);
    }

    @Override
    public void onRouteToParentalControls() {
        RoutingManager.addNavRoute(NavAuthority.PARENTAL_CONTROLS);
        getActivity().ifPresent(Activity::finish);
    }

    @Override
    public void onRouteToUpgradeToPremium() {
        // This maps to UPGRADE ("upgrade"). onRouteToPremium below uses the separate PREMIUM
        // authority ("premium"), so the two callbacks queue different routes.
        RoutingManager.addNavRoute(NavAuthority.UPGRADE);
        getActivity().ifPresent(Activity::finish);
    }

    @Override
    public void onRouteToOfflineMode() {
        RoutingManager.addNavRoute(NavAuthority.OFFLINE_MODE);
        getActivity().ifPresent(Activity::finish);
    }

    @Override
    public void onRouteToCloseApp() {
        RoutingManager.addNavRoute(NavAuthority.CLOSE_APP);
        getActivity().ifPresent(Activity::finish);
    }

    @Override
    public void onRouteToDownloads() {
        // On TV the whole callback is a no-op: no route is queued and the activity stays open.
        // Elsewhere it behaves like the other nav callbacks.
        if (!Common.isTV()) {
            RoutingManager.addNavRoute(NavAuthority.DOWNLOADS);
            getActivity().ifPresent(Activity::finish);
        }
    }

    @Override
    public void onRouteToContactUs() {
        RoutingManager.addNavRoute(NavAuthority.CONTACT);
        getActivity().ifPresent(Activity::finish);
    }

    @Override
    public void onRouteToPremium() {
        RoutingManager.addNavRoute(NavAuthority.PREMIUM);
        getActivity().ifPresent(Activity::finish);
    }

    @Override
    public void onRouteToRate() {
        RoutingManager.addNavRoute(NavAuthority.RATE);
        getActivity().ifPresent(Activity::finish);
    }

    @Override
    public void onRouteToWebSite() {
        RoutingManager.addNavRoute(NavAuthority.WEB_SITE);
        getActivity().ifPresent(Activity::finish);
    }

    @Override
    public void onRouteToShareWithFriendDialog() {
        RoutingManager.addNavRoute(NavAuthority.SHARE_WITH_A_FRIEND);
        getActivity().ifPresent(Activity::finish);
    }

    @Override
    public void onRouteToRecording() {
        RoutingManager.addNavRoute(NavAuthority.RECORD);
        getActivity().ifPresent(Activity::finish);
    }

    @Override
    public void onRouteToUserSection() {
        // Queues the nav authority "user". It shares its text with Scheme.USER, but it goes
        // through addNavRoute rather than becoming a Uri scheme.
        RoutingManager.addNavRoute(NavAuthority.USER);
        getActivity().ifPresent(Activity::finish);
    }

    @Override
    public void onRouteToMenu() {
        // The menu callback queues the TOOLS authority ("tools"). There is no separate menu
        // constant.
        RoutingManager.addNavRoute(NavAuthority.TOOLS);
        getActivity().ifPresent(Activity::finish);
    }

    @Override
    public void onRouteToJump() {
        RoutingManager.addNavRoute(NavAuthority.JUMP);
        getActivity().ifPresent(Activity::finish);
    }

    @Override
    public void onRouteToStats() {
        RoutingManager.addNavRoute(NavAuthority.STATS);
        getActivity().ifPresent(Activity::finish);
    }

    @Override
    public void onRouteToNotification() {
        RoutingManager.addNavRoute(NavAuthority.NOTIFICATIONS);
        getActivity().ifPresent(Activity::finish);
    }

    @Override
    public void onRouteToLeaderBoard() {
        RoutingManager.addNavRoute(NavAuthority.LEADERBOARD);
        getActivity().ifPresent(Activity::finish);
    }

    @Override
    public void onRouteToSubscriptions() {
        RoutingManager.addNavRoute(NavAuthority.SUBSCRIPTIONS);
        getActivity().ifPresent(Activity::finish);
    }

    @Override
    public void onRouteToProfile() {
        RoutingManager.addNavRoute(NavAuthority.PROFILE);
        getActivity().ifPresent(Activity::finish);
    }

    @Override
    public void onRouteToCreate() {
        RoutingManager.addNavRoute(NavAuthority.CREATE);
        getActivity().ifPresent(Activity::finish);
    }

    @Override
    public void onRouteToWebViewByRoute(final String route) {
        getActivity().ifPresent(Activity::finish);
    }

    @Override
    public void onRouteToUserList(final String userId) {
        getActivity().ifPresent(Activity::finish);
    }

    @Override
    public void onRouteToSection(final int tabIndex) {
        getActivity().ifPresent(Activity::finish);
    }

    @Override
    public void onRouteToSection(final String content) {
        getActivity().ifPresent(Activity::finish);
    }

    @Override
    public void onRouteToSharing(final @Nullable String content) {
        getActivity().ifPresent(Activity::finish);
    }

    @Override
    public void onRouteToSearch(final @Nullable String content, final @Nullable String scope) {
        getActivity().ifPresent(Activity::finish);
    }

    @Override
    public void onRouteToPost(final String id) {
        RoutingManager.addRoute(new Uri.Builder().scheme(Scheme.POST).authority(id).build());
        getActivity().ifPresent(Activity::finish);
    }

    @Override
    public void onRouteToHashTag(final String hashTag) {
        RoutingManager.addRoute(new Uri.Builder().scheme(Scheme.HASH_TAG).authority(hashTag).build());
        getActivity().ifPresent(Activity::finish);
    }

    @Override
    public void onRouteToCategory(final String categoryId) {
        RoutingManager.addRoute(new Uri.Builder().scheme(Scheme.CATEGORY).authority(categoryId).build());
        getActivity().ifPresent(Activity::finish);
    }

    @Override
    public void onRouteToForm(final String formId) {
        RoutingManager.addRoute(new Uri.Builder().scheme(Scheme.FORM).authority(formId).build());
        getActivity().ifPresent(Activity::finish);
    }

    @Override
    public void onRouteToUser(final String userId) {
        RoutingManager.addRoute(new Uri.Builder().scheme(Scheme.USER).authority(userId).build());
        getActivity().ifPresent(Activity::finish);
    }

    @Override
    public void onRouteToWebLink(final String codesUrl) {
        getActivity().ifPresent(Activity::finish);
    }

    @Override
    public void onRouteToUrl(final String data) {
        getActivity().ifPresent(Activity::finish);
    }

    @Override
    public void onRouteToAlert(final int title, final String message) {
        getActivity().ifPresent(Activity::finish);
    }

    @Override
    public void onRouteToApp(final String appName) {
        getActivity().ifPresent(Activity::finish);
    }

    @Override
    public void onRouteToEasterEgg() {
        // No authority is set, so the queued Uri carries only the "easteregg" scheme.
        RoutingManager.addRoute(new Uri.Builder().scheme(Scheme.EASTER_EGG).build());
        getActivity().ifPresent(Activity::finish);
    }

    @Override
    public void onRouteToBook(final String bookId) {
        RoutingManager.addRoute(new Uri.Builder().scheme(Scheme.BOOK).authority(bookId).build());
        getActivity().ifPresent(Activity::finish);
    }

    @Override
    public void onRouteToShow(final String showId) {
        RoutingManager.addRoute(new Uri.Builder().scheme(Scheme.SHOW).authority(showId).build());
        getActivity().ifPresent(Activity::finish);
    }

    @Override
    public void onRouteToGame(final String gameId) {
        RoutingManager.addRoute(new Uri.Builder().scheme(Scheme.GAME).authority(gameId).build());
        getActivity().ifPresent(Activity::finish);
    }

    @Override
    public void onRouteToCollection(final String collectionId) {
        RoutingManager.addRoute(new Uri.Builder().scheme(Scheme.COLLECTION).authority(collectionId).build());
        getActivity().ifPresent(Activity::finish);
    }

    @Override
    public void onRouteToVideo(final String videoId) {
        RoutingManager.addRoute(new Uri.Builder().scheme(Scheme.VIDEO).authority(videoId).build());
        getActivity().ifPresent(Activity::finish);
    }

    @Override
    public void onRouteToStation(final String stationId) {
        RoutingManager.addRoute(new Uri.Builder().scheme(Scheme.STATION).authority(stationId).build());
        getActivity().ifPresent(Activity::finish);
    }

    @Override
    public void onRouteToPlaylist(final String playlistId) {
        RoutingManager.addRoute(new Uri.Builder().scheme(Scheme.PLAYLIST).authority(playlistId).build());
        getActivity().ifPresent(Activity::finish);
    }


    @Override
    public void onRouteToFindObject(final String routingUrl) {
        getActivity().ifPresent(Activity::finish);
    }

    /**
     * Every onRouteToObject overload passes its entity to saveObjectAndFinish, which takes a
     * CODESContentObject. Each entity type handled here must therefore be assignable to that type
     * for this to compile.
     */
    @Override
    public void onRouteToObject(final Show show) {
        saveObjectAndFinish(show);
    }

    @Override
    public void onRouteToObject(final Collection collection) {
        saveObjectAndFinish(collection);
    }

    @Override
    public void onRouteToObject(final CODESPlaylist playlist) {
        saveObjectAndFinish(playlist);
    }

    @Override
    public void onRouteToObject(final Comment comment) {
        saveObjectAndFinish(comment);
    }

    @Override
    public void onRouteToObject(final Link link) {
        saveObjectAndFinish(link);
    }

    @Override
    public void onRouteToObject(final Image image) {
        saveObjectAndFinish(image);
    }

    @Override
    public void onRouteToObject(final Post post) {
        saveObjectAndFinish(post);
    }

    @Override
    public void onRouteToObject(final CODESCategory category) {
        saveObjectAndFinish(category);
    }

    @Override
    public void onRouteToObject(final HashTag hashTag) {
        saveObjectAndFinish(hashTag);
    }

    @Override
    public void onRouteToObject(final RadioStation station) {
        saveObjectAndFinish(station);
    }

    @Override
    public void onRouteToObject(final Book book) {
        saveObjectAndFinish(book);
    }

    @Override
    public void onRouteToObject(final Game game) {
        saveObjectAndFinish(game);
    }

    @Override
    public void onRouteToObject(final Video video) {
        saveObjectAndFinish(video);
    }

    @Override
    public void onRouteToObject(final UserInfo user) {
        saveObjectAndFinish(user);
    }

    @Override
    public void onRouteToSpannable(final String id, final String spanId) {
        // Both ids are kept together in one SpannableObject, so a single route carries the item
        // and the span within it.
        RoutingManager.addRoute(new SpannableObject(id, spanId));
        getActivity().ifPresent(Activity::finish);
    }

    @Override
    public void onRouteToComments(final Post post) {
        // Comments and re-post both receive a Post. Wrapping it in CommentsObject or RePostObject
        // gives the queued route a distinct type for each action.
        RoutingManager.addRoute(new CommentsObject(post));
        getActivity().ifPresent(Activity::finish);
    }

    @Override
    public void onRouteToRePost(final Post post) {
        RoutingManager.addRoute(new RePostObject(post));
        getActivity().ifPresent(Activity::finish);
    }


    ////////// PRIVATE METHODS ///////////

    private void saveObjectAndFinish(final CODESContentObject object) {
        // Save the object for later processing
        RoutingManager.addRoute(object);
        // The object is queued before the activity is finished, so the route exists while the
        // activity closes.
        getActivity().ifPresent(Activity::finish);
    }
}
