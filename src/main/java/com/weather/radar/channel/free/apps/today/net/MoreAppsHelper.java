package com.weather.radar.channel.free.apps.today.net;

import android.content.Context;

import com.weather.radar.channel.free.apps.today.util.storage.AppStoreHelper;
import com.common.Logger;

import org.json.JSONObject;

/**
 * Loads the more-apps data and hands it to a listener. load sends one request without cancelling
 * earlier ones with the same tag, and onResult parses the reply, stores its "moreapp" value and
 * passes that value on. Any failure, including a parse error or missing key, reaches the listener
 * as an empty string.
 */
public class MoreAppsHelper implements ResultCallback {

    public interface Listener {
        void onMoreAppLoaded(String appInfoJson);
    }

    private Context context;
    private final Listener listener;

    public MoreAppsHelper(Context context, Listener listener) {
        this.context = context;
        this.listener = listener;
    }

    public void load() {
        // With no context nothing is sent and the listener is never called.
        if (context == null) return;
        MoreAppsRequest request = new MoreAppsRequest();
        request.request(context, "https://play.google.com/store/apps/details?id=com.example.goweather",
                "com.weather.radar.channel.free.apps.todayMORE_APPS_API", false, this);
    }

    @Override
    public void onResult(boolean success, Object resultText) {
        if (context == null) return;
        if (success) {
            Logger.log("\nMoreAppHelper:\n" + resultText);
            try {
                JSONObject jsonObject = new JSONObject(String.valueOf(resultText));
                // Throws if the key is missing, which drops into the failure path below.
                String jsonStr = jsonObject.getString("moreapp");
                Logger.log(jsonStr);
                AppStoreHelper.saveMoreAppsInfo(context, jsonStr);
                if(listener != null){
                    listener.onMoreAppLoaded(jsonStr);
                }
                // Returning here keeps the listener from also getting the empty-string call below.
                return;
            } catch (Exception e) {
                Logger.logError(e);
            }

        }
        // Reached on an unsuccessful result or on any exception above.
        if(listener != null){
            listener.onMoreAppLoaded("");
        }
        Logger.log(resultText);

    }
}
