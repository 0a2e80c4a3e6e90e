package com.alremex.exercise365;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;

import java.util.ArrayList;

/**
 * Helpers shared by every screen: the one preference store that they all read and write, the
 * alert dialogs, line parsing for the raw text files, the five theme colours and the app's
 * constants.
 */
public class Utilities {

    // Ad units of the banner and interstitial (the ad service is a stand-in here)
    public static final String adUnitID_Banner = "banner";
    public static final String adUnitID_Interstitial = "interstitial";

    // MainActivity.requestRating shows the rating prompt when the usage count equals this
    public static final int ratingThreshold = 10;

    // Library dialog: entries on the first page, and entries added by each Next
    public static final int initialPageSize = 20;
    public static final int subsequentPageSize = 10;

    // Spare library picks that a Quick Start session can skip to
    public static final int skipArraySize = 5;

    // Milliseconds: the ready page, the slack after each exercise, and the final page before the
    // interstitial
    public static final int readyDuration = 5000;
    public static final int exerciseTolerance = 1000;
    public static final int applauseDuration = 5000;

    private static final String PREFERENCES = "Exercise365";

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    public static String getUserPreference_String(Context context, String key, String defaultValue) {
        return getPreferences(context).getString(key, defaultValue);
    }

    public static int getUserPreference_Int(Context context, String key, int defaultValue) {
        return getPreferences(context).getInt(key, defaultValue);
    }

    public static boolean getUserPreference_Boolean(Context context, String key, boolean defaultValue) {
        return getPreferences(context).getBoolean(key, defaultValue);
    }

    public static void setUserPreference_String(Context context, String key, String value) {
        getPreferences(context).edit().putString(key, value).apply();
    }

    public static void setUserPreference_Int(Context context, String key, int value) {
        getPreferences(context).edit().putInt(key, value).apply();
    }

    public static void setUserPreference_Boolean(Context context, String key, boolean value) {
        getPreferences(context).edit().putBoolean(key, value).apply();
    }

    // A removed key makes the next read return the caller's default
    public static void resetUserPreference(Context context, String key) {
        getPreferences(context).edit().remove(key).apply();
    }

    public static void alert(Context context, String message) {
        new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton("OK", null)
                .show();
    }

    public static void alertError(Context context) {
        alert(context, "Something went wrong. Please try again.");
    }

    /**
     * The text's lines in order, without line-end characters and without empty lines.
     */
    public static ArrayList<String> parseLines(String text) {
        ArrayList<String> lines = new ArrayList<>();
        for (String line : text.split("\r?\n|\r")) {
            if (!line.trim().isEmpty()) {
                lines.add(line);
            }
        }
        return lines;
    }

    /**
     * The HTML colour of a theme colour name; the same five that ExerciseActivity.getRandomColor
     * draws from. An unknown name gives Blue's.
     */
    public static String getThemeColorForHtml(String themeColor) {
        switch (themeColor) {
            case "Orange":
                return "#db5d23";
            case "Green":
                return "#006401";
            case "Red":
                return "#d51c3c";
            case "Purple":
                return "#81007f";
            default:
                return "#136eb7";
        }
    }

    public static int getThemeColor(String themeColor) {
        return Color.parseColor(getThemeColorForHtml(themeColor));
    }

    /**
     * The resource id of a set's background: a light tint of the theme colour.
     */
    public static int getThemeColorForSet(String themeColor) {
        switch (themeColor) {
            case "Orange":
                return R.color.set_orange;
            case "Green":
                return R.color.set_green;
            case "Red":
                return R.color.set_red;
            case "Purple":
                return R.color.set_purple;
            default:
                return R.color.set_blue;
        }
    }
}
