/*
 * Shows a list of sections as swipeable pages under a horizontal, tappable header strip that
 * follows the current page. onCreate reads the section list and starting index from the arguments
 * and derives the header colours and flags from the theme. onViewCreated wires up the pager and
 * header, then updateContent builds the pages and header items. A page change scrolls and
 * highlights the header and remembers the index, while a header tap moves the pager; when arrows
 * are enabled, a scroll listener shows each arrow only while header items lie off-screen on that
 * side.
 */
package com.prinorix.ui.base.single;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.util.Pair;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.prinorix.R;
import com.prinorix.app.App;
import com.prinorix.manager.configuration.Section;
import com.prinorix.manager.configuration.Theme;
import com.prinorix.ui.adapter.PageHeaderAdapter;
import com.prinorix.ui.base.CODESBaseSectionFragment;
import com.prinorix.ui.utils.CenteredLayoutManager;
import com.prinorix.utils.DrawableUtils;
import com.prinorix.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import java8.util.stream.Collectors;
import java8.util.stream.StreamSupport;

import timber.log.Timber;

public class SectionPagerFragment extends CODESBaseSectionFragment implements PageHeaderAdapter.OnClickHeaderItemListener, ViewPager.OnPageChangeListener {

    private static final String PARAM_SECTION = "param_pager_section";
    private static final String PARAM_DEFAULT_PAGER_INDEX = "param_default_pager_index";

    protected @ColorInt int pagerHeaderColor;
    protected @ColorInt int pagerHeaderShadowColor;
    protected boolean pagerHeaderArrowEnabled;
    protected boolean pagerForceUppercaseTitles;

    private ViewPager columnViewPager;
    private RecyclerView headerView;
    private View headerShadowView;
    private PageHeaderAdapter headerAdapter;
    private List<Section> sections;
    /**
     * Starting page from the arguments, overwritten on every page selection so that a later
     * updateColumns reopens the last selected page.
     */
    private int defaultSelectedPageIndex = 0;
    private ImageView leftHeaderArrowView;
    private ImageView rightHeaderArrowView;

    public static SectionPagerFragment newInstance(ArrayList<Section> sections) {
        SectionPagerFragment fragment = new SectionPagerFragment();
        Bundle arguments = new Bundle();
        arguments.putSerializable(PARAM_SECTION, sections);
        fragment.setArguments(arguments);
        return fragment;
    }

    public static SectionPagerFragment newInstance(ArrayList<Section> sections, int defaultSelectedIndex) {
        SectionPagerFragment fragment = new SectionPagerFragment();
        Bundle arguments = new Bundle();
        arguments.putSerializable(PARAM_SECTION, sections);
        arguments.putInt(PARAM_DEFAULT_PAGER_INDEX, defaultSelectedIndex);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Arguments are read before super.onCreate so that `section` already holds the first entry
        // when the base class runs; with a null or empty list, `section` is left as it was.
        Bundle args = getArguments();
        if (args != null) {
            sections = (List<Section>) args.getSerializable(PARAM_SECTION);
            // Bundle.getInt gives 0 when the first newInstance overload omitted the index, so the
            // pager then opens on the first page.
            defaultSelectedPageIndex = args.getInt(PARAM_DEFAULT_PAGER_INDEX);

            if (sections != null && !sections.isEmpty()) {
                section = sections.get(0);
            }
        }

        super.onCreate(savedInstanceState);

        // With no theme, the header colour becomes 0 (fully transparent) and both flags become
        // false.
        pagerHeaderColor = theme.map(Theme::getPagerHeaderColor).orElse(0);
        pagerHeaderArrowEnabled = theme.map(Theme::isPagerHeaderArrowEnabled).orElse(false);
        pagerForceUppercaseTitles = theme.map(Theme::isPagerForceUppercaseTitles).orElse(false);
        // A theme shadow colour is replaced by white when Utils.isDark reports the text colour as
        // dark; with no theme the shadow colour is 0.
        pagerHeaderShadowColor = theme.map(Theme::getPagerHeaderShadowColor)
                .map(integer -> Utils.isDark(textColor) ? Color.WHITE : integer)
                .orElse(0);
    }

    @SuppressLint("InflateParams")
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflating with a null parent means the root's layout parameters are not resolved against
        // the container, which is what the lint suppression covers.
        return inflater.inflate(R.layout.fragment_pager_sections, null);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The app background is applied only when the theme supplies a non-empty value.
        theme.ifPresent(theme -> {
            String bg = theme.getAppBackground(getContext());
            if (!TextUtils.isEmpty(bg)) {
                Utils.setBackground(getContext(), view, bg);
            }
        });

        columnViewPager = view.findViewById(R.id.columnsPager);
        columnViewPager.addOnPageChangeListener(this);

        headerView = view.findViewById(R.id.pageHeader);
        headerView.setHasFixedSize(true);
        headerView.setLayoutManager(new CenteredLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        headerAdapter = new PageHeaderAdapter(this);
        headerView.setAdapter(headerAdapter);
        headerView.setBackgroundColor(pagerHeaderColor);

        headerShadowView = view.findViewById(R.id.headerShadowView);
        headerShadowView.setBackground(DrawableUtils.makePagerHeadedShadow(pagerHeaderShadowColor));

        leftHeaderArrowView = view.findViewById(R.id.leftArrow);
        rightHeaderArrowView = view.findViewById(R.id.rightArrow);

        // Runs last because updateColumns and updateArrows use the pager, the header and the arrow
        // views looked up above.
        updateContent(sections);
    }

    private void updateArrows() {
        // Arrows appear only with more than four sections and the theme flag set, so five sections
        // qualify and four do not; otherwise the arrows keep their layout visibility and no scroll
        // listener is attached.
        if (sections != null && sections.size() > 4 && pagerHeaderArrowEnabled) {
            // Arrow height is half of the secondary font size in pixels plus both edge margins,
            // e.g. a 32 px font with a 16 px margin gives (32 + 32) / 2 = 32 px.
            int arrowSize = (Utils.convertDpToPixels(App.graph().fontManager().getSecondaryFont().getSize()) + (edgeMarginPx * 2)) / 2;
            leftHeaderArrowView.getLayoutParams().height = arrowSize;
            rightHeaderArrowView.getLayoutParams().height = arrowSize;
            // MULTIPLY tints the arrow images with the text colour.
            leftHeaderArrowView.setColorFilter(textColor, PorterDuff.Mode.MULTIPLY);
            rightHeaderArrowView.setColorFilter(textColor, PorterDuff.Mode.MULTIPLY);
            leftHeaderArrowView.setVisibility(View.VISIBLE);
            rightHeaderArrowView.setVisibility(View.VISIBLE);
            headerView.addOnScrollListener(onScrollHeaderListener);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        if (headerView != null && headerAdapter != null) {
            // Header positions match page positions because both are built from the same section
            // list, so the page index can be used as the header item index.
            headerView.getLayoutManager().smoothScrollToPosition(headerView, new RecyclerView.State(), position);
            headerAdapter.setSelectedItem(position);
            this.defaultSelectedPageIndex = position;
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onDestroyView() {
        if (columnViewPager != null) {
            columnViewPager.removeOnPageChangeListener(this);
        }

        if (headerView != null) {
            headerView.removeOnScrollListener(onScrollHeaderListener);
        }

        super.onDestroyView();
    }

    /**
     * Can be called again with a new list; it replaces the stored sections and rebuilds both the
     * pages and the header.
     */
    public void updateContent(List<Section> sections) {
        this.sections = sections;
        updateColumns(this.sections);
        updateArrows();
    }

    public void updateColumns(List<Section> sections) {
        Timber.d("updateColumns");

        // A null list leaves the pager and the header exactly as they were.
        if (sections != null) {
            // A new adapter is created on every call, and it uses the child fragment manager, so
            // pages are nested fragments of this one.
            ColumnSectionsPagerAdapter adapter = new ColumnSectionsPagerAdapter(getChildFragmentManager(), sections);
            columnViewPager.setAdapter(adapter);

            columnViewPager.getAdapter().notifyDataSetChanged();
            // Setting the limit to the section count keeps every page alive instead of recreating
            // pages as the user swipes, e.g. 6 sections keep up to 6 pages on either side.
            columnViewPager.setOffscreenPageLimit(sections.size());
            // ViewPager clamps an index beyond the page count to the last page.
            columnViewPager.setCurrentItem(defaultSelectedPageIndex);

            // Header items: (title, icon) for each section
            List pairs = StreamSupport.stream(sections)
                    .map(section -> new Pair<>(pagerForceUppercaseTitles ? section.getSection().toUpperCase() : section.getSection(), section.getIcon()))
                    .collect(Collectors.toList());
            // The header is hidden when there are zero sections or only one.
            headerView.setVisibility(pairs.size() > 1 ? View.VISIBLE : View.GONE);
            headerAdapter.updateItems(pairs);
        }
    }

    private RecyclerView.OnScrollListener onScrollHeaderListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            // The left arrow is visible whenever the header has scrolled away from its start.
            if (headerView.computeHorizontalScrollOffset() > 0) {
                leftHeaderArrowView.setVisibility(View.VISIBLE);
            } else {
                leftHeaderArrowView.setVisibility(View.GONE);
            }
            // The right arrow stays visible while content remains past the visible edge, e.g.
            // offset 0 + extent 1000 < range 1400 shows it, and offset 400 + 1000 = 1400 hides it.
            if (headerView.computeHorizontalScrollOffset() + headerView.computeHorizontalScrollExtent() < headerView.computeHorizontalScrollRange()) {
                rightHeaderArrowView.setVisibility(View.VISIBLE);
            } else {
                rightHeaderArrowView.setVisibility(View.GONE);
            }
        }
    };

    @Override
    public void onClickHeaderItem(int position) {
        // The pager then calls onPageSelected, which scrolls the header to the tapped item and
        // highlights it.
        columnViewPager.setCurrentItem(position);
    }
}
