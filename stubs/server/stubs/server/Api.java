/*
 * Content server stand-in: the API's logic and its in-memory state for one run (accounts, tokens,
 * favorites, playlists, posts, comments, reactions, follows, votes, radio limits, uploads). Every
 * answer is computed from the catalog, the calling account and the request. No account is premium
 * and nothing here grants premium. Not the product's server.
 */
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

/**
 * Answers the app's API calls from a JSON catalog plus state kept for one run. configuration and
 * row build listings, call sends each request id to its handler, and checkout, pay, object,
 * staticPage and pixel serve the HTML pages. Every entry point is synchronized on the instance, so
 * objects, accounts, sessions, votes and reactions change only under that one lock. A caller is
 * known by the auth_token that login or register hands out, and account() maps it back to an
 * Account. Stored objects keep private keys that start with "_", and every answer passes them
 * through view and resolve, which copy them, drop those keys and add computed fields.
 */
final class Api {

	/** A request the server refuses: the HTTP status and the message the app reads. */
	static final class Failure extends RuntimeException {
		private static final long serialVersionUID = 1L;
		/**
		 * HTTP status that goes with the message, e.g. 401 for a bad token, 403 for a refused
		 * action, 404 for an unknown id.
		 */
		final int status;

		Failure(int status, String message) {
			super(message);
			this.status = status;
		}
	}

	/**
	 * Per-run state of one user. user is the profile JSON with its secret keys removed, and the
	 * collections below hold what requests change. Other code compares accounts by identity
	 * (viewer != a, to == from), which works because accounts keeps exactly one instance per id.
	 */
	private static final class Account {
		final String id;
		final JsonObject user;
		String biography;
		String password;
		int points;
		String parentEmail;
		long radioTrialStart;
		/**
		 * Device id to token expiry in epoch milliseconds; openSession counts these against
		 * max_devices.
		 */
		final Map<String, Long> devices = new LinkedHashMap<>();
		final Set<String> favorites = new LinkedHashSet<>();
		final Set<String> following = new LinkedHashSet<>();
		final Set<String> radioDevices = new LinkedHashSet<>();
		final Set<String> likedTracks = new HashSet<>();
		/**
		 * Times in milliseconds of recent radio skips, oldest first; radio drops those older than
		 * skip_window before counting.
		 */
		final Deque<Long> skips = new ArrayDeque<>();
		/**
		 * Station id to the index of the current track in that station's list of tracks.
		 */
		final Map<String, Integer> stationPosition = new HashMap<>();
		/**
		 * Viewed item ids, most recent first; viewed moves a repeat to the front and keeps at most
		 * 20.
		 */
		final LinkedList<String> recent = new LinkedList<>();
		/**
		 * Appended oldest first by notify; the notifications row walks it backwards so the newest
		 * comes first.
		 */
		final List<JsonObject> notifications = new ArrayList<>();

		Account(JsonObject user) {
			this.user = user;
			id = user.get("id").getAsString();
			// take removes the key from user, so the password and biography live only in these
			// fields and never reach the copy that publicUser makes of user.
			password = take(user, "_password");
			String bio = take(user, "biography");
			biography = bio == null ? "" : bio;
		}

		String permissions() {
			// Comma-separated permission codes such as "SP,SPL,SPI,SPV"; an empty string when
			// absent, so every contains check on it is then false.
			return user.has("user_permission") ? user.get("user_permission").getAsString() : "";
		}

		String screenName() {
			return user.get("screen_name").getAsString();
		}
	}

	private static final class Session {
		final String accountId;
		final String device;
		/**
		 * Epoch milliseconds; account() refuses the token once the current time reaches it.
		 */
		final long expiresAt;

		Session(String accountId, String device, long expiresAt) {
			this.accountId = accountId;
			this.device = device;
			this.expiresAt = expiresAt;
		}
	}

	/**
	 * The types a search covers when it gives no type or filter, and the order of the per-type
	 * rows in a search section.
	 */
	private static final String[] SEARCH_TYPES = {"show", "video", "collection", "station", "book", "game", "news",
		"character", "hashtag", "post"};
	/**
	 * A # followed by letters, digits or underscores; in "#space!" it matches "#space".
	 */
	private static final Pattern HASHTAG = Pattern.compile("#(\\w+)");
	/** A piece of the app's body markup: a JSON object such as {"text":"#space","link":"hashtag://801"}. */
	private static final Pattern MARKUP = Pattern.compile("\\{.*?\\}");
	/**
	 * Given to every account that register creates, allowing all four post types in
	 * POST_TYPE_PERMISSIONS but none of the other codes checked here, such as PR, RD or CM.
	 */
	private static final String CREATE_PERMISSIONS = "SP,SPL,SPI,SPV";
	private static final Map<String, String> POST_TYPE_PERMISSIONS = Map.of("status", "SP", "link", "SPL", "image", "SPI",
		"video", "SPV");

	private final JsonObject catalog;
	private final JsonObject settings;
	private final String base;
	private final Path uploads;
	/**
	 * Every object by id: catalog objects and those made during the run (posts, comments,
	 * playlists, hashtags, links). Insertion order is the listing order of rows and search
	 * results.
	 */
	private final Map<String, JsonObject> objects = new LinkedHashMap<>();
	private final Map<String, Account> accounts = new LinkedHashMap<>();
	/**
	 * Token to Session. A token is dropped when found expired, or when the same account opens a
	 * new session on the same device.
	 */
	private final Map<String, Session> sessions = new HashMap<>();
	/** Form tokens handed out by form_get_handler and permission_upload: token to form name. */
	private final Map<String, String> formTokens = new HashMap<>();
	/** Post id to reaction id to the accounts that chose it. */
	private final Map<String, Map<String, Set<String>>> reactions = new HashMap<>();
	/** Poll id to voter to choice id. */
	private final Map<String, Map<String, String>> votes = new HashMap<>();
	/**
	 * Item id to the number of view requests made for it.
	 */
	private final Map<String, Integer> viewCounts = new HashMap<>();
	/**
	 * Every request that record logged during the run, in order.
	 */
	private final List<JsonObject> events = new ArrayList<>();
	private final Random random = new Random();
	/**
	 * Ids for created objects, handed out as strings from 100000 upward; they share one key space
	 * with the catalog's ids in objects.
	 */
	private long nextId = 100000;

	Api(JsonObject catalog, String base, Path uploads) {
		this.catalog = catalog;
		this.settings = catalog.getAsJsonObject("settings");
		this.base = base;
		this.uploads = uploads;
		// Catalog objects are indexed as they are, not copied, so a change to a catalog playlist's
		// _items also changes the catalog's JSON.
		for (JsonElement o : catalog.getAsJsonArray("objects")) {
			objects.put(o.getAsJsonObject().get("id").getAsString(), o.getAsJsonObject());
		}
		for (JsonElement u : catalog.getAsJsonArray("users")) {
			// deepCopy lets the underscore keys be removed below without changing the catalog's
			// users array.
			Account account = new Account(u.getAsJsonObject().deepCopy());
			JsonElement points = account.user.remove("_points");
			account.points = points == null ? 0 : points.getAsInt();
			JsonElement following = account.user.remove("_following");
			if (following != null) {
				following.getAsJsonArray().forEach(f -> account.following.add(f.getAsString()));
			}
			JsonElement devices = account.user.remove("_devices");
			if (devices != null) {
				// Preset devices get an expiry of Long.MAX_VALUE, so openSession never purges them
				// and they keep their device slots for the whole run.
				devices.getAsJsonArray().forEach(d -> account.devices.put(d.getAsString(), Long.MAX_VALUE));
			}
			accounts.put(account.id, account);
		}
	}

	// ---------------------------------------------------------------- configuration and rows

	synchronized JsonObject configuration(Map<String, String> p) {
		// Resolves the whole configuration once for this caller, then rebuilds the sections by
		// index against the raw catalog sections, because resolve drops the _requires_login key
		// that decides which to keep; this relies on resolve keeping array order and length.
		Account viewer = account(p);
		JsonObject config = resolve(catalog.getAsJsonObject("configuration"), viewer).getAsJsonObject();
		// Sections marked _requires_login are left out for anonymous callers; the "user" section
		// is the caller's own profile.
		JsonArray raw = catalog.getAsJsonObject("configuration").getAsJsonArray("sections");
		JsonArray sections = new JsonArray();
		for (int i = 0; i < raw.size(); i++) {
			JsonObject section = config.getAsJsonArray("sections").get(i).getAsJsonObject();
			if (viewer == null && raw.get(i).getAsJsonObject().has("_requires_login")) {
				continue;
			}
			withRowParameters(section, viewer);
			if (viewer != null && str(section, "section").equals("user")) {
				// The user section's header is replaced with the caller's own profile, which
				// includes their email and permissions.
				section.add("header", array(List.of(publicUser(viewer, viewer, "profile"))));
			}
			sections.add(section);
		}
		config.add("sections", sections);
		JsonObject requests = new JsonObject();
		for (Map.Entry<String, JsonElement> e : catalog.getAsJsonObject("requests").entrySet()) {
			JsonObject request = e.getValue().getAsJsonObject().deepCopy();
			// Each request gets an endpoint built from its key, e.g. "login" becomes "api/login",
			// and an empty parameters object when it has none.
			request.addProperty("endpoint", "api/" + e.getKey());
			if (!request.has("parameters")) {
				request.add("parameters", new JsonObject());
			}
			requests.add(e.getKey(), request);
		}
		config.add("requests", requests);
		if (viewer != null) {
			// A signed-in caller also gets their userInfo, carrying the same token and its
			// remaining seconds.
			config.add("objects", array(List.of(userInfo(viewer, p.get("auth_token")))));
		}
		return config;
	}

	/**
	 * Answers api/row/<name>. Named rows are handled by the cases; any other name is read as an
	 * object type, optionally narrowed by category. Every row but search ends in page, which
	 * slices by start and max.
	 */
	synchronized JsonObject row(String name, Map<String, String> p) {
		Account viewer = account(p);
		List<JsonObject> items;
		switch (name) {
			case "featured":
				items = views(objects.values().stream().filter(o -> o.has("_featured")), viewer);
				break;
			case "recent":
				// recent and favorites need a signed-in caller; ids whose objects have since been
				// deleted are skipped by viewsOf.
				items = viewsOf(requireAccount(p).recent, viewer);
				break;
			case "favorites":
				items = viewsOf(requireAccount(p).favorites, viewer);
				break;
			case "playlists":
				items = views(playlistsOf(requireAccount(p)).stream(), viewer);
				break;
			case "posts":
			case "feed":
				items = views(posts(p, viewer).stream(), viewer);
				break;
			case "post":
				items = List.of(view(typed(param(p, "id"), "post"), viewer));
				break;
			case "comments":
				// A post's comments in insertion order, which is oldest first.
				String postId = typed(param(p, "id"), "post").get("id").getAsString();
				items = views(objects.values().stream().filter(o -> isType(o, "comment")
					&& postId.equals(str(o, "_post"))), viewer);
				break;
			case "followers":
				String followed = user(param(p, "id")).id;
				// Followers are found by scanning every account's following set; following below
				// keeps the order in which the user followed.
				items = accounts.values().stream().filter(a -> a.following.contains(followed))
					.map(a -> publicUser(a, viewer, "follow_list")).collect(Collectors.toList());
				break;
			case "following":
				items = user(param(p, "id")).following.stream().map(accounts::get)
					.map(a -> publicUser(a, viewer, "follow_list")).collect(Collectors.toList());
				break;
			case "user_stats":
				items = List.of(publicUser(user(param(p, "id")), viewer, "stats"));
				break;
			case "leaderboard":
				items = leaderboard().stream().map(a -> publicUser(a, viewer, "leader")).collect(Collectors.toList());
				break;
			case "notifications":
				Account account = requireAccount(p);
				items = new ArrayList<>();
				// Reversed because notify appends, so the newest notification comes first.
				for (int i = account.notifications.size() - 1; i >= 0; i--) {
					items.add(notification(account.notifications.get(i), viewer));
				}
				break;
			case "poll_options":
				items = pollOptions(typed(param(p, "id"), "poll"), param(p, "poll_mode"));
				break;
			case "search":
				JsonObject found = page(search(p, null, viewer), p);
				if (found.has("empty_text")) {
					// The text of an empty answer names the query: key "moon" gives No results for
					// "moon". A key sent empty still wins over id, since only a missing key falls
					// back to id.
					found.addProperty("empty_text", "No results for \"" + p.getOrDefault("key", p.get("id")) + "\"");
				}
				return found;
			default:
				// "news" is kept as it is, since stripping the s would give "new"; "categories"
				// becomes "category", and "videos" becomes "video".
				String type = name.equals("categories") ? "category" : name.equals("news") ? "news"
					: name.replaceAll("s$", "");
				String category = param(p, "category");
				if (type.equals("user")) {
					items = accounts.values().stream().map(a -> publicUser(a, viewer, null)).collect(Collectors.toList());
				} else {
					items = views(objects.values().stream().filter(o -> isType(o, type)
						&& (category == null || category.equals(str(o, "category")))), viewer);
				}
				// 404 only when no object of that type exists at all; a known type with nothing in
				// the asked category gives an empty page.
				if (items.isEmpty() && !objects.values().stream().anyMatch(o -> isType(o, type))) {
					throw new Failure(404, "Unknown row: " + name);
				}
		}
		return page(items, p);
	}

	// ---------------------------------------------------------------- requests by id

	synchronized JsonObject call(String id, Map<String, String> p, Map<String, ContentServer.Upload> files)
		throws IOException {
		// Signing in does not depend on a token the app may still hold from an earlier run.
		if (id.equals("login")) {
			return login(p);
		}
		if (id.equals("register")) {
			return register(p);
		}
		// Every remaining request reads the token first, so an unknown or expired token fails with
		// 401 even on requests that need no account. Handlers that need one call requireAccount,
		// which reads the same token again.
		Account viewer = account(p);
		switch (id) {
			case "search":
				return page(search(p, null, viewer), p);
			case "search_show":
				return page(search(p, "show", viewer), p);
			case "search_episode":
				return page(search(p, "video", viewer), p);
			case "search_station":
				return page(search(p, "station", viewer), p);
			case "search_book":
				return page(search(p, "book", viewer), p);
			case "search_game":
				return page(search(p, "game", viewer), p);
			case "get_section":
				return section(p, viewer);
			case "assets_show":
				return assetsShow(p, viewer);
			case "assets_collection":
				return assetsCollection(p, viewer);
			case "assets_playlist":
				// Only the caller's own playlist, named by parent_id; another account's playlist
				// gives 403.
				return playlistContent(ownPlaylist(requireAccount(p), param(p, "parent_id")), p, viewer);
			case "playlists":
				return page(views(playlistsOf(requireAccount(p)).stream(), viewer), p);
			case "playlists_add":
				return playlistsAdd(p, requireAccount(p));
			case "playlists_delete":
				return playlistsDelete(p, requireAccount(p));
			case "favorites_add":
			case "favorites_delete":
				return favorites(id, p, requireAccount(p));
			case "get_cues":
				return cues(p, viewer);
			case "video_start":
			case "increment_views":
			case "increment_book_views":
			case "increment_game_views":
				return viewed(id, p, viewer);
			case "finish_view":
				return finishView(p, viewer);
			case "video_next":
			case "video_previous":
			case "playlist_next":
			case "playlist_previous":
				return neighbour(id, p, viewer);
			case "video_jump":
				return jump(p, viewer);
			case "vote":
				return vote(p, viewer);
			case "radio_play":
			case "radio_advance":
				return radio(id, p, requireAccount(p));
			case "radio_like":
				// The liked track is stored by its track_id; an unknown track gives 404 before
				// anything is added.
				requireAccount(p).likedTracks.add(track(param(p, "track_id")).get("track_id").getAsString());
				return status();
			case "profile_names":
				// A copy, so a caller can't change the catalog's names.
				return catalog.getAsJsonObject("names").deepCopy();
			case "profile_avatars":
				return page(views(objects.values().stream().filter(o -> isType(o, "avatar")), viewer), p);
			case "profile_update":
				return profileUpdate(p, requireAccount(p));
			case "upload_profile_avatar":
			case "upload_profile_background":
				return profileImage(id, p, files, requireAccount(p));
			case "permission_upload":
				return permission(requireAccount(p));
			case "form_get_handler":
				return formToken(param(p, "form"), p);
			case "form_post_handler":
				return formPost(p, viewer);
			case "upload_user_video":
				return uploadVideo(p, files, requireAccount(p));
			case "create_post":
				return createPost(p, files, requireAccount(p));
			case "add_comment":
				return addComment(p, requireAccount(p));
			case "delete_comment":
			case "delete_post":
				return delete(id, p, requireAccount(p));
			case "report_comment":
			case "report_post":
				// Reports are only logged as events; nothing is hidden or removed.
				record(id, p, requireAccount(p));
				return status();
			case "update_reactions":
				return updateReactions(p, requireAccount(p));
			case "follow_user":
			case "unfollow_user":
				return follow(id, p, requireAccount(p));
			case "generate_link_preview":
				return content(List.of(linkPreview(p)));
			case "messages":
				return content(messages(param(p, "context"), viewer));
			case "get_app_versions":
				JsonObject apps = new JsonObject();
				apps.add("apps", catalog.getAsJsonArray("apps").deepCopy());
				return apps;
			case "register_push_device":
			case "share_this_app":
			case "register_ad_event":
			case "register_vast_fill":
				// These only log the request and answer ok.
				record(id, p, viewer);
				return status();
			default:
				throw new Failure(404, "Unknown request: " + id);
		}
	}

	// ---------------------------------------------------------------- accounts

	private JsonObject login(Map<String, String> p) {
		// Matches the name against username or email, ignoring case, and takes the first account
		// in accounts order. An unknown name and a wrong password give the same 401.
		String name = param(p, "username");
		Account account = name == null ? null : accounts.values().stream()
			.filter(a -> name.equalsIgnoreCase(str(a.user, "username")) || name.equalsIgnoreCase(str(a.user, "email")))
			.findFirst().orElse(null);
		if (account == null || !account.password.equals(p.get("password"))) {
			throw new Failure(401, "Invalid username/password.");
		}
		// A new session is opened on every login, so this can still fail with 403 when the device
		// limit is reached.
		return userInfo(account, openSession(account, p));
	}

	/** Registering again with the same username and password signs in (the Facebook path does so). */
	private JsonObject register(Map<String, String> p) {
		String username = param(p, "username");
		String password = param(p, "password");
		String email = param(p, "email");
		if (username == null || password == null) {
			throw new Failure(400, "Username and password are required");
		}
		// One pass does both checks per account. A username match decides at once: the right
		// password signs in, a wrong one gives 409. An email match on an account earlier in order
		// gives 409 even when a later account would match the username and password.
		for (Account a : accounts.values()) {
			if (username.equalsIgnoreCase(str(a.user, "username"))) {
				if (a.password.equals(password)) {
					return userInfo(a, openSession(a, p));
				}
				throw new Failure(409, "Username is taken");
			}
			if (email != null && email.equalsIgnoreCase(str(a.user, "email"))) {
				throw new Failure(409, "Email exists");
			}
		}
		JsonObject user = new JsonObject();
		// The id comes from newId, e.g. "100000" for the first account or object created in the
		// run.
		user.addProperty("id", newId());
		user.addProperty("username", username);
		user.addProperty("_password", password);
		if (email != null) {
			user.addProperty("email", email);
		}
		String screenName = param(p, "screenname");
		// Screen name defaults to the username.
		user.addProperty("screen_name", screenName != null ? screenName : username);
		user.addProperty("user_permission", CREATE_PERMISSIONS);
		Account account = new Account(user);
		accounts.put(account.id, account);
		// avatar wins over avatar_url; setAvatar decides whether the value is a catalog avatar id
		// or a URL.
		setAvatar(account, param(p, "avatar") != null ? param(p, "avatar") : param(p, "avatar_url"));
		return userInfo(account, openSession(account, p));
	}

	/** One token per device; a new device is refused once the account has max_devices active ones. */
	private String openSession(Account account, Map<String, String> p) {
		// With max_devices 2 and devices {a: expired, b: still valid}, a is purged, so a new
		// device c is let in (1 < 2); a device already listed is always let in.
		long now = System.currentTimeMillis();
		String device = param(p, "device_id") != null ? param(p, "device_id") : "unknown";
		account.devices.values().removeIf(expiry -> expiry <= now);
		if (!account.devices.containsKey(device) && account.devices.size() >= settings.get("max_devices").getAsInt()) {
			throw new Failure(403, "Max devices activated.");
		}
		// The old token of this same account and device is dropped, so each device holds one
		// token; tokens of other devices stay valid.
		sessions.values().removeIf(s -> s.accountId.equals(account.id) && s.device.equals(device));
		// A random UUID without its dashes: 32 hex digits.
		String token = UUID.randomUUID().toString().replace("-", "");
		// token_lifetime is in seconds: 3600 gives an expiry of now + 3,600,000 ms.
		long expiry = now + settings.get("token_lifetime").getAsLong() * 1000;
		sessions.put(token, new Session(account.id, device, expiry));
		account.devices.put(device, expiry);
		return token;
	}

	/** The calling account, or null without a token; an unknown or expired token is refused. */
	private Account account(Map<String, String> p) {
		// Both the session map and the token check run on every call that passes a token.
		String token = param(p, "auth_token");
		if (token == null) {
			return null;
		}
		Session session = sessions.get(token);
		if (session == null || session.expiresAt <= System.currentTimeMillis()) {
			// An expired token is removed when it is seen, so any later call with it also fails
			// with 401.
			sessions.remove(token);
			throw new Failure(401, "Invalid session ID");
		}
		return accounts.get(session.accountId);
	}

	private Account requireAccount(Map<String, String> p) {
		Account account = account(p);
		if (account == null) {
			throw new Failure(401, "Login required");
		}
		return account;
	}

	private Account user(String id) {
		// A null id gives 404 with the message "No such user: null".
		Account account = id == null ? null : accounts.get(id);
		if (account == null) {
			throw new Failure(404, "No such user: " + id);
		}
		return account;
	}

	/** The account as others see it; its own owner also sees email and permissions. */
	private JsonObject publicUser(Account a, Account viewer, String displayType) {
		// resolve copies user and drops its "_" keys, so the fields added below never touch the
		// stored profile.
		JsonObject u = resolve(a.user, viewer).getAsJsonObject();
		u.addProperty("type", "user");
		u.addProperty("primary_id", a.id);
		u.addProperty("uid", a.id);
		u.addProperty("name", a.screenName());
		if (u.has("avatar")) {
			u.add("thumbnail_url", u.get("avatar"));
		}
		// Compared by identity; a null viewer counts as someone else.
		if (viewer != a) {
			u.remove("email");
			u.remove("user_permission");
		}
		JsonObject social = new JsonObject();
		social.addProperty("biography", a.biography);
		// Counts are sent as strings, e.g. "3", and are worked out by scanning every account and
		// object on each call.
		social.addProperty("num_followers", String.valueOf(accounts.values().stream()
			.filter(o -> o.following.contains(a.id)).count()));
		social.addProperty("num_following", String.valueOf(a.following.size()));
		social.addProperty("num_posts", String.valueOf(objects.values().stream()
			.filter(o -> isType(o, "post") && a.id.equals(str(o, "_user"))).count()));
		// The string "true" or "false".
		social.addProperty("is_following", String.valueOf(viewer != null && viewer.following.contains(a.id)));
		u.add("social", social);
		u.add("gamification", gamification(a, null));
		if (displayType != null) {
			u.addProperty("display_type", displayType);
		}
		return u;
	}

	/** The account for its owner, with the session's token and its remaining lifetime in seconds. */
	private JsonObject userInfo(Account a, String token) {
		// The token is optional: without one, or with one that has no session, sessions.get gives
		// null and the answer has no auth_token or expires.
		JsonObject u = publicUser(a, a, "profile");
		Session session = sessions.get(token);
		if (session != null) {
			u.addProperty("auth_token", token);
			// Whole seconds, truncated: 3,599,400 ms left gives 3599.
			u.addProperty("expires", (int) ((session.expiresAt - System.currentTimeMillis()) / 1000));
		}
		return u;
	}

	/**
	 * Level is points / 100 + 1: 250 points gives level 3, with points_bottom 200 and points_top
	 * 300. Rank is the 1-based place in leaderboard.
	 */
	private JsonObject gamification(Account a, String state) {
		JsonObject g = new JsonObject();
		g.addProperty("points", String.valueOf(a.points));
		g.addProperty("rank", String.valueOf(leaderboard().indexOf(a) + 1));
		int level = a.points / 100 + 1;
		JsonObject l = new JsonObject();
		l.addProperty("id", String.valueOf(level));
		l.addProperty("name", "Level " + level);
		l.addProperty("value", String.valueOf(level));
		l.addProperty("points_bottom", String.valueOf((level - 1) * 100));
		l.addProperty("points_top", String.valueOf(level * 100));
		g.add("level", l);
		if (state != null) {
			g.addProperty("state", state);
		}
		return g;
	}

	/**
	 * Sorted by points, highest first; the sort is stable, so ties keep the order of accounts.
	 */
	private List<Account> leaderboard() {
		return accounts.values().stream().sorted(Comparator.comparingInt((Account a) -> -a.points))
			.collect(Collectors.toList());
	}

	/**
	 * An event missing from user_event_values earns 0 points.
	 */
	private int eventPoints(String event) {
		JsonObject values = catalog.getAsJsonObject("configuration").getAsJsonObject("social")
			.getAsJsonObject("user_event_values");
		return values.has(event) ? values.get(event).getAsInt() : 0;
	}

	/**
	 * A catalog avatar id sets avatar_id and copies that avatar's thumbnail_url as avatar; any
	 * other value is stored as the avatar as it is.
	 */
	private void setAvatar(Account account, String avatar) {
		if (avatar == null) {
			return;
		}
		JsonObject choice = objects.get(avatar);
		if (choice != null && isType(choice, "avatar")) {
			account.user.addProperty("avatar_id", avatar);
			account.user.addProperty("avatar", str(choice, "thumbnail_url"));
		} else {
			account.user.addProperty("avatar", avatar);
		}
	}

	/**
	 * Only avatar and screenname can change here; missing ones leave the profile as it was.
	 */
	private JsonObject profileUpdate(Map<String, String> p, Account a) {
		setAvatar(a, param(p, "avatar"));
		if (param(p, "screenname") != null) {
			a.user.addProperty("screen_name", param(p, "screenname"));
		}
		return userInfo(a, p.get("auth_token"));
	}

	/**
	 * The first uploaded file is used, whatever its form field; the stored value is its URL under
	 * /uploads.
	 */
	private JsonObject profileImage(String id, Map<String, String> p, Map<String, ContentServer.Upload> files,
		Account a) {
		ContentServer.Upload upload = files.values().stream().findFirst()
			.orElseThrow(() -> new Failure(400, "No image was sent"));
		String field = id.equals("upload_profile_avatar") ? "avatar" : "background";
		a.user.addProperty(field, uploadUrl(upload));
		return content(List.of(userInfo(a, p.get("auth_token"))));
	}

	// ---------------------------------------------------------------- forms and uploads

	private JsonObject permission(Account a) {
		// Allowed only after a parent_consent form has been submitted; until then the answer
		// carries that form with its rows and a fresh token.
		JsonObject answer = new JsonObject();
		answer.addProperty("allowed", a.parentEmail != null);
		if (a.parentEmail == null) {
			answer.add("form", form("parent_consent", true));
		}
		return answer;
	}

	/**
	 * The answer carries the form's name and a token, but not its rows.
	 */
	private JsonObject formToken(String name, Map<String, String> p) {
		if (name == null || !catalog.getAsJsonObject("configuration").getAsJsonObject("forms").has(name)) {
			throw new Failure(404, "No such form: " + name);
		}
		if (name.equals("profile_edit")) {
			requireAccount(p);
		}
		JsonObject answer = new JsonObject();
		answer.addProperty("allowed", true);
		answer.add("form", form(name, false));
		return answer;
	}

	private JsonObject form(String name, boolean withRows) {
		// Each call stores one more token; only a submission through formPost removes it.
		String token = UUID.randomUUID().toString();
		formTokens.put(token, name);
		JsonObject form = new JsonObject();
		form.addProperty("name", name);
		form.addProperty("token", token);
		if (withRows) {
			form.add("rows", catalog.getAsJsonObject("configuration").getAsJsonObject("forms")
				.getAsJsonObject(name).getAsJsonArray("rows").deepCopy());
		}
		return form;
	}

	/** A form token is good for one submission. */
	private JsonObject formPost(Map<String, String> p, Account viewer) {
		// The token is consumed before any check, so a submission that then fails needs a new
		// token. A missing token looks up "" and fails.
		String name = formTokens.remove(p.getOrDefault("token", ""));
		if (name == null) {
			throw new Failure(400, "Invalid form token");
		}
		if (name.equals("profile_edit")) {
			Account a = requireAccount(p);
			String email = param(p, "email");
			// Email must be unique among the other accounts; matching the caller's own email is
			// allowed.
			if (email != null && accounts.values().stream()
				.anyMatch(o -> o != a && email.equalsIgnoreCase(str(o.user, "email")))) {
				throw new Failure(409, "Email exists");
			}
			if (email != null) {
				a.user.addProperty("email", email);
			}
			if (param(p, "screenname") != null) {
				a.user.addProperty("screen_name", param(p, "screenname"));
			}
			if (param(p, "biography") != null) {
				a.biography = param(p, "biography");
			}
			// profile_edit returns here, so its rows are not checked and nothing is logged.
			return userInfo(a, p.get("auth_token"));
		}
		if (name.equals("parent_consent")) {
			Account a = requireAccount(p);
			String email = param(p, "email");
			if (email == null || !email.contains("@")) {
				throw new Failure(400, "A parent's email is required");
			}
			// Stored before the required-field check below, so it stays set even when that check
			// then fails.
			a.parentEmail = email;
		}
		// The form's fields that are not optional must come with the submission.
		for (JsonElement r : catalog.getAsJsonObject("configuration").getAsJsonObject("forms").getAsJsonObject(name)
			.getAsJsonArray("rows")) {
			JsonObject row = r.getAsJsonObject();
			// A field row is required unless its optional is the string "true"; rows of other
			// types are not checked.
			if (str(row, "type").equals("field") && !str(row, "optional").equals("true")
				&& param(p, str(row, "parameter")) == null) {
				// The message uses the row's placeholder, e.g. "Email is required".
				throw new Failure(400, str(row, "placeholder") + " is required");
			}
		}
		// Logged with every parameter except auth_token and password.
		record("form:" + name, p, viewer);
		JsonObject answer = new JsonObject();
		answer.addProperty("allowed", true);
		JsonObject form = new JsonObject();
		form.addProperty("name", name);
		answer.add("form", form);
		return answer;
	}

	private JsonObject uploadVideo(Map<String, String> p, Map<String, ContentServer.Upload> files, Account a) {
		// Uploads need a parent's consent first, given through the parent_consent form.
		if (a.parentEmail == null) {
			throw new Failure(403, "A parent has not approved uploads");
		}
		ContentServer.Upload upload = files.values().stream().findFirst()
			.orElseThrow(() -> new Failure(400, "No video was sent"));
		// The logged event gets the file's URL and size added, since record returns the same
		// object it stored.
		JsonObject event = record("upload_user_video", p, a);
		event.addProperty("url", uploadUrl(upload));
		event.addProperty("bytes", upload.size);
		JsonObject answer = status();
		answer.addProperty("url", uploadUrl(upload));
		return answer;
	}

	private String uploadUrl(ContentServer.Upload upload) {
		// With uploads /srv/up and a file at /srv/up/a/b.mp4 this gives base + "/uploads/a/b.mp4".
		return base + "/uploads/" + uploads.relativize(upload.path);
	}

	// ---------------------------------------------------------------- content

	private List<JsonObject> search(Map<String, String> p, String type, Account viewer) {
		String filter = param(p, "filter");
		// An explicit type wins, then the comma-separated filter (e.g. "show,video"), and
		// otherwise every SEARCH_TYPES entry.
		List<String> types = type != null ? List.of(type)
			: filter != null ? List.of(filter.split(",")) : List.of(SEARCH_TYPES);
		String id = param(p, "id");
		if (id != null) {
			JsonObject o = objects.get(id);
			// An account id finds that user only in a search with no type and no filter.
			if (accounts.containsKey(id) && type == null && filter == null) {
				return List.of(publicUser(accounts.get(id), viewer, null));
			}
			// A playlist is found only by its owner.
			boolean hidden = o != null && isType(o, "playlist") && (viewer == null || !viewer.id.equals(str(o, "_owner")));
			// && binds tighter than ||, so the type test applies only when a type or filter was
			// given; an id of a show searched with filter "video" gives nothing.
			return o == null || hidden || (type != null || filter != null) && !types.contains(str(o, "type"))
				? List.of() : List.of(view(o, viewer));
		}
		// The key is split into lowercase words, all of which must appear. An empty key gives one
		// empty word, which every text contains, so it matches every object of the chosen types.
		String[] words = p.getOrDefault("key", "").toLowerCase(Locale.ROOT).trim().split("\\s+");
		String videoType = param(p, "video_type");
		// Users are never found by key, only by id above.
		return views(objects.values().stream().filter(o -> types.contains(str(o, "type"))
			&& (videoType == null || videoType.equals(str(o, "video_type")))
			&& matches(o, words)), viewer);
	}

	private static boolean matches(JsonObject o, String[] words) {
		// Substring matching, so "art" matches "party"; fields that are absent add "" through str.
		String text = (str(o, "name") + " " + str(o, "short_description") + " " + str(o, "long_description") + " "
			+ str(o, "body")).toLowerCase(Locale.ROOT);
		for (String word : words) {
			if (!text.contains(word)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Builds the get_section answer: a title, a header, and row definitions whose endpoints the
	 * app then calls through row.
	 */
	private JsonObject section(Map<String, String> p, Account viewer) {
		String sectionId = param(p, "section_id");
		String id = param(p, "id");
		JsonArray rows = new JsonArray();
		JsonArray header = new JsonArray();
		String title;
		switch (sectionId == null ? "" : sectionId) {
			case "search":
				String key = param(p, "key");
				title = id != null ? "Search: " + id : "Search: " + (key == null ? "" : key);
				String filter = param(p, "section_filter");
				for (String type : SEARCH_TYPES) {
					Map<String, String> query = new LinkedHashMap<>();
					query.put(id != null ? "id" : "key", id != null ? id : key == null ? "" : key);
					query.put("filter", type);
					// Each type's search runs here to decide whether its row appears, and again
					// when the app loads the row.
					if ((filter == null || filter.equals(type)) && !search(query, null, viewer).isEmpty()) {
						// Key "moon" with shows found gives a row "Shows" of type search_show at
						// api/row/search, with parameters {key: moon, filter: show}.
						rows.add(rowDef(label(type), "search_" + type, "search", query, "table"));
					}
				}
				// Nothing found: one row of every type, whose empty answer carries the empty text.
				if (rows.size() == 0) {
					Map<String, String> query = new LinkedHashMap<>();
					query.put(id != null ? "id" : "key", id != null ? id : key == null ? "" : key);
					rows.add(rowDef("Results", "search", "search", query, "table"));
				}
				break;
			case "post":
				JsonObject post = typed(id, "post");
				title = str(post, "name").isEmpty() ? "Post" : str(post, "name");
				// id can't be null here, since typed has already refused a missing post.
				rows.add(rowDef("", "post", "post", Map.of("id", id), "feed"));
				rows.add(rowDef("Comments", "comments", "comments", Map.of("id", id), "table"));
				break;
			case "hashtag":
				title = str(typed(id, "hashtag"), "name");
				// The row passes the hashtag's id; posts turns it back into the tag's name.
				rows.add(rowDef(title, "posts", "posts", Map.of("hashtag", id), "feed"));
				break;
			case "category":
				title = str(typed(id, "category"), "name");
				rows.add(rowDef(title, "posts", "posts", Map.of("category", id), "feed"));
				break;
			case "user":
			case "user_stats":
				// Without an id this is the caller's own profile; an unknown id gives 404.
				Account user = id != null ? user(id) : viewer;
				if (user == null) {
					throw new Failure(401, "Login required");
				}
				title = user.screenName();
				if (sectionId.equals("user_stats")) {
					header.add(publicUser(user, viewer, "stats"));
					rows.add(rowDef("Stats", "user_stats", "user_stats", Map.of("id", user.id), "table"));
					break;
				}
				header.add(publicUser(user, viewer, "profile"));
				rows.add(rowDef("Posts", "posts", "posts", Map.of("user", user.id), "feed"));
				rows.add(rowDef("Followers", "followers", "followers", Map.of("id", user.id), "table"));
				rows.add(rowDef("Following", "following", "following", Map.of("id", user.id), "table"));
				break;
			case "leaderboard":
				title = "Leaderboard";
				rows.add(rowDef(title, "leaderboard", "leaderboard", Map.of(), "table"));
				break;
			case "poll":
				JsonObject poll = typed(id, "poll");
				title = str(poll, "name");
				// The request's poll_mode overrides the poll's own.
				String mode = param(p, "poll_mode") != null ? param(p, "poll_mode") : str(poll, "poll_mode");
				rows.add(rowDef(str(poll, "prompt"), "get_poll_options", "poll_options",
					Map.of("id", id, "poll_mode", mode), "grid"));
				break;
			default:
				// A missing section_id reaches here through the empty string, giving "Unknown
				// section: null".
				throw new Failure(404, "Unknown section: " + sectionId);
		}
		JsonObject section = new JsonObject();
		section.addProperty("section", sectionId);
		section.addProperty("title", title);
		section.add("rows", rows);
		section.add("header", header);
		return section;
	}

	/**
	 * Every row definition is a GET to api/row/<name>, with its parameters as string values.
	 */
	private static JsonObject rowDef(String title, String type, String name, Map<String, String> parameters,
		String style) {
		JsonObject row = new JsonObject();
		row.addProperty("title", title);
		row.addProperty("type", type);
		row.addProperty("endpoint", "api/row/" + name);
		row.addProperty("method", "GET");
		JsonObject params = new JsonObject();
		parameters.forEach(params::addProperty);
		row.add("parameters", params);
		row.addProperty("style", style);
		return row;
	}

	/**
	 * The app adds a row's parameters to each of its requests, so every row carries a map; a
	 * value "{user}" stands for the caller's id.
	 */
	private static void withRowParameters(JsonObject section, Account viewer) {
		// Parameters are handled in rows, items and columns, then detail sections and children, at
		// any depth.
		for (String list : new String[] {"rows", "items", "columns"}) {
			if (section.has(list)) {
				for (JsonElement element : section.getAsJsonArray(list)) {
					JsonObject row = element.getAsJsonObject();
					if (!row.has("parameters")) {
						row.add("parameters", new JsonObject());
					}
					for (Map.Entry<String, JsonElement> parameter : row.getAsJsonObject("parameters").entrySet()) {
						// Only a value exactly equal to "{user}" is replaced, and only for a
						// signed-in caller; an anonymous one keeps the literal text.
						if (viewer != null && parameter.getValue().getAsString().equals("{user}")) {
							parameter.setValue(new JsonPrimitive(viewer.id));
						}
					}
					if (row.has("detail")) {
						withRowParameters(row.getAsJsonObject("detail"), viewer);
					}
				}
			}
		}
		if (section.has("children")) {
			section.getAsJsonArray("children").forEach(child -> withRowParameters(child.getAsJsonObject(), viewer));
		}
	}

	/**
	 * "show" gives "Shows", "video" gives "Episodes", "category" gives "Categories", "news" stays
	 * "News".
	 */
	private static String label(String type) {
		switch (type) {
			case "video":
				return "Episodes";
			case "news":
				return "News";
			case "category":
				return "Categories";
			default:
				return Character.toUpperCase(type.charAt(0)) + type.substring(1) + "s";
		}
	}

	/**
	 * Episodes are the show's videos in catalog order. A season filter applies only with group_by
	 * "season", comparing show_info.season_num as a string, e.g. group_filter "2".
	 */
	private JsonObject assetsShow(Map<String, String> p, Account viewer) {
		JsonObject show = typed(param(p, "parent_id"), "show");
		String season = "season".equals(param(p, "group_by")) ? param(p, "group_filter") : null;
		List<JsonObject> episodes = views(children(show).stream().filter(v -> season == null
			|| (v.has("show_info") && season.equals(str(v.getAsJsonObject("show_info"), "season_num")))), viewer);
		JsonObject answer = page(episodes, p);
		answer.add("parent", view(show, viewer));
		suggest(answer, show, "show", p, viewer);
		// Messages here are those whose context is the show's id.
		if ("1".equals(param(p, "add_messages"))) {
			answer.add("messages", array(messages(str(show, "id"), viewer)));
		}
		return answer;
	}

	private JsonObject assetsCollection(Map<String, String> p, Account viewer) {
		JsonObject collection = typed(param(p, "parent_id"), "collection");
		// The collection's _items in their listed order; ids with no object are skipped.
		JsonObject answer = page(viewsOf(ids(collection.getAsJsonArray("_items")), viewer), p);
		answer.add("parent", view(collection, viewer));
		suggest(answer, collection, "collection", p, viewer);
		return answer;
	}

	/** Other objects of the parent's type, those of its category first, when related objects are asked for. */
	private void suggest(JsonObject answer, JsonObject parent, String type, Map<String, String> p, Account viewer) {
		// Only when getrelatedobjects is "1".
		if (!"1".equals(param(p, "getrelatedobjects"))) {
			return;
		}
		// r_max defaults to 5; a negative value becomes 0, which gives an empty list.
		int max = Math.max(0, number(p, "r_max", 5));
		String category = str(parent, "category");
		List<JsonObject> related = objects.values().stream()
			.filter(o -> isType(o, type) && !o.get("id").equals(parent.get("id")))
			.sorted(Comparator.comparing((JsonObject o) -> !category.equals(str(o, "category"))))
			.limit(max).collect(Collectors.toList());
		JsonObject suggested = new JsonObject();
		suggested.add("objects", array(views(related.stream(), viewer)));
		answer.add("suggested", suggested);
	}

	/** The videos of a show, or the items of a collection or playlist, in order. */
	private List<JsonObject> children(JsonObject parent) {
		// A show's children are the videos whose parent_id is the show's id; other parents list
		// ids in _items, and ids with no object are dropped.
		if (isType(parent, "show")) {
			String id = str(parent, "id");
			return objects.values().stream().filter(o -> isType(o, "video") && id.equals(str(o, "parent_id")))
				.collect(Collectors.toList());
		}
		return ids(parent.getAsJsonArray("_items")).stream().map(objects::get).filter(o -> o != null)
			.collect(Collectors.toList());
	}

	private List<JsonObject> playlistsOf(Account a) {
		return objects.values().stream().filter(o -> isType(o, "playlist") && a.id.equals(str(o, "_owner")))
			.collect(Collectors.toList());
	}

	private JsonObject ownPlaylist(Account a, String id) {
		// An unknown id gives 404, another account's playlist 403.
		JsonObject playlist = typed(id, "playlist");
		if (!a.id.equals(str(playlist, "_owner"))) {
			throw new Failure(403, "Not your playlist");
		}
		return playlist;
	}

	private JsonObject playlistContent(JsonObject playlist, Map<String, String> p, Account viewer) {
		JsonObject answer = page(views(children(playlist).stream(), viewer), p);
		answer.add("playlist", view(playlist, viewer));
		return answer;
	}

	/** With parent_name and no parent_id a playlist is created holding id; otherwise id joins parent_id. */
	private JsonObject playlistsAdd(Map<String, String> p, Account a) {
		// The item may be an object of any type but must exist.
		String item = typedId(param(p, "id"));
		String parentId = param(p, "parent_id");
		JsonObject playlist;
		if (parentId == null) {
			String name = param(p, "parent_name");
			if (name == null) {
				throw new Failure(400, "A playlist needs a name");
			}
			playlist = new JsonObject();
			playlist.addProperty("type", "playlist");
			playlist.addProperty("id", newId());
			playlist.addProperty("name", name);
			playlist.addProperty("_owner", a.id);
			playlist.add("_items", new JsonArray());
			objects.put(str(playlist, "id"), playlist);
		} else {
			playlist = ownPlaylist(a, parentId);
		}
		JsonArray items = playlist.getAsJsonArray("_items");
		// An id already in the playlist is not added twice.
		if (!ids(items).contains(item)) {
			items.add(item);
		}
		// A new playlist is answered with its first page of content (default start and page_size);
		// adding to an existing one answers only ok.
		return parentId == null ? playlistContent(playlist, Map.of(), a) : status();
	}

	/** Removing the last item deletes the playlist; the answer then holds no playlist. */
	private JsonObject playlistsDelete(Map<String, String> p, Account a) {
		// Items ["5"] with id 5 leaves an empty list, so the playlist is removed and the answer
		// has no objects. A missing id turns into "null", which removes nothing.
		JsonObject playlist = ownPlaylist(a, param(p, "parent_id"));
		JsonArray items = playlist.getAsJsonArray("_items");
		items.remove(new JsonPrimitive(String.valueOf(param(p, "id"))));
		if (items.size() == 0) {
			objects.remove(str(playlist, "id"));
			return content(List.of());
		}
		return playlistContent(playlist, Map.of(), a);
	}

	private JsonObject favorites(String id, Map<String, String> p, Account a) {
		// favorites is a set, so adding twice or removing a missing item changes nothing; the
		// answer lists all favorites in the order they were added.
		String item = typedId(param(p, "id"));
		if (id.equals("favorites_add")) {
			a.favorites.add(item);
		} else {
			a.favorites.remove(item);
		}
		return content(viewsOf(a.favorites, a));
	}

	/** Ad cues whose packages are all VAST are left out unless the app says it can fetch VAST. */
	private JsonObject cues(Map<String, String> p, Account viewer) {
		// All three rolls start empty, and each cue set whose _videos include the video adds its
		// cues in order.
		String id = typedId(param(p, "id"));
		boolean vast = "1".equals(param(p, "supports_vast_url"));
		JsonObject rolls = new JsonObject();
		for (String roll : new String[] {"pre_roll", "mid_roll", "post_roll"}) {
			rolls.add(roll, new JsonArray());
		}
		for (JsonElement set : catalog.getAsJsonArray("cue_sets")) {
			JsonObject cueSet = set.getAsJsonObject();
			if (!ids(cueSet.getAsJsonArray("_videos")).contains(id)) {
				continue;
			}
			for (String roll : new String[] {"pre_roll", "mid_roll", "post_roll"}) {
				for (String cueId : ids(cueSet.getAsJsonArray(roll))) {
					JsonObject cue = view(objects.get(cueId), viewer);
					JsonArray packages = new JsonArray();
					cue.getAsJsonArray("packages").forEach(pkg -> {
						// A cue with packages [vast, mp4] and no VAST support keeps only mp4; a
						// cue left with no packages is dropped.
						if (vast || !isType(pkg.getAsJsonObject(), "vast")) {
							packages.add(pkg);
						}
					});
					if (packages.size() > 0) {
						cue.add("packages", packages);
						rolls.getAsJsonArray(roll).add(cue);
					}
				}
			}
		}
		JsonObject answer = new JsonObject();
		// objects is a one-element array holding the object of rolls.
		answer.add("objects", array(List.of(rolls)));
		return answer;
	}

	private JsonObject viewed(String id, Map<String, String> p, Account viewer) {
		String item = typedId(param(p, "id"));
		// Views are counted for anonymous callers too; only signed-in ones get a recent list.
		viewCounts.merge(item, 1, Integer::sum);
		if (viewer != null) {
			viewer.recent.remove(item);
			viewer.recent.addFirst(item);
			while (viewer.recent.size() > 20) {
				viewer.recent.removeLast();
			}
		}
		record(id, p, viewer);
		return status();
	}

	private JsonObject finishView(Map<String, String> p, Account viewer) {
		JsonObject video = typed(param(p, "id"), "video");
		JsonObject answer = new JsonObject();
		JsonObject next = new JsonObject();
		// next is the video after this one in the parent chosen by sibling, or empty at the end.
		JsonObject after = sibling(video, p, 1);
		next.add("objects", array(after == null ? List.of() : List.of(view(after, viewer))));
		answer.add("next", next);
		String category = str(video, "category");
		JsonObject suggested = new JsonObject();
		// Up to 4 other videos, those of the same category first, never the one already offered as
		// next.
		suggested.add("objects", array(views(objects.values().stream()
			.filter(o -> isType(o, "video") && !o.get("id").equals(video.get("id")) && o != after)
			.sorted(Comparator.comparing((JsonObject o) -> !category.equals(str(o, "category")))).limit(4), viewer)));
		answer.add("suggested", suggested);
		return answer;
	}

	/** The item before or after id in its parent: the given playlist or collection, else its show. */
	private JsonObject sibling(JsonObject item, Map<String, String> p, int step) {
		// A parent_id in the request (a playlist or collection) wins; otherwise the item's own
		// parent_id, its show.
		String parentId = param(p, "parent_id") != null ? param(p, "parent_id") : str(item, "parent_id");
		JsonObject parent = objects.get(parentId);
		if (parent == null) {
			return null;
		}
		List<JsonObject> list = children(parent);
		int index = list.indexOf(item) + step;
		// The contains check matters: for an item not in the list, indexOf gives -1, and with step
		// 1 that would pick the first child. In [a, b, c], c with step 1 gives index 3 and so
		// null.
		return list.contains(item) && index >= 0 && index < list.size() ? list.get(index) : null;
	}

	private JsonObject neighbour(String id, Map<String, String> p, Account viewer) {
		JsonObject item = objects.get(typedId(param(p, "id")));
		// The direction comes from the request id: ids ending in "next" step forward, the others
		// back.
		JsonObject found = sibling(item, p, id.endsWith("next") ? 1 : -1);
		return content(found == null ? List.of() : List.of(view(found, viewer)));
	}

	/** A random other video; premium ones only for an account with premium video ("PR"). */
	private JsonObject jump(Map<String, String> p, Account viewer) {
		String current = param(p, "id");
		// permissions holds comma-separated codes, so this is a substring test.
		boolean premium = viewer != null && viewer.permissions().contains("PR");
		List<JsonObject> videos = objects.values().stream()
			.filter(o -> isType(o, "video") && !str(o, "id").equals(current)
				&& (premium || !str(o, "premium_content").equals("true"))).collect(Collectors.toList());
		// Any of the other videos may come up, equally likely; no eligible video gives an empty
		// answer.
		return content(videos.isEmpty() ? List.of() : List.of(view(videos.get(random.nextInt(videos.size())), viewer)));
	}

	/** One vote per voter and poll; a correct first answer earns points. */
	private JsonObject vote(Map<String, String> p, Account viewer) {
		JsonObject poll = typed(param(p, "id"), "poll");
		String choice = param(p, "choice_id");
		if (!ids(poll.getAsJsonArray("_choices")).contains(choice)) {
			throw new Failure(400, "No such choice: " + choice);
		}
		// Anonymous voters are keyed by device, e.g. "device:abc"; all anonymous voters without a
		// device_id share "device:unknown".
		String voter = viewer != null ? viewer.id : "device:" + p.getOrDefault("device_id", "unknown");
		Map<String, String> pollVotes = votes.computeIfAbsent(str(poll, "id"), k -> new HashMap<>());
		boolean first = !pollVotes.containsKey(voter);
		// A later vote replaces the earlier choice, but points come only for a first vote that is
		// correct.
		pollVotes.put(voter, choice);
		JsonObject answer = new JsonObject();
		boolean quiz = "correct_answer".equals(str(poll, "poll_type"));
		boolean correct = quiz && objects.get(choice).has("correct_option")
			&& objects.get(choice).get("correct_option").getAsBoolean();
		// "1" correct, "0" wrong, "-1" when the poll is not a quiz.
		answer.addProperty("correct", quiz ? (correct ? "1" : "0") : "-1");
		if (viewer != null) {
			if (first && correct) {
				viewer.points += 10;
			}
			answer.add("gamification", gamification(viewer, quiz ? (correct ? "completed" : "failed") : null));
			answer.add("user", publicUser(viewer, viewer, null));
		}
		if ("1".equals(param(p, "add_messages"))) {
			answer.add("messages", array(messages("vote", viewer)));
		}
		return answer;
	}

	/** The choices with their vote counts; which one is correct shows only in results mode. */
	private List<JsonObject> pollOptions(JsonObject poll, String mode) {
		// count is the number of voters who chose this option, and total the number of voters on
		// the poll.
		Map<String, String> pollVotes = votes.getOrDefault(str(poll, "id"), Map.of());
		List<JsonObject> choices = new ArrayList<>();
		for (String id : ids(poll.getAsJsonArray("_choices"))) {
			JsonObject choice = view(objects.get(id), null);
			choice.addProperty("count", pollVotes.values().stream().filter(id::equals).count());
			choice.addProperty("total", pollVotes.size());
			choice.addProperty("poll_mode", mode != null ? mode : str(poll, "poll_mode"));
			// Compares the mode argument only, so a null mode hides correct_option even when the
			// poll's own poll_mode is results.
			if (!"results".equals(mode)) {
				choice.remove("correct_option");
			}
			choices.add(choice);
		}
		return choices;
	}

	/**
	 * Radio needs an account. A radio-premium account ("RD") has no trial; others have trial_seconds
	 * from their first play. Each account may listen on max_devices devices and skip max_skips
	 * tracks per skip_window seconds. These refusals are the radio provider's: they come back as it
	 * gives them, under "error" in the body of a 200 answer.
	 */
	private JsonObject radio(String id, Map<String, String> p, Account a) {
		// The checks run in order: the station has tracks, the device is allowed, the trial is
		// still running, and a skip is within its limit. The first refusal ends the call without
		// moving the position.
		JsonObject limits = settings.getAsJsonObject("radio");
		String station = param(p, "station_id");
		List<JsonObject> tracks = new ArrayList<>();
		for (JsonElement t : catalog.getAsJsonArray("tracks")) {
			if (t.getAsJsonObject().get("station_id").getAsString().equals(station)) {
				tracks.add(t.getAsJsonObject());
			}
		}
		if (tracks.isEmpty()) {
			return providerError(400, "General Error");
		}
		String device = param(p, "device_id") != null ? param(p, "device_id") : "unknown";
		// A device is recorded on first use and never removed, so once max_devices devices have
		// played, any new one is refused.
		if (!a.radioDevices.contains(device)) {
			if (a.radioDevices.size() >= limits.get("max_devices").getAsInt()) {
				return providerError(403, "Too Many Devices");
			}
			a.radioDevices.add(device);
		}
		long now = System.currentTimeMillis();
		if (!a.permissions().contains("RD")) {
			// 0 means no trial yet, so the first play starts it; with trial_seconds 600, plays are
			// refused once more than 600,000 ms have passed.
			if (a.radioTrialStart == 0) {
				a.radioTrialStart = now;
			} else if (now - a.radioTrialStart > limits.get("trial_seconds").getAsLong() * 1000) {
				return providerError(403, "Trial Has Expired");
			}
		}
		int position = a.stationPosition.getOrDefault(station, 0);
		if (id.equals("radio_advance")) {
			if ("1".equals(param(p, "skip"))) {
				long window = limits.get("skip_window").getAsLong() * 1000;
				// With max_skips 3 and skip_window 60, a fourth skip within 60 s gives 429; the
				// refused skip is not recorded.
				a.skips.removeIf(time -> now - time > window);
				if (a.skips.size() >= limits.get("max_skips").getAsInt()) {
					return providerError(429, "Too Many Requests");
				}
				a.skips.add(now);
			}
			// Wraps around: with 3 tracks, position 2 moves to 0. radio_play answers the current
			// track without moving.
			position = (position + 1) % tracks.size();
		}
		a.stationPosition.put(station, position);
		JsonObject track = tracks.get(position).deepCopy();
		// The app reads the track's id from id, so track_id is copied there.
		track.add("id", track.get("track_id"));
		return content(List.of(track));
	}

	private static JsonObject providerError(int code, String message) {
		// The body looks like {"error": {"code": 403, "message": "Too Many Devices"}}.
		JsonObject details = new JsonObject();
		details.addProperty("code", code);
		details.addProperty("message", message);
		JsonObject answer = new JsonObject();
		answer.add("error", details);
		return answer;
	}

	private JsonObject track(String id) {
		// The first catalog track with that track_id; tracks of any station are searched.
		for (JsonElement t : catalog.getAsJsonArray("tracks")) {
			if (t.getAsJsonObject().get("track_id").getAsString().equals(id)) {
				return t.getAsJsonObject();
			}
		}
		throw new Failure(404, "No such track: " + id);
	}

	private List<JsonObject> messages(String context, Account viewer) {
		return views(objects.values().stream().filter(o -> isType(o, "message") && str(o, "context").equals(context)),
			viewer);
	}

	// ---------------------------------------------------------------- social

	/** Posts newest first, narrowed by user, hashtag, category, or the accounts the viewer follows. */
	private List<JsonObject> posts(Map<String, String> p, Account viewer) {
		// hashtag is a hashtag object's id, turned into its name; category and user are compared
		// as ids.
		String user = param(p, "user");
		String category = param(p, "category");
		String hashtag = param(p, "hashtag") != null ? str(typed(param(p, "hashtag"), "hashtag"), "name") : null;
		boolean following = "1".equals(param(p, "following"));
		// The following filter needs a caller, since it reads their following set.
		if (following && viewer == null) {
			throw new Failure(401, "Login required");
		}
		List<JsonObject> posts = objects.values().stream().filter(o -> isType(o, "post")
			&& (user == null || user.equals(str(o, "_user")))
			&& (category == null || category.equals(str(o, "category")))
			&& (hashtag == null || tags(str(o, "body")).contains(hashtag.toLowerCase(Locale.ROOT)))
			&& (!following || viewer.following.contains(str(o, "_user")) || viewer.id.equals(str(o, "_user"))))
			.collect(Collectors.toList());
		// date is epoch seconds kept as a string, parsed here so larger, newer values come first.
		posts.sort(Comparator.comparingLong((JsonObject o) -> -Long.parseLong(str(o, "date"))));
		return posts;
	}

	private static Set<String> tags(String body) {
		// Lowercased with the # kept, without duplicates: "#Space #space #mars" gives {"#space",
		// "#mars"}.
		Set<String> tags = new LinkedHashSet<>();
		Matcher m = HASHTAG.matcher(body);
		while (m.find()) {
			tags.add("#" + m.group(1).toLowerCase(Locale.ROOT));
		}
		return tags;
	}

	private JsonObject createPost(Map<String, String> p, Map<String, ContentServer.Upload> files, Account a)
		throws IOException {
		// Each post type needs its permission code: status SP, link SPL, image SPI, video SPV.
		String code = POST_TYPE_PERMISSIONS.get(p.getOrDefault("post_type", "status"));
		// Codes must match whole: an account with only "SPL" may not post a status, and an unknown
		// post_type such as "poll" is refused.
		if (code == null || !List.of(a.permissions().split(",")).contains(code)) {
			throw new Failure(403, "Not allowed to post");
		}
		String body = p.getOrDefault("body", "").trim();
		JsonArray packages = new JsonArray();
		String repost = param(p, "repost_id");
		// The repost must exist; it is stored as {"_ref": id}, which resolve turns into that
		// post's view whenever this post is shown.
		if (repost != null) {
			typed(repost, "post");
			JsonObject ref = new JsonObject();
			ref.addProperty("_ref", repost);
			packages.add(ref);
		}
		if (param(p, "payload") != null) {
			// payload is a JSON array of link objects from the app; each gets type link and a new
			// id, and link_url is then not looked at.
			for (JsonElement link : new JsonParser().parse(p.get("payload")).getAsJsonArray()) {
				JsonObject l = link.getAsJsonObject();
				l.addProperty("type", "link");
				l.addProperty("id", newId());
				packages.add(l);
			}
		} else if (param(p, "link_url") != null) {
			packages.add(linkPreview(p));
		}
		for (ContentServer.Upload upload : files.values()) {
			JsonObject media = new JsonObject();
			// A file counts as video by its content type or by a name starting with "video_";
			// every other file counts as an image.
			boolean video = upload.contentType.startsWith("video") || upload.fileName.startsWith("video_");
			media.addProperty("type", video ? "video" : "image");
			media.addProperty("id", newId());
			media.addProperty("name", upload.fileName);
			media.addProperty("thumbnail_format", "widescreen");
			if (video) {
				media.addProperty("video_url", uploadUrl(upload));
				media.addProperty("progressive_url", uploadUrl(upload));
				media.addProperty("thumbnail_url", base + "/img/upload-" + str(media, "id") + "-wide.png");
			} else {
				media.addProperty("thumbnail_url", uploadUrl(upload));
				media.addProperty("original_image_url", uploadUrl(upload));
			}
			packages.add(media);
		}
		// Checked after everything is gathered, so a post with only an attachment is allowed.
		if (body.isEmpty() && packages.size() == 0) {
			throw new Failure(400, "A post needs text or an attachment");
		}
		JsonObject post = new JsonObject();
		post.addProperty("type", "post");
		post.addProperty("id", newId());
		post.addProperty("_user", a.id);
		post.addProperty("date", String.valueOf(System.currentTimeMillis() / 1000));
		post.addProperty("body", body);
		if (param(p, "post_type") != null) {
			post.addProperty("post_type", param(p, "post_type"));
		}
		if (param(p, "category") != null) {
			// category must name an existing category object, or the post is refused with 404 and
			// not stored.
			post.addProperty("category", typed(param(p, "category"), "category").get("id").getAsString());
		}
		post.add("packages", packages);
		objects.put(str(post, "id"), post);
		// Each tag not yet known becomes a hashtag object, stored lowercased with its #, so markup
		// can link it in every post.
		for (String tag : tags(body)) {
			if (objects.values().stream().noneMatch(o -> isType(o, "hashtag") && tag.equalsIgnoreCase(str(o, "name")))) {
				JsonObject hashtag = new JsonObject();
				hashtag.addProperty("type", "hashtag");
				hashtag.addProperty("id", newId());
				hashtag.addProperty("name", tag);
				hashtag.addProperty("thumbnail_url", base + "/img/hashtag-" + str(hashtag, "id") + ".png");
				objects.put(str(hashtag, "id"), hashtag);
			}
		}
		// A repost earns the "repost" points instead of the "post" points.
		a.points += eventPoints(repost != null ? "repost" : "post");
		return content(List.of(view(post, a)));
	}

	private JsonObject addComment(Map<String, String> p, Account a) {
		JsonObject post = typed(param(p, "id"), "post");
		String body = p.getOrDefault("body", "").trim();
		if (body.isEmpty()) {
			throw new Failure(400, "A comment needs text");
		}
		JsonObject comment = new JsonObject();
		comment.addProperty("type", "comment");
		comment.addProperty("id", newId());
		comment.addProperty("_user", a.id);
		comment.addProperty("_post", str(post, "id"));
		comment.addProperty("date", String.valueOf(System.currentTimeMillis() / 1000));
		comment.addProperty("body", body);
		objects.put(str(comment, "id"), comment);
		a.points += eventPoints("comment");
		// The post's author is told, unless they wrote the comment.
		notify(accounts.get(str(post, "_user")), a, "commented on your post", str(post, "id"));
		return content(List.of(view(comment, a)));
	}

	/** A post or comment may be deleted by its author, a comment also by the post's author, and both by moderators. */
	private JsonObject delete(String id, Map<String, String> p, Account a) {
		// Comments are found through their _post key; CM in the caller's permissions allows
		// deleting anything.
		JsonObject item = typed(param(p, "id"), id.equals("delete_post") ? "post" : "comment");
		boolean allowed = a.id.equals(str(item, "_user")) || a.permissions().contains("CM")
			|| (isType(item, "comment") && objects.containsKey(str(item, "_post"))
				&& a.id.equals(str(objects.get(str(item, "_post")), "_user")));
		if (!allowed) {
			throw new Failure(403, "Not allowed");
		}
		String itemId = str(item, "id");
		objects.remove(itemId);
		// Deleting a post also removes its comments.
		objects.values().removeIf(o -> isType(o, "comment") && itemId.equals(str(o, "_post")));
		return status();
	}

	private JsonObject updateReactions(Map<String, String> p, Account a) {
		JsonObject post = typed(param(p, "id"), "post");
		Map<String, Set<String>> chosen = reactions.computeIfAbsent(str(post, "id"), k -> new HashMap<>());
		// reactions is a JSON array such as [{"id":"like","enabled":"1"}]; an enabled value of
		// boolean true reads "true", not "1", and so removes the reaction.
		for (JsonElement e : new JsonParser().parse(p.getOrDefault("reactions", "[]")).getAsJsonArray()) {
			JsonObject reaction = e.getAsJsonObject();
			Set<String> who = chosen.computeIfAbsent(reaction.get("id").getAsString(), k -> new LinkedHashSet<>());
			if ("1".equals(reaction.get("enabled").getAsString())) {
				// add is false when the caller already chose this reaction, so repeating it earns
				// no points and sends no second notification.
				if (who.add(a.id)) {
					a.points += eventPoints("reaction");
					notify(accounts.get(str(post, "_user")), a, "reacted to your post", str(post, "id"));
				}
			} else {
				who.remove(a.id);
			}
		}
		return content(List.of(view(post, a)));
	}

	private JsonObject follow(String id, Map<String, String> p, Account a) {
		Account target = user(param(p, "id"));
		if (target == a) {
			throw new Failure(400, "You cannot follow yourself");
		}
		if (id.equals("follow_user")) {
			// Only a new follow notifies; following again changes nothing.
			if (a.following.add(target.id)) {
				notify(target, a, "started following you", null);
			}
		} else {
			a.following.remove(target.id);
		}
		return status();
	}

	private void notify(Account to, Account from, String what, String subject) {
		// Nobody is told when the recipient isn't an account or is the actor.
		if (to == null || to == from) {
			return;
		}
		JsonObject n = new JsonObject();
		n.addProperty("id", newId());
		n.addProperty("_actor", from.id);
		n.addProperty("body", from.screenName() + " " + what);
		n.addProperty("date", String.valueOf(System.currentTimeMillis() / 1000));
		if (subject != null) {
			n.addProperty("_subject", subject);
		}
		to.notifications.add(n);
	}

	private JsonObject notification(JsonObject n, Account viewer) {
		JsonObject v = new JsonObject();
		v.addProperty("type", "notification");
		v.add("id", n.get("id"));
		v.add("primary_id", n.get("id"));
		v.add("name", n.get("body"));
		v.add("body", n.get("body"));
		v.add("date", n.get("date"));
		JsonArray subject = new JsonArray();
		// The subject is shown only while its object still exists.
		if (n.has("_subject") && objects.containsKey(str(n, "_subject"))) {
			subject.add(view(objects.get(str(n, "_subject")), viewer));
		}
		v.add("subject", subject);
		v.add("packages", array(List.of(publicUser(accounts.get(str(n, "_actor")), viewer, null))));
		return v;
	}

	/** A link object for a URL; pages of this server get their own titles, nothing else is fetched. */
	private JsonObject linkPreview(Map<String, String> p) {
		String url = param(p, "link_url");
		if (url == null) {
			throw new Failure(400, "A link_url is required");
		}
		if (!url.contains("://")) {
			// An encoded URL such as "http%3A%2F%2Fhost%2Fa" is decoded first; one already
			// containing "://" is left as it is.
			url = URLDecoder.decode(url, StandardCharsets.UTF_8);
		}
		URI uri;
		try {
			uri = URI.create(url);
		} catch (IllegalArgumentException e) {
			throw new Failure(400, "Not a link: " + url);
		}
		// The title is host plus path; a URL with no host is its own title.
		String title = uri.getHost() == null ? url : uri.getHost() + (uri.getPath() == null ? "" : uri.getPath());
		JsonObject pages = catalog.getAsJsonObject("pages");
		// base + "/static/about.html" looks up page "about" and takes its catalog title.
		if (url.startsWith(base + "/static/")) {
			String page = url.substring((base + "/static/").length()).replace(".html", "");
			if (pages.has(page)) {
				title = pages.getAsJsonObject(page).get("title").getAsString();
			}
		}
		JsonObject link = new JsonObject();
		link.addProperty("type", "link");
		link.addProperty("id", newId());
		link.addProperty("name", title);
		link.addProperty("short_description", url);
		link.addProperty("link_url", url);
		// The thumbnail's name comes from the URL's hash code, so the same URL always gets the
		// same image path.
		link.addProperty("thumbnail_url", base + "/img/link-" + Math.abs(url.hashCode()) + "-wide.png");
		return link;
	}

	// ---------------------------------------------------------------- pages served as HTML

	/** The product named by its sku; without one, the default product of the type in "products". */
	synchronized String checkout(Map<String, String> p) {
		String sku = param(p, "product");
		String type = param(p, "products");
		// With no product or products parameter nothing matches, and a null product is passed on.
		JsonObject product = objects.values().stream().filter(o -> isType(o, "product") && (sku != null
			? str(o, "sku").equals(sku) : str(o, "product_type").equals(type) && str(o, "default").equals("true")))
			.findFirst().orElse(null);
		return Media.checkout(product, base, p.getOrDefault("device_id", ""));
	}

	synchronized String pay(Map<String, String> p) {
		// Every payment is logged with result UNPAID.
		record("checkout", p, null).addProperty("result", "UNPAID");
		return Media.unpaid(p.getOrDefault("product", ""));
	}

	synchronized JsonObject object(String id) {
		// The stored object itself, with its "_" keys, not a view, so a change made by the caller
		// changes the server's state.
		return objects.get(id);
	}

	synchronized JsonObject staticPage(String name) {
		JsonObject pages = catalog.getAsJsonObject("pages");
		// null for an unknown page name.
		return pages.has(name) ? pages.getAsJsonObject(name) : null;
	}

	synchronized void pixel(Map<String, String> p) {
		record("pixel", p, null);
	}

	// ---------------------------------------------------------------- shared helpers

	/** A copy of o for the viewer: references resolved, private keys dropped, counts and social data added. */
	private JsonObject view(JsonObject o, Account viewer) {
		// A missing id makes primary_id "", as str gives "" for absent keys.
		JsonObject v = resolve(o, viewer).getAsJsonObject();
		String id = str(o, "id");
		if (!v.has("primary_id")) {
			v.addProperty("primary_id", id);
		}
		switch (str(o, "type")) {
			case "show":
			case "collection":
			case "playlist":
				List<JsonObject> children = children(o);
				// child_count is a string. With no thumbnail of its own, the first child's is
				// used, or a generated image URL when there are no children.
				v.addProperty("child_count", String.valueOf(children.size()));
				if (!v.has("thumbnail_url")) {
					v.addProperty("thumbnail_url", children.isEmpty() ? base + "/img/playlist-" + id + ".png"
						: str(children.get(0), "thumbnail_url"));
					v.addProperty("widescreen_thumbnail_url", children.isEmpty() ? base + "/img/playlist-" + id
						+ "-wide.png" : str(children.get(0), "widescreen_thumbnail_url"));
				}
				break;
			case "hashtag":
				String tag = str(o, "name").toLowerCase(Locale.ROOT);
				// Counts every post whose body holds the tag, in any case.
				v.addProperty("child_count", String.valueOf(objects.values().stream()
					.filter(x -> isType(x, "post") && tags(str(x, "body")).contains(tag)).count()));
				break;
			case "poll":
				if (viewer != null) {
					String choice = votes.getOrDefault(id, Map.of()).get(viewer.id);
					JsonObject chosen = choice == null ? null : objects.get(choice);
					// No vote gives incomplete; a chosen option marked correct gives completed,
					// and any other gives failed, including on polls that are not quizzes.
					v.addProperty("poll_state", chosen == null ? "incomplete"
						: chosen.has("correct_option") && chosen.get("correct_option").getAsBoolean() ? "completed"
						: "failed");
				}
				break;
			case "post":
			case "comment":
				Account author = accounts.get(str(o, "_user"));
				v.add("user", publicUser(author, viewer, null));
				v.addProperty("body", markup(str(o, "body")));
				boolean own = viewer == author;
				boolean post = isType(o, "post");
				// An anonymous viewer gets "SPS" on a post and "" on a comment. The author of a
				// post gets "SPA,SPC,SPS,SPO,SPD,SPE", and others viewing someone's comment get
				// "SPX".
				v.addProperty("permissions", viewer == null ? (post ? "SPS" : "")
					: (post ? "SPA,SPC,SPS,SPO," : "") + (own ? "SPD,SPE" : "SPX"));
				if (post) {
					if (o.has("category") && objects.containsKey(str(o, "category"))) {
						v.add("categories", array(List.of(view(objects.get(str(o, "category")), viewer))));
					}
					v.add("social", social(o, viewer));
				}
				break;
			default:
				break;
		}
		return v;
	}

	/** The body with each known hashtag outside existing markup turned into a link to it. */
	private String markup(String body) {
		// Only the text between markup pieces is linked, so in Hi #moon {"text":"#sun",...} only
		// #moon becomes a link.
		StringBuilder out = new StringBuilder();
		Matcher m = MARKUP.matcher(body);
		int last = 0;
		while (m.find()) {
			out.append(linkTags(body.substring(last, m.start()))).append(m.group());
			last = m.end();
		}
		return out.append(linkTags(body.substring(last))).toString();
	}

	private String linkTags(String text) {
		Matcher m = HASHTAG.matcher(text);
		StringBuffer out = new StringBuffer();
		while (m.find()) {
			String tag = m.group();
			JsonObject hashtag = objects.values().stream()
				.filter(o -> isType(o, "hashtag") && tag.equalsIgnoreCase(str(o, "name"))).findFirst().orElse(null);
			JsonObject link = new JsonObject();
			link.addProperty("text", tag);
			link.addProperty("link", hashtag == null ? "" : "hashtag://" + str(hashtag, "id"));
			// quoteReplacement is needed because appendReplacement would read any $ or \ in the
			// JSON as group references. A tag with no hashtag object stays plain text.
			m.appendReplacement(out, Matcher.quoteReplacement(hashtag == null ? tag : link.toString()));
		}
		m.appendTail(out);
		return out.toString();
	}

	private JsonObject social(JsonObject post, Account viewer) {
		String id = str(post, "id");
		// One entry per reaction in the configuration; reactions stored under other ids are never
		// shown.
		Map<String, Set<String>> chosen = reactions.getOrDefault(id, Map.of());
		JsonArray list = new JsonArray();
		for (JsonElement r : catalog.getAsJsonObject("configuration").getAsJsonObject("social")
			.getAsJsonArray("reactions")) {
			String reactionId = r.getAsJsonObject().get("id").getAsString();
			Set<String> who = chosen.getOrDefault(reactionId, Set.of());
			JsonObject reaction = new JsonObject();
			reaction.addProperty("id", reactionId);
			reaction.addProperty("count", who.size());
			reaction.addProperty("enabled", viewer != null && who.contains(viewer.id));
			list.add(reaction);
		}
		JsonObject social = new JsonObject();
		social.add("reactions", list);
		social.addProperty("num_comments", String.valueOf(objects.values().stream()
			.filter(o -> isType(o, "comment") && id.equals(str(o, "_post"))).count()));
		// A share is any post whose serialized packages contain "_ref":"<id>", found by a text
		// match.
		social.addProperty("num_shares", String.valueOf(objects.values().stream()
			.filter(o -> isType(o, "post") && o.has("packages") && o.getAsJsonArray("packages").toString()
				.contains("\"_ref\":\"" + id + "\"")).count()));
		JsonObject interactions = new JsonObject();
		for (String kind : new String[] {"reaction", "share", "comment", "bookmark"}) {
			JsonObject display = new JsonObject();
			// Every interaction is displayed except bookmark.
			display.addProperty("display", !kind.equals("bookmark"));
			interactions.add(kind, display);
		}
		social.add("interactions", interactions);
		return social;
	}

	/** A deep copy without the keys starting with "_"; {"_ref": id} becomes that object's view. */
	private JsonElement resolve(JsonElement e, Account viewer) {
		// Walks the whole tree: arrays and objects are rebuilt, primitives and nulls are passed on
		// as they are, and a {"_ref": id} anywhere becomes that object's full view.
		if (e.isJsonArray()) {
			JsonArray copy = new JsonArray();
			e.getAsJsonArray().forEach(x -> copy.add(resolve(x, viewer)));
			return copy;
		}
		if (!e.isJsonObject()) {
			return e;
		}
		JsonObject o = e.getAsJsonObject();
		if (o.has("_ref")) {
			return view(objects.get(o.get("_ref").getAsString()), viewer);
		}
		JsonObject copy = new JsonObject();
		for (Map.Entry<String, JsonElement> entry : o.entrySet()) {
			if (!entry.getKey().startsWith("_")) {
				copy.add(entry.getKey(), resolve(entry.getValue(), viewer));
			}
		}
		return copy;
	}

	private List<JsonObject> views(java.util.stream.Stream<JsonObject> stream, Account viewer) {
		return stream.map(o -> view(o, viewer)).collect(Collectors.toList());
	}

	private List<JsonObject> viewsOf(java.util.Collection<String> ids, Account viewer) {
		return views(ids.stream().map(objects::get).filter(o -> o != null), viewer);
	}

	/** One page of items, from "start" (default 0), "max" long (default page_size). */
	private JsonObject page(List<JsonObject> items, Map<String, String> p) {
		// start 10 with max 0 uses page_size: with page_size 20 and 25 items that is items 10 to
		// 19. start 30 gives an empty slice with start_index 30 and total_results 25.
		int start = Math.max(0, number(p, "start", 0));
		int max = number(p, "max", 0);
		if (max <= 0) {
			max = settings.get("page_size").getAsInt();
		}
		List<JsonObject> slice = items.subList(Math.min(start, items.size()), Math.min(start + max, items.size()));
		JsonObject answer = content(slice);
		answer.addProperty("start_index", start);
		answer.addProperty("total_results", items.size());
		return answer;
	}

	private static JsonObject content(List<JsonObject> items) {
		JsonObject answer = new JsonObject();
		answer.add("objects", array(items));
		// num_results is the number sent here; page changes total_results to the size of the full
		// list.
		answer.addProperty("num_results", items.size());
		answer.addProperty("start_index", 0);
		answer.addProperty("total_results", items.size());
		if (items.isEmpty()) {
			// The search row replaces this text with one that names the query.
			answer.addProperty("empty_text", "Nothing here yet");
		}
		return answer;
	}

	private static JsonObject status() {
		JsonObject answer = new JsonObject();
		answer.addProperty("status", "ok");
		return answer;
	}

	private JsonObject record(String what, Map<String, String> p, Account account) {
		// Logs the event with its time and caller, and returns it so callers can add fields
		// (uploadVideo, pay). The log grows for the whole run.
		JsonObject event = new JsonObject();
		event.addProperty("event", what);
		event.addProperty("time", System.currentTimeMillis());
		if (account != null) {
			event.addProperty("account", account.id);
		}
		p.forEach((k, v) -> {
			if (!k.equals("auth_token") && !k.equals("password")) {
				event.addProperty(k, v);
			}
		});
		events.add(event);
		return event;
	}

	private static JsonArray array(List<JsonObject> items) {
		JsonArray array = new JsonArray();
		items.forEach(array::add);
		return array;
	}

	private static List<String> ids(JsonArray array) {
		List<String> ids = new ArrayList<>();
		// A missing array gives an empty list, so objects without _items, _choices or _videos
		// work.
		if (array != null) {
			array.forEach(e -> ids.add(e.getAsString()));
		}
		return ids;
	}

	private JsonObject typed(String id, String type) {
		// A null id, an unknown id and an object of another type all give the same 404.
		JsonObject o = id == null ? null : objects.get(id);
		if (o == null || !isType(o, type)) {
			throw new Failure(404, "No such " + type + ": " + id);
		}
		return o;
	}

	private String typedId(String id) {
		// Like typed, but any type is accepted.
		if (id == null || !objects.containsKey(id)) {
			throw new Failure(404, "No such object: " + id);
		}
		return id;
	}

	private static boolean isType(JsonObject o, String type) {
		return type.equals(str(o, "type"));
	}

	private static String str(JsonObject o, String key) {
		JsonElement e = o.get(key);
		// Never null: a missing key or JSON null gives "", a nested value its JSON text.
		// Comparisons such as str(o, "x").equals(...) are therefore always defined.
		return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
	}

	private static String take(JsonObject o, String key) {
		JsonElement e = o.remove(key);
		return e == null ? null : e.getAsString();
	}

	/** A parameter's value; missing, empty and "null" (what the app sends for a null value) read as null. */
	private static String param(Map<String, String> p, String key) {
		// An empty string also reads as missing, so "" never reaches a handler.
		String value = p.get(key);
		return value == null || value.isEmpty() || value.equals("null") ? null : value;
	}

	private static int number(Map<String, String> p, String key, int fallback) {
		try {
			// Text that is not a number gives the fallback; " 5 " gives 5.
			return param(p, key) == null ? fallback : Integer.parseInt(param(p, key).trim());
		} catch (NumberFormatException e) {
			return fallback;
		}
	}

	private String newId() {
		// Called only from synchronized entry points, so ids are never handed out twice.
		return String.valueOf(nextId++);
	}
}
