/*
 * Shows a swipeable pager with one page fragment per item of a Section, plus a horizontal header
 * strip of titles and icons that stays in step with it. onCreate reads theme values, the section
 * and the starting index. onViewCreated wires the views and calls updateContent, which rebuilds
 * the pager adapter and header data and, for sections with more than four items, can show scroll
 * arrows. A header tap moves the pager. Selecting a page scrolls and highlights the header and
 * remembers the index, so a later rebuild reopens the same page.
 */
package com.prinorix.ui.base.pager;

import android.annotation.SuppressLint;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.util.Pair;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.prinorix.R;
import com.prinorix.app.App;
import com.prinorix.manager.configuration.Section;
import com.prinorix.manager.configuration.Theme;
import com.prinorix.ui.adapter.PageHeaderAdapter;
import com.prinorix.ui.base.BaseFragment;
import com.prinorix.ui.utils.CenteredLayoutManager;
import com.prinorix.utils.Utils;

import java.util.List;

import java8.util.stream.Collectors;
import java8.util.stream.StreamSupport;

import timber.log.Timber;

/**
 * Fragment that hosts several pages (CODESPageFragment)
 */
public class CODESPagerFragment extends BaseFragment implements PageHeaderAdapter.OnClickHeaderItemListener, ViewPager.OnPageChangeListener {

    /**
     * Argument keys: newInstance writes them and onCreate reads them back.
     */
    private static final String PARAM_SECTION = "param_pager_section";
    private static final String PARAM_DEFAULT_PAGER_INDEX = "param_default_pager_index";

    private Section section;
    private ViewPager columnViewPager;
    private RecyclerView headerView;
    private PageHeaderAdapter headerAdapter;
    private ImageView leftHeaderArrowView, rightHeaderArrowView;
    private View headerDivider;
    /**
     * Page shown when the pager is rebuilt. It starts from the argument and then follows
     * onPageSelected, so updateColumns reopens the last page the user saw.
     */
    private int defaultSelectedPageIndex = 0;

    protected boolean pagerHeaderArrowEnabled;
    protected int edgeMarginPx;

    @ColorInt
    protected int
                 textColor,
                 pagerHeaderColor,
                 pagerHeaderDividerColor;
    protected int pagerHeaderDividerHeight;

    /**
     * Get an instance of pager fragment
     *
     * @param section The section which holds columns
     * @return An instance of pager fragment
     */
    public static CODESPagerFragment newInstance(Section section) {
        CODESPagerFragment fragment = new CODESPagerFragment();
        Bundle args = new Bundle();
        args.putSerializable(PARAM_SECTION, section);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Get an instance of pager fragment
     *
     * @param section      The section which holds columns
     * @param defaultIndex the default index to be selected (starts from 0)
     * @return An instance of pager fragment
     */
    public static CODESPagerFragment newInstance(Section section, int defaultIndex) {
        CODESPagerFragment fragment = new CODESPagerFragment();
        Bundle args = new Bundle();
        args.putSerializable(PARAM_SECTION, section);
        args.putInt(PARAM_DEFAULT_PAGER_INDEX, defaultIndex);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Each themed value falls back to false or 0 when no theme is present, so the default
        // colours are 0 (fully transparent) and the default divider height is 0, which hides the
        // divider.
        pagerHeaderArrowEnabled = theme.map(Theme::isPagerHeaderArrowEnabled).orElse(false);
        edgeMarginPx = theme.map(Theme::getEdgeMarginPx).orElse(0);
        textColor = theme.map(Theme::getTextColor).orElse(0);
        pagerHeaderColor = theme.map(Theme::getPagerHeaderColor).orElse(0);
        pagerHeaderDividerColor = theme.map(Theme::getPagerHeaderDividerColor).orElse(0);
        pagerHeaderDividerHeight = theme.map(Theme::getPagerHeaderDividerHeight).orElse(0);
        Bundle bundle = getArguments();
        if (bundle != null) {
            section = (Section) bundle.getSerializable(PARAM_SECTION);
            // getInt returns 0 when the key is absent, so the single-argument newInstance starts
            // on the first page.
            defaultSelectedPageIndex = bundle.getInt(PARAM_DEFAULT_PAGER_INDEX);
        }
    }

    @SuppressLint("InflateParams")
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup, @Nullable Bundle bundle) {
        // The view is inflated without a parent; the fragment manager attaches the returned view
        // itself.
        return layoutInflater.inflate(R.layout.fragment_pager, null);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        columnViewPager = view.findViewById(R.id.columnsPager);
        if (columnViewPager != null) {
            // Registered here and removed in onDestroyView, so a recreated view does not leave the
            // old listener behind.
            columnViewPager.addOnPageChangeListener(this);
        }
        headerView = view.findViewById(R.id.pageHeader);
        headerView.setHasFixedSize(true);
        headerView.setLayoutManager(new CenteredLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        headerAdapter = new PageHeaderAdapter(this);
        headerView.setAdapter(headerAdapter);
        headerView.setBackgroundColor(pagerHeaderColor);
        headerDivider = view.findViewById(R.id.headerDivider);
        // The divider shows only for a positive themed height, which is written into its existing
        // layout params before the first layout pass.
        if (pagerHeaderDividerHeight > 0) {
            headerDivider.setVisibility(View.VISIBLE);
            headerDivider.getLayoutParams().height = pagerHeaderDividerHeight;
            headerDivider.setBackgroundColor(pagerHeaderDividerColor);
        } else {
            headerDivider.setVisibility(View.GONE);
        }
        leftHeaderArrowView = view.findViewById(R.id.leftArrow);
        rightHeaderArrowView = view.findViewById(R.id.rightArrow);
        // At this point section is whatever onCreate read from the arguments; updateColumns and
        // updateArrows both need the views found above.
        updateContent(section);
    }

    private void updateArrows() {
        // Arrows are set up only for more than four items with the theme flag on; otherwise they
        // keep the visibility set in the layout.
        if (section != null && section.getItems().size() > 4 && pagerHeaderArrowEnabled) {
            // Arrow height is half the estimated header row height: the secondary font size
            // converted to pixels plus one edge margin above and one below. For example, if the
            // font size converts to 28 px and edgeMarginPx is 8, this gives (28 + 16) / 2 = 22 px.
            int arrowHeight = (Utils.convertDpToPixels(App.graph().fontManager().getSecondaryFont().getSize()) + (edgeMarginPx * 2)) / 2;
            leftHeaderArrowView.getLayoutParams().height = arrowHeight;
            rightHeaderArrowView.getLayoutParams().height = arrowHeight;
            // MULTIPLY tints the arrow drawables with the theme text colour.
            leftHeaderArrowView.setColorFilter(textColor, PorterDuff.Mode.MULTIPLY);
            rightHeaderArrowView.setColorFilter(textColor,PorterDuff.Mode.MULTIPLY);
            leftHeaderArrowView.setVisibility(View.VISIBLE);
            rightHeaderArrowView.setVisibility(View.VISIBLE);
            // From here on, arrow visibility is recomputed on every header scroll.
            headerView.addOnScrollListener(onScrollHeaderListener);
        }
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

    private RecyclerView.OnScrollListener onScrollHeaderListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            // The left arrow shows whenever the header is scrolled away from its start.
            if (headerView.computeHorizontalScrollOffset() > 0) {
                leftHeaderArrowView.setVisibility(View.VISIBLE);
            } else {
                leftHeaderArrowView.setVisibility(View.GONE);
            }
            // The right arrow shows while content remains past the visible end. For example,
            // offset 100 + extent 300 < range 500 leaves 100 px hidden, so it shows; at offset 200
            // the sum equals the range and it hides.
            if (headerView.computeHorizontalScrollOffset() + headerView.computeHorizontalScrollExtent() < headerView.computeHorizontalScrollRange()) {
                rightHeaderArrowView.setVisibility(View.VISIBLE);
            } else {
                rightHeaderArrowView.setVisibility(View.GONE);
            }
        }
    };

    public void updateColumns() {
        Timber.d("updateColumns");
        // Returns quietly until the section, its items and the pager all exist.
        if (section == null || section.getItems() == null || columnViewPager == null) {
            return;
        }
        // A new adapter is set on every call, so the pages are rebuilt from the current section
        // items through the child fragment manager.
        columnViewPager.setAdapter(new ColumnPagerAdapter(getChildFragmentManager(), section.getItems()));
        columnViewPager.getAdapter().notifyDataSetChanged();
        // An offscreen limit equal to the item count keeps every created page attached, so
        // getInstanceFragment can still find pages away from the current one.
        columnViewPager.setOffscreenPageLimit(section.getItems().size());
        // Restores the remembered page, which is 0 or the argument on the first build.
        columnViewPager.setCurrentItem(defaultSelectedPageIndex);

        // Header entries are title and icon pairs in the same order as the pages, so a header
        // index equals a page index.
        List<Pair<String, String>> data = StreamSupport.stream(section.getItems())
                .map(item -> new Pair<>(item.getTitle(), item.getIcon()))
                .collect(Collectors.toList());

        // With one page or none the header is hidden, since there is nothing to switch between.
        headerView.setVisibility(data.size() <= 1 ? View.GONE : View.VISIBLE);
        headerAdapter.updateItems(data);
    }

    @Override
    public void onClickHeaderItem(int index) {
        if (columnViewPager != null) {
            // Changing the page fires onPageSelected, which then updates the header highlight.
            columnViewPager.setCurrentItem(index);
        }
    }

    /**
     * Not needed here; the listener interface requires it.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        if (headerView != null && headerAdapter != null) {
            // A fresh RecyclerView.State is passed only because the layout manager's method
            // signature asks for one.
            headerView.getLayoutManager().smoothScrollToPosition(headerView, new RecyclerView.State(), position);
            headerAdapter.setSelectedItem(position);
            // Remembered so a later updateColumns call reopens this page.
            defaultSelectedPageIndex = position;
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    public void updateContent(Section section) {
        // The section is replaced first; the pages and header are rebuilt before the arrows, which
        // read the new item count.
        this.section = section;
        updateColumns();
        updateArrows();
    }

    public void scrollCurrentPageToTopOrRefresh() {
        if (columnViewPager != null && columnViewPager.getAdapter() instanceof ColumnPagerAdapter) {
            // Only pages the adapter currently has instantiated can be found; for others the
            // lookup yields null and nothing happens.
            CODESPageFragment targetPageFragment = ((ColumnPagerAdapter) columnViewPager.getAdapter()).getInstanceFragment(columnViewPager.getCurrentItem());
            if (targetPageFragment != null) {
                targetPageFragment.scrollToTopOrRefresh();
            }
        }
    }
}
