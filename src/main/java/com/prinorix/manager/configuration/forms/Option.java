/*
 * Pairs a label with its submitted value. The setters allow options to be built in code as well as
 * loaded.
 */
package com.prinorix.manager.configuration.forms;

import com.prinorix.manager.configuration.BaseConfigEntity;
import com.prinorix.manager.configuration.plist.PListField;

/**
 * One choice of a dropdown row or a choice dialog: the text shown and the value sent.
 */
public class Option extends BaseConfigEntity {

    @PListField("text")
    private String text;

    /**
     * The value sent to the server, which may differ from the text the user sees.
     */
    @PListField("value")
    private String value;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
