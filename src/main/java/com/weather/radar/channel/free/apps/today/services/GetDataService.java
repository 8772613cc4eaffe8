/*
 * Shows a weather news dialog for the first saved address from a background job. onHandleWork
 * shows cached weather at once and reloads it when it is missing or more than 15 minutes old. It
 * then posts a banner ad load and spins on loading until onDismiss clears it. Dialog creation,
 * forecast loads and the ad all run on the main thread through handler while onHandleWork waits on
 * the job thread. onDismiss ends both by unbinding the dialog, clearing loading and stopping the
 * service.
 */
package com.weather.radar.channel.free.apps.today.services;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Handler;
import android.support.v4.app.JobIntentService;
import android.view.View;

import com.common.Logger;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdView;
import com.maryuvarova.weathersdk.WeatherSdk;
import com.maryuvarova.weathersdk.data.listener.ForecastListener;
import com.maryuvarova.weathersdk.data.loader.ForecastLoader;
import com.maryuvarova.weathersdk.models.Address;
import com.maryuvarova.weathersdk.models.weather.WeatherEntity;
import com.weather.radar.channel.free.apps.today.BuildFlags;
import com.weather.radar.channel.free.apps.today.ui.news.WeatherNewsDialog;
import com.weather.radar.channel.free.apps.today.ui.news.WeatherNewsPrefs;
import com.weather.radar.channel.free.apps.today.util.LocaleHelper;
import com.weather.radar.channel.free.apps.today.util.storage.AdsHelper;

import java.util.List;

public class GetDataService extends JobIntentService implements DialogInterface.OnDismissListener {

    /**
     * Created while the service object is built on the main thread, so posted work runs there
     * rather than on the job thread.
     */
    private Handler handler = new Handler();
    private WeatherNewsDialog newsDialog;
    private WeatherSdk weatherClient;
    private WeatherEntity weatherEntity;
    private Address address;
    /**
     * Volatile so the wait loop on the job thread sees changes made on the main thread; onDismiss
     * is what clears it.
     */
    private volatile boolean loading = false;
    private AdView adView;

    public static void start(Context context, Intent intent) {
        // 17 is the job id that JobIntentService uses for this work, so repeated starts queue
        // behind the running one.
        enqueueWork(context, GetDataService.class, 17, intent);
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(LocaleHelper.applyLocale(base));
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // When the new orientation differs from the one the resources report and a dialog exists,
        // the dialog is dismissed and shown again with the same data.
        if (newConfig.orientation != getResources().getConfiguration().orientation && newsDialog != null) {
            newsDialog.dismiss();
            newsDialog = null;

            showNewsDialog();
        }
        LocaleHelper.applyLocale(this);
    }

    @Override
    protected void onHandleWork(Intent intent) {
        // Returns before the client is created when news is not due, so onDestroy has nothing to
        // release.
        if (!WeatherNewsPrefs.shouldShowNews(this)) {
            return;
        }

        weatherClient = new WeatherSdk();
        weatherClient.init(this, "com.weather.radar.channel.free.apps.today");

        // Returns with loading false, so no dialog is shown and nothing waits.
        if (weatherClient.getAddressManager() == null) {
            loading = false;
            return;
        }

        List<Address> addressList = weatherClient.getAddressManager().getAddresses();
        if (addressList == null || addressList.isEmpty()) {
            stopSelf();
            return;
        }

        try {
            address = addressList.get(0);
            weatherEntity = address.getWeatherEntity();

            if (weatherEntity != null) {
                loading = true;
                showNewsDialog();
            }

            // 15 minutes is 900000 ms. Data updated 16 minutes ago is reloaded even though it was
            // just shown, and the dialog is refreshed on success.
            if (weatherEntity == null || System.currentTimeMillis() - weatherEntity.getUpdated() > 1000 * 60 * 15) {
                loading = true;
                handler.post(() -> new ForecastLoader(this, new ForecastListener() {
                    @Override
                    public void onSuccess(String message, long id) {
                        // A result that arrives after onDismiss has cleared loading is dropped, so
                        // no dialog reopens.
                        if (loading) {
                            address = weatherClient.getAddressManager().getAddress(id);
                            weatherEntity = address.getWeatherEntity();
                            showNewsDialog();
                        }
                    }

                    @Override
                    public void onFailure(String message, long id) {
                        // A failure ends the job only when there is nothing to show; otherwise the
                        // dialog keeps the cached data.
                        if (weatherEntity == null) {
                            onDismiss(null);
                        }
                    }
                }).load(address.getLatitude(), address.getLongitude(), address.getId()));
            }
        } catch (Exception e) {
            Logger.logError(e);
            stopSelf();
            return;
        }

        handler.post(() -> {
            loadAd();
        });

        while (loading); // wait until onDismiss
    }

    private void showNewsDialog() {
        handler.post(() -> {
            // Set again on the main thread so a dialog shown after a load keeps the job waiting. A
            // later call updates the existing dialog instead of opening another.
            loading = true;
            if ( newsDialog == null) {
                newsDialog = new WeatherNewsDialog();
                newsDialog.show(GetDataService.this, address, weatherEntity, GetDataService.this);
            } else {
                newsDialog.updateWeather(weatherEntity);
            }
        });
    }

    private void loadAd() {
        if ( BuildFlags.ADS_ENABLED) {
            adView = AdsHelper.createWeatherNewsBanner(this, new AdListener() {
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();

                    if (adView != null) {
                        adView.setVisibility(View.VISIBLE);

                        // The ad is handed to the dialog only if a dialog is open when the ad
                        // loads.
                        if (newsDialog != null) newsDialog.showAds(adView);
                    }
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    super.onAdFailedToLoad(errorCode);
                }
            });
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        if (newsDialog != null) {
            newsDialog.unbind();
            newsDialog = null;
        }

        // Clearing loading releases the wait loop in onHandleWork, and stopSelf then ends the
        // service.
        loading = false;
        weatherEntity = null;
        Logger.log("");
        stopSelf();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (weatherClient != null) {
            weatherClient.release(this);
        }

        Logger.log("Destroy service weather news");
    }
}
