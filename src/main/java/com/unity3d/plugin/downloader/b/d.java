package com.unity3d.plugin.downloader.b;

import android.util.Log;

import org.apache.http.HttpRequest;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.protocol.HttpContext;

/**
 * An HttpRequestInterceptor that logs the request to be executed.
 */
final class d implements HttpRequestInterceptor {

    /**
     * The owning {@link com.unity3d.plugin.downloader.b.a}, whose logging configuration is used.
     */
    final a owner;

    d(a owner) {
        this.owner = owner;
    }

    public final void process(HttpRequest req, HttpContext ctx) {
        // Read the config once so the null check and the log call use the same object.
        e cfg = owner.f;
        // Return before formatting the request when no config is set or this tag and priority
        // would not be logged.
        if (cfg == null || !Log.isLoggable(cfg.a, cfg.b)) {
            return;
        }
        // Only requests that carry a URI are logged.
        if (req instanceof HttpUriRequest) {
            Log.println(cfg.b, cfg.a, a.access$3300((HttpUriRequest) req));
        }
    }

}
