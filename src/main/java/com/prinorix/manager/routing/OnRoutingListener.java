/*
 * Declares the routing callbacks that RoutingManager's registered listener receives. They cover
 * simple destinations, id-based content, whole content entities and social actions.
 * BaseRoutingListener implements every method.
 */
package com.prinorix.manager.routing;

import android.support.annotation.Nullable;
import android.support.annotation.StringRes;

import com.prinorix.entity.Book;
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

/**
 * Any implementation must provide every callback, since the interface has no default methods.
 */
public interface OnRoutingListener {

    void onRouteToRadio();

    void onRouteToNowPlaying();

    void onRouteToLogin();

    void onRouteToLogout();

    void onRouteToRegister();

    void onRouteToForgotPassword();

    void onRouteToParentalControls();

    void onRouteToUpgradeToPremium();

    void onRouteToOfflineMode();

    void onRouteToCloseApp();

    void onRouteToDownloads();

    void onRouteToContactUs();

    void onRouteToPremium();

    void onRouteToRate();

    void onRouteToWebSite();

    void onRouteToShareWithFriendDialog();

    void onRouteToRecording();

    void onRouteToUserSection();

    void onRouteToMenu();

    void onRouteToJump();

    void onRouteToStats();

    void onRouteToNotification();

    void onRouteToLeaderBoard();

    void onRouteToSubscriptions();

    void onRouteToProfile();

    void onRouteToCreate();

    void onRouteToWebViewByRoute(String routeUrl);

    void onRouteToUserList(String route);

    /**
     * The int and String overloads of onRouteToSection differ only by parameter type. Passing a
     * literal or variable selects the overload at compile time.
     */
    void onRouteToSection(final int position);

    /**
     * The Routing annotation limits callers, through lint, to NavAuthority values.
     */
    void onRouteToSection(final @NavAuthority.Routing String item);

    void onRouteToSharing(@Nullable String path);

    void onRouteToSearch(@Nullable String query, @Nullable String searchScope);

    void onRouteToPost(String id);

    void onRouteToHashTag(String hashTag);

    void onRouteToCategory(String categoryUrl);

    void onRouteToForm(String routeUrl);

    void onRouteToUser(String routeUrl);

    void onRouteToWebLink(String webLink);

    void onRouteToUrl(String data);

    /**
     * The first argument is a string resource id, not literal text. Lint checks that callers pass
     * an R.string value.
     */
    void onRouteToAlert(@StringRes int ids, String message);

    void onRouteToApp(String cid);

    void onRouteToEasterEgg();

    void onRouteToBook(String bookId);

    void onRouteToShow(String showId);

    void onRouteToGame(String gameId);

    void onRouteToCollection(String collectionId);

    void onRouteToVideo(String videoId);

    void onRouteToStation(String stationId);

    void onRouteToPlaylist(String playlistId);


    void onRouteToFindObject(String routeUrl);

    /**
     * The onRouteToObject overloads are resolved by the argument's static type at compile time. An
     * entity held in a variable of a supertype will not compile against these unless it is cast to
     * one of the listed types.
     */
    void onRouteToObject(Show show);

    void onRouteToObject(Collection collection);

    void onRouteToObject(CODESPlaylist playlist);

    void onRouteToObject(Comment comment);

    void onRouteToObject(Link link);

    void onRouteToObject(Image image);

    void onRouteToObject(Post post);

    void onRouteToObject(CODESCategory category);

    void onRouteToObject(HashTag hashTag);

    void onRouteToObject(RadioStation station);

    void onRouteToObject(Book book);

    void onRouteToObject(Game game);

    void onRouteToObject(Video video);

    void onRouteToObject(UserInfo user);

    /**
     * Takes two ids, one for the item and one for the span inside it. BaseRoutingListener keeps
     * them together in one route object.
     */
    void onRouteToSpannable(String id, String spanId);

    void onRouteToComments(Post post);

    void onRouteToRePost(Post post);
}
