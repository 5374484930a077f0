/*
 * A search bar built entirely in code: a search icon at the start, a single-line text field in the
 * middle and a close button at the end, placed by RelativeLayout rules. All four constructors call
 * init, which creates the three children, gives them ids that the relative rules refer to, and
 * wires their listeners. The keyboard's search action passes the field text to the registered
 * SearchListener. The text watcher and the close button keep the button shown only while the field
 * has text. Owners set the listener, can prefill the text, and can swap both icons.
 */
package com.prinorix.ui.search;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.support.annotation.AttrRes;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.annotation.StyleRes;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatImageView;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.prinorix.R;
import com.prinorix.utils.Utils;

public class SearchViewLayout extends RelativeLayout {

    private AppCompatEditText editText;
    private SearchListener listener;
    private ImageView closeButton;
    private ImageView searchIcon;

    public SearchViewLayout(@NonNull Context context) {
        super(context);
        init();
    }

    public SearchViewLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public SearchViewLayout(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr, @StyleRes int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    public SearchViewLayout(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // The ids must be set before the field's LEFT_OF and RIGHT_OF rules run; the close button
        // gets its id here even though it is added to the layout last.
        searchIcon = new AppCompatImageView(getContext());
        searchIcon.setId(R.id.searchIcon);

        editText = new AppCompatEditText(getContext());
        closeButton = new ImageView(getContext());
        closeButton.setId(R.id.searchCloseButton);

        searchIcon.setImageResource(android.R.drawable.ic_menu_search);
        LayoutParams searchViewParams = new LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT
        );
        searchViewParams.addRule(ALIGN_PARENT_START);
        searchViewParams.addRule(CENTER_VERTICAL);
        // setMarginStart and setMarginEnd take raw pixels, so these 10s do not scale with screen
        // density, unlike the dp-based padding below.
        searchViewParams.setMarginEnd(10);
        searchViewParams.setMarginStart(10);
        searchIcon.setLayoutParams(searchViewParams);
        addView(searchIcon);

        LayoutParams editTextParams = new LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT
        );
        // With MATCH_PARENT limited by both side rules, the field fills the space between the icon
        // and the close button.
        editTextParams.addRule(LEFT_OF, closeButton.getId());
        editTextParams.addRule(RIGHT_OF, searchIcon.getId());
        editTextParams.addRule(CENTER_VERTICAL);
        editText.setLayoutParams(editTextParams);
        editText.setSingleLine();
        // Makes the keyboard offer a search action key, which the editor-action listener below
        // matches.
        editText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        editText.setInputType(InputType.TYPE_CLASS_TEXT);
        editText.setBackgroundColor(Color.TRANSPARENT);
        editText.setHint(R.string.search);
        editText.setOnEditorActionListener(((v, actionId, event) -> {
            // The search action is consumed even with no listener, but the keyboard is then left
            // open, because hideKeyboard runs only inside the listener branch. Other actions
            // return false and get default handling.
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                if (this.listener != null) {
                    this.listener.onSearch(v.getText().toString());
                    hideKeyboard();
                }
                return true;
            }
            return false;
        }));

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Shows the button only for a non-empty field; for example, typing "a" shows it
                // and deleting that character hides it again.
                if (SearchViewLayout.this.closeButton != null)
                    SearchViewLayout.this.closeButton.setVisibility(charSequence.length() > 0 ? VISIBLE : GONE);
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        addView(editText);

        LayoutParams closeButtonParams = new LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT
        );
        closeButtonParams.addRule(ALIGN_PARENT_END);
        closeButtonParams.addRule(CENTER_VERTICAL);
        closeButtonParams.setMarginEnd(10);
        closeButtonParams.setMarginStart(10);
        closeButton.setLayoutParams(closeButtonParams);
        closeButton.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
        // Hidden at first because the field starts empty, which matches the watcher's rule.
        closeButton.setVisibility(GONE);
        closeButton.setOnClickListener((v) -> {
            // Setting empty text also fires onTextChanged with an empty field, which
            // hides the button as well.
            editText.setText("");
            v.setVisibility(GONE);
        });
        addView(closeButton);

        setBackgroundColor(Color.WHITE);
        // 3 dp on every side, converted to pixels so the padding scales with screen density.
        int padding = Utils.convertDpToPixels(3.0F);
        setPadding(padding, padding, padding, padding);
    }

    public void setOnSearchListener(SearchListener listener) {
        this.listener = listener;
    }

    /**
     * Does nothing if editText is null; otherwise closes the soft keyboard tied to the field's
     * window.
     */
    protected void hideKeyboard() {
        if (editText != null) {
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Closes the keyboard when the bar leaves the window, so it does not stay up after the
        // screen changes.
        hideKeyboard();
    }

    /**
     * Goes through setText, so the text watcher runs and the close button's visibility follows the
     * new text.
     */
    public void setEditText(String text) {
        if (editText != null) {
            editText.setText(text);
        }
    }

    public void setCloseImageResource(@DrawableRes int drawableRes) {
        closeButton.setImageResource(drawableRes);
    }

    public void setSearchImageResource(@DrawableRes int drawableRes) {
        searchIcon.setImageResource(drawableRes);
    }

    /**
     * Gets the raw field text, which may be empty; callers decide whether an empty key means
     * anything.
     */
    public interface SearchListener {
        void onSearch(@NonNull String key);
    }
}
