package com.prinorix.event;

import com.prinorix.entity.UserInfo;

/**
 * Class posted after a successful login or registration, with the credentials typed in the form
 * and the user the server returned
 */

public class UserAuthenticatedEvent {
    private final String userName;
    private final String password;
    private final UserInfo userInfo;

    public UserAuthenticatedEvent(String userName, String password, UserInfo userInfo) {
        this.userName = userName;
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
