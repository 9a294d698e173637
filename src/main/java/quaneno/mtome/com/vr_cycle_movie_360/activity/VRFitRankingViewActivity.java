/*
 * Loads the ranking page from the fitness web server into a full-screen WebView. The page address
 * carries the stored user id and the current language, both read from the application-wide
 * DataApplication.
 */
package quaneno.mtome.com.vr_cycle_movie_360.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.net.MalformedURLException;
import java.net.URL;

import quaneno.mtome.com.vr_cycle_movie_360.R;
import quaneno.mtome.com.vr_cycle_movie_360.controller.DataApplication;

public class VRFitRankingViewActivity extends Activity {
    private DataApplication mAppData;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_webview);
        initView();
    }

    private void initView(){
        // The Application object is cast to DataApplication, so the app must run with that class
        // registered as its application or this cast throws.
        mAppData = (DataApplication)getApplication();
        WebView web = (WebView)findViewById(R.id.wv_record_month);
        // A plain WebViewClient keeps link navigation inside this WebView rather than handing it
        // to an outside browser.
        web.setWebViewClient(new WebViewClient());
        web.getSettings().setJavaScriptEnabled(true);

        try {
            String urlString = String.format("https://www.fitness-server.example:4443/vr_cycle/MainContent/rankingList.jsp?id=%s&language=%s", mAppData.getUserData("user_id"), mAppData.getLanguage());

            // Building a URL only checks that the formatted string is well formed; if it is not,
            // the stack trace is printed and no page loads.
            URL url = new URL(urlString);
            web.loadUrl(url.toString());

        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        }
    }
