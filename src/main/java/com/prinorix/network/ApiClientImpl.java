/*
 * Turns each API operation into an HTTP request and sends it. Most methods follow one path: they
 * look up a named NetworkRequest descriptor from the provider, have the executor build a
 * RequestPrototype from it, add operation parameters, run the registered RequestModifiers that
 * accept that name, and hand the prototype to the executor. A callback adapter then parses the
 * response into typed content for the receiver, or a VoidCallback discards it for fire-and-forget
 * events. The modifier list is the only mutable state shared across calls, so modifiers must be
 * registered before the requests they should affect. sendGeneralAsyncRequest and sendCueLogAsync
 * do not run the modifiers.
 */
package com.prinorix.network;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;
import android.webkit.URLUtil;

import com.prinorix.app.App;
import com.prinorix.app.Common;
import com.prinorix.device.DeviceInfo;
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
import com.prinorix.entity.VAST;
import com.prinorix.entity.Video;
import com.prinorix.entity.gallery.MediaItem;
import com.prinorix.entity.message.Message;
import com.prinorix.entity.social.Comment;
import com.prinorix.entity.social.Link;
import com.prinorix.entity.social.Post;
import com.prinorix.entity.social.Reaction;
import com.prinorix.entity.upload.UploadPost;
import com.prinorix.helpers.json.JSONArray;
import com.prinorix.helpers.json.JSONObject;
import com.prinorix.livedata.UserInfoLiveData;
import com.prinorix.manager.ConfigurationManager;
import com.prinorix.manager.ContentManager;
import com.prinorix.manager.configuration.Constants;
import com.prinorix.manager.configuration.NetworkRequest;
import com.prinorix.manager.configuration.Theme;
import com.prinorix.manager.messages.MessageManager;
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
import com.prinorix.network.parser.GsonFactory;
import com.prinorix.network.request.ContentCallbackAdapter;
import com.prinorix.network.request.DataCallbackAdapter;
import com.prinorix.network.request.GetConfigurationRequest;
import com.prinorix.network.request.NetworkRequestProvider;
import com.prinorix.network.request.OperationStatusCallbackAdapter;
import com.prinorix.network.request.RequestModifier;
import com.prinorix.network.request.RequestModifyHelper;
import com.prinorix.network.request.RequestParameters;
import com.prinorix.network.request.RequestPrototype;
import com.prinorix.network.request.UploadAttachmentsPrototype;
import com.prinorix.network.request.UploadProfileImagePrototype;
import com.prinorix.network.request.UploadVideoRequestPrototype;
import com.prinorix.network.request.VoidCallback;
import com.prinorix.utils.BitmapUtils;
import com.prinorix.utils.Utils;
import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import java8.util.Optional;
import java8.util.stream.StreamSupport;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import timber.log.Timber;

public class ApiClientImpl implements ApiClient {

    /**
     * Builds RequestPrototypes from NetworkRequest descriptors and runs them, asynchronously for
     * almost every operation and through executeRequest only for push registration.
     */
    private final RequestExecutor executor;
    /**
     * Supplies the max_res value sent with asset, suggestion and navigation requests.
     */
    private final DeviceInfo deviceInfo;
    /**
     * Filled by registerRequestModifier in registration order, which is also the order
     * applyRequestModifiers runs them for each outgoing request.
     */
    private final List<RequestModifier> requestModifiers = new ArrayList<>();

    /**
     * Generic Async Request Stuff
     */
    private final OkHttpClient generalAsyncClient = new OkHttpClient();

    /**
     * Use a single parser
     */
    private final Gson GSON;


    /**
     * Maps request names such as "login" to descriptors; the same name string is later passed to
     * the modifiers, so the two must match for a modifier to apply.
     */
    private final NetworkRequestProvider requestProvider;

    /**
     * The Gson instance created here is used only by sendCueLogAsync to parse and rebuild the
     * event_parameters JSON.
     */
    public ApiClientImpl(RequestExecutor executor, NetworkRequestProvider requestProvider, DeviceInfo deviceInfo) {
        this.requestProvider = requestProvider;
        this.executor = executor;
        this.deviceInfo = deviceInfo;
        GSON = new Gson();
    }

    @Override
    public void sendGeneralAsyncRequest(final int requestCode, String urlString, final ApiClient.GeneralAsyncRequestReceiver responseReceiver) {
        if (urlString != null && urlString.length() > 2) {
            if (urlString.substring(0, 2).equalsIgnoreCase("//")) {
                urlString = urlString.replace("//", "https://");
            }

            // The anonymous Callback below can capture only an effectively final local, so the
            // rewritten URL is copied here.
            final String finalURLString = urlString;

            // URLUtil.isNetworkUrl accepts only http and https URLs, so other schemes take the
            // invalid-URL branch.
            if (URLUtil.isNetworkUrl(finalURLString)) {
                // The User-Agent header is taken from the platform's http.agent system property.
                Request request = new Request.Builder()
                        .url(finalURLString)
                        .header("User-Agent", System.getProperty("http.agent"))
                        .build();

                // OkHttp runs this callback on its own dispatcher threads, so the receiver is
                // invoked off the caller's thread.
                generalAsyncClient.newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException exception) {
                        // Reached on transport errors such as no connection or a timeout. No
                        // status code exists here, so the message is generic.
                        if (responseReceiver != null) {
                            responseReceiver.generalRequestFailure(requestCode, "General Request Failure", finalURLString);
                        }
                    }

                    @Override
                    public void onResponse(Call call, Response response) {
                        // For a non-2xx status such as 404, the receiver gets "General Request
                        // Failure: 404". The early return keeps the body from also being reported
                        // as a success.
                        if (!response.isSuccessful()) {
                            if (responseReceiver != null) {
                                responseReceiver.generalRequestFailure(requestCode, "General Request Failure: " + response.code(), finalURLString);
                            }

                            return;
                        }

                        // Get response headers
                        Headers responseHeaders = response.headers();
                        // Each response header is written to standard output as "name: value", one
                        // per line.
                        for (int i = 0, size = responseHeaders.size(); i < size; i++) {
                            System.out.println(responseHeaders.name(i) + ": " + responseHeaders.value(i));
                        }

                        // If reading the body throws, the receiver gets a failure callback.
                        try {
                            if (responseReceiver != null) {
                                // ResponseBody.string() reads the whole body into memory and
                                // closes it, so the body cannot be read a second time.
                                responseReceiver.generalRequestSuccess(requestCode, response.body().string());
                            }
                        } catch (IOException exception) {
                            if (responseReceiver != null) {
                                responseReceiver.generalRequestFailure(requestCode, "General Request Failure", finalURLString);
                            }
                        }
                    }
                });
                // The request is now in flight. Returning here keeps control out of the
                // invalid-URL branch.
                return;
            } else {
                // A URL that is not http or https is logged under the "Request" tag and reported
                // to the receiver as a failure.
                Timber.tag("Request").d("Send General Async Request - Invalid URL: %s", finalURLString);
                if (responseReceiver != null) {
                    responseReceiver.generalRequestFailure(requestCode, "General Async Request Failure - Invalid URL", finalURLString);
                }
            }
        }
    }

    @Override
    public NetworkRequestProvider getNetworkRequestProvider() {
        return requestProvider;
    }

    /**
     * Every call appends, so the same modifier registered twice runs twice for each matching
     * request. It affects only requests sent after it is added.
     */
    @Override
    public void registerRequestModifier(RequestModifier requestModifier) {
        requestModifiers.add(requestModifier);
    }

    /**
     * Copies each caller-supplied entry onto the "login" prototype after the descriptor defaults
     * are in place, then parses the response into UserInfo. A null map throws when entrySet is
     * called.
     */
    @Override
    public void authenticate(Map<String, String> extendedParameters, DataReceiver<UserInfo> receiver) {
        NetworkRequest request = requestProvider.provideRequest("login");
        RequestPrototype requestPrototype = executor.createRequestPrototype(request);
        for (Map.Entry<String, String> entry : extendedParameters.entrySet()) {
            requestPrototype.putParameter(entry.getKey(), entry.getValue());
        }

        // The name "login" lets modifiers target this request. DataCallbackAdapter deserializes
        // the response body into a UserInfo for the receiver.
        executeRequestAsync("login", requestPrototype, new DataCallbackAdapter<>(UserInfo.class, receiver));
    }

    /**
     * Works like authenticate but uses the "register" descriptor and modifier name. The extra
     * parameters are copied in the same way.
     */
    @Override
    public void register(Map<String, String> extendedParameters, DataReceiver<UserInfo> receiver) {
        NetworkRequest request = requestProvider.provideRequest("register");
        RequestPrototype requestPrototype = executor.createRequestPrototype(request);
        for (Map.Entry<String, String> entry : extendedParameters.entrySet()) {
            requestPrototype.putParameter(entry.getKey(), entry.getValue());
        }

        executeRequestAsync("register", requestPrototype, new DataCallbackAdapter<>(UserInfo.class, receiver));
    }

    /**
     * Show search sends no video_type filter, so null is passed down.
     */
    @Override
    public void searchShow(String query, int start, ContentReceiver<Show> receiver) {
        createAndExecuteSearchRequest(query, null, start, "search_show", receiver);
    }

    /**
     * Shared builder for all keyword searches. name selects the descriptor and is reused by the
     * caller as the modifier name. The key and start paging offset are always set; video_type is
     * added only when given.
     */
    private RequestPrototype createSearchRequest(String query, String videoType, int startIndex,
                                                 String name) {
        NetworkRequest request = requestProvider.provideRequest(name);
        RequestPrototype requestPrototype = executor.createRequestPrototype(request)
            .putParameter("key", query)
            .putParameter("start", startIndex);
        if (videoType != null) {
            requestPrototype.putParameter("video_type", videoType);
        }
        return requestPrototype;
    }

    /**
     * Pairs the search builder with a ContentCallbackAdapter, so results reach the receiver as a
     * list of the requested CODESObject subtype.
     */
    private <T extends CODESObject> void createAndExecuteSearchRequest(String query, String videoType,
        int startIndex, String name, ContentReceiver<T> receiver) {
        executeRequestAsync(name, createSearchRequest(query, videoType, startIndex, name),
            new ContentCallbackAdapter<>(receiver));
    }

    /**
     * The only keyword search that passes a video_type filter through to the request.
     */
    @Override
    public void searchEpisode(String query, String videoType, int start, ContentReceiver<Video> receiver) {
        createAndExecuteSearchRequest(query, videoType, start, "search_episode", receiver);
    }

    @Override
    public void searchGame(String query, int start, ContentReceiver<Game> receiver) {
        createAndExecuteSearchRequest(query, null, start, "search_game", receiver);
    }

    /**
     * Reuses the generic "search" descriptor with an id parameter instead of key. start is fixed
     * at 0, so only the first page is requested.
     */
    @Override
    public void findObjectById(String objectId, ContentReceiver<CODESContentObject> receiver) {
        NetworkRequest request = requestProvider.provideRequest("search");
        executeRequestAsync("search", executor.createRequestPrototype(request)
            .putParameter("id", objectId)
            .putParameter("start", 0), new ContentCallbackAdapter<>(receiver));
    }

    @Override
    public void searchBook(String query, int start, ContentReceiver<Book> receiver) {
        createAndExecuteSearchRequest(query, null, start, "search_book", receiver);
    }

    @Override
    public void searchStation(String query, int start, ContentReceiver<RadioStation> receiver) {
        createAndExecuteSearchRequest(query, null, start, "search_station", receiver);
    }

    /**
     * Shares the "search" name with findObjectById, so a modifier keyed on "search" alters both.
     * The section filter is added after the common key and start parameters.
     */
    @Override
    public void searchAll(String query, String sectionFilter, int start, ContentReceiver<CODESObject> receiver) {
        executeRequestAsync("search", createSearchRequest(query, null, start, "search")
                .putParameter("filter", sectionFilter), new ContentCallbackAdapter<>(receiver));
    }

    /**
     * Paged by start only. The server decides the page size.
     */
    @Override
    public void getProfileAvatars(int start, ContentReceiver<Avatar> receiver) {
        NetworkRequest request = requestProvider.provideRequest("profile_avatars");
        executeRequestAsync("profile_avatars", executor.createRequestPrototype(request)
                        .putParameter("start", start),
                new ContentCallbackAdapter<>(receiver));
    }

    /**
     * Sends no parameters of its own, only what the descriptor and modifiers supply. The response
     * is parsed into UserNamesContent.
     */
    @Override
    public void getProfileNames(DataReceiver<UserNamesContent> receiver) {
        NetworkRequest request = requestProvider.provideRequest("profile_names");
        executeRequestAsync("profile_names", executor.createRequestPrototype(request),
                new DataCallbackAdapter<>(UserNamesContent.class, receiver));
    }

    /**
     * Fire-and-forget start event, so the response is ignored through VoidCallback. A null video
     * sends nothing. parent_type is omitted when the video has none, while parent_meta is always
     * the fixed value "search".
     */
    @Override
    public void incrementVideoStart(Video video) {
        if (video == null) {
            return;
        }

        NetworkRequest request = requestProvider.provideRequest("video_start");
        executeRequestAsync("video_start", executor.createRequestPrototype(request)
                .putParameter("parent_id", video.getParentId())
                .putParameterIfNotNull("parent_type", video.getParentType())
                .putParameter("id", video.getId())
                .putParameter("parent_meta", "search")
                .putParameter("category", video.getCategory()), new VoidCallback());
    }

    /**
     * Reports watch progress without waiting for a reply. If the descriptor already put an
     * event_parameters JSON string on the prototype, it is parsed and extended, so the preset keys
     * survive and the per-view fields are added on top. The bandwidth, bitrate and
     * downloaded-duration fields are always sent as "-1".
     */
    @Override
    public void incrementViews(Video video, int secondsWatched, int secondsElapsed, String deliveryFormat,
                               String videoEncoding) {
        // Logged before the null check, so the trace also appears for a null video.
        Timber.d("incrementViews watched: %s, elapsed: %s", secondsWatched,
            secondsElapsed);
        if (video == null) {
            return;
        }

        NetworkRequest request = requestProvider.provideRequest("increment_views");
        RequestPrototype prototype = executor.createRequestPrototype(request)
                .putParameter("parent_id", video.getParentId())
                .putParameterIfNotNull("parent_type", video.getParentType())
                .putParameter("id", video.getId());

        // The cast assumes any preset event_parameters value is a JSON string. A key already
        // present there is overwritten by the matching put below.
        JSONObject eventParameters = new JSONObject();
        if (prototype.getParams().get("event_parameters") != null) {
            eventParameters = new JSONObject((String) prototype.getParams().get("event_parameters"));
        }

        eventParameters.put("seconds_watched", secondsWatched);
        eventParameters.put("seconds_elapsed", secondsElapsed);
        eventParameters.put("category", video.getCategory());
        eventParameters.put("type", "video");
        eventParameters.put("video_type", video.getVideoType());
        eventParameters.put("duration", String.valueOf(video.getDuration()));
        eventParameters.put("estimated_bandwidth", "-1");
        eventParameters.put("estimated_average_bitrate", "-1");
        eventParameters.put("estimated_downloaded_duration", "-1");
        eventParameters.put("delivery_format", deliveryFormat);
        eventParameters.put("video_encoding", videoEncoding);

        // For live streams seconds_watched is forced back to 0 after being set above. A live video
        // with 120 seconds watched therefore reports live "1" and seconds_watched 0, while
        // seconds_elapsed keeps its value.
        if (video.isLive()) {
            eventParameters.put("live", "1");
            eventParameters.put("seconds_watched", 0);
        } else {
            eventParameters.put("live", "0");
        }

        // The parameter value is the JSONObject itself, not its string form, and how it is
        // serialized is left to the prototype.
        prototype.putParameter("event_parameters", eventParameters);
        executeRequestAsync("increment_views", prototype, new VoidCallback());
    }

    /**
     * Sends the "finish_view" event and parses the reply into VideoSuggestionsContent. A null
     * video returns without calling the receiver. The event fields match incrementViews except
     * that there is no seconds_elapsed or live flag, and parent_id and parent_type are omitted
     * when null.
     */
    @Override
    public void getSuggestionsForVideo(Video video, String deliveryFormat, String videoEncoding, int secondsWatched,
                                       DataReceiver<VideoSuggestionsContent> receiver) {
        if (video == null) {
            return;
        }

        NetworkRequest request = requestProvider.provideRequest("finish_view");
        RequestPrototype prototype = executor.createRequestPrototype(request)
                .putParameter("id", video.getId())
                .putParameter("force_cat", video.getCategory())
                .putParameter("max_res", deviceInfo.getMaxSupportedResolution())
                .putParameterIfNotNull("parent_id", video.getParentId())
                .putParameterIfNotNull("parent_type", video.getParentType());

        JSONObject eventParameters = new JSONObject();
        if (prototype.getParams().get("event_parameters") != null) {
            eventParameters = new JSONObject((String) prototype.getParams().get("event_parameters"));
        }

        eventParameters.put("seconds_watched", secondsWatched);
        eventParameters.put("category", video.getCategory());
        eventParameters.put("type", "video");
        eventParameters.put("video_type", video.getVideoType());
        eventParameters.put("duration", String.valueOf(video.getDuration()));
        eventParameters.put("estimated_bandwidth", "-1");
        eventParameters.put("estimated_average_bitrate", "-1");
        eventParameters.put("estimated_downloaded_duration", "-1");
        eventParameters.put("delivery_format", deliveryFormat);
        eventParameters.put("video_encoding", videoEncoding);

        prototype.putParameter("event_parameters", eventParameters);
        executeRequestAsync("finish_view", prototype, new DataCallbackAdapter<>(VideoSuggestionsContent.class, receiver));
    }

    /**
     * Game view event: seconds_played travels as a top-level parameter, while event_parameters
     * carries only category and type "game" on top of any preset JSON. A null game sends nothing.
     */
    @Override
    public void incrementGameViews(Game game, int secondsPlayed) {
        if (game == null) {
            return;
        }

        NetworkRequest request = requestProvider.provideRequest("increment_game_views");
        RequestPrototype prototype = executor.createRequestPrototype(request)
                .putParameter("id", game.getId())
                .putParameter("seconds_played", secondsPlayed);

        JSONObject eventParameters = new JSONObject();
        if (prototype.getParams().get("event_parameters") != null) {
            eventParameters = new JSONObject((String) prototype.getParams().get("event_parameters"));
        }

        eventParameters.put("category", game.getCategory());
        eventParameters.put("type", "game");
        prototype.putParameter("event_parameters", eventParameters);
        executeRequestAsync("increment_game_views", prototype, new VoidCallback());
    }

    /**
     * Same shape as incrementGameViews, with the elapsed time under "seconds" and type "book".
     */
    @Override
    public void incrementBookViews(Book book, int seconds) {
        if (book == null) {
            return;
        }

        NetworkRequest request = requestProvider.provideRequest("increment_book_views");
        RequestPrototype prototype = executor.createRequestPrototype(request)
                .putParameter("id", book.getId())
                .putParameter("seconds", seconds);

        JSONObject eventParameters = new JSONObject();
        if (prototype.getParams().get("event_parameters") != null) {
            eventParameters = new JSONObject((String) prototype.getParams().get("event_parameters"));
        }

        eventParameters.put("category", book.getCategory());
        eventParameters.put("type", "book");
        prototype.putParameter("event_parameters", eventParameters);
        executeRequestAsync("increment_book_views", prototype, new VoidCallback());
    }

    /**
     * Requests the cue set for a video. debug is set when the static DEBUG_CUES flag is on or the
     * current user is a content moderator. Until constants are available the Optional is empty, so
     * VAST support is not advertised and the age gate counts as off. In that state the advertising
     * id is still sent when the device has a non-empty one.
     */
    @Override
    public void getCues(String videoId, DataReceiver<CueSetContent> receiver) {
        NetworkRequest request = requestProvider.provideRequest("get_cues");
        RequestPrototype prototype = executor.createRequestPrototype(request)
                .putParameter("id", videoId);

        if (Common.DEBUG_CUES || UserInfoLiveData.isContentModerator()) {
            prototype.putParameter("debug", "1");
        }

        final Optional<Constants> constants = ConfigurationManager.getConstants();

        // supports_vast_url is set only when constants exist and report VAST enabled; an empty
        // Optional falls back to false.
        if (constants.map(Constants::isVastEnabled).orElse(false)) {
            prototype.putParameter("supports_vast_url", "1");
        }

        boolean ageGateEnabled = constants.map(Constants::isAgeGateEnabled).orElse(false);
        // The advertising id goes out only while the age gate is off and the id is non-null and
        // non-empty.
        if (!ageGateEnabled){
            String advertisingId = App.getInstance().getDeviceIDFA();
            if(advertisingId != null && advertisingId.length() > 0){
                prototype.putParameter("device_ifa", advertisingId);
            }
        }

        Common.DEBUG_VAST.intValue();
        executeRequestAsync("get_cues", prototype, new DataCallbackAdapter<>(CueSetContent.class, receiver));
    }

    /**
     * The response is delivered as a content list through ContentCallbackAdapter, so the receiver
     * gets the updated objects rather than a yes/no flag.
     */
    @Override
    public void addContentToFavorites(String objectId, ContentReceiver<CODESContentObject> receiver) {
        NetworkRequest request = requestProvider.provideRequest("favorites_add");
        executeRequestAsync("favorites_add", executor.createRequestPrototype(request)
                .putParameter("id", objectId), new ContentCallbackAdapter<>(receiver));
    }

    /**
     * Mirrors addContentToFavorites with the "favorites_delete" descriptor.
     */
    @Override
    public void removeContentFromFavorites(String objectId, ContentReceiver<CODESContentObject> receiver) {
        NetworkRequest request = requestProvider.provideRequest("favorites_delete");
        executeRequestAsync("favorites_delete", executor.createRequestPrototype(request)
                .putParameter("id", objectId), new ContentCallbackAdapter<>(receiver));
    }


    /**
     * Jump, previous and next all build their parameters through buildRequestForVideoNavigation
     * and differ only in the request name.
     */
    @Override
    public void getContentForJump(CODESContentObject video, String secondsWatched,
                                  String deliveryFormat, String videoEncoding, ContentReceiver<CODESContentObject> receiver) {
        executeRequestAsync("video_jump", buildRequestForVideoNavigation(video, secondsWatched,
                deliveryFormat, videoEncoding, "video_jump"),
                new ContentCallbackAdapter<>(receiver));
    }

    /**
     * A parent type of "playlist", compared without case so "Playlist" also matches, switches both
     * the descriptor and the modifier name to "playlist_previous". Any other parent, or none, uses
     * "video_previous".
     */
    @Override
    public void getPreviousContent(CODESContentObject video, String secondsWatched,
                                   String deliveryFormat, String videoEncoding, ContentReceiver<CODESContentObject> receiver) {
        String type = "video_previous";

        if (video != null && video.getParentType() != null && video.getParentType().equalsIgnoreCase("playlist")) {
            type = "playlist_previous";
        }

        executeRequestAsync(type, buildRequestForVideoNavigation(video, secondsWatched, deliveryFormat,
                videoEncoding, type), new ContentCallbackAdapter<>(receiver));
    }

    /**
     * Chooses "playlist_next" or "video_next" by the same case-insensitive parent-type rule as
     * getPreviousContent.
     */
    @Override
    public void getNextContent(CODESContentObject video, String secondsWatched,
                               String deliveryFormat, String videoEncoding, ContentReceiver<CODESContentObject> receiver) {
        String type = "video_next";

        if (video != null && video.getParentType() != null && video.getParentType().equalsIgnoreCase("playlist")) {
            type = "playlist_next";
        }

        executeRequestAsync(type, buildRequestForVideoNavigation(video, secondsWatched, deliveryFormat,
                videoEncoding, type), new ContentCallbackAdapter<>(receiver));
    }

    /**
     * Fire-and-forget: the email goes out and the response is ignored.
     */
    @Override
    public void shareApp(String email) {
        NetworkRequest networkRequest = requestProvider.provideRequest("share_this_app");
        executeRequestAsync("share_this_app", executor.createRequestPrototype(networkRequest)
                .putParameter("email", email), new VoidCallback());
    }

    /**
     * Records an ad event with type and seconds_watched as top-level parameters. With a null
     * video, only those two parameters are sent. Otherwise a new event_parameters object carries
     * the object id and lowercased type name, the event and pingback key, and parent fields when
     * present. Unlike the view events, it does not read any preset event_parameters first.
     */
    @Override
    public void registerAdEvent(CODESContentObject video, String eventType, String event,
                                String pingbackKey, int seconds) {

        NetworkRequest request = requestProvider.provideRequest("register_ad_event");

        RequestPrototype prototype = executor.createRequestPrototype(request)
                .putParameter("type", eventType)
                .putParameter("seconds_watched", seconds);

        if (video != null) {
            JSONObject eventParameters = new JSONObject();
            eventParameters.put("id", video.getId());
            eventParameters.put("type", video.getType().getTypename().toLowerCase());
            eventParameters.put("event", event);
            eventParameters.put("pingback_key", pingbackKey);

            if (video.getParentId() != null) {
                eventParameters.put("parent_id", video.getParentId());
            }

            if (video.getParentType() != null) {
                eventParameters.put("parent_type", video.getParentType());

            }

            VAST vastModel = ContentManager.getInstance().getCurrentVAST();
            // ad_index comes from the VAST currently held by the ContentManager singleton, and
            // falls back to 0 when there is none or it has no parsed ad.
            eventParameters.put("ad_index", vastModel != null && vastModel.mParsedAd != null ? vastModel.mParsedAd.getAdIndex() : 0);
            prototype.putParameter("event_parameters", eventParameters);
        }

        executeRequestAsync("register_ad_event", prototype, new VoidCallback());
    }

    /**
     * Reports whether a VAST request filled. video must be non-null, because its id and type are
     * read without a check. success travels as "1" or "0". ads and num_ads are added only for a
     * non-empty list, so three ads give num_ads "3", while null or empty omits both keys.
     */
    @Override
    public void registerVASTFill(CODESContentObject video, String eventType, String pingbackKey, boolean success,  List<HashMap<String, Object>> ads) {

        String successString = success ? "1" : "0";
        NetworkRequest request = requestProvider.provideRequest("register_vast_fill");
        RequestPrototype prototype = executor.createRequestPrototype(request)
                .putParameter("type", eventType);

        JSONObject eventParameters = new JSONObject();
        eventParameters.put("id", video.getId());
        eventParameters.put("type", video.getType().getTypename().toLowerCase());
        eventParameters.put("pingback_key", pingbackKey);
        eventParameters.put("success", successString);

        if (ads != null && ads.size() > 0) {
            eventParameters.put("ads", ads);
            eventParameters.put("num_ads", String.valueOf(ads.size()));
        }

        if (video.getParentId() != null) {
            eventParameters.put("parent_id", video.getParentId());
        }

        if (video.getParentType() != null) {
            eventParameters.put("parent_type", video.getParentType());

        }

        // Here event_parameters is sent as an already serialized JSON string, while most other
        // methods pass the JSONObject itself.
        prototype.putParameter("event_parameters", eventParameters.toString());

        executeRequestAsync("register_vast_fill", prototype, new VoidCallback());
    }

    /**
     * Sends the new avatar URL and screen name; the server's reply is parsed into UserInfo for the
     * receiver.
     */
    @Override
    public void updateProfile(String name, String imageURL, DataReceiver<UserInfo> receiver) {
        NetworkRequest networkRequest = requestProvider.provideRequest("profile_update");
        executeRequestAsync("profile_update", executor.createRequestPrototype(networkRequest)
                .putParameter("avatar",imageURL)
                .putParameter("screenname", name), new DataCallbackAdapter<>(UserInfo.class, receiver));
    }

    /**
     * Fetches one page of a show's assets, optionally with suggested related objects. A null or
     * empty termId becomes "0" for r_parent_id. getrelatedobjects is booleanAsInt(count > 0), and
     * r_max carries count itself. group_filter and group_by are copied from parentMeta when the
     * map exists, even if those keys are absent and yield null.
     */
    @Override
    public void getEpisodesForShow(String parentId, String parentType, Map<String, String> parentMeta,
                                   int start, String termId, int count,
                                   DataReceiver<ShowAssetsContent> receiver) {
        String relatedDocumentId = termId == null || termId.length() == 0 ? "0" : termId;

        NetworkRequest request = requestProvider.provideRequest("assets_show");
        RequestPrototype prototype = executor.createRequestPrototype(request)
                .putParameter("start", start)
                .putParameter("parent_id", parentId)
                .putParameter("parent_type", parentType)
                .putParameter("max_res", deviceInfo.getMaxSupportedResolution())
                .putParameter("getrelatedobjects", RequestParameters.Values.booleanAsInt(count > 0))
                .putParameter("r_object_relation", "suggested")
                .putParameter("r_max", count)
                .putParameter("r_id", parentId)
                .putParameter("r_parent_id", relatedDocumentId)
                .putParameter("r_parent_type", "category");

        // Copies whatever image_width the prototype holds at this point. Modifiers run only later
        // in executeRequestAsync, so a width they add is not mirrored into r_image_width.
        prototype.putParameter("r_image_width", prototype.getParams().get("image_width"));

        if (parentMeta != null) {
            prototype.putParameter("group_filter", parentMeta.get("group_filter"));
            prototype.putParameter("group_by", parentMeta.get("group_by"));
        }

        // Messages are requested only on the first page (start 0) and only when the MessageManager
        // wants a message for this parent id, so later pages never carry add_messages.
        if (MessageManager.getInstance().shouldShowMessageForContext(parentId) && start == 0) {
            prototype.putParameter("add_messages", 1);
        }

        executeRequestAsync("assets_show", prototype, new DataCallbackAdapter<>(ShowAssetsContent.class, receiver));
    }

    /**
     * Same parameter set as getEpisodesForShow, except that termId is passed through unchanged,
     * even when null or empty, and add_messages is never requested.
     */
    @Override
    public void getCollectionAssets(String parentId, String parentType, Map<String, String> parentMeta, int start, String termId, int count, DataReceiver<ShowAssetsContent> receiver) {
        NetworkRequest request = requestProvider.provideRequest("assets_collection");
        RequestPrototype prototype = executor.createRequestPrototype(request)
                .putParameter("parent_id", parentId)
                .putParameter("parent_type", parentType)
                .putParameter("start",start)
                .putParameter("max_res", deviceInfo.getMaxSupportedResolution())
                .putParameter("getrelatedobjects", RequestParameters.Values.booleanAsInt(count > 0))
                .putParameter("r_object_relation", "suggested")
                .putParameter("r_max", count)
                .putParameter("r_id", parentId)
                .putParameter("r_parent_id", termId)
                .putParameter("r_parent_type", "category");

        prototype.putParameter("r_image_width", prototype.getParams().get("image_width"));

        if (parentMeta != null) {
            prototype.putParameter("group_filter", parentMeta.get("group_filter"));
            prototype.putParameter("group_by", parentMeta.get("group_by"));
        }
        executeRequestAsync("assets_collection", prototype, new DataCallbackAdapter<>(ShowAssetsContent.class, receiver));

    }

    /**
     * Pages a playlist's items by start, with the same optional grouping keys from parentMeta. The
     * reply is parsed into ExtendedPlaylistContent.
     */
    @Override
    public void getPlaylistItems(String parentId, String parentType, Map<String, String> parentMeta, int start, DataReceiver<ExtendedPlaylistContent> receiver) {

        NetworkRequest request = requestProvider.provideRequest("assets_playlist");

        RequestPrototype requestPrototype = executor.createRequestPrototype(request)
                .putParameter("parent_id", parentId)
                .putParameter("parent_type", parentType)
                .putParameter("start",start);

        if (parentMeta != null) {
            requestPrototype.putParameter("group_filter", parentMeta.get("group_filter"));
            requestPrototype.putParameter("group_by", parentMeta.get("group_by"));
        }

        executeRequestAsync("assets_playlist", requestPrototype, new DataCallbackAdapter<>(ExtendedPlaylistContent.class, receiver));
    }

    /**
     * Registers a push token. force_registration reflects existingDevice. deviceId is sent under
     * the "email" parameter unless it is null, empty or the literal "device_id" in any case. This
     * is the only request here that goes through executeRequest with an adapter switched by
     * makeSynchronous instead of the async path.
     */
    @Override
    public void registerPushDevice(String deviceToken, String deviceId, boolean existingDevice, final DataReceiver<BooleanContent> receiver) {
        NetworkRequest networkRequest = requestProvider.provideRequest("register_push_device");
        RequestPrototype prototype = executor.createRequestPrototype(networkRequest)
                .putParameter("force_registration", RequestParameters.Values.booleanAsInt(existingDevice))
                .putParameter("token", deviceToken);

        if (deviceId != null && deviceId.length() > 0 && !deviceId.equalsIgnoreCase("device_id")) {
            prototype.putParameter("email", deviceId);
        }

        OperationStatusCallbackAdapter adapter = new OperationStatusCallbackAdapter(receiver);
        adapter.makeSynchronous();
        executeRequest("register_push_device", prototype, adapter);
    }

    /**
     * Playlists are paged by start alone and returned as a CODESPlaylist list.
     */
    @Override
    public void getPlaylists(int start, ContentReceiver<CODESPlaylist> receiver) {
        NetworkRequest request = requestProvider.provideRequest("playlists");
        executeRequestAsync("playlists", executor.createRequestPrototype(request).putParameter("start", start),
                new ContentCallbackAdapter<>(receiver));
    }

    /**
     * playlistId is sent as parent_id and the parentId argument as parent_type, which is left out
     * when null. OperationStatusCallbackAdapter reduces the reply to a BooleanContent.
     */
    @Override
    public void addContentToPlaylist(String playlistId, @Nullable String parentId, String objectId,
                                     DataReceiver<BooleanContent> receiver) {
        NetworkRequest request = requestProvider.provideRequest("playlists_add");

        RequestPrototype prototype = executor.createRequestPrototype(request)
                .putParameter("parent_id", playlistId)
                .putParameterIfNotNull("parent_type", parentId)
                .putParameter("id", objectId);

        executeRequestAsync("playlists_add", prototype, new OperationStatusCallbackAdapter(receiver));
    }

    /**
     * Same parameters as addContentToPlaylist, but the reply is parsed into
     * PlaylistOperationResponse instead of a status flag.
     */
    @Override
    public void removeContentFromPlaylist(String playlistId, @Nullable String parentId, String objectId,
                                          DataReceiver<PlaylistOperationResponse> receiver) {
        NetworkRequest request = requestProvider.provideRequest("playlists_delete");

        RequestPrototype prototype = executor.createRequestPrototype(request)
                .putParameter("parent_id", playlistId)
                .putParameterIfNotNull("parent_type", parentId)
                .putParameter("id", objectId);

        executeRequestAsync("playlists_delete", prototype, new DataCallbackAdapter<>(PlaylistOperationResponse.class, receiver));
    }

    /**
     * No parameters of its own; the permission result is parsed into PermissionCheckContent.
     */
    @Override
    public void checkUploadPermissions(final DataReceiver<PermissionCheckContent> receiver) {
        NetworkRequest request = requestProvider.provideRequest("permission_upload");
        executeRequestAsync("permission_upload", executor.createRequestPrototype(request),
                new DataCallbackAdapter<>(PermissionCheckContent.class, receiver));
    }

    /**
     * path is sent as token and unparsedPath as form on the shared "form_post_handler" descriptor.
     */
    @Override
    public void sendParentEmail(String email, String unparsedPath, String path,
                                DataReceiver<PermissionCheckContent> receiver) {
        NetworkRequest networkRequest = requestProvider.provideRequest("form_post_handler");
        executeRequestAsync("form_post_handler", executor.createRequestPrototype(networkRequest)
                .putParameter("email", email)
                .putParameter("token", path)
                .putParameter("form", unparsedPath),
                new DataCallbackAdapter<>(PermissionCheckContent.class, receiver));
    }

    /**
     * token is set first, and then each entry of the caller's map is added. A null map throws on
     * entrySet.
     */
    @Override
    public void sendForm(Map<String, String> extendedParameters, String path,
                         DataReceiver<PermissionCheckContent> receiver) {
        NetworkRequest networkRequest = requestProvider.provideRequest("form_post_handler");

        RequestPrototype requestPrototype = executor.createRequestPrototype(networkRequest)
                .putParameter("token", path);

        for (Map.Entry<String, String> entry : extendedParameters.entrySet()) {
            requestPrototype.putParameter(entry.getKey(), entry.getValue());
        }
        executeRequestAsync("form_post_handler", requestPrototype,
                new DataCallbackAdapter<>(PermissionCheckContent.class, receiver));
    }

    /**
     * Uses the same "form_post_handler" descriptor and modifier name as sendForm and
     * sendParentEmail, but parses the reply as UserInfo, so the caller must know which form the
     * token addresses.
     */
    @Override
    public void sendEditProfileForm(Map<String, String> extendedParameters, String path,
                                    DataReceiver<UserInfo> receiver) {
        NetworkRequest request = requestProvider.provideRequest("form_post_handler");
        RequestPrototype prototype = executor.createRequestPrototype(request)
                .putParameter("token", path);
        for (Map.Entry<String, String> entry : extendedParameters.entrySet()) {
            prototype.putParameter(entry.getKey(), entry.getValue());
        }
        executeRequestAsync("form_post_handler", prototype,
                new DataCallbackAdapter<>(UserInfo.class, receiver));
    }

    /**
     * The unparsed form path is sent as form; the token comes back inside PermissionCheckContent.
     */
    @Override
    public void getToken(String unparsedPath, DataReceiver<PermissionCheckContent> receiver) {
        NetworkRequest request = requestProvider.provideRequest("form_get_handler");
        executeRequestAsync("form_get_handler", executor.createRequestPrototype(request)
                .putParameter("form", unparsedPath), new DataCallbackAdapter<>(PermissionCheckContent.class,
                receiver));
    }

    /**
     * Reuses the "playlists_add" descriptor with id and parent_name instead of a target playlist.
     * A modifier keyed on "playlists_add" therefore affects both this and addContentToPlaylist.
     * The reply is parsed as ExtendedPlaylistContent.
     */
    @Override
    public void createPlaylist(String parentName, String parentId,
                               DataReceiver<ExtendedPlaylistContent> receiver) {
        NetworkRequest request = requestProvider.provideRequest("playlists_add");

        RequestPrototype prototype = executor.createRequestPrototype(request)
                .putParameter("id", parentId)
                .putParameter("parent_name", parentName);
        executeRequestAsync("playlists_add", prototype,
                new DataCallbackAdapter<ExtendedPlaylistContent>(ExtendedPlaylistContent.class,
                        receiver));
    }


    /**
     * Multipart video upload. The part's content type, part name and file name come from the
     * descriptor's extended parameters, not from the file. The title is sent as the form field
     * "name", which is separate from the data part name. Progress is reported through the listener
     * set on the upload prototype.
     */
    @Override
    public void uploadVideo(File file, String title, String description,
                            FileUploadProgressListener progressListener,
                            DataReceiver<BooleanContent> receiver) {

        NetworkRequest request = requestProvider.provideRequest("upload_user_video");

        final Map<String, String> extendedParameters = request.getExtendedParameters();
        final String contentType = extendedParameters.get("mime_type");
        final String dataPartName = extendedParameters.get("name");
        final String filename = extendedParameters.get("file_name");

        RequestPrototype prototype = UploadVideoRequestPrototype.buildFrom(executor.createRequestPrototype(request))
                .setContentType(contentType)
                .setProgressListener(progressListener)
                .setSourceFile(file)
                .setDataPartName(dataPartName)
                .setFilename(filename);

        prototype.putParameter("name", title);
        prototype.putParameter("description", description);

        executeRequestAsync("upload_user_video", prototype, new OperationStatusCallbackAdapter(receiver));
    }

    /**
     * The track id and provider identify the track; the reply is reduced to a BooleanContent
     * status.
     */
    @Override
    public void likeRadioTrack(String trackId, String trackProvider, DataReceiver<BooleanContent> receiver) {

        NetworkRequest request = requestProvider.provideRequest("radio_like");
        executeRequestAsync("radio_like", executor.createRequestPrototype(request)
                        .putParameter("track_id", trackId)
                        .putParameter("provider", trackProvider),
                new OperationStatusCallbackAdapter(receiver));
    }

    /**
     * Shares radioPlayOrAdvance with radioPlay; only the request name differs.
     */
    @Override
    public void radioAdvance(String stationId, String provider, boolean json, boolean enableCensoredLanguage,
                             ContentReceiver<RadioTrack> receiver) {
        radioPlayOrAdvance("radio_advance", stationId, provider, json, enableCensoredLanguage, receiver);
    }

    @Override
    public void radioPlay(String stationId, String provider, boolean json, boolean enableCensoredLanguage,
                          ContentReceiver<RadioTrack> receiver) {
        radioPlayOrAdvance("radio_play", stationId, provider, json, enableCensoredLanguage, receiver);
    }

    /**
     * context is passed through unchanged, and the reply is a list of Message objects.
     */
    @Override
    public void getMessages(String context, ContentReceiver<Message> receiver) {
        NetworkRequest request = requestProvider.provideRequest("messages");
        executeRequestAsync("messages", executor.createRequestPrototype(request)
                        .putParameter("context", context),
                new ContentCallbackAdapter<>(receiver));
    }

    /**
     * One "get_section" descriptor serves this and the poll, leaderboard, user, user-stats and
     * search section calls, so a modifier keyed on that name touches all of them.
     */
    @Override
    public void getSection(String documentId, String sectionId, DataReceiver<SectionContent> receiver) {
        NetworkRequest request = requestProvider.provideRequest("get_section");
        executeRequestAsync("get_section", executor.createRequestPrototype(request)
                        .putParameter("id", documentId)
                        .putParameter("section_id", sectionId),
                new DataCallbackAdapter<>(SectionContent.class, receiver));
    }

    /**
     * Fixes section_id to "poll". parent_id and parent_type are included only when non-null.
     */
    @Override
    public void getPollSection(String pollId, String pollMode, @Nullable String parentId, @Nullable String parentType, DataReceiver<SectionContent> receiver) {
        NetworkRequest request = requestProvider.provideRequest("get_section");
        executeRequestAsync("get_section", executor.createRequestPrototype(request)
                        .putParameter("id", pollId)
                        .putParameter("section_id", "poll")
                        .putParameter("poll_mode", pollMode)
                        .putParameterIfNotNull("parent_id", parentId)
                        .putParameterIfNotNull("parent_type", parentType),
                new DataCallbackAdapter<>(SectionContent.class, receiver));
    }

    /**
     * Submits a poll choice. parent_id and parent_type are optional and left out when null.
     * add_messages is requested when the MessageManager has a message for the fixed context
     * "vote".
     */
    @Override
    public void vote(@NonNull String parentId, @NonNull String choiceId,
                     @Nullable String parentPostID, @Nullable String parentType,
                     DataReceiver<VoteContent> receiver) {
        NetworkRequest networkRequest = requestProvider.provideRequest("vote");

        RequestPrototype prototype = executor.createRequestPrototype(networkRequest)
                .putParameter("id", parentId)
                .putParameter("choice_id", choiceId)
                .putParameterIfNotNull("parent_id", parentPostID)
                .putParameterIfNotNull("parent_type", parentType);
        if (MessageManager.getInstance().shouldShowMessageForContext("vote")) {
            prototype.putParameter("add_messages", 1);
        }
        executeRequestAsync("vote", prototype, new DataCallbackAdapter<>(VoteContent.class, receiver));
    }

    /**
     * Sends no document id; the section is chosen by section_id "leaderboard" alone.
     */
    @Override
    public void getLeaderBoardSection(DataReceiver<SectionContent> receiver) {
        NetworkRequest request = requestProvider.provideRequest("get_section");
        executeRequestAsync("get_section", executor.createRequestPrototype(request)
                        .putParameter("section_id", "leaderboard"),
                new DataCallbackAdapter<>(SectionContent.class, receiver));
    }

    /**
     * Section "user" for the given document id.
     */
    @Override
    public void getUserSection(String documentId, DataReceiver<SectionContent> receiver) {
        NetworkRequest request = requestProvider.provideRequest("get_section");
        executeRequestAsync("get_section", executor.createRequestPrototype(request)
                        .putParameter("id", documentId)
                        .putParameter("section_id", "user"),
                new DataCallbackAdapter<>(SectionContent.class, receiver));
    }

    /**
     * Section "user_stats" for the given document id.
     */
    @Override
    public void getUserStatsSection(String documentId, DataReceiver<SectionContent> receiver) {
        NetworkRequest request = requestProvider.provideRequest("get_section");
        executeRequestAsync("get_section", executor.createRequestPrototype(request)
                        .putParameter("id", documentId)
                        .putParameter("section_id", "user_stats"),
                new DataCallbackAdapter<>(SectionContent.class, receiver));
    }

    /**
     * The user id is sent as id; the reply is reduced to a BooleanContent.
     */
    @Override
    public void followUser(String userID, DataReceiver<BooleanContent> receiver) {
        NetworkRequest networkRequest = requestProvider.provideRequest("follow_user");
        executeRequestAsync("follow_user", executor.createRequestPrototype(networkRequest)
                .putParameter("id", userID), new OperationStatusCallbackAdapter(receiver));
    }

    /**
     * Counterpart of followUser using the "unfollow_user" descriptor.
     */
    @Override
    public void unFollowUser(String userID, DataReceiver<BooleanContent> receiver) {
        NetworkRequest networkRequest = requestProvider.provideRequest("unfollow_user");
        executeRequestAsync("unfollow_user", executor.createRequestPrototype(networkRequest)
                        .putParameter("id", userID),
                new OperationStatusCallbackAdapter(receiver));
    }

    /**
     * Sends only the post id; the reply is reduced to a BooleanContent status.
     */
    @Override
    public void deletePost(String postID, final DataReceiver<BooleanContent> receiver) {
        NetworkRequest networkRequest = requestProvider.provideRequest("delete_post");
        executeRequestAsync("delete_post", executor.createRequestPrototype(networkRequest)
                        .putParameter("id", postID), new OperationStatusCallbackAdapter(receiver));
    }

    /**
     * Same parameters and reply handling as deletePost, using the "report_post" descriptor.
     */
    @Override
    public void reportPost(String postID, final DataReceiver<BooleanContent> receiver) {
        NetworkRequest networkRequest = requestProvider.provideRequest("report_post");
        executeRequestAsync("report_post", executor.createRequestPrototype(networkRequest)
                        .putParameter("id", postID),
                new OperationStatusCallbackAdapter(receiver));

    }

    /**
     * Serializes the reaction states into a JSON array string. Null reactions, and reactions
     * without an id, are dropped, so a list of three with one missing id sends two entries.
     * enabled is encoded as "1" or "0". A null list throws in the loop.
     */
    @Override
    public void updateReactions(String documentId, List<Reaction> reactions, final ContentReceiver<CODESObject> receiver) {
        JSONArray reactionsArray = new JSONArray();
        for (Reaction reaction : reactions) {
            if (reaction != null && reaction.getId() != null) {
                JSONObject reactionEntry = new JSONObject();
                reactionEntry.put("id", reaction.getId());
                reactionEntry.put("enabled", reaction.isReactionEnabled() ? "1" : "0");
                reactionsArray.put(reactionEntry);
            }
        }

        NetworkRequest networkRequest = requestProvider.provideRequest("update_reactions");
        executeRequestAsync("update_reactions", executor.createRequestPrototype(networkRequest)
                .putParameter("id", documentId)
                .putParameter("reactions", reactionsArray.toString()), new ContentCallbackAdapter<>(receiver));
    }

    /**
     * The contentType argument is used both as the upload part's file name and as the name form
     * field.
     */
    @Override
    public void uploadAvatar(File file, String contentType, ContentReceiver<UserInfo> receiver) {
        NetworkRequest request = requestProvider.provideRequest("upload_profile_avatar");

        RequestPrototype prototype = UploadProfileImagePrototype.buildFrom(executor.createRequestPrototype(request))
                .setSourceFile(file).setFilename(contentType);
        prototype.putParameter("name", contentType);

        executeRequestAsync("upload_profile_avatar", prototype, new ContentCallbackAdapter<>(receiver));
    }

    /**
     * fileName is used both as the upload part's file name and as the name form field.
     */
    @Override
    public void uploadProfileBackground(File file, String fileName, ContentReceiver<UserInfo> receiver) {
        NetworkRequest request = requestProvider.provideRequest("upload_profile_background");

        RequestPrototype prototype = UploadProfileImagePrototype.buildFrom(executor.createRequestPrototype(request))
                .setSourceFile(file).setFilename(fileName);
        prototype.putParameter("name", fileName);

        executeRequestAsync("upload_profile_background", prototype, new ContentCallbackAdapter<>(receiver));
    }

    /**
     * Loads the app configuration from a GetConfigurationRequest instead of a provider descriptor.
     * When the theme has banners enabled, it asks for banners with a pixel height equal to the
     * theme's percentage of the device height, capped at 1080. A device 2400 tall with a banner
     * height of 10 gives 1080 * 0.10 = 108. A device 800 tall with 12.5 gives 100.
     */
    @Override
    public void loadInitialConfiguration(final DataReceiver<InitialConfigurationContent> receiver) {
        /*
        WARNING: IMPORTANT
          There's no NetworkRequest for configuration request.
         */
        RequestPrototype prototype = executor.createRequestPrototype(new GetConfigurationRequest());
        final float bannerHeight = ConfigurationManager.getTheme()
                .filter(Theme::isBannerEnabled)
                .map(Theme::getBannerHeight)
                .orElse(-1F);

        // -1 is the sentinel from the Optional chain for a missing theme or disabled banners. In
        // that case no banner parameters are added.
        if (bannerHeight != -1F) {
            final int deviceHeight = App.getInstance().getDeviceSize().y;
            double maxHeight = deviceHeight > 1080 ? 1080 : deviceHeight;

            // The cast truncates toward zero, so 1080 at 15.5 percent gives 167.4 and sends "167".
            int imageHeight = (int)(maxHeight * (bannerHeight / 100.0));
            prototype.putParameter("banners", "1")
                    .putParameter("b_image_height", Integer.toString(imageHeight));
        }

        // The request name is empty, so only modifiers that accept "" are applied to the
        // configuration request.
        executeRequestAsync("", prototype, new DataCallbackAdapter<>(InitialConfigurationContent.class, receiver));
    }

    /**
     * commentID goes out as id and postID as post_id; the reply is reduced to a status flag.
     */
    @Override
    public void deleteComment(String postID, String commentID, DataReceiver<BooleanContent> receiver) {
        NetworkRequest request = requestProvider.provideRequest("delete_comment");
        executeRequestAsync("delete_comment", executor.createRequestPrototype(request)
                .putParameter("id", commentID)
                .putParameter("post_id", postID), new OperationStatusCallbackAdapter(receiver));
    }

    /**
     * Same id mapping as deleteComment, using the "report_comment" descriptor.
     */
    @Override
    public void reportComment(String postID, String commentID, final DataReceiver<BooleanContent> receiver) {
        NetworkRequest request = requestProvider.provideRequest("report_comment");
        executeRequestAsync("report_comment", executor.createRequestPrototype(request)
                .putParameter("post_id", postID)
                .putParameter("id", commentID), new OperationStatusCallbackAdapter(receiver));
    }

    /**
     * post must be non-null, because its primary id and category are read directly. The created
     * comment comes back as content.
     */
    @Override
    public void addComment(String commentBody, Post post, final ContentReceiver<Comment> receiver) {
        NetworkRequest request = requestProvider.provideRequest("add_comment");
        executeRequestAsync("add_comment", executor.createRequestPrototype(request)
                .putParameter("id", post.getPrimaryId())
                .putParameter("category", post.getCategory())
                .putParameter("body", commentBody),
                new ContentCallbackAdapter<>(receiver));
    }

    /**
     * An all-digit query is sent as id, for example "12345", and any other text as key, for
     * example "cats". TextUtils.isDigitsOnly returns true for an empty string, so an empty query
     * is sent as an empty id. section_filter is added only when non-empty.
     */
    @Override
    public void getSearchSection(String query, String sectionFilter, DataReceiver<SectionContent> receiver) {
        NetworkRequest networkRequest = requestProvider.provideRequest("get_section");
        RequestPrototype requestPrototype = executor.createRequestPrototype(networkRequest);
        requestPrototype.putParameter("section_id", "search");
        if (TextUtils.isDigitsOnly(query)) {
            requestPrototype.putParameter("id", query);
        } else {
            requestPrototype.putParameter("key", query);
        }

        // Add section filter to search
        if(!TextUtils.isEmpty(sectionFilter)) {
            requestPrototype.putParameter("section_filter", sectionFilter);
        }

        executeRequestAsync("get_section", requestPrototype, new DataCallbackAdapter<>(SectionContent.class, receiver));
    }

    /**
     * Only the URL is sent; the server's preview comes back as Link content.
     */
    @Override
    public void generateLinkPreview(String linkUrl, ContentReceiver<Link> receiver) {
        NetworkRequest request = requestProvider.provideRequest("generate_link_preview");
        executeRequestAsync("generate_link_preview", executor.createRequestPrototype(request)
                        .putParameter("link_url", linkUrl),
                new ContentCallbackAdapter<>(receiver));
    }

    /**
     * Builds a multipart post. Text fields come first, repost_id and category only when present,
     * then the link, then one file part per attachment in list order. The attachment's position in
     * the list is part of each part name, so parts stay distinct even when two are named in the
     * same millisecond.
     */
    @Override
    public void createPost(UploadPost post, ContentReceiver<Post> receiver) {
        NetworkRequest networkRequest = requestProvider.provideRequest("create_post");

        UploadAttachmentsPrototype prototype = UploadAttachmentsPrototype.buildFrom(executor.createRequestPrototype(networkRequest));

        prototype.putParameter("body", post.getBody());
        prototype.putParameter("post_type", post.getPostType());
        prototype.putParameterIfNotNull("repost_id", post.getRepostItem() != null ? post.getRepostItem().getPrimaryId() : null);
        prototype.putParameterIfNotNull("category", post.getCategory() != null ? post.getCategory().getPrimaryId() : null);

        Link link = post.getLink();
        // The link is sent two ways: the URL-encoded link_url, and a payload holding a one-element
        // JSON array with the whole Link serialized by a GsonFactory instance.
        if (link != null && !link.getLinkUrl().isEmpty()) {
            try {
                // UTF-8 is a charset every Java platform must support, so the catch below only
                // prints a stack trace.
                prototype.putParameterIfNotNull("link_url", URLEncoder.encode(link.getLinkUrl(), "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            prototype.putParameterIfNotNull("payload", String.format("[%1$s]", GsonFactory.createGson().toJson(link)));
        }

        List<MediaItem> attachments = post.getAttachments();
        if (attachments != null && !attachments.isEmpty()) {
            for (int i = 0; i < attachments.size(); i++) {
                MediaItem attachment = attachments.get(i);

                // The current user's id is read for each attachment; with no user it is "", which
                // the part builders turn into "0".
                final UserInfo userInfo = UserInfoLiveData.instance().getValue();
                final String userId = userInfo == null ? "" : userInfo.getPrimaryId();
                if (attachment.isVideo()) {
                    addVideoAttachmentPart(userId, prototype, attachment, i);
                } else {
                    addImageAttachmentPart(userId, prototype, attachment, i);
                }
            }
        }

        executeRequestAsync("create_post", prototype, new ContentCallbackAdapter<>(receiver));
    }

    /**
     * The MIME type is looked up from the file extension and falls back to "video/mp4" when
     * unknown. The part name has the form video_<user>_<millis>_<index>.<ext>, so a user id of ""
     * at index 2 with extension "mov" becomes "video_0_<millis>_2.mov". A missing extension
     * becomes "mp4". The file is read directly from the attachment's URI string.
     */
    private void addVideoAttachmentPart(String userId, UploadAttachmentsPrototype prototype, MediaItem attachment, int i) {
        String extension = Utils.getFileExtension(attachment.getFileUri());
        String contentType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        if (contentType == null) {
            contentType = "video/mp4";
        }
        final String videoFileName = String.format(Locale.getDefault(), "video_%1$s_%2$d_%3$d.%4$s", userId.isEmpty() ? "0" : userId, System.currentTimeMillis(), i, TextUtils.isEmpty(extension) ? "mp4" : extension);
        final File videoFile = new File(attachment.getFileUri());
        prototype.addPart(videoFileName, MediaType.parse(contentType), videoFile);
    }

    /**
     * Same naming scheme as the video parts, with "image" as the prefix, "image/jpeg" as the
     * fallback type and "jpg" as the default extension. The uploaded file is the one returned by
     * BitmapUtils.prepareImageFile, not the attachment's source path.
     */
    private void addImageAttachmentPart(String userId, UploadAttachmentsPrototype prototype, MediaItem attachment, int i) {
        String extension = Utils.getFileExtension(attachment.getFileUri());
        String contentType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        if (contentType == null) {
            contentType = "image/jpeg";
        }

        final String imageFileName = String.format(Locale.getDefault(), "image_%1$s_%2$d_%3$d.%4$s", userId.isEmpty() ? "0" : userId, System.currentTimeMillis(), i, TextUtils.isEmpty(extension) ? "jpg" : extension);

        final File imageFile = BitmapUtils.prepareImageFile(App.getInstance(), attachment, imageFileName);
        prototype.addPart(imageFileName, MediaType.parse(contentType), imageFile);
    }

    /**
     * Shared body of radioPlay and radioAdvance. requestName selects both the descriptor and the
     * modifier name. The json flag is sent as skip and enableCensoredLanguage as mp3, each
     * converted by booleanAsInt.
     */
    private void radioPlayOrAdvance(String requestName, String stationId, String provider, boolean json, boolean enableCensoredLanguage,
                                    ContentReceiver<RadioTrack> receiver) {
        NetworkRequest request = requestProvider.provideRequest(requestName);
        executeRequestAsync(requestName, executor.createRequestPrototype(request)
                        .putParameter("station_id", stationId)
                        .putParameter("provider", provider)
                        .putParameter("skip", RequestParameters.Values.booleanAsInt(json))
                        .putParameter("mp3", RequestParameters.Values.booleanAsInt(enableCensoredLanguage)),
                new ContentCallbackAdapter<>(receiver));
    }

    /**
     * Builds parameters for jump, previous and next. With a null video, the bare descriptor
     * prototype is returned. Otherwise it adds max_res and any non-null parent and id fields, and
     * extends any preset event_parameters JSON. seconds_watched is included only when non-null.
     * The playback fields are added only for VIDEO objects, so any other object type still reports
     * type "video" with just category and the optional seconds.
     */
    private RequestPrototype buildRequestForVideoNavigation(CODESContentObject video, String secondsWatched,
                                                            String deliveryFormat, String videoEncoding,
                                                            String videoNavigation) {
        NetworkRequest networkRequest = requestProvider.provideRequest(videoNavigation);
        RequestPrototype requestPrototype = executor.createRequestPrototype(networkRequest);
        if (video != null) {
            requestPrototype.putParameter("max_res", deviceInfo.getMaxSupportedResolution())
                    .putParameterIfNotNull("parent_id", video.getParentId())
                    .putParameterIfNotNull("parent_type", video.getParentType())
                    .putParameterIfNotNull("id", video.getId());

            JSONObject eventParameters = new JSONObject();
            if (requestPrototype.getParams().get("event_parameters") != null) {
                eventParameters = new JSONObject((String) requestPrototype.getParams().get("event_parameters"));
            }

            if (secondsWatched != null) {
                eventParameters.put("seconds_watched", secondsWatched);
            }

            eventParameters.put("category", video.getCategory());
            eventParameters.put("type", "video");

            // The cast relies on every VIDEO-typed object being a Video instance. delivery_format
            // and video_encoding are added only when given.
            if (video.getType() == CODESObject.ObjectType.VIDEO) {
                Video episode = (Video) video;
                eventParameters.put("video_type", episode.getVideoType());
                eventParameters.put("duration", String.valueOf(episode.getDuration()));
                eventParameters.put("estimated_bandwidth", "-1");
                eventParameters.put("estimated_average_bitrate", "-1");
                eventParameters.put("estimated_downloaded_duration", "-1");
                if (deliveryFormat != null) {
                    eventParameters.put("delivery_format", deliveryFormat);
                }

                if (videoEncoding != null) {
                    eventParameters.put("video_encoding", videoEncoding);
                }
            }

            requestPrototype.putParameter("event_parameters", eventParameters);
        }
        return requestPrototype;
    }

    /**
     * Each modifier whose shouldBeApplied accepts the name mutates the prototype in place, in
     * registration order, so later modifiers see earlier changes.
     */
    private void applyRequestModifiers(String requestName, RequestPrototype prototype) {

        StreamSupport.stream(requestModifiers)
                .filter(requestModifier -> requestModifier.shouldBeApplied(requestName))
                .forEachOrdered(requestModifier -> requestModifier.modifyRequest(prototype));
    }

    /**
     * Modifiers must run before the executor builds and sends the request; otherwise their changes
     * would not reach the wire.
     */
    private void executeRequestAsync(final String requestName, final RequestPrototype prototype, final Callback callback) {
        applyRequestModifiers(requestName, prototype);
        executor.executeRequestAsync(prototype, callback);
    }

    /**
     * Blocking-path counterpart of executeRequestAsync, with modifiers applied in the same way;
     * only registerPushDevice uses it.
     */
    private void executeRequest(final String requestName, final RequestPrototype prototype, final Callback callback) {
        applyRequestModifiers(requestName, prototype);
        executor.executeRequest(prototype, callback);
    }

    /**
     * Sends a cue log from a descriptor the caller supplies. If the descriptor has no parameters,
     * it returns without calling the receiver. Its parameters pass through
     * RequestModifyHelper.prepareLogParameters with the log category and type. The nested
     * event_parameters JSON is processed by the same helper and re-serialized. The request goes
     * straight to the executor, so registered modifiers are not applied.
     */
    @Override
    public void sendCueLogAsync(@NonNull NetworkRequest networkRequest, @NonNull String logCategory, @NonNull String logType, @NonNull DataReceiver<BooleanContent> receiver) {
        RequestPrototype requestPrototype = executor.createRequestPrototype(networkRequest);
        final Map<String, String> parameters = networkRequest.getParameters();
        if (parameters.isEmpty()) {
            return;
        }

        final Map<String, String> logParams = RequestModifyHelper.prepareLogParameters(parameters,logCategory,logType);

        for(Map.Entry<String, String> entry : logParams.entrySet()) {
            String key = entry.getKey();

            // Every key except event_parameters is copied as prepared; the continue skips the JSON
            // handling below.
            if (!key.equals("event_parameters")) {
                requestPrototype.putParameter(entry.getKey(), entry.getValue());
                continue;
            }

            String json = logParams.get("event_parameters");
            // The event_parameters JSON is decoded into a plain HashMap, so the helper can process
            // its entries the same way as the top-level parameters.
            final HashMap<String, String> value = GSON.fromJson(json, new HashMap<String, String>().getClass());
            final Map<String, String> processed = RequestModifyHelper.prepareLogParameters(value, logCategory, logType);
            requestPrototype.putParameter("event_parameters", GSON.toJson(processed));
        }

        // The executor is called directly instead of through executeRequestAsync, so no registered
        // modifier sees this request.
        executor.executeRequestAsync(requestPrototype, new OperationStatusCallbackAdapter(receiver));
    }
}
