package quaneno.mtome.com.vr_cycle_movie_360.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import quaneno.mtome.com.vr_cycle_movie_360.controller.DataApplication;

/**
 * One receiver for CONNECTIVITY_ACTION, registered while ExerciseActivity is resumed. When the
 * network is lost, a running movie download is stopped, since its read has no timeout.
 */
public class NetworkChangeReceiver extends BroadcastReceiver {

    private static final NetworkChangeReceiver INSTANCE = new NetworkChangeReceiver();

    public static NetworkChangeReceiver getInstance() {
        return INSTANCE;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        DataApplication appData = (DataApplication) context.getApplicationContext();
        if (intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false) && appData.getMainActivity() != null) {
            appData.getMainActivity().stopMovieDownload();
        }
    }
}
