// Stand-in for the media scanner (part of the media store stand-in, see Media): registered as a
// Robolectric shadow in robolectric.properties; it indexes each file and reports each scan completed.
package phone;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;

import java.io.File;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(MediaScannerConnection.class)
public class MediaScannerShadow {

    @Implementation
    protected static void scanFile(Context context, String[] paths, String[] mimeTypes, MediaScannerConnection.OnScanCompletedListener callback) {
        for (String path : paths) {
            Media.index(path);
            if (callback != null) {
                callback.onScanCompleted(path, Uri.fromFile(new File(path)));
            }
        }
    }
}
