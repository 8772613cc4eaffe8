/*
 * Refreshes weather for one widget's address when asked. onHandleWork needs both the
 * WIDGET_REFRESH and a nonzero ADDRESS_ID extra. It then looks the address up, sets `refreshing`
 * and posts refreshWidget to the main-thread handler. The work thread waits until finishRefresh
 * clears the flag; with no usable extras the flag stays false and the work returns at once.
 * refreshWidget ends a request by calling finishRefresh: directly, after a delay, or from a loader
 * callback. finishRefresh clears the WidgetStore spinner marker, redraws the widgets and stops the
 * service. The SDK is set up in onCreate and released in onDestroy.
 */
package com.weather.radar.channel.free.apps.today.services;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.JobIntentService;

import com.common.ConnectivityUtils;
import com.common.Logger;
import com.maryuvarova.weathersdk.WeatherSdk;
import com.maryuvarova.weathersdk.loader.WeatherLoadListener;
import com.maryuvarova.weathersdk.loader.WeatherLoader;
import com.maryuvarova.weathersdk.data.listener.ForecastListener;
import com.maryuvarova.weathersdk.data.loader.ForecastLoader;
import com.maryuvarova.weathersdk.models.Address;
import com.maryuvarova.weathersdk.models.weather.WeatherEntity;
import com.weather.radar.channel.free.apps.today.ui.widgets.WidgetStore;
import com.weather.radar.channel.free.apps.today.util.ScreenUtils;
import com.weather.radar.channel.free.apps.today.util.WeatherFormatter;

public class WidgetService extends JobIntentService {

	private Handler handler = new Handler();

	/**
	 * Volatile because finishRefresh clears it on the main thread while the work thread spins on
	 * it.
	 */
	private volatile boolean refreshing = false;

	private WeatherSdk weatherSdk;

	/**
	 * Kept in a field so finishRefresh can clear this address's marker; each new request
	 * overwrites it.
	 */
	private Address address;

	public static void enqueueWidgetRefresh(Context context, Intent intent){
		enqueueWork(context, WidgetService.class, 11, intent);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		try {
			weatherSdk = new WeatherSdk();
			// If init throws, weatherSdk stays null and every later onHandleWork stops the service
			// without loading.
			weatherSdk.init(this, "com.weather.radar.channel.free.apps.today");
		} catch (Exception e) {
			weatherSdk = null;
			e.printStackTrace();
		}
	}

	@Override
	protected void onHandleWork(Intent intent) {
		if (weatherSdk == null){
			stopSelf();
			return;
		}

		if (intent.getExtras() != null){
			try {
				Bundle extras = intent.getExtras();
				if (extras.containsKey("WIDGET_REFRESH") &&
						extras.containsKey("ADDRESS_ID")){
					long id = extras.getLong("ADDRESS_ID");
					if (id != 0){
						address = WeatherSdk.getInstance().getAddressManager().getAddress(id);
						// Set before posting, so the wait loop below holds the work until
						// finishRefresh clears it.
						refreshing = true;
						handler.post(() -> refreshWidget(address));
					}
				}
			} catch (Exception e) {
				Logger.logError(e);
				// An exception while reading the extras or looking up the address resets the flag,
				// so the wait below ends.
				refreshing = false;
			}
		}

		// Keeps the work thread busy until the asynchronous refresh has finished
		while (refreshing){

		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (weatherSdk != null) {
			weatherSdk.release(this);
		}
	}

	/**
	 * The flag is cleared first, so the waiting work thread is released even if the steps below
	 * throw.
	 */
	private void finishRefresh(){
		refreshing = false;
		try {
			if (address != null) {
				WidgetStore.clearRefreshing(String.valueOf(address.getId()));
			}
			WeatherFormatter.updateWidgets(WidgetService.this);
			stopSelf();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void refreshWidget(Address address) {
		if (address == null){
			finishRefresh();
			return;
		}

		if (weatherSdk == null) {
			finishRefresh();
			return;
		}

		if (!ConnectivityUtils.isNetworkAvailable(this) || address == null) {
			// Without a network, finish after 1.5 s without loading.
			handler.postDelayed(() -> finishRefresh(), 1500);
			return;
		}

		Logger.log("WIDGET_REFRESH MANUAL: " + address.getAddressName());

		// With the screen off, the request ends without loading.
		if (!ScreenUtils.isScreenOn(WidgetService.this)){
			finishRefresh();
			return;
		}

		// A current-location address with 0/0 coordinates has no position yet. WeatherLoader runs
		// first; on success refreshWidget is called again with the address manager's current
		// address, and on error the address is marked in WidgetStore and the request ends.
		if (address.getIsCurrentAddress()){
			if (address.getLatitude() == 0 && address.getLongitude() == 0){
				handler.post(() -> {
					new WeatherLoader(WidgetService.this, new WeatherLoadListener() {
						@Override
						public void onSuccess(long addressId) {
							Address addressEntity = weatherSdk.getAddressManager().getCurrentAddress();
							refreshWidget(addressEntity);
						}

						@Override
						public void onError(Exception e) {
							WidgetStore.markUpdated(address.getId());
							finishRefresh();
						}
					}).load(WidgetService.this);
				});
				return;
			}
		}

		// Copied into finals so the posted lambda can use them.
		final double latitude = address.getLatitude();
		final double longitude = address.getLongitude();

		WeatherEntity weather = weatherSdk.getAddressManager().getWeatherEntity(address.getId());
		if (weather != null){
			// Example: updated 10 minutes ago gives 600000 ms, below 1800000, so the request
			// finishes after 3 s without loading. At 45 minutes, 2700000 ms, a forecast is loaded.
			long age = System.currentTimeMillis() - weather.getUpdated();
			// Weather updated less than 30 minutes ago is still fresh
			if (age < 1800000L) {
				handler.postDelayed(() -> finishRefresh(), 3000);
				return;
			}
		}

		handler.post(() -> new ForecastLoader(this, new ForecastListener() {
			@Override
			public void onSuccess(String message, long addressId) {
				// Success clears this address's spinner marker at once and its markUpdated entry, and
				// finishes after 1 s. Errors mark the address and finish immediately.
				WidgetStore.clearRefreshing(String.valueOf(addressId));

				handler.postDelayed(() -> {
					finishRefresh();
				}, 1000);

				WidgetStore.clearUpdated(addressId);
			}

			@Override
			public void onFailure(String message, long addressId) {
				WidgetStore.markUpdated(addressId);
				finishRefresh();
			}
		}).load(latitude, longitude, address.getId()));
	}

}
