/*
 * Shows one category as a pager section, starting from either a serialized CODESCategory or a bare
 * id passed in the arguments. onCreate resolves categoryId from whichever argument is present.
 * onViewCreated applies the theme background and then either renders a section that is already set
 * or fetches one with sendRequest. The API answer arrives in onDataReceived, which stores the
 * section, retitles the toolbar through updateTitle and renders the rows. Its finally block hides
 * the progress indicator on every path.
 */
package com.prinorix.ui.social;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.prinorix.R;
import com.prinorix.app.App;
import com.prinorix.app.Common;
import com.prinorix.entity.social.CODESCategory;
import com.prinorix.manager.ConfigurationManager;
import com.prinorix.manager.configuration.FakeContentHelper;
import com.prinorix.manager.configuration.Section;
import com.prinorix.network.ResponseContainer;
import com.prinorix.network.content.SectionContent;
import com.prinorix.network.exception.DataRequestException;
import com.prinorix.ui.base.pager.BasePagerSectionFragment;
import com.prinorix.utils.Utils;

public class CategoryFragment extends BasePagerSectionFragment {

    private static final String KEY_CATEGORY = "key_category";
    private static final String KEY_CATEGORY_ID = "CategoryId";

    private String categoryId;
    private CODESCategory category;

    /**
     * Used when only the id is known, so the section has to be fetched by that id.
     */
    public static CategoryFragment newInstance(final String id) {

        CategoryFragment fragment = new CategoryFragment();
        Bundle args = new Bundle();
        args.putString(KEY_CATEGORY_ID, id);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Used when the full category is known; onCreate reads the id back from the object, so both
     * factories lead to the same categoryId.
     */
    public static CategoryFragment newInstance(final CODESCategory category) {

        CategoryFragment fragment = new CategoryFragment();
        Bundle args = new Bundle();
        args.putSerializable(KEY_CATEGORY, category);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Bundle bundle = getArguments();
        // Without arguments, both category and categoryId stay null.
        if (bundle == null) {
            return;
        }

        // The serialized category takes priority. getSerializable returns null when the key is
        // absent, which falls through to the plain string id.
        category = (CODESCategory) bundle.getSerializable(KEY_CATEGORY);
        if (category != null) {
            categoryId = category.getId();
        } else {
            categoryId = bundle.getString(KEY_CATEGORY_ID);
        }

        // Fake data for debugging the social screens
        if (category == null && Common.DEBUG_SOCIAL) {
            category = FakeContentHelper.createCategory(null);
            if (!ConfigurationManager.getSections().isEmpty()) {
                section = (Section) ConfigurationManager.getSections().get(0);
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_column_section, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);

        // theme is an Optional. The background is applied only when a context is attached and the
        // theme yields a non-null background string.
        theme.ifPresent(theme -> {
            if (getContext() != null) {
                String background = theme.getAppBackground(getContext());
                if (background != null) {
                    Utils.setBackground(getContext(), view, background);
                }
            }
        });

        onUpdateToolBar();

        // A section set earlier, such as by the debug path, is rendered directly; otherwise it is
        // requested by categoryId with the type "category".
        if (section == null) {
            sendRequest();
        } else {
            setUpContent();
        }
    }

    private void updateTitle(final String title) {
        // The response can arrive after the view is gone, and this check then skips both the title
        // change and the toolbar refresh.
        if (getView() == null) {
            return;
        }

        this.title = title;
        onUpdateToolBar();
    }

    private void sendRequest() {

        showProgress();
        App.graph()
                .apiClient()
                .getSection(categoryId, "category", this::onDataReceived);
    }

    private void onDataReceived(final ResponseContainer<SectionContent> response) {

        // getData can throw DataRequestException, which is only printed. The finally block ends
        // the progress started in sendRequest, including on the early return for a null section.
        try {

            final Section section = response.getData();
            if (section == null) {
                return;
            }

            this.section = section;
            updateTitle(section.getTitle());

            // A section with no items is stored and titled, but setUpContent is not called.
            if (!section.getItems().isEmpty()) {
                setUpContent();
            }

        } catch (DataRequestException exception) {
            exception.printStackTrace();
        } finally {
            hideProgress();
        }
    }
}
