/*
 * Finds the video files of the movie folder on a worker thread and hands their paths to
 * MediaScannerConnection. The number of paths still unscanned is counted down as each scan
 * completes, and the activity's successRefreshMediaLibrary is called once the count reaches zero,
 * or at once when there is nothing to scan.
 */
package quaneno.mtome.com.vr_cycle_movie_360.db;

import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;

import java.io.File;
import java.util.ArrayList;

import quaneno.mtome.com.vr_cycle_movie_360.activity.ExerciseActivity;

/**
 * Brings the videos of the app's movie folder into the media store, then tells the activity once,
 * whether or not anything was found.
 */
public class MediaScanner {

    private final ExerciseActivity mActivity;

    private MediaScanner(ExerciseActivity activity) {
        mActivity = activity;
    }

    /**
     * The constructor is private, so instances come only from here.
     */
    public static MediaScanner newInstance(ExerciseActivity activity) {
        return new MediaScanner(activity);
    }

    /**
     * The storage root is given; the movie folder lies in Documents above Android Q, as the
     * download service saves it.
     */
    public void mediaScanning(final String storageRoot) {
        // Listing the folder and starting the scan run off the caller's thread; the activity is
        // called back from this thread or the scanner's callback thread.
        new Thread() {
            public void run() {
                File folder;
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
                    folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS), "/360VRFit_Cycle1_MOVIE/");
                } else {
                    folder = new File(storageRoot, "/360VRFit_Cycle1_MOVIE/");
                }
                ArrayList<String> paths = new ArrayList<>();
                // listFiles returns null when the folder does not exist or cannot be read, which
                // is treated as no files.
                File[] files = folder.listFiles();
                if (files != null) {
                    for (File file : files) {
                        String name = file.getName();
                        int dot = name.lastIndexOf('.');
                        // The extension includes the dot and the compare is case sensitive:
                        // "ride.mp4" gives ".mp4" and is scanned, "ride.MP4" is not, and a name
                        // with no dot gives "".
                        String extension = dot < 0 ? "" : name.substring(dot);
                        if (extension.equals(".mp4") || extension.equals(".mov") || extension.equals(".webm") || extension.equals(".wmv")) {
                            paths.add(file.getPath());
                        }
                    }
                }
                // With nothing to scan no completion callback would come, so the activity is told
                // here.
                if (paths.isEmpty()) {
                    mActivity.successRefreshMediaLibrary();
                    return;
                }
                // An array lets the anonymous listener change the count, and it is also the lock,
                // since completions may arrive on other threads.
                final int[] remaining = {paths.size()};
                MediaScannerConnection.scanFile(mActivity, paths.toArray(new String[0]), null,
                        new MediaScannerConnection.OnScanCompletedListener() {
                            @Override
                            public void onScanCompleted(String path, Uri uri) {
                                synchronized (remaining) {
                                    // One completion arrives per path; with three paths the
                                    // activity is told on the third.
                                    if (--remaining[0] == 0) {
                                        mActivity.successRefreshMediaLibrary();
                                    }
                                }
                            }
                        });
            }
        }.start();
    }
}
