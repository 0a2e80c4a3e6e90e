/*
 * Shows a fixed HTML page, read from the raw resource named learn, in a WebView with a banner ad
 * underneath. onCreate finds the web view, sets its link handler, loads the page, then creates the
 * banner and adds it to the layout. The lifecycle overrides pause, resume and destroy the banner
 * together with the activity.
 */
package com.alremex.exercise365;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.io.InputStream;

/**
 * Learn screen: a static HTML page on how the app is used.
 */
public class LearnActivity extends AppCompatActivity {

    public final static String TAG = LearnActivity.class.getSimpleName();

    /**
     * This activity, stored in onCreate for the ad view and the error alert.
     */
    private Context context;

    private AdView adView;

    private WebView webViewLearn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_learn);
        setTitle("Learn");

        context = this;

        // registerEvents needs the web view that captureElements finds, so this order is required.
        captureElements();
        registerEvents();
        loadData();

        // Display AdMob ads
        AdRequest.Builder builder = new AdRequest.Builder();
        AdRequest adRequest = builder.build();

        // loadAd needs the ad size and unit id set beforehand.
        adView = new AdView(context);
        adView.setAdSize(AdSize.BANNER);
        adView.setAdUnitId(Utilities.adUnitID_Banner);
        adView.loadAd(adRequest);

        // The banner is added to the placeholder after loading has started.
        LinearLayout layoutLearnAdView = (LinearLayout) findViewById(R.id.layout_learn_adview);
        layoutLearnAdView.addView(adView);
    }

    @Override
    public void onPause() {
        // The banner is paused before the activity pauses.
        if (adView != null) {
            adView.pause();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        // The banner resumes once the activity has resumed.
        super.onResume();
        if (adView != null) {
            adView.resume();
        }
    }

    @Override
    public void onDestroy() {
        // The banner is released before the activity is destroyed.
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }

    // Initialize all layout elements
    private void captureElements() {
        webViewLearn = (WebView)findViewById(R.id.webview_learn);
    }

    // Register all events
    private void registerEvents() {
        // Links in the page open in another app
        webViewLearn.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Navigation from the page is sent to another app through ACTION_VIEW, and
                // returning true cancels it inside the WebView.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                view.getContext().startActivity(intent);
                return true;
            }
        });
    }

    // Show HTML content in webview
    private void loadData() {
        try {
            String fileName = "learn";
            Resources res = getResources();
            // If the resource name cannot be resolved, the id is 0 and openRawResource throws,
            // which ends in the error alert.
            InputStream in=res.openRawResource(res.getIdentifier(fileName, "raw", getPackageName()));
            byte[] b=new byte[in.available()];
            in.read(b);
            in.close();
            // The bytes are decoded with the platform default charset.
            String htmlString = new String(b);

            // Relative image paths in the page load from the app's drawable resources.
            webViewLearn.loadDataWithBaseURL("file:///android_res/drawable/", htmlString, "text/html", "UTF-8", null);
        } catch (Exception e) {
            // Any failure shows the generic error dialog, and the page stays blank.
            Utilities.alertError(context);
        }
    }
}
