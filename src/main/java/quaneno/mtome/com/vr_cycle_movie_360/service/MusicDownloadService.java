/*
 * Downloads the track named in DataApplication when the service is created, on its own thread,
 * writing it to the MusicData file for that name. Progress, dismissal of the dialog and the
 * finished notice all go to DataApplication's music activity. The serviceKill flag is shared:
 * onDestroy sets it to stop the loop, an I/O error sets it too, and when set after the loop the
 * file is deleted and the finished notice is skipped. The thread ends with stopSelf.
 */
package quaneno.mtome.com.vr_cycle_movie_360.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import quaneno.mtome.com.vr_cycle_movie_360.controller.DataApplication;
import quaneno.mtome.com.vr_cycle_movie_360.data.MusicData;

/**
 * Downloads one music track, using the name and size stored in DataApplication, into the music
 * folder. It reports progress to the music screen and stops itself when done; when stopped early
 * the partial file is deleted.
 */
public class MusicDownloadService extends Service {

    private DataApplication mAppData;
    /**
     * Shared between the service thread and the download thread; true means the download is to be
     * discarded.
     */
    private boolean serviceKill = false;

    @Override
    public void onCreate() {
        super.onCreate();
        this.mAppData = (DataApplication) getApplicationContext();
        // The download starts in onCreate, so it runs once per service instance; further start
        // requests only reach onStartCommand.
        new musicDownloadThread(mAppData.getTryMusicName(), mAppData.getTryMusicLength()).start();
    }

    @Override
    public void onDestroy() {
        // The download loop sees this flag on its next read, stops, and deletes the partial file.
        serviceKill = true;
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The service is not recreated after its process is killed, so a cut-off download is not
        // retried.
        return START_NOT_STICKY;
    }

    private class musicDownloadThread extends Thread {

        private String name;
        private long maxLength;

        public musicDownloadThread(String name, long maxLength) {
            this.name = name;
            this.maxLength = maxLength;
        }

        public void run() {
            File file = new MusicData(name, "", 0, 0, 0, 0).getFile();
            try {
                // The same server that streams the preview serves the file.
                HttpURLConnection httpConn = (HttpURLConnection) new URL("https://music.example:4000/" + name + ".mp3").openConnection();
                // A non-200 reply goes to the catch below, which deletes any file and skips the
                // finished notice.
                if (httpConn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    throw new IOException("Server replied HTTP code: " + httpConn.getResponseCode());
                }
                // Creates the music folder if missing, before the output stream opens the file.
                file.getParentFile().mkdirs();
                InputStream inputStream = httpConn.getInputStream();
                FileOutputStream outputStream = new FileOutputStream(file);
                byte[] buffer = new byte[8192];
                long allBytesRead = 0;
                int bytesRead;
                // The flag is checked before each read, so a stop takes effect after at most one
                // more buffer.
                while (!serviceKill && (bytesRead = inputStream.read(buffer)) != -1) {
                    outputStream.write(buffer, 0, bytesRead);
                    allBytesRead += bytesRead;
                    // Percent is computed in long: with maxLength 4,000,000, 40,960 bytes give
                    // 4,096,000 / 4,000,000 = 1.
                    mAppData.getMusicActivity().dialogImagePercent((int) (allBytesRead * 100 / maxLength), 100);
                }
                outputStream.close();
                inputStream.close();
            } catch (IOException e) {
                Log.e("quaneno", "musicDownloadThread e : " + e);
                // Marking the run as killed makes the steps below delete the partial file and skip
                // the finished notice.
                serviceKill = true;
            }
            if (serviceKill) {
                file.delete();
            }
            // The dialog is dismissed on every path; the finished notice is sent only when the
            // loop ran to the end of the stream.
            mAppData.getMusicActivity().dismissDownloadDialog();
            if (!serviceKill) {
                mAppData.getMusicActivity().finishedMusicDownLoad();
            }
            stopSelf();
        }
    }
}
