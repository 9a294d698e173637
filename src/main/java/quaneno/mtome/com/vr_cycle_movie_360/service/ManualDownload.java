package quaneno.mtome.com.vr_cycle_movie_360.service;

import android.content.Intent;
import android.net.Uri;

import quaneno.mtome.com.vr_cycle_movie_360.activity.ExerciseActivity;

/**
 * Gets the sensor manual PDF at the given URL to the user: the URL is handed to a viewer, which
 * downloads and shows it, so the main thread never waits on the network.
 */
public class ManualDownload {

    public ManualDownload(ExerciseActivity activity, String url) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }
}
