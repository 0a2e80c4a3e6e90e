/*
 * Shows a breathing exercise as an HTML page from the app's raw resources in a WebView, with a
 * banner ad below it and a settings dialog for breath color and breath length. onCreate finds the
 * views, attaches the listeners, reads both settings from user preferences and calls loadData for
 * the "breathe" page. loadData reads the raw file named by the shared fileName field, puts the
 * current BreathColor and BreathLength values into the HTML's placeholder markers and loads the
 * result. The dialog's spinners save the settings, while its Close link and the Practice button
 * switch fileName to "breathe_placeholder" and reload the page.
 */
package com.alremex.exercise365;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;

public class BreatheActivity extends AppCompatActivity {

    // Tag for logging
    public final static String                 TAG               = BreatheActivity.class.getSimpleName();

    // UI Elements
    private Context       context;
    private AdView        adView;
    private Button        buttonSettings;
    private Button        buttonPractice;
    private WebView       webViewBreathe;

    // HTML
    private String        fileName;
    /**
     * One of the five color names offered by the settings spinner, saved under
     * "String_BreathColor" and defaulting to "Green"; loadData turns it into HTML through
     * Utilities.getThemeColorForHtml.
     */
    private String        BreathColor;
    /**
     * One of the five length names, saved under "String_BreathLength" and defaulting to "Normal";
     * loadData turns it into a number string through getBreathLengthForHtml.
     */
    private String        BreathLength;

    //--------------------------------------------------------------------------------
    //  onCreate
    //--------------------------------------------------------------------------------
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_breathe);

        setTitle("Breathe");
        // Set before the other setup steps, because the preference reads, the dialog and the error
        // alert all use this context.
        context = this;

        // UI Elements
        captureElements();
        // Must run after captureElements, since it attaches listeners to the views found there.
        registerEvents();

        // Preferences
        BreathColor  = Utilities.getUserPreference_String(context, "String_BreathColor", "Green");
        BreathLength = Utilities.getUserPreference_String(context, "String_BreathLength", "Normal");

        // WebView
        webViewBreathe.getSettings().setJavaScriptEnabled(true);
        // Cached resources are used whenever they are present, even if they have expired, and the
        // network is used only when nothing is cached.
        webViewBreathe.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        fileName = "breathe";
        // Runs after both preferences and fileName are set, because loadData reads all three
        // fields.
        loadData();

        // Keep Screen ON
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Banner Ad
        AdRequest.Builder builder = new AdRequest.Builder();
        AdRequest adRequest = builder.build();
        // The ad view is built in code and added to the layout_breathe_adview container rather
        // than declared in the layout.
        adView = new AdView(context);
        adView.setAdSize(AdSize.BANNER);
        adView.setAdUnitId(Utilities.adUnitID_Banner);
        adView.loadAd(adRequest);
        LinearLayout layoutBreatheAdView = (LinearLayout) findViewById(R.id.layout_breathe_adview);
        layoutBreatheAdView.addView(adView);
    }

    //--------------------------------------------------------------------------------
    //  Ads Handling
    //--------------------------------------------------------------------------------
    @Override
    public void onPause(){
        // adView is assigned only near the end of onCreate, so the ad lifecycle calls here and
        // below are guarded against it being null.
        if (adView != null){
            adView.pause();
        }
        super.onPause();
    }

    @Override
    public void onResume(){
        super.onResume();
        if (adView != null){
            adView.resume();
        }
    }

    @Override
    public void onDestroy(){
        if (adView != null){
            adView.destroy();
        }
        super.onDestroy();
    }

    //--------------------------------------------------------------------------------
    //  UI Elements
    //--------------------------------------------------------------------------------
    private void captureElements() {
        webViewBreathe            = (WebView) findViewById(R.id.webview_breathe);
        buttonSettings = (Button) findViewById(R.id.button_breathe_settings);
        buttonPractice = (Button) findViewById(R.id.button_breathe_practice);
    }

    private void registerEvents() {

        // Open links in browser rather than in the WebView
        webViewBreathe.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
                // Every link the page navigates to is passed to an external ACTION_VIEW handler,
                // and returning true stops the WebView from loading it.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                view.getContext().startActivity(intent);
                return true;
            }
        });

        // Open Settings dialog when clicking the Settings button
        buttonSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {

                // A new dialog and new spinners are created on each click, so each opening starts
                // from the current field values.
                final Dialog dialog = new Dialog(context);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.dialog_breathe_settings);
                // Only outside touches are blocked; the back key can still cancel the dialog, and
                // that path skips the reload done by the Close link.
                dialog.setCanceledOnTouchOutside(false);

                // Breath Color Spinner
                final ArrayList<String> myList_BreathColor = new ArrayList<>(Arrays.asList("Blue",
                        "Orange", "Green", "Red", "Purple"));
                final ArrayAdapter<String> arrayAdapter_BreathColor =
                        new ArrayAdapter<>(context ,android.R.layout.simple_spinner_dropdown_item,
                                myList_BreathColor);
                final Spinner spinner_BreathColor = (Spinner) dialog.findViewById(
                        R.id.spinner_breathe_breath_color);
                spinner_BreathColor.setAdapter(arrayAdapter_BreathColor);
                // Selects the saved value; the stored string must exactly match a list entry for
                // getPosition to find it.
                spinner_BreathColor.setSelection(arrayAdapter_BreathColor
                        .getPosition(BreathColor));

                spinner_BreathColor.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(final AdapterView<?> parentView, final View selectedItemView,
                                               final int position, final long id) {
                        // A color change is saved and the current page is reloaded at once, so the
                        // new color shows right away.
                        BreathColor = (String) spinner_BreathColor.getSelectedItem();
                        Utilities.setUserPreference_String(context, "String_BreathColor", BreathColor);
                        loadData();
                    }
                    @Override
                    public void onNothingSelected(final AdapterView<?> parentView) {
                    }
                });

                // Breath Length Spinner
                final ArrayList<String> myList_BreathLength = new ArrayList<>(Arrays.asList("Shortest",
                        "Shorter", "Normal", "Longer", "Longest"));
                final ArrayAdapter<String> arrayAdapter_BreathLength =
                        new ArrayAdapter<>(context ,android.R.layout.simple_spinner_dropdown_item,
                                myList_BreathLength);
                final Spinner spinner_BreathLength = (Spinner) dialog.findViewById(
                        R.id.spinner_breathe_breath_length);
                spinner_BreathLength.setAdapter(arrayAdapter_BreathLength);
                spinner_BreathLength.setSelection(arrayAdapter_BreathLength
                        .getPosition(BreathLength));

                spinner_BreathLength.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(final AdapterView<?> parentView, final View selectedItemView,
                                               final int position, final long id) {
                        // A length change is only saved, with no reload, so it takes effect on the
                        // next loadData from Close or Practice.
                        BreathLength = (String) spinner_BreathLength.getSelectedItem();
                        Utilities.setUserPreference_String(context, "String_BreathLength", BreathLength);
                    }
                    @Override
                    public void onNothingSelected(final AdapterView<?> parentView) {
                    }
                });

                // Close the dialog
                final TextView textViewClose = (TextView) dialog.findViewById(
                        R.id.textview_breathe_close);
                textViewClose.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {

                        // Closing switches to the "breathe_placeholder" page and reloads it, which
                        // applies both the color and the length chosen in the dialog.
                        fileName = "breathe_placeholder";
                        loadData();

                        dialog.dismiss();
                    }
                });

                dialog.show();
            }
        });

        // Practice
        buttonPractice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {

                // Load the practice html
                fileName = "breathe_placeholder";
                // Reloads with the current BreathColor and BreathLength values filled in.
                loadData();
            }
        });
    }

    //--------------------------------------------------------------------------------
    //  Load Data
    //--------------------------------------------------------------------------------
    private void loadData() {
        try {
            // Read data from file
            final Resources resources = getResources();
            // getIdentifier looks up the raw resource by fileName; an unknown name gives 0,
            // openRawResource then throws Resources.NotFoundException, and the catch below handles
            // it.
            final InputStream inputStream = resources.openRawResource(
                    resources.getIdentifier(fileName,"raw", getPackageName()));
            final byte[] buffer = new byte[inputStream.available()];
            inputStream.read(buffer);
            inputStream.close();
            // Decoded with the platform default charset, which is UTF-8 on Android.
            String str = new String(buffer);

            // Replace with the selected breath color and breath length
            str = str.replace("/* BreathColorPlaceholder */", Utilities.getThemeColorForHtml(BreathColor));
            // Replaces every occurrence of the marker; for example "Longer" inserts "1.25".
            str = str.replace("/* BreathLengthPlaceholder */", getBreathLengthForHtml(BreathLength));

            // Load data in WebView
            webViewBreathe.scrollTo(0, 0);
            // The drawable base URL lets the HTML refer to the app's drawable resources by
            // relative path.
            webViewBreathe.loadDataWithBaseURL("file:///android_res/drawable/", str, "text/html",
                    "UTF-8", null);
        }
        catch (Exception e) {
            // Any exception from reading, substituting or loading shows the shared error alert
            // instead of crashing, and the WebView keeps whatever it showed before.
            Utilities.alertError(context);
        }
    }

    /**
     * Maps the five spinner names to the values 0.5 to 1.5, and any other string gives "1.0", the
     * same as "Normal"; a null argument makes the switch throw NullPointerException, which
     * loadData's catch turns into the error alert.
     */
    private String getBreathLengthForHtml(final String BreathLength) {
        switch (BreathLength) {
            case "Shortest" : return "0.5";
            case "Shorter"  : return "0.75";
            case "Normal"   : return "1.0";
            case "Longer"   : return "1.25";
            case "Longest"  : return "1.5";
            default         : return "1.0";
        }
    }
}
