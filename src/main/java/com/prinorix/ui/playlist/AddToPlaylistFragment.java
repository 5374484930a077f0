/*
 * Shows an overlay where the user adds a video to one of their playlists or creates a new playlist
 * for it. onCreate reads theme values once, falling back to 0 when no theme is set, and takes the
 * video from the arguments. onViewCreated styles the title, description, create button and
 * dividers, then embeds a PlaylistListFragment in the listGroups container, which handles picking
 * an existing playlist. The create button opens a name dialog; OK sends a create request for the
 * video's id and pops the back stack at once, and onPlaylistCreated later stores the new playlist
 * locally and posts a PlaylistUpdatedEvent. The blur view is shown in onResume and hidden in
 * onPause, and a tap on the root view closes the overlay.
 */
package com.prinorix.ui.playlist;

import android.app.AlertDialog;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.prinorix.R;
import com.prinorix.app.App;
import com.prinorix.app.Common;
import com.prinorix.entity.CODESContentObject;
import com.prinorix.entity.CODESObject;
import com.prinorix.entity.CODESPlaylist;
import com.prinorix.entity.Video;
import com.prinorix.event.PlaylistUpdatedEvent;
import com.prinorix.manager.ConfigurationManager;
import com.prinorix.manager.configuration.Theme;
import com.prinorix.network.ResponseContainer;
import com.prinorix.network.content.ExtendedPlaylistContent;
import com.prinorix.network.exception.DataRequestException;
import com.prinorix.ui.view.custom.CodesButton;
import com.prinorix.utils.CODESViewUtils;
import com.prinorix.utils.FontManager;
import com.prinorix.utils.Utils;

import eightbitlab.com.blurview.BlurView;
import eightbitlab.com.blurview.RenderScriptBlur;

import java8.util.Optional;

import org.greenrobot.eventbus.EventBus;

import timber.log.Timber;

public class AddToPlaylistFragment extends Fragment {

    /**
     * Key under which newInstance stores the object and onCreate reads it back.
     */
    private static final String PARAM_OBJECT = "param_object";

    /**
     * The theme may be absent; every themed field below then falls back to 0.
     */
    protected Optional<Theme> theme = ConfigurationManager.getTheme();

    private FontManager.Font primaryFont;
    private int edgeMarginPx;
    @ColorInt protected int textColor;
    @ColorInt protected int appColor;
    @ColorInt protected int buttonEnabledUpperGradient;
    @ColorInt protected int buttonEnabledLowerGradient;
    @ColorInt protected int buttonDisabledUpperGradient;
    @ColorInt protected int buttonDisabledLowerGradient;
    private int dividerHeightPx;
    private int navBackgroundHeightPx;
    /**
     * The video being added; it stays null when the arguments hold no object.
     */
    private CODESContentObject object;

    /**
     * The object must be Serializable for the Bundle and must in fact be a Video, because onCreate
     * casts it to Video.
     */
    public static AddToPlaylistFragment newInstance(CODESObject object) {
        AddToPlaylistFragment fragment = new AddToPlaylistFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable(PARAM_OBJECT, object);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        primaryFont = App.graph().fontManager().getPrimaryFont();
        // With no theme every value is 0, so the padding is zero and the title and dividers get
        // zero height.
        edgeMarginPx = theme.map(Theme::getEdgeMarginPx).orElse(0);
        textColor = theme.map(Theme::getTextColor).orElse(0);
        appColor = theme.map(Theme::getAppColor).orElse(0);
        buttonEnabledUpperGradient = theme.map(Theme::getButtonEnabledUpperGradient).orElse(0);
        buttonEnabledLowerGradient = theme.map(Theme::getButtonEnabledLowerGradient).orElse(0);
        buttonDisabledUpperGradient = theme.map(Theme::getButtonDisabledUpperGradient).orElse(0);
        buttonDisabledLowerGradient = theme.map(Theme::getButtonDisabledLowerGradient).orElse(0);
        dividerHeightPx = theme.map(Theme::getDividerHeightPx).orElse(0);
        navBackgroundHeightPx = theme.map(Theme::getNavBackgroundHeightPx).orElse(0);

        // The arguments are expected to come from newInstance.
        CODESObject o = (CODESObject) getArguments().getSerializable(PARAM_OBJECT);
        if (o != null) {
            object = (Video) o;
        } else {
            // popBackStack is asynchronous, so the view can still be created while object is null.
            getFragmentManager().popBackStack();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_add_to_play_list, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // setUpBlur reads getView(), which is only set after onCreateView returns, so it cannot
        // run from onCreate.
        setUpBlur();
        // Setup the UI.
        setUpTitle(view);
        setUpDescription(view);
        setUpAddButton(view);
        setUpDivider(view.findViewById(R.id.topDivider));
        // Only one of the middle and bottom dividers is styled; the other keeps whatever
        // visibility the layout gives it.
        if (Common.isLandscapeOrientation()) {
            setUpDivider(view.findViewById(R.id.middleDivider));
        } else {
            setUpDivider(view.findViewById(R.id.bottomDivider));
        }

        // After recreation the child manager restores the list itself, so adding only when the
        // container is empty avoids stacking a second list.
        if (getChildFragmentManager().findFragmentById(R.id.listGroups) == null) {
            setUpList(object);
        }
        // Clicks that reach the root view, outside children that consume them, dismiss the
        // overlay.
        view.setOnClickListener(view1 -> getFragmentManager().popBackStack());
    }

    private void setUpTitle(View view) {
        final TextView textView = view.findViewById(R.id.title);
        applyFont(textView, primaryFont);
        ConfigurationManager.setShadowLayer(textView);
        // The title takes the theme's nav background height, which is 0 when there is no theme.
        textView.getLayoutParams().height = navBackgroundHeightPx;
        textView.setText(getString(R.string.add_to_playlist));
    }

    private void setUpDescription(View view) {
        final TextView tvDescription = view.findViewById(R.id.tvDescription);
        applyFont(tvDescription, primaryFont);
        tvDescription.setPadding(edgeMarginPx, edgeMarginPx, edgeMarginPx, edgeMarginPx);
        tvDescription.setText(getString(R.string.select_playlist));
    }

    private void setUpAddButton(View view) {
        final CodesButton buttonCreate = view.findViewById(R.id.button_create);
        buttonCreate.setTypeface(primaryFont.getTypeFace());
        buttonCreate.setTextSize(TypedValue.COMPLEX_UNIT_SP, primaryFont.getSize());
        buttonCreate.setTextColor(textColor);
        // The button is 350dp wide in landscape and fills the width otherwise.
        buttonCreate.getLayoutParams().width = Common.isLandscapeOrientation()
            ? Utils.convertDpToPixels(350.0f) : ViewGroup.LayoutParams.MATCH_PARENT;
        buttonCreate.setBackgroundGradient(
            buttonEnabledUpperGradient,
            buttonEnabledLowerGradient,
            buttonDisabledUpperGradient,
            buttonDisabledLowerGradient,
            Utils.convertDpToPixels(40.0f));
        ConfigurationManager.setShadowLayer(buttonCreate);

        buttonCreate.setOnClickListener(
            view1 -> AddToPlaylistFragment.this.showCreatePlaylistDialog());
        buttonCreate.setText(R.string.create_new_playlist);
    }

    /**
     * setTextSize(float) uses SP units, matching the explicit COMPLEX_UNIT_SP used for the button.
     */
    private void applyFont(TextView textView, FontManager.Font font) {
        textView.setTypeface(font.getTypeFace());
        textView.setTextSize(font.getSize());
        textView.setTextColor(textColor);
        ConfigurationManager.setShadowLayer(textView);
    }

    /**
     * findViewById returns null when the current layout lacks the divider id, and such dividers
     * are skipped.
     */
    private void setUpDivider(View divider) {
        if (divider == null) {
            return;
        }
        divider.getLayoutParams().height = dividerHeightPx;
        divider.setBackgroundColor(appColor);
        divider.setVisibility(View.VISIBLE);
    }

    /**
     * commitAllowingStateLoss still adds the list when state has already been saved; the cost is
     * that the transaction may be missing after a restore.
     */
    public void setUpList(CODESContentObject object) {
        PlaylistListFragment playlistListFragment = PlaylistListFragment.newInstance(object);
        getChildFragmentManager().beginTransaction()
                .add(R.id.listGroups, playlistListFragment)
                .commitAllowingStateLoss();
    }

    private void setUpBlur() {
        // The blur setup needs both the activity window and the inflated view.
        if (getActivity() == null || getView() == null) {
            return;
        }

        BlurView blurView = getView().findViewById(R.id.blurView);
        // When blur is enabled, the activity's content view is blurred behind the overlay with a
        // tint on top. Otherwise a fixed shadow color from resources replaces the blur.
        if (Utils.isEnabledBlur()) {
            View decorView = getActivity().getWindow().getDecorView();
            // ViewGroup you want to start blur from. Choose root as close to BlurView in hierarchy as possible.
            ViewGroup rootView = decorView.findViewById(android.R.id.content);
            // Set drawable to draw in the beginning of each blurred frame.
            // Can be used in case your layout has a lot of transparent space and your content
            // gets a too low alpha value after blur is applied.
            Drawable windowBackground = decorView.getBackground();

            if (blurView != null) {
                blurView.setOverlayColor(0x88000000);
                blurView.setupWith(rootView)
                        .windowBackground(windowBackground)
                        .blurAlgorithm(new RenderScriptBlur(getActivity(), true))
                        .blurRadius(20f);
            }
        } else {
            blurView.setOverlayColor(getResources().getColor(R.color.black_non_blur_shadow));
        }


    }

    /**
     * The blur view's visibility follows resume and pause, so it shows only while this fragment is
     * resumed.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (getView() != null) {
            CODESViewUtils.setVisibility(getView().findViewById(R.id.blurView), View.VISIBLE);
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        if (getView() != null) {
            CODESViewUtils.setVisibility(getView().findViewById(R.id.blurView), View.GONE);
        }
    }


    /**
     * The name is sent exactly as typed, including an empty string. OK pops the back stack without
     * waiting for the response, so onPlaylistCreated may run after this fragment has left the
     * screen.
     */
    private void showCreatePlaylistDialog() {
        final AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());

        LayoutInflater inflater = getActivity().getLayoutInflater();
        final View dialogView = inflater.inflate(R.layout.alert_with_input, null);

        TextView tvTitle = dialogView.findViewById(R.id.title);
        CODESViewUtils.setText(tvTitle, R.string.create_new_playlist);

        TextView tvEdit = dialogView.findViewById(R.id.message);
        CODESViewUtils.setText(tvEdit, R.string.choose_name);

        final EditText editText = dialogView.findViewById(R.id.editText);
        editText.setHint(R.string.addToPlayListDiaolgHint);

        alertDialog.setView(dialogView);

        alertDialog.setPositiveButton(R.string.ok, (dialog, which) -> {
            String playListName = editText.getText().toString();
            // The video's id goes along with the name, and the result comes back through
            // onPlaylistCreated.
            App.graph().apiClient().createPlaylist(playListName, object.getId(),
                    this::onPlaylistCreated);
            if (getFragmentManager() != null) {
                getFragmentManager().popBackStack();
            }
        });

        // Passing a null listener for Cancel just dismisses the dialog.
        alertDialog.setNegativeButton(R.string.cancel, null).show();
    }

    /**
     * getData throws DataRequestException for a failed response; that is logged and shown as a
     * toast. On success, a widescreen thumbnail, when present, replaces the normal one before the
     * playlist is stored. The event is posted even when the response carries no playlist.
     */
    private void onPlaylistCreated(ResponseContainer<ExtendedPlaylistContent> container) {
        try {
            CODESPlaylist playlist = container.getData().getPlaylist();
            if (playlist != null) {
                // Prefer the widescreen thumbnail.
                if (playlist.getWidescreenThumbnailUrl() != null) {
                    playlist.setThumbnailUrl(playlist.getWidescreenThumbnailUrl());
                }
                App.graph().localContentManager().addPlaylist(playlist);
            }
            EventBus.getDefault().post(
                    new PlaylistUpdatedEvent(PlaylistUpdatedEvent.PlaylistEventType.PLAYLIST_CREATED));
        } catch (DataRequestException e) {
            Timber.e(e);

            // The activity can already be null here, because OK popped the back stack before the
            // response arrived.
            FragmentActivity activity = getActivity();
            if (activity != null) {
                Toast.makeText(activity, e.getMessage(), Toast.LENGTH_SHORT).show();
            }
        }
    }
}
