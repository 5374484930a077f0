/*
 * Describes a configured form screen and its rows. The setters let code replace the start field
 * and rows after loading. Start indices are boxed so that an absent key reads as null rather than
 * 0.
 */
package com.prinorix.manager.configuration.forms;

import com.prinorix.manager.configuration.BaseConfigEntity;
import com.prinorix.manager.configuration.plist.PListField;

import java.util.List;

/**
 * A form screen (login, register, profile edit ...): its title, its rows, and which field gets
 * the focus first, for logged-out and logged-in users.
 */
public class Form extends BaseConfigEntity {

    @PListField("title")
    private String title;

    /**
     * Boxed Integer: a missing start key stays null, which means no field gets the first focus.
     */
    @PListField("start")
    private Integer start;

    @PListField("start_authenticated")
    private Integer startAuthenticated;

    /**
     * listOf names RowInForm because the element type is erased at runtime.
     */
    @PListField(listOf = RowInForm.class, value = "rows")
    private List<RowInForm> rows;

    public String getTitle() {
        return title;
    }

    /**
     * Index of the field focused first; null for none.
     */
    public Integer getStart() {
        return start;
    }

    public void setStart(Integer start) {
        this.start = start;
    }

    /**
     * Index of the field focused first while a user is logged in; null to use getStart.
     */
    public Integer getStartAuthenticated() {
        return startAuthenticated;
    }

    public List<RowInForm> getRows() {
        return rows;
    }

    /**
     * Replaces the loaded rows, for example with rows built in code.
     */
    public void setRows(List<RowInForm> rows) {
        this.rows = rows;
    }
}
