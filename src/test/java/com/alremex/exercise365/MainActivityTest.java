package com.alremex.exercise365;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Robolectric tests of MainActivity's screen, driven through clicks on its views and dialogs and
 * checked against the preference store that Utilities wraps. Most tests seed preferences before
 * startApp, such as day dates, today's and lifetime minutes or the usage count. They then read
 * back titles, colours, thumbnails, visibilities, saved keys and the intents the screen starts.
 * Helpers index weekdays Sunday-first, both for preference keys and for mark views, and resolve
 * thumbnails to resource ids, so a test can compare what is shown with what an exercise name
 * should give.
 */
public class MainActivityTest extends AppTest {

    // Indexed by Calendar.DAY_OF_WEEK - 1
    static final String[] DAY_KEYS = {"String_Sunday", "String_Monday", "String_Tuesday", "String_Wednesday",
            "String_Thursday", "String_Friday", "String_Saturday"};
    /**
     * Same Sunday-first order as DAY_KEYS, so one index picks both a day's key and its mark view.
     */
    static final int[] DAY_MARKS = {R.id.imageview_main_sunday, R.id.imageview_main_monday, R.id.imageview_main_tuesday,
            R.id.imageview_main_wednesday, R.id.imageview_main_thursday, R.id.imageview_main_friday, R.id.imageview_main_saturday};

    /**
     * Formats the date as yyyy/MM/dd, the form the tests compare with saved values; date(-1) is
     * yesterday and date(-7) is the same weekday last week.
     */
    static String date(int daysFromToday) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DATE, daysFromToday);
        return new SimpleDateFormat("yyyy/MM/dd").format(calendar.getTime());
    }

    /**
     * 0 for Sunday through 6 for Saturday.
     */
    static int today() {
        return Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1;
    }

    /**
     * The drawable resource id the mark view was given, for example R.drawable.yes or
     * R.drawable.no.
     */
    static int mark(MainActivity activity, int day) {
        return shadowOf(((ImageView) activity.findViewById(DAY_MARKS[day])).getDrawable()).getCreatedFromResId();
    }

    /**
     * Thumbnails are raw resources named exercise_<name>_thumbnail; getIdentifier returns 0 if no
     * such resource exists.
     */
    int thumbnail(String exercise) {
        return context.getResources().getIdentifier("exercise_" + exercise + "_thumbnail", "raw", context.getPackageName());
    }

    int shownThumbnail(MainActivity activity, int id) {
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void openShowsTheWeekTheMinutesTheColouredSetsTheirThumbnailsAndTheBanner() {
        // Saving today's date under today's weekday key marks today as done.
        Utilities.setUserPreference_String(context, DAY_KEYS[today()], date(0));
        MainActivity activity = startApp();

        assertEquals("Quick Exercise - Only 2 Minutes / Day", activity.getTitle());
        assertEquals(R.drawable.yes, mark(activity, today()));
        // Monday up to today are marked, the days after today stay hidden
        int todayInWeek = (today() + 6) % 7;
        // todayInWeek moves Sunday-first to Monday-first, so Sunday gives (0 + 6) % 7 = 6 and all
        // seven marks show. The loop walks i from Monday to Sunday, and (i + 1) % 7 converts it
        // back to a DAY_MARKS index.
        for (int i = 0; i < 7; i++) {
            int day = (i + 1) % 7;
            assertEquals(i <= todayInWeek ? View.VISIBLE : View.INVISIBLE, activity.findViewById(DAY_MARKS[day]).getVisibility());
        }
        // With nothing saved, both counters show a bare 0 with no unit.
        assertEquals("Today: 0", text(activity, R.id.layout_main_today_minutes));
        assertEquals("Lifetime: 0", text(activity, R.id.layout_main_total_minutes));

        // Default colours are Blue (#136eb7) for set 1, Purple (#81007f) for set 5 and the Orange
        // tint for set 2's background; text colours are compared as opaque ARGB values.
        assertEquals(0xff136eb7, ((TextView) activity.findViewById(R.id.layout_main_title_1)).getCurrentTextColor());
        assertEquals(0xff81007f, ((TextView) activity.findViewById(R.id.layout_main_title_5)).getCurrentTextColor());
        assertEquals(activity.getColor(R.color.set_orange), ((ColorDrawable) activity.findViewById(R.id.layout_main_set_2).getBackground()).getColor());
        // Slots are named by set and letter, 1a to 5f, and show the built-in defaults until a pick
        // is made: 1a is high_knees and 5f is plank_back_kicks.
        assertEquals(thumbnail("high_knees"), shownThumbnail(activity, R.id.imagebutton_main_1a));
        assertEquals(thumbnail("plank_back_kicks"), shownThumbnail(activity, R.id.imagebutton_main_5f));
        // The banner is added as the first child of the ad placeholder.
        assertTrue(((LinearLayout) activity.findViewById(R.id.layout_main_adview)).getChildAt(0) instanceof AdView);
    }

    @Test
    public void progressRules() {
        // A date saved under today's weekday a week ago is not today's
        Utilities.setUserPreference_String(context, DAY_KEYS[today()], date(-7));
        // Today's minutes count only while String_TodayDate equals today's date.
        Utilities.setUserPreference_String(context, "String_TodayDate", date(0));
        Utilities.setUserPreference_Int(context, "Int_TodayMinutes", 60);
        Utilities.setUserPreference_Int(context, "Int_TotalMinutes", 125);
        MainActivity activity = startApp();
        assertEquals(R.drawable.no, mark(activity, today()));
        // Minutes are shown as hours and minutes, and a zero part is dropped: 60 gives 1h and 125
        // gives 2h 5m.
        assertEquals("Today: 1h", text(activity, R.id.layout_main_today_minutes));
        assertEquals("Lifetime: 2h 5m", text(activity, R.id.layout_main_total_minutes));

        // Minutes counted on another day are not today's
        Utilities.setUserPreference_String(context, "String_TodayDate", date(-1));
        // Lifetime minutes carry across days; 45 shows as 45m.
        Utilities.setUserPreference_Int(context, "Int_TotalMinutes", 45);
        activity = startApp();
        assertEquals("Today: 0", text(activity, R.id.layout_main_today_minutes));
        assertEquals("Lifetime: 45m", text(activity, R.id.layout_main_total_minutes));
        // Opening on a new day resets today's minutes to 0 and stores today as the new date.
        assertEquals(0, Utilities.getUserPreference_Int(context, "Int_TodayMinutes", -1));
        assertEquals(date(0), Utilities.getUserPreference_String(context, "String_TodayDate", ""));
    }

    @Test
    public void startAndRandomOpenTheExerciseSessionForTheirSet() {
        MainActivity activity = startApp();
        // Set 3 has exactly two tagged views, its Start and its Random.
        ArrayList<View> set3 = viewsTagged(activity.findViewById(R.id.layout_main), "3", new ArrayList<View>());
        assertEquals(2, set3.size());

        set3.get(0).performClick();
        Intent intent = started(activity);
        assertEquals(ExerciseActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("3", intent.getStringExtra(MainActivity.EXTRA_SETID));
        // Start sends mode "1" with the set id, and the opened session is titled Set 3 of 5.
        assertEquals("1", intent.getStringExtra(MainActivity.EXTRA_MODE));
        assertEquals("Set 3 of 5", open(ExerciseActivity.class, intent).getTitle());

        set3.get(1).performClick();
        intent = started(activity);
        assertEquals("3", intent.getStringExtra(MainActivity.EXTRA_SETID));
        // Random sends mode "2" for the same set.
        assertEquals("2", intent.getStringExtra(MainActivity.EXTRA_MODE));
    }

    @Test
    public void quickStartOpensARandomSession() {
        MainActivity activity = startApp();
        // The view tagged "0" is Quick Start; it sends mode "3".
        activity.findViewById(R.id.layout_main).findViewWithTag("0").performClick();
        Intent intent = started(activity);
        assertEquals(ExerciseActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("3", intent.getStringExtra(MainActivity.EXTRA_MODE));
    }

    @Test
    public void pickingFromTheLibraryAssignsTheSlotAndKeepsIt() {
        MainActivity activity = startApp();
        click(activity, R.id.imagebutton_main_2c);
        Dialog dialog = latestDialog();
        LinearLayout library = (LinearLayout) dialog.findViewById(R.id.layout_main_library);
        // A thumbnail and a numbered name for each of the first 20 entries
        assertEquals(40, library.getChildCount());
        // Entries are numbered from 1, and underscores become spaces; each entry adds its
        // thumbnail first and then its name, so name 1 is child 1.
        assertEquals("1 - butterfly sit ups", ((TextView) library.getChildAt(1)).getText().toString());
        assertEquals("Next 10", text(dialog, R.id.button_main_next));

        // Next adds the remaining entries of the 25-entry library, here 5 even though the label
        // says 10. That makes 25 entries and 50 children, and the button hides once the list is
        // complete.
        click(dialog, R.id.button_main_next);
        assertEquals(50, library.getChildCount());
        assertEquals("25 - squats", ((TextView) library.getChildAt(49)).getText().toString());
        assertEquals(View.GONE, dialog.findViewById(R.id.button_main_next).getVisibility());

        // Child 40 is the thumbnail of entry 21, side_leg_raises_1. Picking it saves the exercise
        // under the slot's key, closes the dialog and updates the slot, and a new main screen
        // still shows it.
        library.getChildAt(40).performClick();
        assertFalse(dialog.isShowing());
        assertEquals("side_leg_raises_1", Utilities.getUserPreference_String(context, "String_Exercise2c", ""));
        assertEquals(thumbnail("side_leg_raises_1"), shownThumbnail(activity, R.id.imagebutton_main_2c));
        assertEquals(thumbnail("side_leg_raises_1"), shownThumbnail(startApp(), R.id.imagebutton_main_2c));
    }

    @Test
    public void quickPickQuickPickAllResetAllAndClose() {
        // The 25 library names in dialog order, from butterfly_sit_ups to squats, used to check
        // that random picks come from the library.
        List<String> library = Utilities.parseLines(
                "butterfly_sit_ups\nchair_body_lifts\nchair_chest_squeezes\nchair_criss_cross_arms\nchair_knee_pull_ins\n"
                + "chair_leg_extensions\nchair_squats\nclimbers\ncrunch_kicks_2\nhigh_knees\nhop_heel_clicks_1\njump_squats\n"
                + "jumping_jacks\nlunges\nplank_arm_raises_1\nplank_back_kicks\nplank_jump_ins\npush_ups\nraised_leg_circles\n"
                + "reverse_crunches\nside_leg_raises_1\nside_to_side_lunges\nsit_ups\nsitting_twists\nsquats");
        MainActivity activity = startApp();

        click(activity, R.id.imagebutton_main_2c);
        // Quick Pick fills only the slot that opened the dialog, with an exercise from the
        // library.
        click(latestDialog(), R.id.textview_main_quick_pick);
        String picked = Utilities.getUserPreference_String(context, "String_Exercise2c", "");
        assertTrue(library.contains(picked));
        assertEquals(thumbnail(picked), shownThumbnail(activity, R.id.imagebutton_main_2c));

        click(activity, R.id.imagebutton_main_4b);
        // Quick Pick All fills the six slots 4a to 4f of the opening slot's set with six different
        // exercises.
        click(latestDialog(), R.id.textview_main_quick_pick_all);
        HashSet<String> set4 = new HashSet<>();
        for (String slot : Arrays.asList("4a", "4b", "4c", "4d", "4e", "4f")) {
            String exercise = Utilities.getUserPreference_String(context, "String_Exercise" + slot, "");
            assertTrue(library.contains(exercise));
            set4.add(exercise);
        }
        assertEquals(6, set4.size());

        click(activity, R.id.imagebutton_main_4e);
        // Reset All removes set 4's slot keys, so the slots fall back to their defaults, such as
        // chair_squats in 4a and chair_knee_pull_ins in 4f. Set 2's pick is left as it was.
        click(latestDialog(), R.id.textview_main_reset_all);
        assertNull(Utilities.getUserPreference_String(context, "String_Exercise4a", null));
        assertEquals(thumbnail("chair_squats"), shownThumbnail(activity, R.id.imagebutton_main_4a));
        assertEquals(thumbnail("chair_knee_pull_ins"), shownThumbnail(activity, R.id.imagebutton_main_4f));
        assertEquals(picked, Utilities.getUserPreference_String(context, "String_Exercise2c", ""));

        click(activity, R.id.imagebutton_main_1a);
        Dialog dialog = latestDialog();
        // Close only dismisses the dialog.
        click(dialog, R.id.textview_main_pick_close);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void settingsAreSavedAtOnceAndColoursRepaint() {
        MainActivity activity = startApp();
        click(activity, R.id.button_main_settings);
        Dialog dialog = latestDialog();

        // Each choice is saved the moment it is made, with no confirm step, and the title and set
        // background repaint at once.
        select(dialog, R.id.spinner_main_theme_color_1, "Red");
        assertEquals("Red", Utilities.getUserPreference_String(context, "String_ThemeColor1", ""));
        assertEquals(0xffd51c3c, ((TextView) activity.findViewById(R.id.layout_main_title_1)).getCurrentTextColor());
        assertEquals(activity.getColor(R.color.set_red), ((ColorDrawable) activity.findViewById(R.id.layout_main_set_1).getBackground()).getColor());

        select(dialog, R.id.spinner_main_duration, "4 Minutes");
        assertEquals("4 Minutes", Utilities.getUserPreference_String(context, "String_SetDuration", ""));
        // Each click flips a checkbox from its default: randomize goes from off to on, gong from
        // on to off, mokugyo from off to on and applause from on to off.
        click(dialog, R.id.checkbox_main_randomize_color);
        click(dialog, R.id.checkbox_main_play_gong);
        click(dialog, R.id.checkbox_main_play_mokugyo);
        click(dialog, R.id.checkbox_main_play_applause);
        assertTrue(Utilities.getUserPreference_Boolean(context, "Boolean_ShouldRandomizeColor", false));
        assertFalse(Utilities.getUserPreference_Boolean(context, "Boolean_ShouldPlayGong", true));
        assertTrue(Utilities.getUserPreference_Boolean(context, "Boolean_ShouldPlayMokugyo", false));
        assertFalse(Utilities.getUserPreference_Boolean(context, "Boolean_ShouldPlayApplause", true));
        // Randomized colours deal each set its own
        HashSet<Integer> colours = new HashSet<>();
        // With randomize on, the five set titles get five different colours, so each of the five
        // theme colours is used once.
        for (int id : new int[]{R.id.layout_main_title_1, R.id.layout_main_title_2, R.id.layout_main_title_3,
                R.id.layout_main_title_4, R.id.layout_main_title_5}) {
            colours.add(((TextView) activity.findViewById(id)).getCurrentTextColor());
        }
        assertEquals(5, colours.size());

        click(dialog, R.id.textview_main_settings_close);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void ratingPromptAtTheThresholdLikeRatesDislikeEmails() {
        // Opening with the usage count equal to the threshold shows the rating prompt, and opening
        // also raises the count, here to threshold + 1.
        Utilities.setUserPreference_Int(context, "Int_CountUsages", Utilities.ratingThreshold);
        MainActivity activity = startApp();
        click(latestDialog(), R.id.textview_main_rating_like);
        // Like opens this app's store details page through a market: URI.
        assertEquals(Uri.parse("market://details?id=com.alremex.exercise365"), started(activity).getData());
        assertEquals(Utilities.ratingThreshold + 1, Utilities.getUserPreference_Int(context, "Int_CountUsages", 0));

        Utilities.setUserPreference_Int(context, "Int_CountUsages", Utilities.ratingThreshold);
        activity = startApp();
        click(latestDialog(), R.id.textview_main_rating_dislike);
        // The started intent carries the email intent in EXTRA_INTENT, as a chooser does; that
        // intent is an ACTION_SENDTO with a mailto URI.
        Intent email = started(activity).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, email.getAction());
        assertEquals("mailto", email.getData().getScheme());
    }

    @Test
    public void noRatingPromptBelowTheThreshold() {
        // At one below the threshold, no dialog is shown at all.
        Utilities.setUserPreference_Int(context, "Int_CountUsages", Utilities.ratingThreshold - 1);
        startApp();
        assertNull(org.robolectric.shadows.ShadowDialog.getLatestDialog());
    }

    @Test
    public void referAndContactEmail() {
        MainActivity activity = startApp();
        // Refer opens a blank mailto whose body links to the app's store page.
        click(activity, R.id.button_main_refer);
        Intent email = started(activity).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Uri.parse("mailto:"), email.getData());
        assertTrue(email.getCharSequenceExtra(Intent.EXTRA_TEXT).toString().contains("id=com.alremex.exercise365"));

        // Contact opens a mailto with a fixed address and subject.
        click(activity, R.id.textview_main_contact);
        email = started(activity).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("mailto:developer@mail.example?subject=Exercise365", email.getDataString());
    }

    @Test
    public void rateAndAppsOpenTheStoreOrTheWebWithoutOne() {
        MainActivity activity = startApp();
        // By default the market: links are started as they are.
        click(activity, R.id.textview_main_rate);
        assertEquals("market", started(activity).getData().getScheme());
        click(activity, R.id.textview_main_apps);
        assertEquals("market://search?q=pub:examplepub&c=apps", started(activity).getDataString());

        // No store app: only a browser handles the links
        shadowOf(activity.getApplication()).checkActivities(true);
        // checkActivities(true) makes starting an intent that no activity resolves throw
        // ActivityNotFoundException. With only the https store links resolving to a browser entry,
        // the market: links fail and the screen falls back to their web forms.
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://play.google.com/store/apps/details?id=com.alremex.exercise365")), browser);
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://play.google.com/store/search?q=pub:examplepub&c=apps")), browser);
        click(activity, R.id.textview_main_rate);
        assertEquals("https://play.google.com/store/apps/details?id=com.alremex.exercise365", started(activity).getDataString());
        click(activity, R.id.textview_main_apps);
        assertEquals("https://play.google.com/store/search?q=pub:examplepub&c=apps", started(activity).getDataString());
    }

    @Test
    public void learnAndCitationOpenTheirScreens() {
        MainActivity activity = startApp();
        click(activity, R.id.textview_main_learn);
        // Learn and Citation each start their screen through an explicit component.
        assertEquals(new ComponentName(activity, LearnActivity.class), started(activity).getComponent());
        click(activity, R.id.textview_main_citation);
        assertEquals(new ComponentName(activity, CitationActivity.class), started(activity).getComponent());
    }

    @Test
    public void breatheEatDrinkMeditateAndSleepOpenTheirScreens() {
        MainActivity activity = startApp();
        // buttons and screens are parallel arrays: the i-th button must start the i-th screen.
        int[] buttons = {R.id.button_main_breathe, R.id.button_main_eat, R.id.button_main_drink, R.id.button_main_meditate, R.id.button_main_sleep};
        Class<?>[] screens = {BreatheActivity.class, EatActivity.class, DrinkActivity.class, MeditateActivity.class, SleepActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            click(activity, buttons[i]);
            assertEquals(new ComponentName(activity, screens[i]), started(activity).getComponent());
        }
    }
}
