/*
 * Shows a fixed HTML page, read from the raw resource named drink, in a WebView with a banner ad
 * below it, plus a button that starts CalculatorActivity. onCreate finds the views, installs the
 * link handler and the button listener, loads the page, and finally builds and adds the banner.
 * The pause, resume and destroy overrides forward the activity's lifecycle to the banner.
 */
package com.alremex.exercise365;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.io.InputStream;

/**
 * Drink screen: a static HTML page on drinking water, and a button into the calculator, which
 * works out the daily water range.
 */
public class DrinkActivity extends AppCompatActivity {

    public final static String TAG = DrinkActivity.class.getSimpleName();

    /**
     * Assigned in onCreate; the calculator intent, the ad view and the error alert all use it as
     * their Context.
     */
    private Context context;

    private AdView adView;

    private WebView webViewDrink;
    private Button buttonCalculator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_drink);
        setTitle("Drink");

        context = this;

        // registerEvents uses the web view and button that captureElements finds, so it must run
        // second or it throws a NullPointerException.
        captureElements();
        registerEvents();
        loadData();

        // Display AdMob ads
        AdRequest.Builder builder = new AdRequest.Builder();
        AdRequest adRequest = builder.build();

        // The ad size and unit id have to be set before loadAd, as the ad library requires.
        adView = new AdView(context);
        adView.setAdSize(AdSize.BANNER);
        adView.setAdUnitId(Utilities.adUnitID_Banner);
        adView.loadAd(adRequest);

        // The banner is appended to the placeholder layout; it shows once an ad has loaded.
        LinearLayout layoutDrinkAdView = (LinearLayout) findViewById(R.id.layout_drink_adview);
        layoutDrinkAdView.addView(adView);
    }

    @Override
    public void onPause() {
        // The banner pauses before the activity does.
        if (adView != null) {
            adView.pause();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        // The banner resumes after the activity is running again.
        super.onResume();
        if (adView != null) {
            adView.resume();
        }
    }

    @Override
    public void onDestroy() {
        // The banner is destroyed before the activity's own teardown.
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }

    // Initialize all layout elements
    private void captureElements() {
        webViewDrink = (WebView)findViewById(R.id.webview_drink);
        buttonCalculator = (Button)findViewById(R.id.button_drink_calculator);
    }

    // Register all events
    private void registerEvents() {
        // Links in the page open in another app
        webViewDrink.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Links in the page are handed to another app through ACTION_VIEW; returning true
                // tells the WebView not to load them itself.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                view.getContext().startActivity(intent);
                return true;
            }
        });

        // Open the calculator
        buttonCalculator.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An explicit intent, so the calculator always opens inside this app.
                Intent intent = new Intent(context, CalculatorActivity.class);
                startActivity(intent);
            }
        });
    }

    // Show HTML content in webview
    private void loadData() {
        try {
            String fileName = "drink";
            Resources res = getResources();
            // The raw resource is looked up by name at run time; if the name is unknown, the id is
            // 0 and openRawResource throws, which leads to the error alert.
            InputStream in=res.openRawResource(res.getIdentifier(fileName, "raw", getPackageName()));
            byte[] b=new byte[in.available()];
            in.read(b);
            in.close();
            // The bytes are decoded with the platform default charset.
            String htmlString = new String(b);

            // Relative image paths in the HTML resolve against the app's drawable resources
            // through this base URL.
            webViewDrink.loadDataWithBaseURL("file:///android_res/drawable/", htmlString, "text/html", "UTF-8", null);
        } catch (Exception e) {
            // On any exception the generic error dialog is shown, and the web view stays empty.
            Utilities.alertError(context);
        }
    }
}
