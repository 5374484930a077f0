/*
 * Registers a new Firebase token with the backend in a background job, skipping tokens that are
 * empty or equal to the one already stored. start queues the token under a fixed job id;
 * onHandleWork compares it with the stored token, and sendTokenToServer calls the API client with
 * a callback. Only a successful server reply clears the force-registration flag and stores the
 * token with its version stamp, so a failed attempt leaves the old stored value and the next
 * delivered token is sent again.
 */
package com.prinorix.notifications;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v4.app.JobIntentService;
import android.text.TextUtils;

import com.prinorix.app.App;
import com.prinorix.app.Common;
import com.prinorix.network.ApiClient;
import com.prinorix.network.ResponseContainer;
import com.prinorix.network.content.BooleanContent;
import com.prinorix.network.exception.DataRequestException;
import com.prinorix.utils.SharedPreffUtils;

import timber.log.Timber;

public class UpdateFCMTokenService extends JobIntentService {

    private static final String KEY_TOKEN = "fcm_token";
    /**
     * enqueueWork needs the same job id on every call for this service class.
     */
    private static final int JOB_ID = 1011;

    public static void start(@NonNull Context context, @NonNull String token) {
        Timber.d("Update fcm token");

        Intent intent = new Intent(context, UpdateFCMTokenService.class);
        intent.putExtra(KEY_TOKEN, token);
        enqueueWork(context, UpdateFCMTokenService.class, JOB_ID, intent);
    }

    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        String newToken = intent.getStringExtra(KEY_TOKEN);
        String oldToken = getToken();
        if (TextUtils.isEmpty(newToken) || newToken.equals(oldToken)){
            //token not changed or empty from intent
            return;
        }
        sendTokenToServer(newToken);
    }


    /**
     * Returns "" when no token is saved or the saved version stamp differs, so any non-empty new
     * token then counts as changed.
     */
    private String getToken() {
        String fcmToken = SharedPreffUtils.getFCMToken();
        if (fcmToken.isEmpty()) {
            Timber.d("FCM token not found.");
            return "";
        }

        // A token stored by another app version is treated as missing.
        if (SharedPreffUtils.getAppVersion() != 12126) {
            Timber.i("App version changed.");
            return "";
        }
        return fcmToken;
    }

    private void sendTokenToServer(final String newToken) {
        String forcePushRegistration = SharedPreffUtils.getForcePushRegistration();

        // With no object graph or API client the token is neither sent nor stored, so a later call
        // will try again.
        if (App.graph() == null || App.graph().apiClient() == null)
            return;

        final ApiClient apiClient = App.graph().apiClient();

        final String parentAccountIdentifier = SharedPreffUtils.getParentEmailAddress();

        // Registration is allowed unless the flag is exactly "0" in any letter case: "" or "1"
        // give true, "0" gives false.
        boolean canRegisterPushDevice = TextUtils.isEmpty(forcePushRegistration) || !forcePushRegistration.equalsIgnoreCase("0");

        apiClient.registerPushDevice(newToken, parentAccountIdentifier, canRegisterPushDevice, (responseContainer) -> onPushRegistrationResult(responseContainer, newToken));
    }

    private void onPushRegistrationResult(final ResponseContainer<BooleanContent> responseContainer, final String newToken) {
        try {
            // getData() can throw DataRequestException, which is caught and logged below without
            // storing the token.
            boolean registrationSuccess = responseContainer.getData().getValue();
            if (registrationSuccess) {
                if (Common.DEBUG_API > 0) {
                    Timber.d("Google registration id: %s", newToken);
                }
                // The force flag is cleared only after the server confirms success.
                SharedPreffUtils.disableForcePushRegistration();
                storeToken(newToken);
            } else {
                Timber.e("push registration failed, the server didn't return success response");
            }
        } catch (DataRequestException e) {
            Timber.e(e);
        }

    }

    /**
     * Writes the version stamp before the token so that getToken's version check accepts this
     * token on later runs.
     */
    private void storeToken(String newToken) {
        // Save the app version the token was stored with.
        SharedPreffUtils.setAppVersion(12126);
        SharedPreffUtils.setFCMToken(newToken);
    }
}
