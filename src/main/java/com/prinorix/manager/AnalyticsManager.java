/*
 * Wraps the Flurry analytics SDK in static helpers, and every Flurry call except init is skipped
 * until init sets the app-wide analyticsInitialized flag. Event names are string resources
 * resolved through the App instance. Two helpers turn raw numbers (a list position, seconds
 * watched) into range labels before logging, so reports group by range. Gamification points go
 * through assignPoints, which checks configuration and login, shows a toast or a first-point
 * alert, and then updates the user's point total in UserInfoLiveData.
 */
package com.prinorix.manager;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.StringRes;

import com.prinorix.R;
import com.prinorix.app.App;
import com.prinorix.entity.CODESContentObject;
import com.prinorix.entity.UserInfo;
import com.prinorix.livedata.UserInfoLiveData;
import com.prinorix.manager.configuration.Constants;
import com.prinorix.utils.DialogUtils;
import com.prinorix.utils.Utils;
import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.Map;

public class AnalyticsManager {
    // Log an event with the User State
    public static void logEventWithUserState(@StringRes int event) {
        // The current user state goes in as the single parameter under the key "User State", the
        // same key the bucketed events below use.
        logEvent(event, "User State", UserInfoLiveData.getUserState());
    }

    // Log a simple event with named parameter that equals to parameter
    public static void logEvent(@StringRes int event, String paramName, String param) {
        // Calling Flurry before init would log into an unconfigured agent, so each forwarding
        // method returns early until the flag is set.
        if (!App.getInstance().analyticsInitialized) {
            return;
        }

        Map<String, String> eventParams = new HashMap<>();
        eventParams.put(paramName, param);
        FlurryAgent.logEvent(App.getInstance().getString(event), eventParams);
    }

    // Log event with params
    public static void logEvent(@StringRes int event, Map<String, String> eventParams) {
        if (!App.getInstance().analyticsInitialized) {
            return;
        }
        FlurryAgent.logEvent(App.getInstance().getString(event), eventParams);
    }

    // Log simple event
    public static void logEvent(@StringRes int event) {
        if (!App.getInstance().analyticsInitialized) {
            return;
        }

        FlurryAgent.logEvent(App.getInstance().getString(event));
    }

    public static void logEvent(String event) {
        if (!App.getInstance().analyticsInitialized) {
            return;
        }

        FlurryAgent.logEvent(event);
    }

    // Set user id for logged in user
    public static void setUserId(String userId) {
        if (!App.getInstance().analyticsInitialized) {
            return;
        }

        FlurryAgent.setUserId(userId);
    }

    // Enable/disable pulse
    public static void setPulseEnabled(Boolean isEnabled) {
        if (!App.getInstance().analyticsInitialized) {
            return;
        }

        FlurryAgent.setPulseEnabled(isEnabled);
    }

    /**
     * Must run before any other method here has an effect; the flag is set only after
     * FlurryAgent.init returns, so if that call throws, analytics stays off.
     */
    public static void init(Context context, String apiKey) {
        FlurryAgent.init(context, apiKey);
        App.getInstance().analyticsInitialized = true;
    }
    public static void onStartSession(Context context) {
        // getConstants is null-checked before map is called on it; a session starts only when the
        // configuration is loaded, init has run and the configuration holds an Android Flurry key,
        // which is read here rather than taken from init.
        if (ConfigurationManager.getConstants() == null) {
            return;
        }

        if (!App.getInstance().analyticsInitialized) {
            return;
        }
        ConfigurationManager.getConstants().map(Constants::getFlurryApiKeyAndroid).ifPresent(api -> FlurryAgent.onStartSession(context, api));
    }
    public static void onEndSession(Context context) {
        if (!App.getInstance().analyticsInitialized) {
            return;
        }
        FlurryAgent.onEndSession(context);
    }
    public static void onPageView() {
        if (!App.getInstance().analyticsInitialized) {
            return;
        }
        FlurryAgent.onPageView();
    }
    public static void onError(String errorId, String message, String errorClass) {
        if (!App.getInstance().analyticsInitialized) {
            return;
        }
        FlurryAgent.onError(errorId, message, errorClass);
    }

    // Log a Select Content Event with content index and user state
    public static void logSelectContentEvent(@StringRes int eventId, CODESContentObject content) {
        // Positions are grouped into labels, e.g. index 7 gives "4-10" and 25 gives "21-30"; 0 and
        // any negative index match no other branch and keep "N/A".
        String itemIndexId = "N/A";
        Integer index = content.getContentIndex();
        if (index == 0) {
            itemIndexId = "N/A";
        } else if (index == 1) {
            itemIndexId = "1";
        } else if (index == 2) {
            itemIndexId = "2";
        } else if (index == 3) {
            itemIndexId = "3";
        } else if (index >= 4 && index <= 10) {
            itemIndexId = "4-10";
        } else if (index >= 11 && index <= 20) {
            itemIndexId = "11-20";
        } else if (index >= 21 && index <= 30) {
            itemIndexId = "21-30";
        } else if (index >= 31) {
            itemIndexId = "31-Max";
        }

        HashMap<String, String> eventParams = new HashMap<>();
        eventParams.put("Index", itemIndexId);
        eventParams.put("User State", UserInfoLiveData.getUserState());
        AnalyticsManager.logEvent(eventId, eventParams);
    }

    // Log when a video was finished or was closed before the end by user
    public static void logVideoFinished(int secondsWatched, int videoRunTimeInSeconds) {
        // Same bucketing for watch time, e.g. 45 seconds gives "31-60" and 4000 gives "> 3000"; 0
        // and negative values stay "N/A".
        String timeWatchedId = "N/A";
        if (secondsWatched == 0) {
            timeWatchedId = "N/A";
        } else if (secondsWatched >= 1 && secondsWatched <= 10) {
            timeWatchedId = "1-10";
        } else if (secondsWatched >= 11 && secondsWatched <= 30) {
            timeWatchedId = "11-30";
        } else if (secondsWatched >= 31 && secondsWatched <= 60) {
            timeWatchedId = "31-60";
        } else if (secondsWatched >= 61 && secondsWatched <= 300) {
            timeWatchedId = "61-300";
        } else if (secondsWatched >= 301 && secondsWatched <= 600) {
            timeWatchedId = "301-600";
        } else if (secondsWatched >= 601 && secondsWatched <= 3000) {
            timeWatchedId = "601-3000";
        } else if (secondsWatched >= 3001) {
            timeWatchedId = "> 3000";
        }

        String completedId;
        // The video counts as completed when the time watched reaches or passes the run time, e.g.
        // run time 120 and 120 watched gives 0, so "Yes"; 119 watched gives 1, so "No".
        if (videoRunTimeInSeconds - secondsWatched <= 0) {
            completedId = "Yes";
        } else {
            completedId = "No";
        }

        HashMap<String, String> eventParams = new HashMap<>();
        eventParams.put("Time Watched in Seconds", timeWatchedId); // time watched
        eventParams.put("Completed Video", completedId); // video completed
        eventParams.put("User State", UserInfoLiveData.getUserState());
        AnalyticsManager.logEvent(R.string.event_finished_watching_video, eventParams);
    }

    // Add points based on event
    public static void addPoints(Context context, ConfigurationManager.Gamification gamification) {
        // The point value for each gamification action comes from ConfigurationManager, so the
        // amounts are changed there, not here.
        AnalyticsManager.assignPoints(context, ConfigurationManager.getGamificationPointValue(gamification));
    }

    // Remove points based on event
    public static void removePoints(Context context, ConfigurationManager.Gamification gamification) {
        // Negating the configured value lets assignPoints handle removal with the same code path.
        AnalyticsManager.assignPoints(context, -ConfigurationManager.getGamificationPointValue(gamification));
    }

    /**
     * Does not depend on the analytics flag; it needs a non-null context because that context
     * shows the toast or dialog.
     */
    private static void assignPoints(Context context, int pointValue) {
        if(context == null) return;

        // If the configuration is absent or gamification is disabled, nothing is shown and no
        // points change; logged-out users are also skipped.
        ConfigurationManager.getConstants().ifPresent(instance -> {
            if (!instance.isGamificationEnabled()) {
                return;
            }
            if (UserInfoLiveData.isLoggedIn()) {
                StringBuilder sb = new StringBuilder();
                // Builds the message from sign and magnitude, e.g. 5 gives "+ 5 points" and -3
                // gives "- 3 point".
                if (pointValue > 0) {
                    sb.append("+ ");
                } else if (pointValue < 0) {
                    sb.append("- ");
                }
                sb.append(Math.abs(pointValue));
                if (pointValue > 0) {
                    sb.append(" points");
                } else {
                    sb.append(" point");
                }

                // A zero value shows nothing and leaves the total unchanged.
                if (pointValue != 0) {
                    String message = sb.toString();

                    // Only gains show a toast; removals change the total without any message.
                    if (pointValue > 0) {
                        DialogUtils.showShortToast(context, message);
                        // Display alert when it's the first point being added to the user
                        UserInfo user = UserInfoLiveData.instance().getValue();
                        String userPoints = null;
                        if(null != user && user.getGamification().isPresent()){
                            userPoints = user.getGamification().get().getPoints();
                        }
                        // The total is read before addProfileGamePoints runs, so it is the balance
                        // before this gain; a missing user or gamification record gives null here,
                        // and parseIntValue is passed 0 as its default.
                        int currentPoints = Utils.parseIntValue(userPoints, 0);
                        // A balance of zero or less means this gain is the user's first point,
                        // which triggers the one-time notice.
                        if(currentPoints <= 0) {
                            // An alert dialog needs an Activity, so other contexts get a long
                            // toast with the same text.
                            if(context instanceof Activity) {
                                DialogUtils.showAlert((Activity) context, R.string.hey, R.string.dialog_first_point);
                            } else {
                                DialogUtils.showLongToast(context, R.string.dialog_first_point);
                            }
                        }
                    }

                    // Applied after the first-point check so that check still sees the earlier
                    // balance.
                    UserInfoLiveData.instance().addProfileGamePoints(pointValue);
                }
            }
        });
    }
}
