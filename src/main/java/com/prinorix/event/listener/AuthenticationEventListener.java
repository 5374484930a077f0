package com.prinorix.event.listener;

import com.prinorix.app.App;
import com.prinorix.entity.UserInfo;
import com.prinorix.event.InitialConfigurationLoadedEvent;
import com.prinorix.event.UserAuthenticatedEvent;
import com.prinorix.livedata.UserInfoLiveData;
import com.prinorix.utils.SharedPreffUtils;

import org.greenrobot.eventbus.Subscribe;

/**
 * Global listener that keeps the session in step with the server: the token, the password (in
 * memory only) and the current user are kept after a login or registration, and refreshed from
 * the user info that the initial configuration carries.
 */
public class AuthenticationEventListener {

    /**
     * A successful login or registration: the password typed in the form is kept so forms can
     * prefill it, and the user's token becomes the session token.
     */
    @Subscribe
    public void onUserAuthenticated(UserAuthenticatedEvent event) {
        SharedPreffUtils.setUserPassword(event.getPassword());
        storeUser(event.getUserInfo());
    }

    /**
     * The configuration names the signed-in user in its objects; without one nothing changes.
     */
    @Subscribe
    public void onInitialConfigLoaded(InitialConfigurationLoadedEvent event) {
        if (event.getConfiguration() != null) {
            event.getConfiguration().getUserInfo().ifPresent(this::storeUser);
        }
    }

    private void storeUser(UserInfo userInfo) {
        App.getInstance().setToken(userInfo.getAuthToken(), userInfo.getExpires());
        UserInfoLiveData.updateUserInfo(userInfo);
        App.getInstance().updateUserInfo();
    }
}
