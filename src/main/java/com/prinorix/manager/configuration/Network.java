/*
 * Exposes the network settings read from the configuration plist, swapping in debug values when
 * Common.DEBUG_SERVER is positive and translating platform and partner names for this device.
 * Protocol, host and port switch together on that flag, so a debug build talks to debugHost over
 * plain HTTP on port 80. The partner is picked from Build.MANUFACTURER and from whether the device
 * is a TV.
 */
package com.prinorix.manager.configuration;

import android.os.Build;

import com.prinorix.app.Common;
import com.prinorix.manager.configuration.plist.PListField;

import java.util.Locale;

public final class Network extends BaseConfigEntity {

    @PListField("protocol")
    private String protocol;
    @PListField("host")
    private String host;
    @PListField("debug_host")
    private String debugHost;
    @PListField("port")
    private String port;
    @PListField("platform")
    private String platform;
    @PListField("partner")
    private String partner;
    @PListField("websocket_url")
    private String webSocketUrl;
    @PListField("uniques_in_header")
    private Boolean uniquesInHeader;

    public String getProtocol() {
        return Common.DEBUG_SERVER > 0 ? "http://" : protocol;
    }

    public String getHost() {
        return Common.DEBUG_SERVER > 0 ? debugHost : host;
    }

    public String getPort() {
        return Common.DEBUG_SERVER > 0 ? "80" : port;
    }

    public String getPlatform() {
        // platform must be loaded, since equalsIgnoreCase is called on it; the plist's iOS-style
        // names map to Android ones, e.g. "tvOS" gives "androidtv", and any other value is
        // returned unchanged.
        if (platform.equalsIgnoreCase("ios")) {
            return "android";
        } else if (platform.equalsIgnoreCase("tvos")) {
            return "androidtv";
        }
        return platform;
    }

    public String getPartner() {
        // Partner is derived from the device manufacturer
        if ("Android".length() > 0) {
            // The first matching branch wins: a manufacturer containing "sony" gives "sonytv" on a
            // TV and "sony" otherwise, while Huawei, TCL and Skyworth (or "swtv") only count on a
            // TV; e.g. a Huawei phone falls through to "android".
            if (Build.MANUFACTURER.toLowerCase().contains("sony") && Common.isTV()) {
                return "sonytv";
            } else if (Build.MANUFACTURER.toLowerCase().contains("sony") && !Common.isTV()) {
                return "sony";
            } else if (Build.MANUFACTURER.toLowerCase(Locale.ROOT).contains("kurio")) {
                return "kurio";
            } else if (Build.MANUFACTURER.toLowerCase(Locale.ROOT).contains("hisense")) {
                return "hisense";
            } else if (Build.MANUFACTURER.toLowerCase(Locale.ROOT).contains("huawei") && Common.isTV()){
                return "huawei";
            } else if (Build.MANUFACTURER.toLowerCase().contains("tcl") && Common.isTV()){
                return "tcl";
            } else if ((Build.MANUFACTURER.toLowerCase().contains("skyworth") || Build.MANUFACTURER.toLowerCase().contains("swtv")) && Common.isTV()) {
                return "skyworth";
            } else
                return "Android".toLowerCase();
        }

        return partner.equalsIgnoreCase("apple") ? "android" : partner;
    }

    public String getWebSocketUrl() {
        return webSocketUrl;
    }

    public Boolean getUniquesInHeader() {
        return uniquesInHeader;
    }
}
