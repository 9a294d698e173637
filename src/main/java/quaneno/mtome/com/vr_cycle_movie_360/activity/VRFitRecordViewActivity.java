/*
 * Shows one of three web pages in a full-screen WebView, chosen by the "WHAT" intent extra.
 * "point" loads the points page with the current language, "record" adds the user id for the
 * record page, and "buy" loads a shop site with the back button hidden. The on-screen back button
 * and the system back key share onBackPressed, which steps back through the WebView history before
 * closing the screen.
 */
package quaneno.mtome.com.vr_cycle_movie_360.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import java.net.URL;

import quaneno.mtome.com.vr_cycle_movie_360.R;
import quaneno.mtome.com.vr_cycle_movie_360.controller.DataApplication;

public class VRFitRecordViewActivity extends Activity {
    private DataApplication mAppData;
    /**
     * Kept as a field so onBackPressed can query and walk this WebView's history.
     */
    private WebView web;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_webview);
        initView();
    }

    private void initView(){
        mAppData = (DataApplication)getApplication();
        web = (WebView)findViewById(R.id.wv_record_month);
        web.setWebViewClient(new WebViewClient());

        ImageView ibtn_web_back = (ImageView)findViewById(R.id.ibtn_web_back);
        ibtn_web_back.setVisibility(View.VISIBLE);
        ibtn_web_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Routes through the overridden onBackPressed below, so the button walks WebView
                // history first, just like the system back key.
                onBackPressed();
            }
        });

        web.getSettings().setJavaScriptEnabled(true);

        try{
            // A missing extra leaves value null, and the equals call below then throws; the empty
            // catch swallows that, so the screen stays blank, as it does for any value not matched
            // below.
            String value = getIntent().getStringExtra("WHAT");

            if(value.equals("point")){

                String urlString = String.format("https://www.fitness-server.example:6443/setting/MainContent/exrecise_get_point.jsp?language=%s",
                        mAppData.getLanguage());

                URL url = new URL(urlString);
                web.loadUrl(url.toString());

            } else if(value.equals("record")) {
                String urlString = String.format("https://www.fitness-server.example:6443/setting/MainContent/webView.jsp?id=%s&language=%s",
                        mAppData.getUserData("user_id"), mAppData.getLanguage());

                URL url = new URL(urlString);
                web.loadUrl(url.toString());
            } else if(value.equals("buy")) {
                // INVISIBLE hides the button but keeps its layout space; the system back key still
                // navigates.
                ibtn_web_back.setVisibility(View.INVISIBLE);
                String urlString = "http://shop-server.example/";

                web.loadUrl(urlString);
            }
        }catch(Exception e){}
    }

    /**
     * Each back press goes back one page while the WebView has history; only at its first page
     * does the default behaviour finish the activity.
     */
    @Override
    public void onBackPressed() {
        if (web.canGoBack()) {
            web.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
