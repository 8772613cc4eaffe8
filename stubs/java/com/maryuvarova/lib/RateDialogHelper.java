// Replacement for the maker's rate dialog (not served by any registry): a plain dialog, shown once.
package com.maryuvarova.lib;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

public class RateDialogHelper {
    private static final String KEY_SHOWN = "rate_dialog_shown";

    /** The language the app shows; the dialog's texts are English either way. */
    public static String languageCode;

    private static boolean dialogClosed = false;

    public static boolean isDialogClosed() {
        return dialogClosed;
    }

    public static void setDialogClosed(boolean closed) {
        dialogClosed = closed;
    }

    /**
     * Shows the rate dialog once the app has been launched at least minLaunches times (counted by
     * LibInitializer), and never again after it has been shown. Returns whether it was shown;
     * isDialogClosed() turns true when the user closes it.
     */
    public static boolean showRateDialog(final Activity activity, int minLaunches, final String email, final String appName) {
        SharedPreferences prefs = LibInitializer.prefs(activity);
        if (activity.isFinishing() || prefs.getBoolean(KEY_SHOWN, false)
                || prefs.getInt(LibInitializer.KEY_LAUNCH_COUNT, 0) < minLaunches) {
            return false;
        }
        prefs.edit().putBoolean(KEY_SHOWN, true).apply();
        dialogClosed = false;
        new AlertDialog.Builder(activity)
                .setTitle(appName)
                .setMessage("Do you enjoy " + appName + "? Please take a moment to rate it.")
                .setPositiveButton("Rate", (dialog, which) ->
                        open(activity, new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName()))))
                .setNeutralButton("Feedback", (dialog, which) ->
                        open(activity, new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + email))
                                .putExtra(Intent.EXTRA_SUBJECT, appName)))
                .setNegativeButton("Not now", null)
                .setOnDismissListener(dialog -> dialogClosed = true)
                .show();
        return true;
    }

    private static void open(Activity activity, Intent intent) {
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException ignored) {
            // No store or mail app: the dialog just closes.
        }
    }
}
