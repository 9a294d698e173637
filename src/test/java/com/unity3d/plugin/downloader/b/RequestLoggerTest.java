/*
 * Runs RequestLogger under Robolectric, whose ShadowLog records Log output by tag. The first call
 * has no configuration and must log nothing; the second sets tag, priority and loggability and
 * expects the request as one line with its header.
 */
package com.unity3d.plugin.downloader.b;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.util.Log;

import org.apache.http.client.methods.HttpGet;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class RequestLoggerTest {

    @Test
    public void logsEachRequestAsOneLineOnlyWhenConfigured() {
        RequestLogging owner = new RequestLogging();
        HttpGet request = new HttpGet("https://www.vr-fitness.example:4443/vr_cycle/download?file=ForestRide.mp4");
        request.addHeader("Range", "bytes=0-");
        // The owner has no configuration yet, so process returns before any formatting.
        new RequestLogger(owner).process(request, null);
        assertTrue(ShadowLog.getLogsForTag("Downloader").isEmpty());

        owner.configuration = new LoggingConfiguration();
        owner.configuration.tag = "Downloader";
        owner.configuration.priority = Log.INFO;
        // ShadowLog must report the tag loggable at INFO, or the isLoggable check would still stop
        // the log call.
        ShadowLog.setLoggable("Downloader", Log.INFO);
        new RequestLogger(owner).process(request, null);
        // Method, a space, the URI as given, then each header as " [Name: value]".
        assertEquals("GET https://www.vr-fitness.example:4443/vr_cycle/download?file=ForestRide.mp4 [Range: bytes=0-]",
                ShadowLog.getLogsForTag("Downloader").get(0).msg);
    }
}
