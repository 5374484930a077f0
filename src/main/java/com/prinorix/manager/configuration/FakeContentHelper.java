/*
 * Builds placeholder data for the app's social screens. It produces a five-tab menu cloned from
 * configured sections, randomized posts, users, comments, hashtags, links, images, categories and
 * avatars, a fixed notification, and a replacement row list for the register form. All methods are
 * static and keep no state between calls, and each randomized factory makes its own Random, so
 * every call chooses its variant independently. createPostItem composes the smaller factories: it
 * calls createUserInfo, createReactions, createImage and createLink, and can embed a package
 * object supplied by the caller. createSocialSections returns cloned and reshaped tabs, while
 * createFakeForms changes the register form inside the map it is given and returns that same map.
 */
package com.prinorix.manager.configuration;

import android.support.annotation.NonNull;

import com.prinorix.app.App;
import com.prinorix.entity.Avatar;
import com.prinorix.entity.CODESContentObject;
import com.prinorix.entity.UserInfo;
import com.prinorix.entity.profile.Meta;
import com.prinorix.entity.profile.UserSocial;
import com.prinorix.entity.row.Gamification;
import com.prinorix.entity.social.CODESCategory;
import com.prinorix.entity.social.Comment;
import com.prinorix.entity.social.HashTag;
import com.prinorix.entity.social.Image;
import com.prinorix.entity.social.Link;
import com.prinorix.entity.social.Post;
import com.prinorix.entity.social.Reaction;
import com.prinorix.livedata.UserInfoLiveData;
import com.prinorix.manager.configuration.forms.Form;
import com.prinorix.manager.configuration.forms.Option;
import com.prinorix.manager.configuration.forms.RowInForm;
import com.prinorix.utils.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.TimeUnit;

public class FakeContentHelper {


    /*********************************** METHODS FOR CREATING FAKE MENU SECTIONS ************************************/

    /**
     * Takes an existing list of sections from configuration.json and returns a list of fake sections suitable
     * for modeling a tabhost menu
     *
     * @param sections the existing sections in the configuration.json file
     * @return a list of fake sections suitable for modeling a tabhost menu
     */
    public static List<Section> createSocialSections(List<Section> sections) {

        // Tabs are appended in a fixed order: home, lists, create, search, profile. Callers
        // receive them in this order, with a fresh Nav on each tab.
        List<Section> socialSections = new ArrayList<>();

        // Only CloneNotSupportedException is caught here. If the sections list is empty,
        // sections.get(0) throws IndexOutOfBoundsException out of this method, so the list needs
        // at least one section.
        try {
            // home
            Section homeSection = sections.get(0).clone();
            // The home tab, like the create, search and profile tabs, starts as a clone of the
            // first configured section and is then given its own icon, section key, title and nav.
            homeSection.setIcon("tabbar_icon_home");
            homeSection.setSection("home");
            homeSection.setTitle("Home");
            homeSection.setNav(createNav());
            // The home tab keeps only the first item of the first section, wrapped in an immutable
            // single-element list. The first section must therefore hold at least one item, or
            // get(0) throws.
            homeSection.setItems(Collections.singletonList(homeSection.getItems().get(0)));
            socialSections.add(homeSection);

            // lists
            Section listsSection;
            // With three or more sections, the lists tab clones the third one (index 2); with one
            // or two it falls back to the first. For example, a list of size 2 uses index 0 and a
            // list of size 3 uses index 2.
            if (sections.size() > 2) {
                listsSection = sections.get(2).clone();
            } else {
                listsSection = sections.get(0).clone();
            }
            listsSection.setIcon("tabbar_icon_lists");
            listsSection.setSection("lists");
            listsSection.setTitle("Lists");
            listsSection.setNav(createNav());
            // The cloned logo is dropped, while the items of the source section are kept as they
            // are. The profile tab below does the same.
            if (listsSection.getLogo() != null) {
                listsSection.setLogo(null);
            }
            socialSections.add(listsSection);

            // create
            Section createSection = sections.get(0).clone();
            createSection.setIcon("tabbar_icon_create");
            createSection.setSection("create");
            createSection.setTitle("Create");
            createSection.setNav(createNav());
            // The create and search tabs start with an empty, mutable item list instead of the
            // cloned items.
            createSection.setItems(new ArrayList<>());
            socialSections.add(createSection);

            // search
            Section searchSection = sections.get(0).clone();
            searchSection.setIcon("tabbar_icon_search");
            searchSection.setSection("search");
            searchSection.setTitle("Search");
            searchSection.setNav(createNav());
            searchSection.setItems(new ArrayList<>());
            socialSections.add(searchSection);

            // profile
            Section profileSection = sections.get(0).clone();
            profileSection.setIcon("tabbar_icon_profile");
            profileSection.setSection("profile");
            profileSection.setTitle("Profile");
            profileSection.setNav(createNav());
            if (profileSection.getLogo() != null) {
                profileSection.setLogo(null);
            }
            // When no user is logged in, the profile tab loses its items and links to the login
            // route. When a user is logged in, it keeps the items cloned from the first section
            // and no link is set here.
            UserInfoLiveData.instance();
            if (!UserInfoLiveData.isLoggedIn()) {
                profileSection.setItems(new ArrayList<>());
                profileSection.setLink("nav://login");
            }
            socialSections.add(profileSection);

        } catch (CloneNotSupportedException e) {
            // The tabs already added stay in socialSections. A clone failure part way through
            // therefore returns fewer than five sections instead of none.
            e.printStackTrace();
        }

        return socialSections;
    }

    /********************************** PRIVATE METHODS *******************************************/

    /**
     * Generates the fake top navigation toolbar for the fake sections
     *
     * @return the fake top navigation toolbar fo the fake sections
     */
    private static Nav createNav() {
        // Each call builds a new Nav with new item lists, so no two tabs share nav objects.
        Nav nav = new Nav();
        nav.setLeft(createLeftNav());
        nav.setRight(createRightNav());
        return nav;
    }

    /**
     * Generates the fake left top nav items
     *
     * @return the fake left top nav items
     */
    private static List<NavItem> createLeftNav() {
        // left
        List<NavItem> leftItems = new ArrayList<>();
        // The left side holds a single item, which opens the tools route.
        leftItems.add(createNavItem("reveal", "nav://tools"));
        return leftItems;
    }

    /**
     * Generates the fake right top nav items
     *
     * @return the fake right top nav items
     */
    private static List<NavItem> createRightNav() {
        // right
        List<NavItem> rightItems = new ArrayList<>();
        // The right side holds two items in this order: notifications first, then leaderboard.
        rightItems.add(createNavItem("feature_notifications", "nav://notifications"));
        rightItems.add(createNavItem("feature_leaderboard", "nav://leaderboard"));
        return rightItems;
    }

    /**
     * generates a single fake nav item
     *
     * @param icon The icon for the nav item
     * @param link the deep link for the nav item
     * @return a single fake nav item
     */
    @NonNull
    private static NavItem createNavItem(String icon, String link) {
        // Serves every nav entry, whatever its icon; only the icon and the link are set.
        NavItem notificationsItem = new NavItem();
        notificationsItem.setIcon(icon);
        notificationsItem.setLink(link);
        return notificationsItem;
    }

    /**
     * Generates a single fake post item
     *
     * @param packageObject an optional fake package that can be contained within the fake post
     * @return a single fake post item
     */
    public static Post createPostItem(CODESContentObject packageObject) {
        // post
        Post post = new Post();

        // This one Random drives every choice in the post, including the reaction counts, because
        // it is passed on to createReactions.
        Random random = new Random();
        // nextInt(500) yields 0..499, so the index and the primary id range over 1..500. For
        // example, a draw of 41 gives index 42 and id "42".
        int finalInt = random.nextInt(500) + 1;

        post.setContentIndex(finalInt);
        post.setPrimaryId(String.valueOf(finalInt));

        post.setDescription("Long description");
        post.setBrief("Short description");
        post.setName("Cool Post Name");

        post.setAgeRestricted(false);
        post.setCategory("12345");

        // All four candidate categories share id "1" and differ only in their names.
        CODESCategory animals = createPostMetaCategory("1", "Animals");
        CODESCategory environment = createPostMetaCategory("1", "Environment");
        CODESCategory education = createPostMetaCategory("1", "Education");
        CODESCategory humanRights = createPostMetaCategory("1", "Human Rights");

        // meta
        Meta meta = new Meta();
        CODESCategory category;
        // The draw is 0..4, and both 0 and 1 fall to default. Animals is therefore chosen 2 times
        // in 5, and each other category 1 time in 5.
        switch (random.nextInt(5)) {
            case 2:
                category = environment;
                break;
            case 3:
                category = education;
                break;
            case 4:
                category = humanRights;
                break;
            default:
                category = animals;
        }
        meta.setCategories(Collections.singletonList(category));
        post.setMeta(meta);

        // share
        post.setShareUrl("https://share.example");

        // This one coin flip picks the plain status body below, and case 3 of the package switch
        // reuses it. The long body therefore only ever replaces a plain status.
        boolean updateValueHappened = random.nextInt(2) == 1;

        // body
        post.setBody(updateValueHappened ? "This is a simple status with no tapable values." : "This is a post body with a user {\"text\":\"@username\", \"link\":\"user://12345\"}, a hashtag {\"text\":\"#hashtag\", \"link\":\"hashtag://12345\"}, and a link {\"text\":\"Link\", \"link\":\"web://https%3A%2F%2Fwww.google.com\"}");

        // date
        long oldDate = random.nextInt((int) TimeUnit.SECONDS.toMillis(100000));
        // oldDate is a random offset below 100000 seconds, counted in milliseconds; the bound is
        // 100,000,000, which fits in an int. Subtracting it from now and converting to whole
        // seconds gives a date up to about 27.8 hours in the past. For example, an offset of
        // 3,600,000 ms gives now minus one hour, stored as an epoch-seconds string.
        long todayDate = System.currentTimeMillis();
        long newDate = todayDate - oldDate;
        post.setDate(String.valueOf(TimeUnit.MILLISECONDS.toSeconds(newDate)));

        // Every post gets its own independently randomized author.
        post.setUserInfo(createUserInfo());

        // permissions
        post.setPermissions("SPA,SPC,SPO,SPS,SPD,SPX");

        post.getSocial().setReactions(createReactions(random));
        // The comment count is 0..29 and the share count 0..99, both stored as strings on the
        // post's social object.
        post.getSocial().setNumComments(String.valueOf(random.nextInt(30)));
        post.getSocial().setNumShares(String.valueOf(random.nextInt(100)));

        // packages
        switch (random.nextInt(6)) {
            // The draw is 0..5. Values 1 and 2 attach zero or more images; 3 swaps in the long
            // body when the status was plain; 4 attaches the caller's package if one was given; 0
            // and 5 fall to default and attach one random link. Case 3, and case 4 with a null
            // package, never call setPackages.
            case 1:
            case 2:
                // The image list can stay empty, because the loop ends at once when the first
                // bound drawn is 0.
                List<CODESContentObject> images = new ArrayList<>();
                // the bound is drawn again on every pass
                for (int i = 0; i < random.nextInt(4); i++) {
                    images.add(createImage());
                }
                post.setPackages(images);
                break;
            case 3:
                // Only the plain status is replaced. The body with inline tap targets is left
                // unchanged, and no package is attached in this case.
                if (updateValueHappened) {
                    post.setBody("Sed ut perspiciatis unde omnis iste natus error sit voluptatem accusantium doloremque laudantium, totam rem aperiam, eaque ipsa quae ab illo inventore veritatis et quasi architecto beatae vitae dicta sunt explicabo. Nemo enim ipsam voluptatem quia voluptas sit aspernatur aut odit aut fugit, sed quia consequuntur magni dolores eos qui ratione voluptatem sequi nesciunt.\n" +
                            "\n" +
                            "<b>Neque porro quisquam est</b>, qui dolorem ipsum quia dolor sit amet, consectetur, adipisci velit, sed quia non numquam eius modi tempora incidunt ut labore et dolore magnam aliquam quaerat voluptatem. Ut enim ad minima veniam, quis nostrum exercitationem ullam corporis suscipit laboriosam, nisi ut aliquid ex ea commodi consequatur? Quis autem vel eum iure reprehenderit qui in ea voluptate velit esse quam nihil molestiae consequatur, vel illum qui dolorem eum fugiat quo voluptas nulla pariatur?");
                }
                break;
            case 4:
                // With a null packageObject this case adds nothing, so the post carries no
                // packages at all.
                if (packageObject != null) {
                    post.setPackages(Collections.singletonList(packageObject));
                }
                break;
            default:
                post.setPackages(Collections.singletonList(createLink()));
                break;
        }

        return post;
    }

    /**
     * Builds a bare category that holds only an id and a name, with no content index, color or
     * image.
     */
    private static CODESCategory createPostMetaCategory(String id, String name) {
        CODESCategory cat = new CODESCategory();
        cat.setId(id);
        cat.setName(name);
        return cat;
    }

    /**
     * Returns four reaction counts whose size depends on one randomly chosen bound, with at most
     * one reaction marked as selected.
     */
    private static List<Reaction> createReactions(Random random) {
        int numLikes;
        // The draw is 0..3. A value of 1 gives bound 20, 2 gives 100, 3 gives 2, and 0 gives 5.
        switch (random.nextInt(4)) {
            case 1:
                // medium
                numLikes = 20;
                break;
            case 2:
                // high
                numLikes = 100;
                break;
            case 3:
                numLikes = 2;
                break;
            case 0:
            default:
                // low
                numLikes = 5;
                break;

        }
        // Each count lies in 0..numLikes-1, drawn independently. With bound 2, every count is 0 or
        // 1; with bound 100, a count can reach 99.
        int likes1 = random.nextInt(numLikes);
        int likes2 = random.nextInt(numLikes);
        int likes3 = random.nextInt(numLikes);
        int likes4 = random.nextInt(numLikes);
        // Values 1..4 mark the matching reaction as selected, but only if its count is above zero;
        // values 0 and 5..9 select none. For example, selectLike 3 with likes3 at 0 leaves all
        // four unselected, so at most one is selected and often none is.
        int selectLike = random.nextInt(10);
        // Arrays.asList returns a fixed-size list that keeps the order 1 to 4, matching the
        // selectLike values above.
        return Arrays.asList(
                new Reaction(likes1, selectLike == 1 && likes1 > 0), // 1
                new Reaction(likes2, selectLike == 2 && likes2 > 0), // 2
                new Reaction(likes3, selectLike == 3 && likes3 > 0), // 3
                new Reaction(likes4, selectLike == 4 && likes4 > 0) // 4
        );
    }

    /**
     * Creates a fake notification object
     *
     * @return a fake notification object
     */
    public static com.prinorix.entity.social.Notification createNotification() {
        // Apart from the random subject user, every value is fixed. The body embeds tap targets as
        // inline JSON objects with text and link keys, and its last object uses a display key.
        com.prinorix.entity.social.Notification notification = new com.prinorix.entity.social.Notification();
        notification.setSubjects(Collections.singletonList(createUserInfo()));
        notification.setContentIndex(255316);
        notification.setPrimaryId("255316");
        notification.setCategory("Comedy");
        // body and tap data
        notification.setBody("Some user {\"text\":\"username\", \"link\":\"user://12345\"} liked a {\"text\":\"post\", \"link\":\"post://12345\"} with a hashtag {\"text\":\"#hashtag\", \"link\":\"hashtag://12345\"}\n{\"text\":\"1528852943\", \"display\":\"date\"}");
        return notification;
    }

    /**
     * Creates a fake Hash Tag object
     *
     * @return a fake Hash Tag object
     */
    public static HashTag createHashTag(CODESContentObject packageObject) {
        Random random = new Random();
        HashTag hashTag = new HashTag();
        hashTag.setContentIndex(255316);
        hashTag.setPrimaryId(String.valueOf(255316));
        hashTag.setCategory("Comedy");
        // The children count is drawn from 0..1999 and stored as a string.
        hashTag.setChildren(String.valueOf(random.nextInt(2000)));

        // The draw is 0..2, and 0 falls to default. With a null package, case 1 sets neither
        // packages nor a thumbnail, so that tag has no image source at all.
        switch (random.nextInt(3)) {
            case 1: // this type will never generate a thumbnail url, just an image
                hashTag.setName("#fillmurray");
                if (packageObject != null) {
                    hashTag.setPackages(Collections.singletonList(packageObject));
                }
                break;
            case 2: // if a package image is present it takes precedence over the thumbnailUrl, otherwise use thumbnailUrl
                hashTag.setName("#gobigorgohome");
                if (packageObject != null) {
                    hashTag.setPackages(Collections.singletonList(packageObject));
                }
                hashTag.setThumbnailUrl("https://www.fillmurray.com/150/150");
                break;
            default: // thumbnail url only, no package
                hashTag.setName("#yas");
                hashTag.setThumbnailUrl("https://www.fillmurray.com/150/150");
                break;
        }
        return hashTag;
    }

    /**
     * Creates a fake Comment object
     *
     * @return a fake Comment object
     */
    public static Comment createComment() {
        // comment
        Comment comment = new Comment();
        // The content index, id and date are fixed; only the author and the body variant vary.
        Random random = new Random();
        comment.setContentIndex(255316);
        comment.setPrimaryId(String.valueOf(255316));
        comment.setUserInfo(createUserInfo());
        comment.setDate("1528852943");
        // The draw is 0..2, with one body and permission string per case. Case 1 sets an empty
        // permissions string rather than leaving it unset. Each body starts with an inline user
        // tap target, and the case 2 body ends with a hashtag target.
        switch (random.nextInt(3)) {
            case 0:
            default:
                // long
                comment.setPermissions("DO,RI");
                comment.setBody("{\"text\":\"lorem_ipsum\", \"link\":\"user://34567\"} This is simply dummy text of the printing and typesetting industry. Lorem Ipsum has been the industry's standard dummy text ever since the 1500s, when an unknown printer took a galley of type and scrambled it to make a type specimen book. It has survived not only five centuries, but also the leap into electronic typesetting, remaining essentially unchanged. It was popularised in the 1960s with the release of Letraset sheets containing Lorem Ipsum passages, and more recently with desktop publishing software like Aldus PageMaker including versions of Lorem Ipsum.");
                break;
            case 1:
                // short
                comment.setPermissions("");
                comment.setBody("{\"text\":\"username\", \"link\":\"user://12345\"} Really great post.  Thanks for sharing.  Can't wait to see your next post!");
                break;
            case 2:
                comment.setPermissions("RI");
                comment.setBody("{\"text\":\"othername\", \"link\":\"user://23456\"} Ready\nSet\nGo\n{\"text\":\"#herewego\", \"link\":\"hashtag://12345\"}");
                break;
        }
        return comment;
    }

    /**
     * Creates a fake standard userInfo objects
     *
     * @return a fake standard userInfo object
     */
    public static UserInfo createUserInfo() {

        Random random = new Random();

        // userInfo
        UserInfo userInfo = new UserInfo();
        // Every generated user carries the same content index and id, so users from this factory
        // cannot be told apart by id.
        userInfo.setContentIndex(12345);
        userInfo.setPrimaryId("12345");

        /********************************** AVATAR **********************************/
        String url;
        // A second Random is used just for this pick, which gives each of the three URLs a 1 in 3
        // chance.
        switch (new Random().nextInt(3)) {
            default:
            case 0:
                url = "https://static.example/prod/tg/avatar/thumbnails/square/eskimo_3.jpg";
                break;
            case 1:
                url = "http://media.example/demo/demo_user_profile.jpg";
                break;
            case 2:
                url = "https://www.fillmurray.com/300/300";
                break;
        }
        userInfo.setAvatar(url);
        /********************************** END AVATAR **********************************/


        userInfo.setAvatarId("255316");
        userInfo.setThumbnailFormat(userInfo.getAvatar());
        userInfo.setThumbnailFormat("square");

        // The social and gamification objects are installed before the switches below, which write
        // into them through get().
        userInfo.setSocial(new UserSocial());
        userInfo.setGamification(new Gamification());

        /********************************** SOCIAL **********************************/
        switch (random.nextInt(4)) {
            // The draw is 0..3, and each value picks one persona with its own user name, screen
            // name and avatar URL. The first two personas are marked as followed and the other two
            // are not.
            default:
            case 0:
                userInfo.setUserName("optimusprime");
                userInfo.setScreenName("Optimus Prime");
                userInfo.setAvatar("https://cdn.example/avatars/optimusprime.jpg");
                userInfo.getSocial().get().setFollowing(true);
                break;
            case 1:
                userInfo.setUserName("janedoe");
                userInfo.setScreenName("Jane Doe");
                userInfo.setAvatar("https://cdn.example/avatars/janedoe.jpg");
                userInfo.getSocial().get().setFollowing(true);
                break;
            case 2:
                userInfo.setUserName("samplesam");
                userInfo.setScreenName("SampleSam");
                userInfo.setAvatar("https://cdn.example/avatars/samplesam.jpg");
                userInfo.getSocial().get().setFollowing(false);
                break;
            case 3:
                userInfo.setUserName("moviefan");
                userInfo.setScreenName("Alex Sample");
                userInfo.setAvatar("https://cdn.example/avatars/moviefan.jpg");
                userInfo.getSocial().get().setFollowing(false);
                break;
        }
        /********************************** END SOCIAL **********************************/

        /********************************** GAMIFICATION **********************************/
        userInfo.getGamification().get().setPoints(String.valueOf(random.nextInt(5000)));
        /********************************** END GAMIFICATION **********************************/

        // num posts
        userInfo.getSocial().get().setNumPosts(String.valueOf(random.nextInt(100)));
        // The follower and following counts are each drawn independently from 0..499, and the post
        // count above from 0..99.
        userInfo.getSocial().get().setNumFollowers(String.valueOf(random.nextInt(500)));
        userInfo.getSocial().get().setNumFollowing(String.valueOf(random.nextInt(500)));

        // favorite categories
        List<CODESCategory> favoriteCategories = Arrays.asList(
                createCategory(1, "Animals"),
                createCategory(1, "Environment"),
                createCategory(1, "Education"),
                createCategory(1, "Human Rights")
        );
        // Arrays.asList gives a fixed-size list: its elements can be replaced, but nothing can be
        // added or removed. All four categories share content index 1.
        userInfo.setCategories(favoriteCategories);

        // biography
        userInfo.getSocial().get().setBiography("<p>This is a short paragraph that says a little about me.  This can be a few sentences long if desired.  More details are below.</p><p><b>Hometown:</b><br />Carlsbad, California</p><p><b>Hobbies:</b><br />Skiing, Surfing, Disc Golf, and Piano</p><p><b>Favorite Food:</b><br />Sushi</p>");

        // determine the display type by randomizing it
        switch (random.nextInt(3)) {
            // The draw is 0..2: 0 gives follow_list, 1 gives standard and 2 gives leader, each
            // with a 1 in 3 chance. The textual order of the cases does not affect which value is
            // chosen.
            case 1:
                userInfo.setDisplayType("standard");
                break;
            case 0:
            default:
                userInfo.setDisplayType("follow_list");
                break;
            case 2:
                userInfo.setDisplayType("leader");
                break;
        }

        return userInfo;
    }

    /**
     * Creates a fake link object
     *
     * @return a fake link object
     */
    public static Link createLink() {

        // The index, id and category are fixed; only the name, thumbnail, target URL and format
        // vary.
        Link link = new Link();
        link.setContentIndex(255316);
        link.setPrimaryId("255316");
        link.setCategory("Comedy");

        // The draw is 0..3, and both 0 and 3 take the first option. The first link therefore
        // appears half the time and each of the other two a quarter of the time.
        switch (new Random().nextInt(4)) {
            case 0:
            default:
                link.setName("Protect birds and the places they need");
                link.setThumbnailUrl("http://media.example/demo/bird.jpg");
                link.setLinkUrl("https://www.audubon.org");
                link.setThumbnailFormat("3x2");
                break;
            case 1:
                link.setName("Conserving the lands and waters on which all life depends");
                link.setThumbnailUrl("http://media.example/demo/naturecontest.jpg");
                link.setLinkUrl("https://www.nature.org/?redirect=https-301");
                link.setThumbnailFormat("widescreen");
                break;
            case 2:
                link.setName("We build strength, stability and self-reliance through shelter");
                link.setThumbnailUrl("https://www.habitat.org/sites/default/files/styles/16_9_default/public/2018-05/puerto-rico-family-disaster-response_0.jpg");
                link.setLinkUrl("https://www.habitat.org/impact/our-work/disaster-response/hurricanes/puertorico");
                link.setThumbnailFormat("widescreen");
                break;
        }

        return link;

    }

    /**
     * Creates a fake image object
     *
     * @return a fake image object
     */
    public static Image createImage() {

        // The index, id and category are fixed, and the switch below sets the format and the URL.
        Image image = new Image();
        image.setContentIndex(255316);
        image.setPrimaryId("255316");
        image.setCategory("Comedy");

        // The draw is 0..8 and each value has its own case, so default only shares a label with
        // case 0 and every image has a 1 in 9 chance. Only case 4 also sets a name and a brief.
        switch (new Random().nextInt(9)) {
            case 0:
            default:
                image.setThumbnailFormat("2x1");
                image.setThumbnailUrl("http://media.example/demo/bloom.jpg");
                break;
            case 1:
                image.setThumbnailFormat("1x1");
                image.setThumbnailUrl("http://media.example/demo/tree.jpg");
                break;
            case 2:
                image.setThumbnailFormat("4x3");
                image.setThumbnailUrl("http://media.example/demo/tiger.jpg");
                break;
            case 3:
                image.setThumbnailFormat("3x2");
                image.setThumbnailUrl("http://media.example/demo/nature1.jpg");
                break;
            case 4:
                image.setThumbnailFormat("3x2");
                image.setThumbnailUrl("http://media.example/demo/lake.jpg");
                image.setName("Nature's Lament");
                image.setBrief("A walk in the mist");
                break;
            case 5:
                image.setThumbnailFormat("2x3");
                image.setThumbnailUrl("http://media.example/demo/face.jpg");
                break;
            case 6:
                image.setThumbnailFormat("3x2");
                image.setThumbnailUrl("http://media.example/demo/clouds.jpg");
                break;
            case 7:
                image.setThumbnailFormat("16x9");
                image.setThumbnailUrl("http://media.example/demo/city.jpg");
                break;
            case 8:
                image.setThumbnailFormat("2x1");
                image.setThumbnailUrl("http://media.example/demo/cinqueterre.jpg");
                break;
        }

        return image;

    }

    /**
     * Creates a fake category object
     *
     * @return a fake category object
     */
    public static CODESCategory createCategory(CODESContentObject packageObject) {

        // Two independent draws build the category: the first picks the identity and the second
        // picks how it is shown.
        CODESCategory category = new CODESCategory();
        Random random = new Random();
        category.setContentIndex(255316);
        category.setPrimaryId("255316");

        String color;
        String url;
        // The first draw picks the name, color and thumbnail URL together, so a given name always
        // comes with the same color and URL.
        switch (random.nextInt(4)) {
            case 1:
                color = "#00ff00";
                category.setName("Animals");
                url = "http://media.example/demo/category_animals.jpg";
                break;
            case 2:
                color = "#0000ff";
                category.setName("Environment");
                url = "http://media.example/demo/category_environment.jpg";
                break;
            case 3:
                color = "#00ffff";
                category.setName("World Peace");
                url = "http://media.example/demo/category_world_peace.jpg";
                break;
            case 0:
            default:
                color = "#ff0000";
                category.setName("Education");
                url = "http://media.example/demo/category_education.jpg";
                break;
        }

        // Exactly one kind of presentation is attempted: color for 0, package for 1, thumbnail for
        // 2. In case 1 with a null package nothing is set, and in every case the unused color or
        // URL is simply dropped.
        switch (random.nextInt(3)) {
            case 0:
            default:
                // no image, just color
                category.setColor(color);
                break;
            case 1:
                // package image takes priority over thumbnail image
                if (packageObject != null) {
                    category.setPackages(Collections.singletonList(packageObject));
                }
                break;
            case 2:
                // no package, use thumbnail
                category.setThumbnailUrl(url);
                break;
        }

        return category;
    }

    /**
     * Creates a fake category object with a short amount of properties -- used internally by user info
     *
     * @return a fake category object with a short amount of properties
     */
    private static CODESCategory createCategory(int contentIndex, String name) {
        // Sets only the content index and the name; no id, color or image is set.
        CODESCategory category = new CODESCategory();
        category.setContentIndex(contentIndex);
        category.setName(name);
        return category;
    }

    /**
     * Picks among the same three URLs as createUserInfo, each with a 1 in 3 chance, and pairs the
     * URL with a fixed id, name and category.
     */
    public static Avatar createAvatar() {
        String url;
        switch (new Random().nextInt(3)) {
            default:
            case 0:
                url = "https://static.example/prod/tg/avatar/thumbnails/square/eskimo_3.jpg";
                break;
            case 1:
                url = "http://media.example/demo/demo_user_profile.jpg";
                break;
            case 2:
                url = "https://www.fillmurray.com/300/300";
                break;
        }
        return new Avatar("255316", "Avatar", url, "Comedy");
    }
    /*********************************** METHODS FOR CREATING FAKE MENU SECTIONS ************************************/



    /*********************************** METHODS FOR CREATING FAKE "REGISTER" FORMS ************************************/

    private static RowInForm fakeSpacerRow() {
        // Carries only a type, with no text, parameter or error.
        RowInForm spacerRow = new RowInForm();
        spacerRow.setType("spacer");
        return spacerRow;
    }
    private static RowInForm fakeUsernameRow() {
        RowInForm usernameRow = new RowInForm();
        // The placeholder and error texts come from Utils.getStringByName with the application
        // context. App.getInstance() must therefore return an instance before any of these row
        // builders run. The date, dropdown, checkbox and agreement rows use literal strings
        // instead.
        usernameRow.setPlaceholder(Utils.getStringByName(App.getInstance().getApplicationContext(), "::username_placeholder::"));
        usernameRow.setOptional(false);
        usernameRow.setParameter("username");
        // The username field is required and is flagged as the screen name.
        usernameRow.setIsScreenName(true);
        usernameRow.setError(Utils.getStringByName(App.getInstance().getApplicationContext(), "::register_enter_username::"));
        usernameRow.setType("field");
        return usernameRow;
    }
    private static RowInForm fakePasswordRow() {
        RowInForm passwordRow = new RowInForm();
        passwordRow.setPlaceholder(Utils.getStringByName(App.getInstance().getApplicationContext(), "::password_placeholder::"));
        passwordRow.setOptional(false);
        passwordRow.setParameter("password");
        // The password field is required and marked secure under parameter password.
        passwordRow.setIsSecure(true);
        passwordRow.setError(Utils.getStringByName(App.getInstance().getApplicationContext(), "::register_enter_password::"));
        passwordRow.setType("field");
        return passwordRow;
    }
    private static RowInForm fakeVerifyPasswordRow() {
        RowInForm verifyPasswordRow = new RowInForm();
        verifyPasswordRow.setPlaceholder(Utils.getStringByName(App.getInstance().getApplicationContext(), "::verify_placeholder::"));
        verifyPasswordRow.setOptional(false);
        verifyPasswordRow.setIsSecure(true);
        // Uses validation type match, and its error text comes from the no-match string resource.
        verifyPasswordRow.setValidation("match");
        verifyPasswordRow.setError(Utils.getStringByName(App.getInstance().getApplicationContext(), "::register_password_no_match::"));
        verifyPasswordRow.setType("field");
        return verifyPasswordRow;
    }
    private static RowInForm fakeEmailRow() {
        RowInForm emailRow = new RowInForm();
        emailRow.setPlaceholder(Utils.getStringByName(App.getInstance().getApplicationContext(), "::email_placeholder::"));
        emailRow.setOptional(false);
        emailRow.setParameter("email");
        // The keyboard and the validation are both set to email, and the field is required.
        emailRow.setKeyboard("email");
        emailRow.setValidation("email");
        emailRow.setError(Utils.getStringByName(App.getInstance().getApplicationContext(), "::register_valid_email::"));
        emailRow.setType("field");
        return emailRow;
    }
    private static RowInForm fakeDateRow() {
        RowInForm forgotRow = new RowInForm();
        forgotRow.setError("Please enter your birth date");
        // The birth date field is optional, and the date flag is set alongside type field.
        forgotRow.setOptional(true);
        forgotRow.setParameter("birthdate");
        forgotRow.setPlaceholder("Enter Birthdate (MM/DD/YYYY)");
        forgotRow.setType("field");
        forgotRow.setDate(true);
        return forgotRow;
    }
    private static RowInForm fakeDropDownRow() {
        RowInForm dropDownRow = new RowInForm();
        dropDownRow.setError("Please enter your gender");
        dropDownRow.setOptional(true);
        dropDownRow.setParameter("gender");
        dropDownRow.setPlaceholder("Enter Gender (Male/Female)");
        dropDownRow.setType("field");
        // The options keep insertion order, with Male first. Each option pairs its display text
        // with a lowercase value.
        dropDownRow.setDropdown(true);

        List<Option> options = new ArrayList<>();

        Option male = new Option();
        male.setText("Male");
        male.setValue("male");
        options.add(male);

        Option female = new Option();
        female.setText("Female");
        female.setValue("female");
        options.add(female);

        dropDownRow.setOptions(options);

        return dropDownRow;
    }
    private static RowInForm fakeCheckBoxRow() {
        RowInForm checkboxRow = new RowInForm();
        checkboxRow.setError("You must check Allow Mailer to continue.");
        // Type text with the checkbox flag set. It submits value "1" under allow_mail, is marked
        // optional, and has its alignment set to right.
        checkboxRow.setOptional(true);
        checkboxRow.setParameter("allow_mail");
        checkboxRow.setCheckbox(true);
        checkboxRow.setValue("1");
        checkboxRow.setType("text");
        checkboxRow.setText("Allow Mailer");
        checkboxRow.setAlignment("right");
        return checkboxRow;
    }
    private static RowInForm fakeAgreementRow() {
        RowInForm agreementRow = new RowInForm();
        agreementRow.setError("You must agree to the Terms of Service to continue.");
        // Built like the mailer row, but this one is not optional and submits under agree_terms.
        agreementRow.setOptional(false);
        agreementRow.setParameter("agree_terms");
        agreementRow.setCheckbox(true);
        agreementRow.setValue("1");
        agreementRow.setType("text");
        agreementRow.setText("I agree to the Terms of Service and understand that if I sign up for a subscription I can cancel at any time by going to streaming.example");
        agreementRow.setAlignment("right");
        return agreementRow;
    }
    private static RowInForm fakeTermsRow() {
        RowInForm termsButtonRow = new RowInForm();
        // A dimmed, bold button that links to the terms route, with its label taken from a string
        // resource.
        termsButtonRow.setStyle("dimmed");
        termsButtonRow.setText(Utils.getStringByName(App.getInstance().getApplicationContext(), "::terms_of_service::"));
        termsButtonRow.setLink("nav://terms");
        termsButtonRow.setType("button");
        termsButtonRow.setWeight("bold");
        return termsButtonRow;
    }
    private static RowInForm fakeSubmitRow() {
        RowInForm submitButtonRow = new RowInForm();
        // The only row flagged as submit. It is a rounded button whose link is the local register
        // route.
        submitButtonRow.setIsSubmit(true);
        submitButtonRow.setStyle("rounded");
        submitButtonRow.setText(Utils.getStringByName(App.getInstance().getApplicationContext(), "::sign_up::"));
        submitButtonRow.setLink("local://register");
        submitButtonRow.setType("button");
        return submitButtonRow;
    }
    private static RowInForm fakeHaveAccountRow() {
        RowInForm haveAccountTextRow = new RowInForm();
        haveAccountTextRow.setText(Utils.getStringByName(App.getInstance().getApplicationContext(), "::have_account::"));
        haveAccountTextRow.setType("text");
        return haveAccountTextRow;
    }
    private static RowInForm fakeLoginHereRow() {
        RowInForm loginHereButtonRow = new RowInForm();
        loginHereButtonRow.setStyle("dimmed");
        loginHereButtonRow.setText(Utils.getStringByName(App.getInstance().getApplicationContext(), "::login_here::"));
        loginHereButtonRow.setLink("local://returntologin");
        loginHereButtonRow.setType("button");
        loginHereButtonRow.setWeight("bold");
        return loginHereButtonRow;
    }
    public static Map<String, Form> createFakeForms(Map<String, Form> fakeForms) {

        // A null map is returned as null, and a map without a register entry is returned
        // untouched.
        if (fakeForms != null) {

            Form registerForm = fakeForms.get("register");
            if (registerForm != null) {

                // Thirteen new rows replace every configured row, and none of the original rows is
                // kept. In display order they are: spacer, username, password, verify, email,
                // date, dropdown, checkbox, agreement, terms, submit, have-account text and
                // login-here button.
                List<RowInForm> updatedRows = new ArrayList<>();

                // add the spacer row
                updatedRows.add(fakeSpacerRow());

                // fake the username row
                updatedRows.add(fakeUsernameRow());

                // fake password row
                updatedRows.add(fakePasswordRow());

                // fake password verify
                updatedRows.add(fakeVerifyPasswordRow());

                // fake the email row
                updatedRows.add(fakeEmailRow());

                // fake date row
                updatedRows.add(fakeDateRow());

                // fake drop down row
                updatedRows.add(fakeDropDownRow());

                // fake check box row
                updatedRows.add(fakeCheckBoxRow());

                // fake agreement row
                updatedRows.add(fakeAgreementRow());

                // fake the terms of conditions button
                updatedRows.add(fakeTermsRow());

                // fake the submit button row
                updatedRows.add(fakeSubmitRow());

                // fake an "I don't have an account" row
                updatedRows.add(fakeHaveAccountRow());

                // fake the "Login Here!" button row
                updatedRows.add(fakeLoginHereRow());

                // The form is changed in place inside the caller's map, so the map returned is the
                // same object that was passed in. Its start value is cleared before the new rows
                // are set.
                registerForm.setStart(null);
                registerForm.setRows(updatedRows);
            }
        }

        return fakeForms;
    }
    /*********************************** METHODS FOR CREATING FAKE "REGISTER" FORMS ***********************************/

}
