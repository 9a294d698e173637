/*
 * A foreground service with no work of its own: onCreate posts notification 1 so that the process
 * runs in the foreground. From Android O it first creates its channel, and from TIRAMISU it
 * declares the connected-device type. onBind returns null, so it can only be started, not bound.
 */
package quaneno.mtome.com.vr_cycle_movie_360.service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.os.Build;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;

import quaneno.mtome.com.vr_cycle_movie_360.R;

public class ForegroundService extends Service {

    public ForegroundService(){}

    @Override
    public void onCreate() {
        super.onCreate();

        startForegroundService();

    }

    void startForegroundService() {
        NotificationCompat.Builder mBuilder;

        // Android O and later need the channel before the builder can use its id. Older versions
        // build without one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String CHANNEL_ID = "360VRFIT_CYCLE_SERVICE_CHANNEL";
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID,"360VRFit Cycle Service Channel",
                    NotificationManager.IMPORTANCE_DEFAULT);

            ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).createNotificationChannel(channel);

            mBuilder = new NotificationCompat.Builder(this, CHANNEL_ID);
        }else{
            mBuilder = new NotificationCompat.Builder(this);
        }

        mBuilder
                .setContentText("360VRFit Cycle1 Running...")
                .setSmallIcon(R.mipmap.ic_launcher);

        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            startForeground(1, mBuilder.build());
        }else{
            startForeground(1, mBuilder.build(), ServiceInfo.FOREGROUND_SERVICE_TYPE_CONNECTED_DEVICE);
        }
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_NOT_STICKY means the system will not recreate the service after killing it, so the
        // notification goes away with it.
        return START_NOT_STICKY;
    }
}
