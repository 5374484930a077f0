/*
 * Models one screen section of the configuration: its title, icons, colour, navigation, child
 * sections and the rows it shows. Rows can come from any of three plist keys, and getItems picks
 * one by a fixed precedence. fromRow wraps a single Row into a section of its own with a hidden
 * title.
 */
package com.prinorix.manager.configuration;

import android.support.annotation.StringDef;

import com.prinorix.entity.UserInfo;
import com.prinorix.manager.configuration.plist.PListField;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Section extends BaseConfigEntity implements Serializable, Cloneable {

    /**
     * Allowed values for itemsStyle, enforced only at lint time through the ItemStyle annotation.
     */
    public static final String COLUMNS = "columns";
    public static final String ROWS = "rows";

    @PListField("section")
    private String section;
    @PListField("title")
    private String title;
    @PListField("icon")
    private String icon;
    @PListField("icon_back")
    private String iconBack;
    @PListField("service")
    private String service;
    @PListField("color")
    private String color;
    @PListField("logo")
    private String logo;
    @PListField("scheme")
    private Scheme scheme;
    @PListField("link")
    private String link;

    @PListField(listOf = Row.class, value = "rows")
    private List<Row> rows;
    @PListField(listOf = Row.class, value = "items")
    private List<Row> items;
    @PListField(listOf = Row.class, value = "columns")
    private List<Row> columns;

    @PListField("nav")
    private Nav nav;

    @PListField(listOf = Section.class, value = "children")
    private List<Section> children;

    @PListField("items_style")
    private String itemsStyle;

    @PListField("layout_only")
    private Boolean layoutOnly;

    @PListField("icon_selected")
    private String iconSelected;

    /**
     * Filled by Gson from the header key, not by the plist loader.
     */
    @SerializedName("header")
    private List<UserInfo> headers;

    /**
     * Defaults to true; fromRow switches it off.
     */
    private boolean enableTitle = true;

    public List<UserInfo> getHeaders() {
        // Created lazily and stored, so later calls return the same list and additions to it
        // persist.
        if (headers == null)
            headers = new ArrayList<>();
        return headers;
    }

    public String getSection() {
        return section;
    }

    public String getTitle() {
        return title;
    }

    public String getIcon() {
        return icon;
    }

    public String getIconBack() {
        return iconBack;
    }

    public String getService() {
        return service;
    }

    public String getColor() {
        return color;
    }

    public String getLogo() {
        return logo;
    }

    public String getLink() {
        return link;
    }

    public Nav getNav() {
        return nav;
    }

    public Scheme getScheme() {
        return scheme;
    }

    public List<Section> getChildren() {
        return children;
    }

    void setIcon(String icon) {
        this.icon = icon;
    }

    void setSection(String section) {
        this.section = section;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setNav(Nav nav) {
        this.nav = nav;
    }

    void setItems(List<Row> items) {
        this.items = items;
    }

    void setLink(String link) {
        this.link = link;
    }

    void setLogo(String logo) {
        this.logo = logo;
    }

    @Override
    protected Section clone() throws CloneNotSupportedException {
        return (Section) super.clone();
    }

    @SuppressWarnings("unused")
    public String getIconSelected() {
        return iconSelected;
    }

    public boolean isLayoutOnly() {
        return layoutOnly != null ? layoutOnly : false;
    }

    public List<Row> getItems() {
        // Precedence is columns, then rows, then items; e.g. a plist giving both rows and items
        // yields rows, and if none are set the result is null.
        if (columns != null)
            return columns;

        if (rows != null)
            return rows;

        return items;
    }

    public String getItemsStyle() {
        return itemsStyle;
    }

    void setItemsStyle(@ItemStyle String itemsStyle) {
        this.itemsStyle = itemsStyle;
    }

    /**
     * Restricts setItemsStyle arguments to COLUMNS or ROWS; retained only in source, so nothing
     * checks it at run time.
     */
    @Retention(RetentionPolicy.SOURCE)
    @StringDef(value = {COLUMNS, ROWS})
    public @interface ItemStyle {
    }

    public boolean isEnableTitle() {
        return enableTitle;
    }

    void setEnableTitle(boolean enableTitle) {
        this.enableTitle = enableTitle;
    }

    public static Section fromRow(Row row) {
        // Builds a one-row section: the row's title and type become the title and section id, the
        // title is hidden, nav is a fresh Nav and the row is the sole item with style COLUMNS.
        Section section = new Section();
        section.setTitle(row.getTitle());
        section.setSection(row.getType());
        section.setEnableTitle(false);
        section.setNav(new Nav());
        // Collections.singletonList is immutable, so adding to the list from getItems throws
        // UnsupportedOperationException; getItems returns it because columns and rows are unset.
        section.setItems(Collections.singletonList(row));
        section.setItemsStyle(Section.COLUMNS);

        return section;
    }
}
