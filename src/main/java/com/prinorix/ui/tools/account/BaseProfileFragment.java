/*
 * Lets the user build a three-part screen name from word lists fetched from the server and pick an
 * avatar from a paged list. For a new profile the result goes to the registration form; for an
 * existing one it is sent as a profile update. Subclasses supply the layout, the name pickers and
 * the avatar layout manager through abstract hooks, and onViewCreated wires the shared views
 * before calling viewCreated. Each resume requests the name lists and restarts avatar paging.
 * currentNameParts, currentAvatarName and currentAvatarId are the shared state that the pickers,
 * the random button, checkData and the continue button all read or write.
 */
package com.prinorix.ui.tools.account;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prinorix.R;
import com.prinorix.app.App;
import com.prinorix.app.Common;
import com.prinorix.entity.Avatar;
import com.prinorix.entity.UserInfo;
import com.prinorix.livedata.UserInfoLiveData;
import com.prinorix.manager.AnalyticsManager;
import com.prinorix.manager.ConfigurationManager;
import com.prinorix.manager.configuration.Theme;
import com.prinorix.network.ContentResponseContainer;
import com.prinorix.network.ResponseContainer;
import com.prinorix.network.content.DataContent;
import com.prinorix.network.content.UserNamesContent;
import com.prinorix.network.exception.DataRequestException;
import com.prinorix.ui.base.rows.BaseToolsFragment;
import com.prinorix.ui.manager.ImageManager;
import com.prinorix.ui.view.custom.CodesButton;
import com.prinorix.ui.view.custom.RoundRectLayout;
import com.prinorix.utils.DialogUtils;
import com.prinorix.utils.FontManager;
import com.prinorix.utils.Utils;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import java8.util.stream.RefStreams;

import timber.log.Timber;

public abstract class BaseProfileFragment extends BaseToolsFragment implements DialogInterface.OnCancelListener, View.OnClickListener, SwipeRefreshLayout.OnRefreshListener, ProfileAvatarsAdapter.OnLoadMoreListener, ProfileAvatarsAdapter.OnAvatarItemClickListener {

    private static final String PARAM_IS_NEW = "param_is_new";
    /**
     * These indices address both currentNameParts and the subclass pickers.
     */
    protected static final int FIRST_NAME_INDEX = 0;
    protected static final int MIDDLE_NAME_INDEX = 1;
    protected static final int LAST_NAME_INDEX = 2;

    /**
     * Loading progress layout.
     */
    protected RelativeLayout loadScreenLayout;

    /**
     * Client selected avatar.
     */
    protected ImageView ivCurrentAvatar;

    /**
     * Layout, which holds current avatar.
     */
    protected RoundRectLayout currentAvatarRectLayout;
    /**
     * Text view, which displays avatar name.
     */
    private TextView avatarTextView;
    /**
     * Button for random name generation.
     */
    protected CodesButton randomButton;

    /**
     * Swipe layout.
     */
    private SwipeRefreshLayout swipeLayout;
    /**
     * Recycler view, which contains avatars.
     */
    protected RecyclerView avatarsRecyclerView;
    /**
     * Adapter for recycler view.
     */
    protected ProfileAvatarsAdapter avatarAdapter;

    /**
     * Continue button. Finishes fragment and proceeds to further steps.
     */
    protected CodesButton continueButton;

    private FontManager.Font primaryFont;
    private FontManager.Font secondaryFont;
    private ImageManager imageManager;

    /**
     * Current name pattern.
     */
    protected String currentNameParts[] = {"", "", ""};
    /**
     * The non-empty name parts joined by spaces, so {"Red", "Quick", "Fox"} gives "Red Quick Fox"
     * and {"Dave", "", "Owl"} gives "Dave Owl". It is lowercased before it is sent anywhere.
     */
    private String currentAvatarName = "";
    /**
     * Preset from the stored user info on resume and replaced by avatar clicks. An empty value
     * means no avatar has been chosen.
     */
    private String currentAvatarId = "";
    /**
     * List of names.
     */
    private String[] firstNames;
    /**
     * Each list comes from processNames, so index 0 holds the empty placeholder. The lists stay
     * null until the names response arrives.
     */
    private String[] middleNames;
    private String[] lastNames;

    /**
     * Created on demand and set back to null on hide.
     */
    private ProgressDialog progressDialog;
    /**
     * true means registration of a new profile and false means editing an existing one. It stays
     * true when no arguments were given.
     */
    private boolean isNew = true;

    public BaseProfileFragment() {
        imageManager = App.graph().imageManager();
    }

    protected void refreshAvatarName() {
        // The filter drops parts that have not been chosen, so a missing part leaves no double
        // space. avatarTextView must already exist, so this may only run after onViewCreated.
        currentAvatarName = TextUtils.join(" ", RefStreams.of(currentNameParts).filter(x -> !x.isEmpty()).toArray());
        avatarTextView.setText(currentAvatarName);
    }

    /**
     * Picks the TV or phone subclass from Common.isTV(); both share this base logic.
     */
    public static BaseProfileFragment newInstance(boolean isNew) {
        BaseProfileFragment fragment;
        if (Common.isTV())
            fragment = new TvProfileFragment();
        else
            fragment = new ProfileFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean(PARAM_IS_NEW, isNew);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            isNew = getArguments().getBoolean(PARAM_IS_NEW);
        }
        primaryFont = App.graph().fontManager().getPrimaryFont();
        secondaryFont = App.graph().fontManager().getSecondaryFont();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = createView(inflater, container, savedInstanceState);
        // The title depends on the mode and is set before updateToolBar reads it.
        title = getString(isNew ? R.string.choose_profile : R.string.my_profile);
        updateToolBar(view);
        return view;
    }

    @Override
    public void onDestroyView() {
        if (avatarsRecyclerView != null) {
            // Detaches the adapter while the view is torn down. setUpRecyclerView creates a fresh
            // adapter when the view is built again.
            avatarsRecyclerView.setAdapter(null);
        }
        super.onDestroyView();
    }

    protected abstract View createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState);

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        loadScreenLayout = view.findViewById(R.id.load_progres_layout);
        avatarTextView = view.findViewById(R.id.textAvatar);
        avatarTextView.setTypeface(secondaryFont.getTypeFace());
        avatarTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, secondaryFont.getSize());
        avatarTextView.setTextColor(textColor);
        ivCurrentAvatar = view.findViewById(R.id.iv_current_avatar);
        currentAvatarRectLayout = view.findViewById(R.id.layout_current_avatar);
        // The avatar frame is styled only when a theme is present.
        theme.ifPresent(theme1 -> setUpCurrentAvatarLayout(currentAvatarRectLayout, theme1));

        randomButton = view.findViewById(R.id.btnRandom);
        setUpButton(randomButton);

        swipeLayout = view.findViewById(R.id.swipe_layout);
        swipeLayout.setOnRefreshListener(this);

        avatarsRecyclerView = view.findViewById(R.id.rvAvatars);
        setUpRecyclerView(avatarsRecyclerView);

        continueButton = view.findViewById(R.id.btnBottom);
        setUpButton(continueButton);

        // The subclass hook runs last, so every shared view above is already bound when it runs.
        viewCreated(view, savedInstanceState);
    }

    void setUpCurrentAvatarLayout(RoundRectLayout layout, Theme theme) {
        // Half of the theme edge margin goes on every side; an edge margin of 24px gives 12px. The
        // cast requires the layout's parent to be a RelativeLayout.
        int margin = theme.getEdgeMarginPx()/2;
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) layout.getLayoutParams();
        params.setMargins(margin, margin, margin, margin);
        layout.setAspectRatio(1.0);
        layout.setCornerRadius(theme.getContentThumbRadius());
        if (theme.isContentBorderEnabled())
            layout.setBorderPx(theme.getContentBorderColor(), theme.getContentBorderThicknessPx());
    }

    private void setUpRecyclerView(RecyclerView view) {
        view.setHasFixedSize(true);
        view.setLayoutManager(getAvatarLayoutManager());
        avatarAdapter = createAvatarsAdapter();
        view.setAdapter(avatarAdapter);
    }

    protected abstract ProfileAvatarsAdapter createAvatarsAdapter();

    private void setUpButton(CodesButton button) {
        // Buttons stretch to full width only in portrait.
        if (!Common.isLandscapeOrientation()) {
            button.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
        }
        button.setTypeface(primaryFont.getTypeFace());
        button.setTextSize(TypedValue.COMPLEX_UNIT_DIP, primaryFont.getSize());
        button.setTextColor(textColor);
        // The gradient corner radius is 40dp converted to pixels.
        button.setBackgroundGradient(buttonEnabledUpperGradient, buttonEnabledLowerGradient, buttonDisabledUpperGradient, buttonDisabledLowerGradient, Utils.convertDpToPixels(40));
        ConfigurationManager.setShadowLayer(button);
        button.setOnClickListener(this);
    }

    protected abstract void viewCreated(View view, @Nullable Bundle savedInstanceState);

    protected abstract RecyclerView.LayoutManager getAvatarLayoutManager();

    @Override
    public void onResume() {
        super.onResume();

        // load profile names
        showProgressDialog(R.string.getting_profile_names);
        // The request is asynchronous; onProfileNamesLoaded dismisses the dialog shown just before
        // it.
        App.graph().apiClient().getProfileNames(this::onProfileNamesLoaded);
        // The button label and the initial preview depend on the mode: the saved avatar when
        // editing, a placeholder when new.
        if (!isNew) {
            continueButton.setText(R.string.save);
            UserInfo userInfo = UserInfoLiveData.instance().getValue();
            if (userInfo != null) {
                imageManager.displayImageWithPlaceholder(userInfo.getAvatar(), ivCurrentAvatar, R.drawable.avatar_list_placeholder);
            }
        } else {
            continueButton.setText(R.string._continue);
            imageManager.displayImage(R.drawable.profile_placeholder, ivCurrentAvatar, ImageManager.NO_BORDER_OPTION_IMAGES);
        }

        // request avatars
        UserInfo userInfo = UserInfoLiveData.instance().getValue();
        if (userInfo != null) {
            // Presetting the id lets an edit without a new avatar click keep the old avatar.
            this.currentAvatarId = userInfo.getAvatarId();
        }
        // Restarts avatar paging from index 0.
        onRefresh();
    }

    protected void onProfileNamesLoaded(ResponseContainer<UserNamesContent> data) {
        // The dialog is dismissed first so that it also closes on the error path.
        hideProgressDialog();

        try {
            UserNamesContent responseData = data.getData();

            // update first name
            firstNames = processNames(responseData.getFirstNames());
            // The pickers receive the lists with the placeholder at index 0.
            setNamePickerData(FIRST_NAME_INDEX, firstNames);

            // update middle name
            middleNames = processNames(responseData.getMiddleNames());
            setNamePickerData(MIDDLE_NAME_INDEX, middleNames);

            // update last name
            lastNames = processNames(responseData.getLastNames());
            setNamePickerData(LAST_NAME_INDEX, lastNames);

            // refreshUi needs the name lists filled above to position the pickers.
            refreshUi();
        } catch (DataRequestException e) {
            Timber.e(e);

            DialogUtils.showAlert(
                    getActivity(),
                    R.string.data_error_title,
                    R.string.network_problems);
        }
    }

    /**
     * Does work only in edit mode: it rebuilds the name parts from the stored screen name and
     * refreshes the root activity's menu and toolbar.
     */
    private void refreshUi() {
        Timber.d("refreshUi");

        if (!isNew) {
            UserInfo currentInfo = UserInfoLiveData.instance().getValue();
            if (currentInfo != null &&
                    !TextUtils.isEmpty(currentInfo.getScreenName())) {
                // generate current name
                currentAvatarName = currentInfo.getScreenName();

                // Splits the stored screen name on spaces, capitalises each word and keeps at most
                // three, so "red quick fox" becomes {"Red", "Quick", "Fox"}. A shorter name leaves
                // the other parts empty ("dave" gives {"Dave", "", ""}): the pickers write all three.
                String[] parts = RefStreams
                        .of(currentAvatarName.split(" "))
                        .map(String::trim)
                        .map(x -> String.valueOf(x.charAt(0)).toUpperCase() + x.substring(1))
                        .limit(3)
                        .toArray(String[]::new);
                // Reset first so that no part from an earlier name survives a shorter one.
                currentNameParts = new String[]{"", "", ""};
                System.arraycopy(parts, 0, currentNameParts, 0, parts.length);

                // The pickers are moved only when all three words are present. A one- or two-word
                // name updates the text alone.
                if (parts.length > 2) {
                    // update name picker position
                    setNamePickerPosition(FIRST_NAME_INDEX, currentNameParts[0], firstNames);
                    setNamePickerPosition(MIDDLE_NAME_INDEX, currentNameParts[1], middleNames);
                    setNamePickerPosition(LAST_NAME_INDEX, currentNameParts[2], lastNames);
                }

                refreshAvatarName();
            }

            getRootActivity().ifPresent(activity -> {
                activity.refreshMenu();
                activity.updateSectionToolbar();
            });
        }
    }

    protected abstract void setNamePickerData(int pickerId, String[] data);

    protected abstract void setNamePickerPosition(int pickerId, String value, String[] data);

    protected abstract void setNamePosition(int pickerId, int position);

    /**
     * Stores the returned user info in the shared live data, redraws from it and leaves the screen
     * if the fragment is still attached. A failure is only logged.
     */
    private void onProfileUpdated(ResponseContainer<UserInfo> data) {
        Timber.d("onProfileUpdated");

        hideProgressDialog();

        try {
            UserInfo userInfo = data.getData();
            UserInfoLiveData.updateUserInfo(userInfo);

            refreshUi();

            if (isAdded() && getFragmentManager() != null) {
                getFragmentManager().popBackStack();
            }
        } catch (DataRequestException e) {
            Timber.e(e);
        }
    }

    private void updateProfile() {
        showProgressDialog(R.string.updating_profile_names);

        Timber.d("updateProfile");
        // The server receives the name lowercased in the default locale. The three analytics
        // events below are logged when the request is sent, before any response.
        App.graph().apiClient().updateProfile(currentAvatarName.toLowerCase(Locale.getDefault()), currentAvatarId, this::onProfileUpdated);

        AnalyticsManager.logEvent(R.string.event_registration_attempt);
        AnalyticsManager.logEvent(R.string.event_login_register_successful);
        AnalyticsManager.logEvent(R.string.event_update_requested);
    }

    /**
     * Offset of the real names in each list; slot 0 is the empty placeholder.
     */
    private static final int FORM_DELTA_INDEX = 1;

    /**
     * Edit mode only requires a non-null avatar id. New mode also requires a non-empty id and all
     * three parts chosen: id "a1" with parts {"Red", "", "Fox"} fails and shows the alert.
     */
    private boolean checkData() {
        return currentAvatarId != null && (!isNew || (!currentAvatarId.equals("") &&
                !RefStreams.of(currentNameParts).anyMatch(x -> x.equals(""))));
    }

    private String[] processNames(String[] All) {
        // One extra slot is made for the empty placeholder.
        String[] result = new String[All.length + FORM_DELTA_INDEX];
        result[0] = "";

        // process all other names
        for (int i = FORM_DELTA_INDEX; i <= All.length; i++) {
            // Each entry needs at least one non-space character, because charAt(0) is read.
            String trimmed = All[i - FORM_DELTA_INDEX].trim();
            // make sure first letter is capital
            result[i] = String.valueOf(trimmed.charAt(0)).toUpperCase(Locale.getDefault()) +
                    trimmed.substring(1);
        }

        // sort by alphabet
        Arrays.sort(result);

        return result;
    }

    @Override
    public void onCancel(DialogInterface dialog) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnRandom:
                onRandomButtonClick();
                break;
            case R.id.btnBottom:
                onBottomButtonClick();
                break;
        }
    }

    private void onRandomButtonClick() {
        // random names; index 0 holds the empty placeholder
        Random random = new Random();
        if (firstNames != null && firstNames.length > 1) {
            // Picks from 1 to length-1 and so skips the placeholder. For length 5, nextInt(4)
            // gives 0 to 3, and adding 1 gives 1 to 4. Lists holding only the placeholder are left
            // alone.
            int index = random.nextInt(firstNames.length - 1) + 1;
            currentNameParts[0] = firstNames[index];
            setNamePosition(0, index);
        }

        if (middleNames != null && middleNames.length > 1) {
            int index = random.nextInt(middleNames.length - 1) + 1;
            currentNameParts[1] = middleNames[index];
            setNamePosition(1, index);
        }

        if (lastNames != null && lastNames.length > 1) {
            int index = random.nextInt(lastNames.length - 1) + 1;
            currentNameParts[2] = lastNames[index];
            setNamePosition(2, index);
        }
        refreshAvatarName();
    }

    private void onBottomButtonClick() {
        // update server with profile names
        if (checkData()) {
            // New mode hands the lowercased name and the avatar id to the register form. Adding it
            // to the back stack lets back return to this screen.
            if (isNew) {
                if (getFragmentManager() == null) return;
                if (isAdded()) {
                    HashMap<String, String> data = new HashMap<>();
                    data.put("screenname", currentAvatarName.toLowerCase(Locale.getDefault()));
                    data.put("avatar", currentAvatarId);
                    getFragmentManager()
                            .beginTransaction()
                            .replace(R.id.rootLayout, AbstractFormFragment.newInstance("register", data, false))
                            .addToBackStack(null)
                            .commit();
                }
            } else {
                updateProfile();
            }
        } else {
            DialogUtils.showAlert(
                    getActivity(),
                    R.string.data_error_title,
                    R.string.profile_select_error);
        }
    }

    @Override
    public void onRefresh() {
        // Clearing the adapter makes its size 0, so onLoadMore requests from the start. The
        // spinner is stopped at once instead of waiting for the response.
        avatarAdapter.clear();
        onLoadMore();
        swipeLayout.setRefreshing(false);
    }


    private void onAvatarsLoaded(ContentResponseContainer<Avatar> avatars) {
        try {
            DataContent<Avatar> responseData = avatars.getData();

            int startIndex = responseData.getStartIndex();
            // A response starting before the items already held is dropped. If the adapter holds
            // 20 items, a late response for start 0 is ignored.
            if (startIndex < avatarAdapter.size()) {
                Timber.i("ignoring duplicate data response");
                return;
            }

            List<Avatar> objects = responseData.getObjects();
            avatarAdapter.addAllItems(objects);

            // More pages are wanted while fewer items are held than the total: 20 of 45 keeps
            // loading.
            avatarAdapter.setLoadMoreNeeded(avatarAdapter.size() < responseData.getTotalResults(), this);

            avatarAdapter.notifyDataSetChanged();
        } catch (DataRequestException e) {
            Timber.e(e);

            DialogUtils.showAlert(
                    getActivity(),
                    R.string.data_error_title,
                    R.string.network_problems);
        }
    }

    @Override
    public void onLoadMore() {
        Timber.w("requesting avatars, start %s", avatarAdapter.size());
        // The adapter's current size is the start index of the next page.
        App.graph().apiClient().getProfileAvatars(avatarAdapter.size(), this::onAvatarsLoaded);
    }

    @Override
    public void onAvatarClick(Avatar item) {
        // Only the avatar id and the preview change; the name is untouched.
        currentAvatarId = item.getId();
        imageManager.displayImageWithPlaceholder(item.getThumbnailUrl(), ivCurrentAvatar, R.drawable.profile_placeholder);
    }

    /**
     * Called by the subclass pickers; index is one of the *_NAME_INDEX constants.
     */
    protected void changeName(int index, String name) {
        currentNameParts[index] = name;
        refreshAvatarName();
    }

    private void showProgressDialog(@StringRes int titleResId) {
        // Skipped while detached, because getActivity and getString need an attached fragment. An
        // existing dialog is reused.
        if (!isAdded()) return;

        if (progressDialog == null) {
            progressDialog = new ProgressDialog(getActivity());
        }

        progressDialog.setTitle(titleResId);
        progressDialog.setMessage(getString(R.string.account_request_description));
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);

        progressDialog.show();
    }

    private void hideProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            // clear progressDialog object
            progressDialog = null;
        }
    }
}
