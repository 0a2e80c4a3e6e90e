package com.alremex.exercise365;

import android.app.Dialog;
import android.media.MediaPlayer;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Robolectric tests that run ExerciseActivity sessions opened from the main screen's tagged Start,
 * Random and Quick Start views, stepping the main looper's clock through the ready page, six
 * exercise pages and the final page. Each page's HTML is read back from the web view, and the
 * shown exercise is recovered from its thumbnail name. The tests then check the order, theme
 * colour, duration, spare picks, sound players and the progress saved afterwards.
 * sessionController clicks a tagged view on a fresh MainActivity and builds the session from the
 * intent that was started, so every test passes through the real main screen.
 */
public class ExerciseActivityTest extends AppTest {

    /**
     * Set 1's six default exercises in play order; Start must show them in this order, and Random
     * must show the same six shuffled.
     */
    static final List<String> SET_1 = Arrays.asList("high_knees", "jumping_jacks", "squats", "side_leg_raises_1", "lunges", "plank_arm_raises_1");

    /** The session that the main screen's view with this tag opens (index 0: Start, 1: Random). */
    ExerciseActivity session(String tag, int which) {
        return sessionController(tag, which).get();
    }

    /**
     * Tag "0" is Quick Start and tags "1" to "5" are the sets; the tagged views are collected in
     * layout order before indexing.
     */
    ActivityController<ExerciseActivity> sessionController(String tag, int which) {
        MainActivity main = startApp();
        viewsTagged(main.findViewById(R.id.layout_main), tag, new ArrayList<View>()).get(which).performClick();
        return Robolectric.buildActivity(ExerciseActivity.class, started(main)).setup();
    }

    /**
     * Steps from the ready page through the six exercises to the final page, checking that each
     * exercise page names its exercise and duration, and returns the six pages.
     */
    static List<String> playSix(ExerciseActivity activity, int duration) {
        ArrayList<String> pages = new ArrayList<>();
        for (int i = 0; i < 6; i++) {
            // The first wait is the ready page; each later wait is one exercise plus the
            // tolerance, for example 20000 + 1000 = 21000 ms when a two-minute set is split over
            // six exercises.
            idle(i == 0 ? Utilities.readyDuration : duration + Utilities.exerciseTolerance);
            String page = page(activity, R.id.webview_exercise);
            // Underscores in the thumbnail name show as spaces, so high_knees must appear on the
            // page as high knees.
            assertTrue(page.contains(exercise(page).replace("_", " ")));
            assertTrue(page.contains("var d = " + duration + ";"));
            assertFalse(page.contains("/*"));
            pages.add(page);
        }
        // One more exercise-length wait moves past the sixth exercise onto the final page.
        idle(duration + Utilities.exerciseTolerance);
        return pages;
    }

    static String exercise(String page) {
        // The name comes from the first thumbnail reference on the page; for example,
        // exercise_side_leg_raises_1_thumbnail gives side_leg_raises_1.
        Matcher matcher = Pattern.compile("exercise_([a-z_0-9]+)_thumbnail").matcher(page);
        assertTrue(matcher.find());
        return matcher.group(1);
    }

    static List<String> exercises(List<String> pages) {
        ArrayList<String> names = new ArrayList<>();
        for (String page : pages) {
            names.add(exercise(page));
        }
        return names;
    }

    @Test
    public void startPlaysTheSetInOrderThenAQuoteAndSavesTheProgress() throws Exception {
        ExerciseActivity activity = session("1", 0);
        assertEquals("Set 1 of 5", activity.getTitle());
        assertTrue(page(activity, R.id.webview_exercise).contains("Get ready"));

        // 20000 ms per exercise, because six exercises share the default two minutes.
        List<String> pages = playSix(activity, 20000);
        assertEquals(SET_1, exercises(pages));
        for (String exercisePage : pages) {
            assertTrue(exercisePage.contains("#136eb7"));
            // Start sessions carry an empty list of spare picks.
            assertTrue(exercisePage.contains("var a = [];"));
        }
        assertTrue(player(activity, "player_Gong") != null);

        String page = page(activity, R.id.webview_exercise);
        boolean quoted = false;
        // Each quotes line is split on " - " into the quote and its author; the final page must
        // contain both halves of at least one line.
        for (String line : Utilities.parseLines(new String(readRaw("quotes")))) {
            String[] parts = line.split(" - ");
            quoted |= page.contains(parts[0]) && page.contains(parts[1]);
        }
        assertTrue(quoted);
        assertTrue(player(activity, "player_Applause") != null);
        // Finishing saves today's date under today's weekday key, and the main screen reads that
        // key to tick the day.
        assertEquals(MainActivityTest.date(0), Utilities.getUserPreference_String(context, MainActivityTest.DAY_KEYS[MainActivityTest.today()], ""));

        MainActivity main = startApp();
        // One two-minute session shows as 2m for today and for lifetime.
        assertEquals("Today: 2m", text(main, R.id.layout_main_today_minutes));
        assertEquals("Lifetime: 2m", text(main, R.id.layout_main_total_minutes));
        assertEquals(R.drawable.yes, MainActivityTest.mark(main, MainActivityTest.today()));
    }

    @Test
    public void eachGongIsReleasedByTheNextAndTheLastWithTheApplauseAtTheEnd() {
        // The controller is kept so the activity can later be taken through pause, stop and
        // destroy.
        ActivityController<ExerciseActivity> controller = sessionController("1", 0);
        idle(Utilities.readyDuration);
        MediaPlayer firstGong = player(controller.get(), "player_Gong");
        idle(20000 + Utilities.exerciseTolerance);
        // Moving to the next exercise releases the previous gong, leaving it in state END, and
        // starts a new one in the same field.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(firstGong).getState());
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player(controller.get(), "player_Gong")).getState());

        // Five more exercise periods reach the final page; the last gong and the applause are
        // still held there.
        idle(5 * (20000 + Utilities.exerciseTolerance));
        MediaPlayer lastGong = player(controller.get(), "player_Gong");
        MediaPlayer applause = player(controller.get(), "player_Applause");
        // Destroying the activity must release both of those players.
        controller.pause().stop().destroy();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(lastGong).getState());
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(applause).getState());
    }

    @Test
    public void randomPlaysTheSameSixInAnotherOrder() {
        HashSet<List<String>> orders = new HashSet<>();
        // Each run builds a new main screen and session, so the four shuffles are drawn
        // independently.
        for (int run = 0; run < 4; run++) {
            List<String> shown = exercises(playSix(session("1", 1), 20000));
            assertEquals(new HashSet<>(SET_1), new HashSet<>(shown));
            orders.add(shown);
        }
        // Four shuffles of six are all in set order only once in 720^3 runs
        assertTrue(orders.size() > 1 || !orders.contains(SET_1));
    }

    @Test
    public void quickStartPlaysSixDifferentLibraryExercisesWithFiveToSkipTo() throws Exception {
        ExerciseActivity activity = session("0", 0);
        assertEquals("Quick Start", activity.getTitle());
        List<String> pages = playSix(activity, 20000);
        // The first page's script lists the spare picks as quoted names separated by ", ".
        Matcher matcher = Pattern.compile("var a = \\[(.*)\\];").matcher(pages.get(0));
        assertTrue(matcher.find());
        List<String> spare = Arrays.asList(matcher.group(1).replace("'", "").split(", "));
        assertEquals(5, spare.size());
        List<String> shown = exercises(pages);
        List<String> library = Utilities.parseLines(new String(readRaw("library")));
        HashSet<String> all = new HashSet<>(shown);
        all.addAll(spare);
        // Six shown plus five spare, all different, make 11 names, and every one must come from
        // the library resource.
        assertEquals(11, all.size());
        assertTrue(library.containsAll(all));
    }

    @Test
    public void theSessionUsesTheMainScreensSettings() {
        MainActivity main = startApp();
        click(main, R.id.button_main_settings);
        Dialog dialog = latestDialog();
        // Purple on set 2 should colour its pages #81007f, and 3 Minutes gives 30000 ms per
        // exercise.
        select(dialog, R.id.spinner_main_theme_color_2, "Purple");
        select(dialog, R.id.spinner_main_duration, "3 Minutes");
        // Each click flips a checkbox from its default: gong goes off, mokugyo on and applause
        // off.
        click(dialog, R.id.checkbox_main_play_gong);
        click(dialog, R.id.checkbox_main_play_mokugyo);
        click(dialog, R.id.checkbox_main_play_applause);

        ExerciseActivity activity = session("2", 0);
        // Mokugyo starts looping as soon as the session opens.
        assertTrue(player(activity, "player_Mokugyo").isLooping());
        assertTrue(player(activity, "player_Mokugyo").isPlaying());
        assertTrue(playSix(activity, 30000).get(0).contains("#81007f"));
        // After the final page no player is held: gong and applause were switched off, and mokugyo
        // has been released.
        assertNull(player(activity, "player_Gong"));
        assertNull(player(activity, "player_Mokugyo"));
        assertNull(player(activity, "player_Applause"));
        // The single three-minute session adds 3 to lifetime minutes.
        assertEquals(3, Utilities.getUserPreference_Int(context, "Int_TotalMinutes", 0));
    }

    byte[] readRaw(String name) throws Exception {
        // Reads a raw resource whole from the test application, in the same way the activities'
        // loadData does.
        java.io.InputStream in = context.getResources().openRawResource(
                context.getResources().getIdentifier(name, "raw", context.getPackageName()));
        byte[] bytes = new byte[in.available()];
        in.read(bytes);
        return bytes;
    }
}
