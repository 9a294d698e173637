// Stand-in for the WebView renderer: when the app loads a URL, the page is fetched (from the server
// replacement) and the WebViewClient's page-finished callback is called; the page's text is kept so
// a run can read what the page shows.
package phone;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.WeakHashMap;

public final class Web {

    private final Map<WebView, String> loaded = new WeakHashMap<>();
    private static final Map<WebView, String> text = new WeakHashMap<>();

    /** The text of the page a WebView shows, or null before one has loaded. */
    public static String text(WebView view) {
        return text.get(view);
    }

    /** Fetches a page and gives the text it shows. */
    static String fetch(String url) throws java.io.IOException {
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8).replaceAll("<[^>]*>", " ").replaceAll("\\s+", " ").trim();
        }
    }

    boolean tick(Activity activity) {
        return activity != null && tick(activity.getWindow().getDecorView());
    }

    private boolean tick(View view) {
        boolean acted = false;
        if (view instanceof WebView) {
            WebView web = (WebView) view;
            String url = shadowOf(web).getLastLoadedUrl();
            if (url != null && !url.equals(loaded.get(web))) {
                loaded.put(web, url);
                try {
                    text.put(web, fetch(url));
                    if (shadowOf(web).getWebViewClient() != null) {
                        shadowOf(web).getWebViewClient().onPageFinished(web, url);
                    }
                } catch (Exception e) {
                    text.put(web, "(page not loaded: " + e + ")");
                }
                acted = true;
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                acted |= tick(((ViewGroup) view).getChildAt(i));
            }
        }
        return acted;
    }
}
