/*
 * Launches outside activities to view URLs, open or install other apps, and compose email, SMS or
 * shared text. Each entry point builds an Intent, often wrapped in a system chooser. Whenever the
 * context is not an Activity, it adds FLAG_ACTIVITY_NEW_TASK, which Android requires to start an
 * activity from such a context. openApp parses an encoded id/path parameter string; when nothing
 * can handle the deep link, it hands the id to openMarket, which starts the installed app or falls
 * back to store pages.
 */
package com.prinorix.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.prinorix.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import timber.log.Timber;

public class IntentUtils {

    public static void openUrl(@Nullable Context context, @NonNull String url) {
        if (context == null) {
            Timber.e("context is null");
            return;
        }

        // The chooser, here with an empty title, makes the user pick a handler each time instead
        // of using a remembered default.
        Intent intent = Intent.createChooser(new Intent(Intent.ACTION_VIEW, Uri.parse(url)), "");

        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        context.startActivity(intent);
    }

    public static boolean openApp(@Nullable Context context, @Nullable String url) {
        if (context == null || TextUtils.isEmpty(url)) {
            return false;
        }

        String[] items = Uri.decode(url).split("&");

        Map<String, String> map = new HashMap<>();
        for (int i = 0; i < items.length; i++) {
            String[] pair = items[i].split("=");
            if (pair.length > 1 && pair[0] != null && pair[1] != null) {
                map.put(pair[0], pair[1]);
            }
        }
        String id = map.get("id");
        String path = map.get("path");

        if (id != null && path != null) {
            String[] parts = path.split("://");

            if (parts.length == 0) {
                return false;
            }

            path = Uri.encode(path.replace(new StringBuilder(parts[0]).append("://").toString(), ""));
            path = new StringBuilder(parts[0]).append("://").append(path).toString();

            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(path));
            // An empty query result means no installed activity handles the deep link, so the
            // store route is tried instead, and its result becomes the return value.
            List<ResolveInfo> lst = context.getPackageManager().queryIntentActivities(intent, 0);

            if (lst.size() == 0) {
                return openMarket(context, id);
            } else {
                if (!(context instanceof Activity)) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                context.startActivity(intent);
            }

        } else if (id != null) {
            openMarket(context, id);
        }

        return true;
    }

    public static boolean openMarket(@Nullable Context context, @Nullable String pkgName) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(pkgName);

        if (intent == null) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(new StringBuilder("market://details?id=").append(pkgName).toString()));
            List<ResolveInfo> lst = context.getPackageManager().queryIntentActivities(intent, 0);

            if (lst.size() == 0) {
                intent.setData(Uri.parse(new StringBuilder("http://play.google.com/store/apps/details?id=").append(pkgName).toString()));

                lst = context.getPackageManager().queryIntentActivities(intent, 0);
                if (lst.size() == 0) {
                    return false;
                }
            }

            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);

        } else {

            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        }

        return true;
    }

    public static void sendEmail(@Nullable Context context, String subject, String body) {
        if (context == null) {
            Timber.w("Can't open email client because context is null");
            return;
        }

        // ACTION_SENDTO with a bare mailto: URI limits the handlers to email apps, and the
        // recipient is left for the user to fill in.
        final Intent intent = new Intent(Intent.ACTION_SENDTO);
        intent.setData(Uri.parse(new StringBuilder("mailto:").toString()));
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, body);

        Intent chooser = Intent.createChooser(intent, context.getString(R.string.email_chooser_title));
        if (!(context instanceof Activity)) {
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(chooser);
    }

    public static void sendSms(Context context, String text) {
        if (context == null) {
            Timber.w("Can't open sms client because context is null");
            return;
        }

        final Intent intent = new Intent(Intent.ACTION_SENDTO);
        // The smsto: scheme selects messaging apps, and sms_body is the conventional extra for
        // prefilled text.
        intent.setData(Uri.parse(new StringBuilder("smsto:").toString()));
        intent.putExtra("sms_body", text);

        Intent chooser = Intent.createChooser(intent, context.getString(R.string.sms_chooser_title));
        if (!(context instanceof Activity)) {
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(chooser);
    }

    public static void shareToWhatsApp(Context context, String text) {
        if (context == null) {
            Timber.w("Can't share because context is null");
            return;
        }

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        intent.setType("text/plain*");
        // Restricting the intent to one package means startActivity throws
        // ActivityNotFoundException when that app is absent. The catch below turns this into a
        // toast instead of a crash.
        intent.setPackage("com.whatsapp");

        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            DialogUtils.showShortToast(context, context.getString(R.string.whatsapp_not_installed));
        }
    }

    public static void share(Context context, String text) {
        if (context == null) {
            Timber.w("Can't share because context is null");
            return;
        }

        Intent i = new Intent(android.content.Intent.ACTION_SEND);
        i.putExtra(android.content.Intent.EXTRA_TEXT, text);
        // A wildcard type offers every share target rather than only text handlers, and the
        // chooser lets the user pick one.
        i.setType("*/*");

        Intent chooser = Intent.createChooser(i, context.getString(R.string.share_chooser_title));
        if (!(context instanceof Activity)) {
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(chooser);
    }
}
