/*
 * Builds a form screen at runtime from a Form configuration looked up by name, adding one view per
 * row to the form container and wiring the result to login, registration, Facebook sign-in or a
 * token-based form submission. onCreate reads the arguments, theme values and fonts, and may
 * request a form token first. Either onCreateView or onTokenReceived then calls setupForm, which
 * fills the shared lists fields, requiredFields, labelList and focusableViews. A text watcher and
 * checkbox clicks re-run toggleSubmitButton on every change. onClick reads the clicked button's
 * row link and dispatches on its scheme and authority. A successful authentication posts events
 * and returns to the splash screen.
 */
package com.prinorix.ui.tools.account;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.ColorInt;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.util.Pair;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Patterns;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prinorix.R;
import com.prinorix.app.App;
import com.prinorix.app.Common;
import com.prinorix.entity.UserInfo;
import com.prinorix.event.ResetRowsEvent;
import com.prinorix.event.UserAuthenticatedEvent;
import com.prinorix.helpers.json.JSONException;
import com.prinorix.livedata.UserInfoLiveData;
import com.prinorix.manager.AnalyticsManager;
import com.prinorix.manager.ConfigurationManager;
import com.prinorix.manager.configuration.Theme;
import com.prinorix.manager.configuration.forms.Form;
import com.prinorix.manager.configuration.forms.Option;
import com.prinorix.manager.configuration.forms.RowInForm;
import com.prinorix.manager.routing.RoutingManager;
import com.prinorix.network.ResponseContainer;
import com.prinorix.network.content.PermissionCheckContent;
import com.prinorix.network.exception.DataRequestException;
import com.prinorix.ui.SplashActivity;
import com.prinorix.ui.base.rows.BaseToolsFragment;
import com.prinorix.ui.dialog.ForgotPasswordDialog;
import com.prinorix.ui.tools.tv.TVMenuFragment;
import com.prinorix.ui.utils.DatePickerFragment;
import com.prinorix.ui.view.custom.CodesButton;
import com.prinorix.ui.view.custom.CodesDimmedButton;
import com.prinorix.ui.view.custom.CodesFieldLayout;
import com.prinorix.utils.DialogUtils;
import com.prinorix.utils.DrawableUtils;
import com.prinorix.utils.FontManager;
import com.prinorix.utils.SharedPreffUtils;
import com.prinorix.utils.StringUtils;
import com.prinorix.utils.Utils;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.Profile;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

import java8.util.Optional;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

import timber.log.Timber;

/**
* AbstractFormFragment
* <p/>
* Fragment to create different forms views on the app.
*/

public abstract class AbstractFormFragment extends BaseToolsFragment implements View.OnClickListener,DatePickerFragment.OnDateSelectedListener,DialogInterface.OnCancelListener {

    /**
     * Bundle keys that newInstance writes and onCreate reads back: the form name, an optional map
     * of extra submission values, and whether a token must be fetched before the form is built.
     */
    protected static final String PARAM_FORM_NAME = "param_form_name";
    protected static final String PARAM_FORM_SUBMISSIONS = "param_form_submissions";
    protected static final String PARAM_FORM_USE_TOKEN = "param_form_use_token";

    /**
     * Form to display on fragment
     */
    protected Form form;

    /**
     * Form's name
     */
    protected String formName;

    /**
     * List of labels
     */
    private List<Pair<TextView,RowInForm>> labelList = new ArrayList<>();

    /**
     * Callback for Facebook login
     */
    private CallbackManager callbackManager;

    /**
     * set true to get token from server
     */
    private boolean useToken = false;

    /**
     * List of submissions
     */
    protected HashMap<String, String> submissions;

    /**
     * Button to submit forms
     */
    private CodesButton submitButton;

    /**
     * Field to store current date from date picker
     */
    private CodesFieldLayout dateField;

    /**
     * Token for register
     */
    private String token = null;

    /**
     * set true to enable call to servuer for form and Authentications
     */
    private boolean submitButtonEnabled = true;

    /**
     * List of fields to validate min blank fields
     */
    private ArrayList<CodesFieldLayout> requiredFields;

    // Text Styles
    @ColorInt
    protected int appColor;
    /**
     * Row heights in pixels taken from the theme in onCreate, or 0 when there is no theme. Field
     * and textview heights have edgeMarginPx subtracted in setUpField and setupForm, and half the
     * button height is used as the button gradient's corner radius.
     */
    protected int formRowTextViewHeightPx;
    protected int formRowTextHeightPx;
    protected int formRowFieldHeightPx;
    protected int formRowButtonHeightPx;
    protected boolean buttonTextShadowEnabled;

    // -- styles --
    private FontManager.Font primaryFont;
    /**
     * Fonts cached once in onCreate. setUpFont chooses among them from a row's font and weight
     * values, and the error font also supplies the colour, typeface and size of field error text.
     */
    private FontManager.Font secondaryFont;
    private FontManager.Font errorFont;
    private FontManager.Font primaryItalicFont;
    private FontManager.Font secondaryItalicFont;
    private FontManager.Font navTitleFont;

    /**
     * Field and textview rows in form order, rebuilt by every setupForm call. It stays null until
     * the first build, which setupFocus and checkValidData both test for. The form's start and
     * startAuthenticated values are indexes into this list.
     */
    protected ArrayList<CodesFieldLayout> fields;

    /**
     * Traversal order for focus moves. It always holds field and textview rows, and holds buttons
     * and checkboxes only on TV. Each CodesFieldLayout keeps its own position in this list in its
     * focusIndex, so the two must stay in step.
     */
    protected final List<View> focusableViews = new ArrayList<>();
    /**
     * Position in focusableViews of the view that currently has focus. Focus listeners,
     * onEditorAction and setFocusToView move it, and setupForm resets it to 0.
     */
    private int focusIndex = 0;
    protected InputMethodManager inputManager;

    /**
     * Credentials captured by addFieldsParams or registerWithFacebook before a request. They are
     * sent with UserAuthenticatedEvent when authentication succeeds.
     */
    private String userName;
    private String userPass;

    /**
     * TextWatcher to enable or disable submitButton
     */
    private TextWatcher textWatcher = new TextWatcher() {
        @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
        @Override public void onTextChanged(CharSequence s, int start, int before, int count) {}
        // Runs after every edit in any field wired through setUpField, so the submit button's
        // state always reflects the current required-field contents.
        @Override public void afterTextChanged(Editable editable) {
            toggleSubmitButton();
        }
    };

    /**
     * Abstract function to get the fragment layout id
     * @return Layout Res
     */
    @LayoutRes
    protected abstract int getFragmentLayoutId();

    /**
     * Abstract function to call on field created
     * @param view - view to correct focus
     */
    protected abstract void onFieldCreated(View view);

    /**
     * Abstract function to create custom codes field
     * @return CodesFieldsLayout
     */
    protected abstract CodesFieldLayout createFieldLayout();

    /**
     * newInstance
     *
     * @param formName        {@link String} form name
     * @param submissions     {@link java.util.HashMap} form submissions
     * @param useToken        true to request a form token before showing the form
     */
    public static AbstractFormFragment newInstance(String formName, HashMap<String, String> submissions, boolean useToken) {
        // Picks the TV or non-TV subclass and puts all inputs into the arguments bundle, so a
        // recreated fragment can rebuild the same form. The submissions map is stored as a
        // Serializable HashMap.
        AbstractFormFragment fragment;
        if (Common.isTV()) {
            fragment = new TVFormFragment();
        } else {
            fragment = new FormFragment();
        }
        Bundle args = new Bundle();
        args.putString(PARAM_FORM_NAME, formName);
        args.putSerializable(PARAM_FORM_SUBMISSIONS, submissions);
        args.putBoolean(PARAM_FORM_USE_TOKEN, useToken);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Fragment lifecycle functions
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // styles
        appColor = theme.map(Theme::getAppColor).orElse(Color.TRANSPARENT);
        // Each theme value falls back to 0 or false when the theme Optional is empty, so later
        // size arithmetic still runs without a theme.
        formRowTextViewHeightPx = theme.map(Theme::getFormRowTextViewHeightPx).orElse(0);
        formRowTextHeightPx = theme.map(Theme::getFormRowTextHeightPx).orElse(0);
        formRowFieldHeightPx = theme.map(Theme::getFormRowFieldHeightPx).orElse(0);
        formRowButtonHeightPx = theme.map(Theme::getFormRowButtonHeightPx).orElse(0);
        buttonTextShadowEnabled = theme.map(Theme::isButtonTextShadowEnabled).orElse(false);

        // form stays null when there are no arguments, when the configuration has no forms map, or
        // when the name is missing or unknown. Every later method checks form for null before
        // using it.
        if (getArguments() != null) {
            String formName = getArguments().getString(PARAM_FORM_NAME);
            Map<String, Form> forms = App.graph()
                            .configurationManager().getConfig().getConfiguration().getForms();

            this.formName = formName;
            if (forms != null) {
                if (formName != null) {
                    this.form = forms.get(formName);
                }
            }

            // Unchecked cast of the HashMap that newInstance stored. It may be null, and
            // addSubmissionsParams allows for that.
            this.submissions = (HashMap<String, String>) getArguments().getSerializable(PARAM_FORM_SUBMISSIONS);
            this.useToken = getArguments().getBoolean(PARAM_FORM_USE_TOKEN);
        }

        primaryFont = App.graph().fontManager().getPrimaryFont();
        secondaryFont = App.graph().fontManager().getSecondaryFont();
        errorFont = App.graph().fontManager().getErrorFont();
        primaryItalicFont = App.graph().fontManager().getPrimaryItalicFont();
        secondaryItalicFont = App.graph().fontManager().getSecondaryItalicFont();
        navTitleFont = App.graph().fontManager().getNavTitleFont();

        // get form token if it's necessary
        if (useToken) {
            // The progress indicator stays up until onTokenReceived. Meanwhile onCreateView only
            // builds the toolbar, because token is still null.
            showProgress();
            App.graph().apiClient().getToken(formName,  rr -> {
                onTokenReceived(rr);
            });
        }
    }

    /**
     * onTokenReceived
     *
     * Function to handle register token, hide progress and set up form rows
     * @param rr
     */
    private void onTokenReceived(ResponseContainer<PermissionCheckContent> rr) {
        // Progress is hidden before the response is read. On success the server's token is stored,
        // and the server's rows replace the configured rows when present. getData throws
        // DataRequestException on failure; then the token stays null and an alert is shown only if
        // the fragment is still attached. The form is still built afterwards, but generic
        // submission in onClick needs a token and will do nothing.
        hideProgress();
        try {
            final PermissionCheckContent data = rr.getData();
            if (data != null && data.getForm() != null) {
                this.token = data.getForm().getToken();
                if (data.getForm().getRows() != null) {
                    this.form.setRows(data.getForm().getRows());
                }
            }
        } catch (DataRequestException e) {
            Timber.e(e);
            if (getActivity() != null && isAdded()) {
                DialogUtils.showAlert(getActivity(), R.string.whoops, getResources().getString(R.string.request_failed));
            }
        }
        // The view is null if the response arrives before onCreateView or after the view is gone.
        // In the first case onCreateView builds the form itself, because token is now set.
        if (useToken) { // is it's necessary to wait for token request to complete
            final View v = getView();
            if (v != null) {
                setupForm(v);
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fetched at attach time so onEditorAction and setFocusToView can hide the keyboard as
        // soon as any view exists.
        inputManager = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The title is cleared so the toolbar shows nothing until setupForm replaces it with the
        // form's title.
        final View rootView = inflater.inflate(getFragmentLayoutId(), container, false);
        title = "";

        // The form is built now unless a token is required and has not arrived yet. Example:
        // useToken true and token null gives a toolbar-only view, and onTokenReceived builds the
        // form later.
        if (!useToken || token != null) {
            setupForm(rootView);
        } else {
            updateToolBar(rootView);
        }
        return rootView;
    }

    /**
     * Set up form rows
     * @param rootView
     */
    public void setupForm(@NonNull View rootView){

        // The title is set before updateToolBar so the toolbar built in the next step shows it.
        if (form != null) {
            title = form.getTitle();
        }

        updateToolBar(rootView);

        LinearLayout formLayout = (LinearLayout) rootView.findViewById(R.id.container_form_layout);
        LinearLayout.LayoutParams params;
        //Clean views
        focusableViews.clear();
        labelList.clear();
        focusIndex = 0;
        fields = new ArrayList<>();
        requiredFields = new ArrayList<CodesFieldLayout>();

        if (form != null && form.getRows() != null) {
            for (int i = 0; i < form.getRows().size(); i++) {
                final RowInForm row = form.getRows().get(i);
                // Rows with no type are skipped, and any type not matched by the switch adds
                // nothing.
                if (row == null || row.getType() == null) {
                    continue;
                }
                switch (row.getType()) {
                    case "spacer":
                        // spacer height comes from the row spacing, 44dp by default
                        if (!Common.isTV()) {
                            // Spacers are added only outside TV. Spacing is parsed as whole dp,
                            // with 44 dp when absent. Example: spacing "20" sets a height of
                            // convertDpToPixels(20); a non-numeric value throws
                            // NumberFormatException.
                            View spacer = new View(getActivity());
                            params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                            params.setMargins(0, 0, 0, 0);
                            spacer.setLayoutParams(params);
                            if (row.getSpacing() != null) {
                                spacer.getLayoutParams().height = Utils.convertDpToPixels(Integer.parseInt(row.getSpacing()));
                            } else {
                                spacer.getLayoutParams().height = Utils.convertDpToPixels(44);
                            }
                            onFieldCreated(spacer);
                            formLayout.addView(spacer);
                        }
                        break;
                    case "text":
                        // A checkbox text row becomes a horizontal label-plus-checkbox layout and
                        // is registered in labelList. A plain text row is a lone label that is
                        // never read back.
                        if (row.isCheckbox()) {
                            formLayout.addView(checkBoxForRow(row));
                        } else {
                            formLayout.addView(textForRow(row, false));
                        }
                        break;
                    case "button":
                        params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        params.setMargins(10, 10, 10, 10);

                        // check if it's a dimmed button
                        if ((row.getStyle() == null) || row.getStyle().equalsIgnoreCase("rounded")) {
                            CodesButton submitButton = new CodesButton(getActivity());
                            submitButton.setLayoutParams(params);
                            submitButton.setText(StringUtils.capitalize(row.getText()));
                            setUpButton(submitButton, row);
                            formLayout.addView(submitButton);
                            // Only a submit row becomes this.submitButton, the button that
                            // toggleSubmitButton enables or disables; with several submit rows the
                            // last one wins. Other rounded buttons are enabled explicitly.
                            if (row.isSubmit()) {
                                this.submitButton = submitButton;
                            } else {
                                submitButton.setEnabled(true);
                            }
                            // The row is kept on the button because onClick reads its link from
                            // there to decide what the click does.
                            submitButton.row = row;
                            checkLink(row, submitButton);
                            onFieldCreated(submitButton);
                            // Buttons join the focus order only on TV, where they are reached with
                            // the D-pad.
                            if (Common.isTV()) {
                                focusableViews.add(submitButton);
                            }

                        }else{
                            CodesDimmedButton submitButton = new CodesDimmedButton(getActivity());
                            submitButton.setLayoutParams(params);
                            submitButton.setText(row.getText());
                            setUpDimmedButton(submitButton, row);
                            formLayout.addView(submitButton);
                            submitButton.row = row;
                            checkLink(row, submitButton);
                            onFieldCreated(submitButton);
                            if (Common.isTV()) {
                                focusableViews.add(submitButton);
                            }
                        }
                        break;
                    case "field": {
                        // The subclass supplies the field view, so TV and non-TV forms can differ
                        // in layout while sharing this setup.
                        final CodesFieldLayout codesFieldLayout = createFieldLayout();
                        
                        params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        params.setMargins(5,5,5,5);
                        codesFieldLayout.setLayoutParams(params);
                        codesFieldLayout.setHint(row.getPlaceHolder());
                        // Input types are assigned in sequence and each later match replaces the
                        // earlier one: default text, then secure, then date, then email. Example:
                        // a secure row whose keyboard is "email" ends with the email type.
                        codesFieldLayout.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);

                        if(row.isSecure()){
                            codesFieldLayout.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                        }

                        // A date field cannot be typed into; tapping it opens DatePickerFragment,
                        // and onDateSelected writes the chosen date back. Only the last date row
                        // built is kept in dateField.
                        if (row.containDate()) {
                            codesFieldLayout.setInputType(InputType.TYPE_DATETIME_VARIATION_DATE);
                            dateField = codesFieldLayout;
                            dateField.setEditable(false);
                            dateField.setOnClickListener(v -> {
                                hideKeyboard();
                                DatePickerFragment datePicker = new DatePickerFragment();
                                datePicker.show(getChildFragmentManager(), "datePicker");
                        });
                        }

                        // A dropdown cannot be typed into either; tapping it shows a choice dialog
                        // with an extra option inserted at index 0. For optional rows that option
                        // is labelled Skip and has a null value. Choosing an option with a value
                        // sets both the shown text and the parameter value that addFieldsParams
                        // sends; choosing a null value clears the text.
                        if(row.isDropdown()){
                            codesFieldLayout.setEditable(false);
                            codesFieldLayout.setOnClickListener(v -> {
                                hideKeyboard();
                                if (row.getOptions() != null) {
                                    Option skipOption = new Option();

                                    if (row.isOptional()) {
                                        skipOption.setText("Skip");
                                        skipOption.setValue(null);
                                    }

                                    // The options are copied so that inserting the leading option
                                    // does not change the row's own list between taps.
                                    List<Option> optionList = new ArrayList<>(row.getOptions());
                                    optionList.add(0, skipOption);

                                    DialogUtils.showChoiceDialog(getContext(), optionList,
                                            (item) -> {
                                                Option option = ((Option) item);

                                                if (option.getValue() != null) {
                                                    codesFieldLayout.setText(option.getText());
                                                    codesFieldLayout.setParameterValue(option.getValue());
                                                } else {
                                                    codesFieldLayout.setText(null);
                                                }
                                            });
                                }
                            });
                        }

                        if (row.getKeyboard() != null && row.getKeyboard().equals("email")) {
                            codesFieldLayout.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS | InputType.TYPE_CLASS_TEXT);
                        }

                        // The error text is a string resource name, resolved at runtime through
                        // Utils.getStringByName.
                        if (row.getError() != null && !TextUtils.isEmpty(row.getError())) {
                            codesFieldLayout.setError(Utils.getStringByName(getContext(),row.getError()));
                        }

                        // A "done" return key submits the form from the keyboard. Any other value
                        // shows Next and moves focus through onEditorAction.
                        if (row.getReturn() != null && row.getReturn().equalsIgnoreCase("done")) {
                            codesFieldLayout.setImeOptions(EditorInfo.IME_ACTION_DONE);
                            codesFieldLayout.setOnEditorActionListener((TextView v, int actionId, KeyEvent event) -> {
                                // GO is accepted as well as DONE because some keyboards send GO
                                // for the action button.
                                if (actionId == EditorInfo.IME_ACTION_GO || actionId == EditorInfo.IME_ACTION_DONE) {
                                    // submit form
                                    submitForm();
                                    return true;
                                }
                                return false;
                            });
                        } else {
                            codesFieldLayout.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                            codesFieldLayout.setOnEditorActionListener(this::onEditorAction);
                        }

                        // Keeps focusIndex in step when the user taps a field directly, so the
                        // next Next action continues from that field.
                        codesFieldLayout.setOnFocusChangeListener((view, hasFocus) -> {
                            if (hasFocus) {
                                focusIndex = codesFieldLayout.focusIndex;
                            }
                        });

                        codesFieldLayout.row = row;
                        // Autofill is applied first and an explicit row value afterwards, so a
                        // non-empty value overrides autofill.
                        if(row.getAutoFill()!=null){
                            codesFieldLayout.setText(getAutoFillForValue(row.getAutoFill()));
                        }

                        if (!TextUtils.isEmpty(row.getValue())) {
                            codesFieldLayout.setText(row.getValue());
                        }

                        setUpField(codesFieldLayout, row);
                        formLayout.addView(codesFieldLayout);
                        onFieldCreated(codesFieldLayout);

                        // Non-optional fields are the ones toggleSubmitButton requires to be
                        // non-empty and checkValidData flags when empty.
                        if(!row.isOptional()) {
                            requiredFields.add(codesFieldLayout);
                        }
                        fields.add(codesFieldLayout);

                        // The field's index is read before the add, so it equals the field's
                        // position in focusableViews.
                        codesFieldLayout.focusIndex = focusableViews.size();
                        focusableViews.add(codesFieldLayout);

                        break;
                    }
                    case "textview": {
                        // Textview rows use the base CodesFieldLayout directly instead of
                        // createFieldLayout. They are five lines high and get no editor-action
                        // listener, so the keyboard cannot submit from them.
                        final CodesFieldLayout codesFieldLayout = new CodesFieldLayout(getActivity());

                        params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        params.setMargins(5,5,5,5);
                        codesFieldLayout.setLayoutParams(params);
                        codesFieldLayout.setHint(row.getPlaceHolder());
                        codesFieldLayout.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE | InputType.TYPE_TEXT_FLAG_AUTO_CORRECT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
                        codesFieldLayout.setMultiTextLine(5);
                        codesFieldLayout.setOnFocusChangeListener((view, hasFocus) -> {
                            if (hasFocus) {
                                focusIndex = codesFieldLayout.focusIndex;
                            }
                        });
                        codesFieldLayout.row = row;

                        if(row.getAutoFill()!=null){
                            codesFieldLayout.setText(getAutoFillForValue(row.getAutoFill()));
                        }

                        if (row.getValue() != null && row.getValue().length() > 0) {
                            codesFieldLayout.setText(row.getValue());
                        }

                        setUpField(codesFieldLayout, row);
                        // This overrides the field height that setUpField just applied with the
                        // taller textview height from the theme.
                        codesFieldLayout.setTextViewHeight(formRowTextViewHeightPx - edgeMarginPx);
                        formLayout.addView(codesFieldLayout);

                        if (!row.isOptional()) {
                            requiredFields.add(codesFieldLayout);
                        }
                        onFieldCreated(codesFieldLayout);
                        fields.add(codesFieldLayout);
                        codesFieldLayout.focusIndex = focusableViews.size();
                        focusableViews.add(codesFieldLayout);

                        break;
                    }
                }
            }
            // Runs once after building, so the submit button starts disabled when any required
            // field or checkbox is still empty.
            toggleSubmitButton();
        }
    }

    /**
     * textForRow
     *
     * Internal function to create text row
     * @param row
     * @param useWeight - if it's neccessary the weight view (use on all row with checkbox)
     * @return TextView
     */
    @NonNull
    private TextView textForRow(RowInForm row, boolean useWeight) {
        // Builds a label row with 10 px margins. When useWeight is true it takes 0.9 of a row
        // whose weight sum is 1, leaving 0.1 for the checkbox.
        TextView text = new TextView(getActivity());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(10, 10, 10, 10);

        if(useWeight)
            params.weight = 0.9f;

        text.setLayoutParams(params);
        text.setText(row.getText());

        int verticalCentering = Gravity.CENTER_VERTICAL;
        // Horizontal gravity comes from the row and is always combined with vertical centring, so
        // short labels sit in the middle of the minimum row height.
        text.setGravity(row.getGravity() | verticalCentering);

        setUpTextRow(text, row);
        onFieldCreated(text);
        return text;
    }

    /**
     * checkBoxForRow
     * Internal function to create the checkbox with full row
     * @param row
     * @return LinearLayout
     */
    @NonNull
    private LinearLayout checkBoxForRow(RowInForm row) {

        // The weight sum of 1 matches the label's 0.9 and the checkbox's 0.1, so the label takes
        // most of the row and the checkbox sits at the end.
        LinearLayout boxLayout = new LinearLayout(getContext());
        boxLayout.setWeightSum(1);
        boxLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        boxLayout.setOrientation(LinearLayout.HORIZONTAL);
        boxLayout.addView(textForRow(row, true));

        CheckBox checkBox = new CheckBox(getContext());
        LinearLayout.LayoutParams boxParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        boxParams.setMargins(10, 10, 10, 10);
        boxParams.gravity = Gravity.END | Gravity.CENTER_VERTICAL;
        boxParams.weight = 0.1f;
        checkBox.setLayoutParams(boxParams);

        // The unchecked tint contrasts with the text colour: dark text gives black and light text
        // gives white, both at 30% alpha.
        int uncheckedColor = Utils.isDark(textColor) ? Color.BLACK : Color.WHITE;
        DrawableUtils.setTint(checkBox, appColor, textColor, Utils.adjustAlpha(uncheckedColor, 0.3f));
        // A checkbox starts checked only when the row value is exactly "1", matching the "1" or
        // "0" that addLabelsParams sends back.
        checkBox.setChecked("1".equals(row.getValue()));
        if (Common.isTV()) {
            focusableViews.add(checkBox);
        }
        checkBox.setOnClickListener(v -> {
            toggleSubmitButton();
        });
        // Only checkboxes are added here, so labelList is in effect the checkbox list that
        // toggleSubmitButton and addLabelsParams walk.
        labelList.add(new Pair(checkBox,row));
        boxLayout.addView(checkBox);
        return boxLayout;
    }

    /**
     * getAutoFillForValue
     *
     * internal function to recover all the form fields presets on the app ( login, register, feedback)
     * @param value
     * @return Possible autofield value as a String
     */
    private String getAutoFillForValue(String value) {
        // Returns preset values only while a user is logged in; otherwise it always returns an
        // empty string. Keys match case-insensitively: "username", "screen_name" and "email" come
        // from the current UserInfo, and "password" comes from shared preferences. Example:
        // "EMAIL" returns the user's email. Any other key gives an empty string.
        if (UserInfoLiveData.isLoggedIn()) {
            final UserInfo userInfo = UserInfoLiveData.instance().getValue();
            if ("username".equalsIgnoreCase(value)) {
                return userInfo != null ? userInfo.getUsername() : "";
            }
            if ("screen_name".equalsIgnoreCase(value)) {
                return userInfo != null ? userInfo.getScreenName() : "";
            }
            if ("email".equalsIgnoreCase(value)) {
                return userInfo != null ? userInfo.getEmail() : "";
            }
            if ("password".equalsIgnoreCase(value)) {
                return SharedPreffUtils.getUserPassword();
            }
        }
        return ""; // Retrun Empty String instead of null
    }

    /**
     * onEditorAction
     *
     * Base implemetation for onEditorAction
     *
     * @param sender
     * @param actionId
     * @param rawEvent
     */
    protected boolean onEditorAction(TextView sender, int actionId, KeyEvent rawEvent) {
        int nextIndex;
        // On TV the method returns false so the default key handling runs. Otherwise Next moves to
        // the following focusable view, or hides the keyboard after the last one. Example: with 3
        // focusable views and focusIndex 2, nextIndex is 3, which is not below 3, so the keyboard
        // is hidden. Next is reported as handled either way.
        if (!(Common.isTV())) { //check if event if its for tvs
            if (actionId == EditorInfo.IME_ACTION_NEXT) {
                nextIndex = focusIndex + 1;
                if (nextIndex < focusableViews.size()) {
                    focusIndex = nextIndex;
                    setFocusToView(focusIndex);
                } else {
                    inputManager.hideSoftInputFromWindow(sender.getWindowToken(), 0);
                }
                return true;
            }
        }
        return false;
    }

    /**
     * getViewText
     *
     * get String value of specific view fields to make easy to recover it
     * @param view
     * @return
     */
    protected String getViewText(View view) {
        // Gives a readable label for the focus log in setFocusToView. TextView is tested first; a
        // CodesFieldLayout yields its hint, and any other view yields its class name.
        if (view instanceof TextView) {
            final TextView textView = (TextView)view;
            return textView.getText() != null ? textView.getText().toString() : "";
        } else if (view instanceof CodesFieldLayout) {
            final CodesFieldLayout fieldLayout = (CodesFieldLayout) view;
            return fieldLayout.getEditText().getHint() != null ? fieldLayout.getEditText().getHint().toString() : "";
        } else {
            return view.getClass().getSimpleName();
        }
    }

    /**
     * Set Focus to views when fragment it's displayed
     * @param newIndex
     */
    private void setFocusToView(int newIndex) {

        // indexOf returns -1 for a view that is not in focusableViews, and that case simply leaves
        // focus unchanged.
        if (newIndex < 0) {
            // no view to focus on
            return;
        }

        // The view that is losing focus is made non-focusable, so the target is left as the
        // focusable view this method chose.
        if (newIndex != focusIndex ) {
            View previousView = focusableViews.get(focusIndex);
            previousView.setFocusable(false);
        }

        if(newIndex>=0 && newIndex < focusableViews.size()){
            focusIndex = newIndex;
            final View view = focusableViews.get(focusIndex);
            view.setFocusable(true);
            view.setFocusableInTouchMode(true);
            Timber.i("setting focus to '%1$s'[%2$d]", getViewText(view), newIndex);

            // For a field, focus goes to its inner edit text. Non-editable fields such as date and
            // dropdown rows also hide the keyboard, since typing is not possible there.
            if (view instanceof CodesFieldLayout) {
                CodesFieldLayout fieldLayout = ((CodesFieldLayout) view);
                fieldLayout.requestEditTextFocus();
                if (!fieldLayout.isEditable()) {
                    inputManager.hideSoftInputFromWindow(view.getWindowToken(),0);
                }
            }else{
                view.requestFocus();
            }

        } else {
            Timber.w("requested focus to invalid view newIndex %s", newIndex);
        }
    }

    /**
     * onViewCreated
     *
     * Fragment lifecycle onViewCreated
     * @param v
     * @param savedInstanceState
     */
    @Override
    public void onViewCreated(@NonNull View v, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        View container = v.findViewById(R.id.container_form_layout);
        if (container != null) {
            // In landscape the form is limited to 350 dp wide; in portrait it fills the width.
            container.getLayoutParams().width = Common.isLandscapeOrientation() ? Utils.convertDpToPixels(350) : ViewGroup.LayoutParams.MATCH_PARENT;
        }
    }

    /**
     * Fragment lifecycle onStart
     */
    @Override
    public void onStart() {
        super.onStart();
        // Focus is set on start, after onCreateView has built the form, so fields is already
        // populated unless the token is still pending.
        setupFocus();
    }

    /**
     * Fragment lifecycle onResume
     */
    @Override
    public void onResume() {
        super.onResume();
    }


    /**
     * setupFocus
     *
     * used to set focus to specific input field if it's necessary on form creation.
     */
    private void setupFocus() {
        // Nothing happens before the form exists. startAuthenticated takes priority over start,
        // and each is used only when it lies in [0, fields.size()). Example: start 1 with three
        // fields focuses the second field. TV falls back to the first field; outside TV the
        // keyboard is shown for the chosen field.
        if(fields!=null) {
            View v = null;
            if (form != null) {
                if (form.getStartAuthenticated() != null && fields.size() > form.getStartAuthenticated() && form.getStartAuthenticated() >= 0) {
                    v = fields.get(form.getStartAuthenticated());
                } else if (form.getStart() != null && fields.size() > form.getStart() && form.getStart() >= 0) {
                    v = fields.get(form.getStart());
                }
                if (v == null && Common.isTV() && fields.size() > 0) {
                    v = fields.get(0);
                }

                if (v != null) {
                    setFocusToView(getFocusIndexByView(v));
                    if (!Common.isTV()) {
                        // v always comes from fields, which holds only CodesFieldLayout views, so
                        // the cast matches.
                        showKeyboard(((CodesFieldLayout) v).getEditText());
                    }
                }
            }
        }
    }

    /**
     * getFocusIndexByView
     *
     * return index of view as focusable.
     * @param view
     * @return
     */
    protected int getFocusIndexByView(View view) {
        // Returns -1 when the view is absent, which setFocusToView treats as nothing to focus.
        return focusableViews.indexOf(view);
    }

    /**
     * getViewByIndex
     *
     * Return possible view if it's passed an a valid index
     * @param index
     * @return
     */
    protected Optional<View> getViewByIndex(int index) {
        // A negative index gives an empty Optional. Callers must keep non-negative indexes below
        // focusableViews.size(), because the list lookup does not check the upper bound.
        return Optional.ofNullable(index >= 0 ? focusableViews.get(index) : null);
    }

    /**
     * onPause
     *
     * Fragment lifecycle on pause callback
     */
    @Override
    public void onPause() {
        super.onPause();
        // The keyboard is hidden when the fragment pauses so it does not stay open over the next
        // screen.
        hideKeyboard();
    }

    /**
     * setUpTextRow
     *
     * Function to cofigure text rows on the form with specific text style and color
     * @param row
     * @param rowData
     */
    protected void setUpTextRow(TextView row, @Nullable RowInForm rowData) {

        // Text rows default to the secondary font, which setUpFont may override from the row, and
        // use the theme's text colour and minimum row height.
        setUpFont(secondaryFont.getTypeFace(),secondaryFont.getSize(),row,rowData);
        row.setTextColor(textColor);
        row.setMinHeight(formRowTextHeightPx);

    }

    /**
     * setUpFont
     *
     * Function to cofigure views with custom font settings.
     * @param font
     * @param size
     * @param view
     * @param rowInForm
     */
    private void setUpFont(Typeface font, float size, View view, RowInForm rowInForm){

        // With a null row nothing is applied, not even the default font passed in. The row's font
        // picks both typeface and size; its weight then replaces only the typeface. Example: font
        // "error" with weight "bold" gives the primary typeface at the error font's size. Unknown
        // values keep the defaults that were passed in.
        if (rowInForm == null) return;

        if ("primary".equalsIgnoreCase(rowInForm.getFont())) {
            font = primaryFont.getTypeFace();
            size = primaryFont.getSize();
        } else if ("error".equalsIgnoreCase(rowInForm.getFont())) {
            font = errorFont.getTypeFace();
            size = errorFont.getSize();
        } else if ("nav".equalsIgnoreCase(rowInForm.getFont())) {
            font = navTitleFont.getTypeFace();
            size = navTitleFont.getSize();
        }

        if ("bold".equalsIgnoreCase(rowInForm.getWeight())) {
            font = primaryFont.getTypeFace();
        } else if ("italic".equalsIgnoreCase(rowInForm.getWeight())) {
            font = secondaryItalicFont.getTypeFace();
        } else if ("bold-italic".equalsIgnoreCase(rowInForm.getWeight())) {
            font = primaryItalicFont.getTypeFace();
        }

        // The view is cast according to the row type. Field and textview callers pass the inner
        // edit text, not the layout. The type is never null here, because setupForm skips rows
        // without one.
        switch (rowInForm.getType()) {
            case "text":
                TextView textView = (TextView) view;
                textView.setTypeface(font);
                textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size);
                break;
            case "button":
                if ((rowInForm.getStyle() == null) || rowInForm.getStyle().equalsIgnoreCase("rounded")) {
                    CodesButton codesButton = (CodesButton) view;
                    codesButton.setTypeface(font);
                    codesButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size);
                }else{
                    Button dimmedButton = (Button) view;
                    dimmedButton.setTypeface(font);
                    dimmedButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size);
                }
                break;
            case "field":
            case "textview":
                AppCompatEditText editText = (AppCompatEditText) view;
                editText.setTypeface(font);
                editText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size);
                break;
        }
    }

    /**
     * setUpButton
     *
     * Function to cofigure buttons on form.
     * @param submitButton button to handle the form submission
     * @param rowData descriptor for the button
     */
    protected void setUpButton(CodesButton submitButton, RowInForm rowData) {
        // The gradient corner radius is half the button height, so the ends are fully rounded.
        // Example: 88 px height gives a 44 px radius. Clicks are routed to onClick.
        setUpFont(primaryFont.getTypeFace(),primaryFont.getSize(),submitButton,rowData);
        submitButton.setTextColor(textColor);
        submitButton.setBackgroundGradient(
                buttonEnabledUpperGradient,
                buttonEnabledLowerGradient,
                buttonDisabledUpperGradient,
                buttonDisabledLowerGradient,
                formRowButtonHeightPx * 0.5f);
        if (buttonTextShadowEnabled) {
            ConfigurationManager.setShadowLayer(submitButton);
        }
        submitButton.setOnClickListener(this);
    }

    /**
     * setUpDimmedButton
     *
     * Function to compule dimmedButtons, this button don't do submit or auth just open links
     * @param dimmedButton
     * @param rowData
     */
    protected void setUpDimmedButton(Button dimmedButton, RowInForm rowData) {
        setUpFont(secondaryFont.getTypeFace(),secondaryFont.getSize(),dimmedButton,rowData);

        // States are matched in order: a focused button shows appColor, and the empty state set
        // matches everything else with textColor. Swapping the two entries would make the focused
        // colour never apply.
        int[][] states = new int[][] {
                new int[] { android.R.attr.state_focused }, // focused
                new int[] {} // default
        };

        int[] colors = new int[] {
                appColor,
                textColor
        };

        ColorStateList myList = new ColorStateList(states, colors);

        dimmedButton.setTextColor(myList);
        dimmedButton.setBackgroundColor(Color.TRANSPARENT);
        dimmedButton.setAllCaps(false);
        dimmedButton.setOnClickListener(this);
    }

    /**
     * setUpField
     *
     * Default implementation to setup text field on the form.
     * @param codesFieldLayout
     * @param rowInForm
     */
    protected void setUpField(CodesFieldLayout codesFieldLayout,RowInForm rowInForm){
        // Field height, background, text colour, font and error styling come from the theme and
        // fonts. The shared text watcher is attached so every edit re-checks the submit button.
        codesFieldLayout.setTextViewHeight(formRowFieldHeightPx - edgeMarginPx);
        codesFieldLayout.setTextBackground(
                Utils.adjustAlpha(textColor, .1f),
                Utils.adjustAlpha(Color.BLACK, .1f),40,
                Utils.convertDpToPixels(1)
        );
        codesFieldLayout.setTextColor(textColor);
        setUpFont(secondaryFont.getTypeFace(),secondaryFont.getSize(),codesFieldLayout.getEditText(),rowInForm);
        codesFieldLayout.setErrorColor(errorFont.getColor());
        codesFieldLayout.setErrorTypeFace(errorFont.getTypeFace());
        codesFieldLayout.setErrorTextSize(errorFont.getSize());
        codesFieldLayout.addTextWatcherListener(textWatcher);
    }


    /**
     * Runs only when SplashActivity.startSplashActivity returns true. It pops the back stack
     * inclusively from entry 0, or from entry 1 when BaseAssetsFragment or TVMenuFragment is
     * present, so that base entry is kept. Example: with BaseAssetsFragment present, the pop
     * starts at index 1. Exceptions from an empty stack or from popping after state is saved are
     * logged and ignored.
     */
    protected void goToSplash() {
        if (SplashActivity.startSplashActivity(getActivity())) {
            try {
                getFragmentManagerSafely().ifPresent((fm) -> {
                    int popIndex = fm.findFragmentByTag("BaseAssetsFragment") == null ? 0 : 1;
                    if (fm.findFragmentByTag("TVMenuFragment") != null) {
                        popIndex = 1;
                    }
                    fm.popBackStack(fm.getBackStackEntryAt(popIndex).getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
                    if (Common.isTV()) {

                        // On TV the side menu is also closed, so it does not stay open over the
                        // splash screen.
                        TVMenuFragment menuFragment = ((TVMenuFragment) fm.findFragmentByTag("TVMenuFragment"));
                        if (menuFragment != null) {
                            menuFragment.closeMenu();
                        }
                    }
                });
            } catch (IndexOutOfBoundsException ex) {
                Timber.d("AbstractFormFramgnet Can't close menu when going to Splash - IndexOutOfBoundsException");
            } catch (IllegalStateException ex) {
                Timber.d("AbstractFormFramgnet Can't close menu when going to Splash - IllegalStateException");
            }
        }
    }

    /**
     * toggleSubmitButton
     *
     * funtion to check closures min data on form to enable disable button to call sumit data.
     */
    private void toggleSubmitButton() {

        // Does nothing when the form has no submit button. The button is disabled as soon as one
        // required field is null or empty, or one non-optional checkbox is unchecked; otherwise it
        // is enabled.
        if(submitButton!=null){

            for (CodesFieldLayout field : requiredFields) {

                if (field != null && !field.isTextEmpty()) {
                    continue;
                } else {
                    setSubmitButtonMode(false);
                    return;
                }
            }

            for (Pair<TextView,RowInForm>field : labelList){
                if(field.first !=null && field.second != null){

                    // checkbox false by default
                    boolean optional, checked = false;
                    optional = field.second.isOptional();

                    if(field.first instanceof CheckBox){

                        checked = ((CheckBox)field.first).isChecked();
                        if(!optional && !checked){
                            setSubmitButtonMode(false);
                            return;
                        }
                    }
                }

            }

            setSubmitButtonMode(true);

        }

    }

    /**
     * setSubmitButtonMode
     *
     * function to put in mode enables disable to submit button on forms
     * @param enabled
     */
    private void setSubmitButtonMode(boolean enabled) {
        // The flag mirrors the mode. On TV the button stays focusable and only looks shadowed, so
        // onClick checks submitButtonEnabled to ignore clicks while disabled.
        submitButtonEnabled = enabled;
        if (Common.isTV()) {
            submitButton.setShadowed(!enabled);
        } else {
            submitButton.setEnabled(enabled);
        }
    }

    /**
     * checkLink
     *
     * checks a local link of the row; it doesn't change the view.
     * @param row
     * @param view
     */
    private void checkLink(RowInForm row, View view) {
        if((row.getLink() != null)  &&
                (!row.getLink().contains("http://")) &&
                (!row.getLink().contains("https://")) &&
                (!row.getLink().contains("web://"))) {

            row.getLink().contains("forgotpassword");
        }
    }

    /**
     * submitForm
     *
     * fuction to help to call if it's necessary call to form submission
     */
    private void submitForm() {
        // Logs an analytics event with the form title, then simulates a click on the submit button
        // when it has a link. That click goes through onClick, including the TV enabled check and
        // checkValidData.
        if (form != null) {
            if (form.getTitle() != null) {
                AnalyticsManager.logEvent(getString(R.string.event_submit_form, form.getTitle()));
            }
            if ((submitButton != null) &&
                    (submitButton.row != null) &&
                    (submitButton.row.getLink() != null)) {
                submitButton.performClick();
            }
        }
    }

    /**
     * onAuthenticationResult
     * @param rr
     */
    private void onAuthenticationResult(ResponseContainer<UserInfo> rr) {
        // getData throws DataRequestException on failure. On success it posts the stored
        // credentials and user data, hides the keyboard, returns to the splash screen and asks for
        // rows to be reset.
        hideProgress();
        try {
            final UserInfo data = rr.getData();
            Timber.d("login / register success");
            AnalyticsManager.logEvent(R.string.event_login_register_successful);
            EventBus.getDefault().post(new UserAuthenticatedEvent(userName, userPass, data));

            hideKeyboard();
            goToSplash();
            EventBus.getDefault().post(new ResetRowsEvent());

        } catch (DataRequestException e) {
            String error = e.getMessage();
            Timber.w("login error: %s", error);
            if (getActivity() != null && isAdded()) {
                // Known server messages are mapped to localized strings and anything else becomes
                // a generic failure text. The alert and the failure analytics event happen only
                // while the fragment is attached.
                if (error.equals("Invalid username/password.")) {
                    error = getResources().getString(R.string.login_invalid_description);
                } else if (error.equals("Max devices activated.")) {
                    error = getResources().getString(R.string.login_max_devices_description);
                } else if (error.equals("Username is taken")) {
                    error = getResources().getString(R.string.register_username_taken);
                } else if (error.equals("Email exists")) {
                    error = getResources().getString(R.string.register_email_exists);
                } else {
                    error = getResources().getString(R.string.request_failed);
                }
                final Map<String, String> params = new HashMap<>();
                params.put("Error", error);
                AnalyticsManager.logEvent(R.string.event_login_register_failure, params);
                DialogUtils.showAlert(getActivity(), R.string.whoops, error);
            }
        }
    }

    /**
     * onClick
     *
     * callback function to handl click events for views on forms
     * @param v
     */
    @Override
    public void onClick(View v) {

        Uri uri;
        RowInForm row = null;
        // Only the submit button is gated, first by the TV enabled flag and then by validation.
        // Other buttons act on their links without either check.
        if (v == submitButton) {
            if (Common.isTV() && !submitButtonEnabled) {
                return;
            }
            if (!checkValidData()) {
                return;
            }
        }
        if (v instanceof CodesButton) {
            row = ((CodesButton)v).row;
        } else if (v instanceof CodesDimmedButton) {
            row = ((CodesDimmedButton)v).row;
        }
        if (row != null && row.getLink() != null) {
            uri = Uri.parse(row.getLink());
            if ("local".equals(uri.getScheme())) {
                final String authority = uri.getAuthority();
                if ("login".equalsIgnoreCase(authority)) {
                    login();
                } else if ("register".equalsIgnoreCase(authority)) {
                    register();
                } else if ("returntologin".equalsIgnoreCase(authority)) {
                    // Pops the top entry, then pops again from index itemsToRemove inclusive, if
                    // the stack still reports that index. itemsToRemove is 1, or 2 when
                    // BaseAssetsFragment or TVMenuFragment is present, so entries below it are
                    // kept.
                    getFragmentManagerSafely().ifPresent((fm) -> {
                        final int count = fm.getBackStackEntryCount();
                        if (count > 0) {
                            int last = count - 1;
                            fm.popBackStack(fm.getBackStackEntryAt(last).getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
                            int itemsToRemove = 1;
                            if (fm.findFragmentByTag("BaseAssetsFragment") != null ||
                                    fm.findFragmentByTag("TVMenuFragment") != null) {
                                itemsToRemove++;
                            }
                            if (itemsToRemove < fm.getBackStackEntryCount()) {
                                FragmentManager.BackStackEntry accountFragment = fm.getBackStackEntryAt(itemsToRemove);
                                fm.popBackStack(accountFragment.getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
                            }
                        }
                    });
                } else if ("facebook".equalsIgnoreCase(authority)) {
                    loginWithFacebook();
                }   else {
                    // A generic submission happens only when a token was received; otherwise the
                    // click does nothing. It sends each non-empty field's shown text under its
                    // parameter name, plus the form name under "form". "profile_edit" goes to the
                    // profile-edit request and all other authorities go to the plain form request.
                    if (token != null) {
                        showProgress();
                        final Map<String, String> params = new HashMap<>();
                        for (CodesFieldLayout field : fields) {
                            if (!TextUtils.isEmpty(field.getText()) && field.row.getParameter() != null) {
                                params.put(field.row.getParameter(), field.getText());
                            }
                        }
                        if (formName != null) {
                            params.put("form", formName);
                        }
                        if ("profile_edit".equalsIgnoreCase(authority)) {
                            App.graph().apiClient().sendEditProfileForm(params, token, (rr) -> this.onUserInfoUpdated(rr));
                        } else {
                            App.graph().apiClient().sendForm(params, token, (rr) -> this.onFeedbackSent(rr));
                        }
                    }
                }
            } else {

                // Non-local links are handed to RoutingManager, except on TV, where a
                // "forgotpassword" authority opens ForgotPasswordDialog instead.
                if (Common.isTV() && "forgotpassword".equals(Uri.parse(row.getLink()).getAuthority())) {
                    getFragmentManagerSafely().ifPresent((fm) ->
                            ForgotPasswordDialog.newInstance().show(fm, "fragment_forgot_password"));
                } else {
                    RoutingManager.route(row.getLink());
                }
            }
        }
    }

    /**
     * login
     *
     * funtion to call authenticate account
     */
    private void login() {
        // Login sends only field parameters, while registration also adds checkbox values and the
        // submissions map. Submissions are added last, so they replace any field or checkbox entry
        // with the same key.
        final HashMap<String, String> args = new HashMap<>();
        addFieldsParams(args);
        showProgress();
        App.graph().apiClient().authenticate(args, (rr) -> onAuthenticationResult(rr));
        AnalyticsManager.logEvent(R.string.event_login_attempt);
    }

    /**
     * register
     *
     * fuction to create user and call for register
     */
    private void register() {
        final HashMap<String, String> args = new HashMap<>();
        addFieldsParams(args);
        addLabelsParams(args);
        addSubmissionsParams(args);
        showProgress();
        App.graph().apiClient().register(args, (rr) -> onAuthenticationResult(rr));
        AnalyticsManager.logEvent(R.string.event_registration_requested);
    }

    /**
     * addFieldsParams
     *
     * Add Fields collected on the form and previus registered on the the fields list value
     * @param urlparams
     */
    private void addFieldsParams(Map<String, String> urlparams) {
        // Needs setupForm to have run, since fields must be non-null. Fields with an empty
        // parameter value are skipped. A dropdown sends its option value rather than its shown
        // text, and the username and password texts are kept for the success event.
        for (CodesFieldLayout field : fields) {
            if (!TextUtils.isEmpty(field.getParameterValue())) {
                if ("username".equalsIgnoreCase(field.row.getParameter())) {
                    userName = field.getText();
                }
                if ("password".equalsIgnoreCase(field.row.getParameter())) {
                    userPass = field.getText();
                }
                if (field.row.getParameter() != null) {
                    urlparams.put(field.row.getParameter(), field.getParameterValue());
                }
            }
        }
    }

    /**
     * addSubmissionsParams
     *  Add Fields collected on the form and previus registered on the the submission list value
     * @param urlparams
     */
    private void addSubmissionsParams(Map<String, String> urlparams) {
        // A null map adds nothing, and entries with null values are skipped.
        if (submissions != null) {
            for(Map.Entry<String, String> submission : submissions.entrySet()) {
                if (submission.getValue() != null) {
                    urlparams.put(submission.getKey(), submission.getValue());
                }
            }
        }
    }


    /**
     * addLabelsParams
     * Add Fields collected on the form and previus registered on the the labels list value
     * @param urlparams
     */
    private void addLabelsParams(Map<String, String> urlparams) {
        // Checkboxes send "1" or "0" under the row's parameter name; any other label would send
        // its text.
        for (Pair<TextView,RowInForm> label : labelList) {

            if (label.first != null && label.second != null) {
                String value;
                if(label.first instanceof CheckBox)
                    value = ((CheckBox)label.first).isChecked() ? "1" : "0";
                else
                    value = label.first.getText().toString();

                urlparams.put(label.second.getParameter(), value);
            }
        }
    }

    /**
     * loginWithFacebook
     *
     */
    protected void loginWithFacebook() {
        Timber.d("Login with facebook");
        // A new callback manager is registered on each attempt, and onActivityResult forwards
        // sign-in results to it. With no token or an expired one, the Facebook login flow asks for
        // public_profile and email; otherwise user info is fetched at once.
        callbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {

            @Override
            public void onSuccess(LoginResult loginResult) {
                Timber.d("Facebook: onSucces");
                fetchFacebookUserInfo(AccessToken.getCurrentAccessToken());
            }

            @Override
            public void onCancel() {
                Timber.w("Facebook Login Canceled");
            }
            @Override
            public void onError(FacebookException e) {
                handleFacebookError(e.toString());
            }
        });

        final AccessToken accessToken = AccessToken.getCurrentAccessToken();
        if (accessToken == null || accessToken.isExpired()) {
            final LoginManager loginManager = LoginManager.getInstance();
            loginManager.logInWithReadPermissions(this, Arrays.asList("public_profile",
                    "email"));
        } else {
            Timber.d("Facebook: token exist");
            fetchFacebookUserInfo(accessToken);
        }
    }

    /**
     * fetchFacebookUserInfo
     * @param accessToken
     */
    private void fetchFacebookUserInfo(AccessToken accessToken) {
        // Asks the Graph API for the current user. The email comes from the response JSON, and the
        // id and names come from the cached Profile. With both first and last names, full name is
        // "First Last" and username is "FirstLast"; otherwise the profile name is used for both.
        // Example: "Ab" and "Cd" give "Ab Cd" and "AbCd". All four values must be non-empty, or an
        // error alert is shown.
        final GraphRequest request = GraphRequest.newMeRequest(
                //Facebook gives a token for getting the current user info
                accessToken,
                (object, response) -> {
                    try {
                        Timber.i("Response %1$s", response.toString());
                        final JSONObject userInfo = response.getJSONObject();
                        if (userInfo != null) {
                            final Profile profile = Profile.getCurrentProfile();
                            final String id = profile.getId();
                            final String firstName = profile.getFirstName();
                            final String lastName = profile.getLastName();
                            final String fullNameTemp = profile.getName();
                            final String email = userInfo.optString("email");

                            String fullName = null;
                            String username = null;
                            if (!TextUtils.isEmpty(firstName) && !TextUtils.isEmpty(lastName)) {
                                fullName = String.format("%1$s %2$s", firstName, lastName);//Do not remove spacing
                                username = String.format("%1$s%2$s", firstName, lastName);//Do not remove spacing
                            } else if (!TextUtils.isEmpty(fullNameTemp)) {
                                fullName = fullNameTemp;
                                username = fullName;
                            }

                            // A 200 by 200 pixel profile picture URI is requested and sent as the
                            // avatar when present.
                            final Uri profilePicUri = profile.getProfilePictureUri(200, 200);
                            if (!TextUtils.isEmpty(fullName) && !TextUtils.isEmpty(username)
                                    && !TextUtils.isEmpty(email) && !TextUtils.isEmpty(id)) {
                                registerWithFacebook(id, email, fullName, username, profilePicUri);
                            } else {
                                handleFacebookError(getString(R.string.error_invalid_user_info));
                            }
                        } else {
                            handleFacebookError(getString(R.string.error_missing_user_info));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                });
        // The fields parameter limits the Graph response to the values this callback reads.
        final Bundle parameters = new Bundle();
        parameters.putString("fields", "id,name,first_name,last_name,email");
        request.setParameters(parameters);
        request.executeAsync();
    }

    /**
     * registerWithFacebook
     * @param userId
     * @param userEmail
     * @param userFullName
     * @param userUsername
     * @param profilePicUri
     */
    private void registerWithFacebook(@NonNull String userId, @NonNull String userEmail,
                                      @NonNull String userFullName, @NonNull String userUsername,
                                      @Nullable Uri profilePicUri) {

        // The username keeps only ASCII letters, lowercased, and the screen name keeps letters and
        // spaces. Example: "AbCd" becomes "abcd", and "Ab-Cd Ef" becomes "AbCd Ef".
        String username = userUsername.replaceAll("[^a-zA-Z]", "")
                .trim().toLowerCase(Locale.ROOT);
        String fullName = userFullName.replaceAll("[^a-zA-Z ]", "").trim();
        String password = Utils.stringFromMD5(username);

        // Stored so the success event in onAuthenticationResult carries the same credentials that
        // were registered.
        userName = username;
        userPass = password;

        final Map<String, String> args = new HashMap<>();
        args.put("username", username);
        args.put("password", password);
        args.put("email", userEmail);
        args.put("screenname", fullName);
        if (profilePicUri != null) {
            args.put("avatar_url", profilePicUri.toString());
        }

        showProgress();
        App.graph().apiClient().register(args, (rr) -> onAuthenticationResult(rr));
    }

    private void handleFacebookError(String error) {
        // The Facebook message is inserted into a localized string, logged, and shown in an alert.
        final String errorMsg = getString(R.string.error_facebook_login, error);
        Timber.e(errorMsg);
        DialogUtils.showAlert(getActivity(), R.string.whoops, errorMsg, null);
    }

    /**
     * onActivityResult
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results are forwarded to the Facebook callback manager before the superclass, so the
        // login callback registered in loginWithFacebook receives them.
        callbackManager.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * onUserInfoUpdated
     * @param rr
     */
    private void onUserInfoUpdated(ResponseContainer<UserInfo> rr) {
        // On success the shared user info is updated and the screen is popped if still attached.
        // Errors are only logged, and the progress indicator is hidden either way in finally.
        try {
            final UserInfo data = rr.getData();
            UserInfoLiveData.updateUserInfo(data);
            if (isAdded()) {
                popBackStackSafely();
            }
        } catch (DataRequestException e) {
            Timber.e(e);
        } finally {
            hideProgress();
        }
    }

    /**
     * On success a thank-you toast is shown and the screen is popped if attached. A
     * DataRequestException is only logged and the form stays open.
     */
    private void onFeedbackSent(ResponseContainer<PermissionCheckContent> rr) {
        hideProgress();
        try {
            rr.getData();
            DialogUtils.showShortToast(getActivity(), R.string.thank_you_feedback);
            if (isAdded()) {
                popBackStackSafely();
            }
        } catch (DataRequestException e) {
            Timber.e(e);
        }
    }

    /**
     * checkValidData
     *
     * fucntion to validate data in forms for blank spaces and invalid mails
     * @return true if no field has a validation error.
     */
    private boolean checkValidData() {
        // Returns false before the form is built, which blocks submission. Empty required fields
        // show their error. A "match" field is compared with the text of the field before it, so
        // it needs a predecessor. An "email" field is checked against Patterns.EMAIL_ADDRESS.
        // Example: a password "abc" followed by a match field "abd" counts one error. Each field
        // adds at most one error to the count.
        Timber.d("checkValidData");
        if(fields==null){
            return false;
        }

        int validationErrors = 0;
        boolean error = false;
        for (int i = 0; i < fields.size(); i++) {
            final CodesFieldLayout field = fields.get(i);
            if(field.row!=null) {
                if(!field.row.isOptional()) {
                    error = field.isTextEmpty();
                    field.showError(error);
                }

                if (field.row.getValidation()!= null &&
                        field.row.getValidation().equalsIgnoreCase("match") && i>0) {
                    error = !field.getText().equals(this.fields.get(i - 1).getText());
                    field.showError(error);

                }

                if (field.row.getValidation()!= null &&
                        field.row.getValidation().equalsIgnoreCase("email") && i>0) {
                    Pattern pattern = Patterns.EMAIL_ADDRESS;
                    error = !pattern.matcher(field.getText()).matches();
                    field.showError(error);
                }

                if (error) validationErrors++;
           }
        }
        return validationErrors == 0;
    }

    /**
     * onDateSelected
     * @param date
     */
    @Override
    public void onDateSelected(@NonNull String date) {
        // The chosen date goes to the last date field that setupForm built.
        if (dateField != null) {
            dateField.setText(date);
        }
    }

    /**
     * Cancelling a dialog needs no handling here; the interface is implemented only to receive the
     * callback.
     */
    @Override
    public void onCancel(DialogInterface dialog) {

    }
}
