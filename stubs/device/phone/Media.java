// Stand-in for the phone's media store and media player: a "media" content provider that lists the
// video files on external storage with their DATA and DISPLAY_NAME, media metadata for them (duration
// and a frame of the video's own width and height, read from the MP4 file itself), and, for the
// music previews the app streams, media info computed from the MP3 the server sends.
package phone;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.file.Files;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

public final class Media {

    private static Application app;

    Media(Application application) {
        app = application;
        Robolectric.setupContentProvider(Store.class, "media");
        ShadowMediaPlayer.setMediaInfoProvider(Media::stream);
    }

    /** The media store's table of videos: every video file on external storage. */
    public static class Store extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Video.Media.DATA, MediaStore.Video.Media.DISPLAY_NAME});
            if (uri.equals(MediaStore.Video.Media.EXTERNAL_CONTENT_URI)) {
                // The public folders need not lie under the storage root here.
                addVideos(cursor, Environment.getExternalStorageDirectory());
                addVideos(cursor, Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS));
            }
            return cursor;
        }

        private static void addVideos(MatrixCursor cursor, File folder) {
            File[] files = folder.listFiles();
            if (files == null) {
                return;
            }
            for (File file : files) {
                String name = file.getName().toLowerCase();
                if (file.isDirectory()) {
                    addVideos(cursor, file);
                } else if (name.endsWith(".mp4") || name.endsWith(".mov")) {
                    index(file.getPath());
                    cursor.addRow(new Object[]{file.getPath(), file.getName()});
                }
            }
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * Reads the duration (mvhd) and the picture size (tkhd) of an MP4 file and gives them to the
     * metadata retriever, with a frame of that size at the middle, where thumbnails are taken.
     */
    static void index(String path) {
        try {
            ByteBuffer mp4 = ByteBuffer.wrap(Files.readAllBytes(new File(path).toPath()));
            int mvhd = find(mp4, "mvhd");
            int tkhd = find(mp4, "tkhd");
            if (mvhd < 0 || tkhd < 0) {
                return;
            }
            // Version and flags, then creation and modification times of 4 or 8 bytes each.
            boolean wide = mp4.get(mvhd) == 1;
            long timescale = mp4.getInt(mvhd + (wide ? 20 : 12)) & 0xFFFFFFFFL;
            long duration = wide ? mp4.getLong(mvhd + 24) : mp4.getInt(mvhd + 16) & 0xFFFFFFFFL;
            // The box ends with the width and height in 16.16 fixed point.
            int tkhdEnd = tkhd - 8 + mp4.getInt(tkhd - 8);
            int width = mp4.getInt(tkhdEnd - 8) >>> 16, height = mp4.getInt(tkhdEnd - 4) >>> 16;
            long durationMs = duration * 1000 / timescale;
            for (DataSource source : new DataSource[]{DataSource.toDataSource(path), DataSource.toDataSource(app, Uri.parse(path))}) {
                ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(durationMs));
                ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, String.valueOf(width));
                ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, String.valueOf(height));
                ShadowMediaMetadataRetriever.addFrame(source, durationMs * 1000 / 2, Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888));
            }
        } catch (IOException | RuntimeException e) {
            System.err.println("media store: cannot read " + path + ": " + e);
        }
    }

    /** Position just after the type of the first box of that type. */
    private static int find(ByteBuffer data, String type) {
        byte[] t = type.getBytes();
        for (int i = 4; i + 4 <= data.limit(); i++) {
            if (data.get(i) == t[0] && data.get(i + 1) == t[1] && data.get(i + 2) == t[2] && data.get(i + 3) == t[3]) {
                return i + 4;
            }
        }
        return -1;
    }

    private static final int[] MPEG1_LAYER3_KBPS = {0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320};

    /**
     * A stream's media info: fetched from its URL; the duration follows from the MP3's size and the
     * bit rate of its first frame.
     */
    private static ShadowMediaPlayer.MediaInfo stream(DataSource source) {
        try {
            String url = org.robolectric.util.ReflectionHelpers.getField(source, "dataSource");
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            byte[] bytes;
            try (InputStream in = connection.getInputStream()) {
                bytes = in.readAllBytes();
            }
            int start = 0;
            if (bytes.length > 10 && bytes[0] == 'I' && bytes[1] == 'D' && bytes[2] == '3') {
                start = 10 + ((bytes[6] & 0x7F) << 21 | (bytes[7] & 0x7F) << 14 | (bytes[8] & 0x7F) << 7 | (bytes[9] & 0x7F));
            }
            int kbps = MPEG1_LAYER3_KBPS[(bytes[start + 2] & 0xF0) >> 4];
            return new ShadowMediaPlayer.MediaInfo((int) ((bytes.length - start) * 8L / kbps), 0);
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }
}
