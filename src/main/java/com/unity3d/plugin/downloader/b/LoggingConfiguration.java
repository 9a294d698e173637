package com.unity3d.plugin.downloader.b;

/**
 * Encapsulates the log configuration of an {@link com.unity3d.plugin.downloader.b.RequestLogging}.
 */
final class LoggingConfiguration {

    /**
     * The {@link android.util.Log#println} priority.
     */
    int priority;

    /**
     * The {@link android.util.Log#println} tag.
     */
    String tag;
}
