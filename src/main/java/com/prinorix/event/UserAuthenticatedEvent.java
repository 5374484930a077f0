/*
 * Immutable event read by AuthenticationEventListener, which saves the password and makes the
 * returned user's token the session token; the password travels as a plain String field.
 */
package com.prinorix.event;

import com.prinorix.entity.UserInfo;

/**
 * Class posted after a successful login or registration, with the password typed in the form and
 * the user the server returned (the user name typed is given too, but nothing reads it)
 */

public class UserAuthenticatedEvent {
    private final String password;
    private final UserInfo userInfo;

    public UserAuthenticatedEvent(String userName, String password, UserInfo userInfo) {
        this.password = password;
        this.userInfo = userInfo;
    }

    public String getPassword() {
        return password;
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }
}
