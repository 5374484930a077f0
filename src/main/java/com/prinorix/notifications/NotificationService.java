/*
 * Receives Firebase Cloud Messaging callbacks: a refreshed token is passed to
 * UpdateFCMTokenService, and each incoming message becomes one system notification. handleMessage
 * reads title and body from the notification payload and subtitle, thumbnail, message and redirect
 * from the data map, turning every missing value into an empty string. createNotification then
 * picks fallback texts, may download the thumbnail, and attaches an intent that opens
 * SplashActivity with the redirect as its data. Every notification uses the same NOTIFICATION_ID,
 * so each new one replaces the one before it.
 */
package com.prinorix.notifications;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.prinorix.R;
import com.prinorix.manager.ConfigurationManager;
import com.prinorix.manager.configuration.Theme;
import com.prinorix.manager.routing.RoutingManager;
import com.prinorix.ui.SplashActivity;
import com.prinorix.utils.notifications.NotificationUtils;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import java8.util.Optional;

import timber.log.Timber;

public class NotificationService extends FirebaseMessagingService {

    /**
     * Posting under one fixed id means only the latest message stays visible.
     */
    public static final int NOTIFICATION_ID = 1;

    /**
     * Empty strings stand for absent fields, so later checks use TextUtils.isEmpty rather than
     * null tests.
     */
    public static final String EMPTY_VALUE = "";
    public static final String KEY_MESSAGE = "message";
    public static final String KEY_REDIRECT = "redirect";
    public static final String KEY_SUBTITLE = "subtitle";
    public static final String KEY_THUMBNAIL_URL = "thumbnail_url";


    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        // The token is only handed off here; the job decides whether it differs from the stored
        // one and needs sending.
        UpdateFCMTokenService.start(NotificationService.this, token);
    }


    /**
     * Called when message is received.
     *
     * @param message Object representing the message received from Firebase Messaging.
     */
    @Override
    public void onMessageReceived(RemoteMessage message) {
        super.onMessageReceived(message);

        Timber.d("new FCM message received");
        if (message != null) {
            handleMessage(message);
        }
    }


    /**
     * Handles a RemoteMessage for notification.
     *
     * @param message Object representing the message received from Firebase Messaging.
     */
    private void handleMessage(RemoteMessage message) {
        Timber.d("From: %s", message.getFrom());

        Optional<RemoteMessage> optionalMessage = Optional.ofNullable(message);

        // Each chain yields EMPTY_VALUE when the notification payload, the data map or the key is
        // missing, because map() on a null result gives an empty Optional.
        String title = optionalMessage
                .map(RemoteMessage::getNotification)
                .map(RemoteMessage.Notification::getTitle)
                .orElse(EMPTY_VALUE);

        String body = optionalMessage
                .map(RemoteMessage::getNotification)
                .map(RemoteMessage.Notification::getBody)
                .orElse(EMPTY_VALUE);

        String subtitle = optionalMessage
                .map(RemoteMessage::getData)
                .map(stringStringMap -> stringStringMap.get(KEY_SUBTITLE))
                .orElse(EMPTY_VALUE);

        String thumbnailUrl = optionalMessage
                .map(RemoteMessage::getData)
                .map(stringStringMap -> stringStringMap.get(KEY_THUMBNAIL_URL))
                .orElse(EMPTY_VALUE);

        String messageText = optionalMessage
                .map(RemoteMessage::getData)
                .map(stringStringMap -> stringStringMap.get(KEY_MESSAGE))
                .orElse(EMPTY_VALUE);

        String redirect = optionalMessage
                .map(RemoteMessage::getData)
                .map(stringStringMap -> stringStringMap.get(KEY_REDIRECT))
                .orElse(EMPTY_VALUE);

        Timber.d("Message notification title %s", title);
        Timber.d("Message notification body %s", body);
        Timber.d("Message notification subtitle %s", subtitle);
        Timber.d("Message notification thumbnail %s", thumbnailUrl);
        Timber.d("Message notification redirect %s", redirect);
        Timber.d("Message notification message %s", messageText);

        // The values are passed in an order different from the order they were read, matching
        // createNotification's parameter list.
        createNotification(messageText, redirect, title, subtitle, body, thumbnailUrl);
    }


    private void createNotification(String messageText, String redirect, String title, String subtitle, String body, String thumbnailUrl) {

        final NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Without a NotificationManager the message is dropped without any notification.
        if (notificationManager == null)
            return;

        // Notification channels exist only from API 26, so the channel check is skipped on older
        // systems.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            NotificationUtils.checkNotificationChannel(this);
        }

        Intent intent = new Intent(NotificationService.this, SplashActivity.class);
        // An empty redirect is replaced by an encoded "noredirect" navigation link, so the intent
        // always carries a data URI.
        intent.setData(Uri.parse(TextUtils.isEmpty(redirect) ?
                URLEncoder.encode(RoutingManager.generateNavLink("noredirect")) : redirect));

        // Request code 0 with FLAG_UPDATE_CURRENT means a matching pending intent is reused and
        // its extras replaced instead of a new one being added.
        PendingIntent pendingIntent = PendingIntent.getActivity(
                this, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        final int notificationColor = ConfigurationManager.getTheme()
                .map(Theme::getAppColor)
                .orElse(Color.BLACK);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "com.itn.wash")
                .setColor(notificationColor)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(TextUtils.isEmpty(subtitle)
                        ? (TextUtils.isEmpty(body) ? ConfigurationManager.getName() : body)
                        : (TextUtils.isEmpty(body) ? subtitle : subtitle + " - " + body)))
                .setAutoCancel(true);

        // The large icon is set only when a thumbnail URL is present and its image decodes;
        // otherwise the app icon is used as the small icon.
        if (!TextUtils.isEmpty(thumbnailUrl)) {
            Bitmap image = getBitmapFromURL(thumbnailUrl);
            if (image != null) {
                builder.setLargeIcon(image);
                // The silhouette small icon is used only together with a large image.
                builder.setSmallIcon(R.drawable.silhouette_icon);
            } else {
                builder.setSmallIcon(R.drawable.app_icon);
            }
        } else {
            builder.setSmallIcon(R.drawable.app_icon);
        }

        // An empty title falls back to the data "message" value, which can itself be empty.
        if (!TextUtils.isEmpty(title)) {
            builder.setContentTitle(title);
        } else {
            builder.setContentTitle(messageText);
        }

        if (!TextUtils.isEmpty(subtitle)) {
            if (!TextUtils.isEmpty(body)) {
                builder.setContentText(subtitle + " - " + body);
            } else {
                builder.setContentText(subtitle);
            }
        } else {
            if (!TextUtils.isEmpty(body)) {
                builder.setContentText(body);
            } else {
                builder.setContentText(ConfigurationManager.getName());
            }
        }
        builder.setContentIntent(pendingIntent);


        notificationManager.notify(NOTIFICATION_ID, builder.build());
    }


    /**
     * Downloads on the calling thread and returns null on any IOException, including a malformed
     * URL; BitmapFactory.decodeStream also returns null for data it cannot decode.
     */
    private static Bitmap getBitmapFromURL(String strURL) {
        try {
            URL url = new URL(strURL);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            return BitmapFactory.decodeStream(input);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
