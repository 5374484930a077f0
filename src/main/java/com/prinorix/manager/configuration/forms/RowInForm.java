/*
 * Holds one row of a configured form as a plain data object. Each annotated field is filled by the
 * plist loader from the dictionary key named in its PListField annotation, and the getters and
 * setters let form-building code read or adjust the row afterwards. Text-like settings are kept as
 * nullable Strings and returned as stored. Flags are kept as nullable Booleans, so a flag that was
 * never loaded stays null, and their boolean accessors turn null into false. getGravity turns the
 * alignment string into Android Gravity flags, and the nested Type and Alignment annotations
 * collect the string values the row works with.
 */
package com.prinorix.manager.configuration.forms;

import android.support.annotation.Nullable;
import android.view.Gravity;

import com.prinorix.manager.configuration.BaseConfigEntity;
import com.prinorix.manager.configuration.plist.PListField;
import com.google.gson.annotations.SerializedName;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.List;

/**
 * The loader reflects over getDeclaredFields of the object's own class, so only the fields
 * declared here are filled from a row dictionary; fields inherited from BaseConfigEntity are not
 * filled by that pass.
 */
public class RowInForm extends BaseConfigEntity {
    /**
     * Kind of row as a raw string; the nested Type annotation lists the string constants text,
     * textview, button, field and spacer.
     */
    @PListField("type")
    private String               type;

    @PListField("text")
    private String               text;

    @PListField("value")
    private String               value;

    @PListField("link")
    private String               link;

    @PListField("style")
    private String               style;

    @PListField("parameter")
    private String               parameter;

    @PListField("placeholder")
    private String               placeholder;

    /**
     * Flags use the Boolean wrapper so a key missing from the plist leaves null. The loader's
     * Boolean handler casts the plist value to NSNumber, so a non-number value under a flag key
     * makes loading fail with a wrong-type error.
     */
    @PListField("optional")
    private Boolean              optional;

    /**
     * Named mReturn because return is a Java keyword; SerializedName makes Gson read and write it
     * under the key return, matching the plist key.
     */
    @SerializedName("return")
    @PListField("return")
    private String mReturn;

    @PListField("secure")
    private Boolean              secure;

    @PListField("submit")
    private Boolean              submit;

    @PListField("error")
    private String               error;

    @PListField("screenname")
    private Boolean              screenName;

    @PListField("validation")
    private String               validation;

    @PListField("keyboard")
    private String               keyboard;

    @PListField("date")
    private Boolean              date;

    /**
     * Without SerializedName, Gson would use the field name autoFill; this keeps the lower-case
     * key autofill used in the plist.
     */
    @SerializedName("autofill")
    @PListField("autofill")
    private String               autoFill;

    @PListField("spacing")
    private String               spacing;

    @PListField("alignment")
    private String               alignment;

    @PListField("weight")
    private String               weight;

    @PListField("font")
    private String               font;

    @PListField("dropdown")
    private Boolean              dropdown;

    /**
     * Loaded as a list from the options array. If Option is a PListObjectModel, each entry
     * dictionary is loaded into a new instance; otherwise each value is converted through the
     * loader's type handlers. Each load replaces the whole list rather than merging into it.
     */
    @PListField(listOf = Option.class, value = "options")
    private List<Option> options;

    @PListField("checkbox")
    private Boolean              checkbox;

    @PListField("age_restricted")
    private Boolean              ageRestricted;

    @Nullable
    public String getType() {
        return type;
    }

    @Nullable
    public String getText() {
        return text;
    }

    @Nullable
    public String getValue() {
        return value;
    }

    public void setLink(String link) {
        this.link = link;
    }

    @Nullable
    public String getLink() {
        return link;
    }

    public void setStyle(String style) {
        this.style = style;
    }

    @Nullable
    public String getStyle() {
        return style;
    }
    @Nullable
    public String getParameter() {
        return parameter;
    }

    @Nullable
    public String getPlaceHolder() {
        return placeholder;
    }

    /**
     * Checks for null before unboxing, since unboxing a missing flag directly would throw
     * NullPointerException. Every other boolean accessor in this class uses the same pattern.
     */
    public boolean isOptional() {
        return optional != null ? optional : false;
    }

    @Nullable
    public String getReturn() {
        return mReturn;
    }

    /**
     * Setters that take a primitive boolean can never return a flag to the unset null state.
     * setOptional, setDate, setDropdown and setCheckbox take Boolean and do accept null.
     */
    public void setIsSecure(boolean secure) {
        this.secure = secure;
    }

    public boolean isSecure() {
        return secure != null ? secure : false;
    }

    public boolean isAgeRestricted() {
        return ageRestricted != null ? ageRestricted : false;
    }

    public void setIsSubmit(boolean aSubmit) {
        this.submit = aSubmit;
    }

    public boolean isSubmit() {
        return submit != null ? submit : false;
    }

    @Nullable
    public String getError() {
        return error;
    }

    public void setIsScreenName(boolean screenName) {
        this.screenName = screenName;
    }

    public boolean isScreenName() {
        return screenName != null ? screenName : false;
    }

    public void setValidation(String validation) {
        this.validation = validation;
    }

    @Nullable
    public String getValidation() {
        return validation;
    }

    public void setKeyboard(String aKeyboard) {
        this.keyboard = aKeyboard;
    }

    @Nullable
    public String getKeyboard() {
        return keyboard;
    }

    public boolean containDate() {
        return this.date != null ? this.date : false;
    }

    @Nullable
    public String getAutoFill() {
        return autoFill;
    }

    @Nullable
    public String getSpacing() {
        return spacing;
    }

    @Nullable
    public String getAlignment() {
        return alignment;
    }

    public void setWeight (String weight) {
        this.weight = weight;
    }

    @Nullable
    public String getWeight() {
        return weight;
    }

    @Nullable
    public String getFont() {
        return font;
    }

    public boolean isDropdown() {
        return dropdown != null ? dropdown : false;
    }

    @Nullable
    public List<Option> getOptions() {
        return options;
    }

    public boolean isCheckbox(){
        return checkbox != null ? checkbox : false;
    }

    /**
     * Matching is case-insensitive, so Left or RIGHT also work. Any other value, including center,
     * an unknown word or null, falls through to CENTER, because equalsIgnoreCase(null) is false.
     * Left and right combine the absolute flag with the layout-direction-relative one; for
     * example, left gives LEFT | START.
     */
    public int getGravity() {
        if (Alignment.LEFT.equalsIgnoreCase(getAlignment())) {
            return Gravity.LEFT | Gravity.START;
        } else if (Alignment.RIGHT.equalsIgnoreCase(getAlignment())) {
            return Gravity.RIGHT | Gravity.END;
        } else {
            return Gravity.CENTER;
        }
    }
    public void setError(String error) {
        this.error = error;
    }

    public void setOptional(Boolean optional) {
        this.optional = optional;
    }

    public void setParameter(String parameter) {
        this.parameter = parameter;
    }

    public void setPlaceholder(String placeholder) {
        this.placeholder = placeholder;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setDate(Boolean date) {
        this.date = date;
    }

    public void setDropdown(Boolean dropdown) {
        this.dropdown = dropdown;
    }

    public void setOptions(List<Option> options) {
        this.options = options;
    }

    public void setCheckbox(Boolean checkbox) {
        this.checkbox = checkbox;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setAlignment(String alignment) {
        this.alignment = alignment;
    }

    /**
     * Source-retention annotations are discarded at compile time, so these two types serve only as
     * holders of string constants.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface Type {
        String TEXT      = "text";
        String TEXT_VIEW = "textview";
        String BUTTON    = "button";
        String FIELD     = "field";
        String SPACER    = "spacer";
    }

    /**
     * getGravity checks only LEFT and RIGHT; CENTER yields the same result as any value that does
     * not match.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface Alignment {
        String LEFT     = "left";
        String CENTER   = "center";
        String RIGHT    = "right";
    }
}
