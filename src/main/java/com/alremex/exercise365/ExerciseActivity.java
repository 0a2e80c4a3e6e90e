/*
 * Runs a timed session of six exercises in a WebView by filling HTML templates from raw resources
 * with exercise names, colours and timing. onCreate reads the user's settings into fields, then
 * loadData builds the six-item list from either a numbered set or random library lines. loadData
 * then posts one delayed step for each screen: a ready page, six exercise pages, a closing
 * applause page with a quote, and an interstitial ad. Each exercise page goes through
 * displayExercise, which plays the gong and substitutes the placeholders. The applause step stops
 * the looping mokugyo sound and saves progress to preferences. All steps live on the handler
 * fields, which cancelAll clears before a new schedule and when the activity is destroyed.
 */
package com.alremex.exercise365;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Random;

public class ExerciseActivity extends AppCompatActivity
{
    public static final String TAG = ExerciseActivity.class.getSimpleName();

    private Context context;
    private WebView webViewExercise;

    /**
     * One handler for each scheduled step, so cancelAll can drop any pending step. The 1a to 1f
     * handlers show positions 0 to 5 of the exercise list, which in shuffled mode are not the
     * set's own a to f slots.
     */
    private Handler handler_Ready = new Handler();
    private Handler handler_1a = new Handler();
    private Handler handler_1b = new Handler();
    private Handler handler_1c = new Handler();
    private Handler handler_1d = new Handler();
    private Handler handler_1e = new Handler();
    private Handler handler_1f = new Handler();
    private Handler handler_Applause = new Handler();
    private Handler handler_AdMob = new Handler();

    /**
     * Filled once in onCreate. Exercise<set><slot> is what getExercise returns for the ID
     * "<set><slot>". Each weekday string holds the yyyy/MM/dd date of the last finished session on
     * that weekday, written by updateProgress.
     */
    private String
            ThemeColor1,
            ThemeColor2,
            ThemeColor3,
            ThemeColor4,
            ThemeColor5,
            SetDuration,
            Exercise1a,
            Exercise1b,
            Exercise1c,
            Exercise1d,
            Exercise1e,
            Exercise1f,
            Exercise2a,
            Exercise2b,
            Exercise2c,
            Exercise2d,
            Exercise2e,
            Exercise2f,
            Exercise3a,
            Exercise3b,
            Exercise3c,
            Exercise3d,
            Exercise3e,
            Exercise3f,
            Exercise4a,
            Exercise4b,
            Exercise4c,
            Exercise4d,
            Exercise4e,
            Exercise4f,
            Exercise5a,
            Exercise5b,
            Exercise5c,
            Exercise5d,
            Exercise5e,
            Exercise5f,
            Monday,
            Tuesday,
            Wednesday,
            Thursday,
            Friday,
            Saturday,
            Sunday;

    /**
     * Read only in onCreate, so a changed preference takes effect when the activity is next
     * created.
     */
    private boolean
            ShouldRandomizeColor,
            ShouldPlayGong,
            ShouldPlayMokugyo,
            ShouldPlayApplause;

    /**
     * Loaded by loadDayPreferences, then increased and written back by updateProgress at the end
     * of a session.
     */
    private int
            TotalMinutes,
            TodayMinutes;

    /**
     * A new gong is created for each exercise after the previous one is released. Mokugyo loops
     * from loadData until the applause step, and applause plays once at the end. onDestroy
     * releases whatever is still held.
     */
    private MediaPlayer
            player_Gong,
            player_Mokugyo,
            player_Applause;

    private AdView adView;

    /**
     * Shown by the last scheduled step and reloaded in its close listener, so a later show can
     * find a loaded ad.
     */
    private InterstitialAd interstitialAd;

    /**
     * Builds the page, reads settings and hands off to loadData, which schedules the whole
     * session, before the ads are set up. The session therefore restarts each time the activity is
     * created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_exercise);

        context = this;

        captureElements();
        registerEvents();

        ThemeColor1 = Utilities.getUserPreference_String(context, "String_ThemeColor1", "Blue");
        ThemeColor2 = Utilities.getUserPreference_String(context, "String_ThemeColor2", "Orange");
        ThemeColor3 = Utilities.getUserPreference_String(context, "String_ThemeColor3", "Green");
        ThemeColor4 = Utilities.getUserPreference_String(context, "String_ThemeColor4", "Red");
        ThemeColor5 = Utilities.getUserPreference_String(context, "String_ThemeColor5", "Purple");
        SetDuration = Utilities.getUserPreference_String(context, "String_SetDuration", "2 Minutes");
        ShouldRandomizeColor = Utilities.getUserPreference_Boolean(context, "Boolean_ShouldRandomizeColor", false);
        ShouldPlayGong = Utilities.getUserPreference_Boolean(context, "Boolean_ShouldPlayGong", true);
        ShouldPlayMokugyo = Utilities.getUserPreference_Boolean(context, "Boolean_ShouldPlayMokugyo", false);
        ShouldPlayApplause = Utilities.getUserPreference_Boolean(context, "Boolean_ShouldPlayApplause", true);

        // Both loads must come before loadData. The posted steps read the exercise fields, and
        // updateProgress adds to the counters that loadDayPreferences sets.
        loadDayPreferences();
        loadExercisePreferences();

        // JavaScript is enabled for the templates. The skip list reaches them as a bracketed,
        // quoted array literal, and the skip count as a number.
        webViewExercise.getSettings().setJavaScriptEnabled(true);
        // LOAD_CACHE_ELSE_NETWORK uses cached resources whenever present, even stale ones, and
        // goes to the network only on a cache miss.
        webViewExercise.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        loadData();

        // Keep the screen turned on
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        //
        // AdMob
        //

        AdRequest.Builder builder = new AdRequest.Builder();
        // The same request serves the banner and the first interstitial load. The close listener
        // builds a fresh request for each reload.
        AdRequest adRequest = builder.build();

        adView = new AdView(context);
        adView.setAdSize(AdSize.BANNER);
        adView.setAdUnitId(Utilities.adUnitID_Banner);

        adView.loadAd(adRequest);

        LinearLayout layoutExerciseAdView = (LinearLayout)findViewById(R.id.layout_exercise_adview);
        layoutExerciseAdView.addView(adView);

        // The ad step posted by loadData reads interstitialAd. That step runs from the main
        // thread's queue only after onCreate returns, so by then this field is assigned.
        interstitialAd = new InterstitialAd(context);
        interstitialAd.setAdUnitId(Utilities.adUnitID_Interstitial);
        interstitialAd.loadAd(adRequest);

        interstitialAd.setAdListener(new AdListener() {
            public void onAdClosed() {
                interstitialAd.loadAd(new AdRequest.Builder().build());
            }
        });
    }

    @Override
    public void onPause()
    {
        // Pauses the banner before the superclass pause. onResume resumes it after the superclass
        // resume.
        if (adView != null) {
            adView.pause();
        }

        super.onPause();
    }

    @Override
    public void onResume()
    {
        super.onResume();

        if (adView != null) {
            adView.resume();
        }
    }

    @Override
    public void onDestroy()
    {
        // Cancels the schedule first so no pending step touches the WebView or the players after
        // the activity is gone. Mokugyo would otherwise keep looping. The last gong and the
        // applause are released here.
        cancelAll();
        stopMokugyo();
        if (player_Gong != null)
        {
            player_Gong.release();
        }
        if (player_Applause != null)
        {
            player_Applause.release();
        }

        if (adView != null) {
            adView.destroy();
        }

        super.onDestroy();
    }

    /**
     * Must run right after setContentView, because loadData and every posted step write to
     * webViewExercise.
     */
    private void captureElements()
    {
        webViewExercise = (WebView)findViewById(R.id.webview_exercise);
    }

    private void registerEvents()
    {

    }

    /**
     * Builds the exercise list, sets the title and posts every step up front with fixed delays
     * measured from now. Step n of the six (n = 0 to 5) fires at readyDuration +
     * (calculateExerciseDuration() + exerciseTolerance) * n. The applause step uses multiplier 6,
     * and the ad step fires applauseDuration after that. For example, with "3 Minutes" each
     * exercise takes 30000 ms, so the third one starts at readyDuration + 2 * (30000 +
     * exerciseTolerance).
     */
    private void loadData()
    {
        // setArray holds set IDs such as "2c" for set modes, and tempArray holds library names for
        // quick mode. Only one of them is filled, and each posted step chooses between them by
        // mode.
        final ArrayList<String> setArray = new ArrayList<>();
        final ArrayList<String> tempArray = new ArrayList<>();

        Intent intent = getIntent();
        // The set number comes from the EXTRA_SETID extra. In set modes it must be 1 to 5 so the
        // IDs built below match the cases in getExercise and getColor.
        final String setID = intent.getStringExtra(MainActivity.EXTRA_SETID);
        // The EXTRA_MODE extra must be a numeric string, otherwise Integer.valueOf throws before
        // anything is shown. Mode 1 plays the set in order, 2 plays it shuffled, and any other
        // value picks random exercises from the library.
        final int mode = Integer.valueOf(intent.getStringExtra(MainActivity.EXTRA_MODE));

        if (mode == 1 || mode == 2)
        {
            // Appends the slot letters to the set number, so setID "3" gives 3a to 3f. Mode 2
            // shuffles their order but still shows each slot exactly once.
            setArray.add(setID + "a");
            setArray.add(setID + "b");
            setArray.add(setID + "c");
            setArray.add(setID + "d");
            setArray.add(setID + "e");
            setArray.add(setID + "f");

            if (mode == 2)
            {
                Collections.shuffle(setArray);
            }
        }
        else
        {
            try
            {
                Resources resources = getResources();
                // Each line of the raw "library" resource, as split by Utilities.parseLines, is
                // taken as one exercise name.
                InputStream inputStream = resources.openRawResource(resources.getIdentifier("library", "raw", getPackageName()));
                // The buffer is sized by available() and filled by a single read. new String
                // decodes it with the platform default charset. The same pattern loads every
                // template below.
                byte[] array = new byte[inputStream.available()];
                inputStream.read(array);
                inputStream.close();
                String fileData = new String(array);
                final ArrayList<String> array_Line = Utilities.parseLines(fileData);

                // Draws random lines until skipArraySize + 6 distinct names are collected, drawing
                // again on a duplicate. The library therefore needs at least that many distinct
                // lines for the loop to end. The first six names become the session's exercises.
                while (tempArray.size() < Utilities.skipArraySize + 6)
                {
                    Random myRandom = new Random();
                    String selectedExercise = array_Line.get(myRandom.nextInt(array_Line.size()));

                    if (!tempArray.contains(selectedExercise))
                    {
                        tempArray.add(selectedExercise);
                    }
                }
            }
            catch (Exception ex)
            {
                Utilities.alertError(context);
            }
        }

        // Set modes send an empty list "[]". Quick mode quotes positions 6 to 10, giving for
        // example ['lunges', 'squats', 'push_ups', 'sit_ups', 'climbers']. Those indices exist
        // only when skipArraySize is at least 5.
        final String skipArray = ((mode == 1 || mode == 2) ? "[]" :
                "['" + tempArray.get(6) +
                "', '" + tempArray.get(7) +
                "', '" + tempArray.get(8) +
                "', '" + tempArray.get(9) +
                "', '" + tempArray.get(10) + "']");

        if (mode == 1 || mode == 2)
        {
            setTitle("Set " + setID + " of 5");
        }
        else
        {
            setTitle("Quick Start");
        }

        // Start the Mokugyo sound (if requested)
        if (ShouldPlayMokugyo)
        {
            // MediaPlayer.create returns a prepared player. Looping keeps it sounding through all
            // six exercises until stopMokugyo runs in the applause step.
            player_Mokugyo = MediaPlayer.create(context, R.raw.mokugyo);
            player_Mokugyo.setLooping(true);
            player_Mokugyo.start();
        }

        // Clears any steps still pending on these handlers from an earlier schedule, so two
        // sessions never interleave.
        cancelAll();

        handler_Ready.postDelayed(new Runnable()
        {
            public void run()
            {
                // Initial Screen
                try
                {
                    String fileData;
                    String fileName = "start_exercise_ready_placeholder";
                    Resources resources = getResources();
                    InputStream inputStream = resources.openRawResource(resources.getIdentifier(fileName, "raw", getPackageName()));

                    byte[] array = new byte[inputStream.available()];
                    inputStream.read(array);
                    inputStream.close();

                    fileData = new String(array);

                    // load file from /raw
                    webViewExercise.loadDataWithBaseURL("file:///android_res/raw/", fileData, "text/html", "UTF-8", null);
                }
                catch (Exception ex)
                {
                    Utilities.alertError(context);
                }
            }
        }, 0);

        // In set modes the ID is mapped to its exercise and colour. Quick mode shows the library
        // name with getRandomColor, ignoring both ShouldRandomizeColor and the theme colours.
        // Multiplier 0 puts this screen readyDuration after the ready page.
        handler_1a.postDelayed(new Runnable()
        {
            public void run()
            {
                if (mode == 1 || mode == 2)
                {
                    displayExercise(setArray.get(0), skipArray);
                }
                else
                {
                    displayExercise(tempArray.get(0), skipArray, getRandomColor());
                }
            }
        }, Utilities.readyDuration + ((calculateExerciseDuration() + Utilities.exerciseTolerance) * 0));

        // Each following exercise step is later than the one before by one exercise duration plus
        // exerciseTolerance.
        handler_1b.postDelayed(new Runnable()
        {
            public void run()
            {
                if (mode == 1 || mode == 2)
                {
                    displayExercise(setArray.get(1), skipArray);
                }
                else
                {
                    displayExercise(tempArray.get(1), skipArray, getRandomColor());
                }
            }
        }, Utilities.readyDuration + ((calculateExerciseDuration() + Utilities.exerciseTolerance) * 1));

        handler_1c.postDelayed(new Runnable()
        {
            public void run()
            {
                if (mode == 1 || mode == 2)
                {
                    displayExercise(setArray.get(2), skipArray);
                }
                else
                {
                    displayExercise(tempArray.get(2), skipArray, getRandomColor());
                }
            }
        }, Utilities.readyDuration + ((calculateExerciseDuration() + Utilities.exerciseTolerance) * 2));

        handler_1d.postDelayed(new Runnable()
        {
            public void run()
            {
                if (mode == 1 || mode == 2)
                {
                    displayExercise(setArray.get(3), skipArray);
                }
                else
                {
                    displayExercise(tempArray.get(3), skipArray, getRandomColor());
                }
            }
        }, Utilities.readyDuration + ((calculateExerciseDuration() + Utilities.exerciseTolerance) * 3));

        handler_1e.postDelayed(new Runnable()
        {
            public void run()
            {
                if (mode == 1 || mode == 2)
                {
                    displayExercise(setArray.get(4), skipArray);
                }
                else
                {
                    displayExercise(tempArray.get(4), skipArray, getRandomColor());
                }

            }
        }, Utilities.readyDuration + ((calculateExerciseDuration() + Utilities.exerciseTolerance) * 4));

        // Sixth and last exercise, at multiplier 5. Its page stays up until the applause step at
        // multiplier 6 replaces it.
        handler_1f.postDelayed(new Runnable()
        {
            public void run()
            {
                if (mode == 1 || mode == 2)
                {
                    displayExercise(setArray.get(5), skipArray);
                }
                else
                {
                    displayExercise(tempArray.get(5), skipArray, getRandomColor());
                }
            }
        }, Utilities.readyDuration + ((calculateExerciseDuration() + Utilities.exerciseTolerance) * 5));

        // Display the progress
        handler_Applause.postDelayed(new Runnable()
        {
            // Fires one exercise period plus tolerance after the sixth screen began. It stops
            // mokugyo before the applause starts, then shows the quote page. updateProgress sits
            // outside the try, so the session is recorded even if the page fails to load.
            public void run()
            {
                // Stop the Mokugyo sound (if requested)
                stopMokugyo();

                // Start the Applause sound (if requested)
                if (ShouldPlayApplause)
                {
                    // A new applause player for this session. onDestroy releases it.
                    player_Applause = MediaPlayer.create(context, R.raw.applause);
                    player_Applause.setLooping(false);
                    player_Applause.start();
                }

                // Final Screen
                try
                {
                    // If the chosen line has no " - ", the list holds one element and get(1)
                    // throws. The catch below then shows alertError, and the last exercise page
                    // stays on screen.
                    ArrayList<String> array_Content = getRandomQuote();
                    String quote = array_Content.get(0);
                    String author = array_Content.get(1);

                    String fileData;
                    String fileName = "start_exercise_applause_placeholder";
                    Resources resources = getResources();
                    InputStream inputStream = resources.openRawResource(resources.getIdentifier(fileName, "raw", getPackageName()));

                    byte[] array = new byte[inputStream.available()];
                    inputStream.read(array);
                    inputStream.close();
                    fileData = new String(array);

                    // String.replace swaps every occurrence of each placeholder comment with the
                    // plain text of the quote or author.
                    String htmlString =
                            fileData.replace("/* ExerciseQuotePlaceholder */", quote)
                                    .replace("/* ExerciseAuthorPlaceholder */", author);

                    // load file from /raw
                    webViewExercise.loadDataWithBaseURL("file:///android_res/raw/", htmlString, "text/html", "UTF-8", null);
                }
                catch (Exception ex)
                {
                    Utilities.alertError(context);
                }

                // Update the last completed date and counters
                updateProgress();
            }
        }, Utilities.readyDuration + ((calculateExerciseDuration() + Utilities.exerciseTolerance) * 6));

        // Show the interstitial ad after the applause
        handler_AdMob.postDelayed(new Runnable()
        {
            // Shows the interstitial only if it has finished loading by this point. Otherwise the
            // session ends without it, and this step does not retry.
            public void run()
            {
                if (interstitialAd.isLoaded())
                {
                    interstitialAd.show();
                }
            }
        }, Utilities.readyDuration + ((calculateExerciseDuration() + Utilities.exerciseTolerance) * 6) + Utilities.applauseDuration);
    }

    /**
     * Plays the gong, fills the exercise template and loads it into the WebView. Quick mode calls
     * this directly with a library name and a random colour. Set modes come through the
     * two-argument overload.
     */
    private void displayExercise(String exercise, String skipArray, String color)
    {
        // Play the gong sound (if requested)
        if (ShouldPlayGong)
        {
            // Releasing the previous gong before creating the next keeps at most one gong player
            // alive. The sixth one is released in onDestroy.
            if (player_Gong != null)
            {
                player_Gong.release();
            }
            player_Gong = MediaPlayer.create(context, R.raw.gong);
            player_Gong.setLooping(false);
            player_Gong.start();
        }

        try
        {
            String fileData;
            String fileName = "start_exercise_placeholder";

            Resources resources = getResources();
            InputStream inputStream = resources.openRawResource(resources.getIdentifier(fileName, "raw", getPackageName()));

            byte[] array = new byte[inputStream.available()];
            inputStream.read(array);
            inputStream.close();

            fileData = new String(array);

            Random myRandom = new Random();
            // Picked anew for each screen in the range 0 to skipArraySize - 1, so skipArraySize
            // must be positive. The count is inserted even in set modes, where the skip list is
            // empty.
            int SkipCount = myRandom.nextInt(Utilities.skipArraySize);

            // For example, "side_leg_raises_1" fills the name slot unchanged and the spaced slot
            // as "side leg raises 1". The duration goes in as milliseconds, such as "20000" for "2
            // Minutes".
            String htmlString =
                    fileData.replace("/* ExerciseColorPlaceholder */", color)
                            .replace("/* ExerciseNamePlaceholder */", exercise)
                            .replace("/* ExerciseNameWithSpacePlaceholder */", exercise.replace("_", " "))
                            .replace("/* ExerciseDurationPlaceholder */", String.valueOf(calculateExerciseDuration()))
                            .replace("/* SkipArrayPlaceholder */", skipArray)
                            .replace("/* SkipCountPlaceholder */", String.valueOf(SkipCount));

            // load file from /raw
            webViewExercise.loadDataWithBaseURL("file:///android_res/raw/", htmlString, "text/html", "UTF-8", null);
        }
        catch (Exception ex)
        {
            Utilities.alertError(context);
        }
    }

    /**
     * Resolves both name and colour from a set ID such as "4b". An ID outside 1a to 5f yields ""
     * for both.
     */
    private void displayExercise(String exerciseID, String skipArray)
    {
        displayExercise(getExercise(exerciseID), skipArray, getColor(exerciseID));
    }

    /**
     * Returns the preference-loaded name for a set ID. Unmatched IDs fall through the switch and
     * return "".
     */
    private String getExercise(String exerciseID)
    {
        String result = "";

        switch (exerciseID)
        {
            case "1a":
                result = Exercise1a;
                break;
            case "1b":
                result = Exercise1b;
                break;
            case "1c":
                result = Exercise1c;
                break;
            case "1d":
                result = Exercise1d;
                break;
            case "1e":
                result = Exercise1e;
                break;
            case "1f":
                result = Exercise1f;
                break;
            case "2a":
                result = Exercise2a;
                break;
            case "2b":
                result = Exercise2b;
                break;
            case "2c":
                result = Exercise2c;
                break;
            case "2d":
                result = Exercise2d;
                break;
            case "2e":
                result = Exercise2e;
                break;
            case "2f":
                result = Exercise2f;
                break;
            case "3a":
                result = Exercise3a;
                break;
            case "3b":
                result = Exercise3b;
                break;
            case "3c":
                result = Exercise3c;
                break;
            case "3d":
                result = Exercise3d;
                break;
            case "3e":
                result = Exercise3e;
                break;
            case "3f":
                result = Exercise3f;
                break;
            case "4a":
                result = Exercise4a;
                break;
            case "4b":
                result = Exercise4b;
                break;
            case "4c":
                result = Exercise4c;
                break;
            case "4d":
                result = Exercise4d;
                break;
            case "4e":
                result = Exercise4e;
                break;
            case "4f":
                result = Exercise4f;
                break;
            case "5a":
                result = Exercise5a;
                break;
            case "5b":
                result = Exercise5b;
                break;
            case "5c":
                result = Exercise5c;
                break;
            case "5d":
                result = Exercise5d;
                break;
            case "5e":
                result = Exercise5e;
                break;
            case "5f":
                result = Exercise5f;
                break;
        }

        return result;
    }

    /**
     * With ShouldRandomizeColor on, each screen gets a fresh random pick. Otherwise the set number
     * before the slot letter selects ThemeColor1 to ThemeColor5, converted by
     * Utilities.getThemeColorForHtml, so all six exercises of a set share one colour.
     */
    private String getColor(String exerciseID)
    {
        String result = "";

        if (ShouldRandomizeColor)
        {
            result = getRandomColor();
        }
        else
        {
            switch (exerciseID)
            {
                case "1a":
                case "1b":
                case "1c":
                case "1d":
                case "1e":
                case "1f":
                    result = Utilities.getThemeColorForHtml(ThemeColor1);
                    break;
                case "2a":
                case "2b":
                case "2c":
                case "2d":
                case "2e":
                case "2f":
                    result = Utilities.getThemeColorForHtml(ThemeColor2);
                    break;
                case "3a":
                case "3b":
                case "3c":
                case "3d":
                case "3e":
                case "3f":
                    result = Utilities.getThemeColorForHtml(ThemeColor3);
                    break;
                case "4a":
                case "4b":
                case "4c":
                case "4d":
                case "4e":
                case "4f":
                    result = Utilities.getThemeColorForHtml(ThemeColor4);
                    break;
                case "5a":
                case "5b":
                case "5c":
                case "5d":
                case "5e":
                case "5f":
                    result = Utilities.getThemeColorForHtml(ThemeColor5);
                    break;
            }
        }

        return result;
    }

    /**
     * A uniform pick among five fixed HTML hex colours, using a new Random on each call.
     */
    private String getRandomColor()
    {
        ArrayList<String> array = new ArrayList<>();

        array.add("#136eb7");
        array.add("#db5d23");
        array.add("#006401");
        array.add("#d51c3c");
        array.add("#81007f");

        Random myRandom = new Random();
        String randomColor = array.get(myRandom.nextInt(array.size()));
        return randomColor;
    }

    /**
     * Missing keys give "" for the weekday dates and 0 for both counters.
     */
    private void loadDayPreferences()
    {
        Monday = Utilities.getUserPreference_String(context, "String_Monday", "");
        Tuesday = Utilities.getUserPreference_String(context, "String_Tuesday", "");
        Wednesday = Utilities.getUserPreference_String(context, "String_Wednesday", "");
        Thursday = Utilities.getUserPreference_String(context, "String_Thursday", "");
        Friday = Utilities.getUserPreference_String(context, "String_Friday", "");
        Saturday = Utilities.getUserPreference_String(context, "String_Saturday", "");
        Sunday = Utilities.getUserPreference_String(context, "String_Sunday", "");

        TodayMinutes = Utilities.getUserPreference_Int(context, "Int_TodayMinutes", 0);
        TotalMinutes = Utilities.getUserPreference_Int(context, "Int_TotalMinutes", 0);
    }

    /**
     * Each slot falls back to a built-in name when its preference is absent. Names use
     * underscores, which displayExercise turns into spaces for the spaced placeholder.
     */
    private void loadExercisePreferences()
    {
        Exercise1a = Utilities.getUserPreference_String(context, "String_Exercise1a", "high_knees");
        Exercise1b = Utilities.getUserPreference_String(context, "String_Exercise1b", "jumping_jacks");
        Exercise1c = Utilities.getUserPreference_String(context, "String_Exercise1c", "squats");
        Exercise1d = Utilities.getUserPreference_String(context, "String_Exercise1d", "side_leg_raises_1");
        Exercise1e = Utilities.getUserPreference_String(context, "String_Exercise1e", "lunges");
        Exercise1f = Utilities.getUserPreference_String(context, "String_Exercise1f", "plank_arm_raises_1");

        Exercise2a = Utilities.getUserPreference_String(context, "String_Exercise2a", "jumping_jacks");
        Exercise2b = Utilities.getUserPreference_String(context, "String_Exercise2b", "jump_squats");
        Exercise2c = Utilities.getUserPreference_String(context, "String_Exercise2c", "high_knees");
        Exercise2d = Utilities.getUserPreference_String(context, "String_Exercise2d", "side_to_side_lunges");
        Exercise2e = Utilities.getUserPreference_String(context, "String_Exercise2e", "squats");
        Exercise2f = Utilities.getUserPreference_String(context, "String_Exercise2f", "climbers");

        Exercise3a = Utilities.getUserPreference_String(context, "String_Exercise3a", "squats");
        Exercise3b = Utilities.getUserPreference_String(context, "String_Exercise3b", "jumping_jacks");
        Exercise3c = Utilities.getUserPreference_String(context, "String_Exercise3c", "hop_heel_clicks_1");
        Exercise3d = Utilities.getUserPreference_String(context, "String_Exercise3d", "plank_jump_ins");
        Exercise3e = Utilities.getUserPreference_String(context, "String_Exercise3e", "push_ups");
        Exercise3f = Utilities.getUserPreference_String(context, "String_Exercise3f", "sit_ups");

        Exercise4a = Utilities.getUserPreference_String(context, "String_Exercise4a", "chair_squats");
        Exercise4b = Utilities.getUserPreference_String(context, "String_Exercise4b", "chair_chest_squeezes");
        Exercise4c = Utilities.getUserPreference_String(context, "String_Exercise4c", "chair_criss_cross_arms");
        Exercise4d = Utilities.getUserPreference_String(context, "String_Exercise4d", "chair_leg_extensions");
        Exercise4e = Utilities.getUserPreference_String(context, "String_Exercise4e", "chair_body_lifts");
        Exercise4f = Utilities.getUserPreference_String(context, "String_Exercise4f", "chair_knee_pull_ins");

        Exercise5a = Utilities.getUserPreference_String(context, "String_Exercise5a", "reverse_crunches");
        Exercise5b = Utilities.getUserPreference_String(context, "String_Exercise5b", "sitting_twists");
        Exercise5c = Utilities.getUserPreference_String(context, "String_Exercise5c", "butterfly_sit_ups");
        Exercise5d = Utilities.getUserPreference_String(context, "String_Exercise5d", "crunch_kicks_2");
        Exercise5e = Utilities.getUserPreference_String(context, "String_Exercise5e", "raised_leg_circles");
        Exercise5f = Utilities.getUserPreference_String(context, "String_Exercise5f", "plank_back_kicks");
    }

    /**
     * Acts only when the player exists and is playing, then clears the field so the later call
     * from onDestroy does nothing. Called by the applause step and by onDestroy.
     */
    private void stopMokugyo()
    {
        if ((player_Mokugyo != null) && (player_Mokugyo.isPlaying()))
        {
            player_Mokugyo.stop();
            player_Mokugyo.release();
            player_Mokugyo = null;
        }
    }

    /**
     * Stores today's date under today's weekday key and adds the session's minutes to both
     * counters, saving each change at once.
     */
    private void updateProgress()
    {
        // save date
        String pattern = "yyyy/MM/dd";
        SimpleDateFormat format = new SimpleDateFormat(pattern);
        format.setLenient(false);

        // 1 = Sunday, 2 = Monday, 3 = Tuesday, 4 = Wednesday, 5 = Thursday, 6 = Friday, 7 = Saturday
        Calendar calendar = Calendar.getInstance();
        // DAY_OF_WEEK selects which one of the seven fields and keys is overwritten. The other six
        // keep their earlier dates.
        int currentDay = calendar.get(Calendar.DAY_OF_WEEK);
        Date day = new Date(calendar.getTimeInMillis());
        String dayAsString = format.format(day);

        switch (currentDay)
        {
            case Calendar.SUNDAY:
                Sunday = dayAsString;
                Utilities.setUserPreference_String(context, "String_Sunday", Sunday);
                break;
            case Calendar.MONDAY:
                Monday = dayAsString;
                Utilities.setUserPreference_String(context, "String_Monday", Monday);
                break;
            case Calendar.TUESDAY:
                Tuesday = dayAsString;
                Utilities.setUserPreference_String(context, "String_Tuesday", Tuesday);
                break;
            case Calendar.WEDNESDAY:
                Wednesday = dayAsString;
                Utilities.setUserPreference_String(context, "String_Wednesday", Wednesday);
                break;
            case Calendar.THURSDAY:
                Thursday = dayAsString;
                Utilities.setUserPreference_String(context, "String_Thursday", Thursday);
                break;
            case Calendar.FRIDAY:
                Friday = dayAsString;
                Utilities.setUserPreference_String(context, "String_Friday", Friday);
                break;
            case Calendar.SATURDAY:
                Saturday = dayAsString;
                Utilities.setUserPreference_String(context, "String_Saturday", Saturday);
                break;
        }

        // Six exercises times one duration, converted from ms to s to min by integer division. "2
        // Minutes" gives 20000 * 6 = 120000 ms = 120 s = 2 min, and "4 Minutes" gives 240000 ms =
        // 4 min. Ready, tolerance and applause time are not counted.
        int sessionMinutes = (calculateExerciseDuration() * 6) / 1000 / 60;
        TodayMinutes += sessionMinutes;
        TotalMinutes += sessionMinutes;

        Utilities.setUserPreference_Int(context, "Int_TodayMinutes", TodayMinutes);
        Utilities.setUserPreference_Int(context, "Int_TotalMinutes", TotalMinutes);
    }

    // Duration of one exercise in milliseconds
    private int calculateExerciseDuration()
    {
        int result;

        // Each label maps to a sixth of the session's time, since "3 Minutes" gives 30000 ms * 6 =
        // 3 minutes. Any other label falls back to 20000, the same as "2 Minutes".
        switch (SetDuration)
        {
            case "2 Minutes":
                result = 20000;
                break;
            case "3 Minutes":
                result = 30000;
                break;
            case "4 Minutes":
                result = 40000;
                break;
            default:
                result = 20000;
        }

        return result;
    }

    /**
     * Passing null removes every pending callback and message from each of the nine handlers.
     * Called before posting a new schedule and in onDestroy.
     */
    private void cancelAll()
    {
        handler_Ready.removeCallbacksAndMessages(null);
        handler_1a.removeCallbacksAndMessages(null);
        handler_1b.removeCallbacksAndMessages(null);
        handler_1c.removeCallbacksAndMessages(null);
        handler_1d.removeCallbacksAndMessages(null);
        handler_1e.removeCallbacksAndMessages(null);
        handler_1f.removeCallbacksAndMessages(null);
        handler_Applause.removeCallbacksAndMessages(null);
        handler_AdMob.removeCallbacksAndMessages(null);
    }

    /**
     * Reads the raw "quotes" resource, picks one line at random and splits it at " - ". "A - B"
     * gives [A, B], while "A - B - C" gives three parts, of which the applause step uses the first
     * two. On any exception alertError is shown and the list comes back empty.
     */
    private ArrayList<String> getRandomQuote()
    {
        final ArrayList<String> array_Part = new ArrayList<>();

        try
        {
            Resources resources = getResources();
            InputStream inputStream = resources.openRawResource(resources.getIdentifier("quotes", "raw", getPackageName()));
            byte[] array = new byte[inputStream.available()];
            inputStream.read(array);
            inputStream.close();
            String fileData = new String(array);
            final ArrayList<String> array_Line = Utilities.parseLines(fileData);

            // Randomly select a quote
            Random myRandom = new Random();
            final String[] result = array_Line.get(myRandom.nextInt(array_Line.size())).split(" - ");

            for (String str : result)
            {
                array_Part.add(str);
            }
        }
        catch (Exception ex)
        {
            Utilities.alertError(context);
        }

        return array_Part;
    }
}
