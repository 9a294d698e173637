/*
 * Logs outgoing HTTP requests through android.util.Log, reading the owner's configuration afresh
 * on each call so logging can be turned on or off without replacing the interceptor.
 */
package com.unity3d.plugin.downloader.b;

import android.util.Log;

import org.apache.http.HttpRequest;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.protocol.HttpContext;

/**
 * An HttpRequestInterceptor that logs the request to be executed.
 */
final class RequestLogger implements HttpRequestInterceptor {

    /**
     * The owning {@link com.unity3d.plugin.downloader.b.RequestLogging}, whose logging
     * configuration is used.
     */
    final RequestLogging owner;

    RequestLogger(RequestLogging owner) {
        this.owner = owner;
    }

    public final void process(HttpRequest req, HttpContext ctx) {
        LoggingConfiguration cfg = owner.configuration;
        // A null configuration disables logging; isLoggable also avoids building the log line when
        // this tag and priority are filtered out.
        if (cfg == null || !Log.isLoggable(cfg.tag, cfg.priority)) {
            return;
        }
        // Other request types are ignored.
        if (req instanceof HttpUriRequest) {
            Log.println(cfg.priority, cfg.tag, RequestLogging.toLogLine((HttpUriRequest) req));
        }
    }

}
