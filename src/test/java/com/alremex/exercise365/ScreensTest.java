/*
 * Drives the app's secondary screens through the helpers inherited from AppTest and checks their
 * titles, page text, sound players and calculator results. The helpers fromMain and calculator
 * reach a screen the way a user would: a click on the main screen, or on the Eat screen for the
 * calculator, and then opening the activity from the Intent that the click produced. Several tests
 * open a screen a second time on purpose, because settings and calculator inputs must survive into
 * a new activity instance. Media playback and timeouts are checked by idling the clock past a
 * duration.
 */
package com.alremex.exercise365;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.widget.Spinner;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Breathe, Meditate, Sleep, Eat, Drink, Learn, Citation and the calculator. */
public class ScreensTest extends AppTest {

    /** The screen that the main screen's button opens. */
    <T extends android.app.Activity> T fromMain(int button, Class<T> type) {
        // Each call starts the app anew, so every screen returned comes from a fresh MainActivity
        // rather than one reused from an earlier call.
        MainActivity main = startApp();
        click(main, button);
        return open(type, started(main));
    }

    /**
     * The calculator is reached through Eat, not opened directly, so this also covers the Eat
     * screen's button leading to it.
     */
    CalculatorActivity calculator() {
        EatActivity eat = fromMain(R.id.button_main_eat, EatActivity.class);
        click(eat, R.id.button_eat_calculator);
        return open(CalculatorActivity.class, started(eat));
    }

    /**
     * Spinners are chosen by their shown text, in the order gender, age, weight, then the two
     * height parts. In metric mode the last two carry the metric height parts, as in "1" and "75".
     */
    static void enter(CalculatorActivity calculator, String gender, String age, String weight, String feet, String inches) {
        select((Spinner) calculator.findViewById(R.id.spinner_calculator_gender), gender);
        select((Spinner) calculator.findViewById(R.id.spinner_calculator_age), age);
        select((Spinner) calculator.findViewById(R.id.spinner_calculator_weight), weight);
        select((Spinner) calculator.findViewById(R.id.spinner_calculator_height_left), feet);
        select((Spinner) calculator.findViewById(R.id.spinner_calculator_height_right), inches);
    }

    /**
     * Returns null when Robolectric has seen no AlertDialog at all. Because it reads the latest
     * alert, successive validation failures in one test each report their own new message.
     */
    static String alertAfterCalculate(CalculatorActivity calculator) {
        click(calculator, R.id.button_calculator_calculate);
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        return alert == null ? null : shadowOf(alert).getMessage().toString();
    }

    @Test
    public void breatheSettingsAreKeptAndPracticeUsesThem() {
        BreatheActivity breathe = fromMain(R.id.button_main_breathe, BreatheActivity.class);
        assertEquals("Breathe", breathe.getTitle());
        assertTrue(page(breathe, R.id.webview_breathe).contains("Practice"));

        click(breathe, R.id.button_breathe_settings);
        Dialog dialog = latestDialog();
        select(dialog, R.id.spinner_breathe_breath_color, "Red");
        select(dialog, R.id.spinner_breathe_breath_length, "Longer");
        click(dialog, R.id.textview_breathe_close);
        assertFalse(dialog.isShowing());
        String page = page(breathe, R.id.webview_breathe);
        assertTrue(page.contains("#d51c3c") && page.contains("1.25") && !page.contains("/*"));

        // A second visit builds a new BreatheActivity, so matching values here can only come from
        // the saved settings.
        breathe = fromMain(R.id.button_main_breathe, BreatheActivity.class);
        click(breathe, R.id.button_breathe_practice);
        page = page(breathe, R.id.webview_breathe);
        assertTrue(page.contains("#d51c3c") && page.contains("1.25"));
    }

    /**
     * "5 Minutes" shows up in the page as 300000, which is 5 × 60 × 1000 milliseconds. A looping
     * sound is released once that time plus Utilities.exerciseTolerance has passed, while with
     * "None" a non-looping gong player appears only at the end.
     */
    @Test
    public void meditateLoopsTheChosenSoundForTheDurationOrEndsWithAGong() {
        MeditateActivity meditate = fromMain(R.id.button_main_meditate, MeditateActivity.class);
        assertEquals("Meditate", meditate.getTitle());
        click(meditate, R.id.button_meditate_settings);
        Dialog dialog = latestDialog();
        select(dialog, R.id.spinner_meditate_meditation_color, "Green");
        select(dialog, R.id.spinner_meditate_meditation_sound, "White Noise 2");
        select(dialog, R.id.spinner_meditate_meditation_duration, "5 Minutes");
        click(dialog, R.id.textview_meditate_close);
        String page = page(meditate, R.id.webview_meditate);
        assertTrue(page.contains("#006401") && page.contains("300000") && !page.contains("/*"));
        assertTrue(player(meditate, "player_WhiteNoise2").isLooping());
        assertTrue(player(meditate, "player_WhiteNoise2").isPlaying());
        idle(300000 + Utilities.exerciseTolerance);
        assertNull(player(meditate, "player_WhiteNoise2"));

        click(meditate, R.id.button_meditate_settings);
        select(latestDialog(), R.id.spinner_meditate_meditation_sound, "None");
        click(latestDialog(), R.id.textview_meditate_close);
        // No gong player exists before the duration ends; it is only created once the clock passes
        // the limit below.
        assertNull(player(meditate, "player_Gong"));
        idle(300000 + Utilities.exerciseTolerance);
        assertFalse(player(meditate, "player_Gong").isLooping());
    }

    /**
     * Idling one second before the isPlaying check shows the loop keeps running. A second button
     * releases the first track's player before the new one plays.
     */
    @Test
    public void sleepButtonsEachLoopTheirTrackAndSwitchTracks() {
        SleepActivity sleep = fromMain(R.id.button_main_sleep, SleepActivity.class);
        assertEquals("Sleep", sleep.getTitle());
        assertTrue(page(sleep, R.id.webview_sleep).contains("white noise"));
        click(sleep, R.id.button_sleep_white_noise_1);
        assertTrue(player(sleep, "player_WhiteNoise1").isLooping());
        idle(1000);
        assertTrue(player(sleep, "player_WhiteNoise1").isPlaying());
        click(sleep, R.id.button_sleep_white_noise_4);
        assertNull(player(sleep, "player_WhiteNoise1"));
        assertTrue(player(sleep, "player_WhiteNoise4").isPlaying());
    }

    @Test
    public void eatAndDrinkShowTheirPagesAndOpenTheCalculator() {
        EatActivity eat = fromMain(R.id.button_main_eat, EatActivity.class);
        assertEquals("Eat", eat.getTitle());
        assertTrue(page(eat, R.id.webview_eat).contains("calories"));
        click(eat, R.id.button_eat_calculator);
        // Only the target component of the started Intent is checked; the calculator itself is not
        // opened here.
        assertEquals(new ComponentName(eat, CalculatorActivity.class), started(eat).getComponent());

        DrinkActivity drink = fromMain(R.id.button_main_drink, DrinkActivity.class);
        assertEquals("Drink", drink.getTitle());
        assertTrue(page(drink, R.id.webview_drink).contains("water"));
        click(drink, R.id.button_drink_calculator);
        assertEquals(new ComponentName(drink, CalculatorActivity.class), started(drink).getComponent());
    }

    @Test
    public void learnAndCitationShowTheirPages() {
        // Learn and Citation are opened from an Intent directly rather than through the main
        // screen.
        LearnActivity learn = open(LearnActivity.class, new Intent(context, LearnActivity.class));
        assertEquals("Learn", learn.getTitle());
        assertTrue(page(learn, R.id.webview_learn).contains("Quick Start"));
        CitationActivity citation = open(CitationActivity.class, new Intent(context, CitationActivity.class));
        assertEquals("Citation", citation.getTitle());
        assertTrue(page(citation, R.id.webview_citation).contains("Mifflin"));
    }

    @Test
    public void calculatorShowsTheResultsForTheSavedInputs() {
        CalculatorActivity calculator = calculator();
        assertEquals("Calculator", calculator.getTitle());
        enter(calculator, "Male", "30", "160", "5", "10");
        // Reopening gives a new instance whose spinners must be filled from the inputs saved by
        // the previous one; the results below depend on that.
        calculator = calculator();
        // Null means no validation alert was shown, so the latest dialog below is the results
        // dialog.
        assertNull(alertAfterCalculate(calculator));
        Dialog result = latestDialog();
        // 23.0 fits 160 pounds at 5 ft 10 in, which is 70 inches: 703 × 160 / 4900 ≈ 22.96. In the
        // same way 2098 is 2623 × 0.8 rounded down, and 80 to 160 ounces is half to all of 160.
        assertEquals("You are normal weight (BMI = 23.0).", text(result, R.id.textview_calculator_result_1a));
        assertEquals("Your healthy weight range is 129 to 174 pounds.", text(result, R.id.textview_calculator_result_1b));
        assertEquals("To maintain weight, you need 2623 calories per day.", text(result, R.id.textview_calculator_result_2a));
        assertEquals("To lose weight, try 2098 calories.", text(result, R.id.textview_calculator_result_2b));
        assertEquals("You should drink 80 to 160 ounces of water daily.", text(result, R.id.textview_calculator_result_3a));
        assertEquals("Your sleep range is 7-9 hours each day.", text(result, R.id.textview_calculator_result_4a));
        click(result, R.id.textview_calculator_close);
        assertFalse(result.isShowing());
    }

    @Test
    public void metricClearsWeightAndHeightAndCalculatesInMetric() {
        CalculatorActivity calculator = calculator();
        enter(calculator, "Male", "30", "160", "5", "10");
        click(calculator, R.id.button_calculator_system);
        assertEquals("Imperial", text(calculator, R.id.button_calculator_system));
        assertEquals("Weight (Kilograms)", text(calculator, R.id.textview_calculator_weight));
        // Switching systems resets the weight spinner and the saved left height part to "0", so
        // imperial numbers are never read as metric ones.
        assertEquals("0", ((Spinner) calculator.findViewById(R.id.spinner_calculator_weight)).getSelectedItem());
        assertEquals("0", Utilities.getUserPreference_String(context, "String_CalculatorHeightLeft", ""));

        enter(calculator, "Male", "70", "70", "1", "75");
        click(calculator, R.id.button_calculator_calculate);
        Dialog result = latestDialog();
        // 22.9 fits 70 kilograms at 1.75 metres: 70 / 3.0625 ≈ 22.86.
        assertEquals("You are normal weight (BMI = 22.9).", text(result, R.id.textview_calculator_result_1a));
        assertEquals("Your healthy weight range is 57 to 76 kilograms.", text(result, R.id.textview_calculator_result_1b));
        assertEquals("To maintain weight, you need 2246 calories per day.", text(result, R.id.textview_calculator_result_2a));
        assertEquals("You should drink 2.3 to 4.6 liters of water daily.", text(result, R.id.textview_calculator_result_3a));
        assertEquals("Your sleep range is 7-8 hours each day.", text(result, R.id.textview_calculator_result_4a));
    }

    /**
     * The checks run in order age, weight, height. Each later case fills the earlier fields with
     * nonzero values, so only the next check can fail.
     */
    @Test
    public void calculatorAlertsForAZeroAgeWeightOrHeight() {
        CalculatorActivity calculator = calculator();
        assertEquals("Age must be greater than 0.", alertAfterCalculate(calculator));
        enter(calculator, "Female", "30", "0", "0", "0");
        assertEquals("Weight must be greater than 0.", alertAfterCalculate(calculator));
        enter(calculator, "Female", "30", "120", "0", "0");
        assertEquals("Height must be greater than 0.", alertAfterCalculate(calculator));
        // Only both parts at 0 are no height
        enter(calculator, "Female", "30", "120", "0", "8");
        click(calculator, R.id.button_calculator_calculate);
        // A results view, not an alert, is what the latest dialog holds once the height is
        // nonzero.
        assertTrue(latestDialog().findViewById(R.id.textview_calculator_result_1a) != null);
    }
}
