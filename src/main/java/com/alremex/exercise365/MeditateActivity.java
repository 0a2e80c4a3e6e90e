/*
 * Runs a timed meditation screen: the stored color, sound and duration choices shape an HTML page
 * shown in a WebView, an optional looping background sound, and a Handler callback that ends the
 * session. loadData is the hub: it drops any pending callback, schedules the end action for the
 * current duration, then reloads the page from the raw resource named by fileName. The settings
 * dialog and the practice button change the shared choice fields and fileName, then call loadData
 * and playSound in turn, so the page, timer and sound all read the same values. cancelAll and
 * stopAll together tear the session down on destroy.
 */
package com.alremex.exercise365;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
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

public class MeditateActivity extends AppCompatActivity {

    public final static String TAG = MeditateActivity.class.getSimpleName();

    private Context context;

    /**
     * Built when the activity is constructed, so posted runnables run on the main thread.
     * cancelAll clears everything posted here, so any other runnable posted to this handler would
     * be dropped along with the session-end callback.
     */
    private Handler handler = new Handler();

    private AdView adView;

    private WebView webViewMeditate;
    private Button buttonSettings;
    private Button buttonPractice;

    /**
     * Name of the raw HTML resource that loadData reads. It starts as "meditate" and switches to
     * "meditate_placeholder" once a session starts from the practice button or the dialog's close
     * text; later reloads keep using that page.
     */
    private String fileName;

    /**
     * Choices held as display strings, read from preferences in onCreate and rewritten by the
     * dialog spinners. playSound, calculateMeditationDuration and loadData compare these exact
     * strings, so they must match the spinner lists character for character.
     */
    private String MeditationColor;
    private String MeditationSound;
    private String MeditationDuration;

    /**
     * One player per sound. After stopAll, playSound fills at most one of them, and stopAll sets a
     * field back to null when it releases that player.
     */
    private MediaPlayer player_Gong;
    private MediaPlayer player_Mokugyo;
    private MediaPlayer player_WhiteNoise1;
    private MediaPlayer player_WhiteNoise2;
    private MediaPlayer player_WhiteNoise3;
    private MediaPlayer player_WhiteNoise4;
    private MediaPlayer player_WhiteNoise5;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_meditate);
        setTitle("Meditate");

        context = this;

        captureElements();
        registerEvents();

        // The defaults apply when nothing is stored yet. These reads must come before loadData
        // below, which uses all three fields.
        MeditationColor = Utilities.getUserPreference_String(context, "String_MeditationColor", "Purple");
        MeditationSound = Utilities.getUserPreference_String(context, "String_MeditationSound", "None");
        MeditationDuration = Utilities.getUserPreference_String(context, "String_MeditationDuration", "20 Minutes");

        // loadData supplies the page content; JavaScript is enabled for it, and any network loads
        // use the cache first.
        webViewMeditate.getSettings().setJavaScriptEnabled(true);
        webViewMeditate.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);

        // The first load shows the "meditate" page and also arms the end-of-session timer, before
        // any sound has started.
        fileName = "meditate";
        loadData();

        // Keep the screen on
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Display AdMob ads
        AdRequest.Builder builder = new AdRequest.Builder();
        AdRequest adRequest = builder.build();

        // The banner is built in code and appended to the layout container; onPause, onResume and
        // onDestroy forward the lifecycle to it behind null checks.
        adView = new AdView(context);
        adView.setAdSize(AdSize.BANNER);
        adView.setAdUnitId(Utilities.adUnitID_Banner);
        adView.loadAd(adRequest);

        LinearLayout layoutMeditateAdView = (LinearLayout) findViewById(R.id.layout_meditate_adview);
        layoutMeditateAdView.addView(adView);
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
        // Pending callbacks are removed before the players are released, so the scheduled gong
        // cannot create a new player after the activity is gone.
        cancelAll();
        stopAll();
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }

    // Initialize all layout elements
    private void captureElements() {
        webViewMeditate = (WebView)findViewById(R.id.webview_meditate);
        buttonSettings = (Button)findViewById(R.id.button_meditate_settings);
        buttonPractice = (Button)findViewById(R.id.button_meditate_practice);
    }

    // Register all events
    private void registerEvents() {
        // WebView button click event
        webViewMeditate.setWebViewClient(new WebViewClient() {
            // Every link the page tries to open is handed to the system as an ACTION_VIEW intent;
            // returning true keeps the WebView from navigating away from the loaded page.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                view.getContext().startActivity(intent);
                return true;
            }
        });

        // Open Settings dialog
        buttonSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any running sound is released as soon as the dialog opens. The timer stays armed
                // until a later loadData call replaces it.
                stopAll();

                final Dialog dialog = new Dialog(context);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.dialog_meditate_settings);
                // Touches outside do not dismiss the dialog, which leaves the close text as the
                // path that restarts the session.
                dialog.setCanceledOnTouchOutside(false);

                // Initialize Color spinner
                ArrayList<String> myList_MeditationColor =
                        new ArrayList<String>(Arrays.asList("Blue", "Orange", "Green", "Red", "Purple"));
                ArrayAdapter<String> arrayAdapter_MeditationColor = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_dropdown_item, myList_MeditationColor);
                final Spinner spinner_MeditationColor = (Spinner) dialog.findViewById(R.id.spinner_meditate_meditation_color);
                spinner_MeditationColor.setAdapter(arrayAdapter_MeditationColor);
                // getPosition finds the stored string in the list, so the spinner opens on the
                // current choice.
                spinner_MeditationColor.setSelection(arrayAdapter_MeditationColor.getPosition(MeditationColor));
                spinner_MeditationColor.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                        // A color change is saved and applied at once by reloading the page, which
                        // also restarts the timer from zero.
                        MeditationColor = (String) spinner_MeditationColor.getSelectedItem();
                        Utilities.setUserPreference_String(context, "String_MeditationColor", MeditationColor);
                        loadData();
                    }
                    @Override
                    public void onNothingSelected(AdapterView<?> parentView) {

                    }
                });

                // Initialize Sound spinner
                ArrayList<String> myList_MeditationSound =
                        new ArrayList<String>(Arrays.asList("None", "Mokugyo", "Gong", "White Noise 1", "White Noise 2", "White Noise 3", "White Noise 4", "White Noise 5"));
                ArrayAdapter<String> arrayAdapter_MeditationSound = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_dropdown_item, myList_MeditationSound);
                final Spinner spinner_MeditationSound = (Spinner) dialog.findViewById(R.id.spinner_meditate_meditation_sound);
                spinner_MeditationSound.setAdapter(arrayAdapter_MeditationSound);
                spinner_MeditationSound.setSelection(arrayAdapter_MeditationSound.getPosition(MeditationSound));
                spinner_MeditationSound.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                        // A new sound is saved and the timer rearmed, because the end action
                        // depends on it: a gong for "None", a stop for anything else. The sound
                        // itself starts only when close or practice calls playSound.
                        MeditationSound = (String) spinner_MeditationSound.getSelectedItem();
                        Utilities.setUserPreference_String(context, "String_MeditationSound", MeditationSound);
                        loadData();
                    }
                    @Override
                    public void onNothingSelected(AdapterView<?> parentView) {

                    }
                });

                // Initialize Duration spinner
                ArrayList<String> myList_MeditationDuration =
                        new ArrayList<String>(Arrays.asList("5 Minutes", "10 Minutes", "15 Minutes", "20 Minutes", "30 Minutes"));
                ArrayAdapter<String> arrayAdapter_MeditationDuration = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_dropdown_item, myList_MeditationDuration);
                final Spinner spinner_MeditationDuration = (Spinner) dialog.findViewById(R.id.spinner_meditate_meditation_duration);
                spinner_MeditationDuration.setAdapter(arrayAdapter_MeditationDuration);
                spinner_MeditationDuration.setSelection(arrayAdapter_MeditationDuration.getPosition(MeditationDuration));
                spinner_MeditationDuration.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                        // The duration is only saved here, with no loadData call. The page and
                        // timer keep the old duration until the close text or the practice button
                        // reloads them.
                        MeditationDuration = (String) spinner_MeditationDuration.getSelectedItem();
                        Utilities.setUserPreference_String(context, "String_MeditationDuration", MeditationDuration);
                    }
                    @Override
                    public void onNothingSelected(AdapterView<?> parentView) {

                    }
                });

                // Close Settings dialog
                TextView textViewClose = (TextView) dialog.findViewById(R.id.textview_meditate_close);
                textViewClose.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Closing starts a session. It loads the placeholder page, which rearms
                        // the timer with the current duration, then starts the chosen sound.
                        fileName = "meditate_placeholder";
                        loadData();
                        playSound();
                        dialog.dismiss();
                    }
                });

                dialog.show();
            }
        });

        buttonPractice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same start sequence as the dialog's close text. Pressing it again restarts the
                // page, the timer and the sound from the beginning.
                fileName = "meditate_placeholder";
                loadData();
                playSound();
            }
        });
    }

    // Show HTML content in webview
    private void loadData() {
        // Clearing first keeps at most one end action pending, so reloads and restarts never stack
        // timers.
        cancelAll();

        // When the meditation ends, play a gong once if there is no background sound, otherwise stop the sound
        if (MeditationSound.equals("None")) {
            // Example: with "10 Minutes" and sound "None", this posts playGongOnce after 600000 ms
            // plus Utilities.exerciseTolerance.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    playGongOnce();
                }
            }, calculateMeditationDuration()+Utilities.exerciseTolerance);
        } else {
            // With a background sound, the end action releases the looping player instead of
            // adding a gong.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    stopAll();
                }
            }, calculateMeditationDuration()+Utilities.exerciseTolerance);
        }

        try {
            // Read the html file
            Resources res = getResources();
            // getIdentifier resolves the resource by name at run time. If the name is unknown,
            // openRawResource throws and the catch below shows the error alert.
            InputStream in=res.openRawResource(res.getIdentifier(fileName, "raw", getPackageName()));
            byte[] b=new byte[in.available()];
            in.read(b);
            in.close();
            // The bytes are decoded with the platform default charset.
            String htmlString = new String(b);

            // Replace placeholders
            htmlString = htmlString.replace("/* MeditationColorPlaceholder */", Utilities.getThemeColorForHtml(MeditationColor));
            htmlString = htmlString.replace("/* MeditationDurationPlaceholder */", String.valueOf(calculateMeditationDuration()));

            // Show meditation content in the webview
            webViewMeditate.scrollTo(0, 0);
            // The drawable base URL lets relative references in the page resolve against the app's
            // drawable resources.
            webViewMeditate.loadDataWithBaseURL("file:///android_res/drawable/", htmlString, "text/html", "UTF-8", null);
        } catch (Exception e) {
            Utilities.alertError(context);
        }
    }

    // Play meditation background sound
    private void playSound() {
        // Releasing first keeps only one looping sound at a time. "None" matches no branch and
        // leaves the screen silent.
        stopAll();

        if (MeditationSound.equals("Gong")) {
            // Looping keeps the sound going until stopAll, normally called by the end action that
            // loadData scheduled.
            player_Gong = MediaPlayer.create(context, R.raw.gong);
            player_Gong.setLooping(true);
            player_Gong.start();
        } else if (MeditationSound.equals("Mokugyo")) {
            player_Mokugyo = MediaPlayer.create(context, R.raw.mokugyo);
            player_Mokugyo.setLooping(true);
            player_Mokugyo.start();
        } else if (MeditationSound.equals("White Noise 1")) {
            player_WhiteNoise1 = MediaPlayer.create(context, R.raw.white_noise_1);
            player_WhiteNoise1.setLooping(true);
            player_WhiteNoise1.start();
        } else if (MeditationSound.equals("White Noise 2")) {
            player_WhiteNoise2 = MediaPlayer.create(context, R.raw.white_noise_2);
            player_WhiteNoise2.setLooping(true);
            player_WhiteNoise2.start();
        } else if (MeditationSound.equals("White Noise 3")) {
            player_WhiteNoise3 = MediaPlayer.create(context, R.raw.white_noise_3);
            player_WhiteNoise3.setLooping(true);
            player_WhiteNoise3.start();
        } else if (MeditationSound.equals("White Noise 4")) {
            player_WhiteNoise4 = MediaPlayer.create(context, R.raw.white_noise_4);
            player_WhiteNoise4.setLooping(true);
            player_WhiteNoise4.start();
        } else if (MeditationSound.equals("White Noise 5")) {
            player_WhiteNoise5 = MediaPlayer.create(context, R.raw.white_noise_5);
            player_WhiteNoise5.setLooping(true);
            player_WhiteNoise5.start();
        }
    }

    // Play the gong sound once
    private void playGongOnce() {
        // Non-looping, so the gong sounds once. It uses the same field as the looping gong, so
        // stopAll can release it.
        player_Gong = MediaPlayer.create(context, R.raw.gong);
        player_Gong.setLooping(false);
        player_Gong.start();
    }

    // Stop meditation sound
    private void stopAll() {
        // Each player is stopped, released and set to null while it is playing, and the gong also
        // once it has finished. A null field means no sound of that kind is active.
        if (player_Gong != null) {
            player_Gong.stop();
            player_Gong.release();
            player_Gong = null;
        }
        if (player_Mokugyo != null && player_Mokugyo.isPlaying()) {
            player_Mokugyo.stop();
            player_Mokugyo.release();
            player_Mokugyo = null;
        }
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

    // Get the duration in milliseconds of the currently selected meditation
    private int calculateMeditationDuration() {
        // Each value is minutes times 60000 ms; for example, "30 Minutes" gives 30 × 60000 =
        // 1800000. Any string outside the list falls back to 20 minutes.
        int duration = 1200000;
        switch (MeditationDuration) {
            case "5 Minutes":
                duration = 300000;
                break;
            case "10 Minutes":
                duration = 600000;
                break;
            case "15 Minutes":
                duration = 900000;
                break;
            case "20 Minutes":
                duration = 1200000;
                break;
            case "30 Minutes":
                duration = 1800000;
                break;
        }
        return duration;
    }

    // Stop all scheduled tasks
    private void cancelAll() {
        // A null token removes every pending callback and message on this handler, which includes
        // the scheduled end action.
        handler.removeCallbacksAndMessages(null);
    }
}
