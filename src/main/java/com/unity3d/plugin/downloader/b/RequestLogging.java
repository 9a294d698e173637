package com.unity3d.plugin.downloader.b;

import org.apache.http.Header;
import org.apache.http.client.methods.HttpUriRequest;

/**
 * Owner of the request logger {@link com.unity3d.plugin.downloader.b.RequestLogger}: holds its
 * logging configuration and renders a request as one loggable line.
 */
final class RequestLogging {

    /**
     * The logging configuration; null means requests are not logged.
     */
    volatile LoggingConfiguration configuration;

    /**
     * Renders the request as "METHOD URI" followed by each header as " [Name: value]".
     */
    static String toLogLine(HttpUriRequest request) {
        StringBuilder line = new StringBuilder();
        line.append(request.getMethod()).append(' ').append(request.getURI());
        for (Header header : request.getAllHeaders()) {
            line.append(" [").append(header.getName()).append(": ").append(header.getValue()).append(']');
        }
        return line.toString();
    }
}
