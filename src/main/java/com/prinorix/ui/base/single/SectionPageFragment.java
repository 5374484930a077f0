/*
 * Page for one Section: on each resume it adds a child fragment per row, chosen by the row's
 * style, into the rows container, capped at a row limit. Rows report back through checkIfNotEmpty,
 * and once every expected report arrives the no-content layout is shown if none had content.
 * resetChecks must run before those reports, which updateRows ensures, and showEmptyView needs
 * onViewCreated to have run first.
 */
package com.prinorix.ui.base.single;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.prinorix.R;
import com.prinorix.app.App;
import com.prinorix.app.Common;
import com.prinorix.manager.configuration.Row;
import com.prinorix.manager.configuration.Section;
import com.prinorix.manager.configuration.Theme;
import com.prinorix.ui.base.BaseFragment;
import com.prinorix.ui.base.rows.CODESGridRowFragment;
import com.prinorix.ui.base.rows.CODESRowFragment;
import com.prinorix.ui.base.rows.SliderRowFragment;
import com.prinorix.ui.base.rows.SliderRowTabletFragment;
import com.prinorix.utils.FontManager;

import timber.log.Timber;

public class SectionPageFragment extends BaseFragment {

    private View noContentLayout;
    // counters used to decide whether the section has no visible rows
    private int visibleChildCount = 0;
    private int checkedChildCount = 0;
    private int childCount = 0;
    private Section section;

    public static SectionPageFragment newInstance(Section section){
        SectionPageFragment sectionPageFragment = new SectionPageFragment();

        Bundle bundle = new Bundle();
        // Key must match the one read back in onCreate.
        bundle.putSerializable("section", section);
        sectionPageFragment.setArguments(bundle);

        return sectionPageFragment;
    }

    protected boolean roundCorners;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        roundCorners = theme.map(Theme::isRoundCorners).orElse(false);

        Bundle args = getArguments();
        // Without arguments section stays null and updateRows adds nothing.
        if(args != null) section = (Section)args.getSerializable("section");
    }

    @Nullable @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_page_section, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        noContentLayout = view.findViewById(R.id.no_content_layout);

        TextView noContentText = view.findViewById(R.id.no_content_text);
        FontManager fontManager = App.graph().fontManager();
        noContentText.setTypeface(fontManager.getSecondaryFont().getTypeFace());
        // Text is 80% of the secondary font size, coloured like the primary font.
        noContentText.setTextSize(fontManager.getSecondaryFont().getSize() * 0.8F);
        noContentText.setTextColor(fontManager.getPrimaryFont().getColor());
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs on every resume; the tag check below keeps repeated resumes from adding duplicate
        // rows.
        updateRows();
    }

    private void updateRows(){

        Timber.d("updateRows");
        if(getView() != null && section != null && section.getItems() != null){
            resetChecks(section.getItems().size());
            int max = Common.MAX_ROWS;
            // Round-cornered layouts on non-TV, high-RAM devices allow five more rows than
            // Common.MAX_ROWS.
            if(roundCorners && !Common.isTV() && App.getInstance().isHighRAMDevice) max += 5;
            for (int i = 0; i < max && i < section.getItems().size(); i++) {
                Row row = (Row) section.getItems().get(i);
                // Each row is stamped with its section before its fragment is built.
                row.setSection(section.getSection());
                // Fragments are tagged by the row parameters' string, so a row already added, or
                // another row with the same parameters, is skipped.
                if(getChildFragmentManager().findFragmentByTag(row.getParameters().toString()) == null)
                    getChildFragmentManager().beginTransaction().add(R.id.rows, initFragmentFor(i, row), row.getParameters().toString()).commit();
            }
        }
    }

    @NonNull
    private Fragment initFragmentFor(int index, Row row) {

        // A switch on a String throws NullPointerException for a null style.
        switch (row.getStyle()) {

            case "table":

                // When the debug flag is set, the first row becomes a slider instead: the tablet
                // slider in landscape, the phone slider otherwise.
                if (!Common.DEBUG_FEATURED_SLIDER_ROW || index != 0) {
                    return CODESRowFragment.newInstance(row, section.isEnableTitle(), index);
                } else {
                    if (Common.isLandscapeOrientation()) {
                        return SliderRowTabletFragment.newInstance(row);
                    } else {
                        return SliderRowFragment.newInstance(row);
                    }
                }
            case "grid":
                if (!Common.DEBUG_FEATURED_SLIDER_ROW || index != 0) {
                    return CODESGridRowFragment.newInstance(row, section.isEnableTitle());
                } else {
                    if (Common.isLandscapeOrientation()) {
                        return SliderRowTabletFragment.newInstance(row);
                    } else {
                        return SliderRowFragment.newInstance(row);
                    }
                }
            // An empty style yields a blank Fragment, so the row takes a slot but shows nothing.
            case "":

                return new Fragment();
        }

        // any other style is shown as a slider
        if (Common.isLandscapeOrientation()) {
            return SliderRowTabletFragment.newInstance(row);
        } else {
            return SliderRowFragment.newInstance(row);
        }
    }

    /**
     * Sets how many reports to expect and hides the empty view until they are all in.
     */
    public void resetChecks(int total) {
        childCount = total;
        visibleChildCount = 0;
        checkedChildCount = 0;
        showEmptyView(false);
    }

    public void checkIfNotEmpty(boolean isNotEmpty) {
        checkedChildCount++;
        if (isNotEmpty)
            visibleChildCount++;
        // Example: total 3 with reports true, false, false leaves visibleChildCount 1 after the
        // third, so the layout stays hidden. Reports beyond the total never match again and change
        // nothing.
        if (childCount == checkedChildCount) {
            showEmptyView(visibleChildCount == 0);
        }
    }

    public void showEmptyView(boolean show) {
        noContentLayout.setVisibility(show ?  View.VISIBLE : View.GONE);
    }
}
