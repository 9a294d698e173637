/*
 * Turns the data payload of each incoming push message into saved fields in the application data
 * and a system notification that opens the login screen. onMessageReceived pulls the title, body,
 * content and link keys and hands them to send. send stores title, content and link, raises the
 * has-FCM flag, creates the channel on Android O and later, then posts the notification. The
 * notification id is fixed, so a new message replaces the one already showing.
 */
package quaneno.mtome.com.vr_cycle_movie_360.firebase;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import quaneno.mtome.com.vr_cycle_movie_360.R;
import quaneno.mtome.com.vr_cycle_movie_360.activity.LoginActivity;
import quaneno.mtome.com.vr_cycle_movie_360.controller.DataApplication;

public class FireBaseMessagingService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // Only the data map is read. Map.get gives null for a missing key, and that null is passed
        // on unchanged.
        send(remoteMessage.getData().get("title"), remoteMessage.getData().get("body"),
                remoteMessage.getData().get("content"), remoteMessage.getData().get("link"));
    }

    private void send(String title, String body, String content, String link) {

        ((DataApplication) getApplication()).saveFCM("title", title);
        ((DataApplication) getApplication()).saveFCM("content", content);
        ((DataApplication) getApplication()).saveFCM("link", link);
        ((DataApplication) getApplication()).setHasFCM(true);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist only from API 26. The builder below uses the same id string, so the two
        // literals must stay equal for notifications to post on those versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelId = "360VRFit_Cycle1_Id";
            NotificationChannel channel = new NotificationChannel(channelId, "360VRFit Cycle1 Alram",
                    NotificationManager.IMPORTANCE_HIGH);

            // 노티 채널을 생성해준다.
            notificationManager.createNotificationChannel(channel);
        }

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(getApplicationContext(), "360VRFit_Cycle1_Id");

        Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
        // CLEAR_TOP with SINGLE_TOP reuses an existing login activity and clears anything above
        // it, instead of stacking a new copy.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // The millisecond clock cut to an int gives each message its own request code, so
        // FLAG_UPDATE_CURRENT does not rewrite an earlier notification's intent.
        int requestCode = (int) System.currentTimeMillis();
        PendingIntent pendingIntent =
                PendingIntent.getActivity(getApplicationContext(), requestCode, intent,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        // The body appears only in this notification text; unlike title, content and link, it is
        // not saved. Auto-cancel removes the notification once it is tapped.
        notificationBuilder.setContentTitle(title)
                .setContentText(body)
                .setDefaults(NotificationCompat.DEFAULT_ALL)
                .setAutoCancel(true)
                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                .setSmallIcon(R.mipmap.ic_launcher)
                .setBadgeIconType(NotificationCompat.BADGE_ICON_SMALL)
                .setContentIntent(pendingIntent);


        notificationManager.notify(0, notificationBuilder.build());
    }
}
