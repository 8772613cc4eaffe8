/*
 * Runs as a background job that redraws the home-screen widgets and starts the ongoing
 * notification for members. When the network is up and WeatherFormatter reports an update is due,
 * it loads fresh weather on the main-thread handler and redraws the widgets again. The volatile
 * `updating` flag links the two threads: onHandleWork sets it before posting, and every loader
 * outcome clears it, which releases the work thread.
 */
package com.weather.radar.channel.free.apps.today.services;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.support.v4.app.JobIntentService;

import com.common.ConnectivityUtils;
import com.common.Logger;
import com.maryuvarova.weathersdk.loader.WeatherLoadListener;
import com.maryuvarova.weathersdk.loader.WeatherLoader;
import com.weather.radar.channel.free.apps.today.prefs.AppPreferences;
import com.weather.radar.channel.free.apps.today.util.WeatherFormatter;

public class UpdateDataService extends JobIntentService {

	private Context context;
	private Handler handler = new Handler();

	/**
	 * Volatile because the main-thread callbacks write it while the work thread reads it in the
	 * wait loop.
	 */
	private volatile boolean updating = false;

	public static void enqueueUpdate(Context context, Intent intent){
		// Job id 10 keeps this work apart from WidgetService's id 11.
		enqueueWork(context, UpdateDataService.class, 10, intent);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		this.context = this;
	}

	@Override
	protected void onHandleWork(Intent workIntent) {
		WeatherFormatter.updateWidgets(context);

		boolean isMember = new AppPreferences(context).isMember();
		if (isMember) {
			OnGoingNotificationService.startService(context, new Intent());
		}

		if (ConnectivityUtils.isNetworkAvailable(context) && WeatherFormatter.shouldUpdate(context)) {
			// Set before posting, so the wait loop cannot end before performUpdate has started.
			updating = true;
			handler.post(() -> performUpdate());
		}

		// Keeps the work thread busy until the asynchronous update has finished
		while (updating){

		}
	}

	/**
	 * Each outcome clears `updating`: success, error, or an exception while creating or starting
	 * the loader.
	 */
	private void performUpdate() {
		try {
			new WeatherLoader(context.getApplicationContext(), new WeatherLoadListener() {
				@Override
				public void onSuccess(long addressId) {
					Logger.log("");
					WeatherFormatter.updateWidgets(context);
					updating = false;
				}

				@Override
				public void onError(Exception e) {
					Logger.logError(e);
					updating = false;
				}
			}).load(context.getApplicationContext());
		} catch (Exception e) {
			Logger.logError(e);
			updating = false;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Logger.log("");
	}
}
