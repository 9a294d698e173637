package com.unity3d.plugin.downloader.b;

/**
 * Encapsulates the log configuration of an {@link com.unity3d.plugin.downloader.b.a}.
 */
final class e {

    /**
     * The {@link android.util.Log#println} priority.
     */
    int b;

    /**
     * The {@link android.util.Log#println} tag.
     */
    String a;
}
