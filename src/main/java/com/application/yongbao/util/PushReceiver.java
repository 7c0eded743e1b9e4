/*
 * Turns an incoming push broadcast into a system notification whose tap opens MainActivity with
 * the pushed url as the notificationUrl extra. Title, message and url are taken from the intent's
 * extras, with the flavor name, a fixed text and an empty string as defaults. The small icon is
 * chosen from the build flavor and looked up by name at run time.
 */
package com.application.yongbao.util;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationCompat;

import com.application.yongbao.BuildConfig;
import com.application.yongbao.MainActivity;

import me.pushy.sdk.Pushy;

public class PushReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String notificationTitle = BuildConfig.FLAVOR;
        String notificationText = "No Message!";
        String notificationUrl = "";
        // Each extra replaces its default only when present, so an empty string sent as an extra
        // still replaces it.
        if (intent.getStringExtra("title") != null) {
            notificationTitle = intent.getStringExtra("title");
        }
        if (intent.getStringExtra("message") != null) {
            notificationText = intent.getStringExtra("message");
        }
        if (intent.getStringExtra("url") != null) {
            notificationUrl = intent.getStringExtra("url");
        }

        Intent mainActivityIntent = new Intent(context, MainActivity.class);
        // NEW_TASK is needed to start an activity from a receiver context, and CLEAR_TASK replaces
        // any existing task so MainActivity starts fresh with the url.
        mainActivityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        mainActivityIntent.putExtra("notificationUrl", notificationUrl);

        String smallIconName;
        // Each flavor has its own launcher icon name, which is resolved as a mipmap in the
        // application's package.
        if (BuildConfig.FLAVOR.equals("agila")) {
            smallIconName = "ic_launcher_ab";
        } else if (BuildConfig.FLAVOR.equals("cambo7")) {
            smallIconName = "ic_launcher_ca";
        } else {
            smallIconName = "ic_launcher_jy";
        }

        // Create custom notifications
        int notificationId = (int) (Math.random() * 100000);
        // The random id lies between 0 and 99999. If two pushes draw the same number, the later
        // one replaces the earlier notification and, through FLAG_UPDATE_CURRENT, its url.
        PendingIntent mainActivityPendingIntent = PendingIntent.getActivity(context, notificationId, mainActivityIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // The pending intent above uses the notification id as its request code, so each
        // notification still shown keeps its own url. The channel id is the application id.
        NotificationCompat.Builder notification = new NotificationCompat.Builder(context, BuildConfig.APPLICATION_ID)
                .setAutoCancel(true).setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setSmallIcon(context.getResources().getIdentifier(smallIconName, "mipmap", BuildConfig.APPLICATION_ID))
                .setContentTitle(notificationTitle).setContentText(notificationText)
                .setContentIntent(mainActivityPendingIntent);

        // Set notification channel
        Pushy.setNotificationChannel(notification, context);

        // Get an instance of the NotificationManager service
        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // Build the notification and display it
        mNotificationManager.notify(notificationId, notification.build());
    }
}
