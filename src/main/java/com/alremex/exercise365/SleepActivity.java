/*
 * Shows a static "sleep" HTML page in a WebView and lets the user play one of five looping
 * white-noise tracks, each started by its own button. Every button first calls stopAll, so the new
 * track replaces whatever is playing, and onDestroy calls stopAll again so no track keeps playing
 * after the activity is destroyed. The player fields are the only shared state between the
 * buttons. A banner ad is appended to a layout container and follows the activity lifecycle.
 */
package com.alremex.exercise365;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.media.MediaPlayer;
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

public class SleepActivity extends AppCompatActivity {

    public final static String TAG = SleepActivity.class.getSimpleName();

    private Context context;

    private AdView adView;

    private WebView webViewSleep;
    private Button buttonWhiteNoise1;
    private Button buttonWhiteNoise2;
    private Button buttonWhiteNoise3;
    private Button buttonWhiteNoise4;
    private Button buttonWhiteNoise5;

    /**
     * At most one of these is playing after any button press, because each press stops the playing
     * ones first.
     */
    private MediaPlayer player_WhiteNoise1;
    private MediaPlayer player_WhiteNoise2;
    private MediaPlayer player_WhiteNoise3;
    private MediaPlayer player_WhiteNoise4;
    private MediaPlayer player_WhiteNoise5;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sleep);
        setTitle("Sleep");

        context = this;

        captureElements();
        registerEvents();
        // loadData uses webViewSleep, so captureElements must run before it.
        loadData();

        // Display AdMob ads
        AdRequest.Builder builder = new AdRequest.Builder();
        AdRequest adRequest = builder.build();

        adView = new AdView(context);
        adView.setAdSize(AdSize.BANNER);
        adView.setAdUnitId(Utilities.adUnitID_Banner);
        adView.loadAd(adRequest);

        // The banner is built in code and appended to this container; the lifecycle methods below
        // forward pause, resume and destroy to it.
        LinearLayout layoutSleepAdView = (LinearLayout) findViewById(R.id.layout_sleep_adview);
        layoutSleepAdView.addView(adView);
    }

    @Override
    public void onPause() {
        if (adView != null) {
            adView.pause();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adView != null) {
            adView.resume();
        }
    }

    @Override
    public void onDestroy() {
        // Releases the looping track so it does not keep playing after the activity is destroyed.
        stopAll();
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }

    // Initialize all layout elements
    private void captureElements() {
        webViewSleep = (WebView)findViewById(R.id.webview_sleep);
        buttonWhiteNoise1 = (Button)findViewById(R.id.button_sleep_white_noise_1);
        buttonWhiteNoise2 = (Button)findViewById(R.id.button_sleep_white_noise_2);
        buttonWhiteNoise3 = (Button)findViewById(R.id.button_sleep_white_noise_3);
        buttonWhiteNoise4 = (Button)findViewById(R.id.button_sleep_white_noise_4);
        buttonWhiteNoise5 = (Button)findViewById(R.id.button_sleep_white_noise_5);
    }

    // Register all events
    private void registerEvents() {
        // WebView button click event
        webViewSleep.setWebViewClient(new WebViewClient() {
            // Link clicks in the page open through a system ACTION_VIEW intent; returning true
            // stops the WebView from loading them itself.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                view.getContext().startActivity(intent);
                return true;
            }
        });

        // Play white noise 1
        buttonWhiteNoise1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stopping first means any press, even on the button whose track is playing,
                // restarts playback from the beginning with only that track.
                stopAll();
                // create returns a player already prepared from the raw resource, so start can
                // follow directly.
                player_WhiteNoise1 = MediaPlayer.create(context, R.raw.white_noise_1);
                // Looping keeps the track going until another button or onDestroy calls stopAll.
                player_WhiteNoise1.setLooping(true);
                player_WhiteNoise1.start();
            }
        });

        // Play white noise 2
        buttonWhiteNoise2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stopAll();
                player_WhiteNoise2 = MediaPlayer.create(context, R.raw.white_noise_2);
                player_WhiteNoise2.setLooping(true);
                player_WhiteNoise2.start();
            }
        });

        // Play white noise 3
        buttonWhiteNoise3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stopAll();
                player_WhiteNoise3 = MediaPlayer.create(context, R.raw.white_noise_3);
                player_WhiteNoise3.setLooping(true);
                player_WhiteNoise3.start();
            }
        });

        // Play white noise 4
        buttonWhiteNoise4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stopAll();
                player_WhiteNoise4 = MediaPlayer.create(context, R.raw.white_noise_4);
                player_WhiteNoise4.setLooping(true);
                player_WhiteNoise4.start();
            }
        });

        // Play white noise 5
        buttonWhiteNoise5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stopAll();
                player_WhiteNoise5 = MediaPlayer.create(context, R.raw.white_noise_5);
                player_WhiteNoise5.setLooping(true);
                player_WhiteNoise5.start();
            }
        });
    }

    // Show HTML content in webview
    private void loadData() {
        try {
            // Read the html content
            String fileName = "sleep";
            Resources res = getResources();
            // The page is looked up by name at run time. If it cannot be found or read, the
            // exception reaches the catch and shows the error alert.
            InputStream in=res.openRawResource(res.getIdentifier(fileName, "raw", getPackageName()));
            byte[] b=new byte[in.available()];
            in.read(b);
            in.close();
            // The bytes are decoded with the platform default charset.
            String htmlString = new String(b);

            // Show sleep content in the webview
            webViewSleep.loadDataWithBaseURL("file:///android_res/drawable/", htmlString, "text/html", "UTF-8", null);
        } catch (Exception e) {
            Utilities.alertError(context);
        }
    }

    // Stop white noise sound
    private void stopAll() {
        // Only players that are playing are stopped, released and cleared. A null field means that
        // track has been released.
        if (player_WhiteNoise1 != null && player_WhiteNoise1.isPlaying()) {
            player_WhiteNoise1.stop();
            player_WhiteNoise1.release();
            player_WhiteNoise1 = null;
        }
        if (player_WhiteNoise2 != null && player_WhiteNoise2.isPlaying()) {
            player_WhiteNoise2.stop();
            player_WhiteNoise2.release();
            player_WhiteNoise2 = null;
        }
        if (player_WhiteNoise3 != null && player_WhiteNoise3.isPlaying()) {
            player_WhiteNoise3.stop();
            player_WhiteNoise3.release();
            player_WhiteNoise3 = null;
        }
        if (player_WhiteNoise4 != null && player_WhiteNoise4.isPlaying()) {
            player_WhiteNoise4.stop();
            player_WhiteNoise4.release();
            player_WhiteNoise4 = null;
        }
        if (player_WhiteNoise5 != null && player_WhiteNoise5.isPlaying()) {
            player_WhiteNoise5.stop();
            player_WhiteNoise5.release();
            player_WhiteNoise5 = null;
        }
    }
}
