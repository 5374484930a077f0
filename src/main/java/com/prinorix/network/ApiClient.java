/*
 * Declares the app's network operations as asynchronous calls that return nothing directly:
 * results come back through a callback, either a DataReceiver typed by a content wrapper or a
 * ContentReceiver typed by an entity class. The statistics, ad and share calls take no callback,
 * so their callers get no result. Request modifiers can be registered, and the request provider
 * can be read, for code that builds requests itself.
 */
package com.prinorix.network;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.prinorix.entity.Avatar;
import com.prinorix.entity.Book;
import com.prinorix.entity.CODESContentObject;
import com.prinorix.entity.CODESObject;
import com.prinorix.entity.CODESPlaylist;
import com.prinorix.entity.Game;
import com.prinorix.entity.RadioStation;
import com.prinorix.entity.RadioTrack;
import com.prinorix.entity.Show;
import com.prinorix.entity.UserInfo;
import com.prinorix.entity.Video;
import com.prinorix.entity.message.Message;
import com.prinorix.entity.social.Comment;
import com.prinorix.entity.social.Link;
import com.prinorix.entity.social.Post;
import com.prinorix.entity.social.Reaction;
import com.prinorix.entity.upload.UploadPost;
import com.prinorix.manager.configuration.NetworkRequest;
import com.prinorix.network.content.BooleanContent;
import com.prinorix.network.content.CueSetContent;
import com.prinorix.network.content.ExtendedPlaylistContent;
import com.prinorix.network.content.InitialConfigurationContent;
import com.prinorix.network.content.PermissionCheckContent;
import com.prinorix.network.content.SectionContent;
import com.prinorix.network.content.ShowAssetsContent;
import com.prinorix.network.content.UserNamesContent;
import com.prinorix.network.content.VideoSuggestionsContent;
import com.prinorix.network.content.VoteContent;
import com.prinorix.network.request.NetworkRequestProvider;
import com.prinorix.network.request.RequestModifier;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public interface ApiClient {
    /**
     * Delivers the startup configuration as one InitialConfigurationContent.
     */
    void loadInitialConfiguration(DataReceiver<InitialConfigurationContent> receiver);

    /**
     * Every section call below delivers a SectionContent; they differ only in the filters they
     * take.
     */
    void getSection(String sectionId, String sortOrder, DataReceiver<SectionContent> receiver);

    void getUserStatsSection(String slug, DataReceiver<SectionContent> receiver);

    void getUserSection(String sectionId, DataReceiver<SectionContent> receiver);

    /**
     * skipCutoff and sortOrder are nullable, while answered is required and passed as a String.
     */
    void getPollSection(String sectionId, String answered, @Nullable String skipCutoff, @Nullable String sortOrder, DataReceiver<SectionContent> receiver);

    void getLeaderBoardSection(DataReceiver<SectionContent> receiver);

    void getSearchSection(String sectionId, String term, DataReceiver<SectionContent> receiver);

    /**
     * Paging uses a String page together with an int page count and results per page; filters is a
     * map of name to value.
     */
    void getCollectionAssets(String id, String sortBy, Map<String, String> filters, int resultsPerPage, String page, int pages, DataReceiver<ShowAssetsContent> receiver);

    /**
     * Same paging scheme as getCollectionAssets, with the season selection passed as a map.
     */
    void getEpisodesForShow(String id, String sortBy, Map<String, String> season, int resultsPerPage, String page, int pages, DataReceiver<ShowAssetsContent> receiver);

    void getSuggestionsForVideo(Video video, String page, String sortBy, int count, DataReceiver<VideoSuggestionsContent> receiver);

    /**
     * Login and registration both take a parameter map and deliver the resulting UserInfo.
     */
    void authenticate(Map<String, String> params, DataReceiver<UserInfo> receiver);

    void register(Map<String, String> params, DataReceiver<UserInfo> receiver);

    void getProfileNames(DataReceiver<UserNamesContent> receiver);

    /**
     * Takes the profile parameters as one String, unlike the map-based form call below.
     */
    void updateProfile(String params, String userId, DataReceiver<UserInfo> receiver);

    void sendEditProfileForm(Map<String, String> params, String formId, DataReceiver<UserInfo> receiver);

    void findObjectById(String objectId, ContentReceiver<CODESContentObject> receiver);

    /**
     * Takes both a String next token and an int page for paging.
     */
    void searchAll(String query, String next, int page, ContentReceiver<CODESObject> receiver);

    /**
     * The typed searches page by int and deliver entities of the searched type through a
     * ContentReceiver.
     */
    void searchBook(String query, int page, ContentReceiver<Book> receiver);

    void searchGame(String query, int page, ContentReceiver<Game> receiver);

    void searchShow(String query, int page, ContentReceiver<Show> receiver);

    void searchStation(String query, int page, ContentReceiver<RadioStation> receiver);

    void searchEpisode(String query, String id, int page, ContentReceiver<Video> receiver);

    /**
     * Next, previous and jump lookups share one parameter list and deliver a CODESContentObject;
     * the String page matches the asset calls above.
     */
    void getNextContent(CODESContentObject forObject, String sortBy, String page, String itemType, ContentReceiver<CODESContentObject> receiver);

    void getPreviousContent(CODESContentObject forObject, String sortBy, String page, String itemType, ContentReceiver<CODESContentObject> receiver);

    void getContentForJump(CODESContentObject jumpToObject, String sortBy, String page, String itemType, ContentReceiver<CODESContentObject> receiver);

    void addContentToFavorites(String id, ContentReceiver<CODESContentObject> receiver);

    void removeContentFromFavorites(String id, ContentReceiver<CODESContentObject> receiver);

    void checkUploadPermissions(DataReceiver<PermissionCheckContent> receiver);

    /**
     * Takes a FileUploadProgressListener, the listener type that ProgressiveRequestBody feeds
     * whole-number percentages, and reports completion as BooleanContent.
     */
    void uploadVideo(File file, String filename, String mimeType, FileUploadProgressListener listener, DataReceiver<BooleanContent> receiver);

    void getToken(String token, DataReceiver<PermissionCheckContent> receiver);

    void sendForm(Map<String, String> params, String formId, DataReceiver<PermissionCheckContent> receiver);

    /**
     * All three age-check values are passed as Strings.
     */
    void sendParentEmail(String ageEmail, String ageNoSave, String ageToken, DataReceiver<PermissionCheckContent> receiver);

    void getProfileAvatars(int page, ContentReceiver<Avatar> receiver);

    void uploadAvatar(File file, String filename, ContentReceiver<UserInfo> receiver);

    void uploadProfileBackground(File file, String filename, ContentReceiver<UserInfo> receiver);

    void getPlaylists(int page, ContentReceiver<CODESPlaylist> receiver);

    void createPlaylist(String title, String description, DataReceiver<ExtendedPlaylistContent> receiver);

    void getPlaylistItems(String playlistId, String sortBy, Map<String, String> filters, int page, DataReceiver<ExtendedPlaylistContent> receiver);

    /**
     * contentId may be null; the outcome comes back as BooleanContent.
     */
    void addContentToPlaylist(String playlistId, @Nullable String contentId, String contentType, DataReceiver<BooleanContent> receiver);

    /**
     * itemId may be null; unlike adding, the result is a PlaylistOperationResponse.
     */
    void removeContentFromPlaylist(String playlistId, @Nullable String itemId, String pid, DataReceiver<PlaylistOperationResponse> receiver);

    void getCues(String cueId, DataReceiver<CueSetContent> receiver);

    /**
     * No callback; each event history entry is a map from String to Object.
     */
    void registerVASTFill(CODESContentObject content, String url, String logUrl, boolean used, List<HashMap<String, Object>> eventHistory);

    /**
     * No callback; the caller gets no confirmation.
     */
    void registerAdEvent(CODESContentObject content, String event, String url, String logUrl, int n);

    void incrementVideoStart(Video video);

    /**
     * Takes viewed and total seconds as ints, with the cue id and the time in milliseconds as
     * Strings.
     */
    void incrementViews(Video video, int viewedSeconds, int totalSeconds, String keepUpdateCueId, String timeIdMillis);

    void incrementBookViews(Book book, int page);

    void incrementGameViews(Game game, int n);

    void followUser(String userId, DataReceiver<BooleanContent> receiver);

    void unFollowUser(String userId, DataReceiver<BooleanContent> receiver);

    void registerPushDevice(String token, String platform, boolean deviceWindowsAzureEnabled, DataReceiver<BooleanContent> receiver);

    void getMessages(String threadId, ContentReceiver<Message> receiver);

    void shareApp(String link);

    /**
     * Play and advance share one parameter list and both deliver RadioTrack items.
     */
    void radioPlay(String contentId, String contentType, boolean mustBeFirst, boolean isInBackground, ContentReceiver<RadioTrack> receiver);

    void radioAdvance(String contentId, String contentType, boolean mustBeFirst, boolean isInBackground, ContentReceiver<RadioTrack> receiver);

    void likeRadioTrack(String contentId, String contentType, DataReceiver<BooleanContent> receiver);

    /**
     * Takes the target post id together with a Post, and delivers the created Comment.
     */
    void addComment(String postId, Post post, ContentReceiver<Comment> receiver);

    void deleteComment(String postId, String commentId, DataReceiver<BooleanContent> receiver);

    void createPost(UploadPost post, ContentReceiver<Post> receiver);

    void deletePost(String postId, DataReceiver<BooleanContent> receiver);

    void generateLinkPreview(String url, ContentReceiver<Link> receiver);

    /**
     * pollId and voteCount are required, and voteCount is a String; optionId and skipped may be
     * null.
     */
    void vote(@NonNull String pollId, @NonNull String voteCount, @Nullable String optionId, @Nullable String skipped, DataReceiver<VoteContent> receiver);

    void reportPost(String postId, DataReceiver<BooleanContent> receiver);

    void reportComment(String postId, String commentId, DataReceiver<BooleanContent> receiver);

    void registerRequestModifier(RequestModifier modifier);

    void updateReactions(String postId, List<Reaction> reactions, ContentReceiver<CODESObject> receiver);

    /**
     * Every parameter is non-null, the receiver included.
     */
    void sendCueLogAsync(@NonNull NetworkRequest request, @NonNull String cueId, @NonNull String type, @NonNull DataReceiver<BooleanContent> receiver);

    /**
     * Reports through GeneralAsyncRequestReceiver instead of a typed receiver; both of its
     * callbacks carry an int what, the same type as the code passed here.
     */
    void sendGeneralAsyncRequest(int what, String request, GeneralAsyncRequestReceiver receive);

    interface GeneralAsyncRequestReceiver {
        void generalRequestSuccess(int what, String result);

        /**
         * On failure the receiver gets both a result string and an error string.
         */
        void generalRequestFailure(int what, String result, String error);
    }

    NetworkRequestProvider getNetworkRequestProvider();
}
