/*
 * Supplies device identifiers. getDeviceId prefers a value from the debug settings and otherwise
 * uses the system ANDROID_ID. getMdn reads the phone line number and falls back to DEFAULT_MDN.
 */
package com.prinorix.device;

import android.annotation.SuppressLint;
import android.content.Context;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.prinorix.app.App;
import com.prinorix.settings.DebugSettings;

public final class DeviceId {

    private static final String NULL_MDN = "null";
    private static final String DEFAULT_MDN = "";

    private DeviceId() {

    }

    @SuppressLint("HardwareIds")
    public static String getDeviceId() {
        String deviceId = DebugSettings.get().getDeviceId();
        // Any non-null debug value is returned as is, and the system ANDROID_ID is then not read.
        if(deviceId != null) {
            return deviceId;
        }
        return Settings.Secure.getString(App.getInstance().getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    @SuppressLint("HardwareIds")
    @Nullable
    public static String getMdn() {
        TelephonyManager tMgr = (TelephonyManager) App.getInstance().getSystemService(Context.TELEPHONY_SERVICE);
        String mdn;
        // Every fallback path returns DEFAULT_MDN instead of null: no telephony service, an empty
        // or null number, or the text "null" in any letter case.
        if (tMgr == null) {
            mdn = DEFAULT_MDN;
        } else {
            mdn = tMgr.getLine1Number();
            if (TextUtils.isEmpty(mdn) || mdn.equalsIgnoreCase(NULL_MDN)) {
                mdn = DEFAULT_MDN;
            }
        }
        return mdn;
    }
}
