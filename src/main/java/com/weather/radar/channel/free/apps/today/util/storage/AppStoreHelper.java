/*
 * Sends the user to Play Store pages, to a feedback email, and to share targets through Android
 * intents. Each store opener first tries a market URI and, if no activity handles it, retries the
 * same path on the Play Store website, logging any further failure. openMoreApps shares the static
 * storeLinkSuffix with openStoreLink: the first call shows a progress dialog, fetches the suffix
 * through MoreAppsHelper and caches it, and later calls reuse the cached value without loading
 * again. shareApp builds one targeted send intent for each known app keyword and offers them
 * together in one chooser.
 */
package com.weather.radar.channel.free.apps.today.util.storage;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Parcelable;
import android.text.TextUtils;

import com.common.Logger;
import com.common.PreferenceStore;
import com.weather.radar.channel.free.apps.today.R;
import com.weather.radar.channel.free.apps.today.net.MoreAppsHelper;
import com.weather.radar.channel.free.apps.today.util.WeatherFormatter;

import java.util.ArrayList;
import java.util.List;

public class AppStoreHelper {
    /**
     * This is the store path appended after the market or web prefix, such as details?id=....
     * Empty means it has not been loaded yet. Because it is static, it lasts for the process and
     * is shared by all callers.
     */
    public static String storeLinkSuffix = "";

    public static void openAppOnStore(Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // NEW_TASK is needed because context may not be an Activity, for example the application
        // context.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            intent.setData(Uri.parse("market://details?id=com.weather.radar.channel.free.apps.today.pro"));
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            try {
                intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.weather.radar.channel.free.apps.today.pro"));
                context.startActivity(intent);
            } catch (Exception e1) {
                Logger.logError(e1);
            }
        }
    }

    public static void saveMoreAppsInfo(Context context, String info) {
        // The info is stored under the fixed MORE_APPS_INFO preference key.
        PreferenceStore.put(context, "MORE_APPS_INFO", info);
    }

    public static void openMoreApps(Context context) {
        if (!TextUtils.isEmpty(storeLinkSuffix)) {
            openStoreLink(context);
        } else {
            WeatherFormatter.showProgress(context, context.getString(R.string.lbl_please_wait));
            // The callback caches the returned id so that later calls skip loading, then opens the
            // link, then hides the dialog. An empty id still opens the fallback link inside
            // openStoreLink.
            new MoreAppsHelper(context, id -> {
                storeLinkSuffix = id;
                openStoreLink(context);
                WeatherFormatter.hideProgress();
            }).load();
        }
    }

    private static void openStoreLink(Context context) {
        String url = storeLinkSuffix;
        if (TextUtils.isEmpty(url)) {
            // This fallback keeps the call opening a store page when no suffix was loaded.
            url = "details?id=com.weather.forecast.radar.channel.daily.live.today";
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            // The suffix is appended directly, so it must carry its own path, such as
            // details?id=..., with no leading slash.
            intent.setData(Uri.parse("market://" + url));
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            try {
                intent.setData(Uri.parse("https://play.google.com/store/apps/" + url));
                context.startActivity(intent);
            } catch (Exception e1) {
                Logger.logError(e1);
            }
        }
    }

    public static void rateApp(Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            intent.setData(Uri.parse("market://details?id=com.weather.radar.channel.free.apps.today"));
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            try {
                intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.weather.radar.channel.free.apps.today"));
                context.startActivity(intent);
            } catch (Exception e1) {
                Logger.logError(e1);
            }
        }
    }

    public static void sendFeedbackEmail(Context context) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/email");
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@mail.example"});
        // The subject joins the report-problem label and the app name with one space.
        intent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.lbl_report_problem) + " " + context.getString(R.string.app_name));
        context.startActivity(Intent.createChooser(intent, "Send Feedback:"));
    }

    public static void shareApp(Context context) {
        List<Intent> targetedShareIntents = new ArrayList<>();
        String[] targets = {"facebook", "twitter", "plus", "line", "zalo", "gmail"};
        for (String target : targets) {
            Intent intent = createShareIntent(context, target);
            if (intent != null) targetedShareIntents.add(intent);
        }
        if (!targetedShareIntents.isEmpty()) {
            // The first found intent becomes the chooser's main target, and the rest go in as
            // EXTRA_INITIAL_INTENTS, so all of them appear as options. If no keyword matched,
            // nothing is started.
            Intent chooserIntent = Intent.createChooser(targetedShareIntents.remove(0), "Share app");
            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetedShareIntents.toArray(new Parcelable[targetedShareIntents.size()]));
            chooserIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(chooserIntent);
        }
    }

    private static Intent createShareIntent(Context context, String share) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        // The persistable URI permission flag exists only from KitKat, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            intent.addFlags(Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
        }
        if (share.equals("gmail")) {
            // For gmail, the broader type widens the activity query beyond apps that accept plain
            // text.
            intent.setType("*/*");
        } else {
            intent.setType("text/plain");
        }
        PackageManager pm = context.getPackageManager();
        List<ResolveInfo> resInfo = pm.queryIntentActivities(intent, 0);
        if (!resInfo.isEmpty()) {
            boolean found = false;
            for (ResolveInfo info : resInfo) {
                // Lower-cased package and activity names are matched by substring, so the keyword
                // plus matches any name containing plus, and the first match in query order wins.
                if (info.activityInfo.packageName.toLowerCase().contains(share) || info.activityInfo.name.toLowerCase().contains(share)) {
                    intent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.app_name));
                    // Only a matching intent gets the subject, the text and the target package,
                    // and the text is this app's web store link.
                    intent.putExtra(Intent.EXTRA_TEXT, "http://play.google.com/store/apps/details?id=com.weather.radar.channel.free.apps.today");
                    intent.setPackage(info.activityInfo.packageName);
                    found = true;
                    break;
                }
            }
            // Null when no installed activity matched the keyword, so shareApp leaves it out.
            return found ? intent : null;
        }
        return null;
    }

}
