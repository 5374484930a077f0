/*
 * Parsed answer from a form check. When allowed is false, the form says what the user must fill
 * in. Its nested Form is a server type separate from the configuration's Form class.
 */
package com.prinorix.network.content;

import com.prinorix.manager.configuration.forms.RowInForm;

import java.util.List;

/**
 * Answer of the form handlers: whether the action is allowed, and the form to fill in otherwise.
 */
public class PermissionCheckContent extends BaseContent {
    /**
     * Reads false when the response omits the field, the default for a primitive.
     */
    private boolean allowed;
    private Form form;

    public boolean isAllowed() {
        return allowed;
    }

    public Form getForm() {
        return form;
    }

    /**
     * A server form: its name, the token to send it back with, and its rows.
     */
    public static class Form {
        /**
         * Name of the server form.
         */
        private String name;
        /**
         * Sent back with the submitted form.
         */
        private String token;
        private List<RowInForm> rows;

        public String getName() {
            return name;
        }

        public String getToken() {
            return token;
        }

        public List<RowInForm> getRows() {
            return rows;
        }
    }
}
