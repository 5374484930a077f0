/*
 * Base detail screen for a content object (show, collection, playlist or video). It reads the
 * object and two flags from the fragment arguments in onCreate, then onViewCreated builds the
 * header and fills the listGroups container with child list fragments. The header has the image,
 * title, a count-and-meta line and the description. On TV the container is a
 * TVSectionLinearLayout. The fragment is registered on the EventBus between onResume and onPause,
 * so it receives footer text and debounced row-reflow requests from its child lists. Subclasses
 * supply the layout and setUpShowImage; object must be loaded before onViewCreated runs.
 */
package com.prinorix.ui.assets.show;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.prinorix.R;
import com.prinorix.app.App;
import com.prinorix.app.Common;
import com.prinorix.entity.CODESContentObject;
import com.prinorix.entity.CODESPlaylist;
import com.prinorix.entity.Collection;
import com.prinorix.entity.Show;
import com.prinorix.entity.Video;
import com.prinorix.event.tv.RowsDataUpdatedEvent;
import com.prinorix.event.tv.UpdateAssetsFooterEvent;
import com.prinorix.helpers.json.JSONArray;
import com.prinorix.helpers.json.JSONObject;
import com.prinorix.manager.configuration.Constants;
import com.prinorix.manager.configuration.Theme;
import com.prinorix.ui.assets.BaseAssetsFragment;
import com.prinorix.ui.assets.OnUpdateInfoListener;
import com.prinorix.ui.assets.lists.AssetsListFragment;
import com.prinorix.ui.assets.lists.AssetsWithSuggestedListFragment;
import com.prinorix.ui.manager.ImageManager;
import com.prinorix.ui.view.custom.tv.TVFooter;
import com.prinorix.ui.view.custom.tv.TVSectionLinearLayout;
import com.prinorix.utils.CODESViewUtils;
import com.prinorix.utils.CodesObjectVisitor;
import com.prinorix.utils.StringUtils;
import com.prinorix.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import java8.util.Optional;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import timber.log.Timber;

public abstract class BaseShowAssetsFragment extends BaseAssetsFragment implements
        OnUpdateInfoListener, TVSectionLinearLayout.NavigationListener {

    /**
     * Argument keys. Subclasses use them in newInstance and loadArguments reads them back.
     */
    static final String PARAM_OBJECT = "param_object";
    static final String PARAM_FROM_ROUTE = "param_form_route";
    static final String PARAM_IS_FOR_USER = "param_is_for_user";

    /**
     * Set from the arguments. These stay false, and object stays null, when the fragment has no
     * arguments.
     */
    boolean isComeFromRoute;
    boolean isForUser;
    /**
     * Content whose details are shown. onViewCreated and getSubtitle read it.
     */
    CODESContentObject object;

    protected ImageManager imageManager = App.graph().imageManager();

    protected ImageView showImageView;
    private TVSectionLinearLayout rowsLayout;

    /**
     * Assigned only in the TV branch of onViewCreated. On other devices footer events are ignored.
     */
    @Nullable
    protected TVFooter tvFooter;

    /**
     * Holds the pending delayed row reflow. Each RowsDataUpdatedEvent replaces it.
     */
    private Handler updateRowsHandler;

    private void loadArguments() {
        if (getArguments() != null) {
            object = (CODESContentObject) getArguments().getSerializable(PARAM_OBJECT);
            isComeFromRoute = getArguments().getBoolean(PARAM_FROM_ROUTE);
            isForUser = getArguments().getBoolean(PARAM_IS_FOR_USER);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments must be loaded here, before onViewCreated dereferences object.
        loadArguments();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setUpTitle(view, object.getName());
        // showImageView must be assigned before the subclass's setUpShowImage and before
        // updateHeaderData use it.
        initShowImage(view);
        setUpShowImage(view);

        // A tap on the assets view, the close button or the root view leaves the screen. Only the
        // root view's handler catches IllegalStateException from the pop.
        view.findViewById(R.id.assetsView).setOnClickListener((view1) -> popBackStackSafely());
        view.findViewById(R.id.close_button).setOnClickListener((view1) -> popBackStackSafely());
        view.setOnClickListener((view1) -> {
            try {
                popBackStackSafely();
            } catch (IllegalStateException ignore) {
                Timber.d("Can't pop assets fragment");
            }
        });

        // TV setup: the close button is hidden, the root view takes focus, and the rows layout
        // gets this fragment as its navigation listener with a header row enabled.
        if (Common.isTV()) {
            view.findViewById(R.id.close_button).setVisibility(View.GONE);
            final boolean isGeneralShowDetails = theme.map(Theme::isGeneralShowDetails).orElse(false);
            view.requestFocus();
            tvFooter = view.findViewById(R.id.footerView);
            rowsLayout = view.findViewById(R.id.listGroups);
            rowsLayout.setNavigationListener(this);
            rowsLayout.setHeaderItemHeight(getResources().getDimensionPixelSize(R.dimen.assets_tv_suggested_header_height));
            rowsLayout.setHeaderEnabled();
            // Row selection starts at index 1 of the rows layout.
            rowsLayout.setSelectedItem(1);
            // With the general show details theme option, the TV footer is hidden entirely.
            if(isGeneralShowDetails) CODESViewUtils.setVisibility(tvFooter, View.GONE);
        }

        updateHeaderData(object);
        // Child lists are added only when the container is empty. A recreated view whose child
        // fragments were restored by the fragment manager does not get duplicates.
        if (getChildFragmentManager().findFragmentById(R.id.listGroups) == null) setUpList(object);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registration is paired with onPause, so events arrive only while the fragment is resumed
        // and only on TV.
        if (Common.isTV()) EventBus.getDefault().register(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (Common.isTV()) EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFooterUpdate(UpdateAssetsFooterEvent event) {
        // Fed by TVAssetsWithSuggestedListFragment.updateParentFooter.
        if (tvFooter != null) tvFooter.updateTexts(event.getTitle(), event.getDescription());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUpdateRowsLayout(RowsDataUpdatedEvent event) {
        // This is a debounce. Each event cancels the pending callback and schedules a new one 100
        // ms later. Example: three lists reporting within 50 ms of each other cause one
        // updateSelectedItemPosition call, 100 ms after the last event.
        if (updateRowsHandler != null) {
            updateRowsHandler.removeCallbacksAndMessages(null);
            updateRowsHandler = null;
        }
        updateRowsHandler = new Handler();
        updateRowsHandler.postDelayed(() -> {
            // rowsLayout is null off TV, and then nothing happens.
            Optional.ofNullable(rowsLayout).ifPresent(layout -> rowsLayout.updateSelectedItemPosition());
        }, 100);
    }

    private void initShowImage(View view) {
        showImageView = view.findViewById(R.id.imViewShow);
    }

    public void setUpList(CODESContentObject object) {
        // Groups come from a Show, Collection or CODESPlaylist. Any other type leaves groups null
        // and falls to the single-list branch.
        ArrayList<HashMap<String, String>> groups = null;
        if (object instanceof Show) groups = ((Show) object).groups;
        else if (object instanceof Collection) groups = ((Collection) object).groups;
        else if (object instanceof CODESPlaylist) groups = ((CODESPlaylist) object).groups;
        boolean suggestedEnabled = constants.map(Constants::isAssetsSuggestionsEnabled).orElse(false);
        // With more than one group, each group gets its own list. If suggestions are enabled, only
        // the last group's list is the suggested variant. Example: 3 groups give plain lists at 0
        // and 1 and a suggested list at 2.
        if (groups != null && groups.size() > 1) {
            for (int index = 0; index < groups.size(); index++) {
                try {
                    HashMap<String, String> group = groups.get(index);
                    final AssetsListFragment fragment;
                    if (suggestedEnabled && index == groups.size() - 1) {
                        fragment = AssetsWithSuggestedListFragment.newInstance(object, group);
                    } else {
                        fragment = AssetsListFragment.newInstance(object, group);
                    }
                    // On TV the list goes into the rows layout, otherwise into listGroups.
                    // commitAllowingStateLoss lets the add run even after state was saved, at the
                    // cost of not being restored.
                    if (Common.isTV()) getChildFragmentManager().beginTransaction().add(rowsLayout.getId(), fragment).commitAllowingStateLoss();
                    else getChildFragmentManager().beginTransaction().add(R.id.listGroups, fragment).commitAllowingStateLoss();
                } catch (ClassCastException ignored) {}
            }
        } else {
            // Zero or one group: a single list is created with a null group, and it is the
            // suggested variant whenever suggestions are enabled.
            final AssetsListFragment fragment;
            if (suggestedEnabled) {
                fragment = AssetsWithSuggestedListFragment.newInstance(object, null);
            } else {
                fragment = AssetsListFragment.newInstance(object, null);
            }
            if (Common.isTV()) getChildFragmentManager().beginTransaction().add(rowsLayout.getId(), fragment).commitAllowingStateLoss();
            else getChildFragmentManager().beginTransaction().add(R.id.listGroups, fragment).commitAllowingStateLoss();
        }
    }

    @Override
    public void updateHeaderData(final CODESContentObject object) {
        // A null object leaves the header unchanged.
        if (object == null) return;
        String thumbnailUrl = object.getThumbnailUrl();
        // The widescreen thumbnail is used when it is non-empty; otherwise the regular thumbnail
        // is used.
        if (!TextUtils.isEmpty(object.getWidescreenThumbnailUrl())) {
            thumbnailUrl = object.getWidescreenThumbnailUrl();
        }
        imageManager.displayImageWithPlaceholder(thumbnailUrl, showImageView,
                R.drawable.featured_placeholder);
        // The visitor dispatches on the concrete type. Its fields collect the " / "-prefixed parts
        // that updateTextCountDetails appends. Only visit(Show) fills originCountry, year and
        // rating, so other types show just the count and suffix.
        object.accept(new CodesObjectVisitor() {
            int totalResults = 0;
            String suffix = "";
            String originCountry = "";
            String year = "";
            String rating = "";

            @Override
            public void visit(Video video) {
                BaseShowAssetsFragment.this.tvTotalResult.setText(StringUtils.getVideoMetaInfo(video));
                setDescription(video.getDescription());
            }

            @Override
            public void visit(Show show) {
                ArrayList<HashMap<String, Object>> mOriginCountry = show.getOriginCountry();
                if (mOriginCountry != null) {
                    JSONArray originCountryArray = new JSONArray(mOriginCountry);
                    if (originCountryArray.length() > 0) {
                        // Country names are joined into one comma string and truncated to 30
                        // characters.
                        this.originCountry = " / " + Common.truncateString(Common.nameArrayToCommaString(originCountryArray), 30);
                    }
                }
                if (show.getYear() != null && show.getYear().length() > 0) {
                    year = " / " + Common.truncateString(show.getYear(), 30);
                }
                // The MPAA rating takes precedence. The TV rating is used only when the MPAA
                // rating is null or empty.
                if (show.getMpaaRating() != null && show.getMpaaRating().length() > 0) {
                    rating = " / " + Common.truncateString(show.getMpaaRating(), 30);
                } else if (show.getTvRating() != null && show.getTvRating().length() > 0) {
                    rating = " / " + Common.truncateString(show.getTvRating(), 30);
                }
                updateTextCountDetails(show.getChildren(), R.string.episode, R.string.episodes);
                setDescription(show.getDescription());
            }

            @Override
            public void visit(Collection collection) {
                updateTextCountDetails(collection.getChildren(), R.string.item, R.string.items);
                setDescription(collection.getDescription());
            }

            @Override
            public void visit(CODESPlaylist playlist) {
                updateTextCountDetails(playlist.getChildren(), R.string.item, R.string.items);
                // For playlists the description slot shows the formatted total duration instead of
                // text.
                setDescription(Utils.stringForTime((int) playlist.getTotalDuration()));
            }

            private void updateTextCountDetails(int total, @StringRes int singular, @StringRes int plural) {
                totalResults = total;
                if (getActivity() != null && isAdded()) {
                    // getString needs an attached fragment. When detached, the suffix keeps its
                    // previous value, which is empty at first.
                    suffix = totalResults == 1 ? getString(singular) : getString(plural);
                }
                // Example: 12 children, a plural string "episodes" and rating " / PG" give "12
                // episodes / PG". A count of 1 uses the singular string.
                BaseShowAssetsFragment.this.tvTotalResult.setText(String.format(Locale.getDefault(), "%s %s%s%s%s", total, suffix, originCountry, year, rating));
            }

            private void setDescription(String description) {
                // The description is truncated to 255 characters. In landscape the subtitle
                // follows after a blank line, or stands alone when the description is empty.
                // Portrait shows only the description.
                String descriptionTrunc = Common.truncateString(description, 255);
                if (Common.isLandscapeOrientation()) {
                    if (descriptionTrunc.length() > 0) {
                        tvDescription.setText(descriptionTrunc + "\n\n" + getSubtitle());
                    } else {
                        tvDescription.setText(getSubtitle());
                    }
                } else {
                    tvDescription.setText(descriptionTrunc);
                }
            }
        });
    }

    /**
     * Builds up to three lines from a Show's meta: directors, actors and categories. Each is a
     * comma list truncated to 50 characters, with a singular or plural label when there is more
     * than one name. Non-Show objects, or a Show with null meta, give an empty string.
     */
    protected String getSubtitle() {
        if (object instanceof Show) {
            Show showObject = (Show) object;
            String directors = "";
            if (showObject.getMeta() != null) {
                JSONObject meta = new JSONObject(showObject.getMeta());
                if (meta.has("directors") && meta.getJSONArray("directors").length() > 0) {
                    String text = getString(R.string.director) + ": ";
                    if (meta.getJSONArray("directors").length() > 1) {
                        text = getString(R.string.directors) + ": ";
                    }
                    directors = text + Common.truncateString(Common.nameArrayToCommaString(meta.getJSONArray("directors")), 50);
                }
                if (meta.has("actors") && meta.getJSONArray("actors").length() > 0) {
                    // A newline is added only when an earlier line exists, so there are no leading
                    // blank lines.
                    if (directors.length() > 0) directors += "\n";
                    directors += getString(R.string.starring)
                            + ": "
                            + Common.truncateString(
                            Common.nameArrayToCommaString(meta.getJSONArray("actors")), 50);
                }
                if (meta.has("categories") && meta.getJSONArray("categories").length() > 0) {
                    if (directors.length() > 0) directors += "\n";
                    // Unlike the other labels, the genre label is a literal rather than a string
                    // resource.
                    String text = "Genre: ";
                    if (meta.getJSONArray("categories").length() > 1) {
                        text = "Genres: ";
                    }
                    directors += text
                            + Common.truncateString(
                            Common.nameArrayToCommaString(meta.getJSONArray("categories")), 50);
                }
            }
            return directors;
        }
        return "";
    }

    /**
     * Intentionally a no-op here.
     */
    @Override
    public void openHeaderChild() {}

}
