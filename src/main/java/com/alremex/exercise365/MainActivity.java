/*
 * Drives the home screen: a weekly check-mark row, today's and lifetime minute totals, five
 * color-themed sets of six exercise thumbnails, a settings dialog and a banner ad. Setup in
 * onCreate runs captureElements before anything touches a view, then reads settings, day records
 * and slot choices from user preferences before loadData draws them. Tapping a slot stores its tag
 * in exerciseID and opens a library dialog whose callbacks, through updateImage, write the chosen
 * name back to preferences and to the thumbnail. Start handlers pass a set tag and a mode to
 * ExerciseActivity, and onResume rereads day records, redraws progress and counts visits for the
 * rating prompt.
 */
package com.alremex.exercise365;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Random;

/**
 * Screen state lives in individual fields rather than arrays, so each of the five sets and thirty
 * slots is written out by hand. Changing the number of slots means editing captureElements,
 * displayAllImages, updateImage, updateImagesForQuickPickAll, loadExercisePreferences and
 * resetExercisePreferences together, since each lists every slot explicitly.
 */
public class MainActivity extends AppCompatActivity {

    /**
     * Intent extra keys used by start, startRandomly and quickStart: the set tag goes under
     * EXTRA_SETID and the launch mode under EXTRA_MODE. Any screen reading these extras has to use
     * the same constants, because the extras are looked up by key.
     */
    public static final String EXTRA_SETID = "";
    public static final String EXTRA_MODE = "1";
    public static final String TAG = MainActivity.class.getSimpleName();

    /**
     * Set to the activity itself in onCreate and used wherever a Context is needed, including
     * inside anonymous listeners, where this would refer to the listener instead of the activity.
     */
    private Context context;

    private LinearLayout layoutMain;
    /**
     * Seven day markers. displayProgress gives each one a yes or no image, or hides it when the
     * day falls later in the current week than today.
     */
    private ImageView imageViewMonday, imageViewTuesday, imageViewWednesday, imageViewThursday, imageViewFriday, imageViewSaturday, imageViewSunday;
    private TextView textViewTodayMinutes, textViewTotalMinutes;
    private Button buttonMainBreathe, buttonMainEat, buttonMainDrink, buttonMeditate, buttonMainSleep;
    private LinearLayout layoutSet1, layoutSet2, layoutSet3, layoutSet4, layoutSet5;
    private TextView textViewTitle1, textViewTitle2, textViewTitle3, textViewTitle4, textViewTitle5;
    /**
     * Thirty slot thumbnails. The digit is the set (1 to 5) and the letter the position within it
     * (a to f), matching the Exercise fields and the slot tags that updateImage switches on.
     */
    private ImageButton imageButton1a, imageButton1b, imageButton1c, imageButton1d, imageButton1e, imageButton1f,
                        imageButton2a, imageButton2b, imageButton2c, imageButton2d, imageButton2e, imageButton2f,
                        imageButton3a, imageButton3b, imageButton3c, imageButton3d, imageButton3e, imageButton3f,
                        imageButton4a, imageButton4b, imageButton4c, imageButton4d, imageButton4e, imageButton4f,
                        imageButton5a, imageButton5b, imageButton5c, imageButton5d, imageButton5e, imageButton5f;
    private Button buttonMainRefer;
    private TextView textViewMainLearn, textViewMainRate, textViewMainApps, textViewMainContact, textViewMainCitation;
    private Button buttonSettings;

    private AdView adView;

    /**
     * Tag of the slot last tapped, set by pick. updateImage, updateImagesForQuickPickAll and
     * resetExercisePreferences all branch on it, so it must be set before the library dialog's
     * buttons are used. After quick-pick-all it is left at the f slot of the tapped set.
     */
    private String exerciseID;
    /**
     * Exercise name held in each slot. The name is both the stored preference value and the middle
     * of the thumbnail resource name, exercise_<name>_thumbnail in the raw folder, so it must
     * match an existing resource for a thumbnail to appear.
     */
    private String Exercise1a, Exercise1b, Exercise1c, Exercise1d, Exercise1e, Exercise1f,
                   Exercise2a, Exercise2b, Exercise2c, Exercise2d, Exercise2e, Exercise2f,
                   Exercise3a, Exercise3b, Exercise3c, Exercise3d, Exercise3e, Exercise3f,
                   Exercise4a, Exercise4b, Exercise4c, Exercise4d, Exercise4e, Exercise4f,
                   Exercise5a, Exercise5b, Exercise5c, Exercise5d, Exercise5e, Exercise5f;

    /**
     * Stored date for each weekday, compared as a string with that day's yyyy/MM/dd date in
     * displayProgress. TodayDate records which calendar day TodayMinutes belongs to.
     */
    private String Monday, Tuesday, Wednesday, Thursday, Friday, Saturday, Sunday, TodayDate;
    /**
     * Minute counters read from preferences and shown through formatMinutes. TodayMinutes is set
     * to zero by loadDayPreferences whenever the stored date is not today.
     */
    private int TotalMinutes, TodayMinutes;

    /**
     * Color names chosen in the settings dialog, one per set, which Utilities turns into a title
     * color and a background resource. The names must be among the five spinner entries for
     * getPosition to preselect them.
     */
    private String ThemeColor1, ThemeColor2, ThemeColor3, ThemeColor4, ThemeColor5;
    private String SetDuration;
    /**
     * Settings flags. Only ShouldRandomizeColor changes what this screen draws; the three sound
     * flags are only read and stored here.
     */
    private boolean ShouldRandomizeColor, ShouldPlayGong, ShouldPlayMokugyo, ShouldPlayApplause;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Every findViewById in captureElements resolves against this layout, so the content view
        // has to be set before the views are looked up.
        setContentView(R.layout.activity_main);

        setTitle("Quick Exercise - Only 2 Minutes / Day");

        context = this;

        // Views are looked up before listeners are attached and before loadData, which writes to
        // them.
        captureElements();
        // Listeners read the settings fields only when clicked, so attaching them before the
        // preferences below are loaded does not change what they see.
        registerEvents();

        //Load settings preferences
        ThemeColor1 = Utilities.getUserPreference_String(context, "String_ThemeColor1", "Blue");
        // The defaults give each set a different color, in the same order as the spinner list, so
        // a fresh install starts with five distinct colors.
        ThemeColor2 = Utilities.getUserPreference_String(context, "String_ThemeColor2", "Orange");
        ThemeColor3 = Utilities.getUserPreference_String(context, "String_ThemeColor3", "Green");
        ThemeColor4 = Utilities.getUserPreference_String(context, "String_ThemeColor4", "Red");
        ThemeColor5 = Utilities.getUserPreference_String(context, "String_ThemeColor5", "Purple");
        // SetDuration is stored as the spinner's display text, such as "3 Minutes", not as a
        // number.
        SetDuration = Utilities.getUserPreference_String(context, "String_SetDuration", "2 Minutes");
        ShouldRandomizeColor = Utilities.getUserPreference_Boolean(context, "Boolean_ShouldRandomizeColor", false);
        ShouldPlayGong = Utilities.getUserPreference_Boolean(context, "Boolean_ShouldPlayGong", true);
        ShouldPlayMokugyo = Utilities.getUserPreference_Boolean(context, "Boolean_ShouldPlayMokugyo", false);
        ShouldPlayApplause = Utilities.getUserPreference_Boolean(context, "Boolean_ShouldPlayApplause", true);

        // Day records are loaded first so that loadData, through displayProgress, shows today's
        // reset value. Exercise names must be loaded before loadData reaches displayAllImages,
        // which builds resource names from them.
        loadDayPreferences();
        loadExercisePreferences();
        loadData();

        //Advertising
        AdRequest.Builder builder = new AdRequest.Builder();
        AdRequest adRequest = builder.build();
        adView = new AdView(context);
        adView.setAdSize(AdSize.BANNER);
        adView.setAdUnitId(Utilities.adUnitID_Banner);
        adView.loadAd(adRequest);

        LinearLayout layoutMainAdView = (LinearLayout) findViewById(R.id.layout_main_adview);
        // The container must exist in activity_main; the ad view becomes its child and takes the
        // space the layout gives it.
        layoutMainAdView.addView(adView);
    }

    @Override
    public void onPause() {
        // adView is only assigned at the end of onCreate, hence the null check. The ad is paused
        // before the activity's own pause runs.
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
        // Runs on every return to this screen, so values stored while another screen was open are
        // reread, and a calendar day change since the last visit resets today's minutes before
        // displayProgress draws them.
        loadDayPreferences();
        displayProgress();
        // Each resume counts as one usage for the rating prompt, including returns from the
        // screens this activity opens.
        requestRating();
    }

    @Override
    public void onDestroy() {
        // The ad is torn down before the activity's own destroy, mirroring the order in onPause.
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }

    /**
     * Binds every field to its view in activity_main by ID. findViewById returns null for an ID
     * absent from the layout, so a wrong ID here shows up later as a failure at the view's first
     * use.
     */
    private void captureElements() {
        layoutMain = (LinearLayout) findViewById(R.id.layout_main);

        imageViewMonday = (ImageView) findViewById(R.id.imageview_main_monday);
        imageViewTuesday = (ImageView) findViewById(R.id.imageview_main_tuesday);
        imageViewWednesday = (ImageView) findViewById(R.id.imageview_main_wednesday);
        imageViewThursday = (ImageView) findViewById(R.id.imageview_main_thursday);
        imageViewFriday = (ImageView) findViewById(R.id.imageview_main_friday);
        imageViewSaturday = (ImageView) findViewById(R.id.imageview_main_saturday);
        imageViewSunday = (ImageView) findViewById(R.id.imageview_main_sunday);
        textViewTodayMinutes = (TextView) findViewById(R.id.layout_main_today_minutes);
        textViewTotalMinutes = (TextView) findViewById(R.id.layout_main_total_minutes);

        buttonMainBreathe = (Button) findViewById(R.id.button_main_breathe);
        buttonMainEat = (Button) findViewById(R.id.button_main_eat);
        buttonMainDrink = (Button) findViewById(R.id.button_main_drink);
        buttonMeditate = (Button) findViewById(R.id.button_main_meditate);
        buttonMainSleep = (Button) findViewById(R.id.button_main_sleep);

        textViewTitle1 = (TextView) findViewById(R.id.layout_main_title_1);
        textViewTitle2 = (TextView) findViewById(R.id.layout_main_title_2);
        textViewTitle3 = (TextView) findViewById(R.id.layout_main_title_3);
        textViewTitle4 = (TextView) findViewById(R.id.layout_main_title_4);
        textViewTitle5 = (TextView) findViewById(R.id.layout_main_title_5);

        layoutSet1 = (LinearLayout) findViewById(R.id.layout_main_set_1);
        layoutSet2 = (LinearLayout) findViewById(R.id.layout_main_set_2);
        layoutSet3 = (LinearLayout) findViewById(R.id.layout_main_set_3);
        layoutSet4 = (LinearLayout) findViewById(R.id.layout_main_set_4);
        layoutSet5 = (LinearLayout) findViewById(R.id.layout_main_set_5);

        imageButton1a = (ImageButton) findViewById(R.id.imagebutton_main_1a);
        imageButton1b = (ImageButton) findViewById(R.id.imagebutton_main_1b);
        imageButton1c = (ImageButton) findViewById(R.id.imagebutton_main_1c);
        imageButton1d = (ImageButton) findViewById(R.id.imagebutton_main_1d);
        imageButton1e = (ImageButton) findViewById(R.id.imagebutton_main_1e);
        imageButton1f = (ImageButton) findViewById(R.id.imagebutton_main_1f);

        imageButton2a = (ImageButton) findViewById(R.id.imagebutton_main_2a);
        imageButton2b = (ImageButton) findViewById(R.id.imagebutton_main_2b);
        imageButton2c = (ImageButton) findViewById(R.id.imagebutton_main_2c);
        imageButton2d = (ImageButton) findViewById(R.id.imagebutton_main_2d);
        imageButton2e = (ImageButton) findViewById(R.id.imagebutton_main_2e);
        imageButton2f = (ImageButton) findViewById(R.id.imagebutton_main_2f);

        imageButton3a = (ImageButton) findViewById(R.id.imagebutton_main_3a);
        imageButton3b = (ImageButton) findViewById(R.id.imagebutton_main_3b);
        imageButton3c = (ImageButton) findViewById(R.id.imagebutton_main_3c);
        imageButton3d = (ImageButton) findViewById(R.id.imagebutton_main_3d);
        imageButton3e = (ImageButton) findViewById(R.id.imagebutton_main_3e);
        imageButton3f = (ImageButton) findViewById(R.id.imagebutton_main_3f);

        imageButton4a = (ImageButton) findViewById(R.id.imagebutton_main_4a);
        imageButton4b = (ImageButton) findViewById(R.id.imagebutton_main_4b);
        imageButton4c = (ImageButton) findViewById(R.id.imagebutton_main_4c);
        imageButton4d = (ImageButton) findViewById(R.id.imagebutton_main_4d);
        imageButton4e = (ImageButton) findViewById(R.id.imagebutton_main_4e);
        imageButton4f = (ImageButton) findViewById(R.id.imagebutton_main_4f);

        imageButton5a = (ImageButton) findViewById(R.id.imagebutton_main_5a);
        imageButton5b = (ImageButton) findViewById(R.id.imagebutton_main_5b);
        imageButton5c = (ImageButton) findViewById(R.id.imagebutton_main_5c);
        imageButton5d = (ImageButton) findViewById(R.id.imagebutton_main_5d);
        imageButton5e = (ImageButton) findViewById(R.id.imagebutton_main_5e);
        imageButton5f = (ImageButton) findViewById(R.id.imagebutton_main_5f);

        buttonMainRefer = (Button) findViewById(R.id.button_main_refer);
        textViewMainLearn = (TextView) findViewById(R.id.textview_main_learn);
        textViewMainRate = (TextView) findViewById(R.id.textview_main_rate);
        textViewMainApps = (TextView) findViewById(R.id.textview_main_apps);
        textViewMainContact = (TextView) findViewById(R.id.textview_main_contact);
        textViewMainCitation = (TextView) findViewById(R.id.textview_main_citation);
        buttonSettings = (Button) findViewById(R.id.button_main_settings);
    }

    /**
     * Attaches handlers for the fixed controls. Most open another activity without extras; the
     * rate and apps links go to the store, the refer button and contact link compose mail, and the
     * settings button builds its dialog anew on each click.
     */
    private void registerEvents() {
        buttonMainBreathe.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(context, BreatheActivity.class);
                startActivity(intent);
            }
        });

        buttonMainEat.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(context, EatActivity.class);
                startActivity(intent);
            }
        });

        buttonMainDrink.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(context, DrinkActivity.class);
                startActivity(intent);
            }
        });

        buttonMeditate.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(context, MeditateActivity.class);
                startActivity(intent);
            }
        });

        buttonMainSleep.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(context, SleepActivity.class);
                startActivity(intent);
            }
        });

        buttonMainRefer.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // ACTION_SENDTO with a bare mailto URI offers only mail handlers and leaves the
                // recipient to the user. The body is HTML converted by Html.fromHtml so the bold
                // name and the link keep their formatting.
                Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
                intent.putExtra(Intent.EXTRA_SUBJECT, "Check this out");
                intent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml("Hi,<br>I thought you might find this interesting too:<br><br><strong>Exercise365</strong><br><a href='https://play.google.com/store/apps/details?id=com.alremex.exercise365'>https://play.google.com/store/apps/details?id=com.alremex.exercise365</a>"));
                // createChooser shows the picker every time instead of a remembered default app.
                startActivity(Intent.createChooser(intent, "Send Email"));
            }
        });

        textViewMainLearn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(context, LearnActivity.class);
                startActivity(intent);
            }
        });

        textViewMainRate.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                rateApp();
            }
        });

        textViewMainApps.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The store app's URI is tried first; when no activity can handle it,
                // ActivityNotFoundException leads to the same search opened as a web page.
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:examplepub&c=apps"));
                    startActivity(intent);
                } catch (ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/search?q=pub:examplepub&c=apps")));
                }
            }
        });

        textViewMainContact.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                contactUs();
            }
        });

        textViewMainCitation.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(context, CitationActivity.class);
                startActivity(intent);
            }
        });

        buttonSettings.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // A new Dialog is built on each click, so every spinner and checkbox starts from
                // the current field values. Touching outside does not close it; only the close
                // link does.
                final Dialog dialog = new Dialog(context);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.dialog_main_settings);
                dialog.setCanceledOnTouchOutside(false);

                // Each spinner follows the same steps: fill it from a fixed list, select the
                // stored value, and on change update the field, save it under its key and redraw
                // with loadData.
                ArrayList<String> myList_ThemeColor1 = new ArrayList<String>(Arrays.asList("Blue", "Orange", "Green", "Red", "Purple"));
                ArrayAdapter<String> arrayAdapter_ThemeColor1 = new ArrayAdapter(context, android.R.layout.simple_spinner_dropdown_item, myList_ThemeColor1);
                final Spinner spinner_ThemeColor1 = (Spinner) dialog.findViewById(R.id.spinner_main_theme_color_1);
                spinner_ThemeColor1.setAdapter(arrayAdapter_ThemeColor1);
                // getPosition compares by string equality, so the stored name must match a list
                // entry exactly, including case.
                spinner_ThemeColor1.setSelection(arrayAdapter_ThemeColor1.getPosition(ThemeColor1));
                spinner_ThemeColor1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                        ThemeColor1 = (String) spinner_ThemeColor1.getSelectedItem();
                        // Keys follow the String_, Boolean_ and Int_ prefix scheme used
                        // throughout, and must equal the keys read in onCreate for the choice to
                        // survive a restart.
                        Utilities.setUserPreference_String(context, "String_ThemeColor1", ThemeColor1);
                        // loadData recolors all five sets; with randomizing on it also reshuffles
                        // them, so changing any one spinner gives new random colors.
                        loadData();
                    }
                    public void onNothingSelected(AdapterView<?> parentView) {
                    }
                });

                ArrayList<String> myList_ThemeColor2 = new ArrayList<String>(Arrays.asList("Blue", "Orange", "Green", "Red", "Purple"));
                ArrayAdapter<String> arrayAdapter_ThemeColor2 = new ArrayAdapter(context, android.R.layout.simple_spinner_dropdown_item, myList_ThemeColor2);
                final Spinner spinner_ThemeColor2 = (Spinner) dialog.findViewById(R.id.spinner_main_theme_color_2);
                spinner_ThemeColor2.setAdapter(arrayAdapter_ThemeColor2);
                spinner_ThemeColor2.setSelection(arrayAdapter_ThemeColor2.getPosition(ThemeColor2));
                spinner_ThemeColor2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                        ThemeColor2 = (String) spinner_ThemeColor2.getSelectedItem();
                        Utilities.setUserPreference_String(context, "String_ThemeColor2", ThemeColor2);
                        loadData();
                    }
                    public void onNothingSelected(AdapterView<?> parentView) {
                    }
                });

                ArrayList<String> myList_ThemeColor3 = new ArrayList<String>(Arrays.asList("Blue", "Orange", "Green", "Red", "Purple"));
                ArrayAdapter<String> arrayAdapter_ThemeColor3 = new ArrayAdapter(context, android.R.layout.simple_spinner_dropdown_item, myList_ThemeColor3);
                final Spinner spinner_ThemeColor3 = (Spinner) dialog.findViewById(R.id.spinner_main_theme_color_3);
                spinner_ThemeColor3.setAdapter(arrayAdapter_ThemeColor3);
                spinner_ThemeColor3.setSelection(arrayAdapter_ThemeColor3.getPosition(ThemeColor3));
                spinner_ThemeColor3.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                        ThemeColor3 = (String) spinner_ThemeColor3.getSelectedItem();
                        Utilities.setUserPreference_String(context, "String_ThemeColor3", ThemeColor3);
                        loadData();
                    }
                    public void onNothingSelected(AdapterView<?> parentView) {
                    }
                });

                ArrayList<String> myList_ThemeColor4 = new ArrayList<String>(Arrays.asList("Blue", "Orange", "Green", "Red", "Purple"));
                ArrayAdapter<String> arrayAdapter_ThemeColor4 = new ArrayAdapter(context, android.R.layout.simple_spinner_dropdown_item, myList_ThemeColor4);
                final Spinner spinner_ThemeColor4 = (Spinner) dialog.findViewById(R.id.spinner_main_theme_color_4);
                spinner_ThemeColor4.setAdapter(arrayAdapter_ThemeColor4);
                spinner_ThemeColor4.setSelection(arrayAdapter_ThemeColor4.getPosition(ThemeColor4));
                spinner_ThemeColor4.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                        ThemeColor4 = (String) spinner_ThemeColor4.getSelectedItem();
                        Utilities.setUserPreference_String(context, "String_ThemeColor4", ThemeColor4);
                        loadData();
                    }
                    public void onNothingSelected(AdapterView<?> parentView) {
                    }
                });

                ArrayList<String> myList_ThemeColor5 = new ArrayList<String>(Arrays.asList("Blue", "Orange", "Green", "Red", "Purple"));
                ArrayAdapter<String> arrayAdapter_ThemeColor5 = new ArrayAdapter(context, android.R.layout.simple_spinner_dropdown_item, myList_ThemeColor5);
                final Spinner spinner_ThemeColor5 = (Spinner) dialog.findViewById(R.id.spinner_main_theme_color_5);
                spinner_ThemeColor5.setAdapter(arrayAdapter_ThemeColor5);
                spinner_ThemeColor5.setSelection(arrayAdapter_ThemeColor5.getPosition(ThemeColor5));
                spinner_ThemeColor5.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                        ThemeColor5 = (String) spinner_ThemeColor5.getSelectedItem();
                        Utilities.setUserPreference_String(context, "String_ThemeColor5", ThemeColor5);
                        loadData();
                    }
                    public void onNothingSelected(AdapterView<?> parentView) {
                    }
                });

                // Durations are kept as text; whatever reads String_SetDuration gets the full
                // label, for example "4 Minutes".
                ArrayList<String> myList_SetDuration = new ArrayList<String>(Arrays.asList("2 Minutes", "3 Minutes", "4 Minutes"));
                ArrayAdapter<String> arrayAdapter_SetDuration = new ArrayAdapter(context, android.R.layout.simple_spinner_dropdown_item, myList_SetDuration);
                final Spinner spinner_SetDuration = (Spinner) dialog.findViewById(R.id.spinner_main_duration);
                spinner_SetDuration.setAdapter(arrayAdapter_SetDuration);
                spinner_SetDuration.setSelection(arrayAdapter_SetDuration.getPosition(SetDuration));
                spinner_SetDuration.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                        SetDuration = (String) spinner_SetDuration.getSelectedItem();
                        Utilities.setUserPreference_String(context, "String_SetDuration", SetDuration);
                        loadData();
                    }
                    public void onNothingSelected(AdapterView<?> parentView) {
                    }
                });

                final CheckBox checkBoxRandomizeColor = (CheckBox) dialog.findViewById(R.id.checkbox_main_randomize_color);
                // setChecked runs before the listener is attached, so setting the initial state
                // does not trigger a save or a redraw.
                checkBoxRandomizeColor.setChecked(ShouldRandomizeColor);
                checkBoxRandomizeColor.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // Reading isChecked() from the box gives the same value as the isChecked
                        // argument. loadData is needed here because this flag decides between
                        // shuffled and chosen colors.
                        ShouldRandomizeColor = checkBoxRandomizeColor.isChecked();
                        Utilities.setUserPreference_Boolean(context, "Boolean_ShouldRandomizeColor", ShouldRandomizeColor);
                        loadData();
                    }
                });

                final CheckBox checkBoxPlayGong = (CheckBox) dialog.findViewById(R.id.checkbox_main_play_gong);
                checkBoxPlayGong.setChecked(ShouldPlayGong);
                checkBoxPlayGong.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // Sound flags are only saved; nothing on this screen depends on them, so
                        // loadData is not called.
                        ShouldPlayGong = checkBoxPlayGong.isChecked();
                        Utilities.setUserPreference_Boolean(context, "Boolean_ShouldPlayGong", ShouldPlayGong);
                    }
                });

                final CheckBox checkBoxPlayMokugyo = (CheckBox) dialog.findViewById(R.id.checkbox_main_play_mokugyo);
                checkBoxPlayMokugyo.setChecked(ShouldPlayMokugyo);
                checkBoxPlayMokugyo.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        ShouldPlayMokugyo = checkBoxPlayMokugyo.isChecked();
                        Utilities.setUserPreference_Boolean(context, "Boolean_ShouldPlayMokugyo", ShouldPlayMokugyo);
                    }
                });

                final CheckBox checkBoxPlayApplause = (CheckBox) dialog.findViewById(R.id.checkbox_main_play_applause);
                checkBoxPlayApplause.setChecked(ShouldPlayApplause);
                checkBoxPlayApplause.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        ShouldPlayApplause = checkBoxPlayApplause.isChecked();
                        Utilities.setUserPreference_Boolean(context, "Boolean_ShouldPlayApplause", ShouldPlayApplause);
                    }
                });

                TextView textViewClose = (TextView) dialog.findViewById(R.id.textview_main_settings_close);
                textViewClose.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // Closing undoes nothing, because each change was saved the moment it was
                        // made.
                        dialog.dismiss();
                    }
                });
                dialog.show();
            }
        });
    }

    /**
     * Redraws everything derived from settings and preferences: the progress row and minute texts,
     * the set colors and all thirty thumbnails. It runs once during creation and after every
     * display-related change in the settings dialog.
     */
    private void loadData() {
        displayProgress();

        // With randomizing on, the five names are shuffled and handed out one per set, so no two
        // sets share a color, and a set's title and background always take the same index. Every
        // call reshuffles.
        if (ShouldRandomizeColor) {
            ArrayList<String> colorArray = new ArrayList<>();
            colorArray.add("Blue");
            colorArray.add("Orange");
            colorArray.add("Green");
            colorArray.add("Red");
            colorArray.add("Purple");
            Collections.shuffle(colorArray);

            // getThemeColor gives the title's text color and getThemeColorForSet the set's
            // background resource for the same color name.
            textViewTitle1.setTextColor(Utilities.getThemeColor(colorArray.get(0)));
            textViewTitle2.setTextColor(Utilities.getThemeColor(colorArray.get(1)));
            textViewTitle3.setTextColor(Utilities.getThemeColor(colorArray.get(2)));
            textViewTitle4.setTextColor(Utilities.getThemeColor(colorArray.get(3)));
            textViewTitle5.setTextColor(Utilities.getThemeColor(colorArray.get(4)));

            layoutSet1.setBackgroundResource(Utilities.getThemeColorForSet(colorArray.get(0)));
            layoutSet2.setBackgroundResource(Utilities.getThemeColorForSet(colorArray.get(1)));
            layoutSet3.setBackgroundResource(Utilities.getThemeColorForSet(colorArray.get(2)));
            layoutSet4.setBackgroundResource(Utilities.getThemeColorForSet(colorArray.get(3)));
            layoutSet5.setBackgroundResource(Utilities.getThemeColorForSet(colorArray.get(4)));
        }
        else {
            // Otherwise each set uses its own stored color, so two sets share a color if the user
            // picked the same one twice.
            textViewTitle1.setTextColor(Utilities.getThemeColor(ThemeColor1));
            textViewTitle2.setTextColor(Utilities.getThemeColor(ThemeColor2));
            textViewTitle3.setTextColor(Utilities.getThemeColor(ThemeColor3));
            textViewTitle4.setTextColor(Utilities.getThemeColor(ThemeColor4));
            textViewTitle5.setTextColor(Utilities.getThemeColor(ThemeColor5));

            layoutSet1.setBackgroundResource(Utilities.getThemeColorForSet(ThemeColor1));
            layoutSet2.setBackgroundResource(Utilities.getThemeColorForSet(ThemeColor2));
            layoutSet3.setBackgroundResource(Utilities.getThemeColorForSet(ThemeColor3));
            layoutSet4.setBackgroundResource(Utilities.getThemeColorForSet(ThemeColor4));
            layoutSet5.setBackgroundResource(Utilities.getThemeColorForSet(ThemeColor5));
        }

        displayAllImages();
    }

    /**
     * Walks backward from today to the most recent Monday, marking each weekday yes when its
     * stored date equals that calendar day's date and no otherwise. Days later in the current week
     * than today stay hidden.
     */
    private void displayProgress() {
        // Matching is plain string equality, so the weekday dates must be stored in this same
        // yyyy/MM/dd pattern to ever count as done.
        String pattern = "yyyy/MM/dd";
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(pattern);
        simpleDateFormat.setLenient(false);
        Calendar calendar = Calendar.getInstance();
        // Calendar.DAY_OF_WEEK numbers Sunday 1 through Saturday 7, which is the numbering the
        // switch cases follow.
        int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
        Date date = new Date(calendar.getTimeInMillis());
        String currentDate = simpleDateFormat.format(date);

        // All markers are hidden first so days the walk below does not reach stay blank even if an
        // earlier call showed them.
        imageViewMonday.setVisibility(View.INVISIBLE);
        imageViewTuesday.setVisibility(View.INVISIBLE);
        imageViewWednesday.setVisibility(View.INVISIBLE);
        imageViewThursday.setVisibility(View.INVISIBLE);
        imageViewFriday.setVisibility(View.INVISIBLE);
        imageViewSaturday.setVisibility(View.INVISIBLE);
        imageViewSunday.setVisibility(View.INVISIBLE);

        // Sunday is treated as the end of the week: it is marked here, then the calendar steps
        // back to Saturday so the loop can cover Saturday down to Monday, showing all seven
        // markers.
        if (dayOfWeek == 1) {
            if (currentDate.equals(Sunday)) {
                imageViewSunday.setImageResource(R.drawable.yes);
                imageViewSunday.setVisibility(View.VISIBLE);
            }
            else {
                imageViewSunday.setImageResource(R.drawable.no);
                imageViewSunday.setVisibility(View.VISIBLE);
            }

            calendar.add(Calendar.DATE, -1);
            dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
            date = new Date(calendar.getTimeInMillis());
            currentDate = simpleDateFormat.format(date);
        }

        // The loop stops on reaching a Sunday, so it covers today (or Saturday) down to Monday. On
        // a Wednesday it marks Wednesday, Tuesday and Monday, then reaches the previous Sunday and
        // stops, leaving Thursday through Sunday hidden.
        while (dayOfWeek != 1) {
            switch (dayOfWeek) {
                case 1:
                    if (currentDate.equals(Sunday)) {
                        imageViewSunday.setImageResource(R.drawable.yes);
                        imageViewSunday.setVisibility(View.VISIBLE);
                    }
                    else {
                        imageViewSunday.setImageResource(R.drawable.no);
                        imageViewSunday.setVisibility(View.VISIBLE);
                    }
                    break;
                case 2:
                    if (currentDate.equals(Monday)) {
                        imageViewMonday.setImageResource(R.drawable.yes);
                        imageViewMonday.setVisibility(View.VISIBLE);
                    }
                    else {
                        imageViewMonday.setImageResource(R.drawable.no);
                        imageViewMonday.setVisibility(View.VISIBLE);
                    }
                    break;
                case 3:
                    if (currentDate.equals(Tuesday)) {
                        imageViewTuesday.setImageResource(R.drawable.yes);
                        imageViewTuesday.setVisibility(View.VISIBLE);
                    }
                    else {
                        imageViewTuesday.setImageResource(R.drawable.no);
                        imageViewTuesday.setVisibility(View.VISIBLE);
                    }
                    break;
                case 4:
                    if (currentDate.equals(Wednesday)) {
                        imageViewWednesday.setImageResource(R.drawable.yes);
                        imageViewWednesday.setVisibility(View.VISIBLE);
                    }
                    else {
                        imageViewWednesday.setImageResource(R.drawable.no);
                        imageViewWednesday.setVisibility(View.VISIBLE);
                    }
                    break;
                case 5:
                    if (currentDate.equals(Thursday)) {
                        imageViewThursday.setImageResource(R.drawable.yes);
                        imageViewThursday.setVisibility(View.VISIBLE);
                    }
                    else {
                        imageViewThursday.setImageResource(R.drawable.no);
                        imageViewThursday.setVisibility(View.VISIBLE);
                    }
                    break;
                case 6:
                    if (currentDate.equals(Friday)) {
                        imageViewFriday.setImageResource(R.drawable.yes);
                        imageViewFriday.setVisibility(View.VISIBLE);
                    }
                    else {
                        imageViewFriday.setImageResource(R.drawable.no);
                        imageViewFriday.setVisibility(View.VISIBLE);
                    }
                    break;
                case 7:
                    if (currentDate.equals(Saturday)) {
                        imageViewSaturday.setImageResource(R.drawable.yes);
                        imageViewSaturday.setVisibility(View.VISIBLE);
                    }
                    else {
                        imageViewSaturday.setImageResource(R.drawable.no);
                        imageViewSaturday.setVisibility(View.VISIBLE);
                    }
                    break;
            }

            // Calendar.add steps across month and year boundaries, so each pass compares the real
            // date of that weekday.
            calendar.add(Calendar.DATE, -1);
            dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
            date = new Date(calendar.getTimeInMillis());
            currentDate = simpleDateFormat.format(date);
        }

        textViewTodayMinutes.setText("Today: " + formatMinutes(TodayMinutes));
        textViewTotalMinutes.setText("Lifetime: " + formatMinutes(TotalMinutes));
    }

    /**
     * Splits a minute count into hours and leftover minutes and drops the zero parts: 0 gives "0",
     * 45 gives "45m", 60 gives "1h", and 125 gives "2h 5m".
     */
    private String formatMinutes(int numberOfMinutes) {
        // Integer division and remainder do the split: 125 / 60 is 2 and 125 % 60 is 5.
        int hours = numberOfMinutes / 60;
        int minutes = numberOfMinutes % 60;
        String hours_String = "";
        String minutes_String = "";
        String dayLength_String;

        if (hours == 0) hours_String = "";
        else if (hours == 1) hours_String = "1h";
        else hours_String = hours + "h";

        if (minutes == 0) minutes_String = "";
        else if (minutes == 1) minutes_String = "1m";
        else minutes_String = minutes + "m";

        // Only when both parts are empty does the result become "0", so a zero count never shows
        // as blank text.
        if (hours_String.equals("") && minutes_String.equals("")) dayLength_String = "0";
        else if (hours_String.equals("") && !minutes_String.equals("")) dayLength_String = minutes_String;
        else if (!hours_String.equals("") && minutes_String.equals("")) dayLength_String = hours_String;
        else dayLength_String = hours_String + " " + minutes_String;

        return dayLength_String;
    }

    /**
     * Looks up each slot's thumbnail by name at run time with getIdentifier in the raw folder. A
     * name with no matching resource yields identifier 0, so no compile-time check ties the stored
     * names to the shipped images.
     */
    private void displayAllImages() {
        Resources resources = this.getResources();
        String packageName = this.getPackageName();

        imageButton1a.setImageResource(resources.getIdentifier("exercise_" + Exercise1a + "_thumbnail", "raw", packageName));
        imageButton1b.setImageResource(resources.getIdentifier("exercise_" + Exercise1b + "_thumbnail", "raw", packageName));
        imageButton1c.setImageResource(resources.getIdentifier("exercise_" + Exercise1c + "_thumbnail", "raw", packageName));
        imageButton1d.setImageResource(resources.getIdentifier("exercise_" + Exercise1d + "_thumbnail", "raw", packageName));
        imageButton1e.setImageResource(resources.getIdentifier("exercise_" + Exercise1e + "_thumbnail", "raw", packageName));
        imageButton1f.setImageResource(resources.getIdentifier("exercise_" + Exercise1f + "_thumbnail", "raw", packageName));

        imageButton2a.setImageResource(resources.getIdentifier("exercise_" + Exercise2a + "_thumbnail", "raw", packageName));
        imageButton2b.setImageResource(resources.getIdentifier("exercise_" + Exercise2b + "_thumbnail", "raw", packageName));
        imageButton2c.setImageResource(resources.getIdentifier("exercise_" + Exercise2c + "_thumbnail", "raw", packageName));
        imageButton2d.setImageResource(resources.getIdentifier("exercise_" + Exercise2d + "_thumbnail", "raw", packageName));
        imageButton2e.setImageResource(resources.getIdentifier("exercise_" + Exercise2e + "_thumbnail", "raw", packageName));
        imageButton2f.setImageResource(resources.getIdentifier("exercise_" + Exercise2f + "_thumbnail", "raw", packageName));

        imageButton3a.setImageResource(resources.getIdentifier("exercise_" + Exercise3a + "_thumbnail", "raw", packageName));
        imageButton3b.setImageResource(resources.getIdentifier("exercise_" + Exercise3b + "_thumbnail", "raw", packageName));
        imageButton3c.setImageResource(resources.getIdentifier("exercise_" + Exercise3c + "_thumbnail", "raw", packageName));
        imageButton3d.setImageResource(resources.getIdentifier("exercise_" + Exercise3d + "_thumbnail", "raw", packageName));
        imageButton3e.setImageResource(resources.getIdentifier("exercise_" + Exercise3e + "_thumbnail", "raw", packageName));
        imageButton3f.setImageResource(resources.getIdentifier("exercise_" + Exercise3f + "_thumbnail", "raw", packageName));

        imageButton4a.setImageResource(resources.getIdentifier("exercise_" + Exercise4a + "_thumbnail", "raw", packageName));
        imageButton4b.setImageResource(resources.getIdentifier("exercise_" + Exercise4b + "_thumbnail", "raw", packageName));
        imageButton4c.setImageResource(resources.getIdentifier("exercise_" + Exercise4c + "_thumbnail", "raw", packageName));
        imageButton4d.setImageResource(resources.getIdentifier("exercise_" + Exercise4d + "_thumbnail", "raw", packageName));
        imageButton4e.setImageResource(resources.getIdentifier("exercise_" + Exercise4e + "_thumbnail", "raw", packageName));
        imageButton4f.setImageResource(resources.getIdentifier("exercise_" + Exercise4f + "_thumbnail", "raw", packageName));

        imageButton5a.setImageResource(resources.getIdentifier("exercise_" + Exercise5a + "_thumbnail", "raw", packageName));
        imageButton5b.setImageResource(resources.getIdentifier("exercise_" + Exercise5b + "_thumbnail", "raw", packageName));
        imageButton5c.setImageResource(resources.getIdentifier("exercise_" + Exercise5c + "_thumbnail", "raw", packageName));
        imageButton5d.setImageResource(resources.getIdentifier("exercise_" + Exercise5d + "_thumbnail", "raw", packageName));
        imageButton5e.setImageResource(resources.getIdentifier("exercise_" + Exercise5e + "_thumbnail", "raw", packageName));
        imageButton5f.setImageResource(resources.getIdentifier("exercise_" + Exercise5f + "_thumbnail", "raw", packageName));
    }

    /**
     * Assigns selectedExercise to the slot named by exerciseID: its preference, its field and its
     * thumbnail. Callers must set exerciseID first; pick does so for one slot and
     * updateImagesForQuickPickAll does so for each slot in turn.
     */
    public void updateImage(String selectedExercise) {
        Resources resources = this.getResources();
        String packageName = this.getPackageName();

        // The preference is written first and under "String_Exercise" plus the slot ID, whatever
        // that ID is. Only the thirty IDs "1a" to "5f" also update a field and a thumbnail.
        Utilities.setUserPreference_String(context, "String_Exercise" + exerciseID, selectedExercise);

        switch (exerciseID) {
            case "1a":
                Exercise1a = selectedExercise;
                imageButton1a.setImageResource(resources.getIdentifier("exercise_" + Exercise1a + "_thumbnail", "raw", packageName));
                break;
            case "1b":
                Exercise1b = selectedExercise;
                imageButton1b.setImageResource(resources.getIdentifier("exercise_" + Exercise1b + "_thumbnail", "raw", packageName));
                break;
            case "1c":
                Exercise1c = selectedExercise;
                imageButton1c.setImageResource(resources.getIdentifier("exercise_" + Exercise1c + "_thumbnail", "raw", packageName));
                break;
            case "1d":
                Exercise1d = selectedExercise;
                imageButton1d.setImageResource(resources.getIdentifier("exercise_" + Exercise1d + "_thumbnail", "raw", packageName));
                break;
            case "1e":
                Exercise1e = selectedExercise;
                imageButton1e.setImageResource(resources.getIdentifier("exercise_" + Exercise1e + "_thumbnail", "raw", packageName));
                break;
            case "1f":
                Exercise1f = selectedExercise;
                imageButton1f.setImageResource(resources.getIdentifier("exercise_" + Exercise1f + "_thumbnail", "raw", packageName));
                break;
            case "2a":
                Exercise2a = selectedExercise;
                imageButton2a.setImageResource(resources.getIdentifier("exercise_" + Exercise2a + "_thumbnail", "raw", packageName));
                break;
            case "2b":
                Exercise2b = selectedExercise;
                imageButton2b.setImageResource(resources.getIdentifier("exercise_" + Exercise2b + "_thumbnail", "raw", packageName));
                break;
            case "2c":
                Exercise2c = selectedExercise;
                imageButton2c.setImageResource(resources.getIdentifier("exercise_" + Exercise2c + "_thumbnail", "raw", packageName));
                break;
            case "2d":
                Exercise2d = selectedExercise;
                imageButton2d.setImageResource(resources.getIdentifier("exercise_" + Exercise2d + "_thumbnail", "raw", packageName));
                break;
            case "2e":
                Exercise2e = selectedExercise;
                imageButton2e.setImageResource(resources.getIdentifier("exercise_" + Exercise2e + "_thumbnail", "raw", packageName));
                break;
            case "2f":
                Exercise2f = selectedExercise;
                imageButton2f.setImageResource(resources.getIdentifier("exercise_" + Exercise2f + "_thumbnail", "raw", packageName));
                break;
            case "3a":
                Exercise3a = selectedExercise;
                imageButton3a.setImageResource(resources.getIdentifier("exercise_" + Exercise3a + "_thumbnail", "raw", packageName));
                break;
            case "3b":
                Exercise3b = selectedExercise;
                imageButton3b.setImageResource(resources.getIdentifier("exercise_" + Exercise3b + "_thumbnail", "raw", packageName));
                break;
            case "3c":
                Exercise3c = selectedExercise;
                imageButton3c.setImageResource(resources.getIdentifier("exercise_" + Exercise3c + "_thumbnail", "raw", packageName));
                break;
            case "3d":
                Exercise3d = selectedExercise;
                imageButton3d.setImageResource(resources.getIdentifier("exercise_" + Exercise3d + "_thumbnail", "raw", packageName));
                break;
            case "3e":
                Exercise3e = selectedExercise;
                imageButton3e.setImageResource(resources.getIdentifier("exercise_" + Exercise3e + "_thumbnail", "raw", packageName));
                break;
            case "3f":
                Exercise3f = selectedExercise;
                imageButton3f.setImageResource(resources.getIdentifier("exercise_" + Exercise3f + "_thumbnail", "raw", packageName));
                break;
            case "4a":
                Exercise4a = selectedExercise;
                imageButton4a.setImageResource(resources.getIdentifier("exercise_" + Exercise4a + "_thumbnail", "raw", packageName));
                break;
            case "4b":
                Exercise4b = selectedExercise;
                imageButton4b.setImageResource(resources.getIdentifier("exercise_" + Exercise4b + "_thumbnail", "raw", packageName));
                break;
            case "4c":
                Exercise4c = selectedExercise;
                imageButton4c.setImageResource(resources.getIdentifier("exercise_" + Exercise4c + "_thumbnail", "raw", packageName));
                break;
            case "4d":
                Exercise4d = selectedExercise;
                imageButton4d.setImageResource(resources.getIdentifier("exercise_" + Exercise4d + "_thumbnail", "raw", packageName));
                break;
            case "4e":
                Exercise4e = selectedExercise;
                imageButton4e.setImageResource(resources.getIdentifier("exercise_" + Exercise4e + "_thumbnail", "raw", packageName));
                break;
            case "4f":
                Exercise4f = selectedExercise;
                imageButton4f.setImageResource(resources.getIdentifier("exercise_" + Exercise4f + "_thumbnail", "raw", packageName));
                break;
            case "5a":
                Exercise5a = selectedExercise;
                imageButton5a.setImageResource(resources.getIdentifier("exercise_" + Exercise5a + "_thumbnail", "raw", packageName));
                break;
            case "5b":
                Exercise5b = selectedExercise;
                imageButton5b.setImageResource(resources.getIdentifier("exercise_" + Exercise5b + "_thumbnail", "raw", packageName));
                break;
            case "5c":
                Exercise5c = selectedExercise;
                imageButton5c.setImageResource(resources.getIdentifier("exercise_" + Exercise5c + "_thumbnail", "raw", packageName));
                break;
            case "5d":
                Exercise5d = selectedExercise;
                imageButton5d.setImageResource(resources.getIdentifier("exercise_" + Exercise5d + "_thumbnail", "raw", packageName));
                break;
            case "5e":
                Exercise5e = selectedExercise;
                imageButton5e.setImageResource(resources.getIdentifier("exercise_" + Exercise5e + "_thumbnail", "raw", packageName));
                break;
            case "5f":
                Exercise5f = selectedExercise;
                imageButton5f.setImageResource(resources.getIdentifier("exercise_" + Exercise5f + "_thumbnail", "raw", packageName));
                break;
        }
    }

    /**
     * Fills all six slots of the tapped slot's set with the six names in tempArray, in order a to
     * f. Whichever slot was tapped, the whole set is replaced: tapping 3d writes tempArray.get(0)
     * into 3a and tempArray.get(5) into 3f. tempArray must hold at least six entries.
     */
    public void updateImagesForQuickPickAll(ArrayList<String> tempArray) {
        switch (exerciseID) {
            case "1a":
            case "1b":
            case "1c":
            case "1d":
            case "1e":
            case "1f":
                // exerciseID is reassigned before each call because updateImage reads its target
                // slot from this field rather than from a parameter.
                exerciseID = "1a";
                updateImage(tempArray.get(0));
                exerciseID = "1b";
                updateImage(tempArray.get(1));
                exerciseID = "1c";
                updateImage(tempArray.get(2));
                exerciseID = "1d";
                updateImage(tempArray.get(3));
                exerciseID = "1e";
                updateImage(tempArray.get(4));
                exerciseID = "1f";
                updateImage(tempArray.get(5));
                break;
            case "2a":
            case "2b":
            case "2c":
            case "2d":
            case "2e":
            case "2f":
                exerciseID = "2a";
                updateImage(tempArray.get(0));
                exerciseID = "2b";
                updateImage(tempArray.get(1));
                exerciseID = "2c";
                updateImage(tempArray.get(2));
                exerciseID = "2d";
                updateImage(tempArray.get(3));
                exerciseID = "2e";
                updateImage(tempArray.get(4));
                exerciseID = "2f";
                updateImage(tempArray.get(5));
                break;
            case "3a":
            case "3b":
            case "3c":
            case "3d":
            case "3e":
            case "3f":
                exerciseID = "3a";
                updateImage(tempArray.get(0));
                exerciseID = "3b";
                updateImage(tempArray.get(1));
                exerciseID = "3c";
                updateImage(tempArray.get(2));
                exerciseID = "3d";
                updateImage(tempArray.get(3));
                exerciseID = "3e";
                updateImage(tempArray.get(4));
                exerciseID = "3f";
                updateImage(tempArray.get(5));
                break;
            case "4a":
            case "4b":
            case "4c":
            case "4d":
            case "4e":
            case "4f":
                exerciseID = "4a";
                updateImage(tempArray.get(0));
                exerciseID = "4b";
                updateImage(tempArray.get(1));
                exerciseID = "4c";
                updateImage(tempArray.get(2));
                exerciseID = "4d";
                updateImage(tempArray.get(3));
                exerciseID = "4e";
                updateImage(tempArray.get(4));
                exerciseID = "4f";
                updateImage(tempArray.get(5));
                break;
            case "5a":
            case "5b":
            case "5c":
            case "5d":
            case "5e":
            case "5f":
                exerciseID = "5a";
                updateImage(tempArray.get(0));
                exerciseID = "5b";
                updateImage(tempArray.get(1));
                exerciseID = "5c";
                updateImage(tempArray.get(2));
                exerciseID = "5d";
                updateImage(tempArray.get(3));
                exerciseID = "5e";
                updateImage(tempArray.get(4));
                exerciseID = "5f";
                updateImage(tempArray.get(5));
                break;
        }
    }

    /**
     * Handler for a slot tap: the view's tag is the slot ID, stored for the dialog's callbacks
     * before loadLibrary opens the picker. The view must carry a tag, since toString is called on
     * it.
     */
    public void pick(View v) {
        exerciseID = v.getTag().toString();
        loadLibrary();
    }

    /**
     * Library state shared by loadLibrary, loadPage and the dialog's listeners: the list of
     * exercise names, and the inclusive index range of the page to draw next.
     */
    private ArrayList<String> array;
    private int indexFrom, indexTo;

    /**
     * Builds the exercise picker: reads the raw library resource into a name list, shows the first
     * page of thumbnails, and wires quick pick, quick pick all, reset, next page and close. The
     * dialog, list and page range are rebuilt on every slot tap.
     */
    private void loadLibrary() {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_main_pick);
        dialog.setCanceledOnTouchOutside(false);

        final LinearLayout layoutLibrary = (LinearLayout) dialog.findViewById(R.id.layout_main_library);

        try {
            Resources resources = getResources();
            // The whole resource is read into one byte array sized by available() and decoded with
            // the platform default charset before Utilities.parseLines turns it into the name
            // list.
            InputStream stream = resources.openRawResource(resources.getIdentifier("library", "raw", getPackageName()));
            byte[] bytes = new byte[stream.available()];
            stream.read(bytes);
            stream.close();
            String fileContent = new String(bytes);

            array = Utilities.parseLines(fileContent);

            indexFrom = 0;
            indexTo = Utilities.initialPageSize - 1;

            loadPage(dialog, layoutLibrary);
            // indexFrom is set so that the next Next click, which adds subsequentPageSize to both
            // ends, starts just past the first page. With an initial size of 10 and a subsequent
            // size of 5, indexTo is 9, indexFrom becomes 5, and one click moves the range to 10 to
            // 14.
            indexFrom = indexTo - Utilities.subsequentPageSize + 1;
        }
        catch (Exception e) {
            // A failure while reading or paging shows the shared error alert; the dialog is still
            // set up and shown below.
            Utilities.alertError(context);
        }

        TextView textViewQuickPick = (TextView) dialog.findViewById(R.id.textview_main_quick_pick);
        textViewQuickPick.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Quick pick draws one name uniformly from the whole library, not just the pages
                // shown, and may return the slot's current exercise.
                Random myRandom = new Random();
                String selectedExercise = array.get(myRandom.nextInt(array.size()));
                updateImage(selectedExercise);
                dialog.dismiss();
            }
        });

        TextView textViewQuickPickAll = (TextView) dialog.findViewById(R.id.textview_main_quick_pick_all);
        textViewQuickPickAll.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ArrayList<String> tempArray = new ArrayList<>();
                // Draws until six different names are collected, discarding repeats, so the
                // library must hold at least six distinct entries for the loop to finish. The
                // result goes to updateImagesForQuickPickAll, which fills the tapped slot's whole
                // set.
                while (tempArray.size() < 6) {
                    Random myRandom = new Random();
                    String selectedExercise = array.get(myRandom.nextInt(array.size()));
                    if (tempArray.contains(selectedExercise) == false) {
                        tempArray.add(selectedExercise);
                    }
                }
                updateImagesForQuickPickAll(tempArray);
                dialog.dismiss();
            }
        });

        TextView textViewResetAll = (TextView) dialog.findViewById(R.id.textview_main_reset_all);
        textViewResetAll.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // resetExercisePreferences acts only on the tapped slot's set;
                // loadExercisePreferences then rereads all thirty names and displayAllImages
                // redraws them, so the reset has to come first for the reread to see it.
                resetExercisePreferences();
                loadExercisePreferences();
                displayAllImages();
                dialog.dismiss();
            }
        });

        // The label shows the page size, for example "Next 5" for a size of 5. Each click moves
        // the range forward by that size and appends the new page below the earlier ones.
        final Button buttonNext = (Button) dialog.findViewById(R.id.button_main_next);
        buttonNext.setText("Next " + Utilities.subsequentPageSize);
        buttonNext.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                indexFrom += Utilities.subsequentPageSize;
                indexTo += Utilities.subsequentPageSize;

                loadPage(dialog, layoutLibrary);
            }
        });

        TextView textViewClose = (TextView) dialog.findViewById(R.id.textview_main_pick_close);
        textViewClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Appends one thumbnail button and one caption per library entry from indexFrom to indexTo,
     * capped at the last index, so a short final page simply ends early. Earlier pages are kept,
     * so the list only grows while the dialog is open.
     */
    private void loadPage(final Dialog dialog, LinearLayout layoutLibrary) {
        Resources resources = this.getResources();
        String packageName = this.getPackageName();

        // The bound Math.min(indexTo, array.size() - 1) keeps get inside the list; with an empty
        // list the loop body never runs.
        for (int i = indexFrom; i <= Math.min(indexTo, array.size() - 1); i++) {
            final String exercise = array.get(i);
            ImageButton imageButtonExercise = new ImageButton(context);
            imageButtonExercise.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));
            // Uses the same exercise_<name>_thumbnail naming as the slots, so the picker and the
            // slot show the same image for a name.
            imageButtonExercise.setImageResource(resources.getIdentifier("exercise_" + exercise + "_thumbnail", "raw", packageName));
            imageButtonExercise.setPadding(8, 48, 8, 0);
            imageButtonExercise.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            imageButtonExercise.setAdjustViewBounds(true);
            imageButtonExercise.setBackgroundColor(Color.WHITE);
            // The tag carries the name so the click listener can read which entry was tapped and
            // pass it to updateImage.
            imageButtonExercise.setTag(exercise);
            imageButtonExercise.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    String selectedExercise = view.getTag().toString();
                    updateImage(selectedExercise);
                    dialog.dismiss();
                }
            });
            layoutLibrary.addView(imageButtonExercise);

            TextView textViewExercise = new TextView(context);
            textViewExercise.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));
            // Captions number entries from 1 and replace underscores with spaces: index 11 holding
            // jump_squats reads "12 - jump squats".
            textViewExercise.setText(String.valueOf(i + 1) + " - " + exercise.replace("_", " "));
            layoutLibrary.addView(textViewExercise);
        }

        // Next is hidden once the range reaches the last entry. With 12 names and page sizes 10
        // and 5, the first page ends at index 9 and the button stays; one click gives the range 10
        // to 14, which shows indices 10 and 11 and hides it.
        if (indexTo >= array.size() - 1) {
            Button buttonNext = (Button) dialog.findViewById(R.id.button_main_next);
            buttonNext.setVisibility(View.GONE);
        }
    }

    /**
     * Launches ExerciseActivity for the set named by the view's tag. start, startRandomly and
     * quickStart differ only in the mode value, "1", "2" or "3"; what each mode does is decided by
     * the receiving activity.
     */
    public void start(View v) {
        Intent intent = new Intent(context, ExerciseActivity.class);
        String setID = v.getTag().toString();
        intent.putExtra(EXTRA_SETID, setID);
        intent.putExtra(EXTRA_MODE, "1");
        startActivity(intent);
    }

    /**
     * Same launch as start with mode "2".
     */
    public void startRandomly(View v) {
        Intent intent = new Intent(context, ExerciseActivity.class);
        String setID = v.getTag().toString();
        intent.putExtra(EXTRA_SETID, setID);
        intent.putExtra(EXTRA_MODE, "2");
        startActivity(intent);
    }

    /**
     * Same launch as start with mode "3".
     */
    public void quickStart(View v) {
        Intent intent = new Intent(context, ExerciseActivity.class);
        String setID = v.getTag().toString();
        intent.putExtra(EXTRA_SETID, setID);
        intent.putExtra(EXTRA_MODE, "3");
        startActivity(intent);
    }

    /**
     * Rereads the weekday dates and both minute counters, then rolls today over: if the stored
     * TodayDate is not today's yyyy/MM/dd string, TodayMinutes becomes zero and both values are
     * saved. TotalMinutes is never reset here.
     */
    private void loadDayPreferences() {
        Monday = Utilities.getUserPreference_String(context, "String_Monday", "");
        Tuesday = Utilities.getUserPreference_String(context, "String_Tuesday", "");
        Wednesday = Utilities.getUserPreference_String(context, "String_Wednesday", "");
        Thursday = Utilities.getUserPreference_String(context, "String_Thursday", "");
        Friday = Utilities.getUserPreference_String(context, "String_Friday", "");
        Saturday = Utilities.getUserPreference_String(context, "String_Saturday", "");
        Sunday = Utilities.getUserPreference_String(context, "String_Sunday", "");
        TodayDate = Utilities.getUserPreference_String(context, "String_TodayDate", "");

        TodayMinutes = Utilities.getUserPreference_Int(context, "Int_TodayMinutes", 0);
        TotalMinutes = Utilities.getUserPreference_Int(context, "Int_TotalMinutes", 0);

        // Same pattern as displayProgress, so TodayDate and the weekday dates are compared in one
        // format.
        String pattern = "yyyy/MM/dd";
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(pattern);
        simpleDateFormat.setLenient(false);
        Calendar calendar = Calendar.getInstance();
        int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
        Date date = new Date(calendar.getTimeInMillis());
        String currentDate = simpleDateFormat.format(date);

        // Any difference in the date string counts as a new day, including a clock set backward,
        // since only equality is checked.
        if (TodayDate.equals(currentDate) == false) {
            //RESET TODAY
            TodayDate = currentDate;
            TodayMinutes = 0;

            //SAVE USER PREFERENCES
            Utilities.setUserPreference_String(context, "String_TodayDate", TodayDate);
            Utilities.setUserPreference_Int(context, "Int_TodayMinutes", TodayMinutes);
        }
    }

    /**
     * Reads the thirty slot names, each with a fixed default. A slot whose preference is absent,
     * for instance after resetExercisePreferences, gets its default here. Defaults repeat across
     * sets: squats is the default for 1c, 2e and 3a.
     */
    private void loadExercisePreferences() {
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
     * Resets the six preferences of the tapped slot's set only, chosen by the digit in exerciseID;
     * other sets keep their choices. An ID outside 1a to 5f resets nothing.
     */
    private void resetExercisePreferences() {
        switch (exerciseID) {
            case "1a":
            case "1b":
            case "1c":
            case "1d":
            case "1e":
            case "1f":
                Utilities.resetUserPreference(context, "String_Exercise1a");
                Utilities.resetUserPreference(context, "String_Exercise1b");
                Utilities.resetUserPreference(context, "String_Exercise1c");
                Utilities.resetUserPreference(context, "String_Exercise1d");
                Utilities.resetUserPreference(context, "String_Exercise1e");
                Utilities.resetUserPreference(context, "String_Exercise1f");
                break;
            case "2a":
            case "2b":
            case "2c":
            case "2d":
            case "2e":
            case "2f":
                Utilities.resetUserPreference(context, "String_Exercise2a");
                Utilities.resetUserPreference(context, "String_Exercise2b");
                Utilities.resetUserPreference(context, "String_Exercise2c");
                Utilities.resetUserPreference(context, "String_Exercise2d");
                Utilities.resetUserPreference(context, "String_Exercise2e");
                Utilities.resetUserPreference(context, "String_Exercise2f");
                break;
            case "3a":
            case "3b":
            case "3c":
            case "3d":
            case "3e":
            case "3f":
                Utilities.resetUserPreference(context, "String_Exercise3a");
                Utilities.resetUserPreference(context, "String_Exercise3b");
                Utilities.resetUserPreference(context, "String_Exercise3c");
                Utilities.resetUserPreference(context, "String_Exercise3d");
                Utilities.resetUserPreference(context, "String_Exercise3e");
                Utilities.resetUserPreference(context, "String_Exercise3f");
                break;
            case "4a":
            case "4b":
            case "4c":
            case "4d":
            case "4e":
            case "4f":
                Utilities.resetUserPreference(context, "String_Exercise4a");
                Utilities.resetUserPreference(context, "String_Exercise4b");
                Utilities.resetUserPreference(context, "String_Exercise4c");
                Utilities.resetUserPreference(context, "String_Exercise4d");
                Utilities.resetUserPreference(context, "String_Exercise4e");
                Utilities.resetUserPreference(context, "String_Exercise4f");
                break;
            case "5a":
            case "5b":
            case "5c":
            case "5d":
            case "5e":
            case "5f":
                Utilities.resetUserPreference(context, "String_Exercise5a");
                Utilities.resetUserPreference(context, "String_Exercise5b");
                Utilities.resetUserPreference(context, "String_Exercise5c");
                Utilities.resetUserPreference(context, "String_Exercise5d");
                Utilities.resetUserPreference(context, "String_Exercise5e");
                Utilities.resetUserPreference(context, "String_Exercise5f");
                break;
        }
    }

    /**
     * Counts screen visits in Int_CountUsages and shows the like/dislike dialog only when the
     * count read equals ratingThreshold exactly, so it appears once. With a threshold of 5 the
     * counts read are 0, 1, 2 and so on, and the dialog appears on the sixth resume.
     */
    private void requestRating() {
        int CountUsages = Utilities.getUserPreference_Int(context, "Int_CountUsages", 0);

        if (CountUsages == Utilities.ratingThreshold) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_main_rating);
            dialog.setCanceledOnTouchOutside(false);

            TextView textViewLike = (TextView) dialog.findViewById(R.id.textview_main_rating_like);
            // Like opens the store page and dislike opens the feedback mail; either choice closes
            // the dialog, while touching outside does not.
            textViewLike.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    rateApp();
                    dialog.dismiss();
                }
            });

            TextView textViewDislike = (TextView) dialog.findViewById(R.id.textview_main_rating_dislike);
            textViewDislike.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    contactUs();
                    dialog.dismiss();
                }
            });

            dialog.show();
        }

        // The increment stops at Integer.MAX_VALUE so the stored count never wraps around to a
        // negative value.
        if (CountUsages < Integer.MAX_VALUE) {
            CountUsages++;
            Utilities.setUserPreference_Int(context, "Int_CountUsages", CountUsages);
        }
    }

    /**
     * Opens the app's page in the store app, falling back to the store's web page when no activity
     * handles the market URI. Shared by the rate link and the rating dialog.
     */
    private void rateApp() {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.alremex.exercise365"));
            startActivity(intent);
        } catch (ActivityNotFoundException anfe) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.alremex.exercise365")));
        }
    }

    /**
     * Opens a mail chooser with the recipient and subject carried in the mailto URI. Shared by the
     * contact link and the rating dialog's dislike choice.
     */
    private void contactUs() {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:developer@mail.example?subject=Exercise365"));
        startActivity(Intent.createChooser(intent, "Send Email"));
    }
}
