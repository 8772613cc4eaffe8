/*
 * Drives the main weather screen. On attach it starts a forecast refresh loop, initializes the
 * weather SDK and runs a splash countdown that may hand over to an interstitial ad. It also
 * registers receivers for connectivity, clock ticks and location provider changes, plus an
 * EventBus subscription. When the splash ends, continueAfterSplash works through network,
 * permission and location-service checks. It either reaches fetchCurrentLocation, which loads the
 * device location through one shared WeatherLoader, or shows dialogs that lead back to it. Results
 * reach the view through showAddressUpdated, hideLoading and refreshPages. The splash timer, the
 * ad listener and the exit flow share inBackground, adPendingFinish and finishAfterAd. detach
 * unregisters what attach registered and cancels the timer and the handler's pending callbacks.
 */
package com.weather.radar.channel.free.apps.today.ui.home.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.common.ConnectivityUtils;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;
import com.maryuvarova.lib.LibInitializer;
import com.maryuvarova.weathersdk.WeatherSdk;
import com.maryuvarova.weathersdk.data.listener.CurrentAddressListener;
import com.maryuvarova.weathersdk.data.listener.ForecastListener;
import com.maryuvarova.weathersdk.data.task.CurrentAddressLoader;
import com.maryuvarova.weathersdk.data.loader.ForecastLoader;
import com.maryuvarova.weathersdk.events.AutoStartAction;
import com.maryuvarova.weathersdk.events.AutoStartEvent;
import com.maryuvarova.weathersdk.loader.WeatherLoadListener;
import com.maryuvarova.weathersdk.loader.WeatherLoader;
import com.maryuvarova.weathersdk.models.Address;
import com.weather.radar.channel.free.apps.today.BuildFlags;
import com.weather.radar.channel.free.apps.today.R;
import com.weather.radar.channel.free.apps.today.prefs.AppPreferences;
import com.weather.radar.channel.free.apps.today.util.DialogUtils;
import com.weather.radar.channel.free.apps.today.util.NotificationUtils;
import com.weather.radar.channel.free.apps.today.util.ResourceUtils;
import com.weather.radar.channel.free.apps.today.util.WeatherFormatter;
import com.weather.radar.channel.free.apps.today.util.storage.AdPlacement;
import com.weather.radar.channel.free.apps.today.util.storage.AdsHelper;
import com.weather.radar.channel.free.apps.today.models.eventbus.EventSettings;
import com.weather.radar.channel.free.apps.today.models.eventbus.MessageEventSettings;
import com.weather.radar.channel.free.apps.today.services.RegisterLockScreenService;
import com.weather.radar.channel.free.apps.today.ui.base.mvp.core.activity.BaseActivityPresenter;
import com.common.Logger;
import com.common.PermissionUtils;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainPresenter extends BaseActivityPresenter<MainContract.View> implements MainContract.Presenter {
  /**
   * Created on the first fetchCurrentLocation call and reused afterwards, so its listener is the
   * one that clears waitingForLocation.
   */
  private WeatherLoader locationTracker;
  /**
   * Both dialogs are created lazily and reused; the receivers dismiss them once the network or the
   * location service comes back.
   */
  private MaterialDialog locationDialog, networkDialog;
  /**
   * waitingForLocation is set by the location button and cleared by a location result or by the
   * low-accuracy dialog's fetch-anyway choice. While inBackground is set, the splash skips the
   * interstitial; onPause, onBackgroundStateChanged and a widget-settings intent set it, and
   * onResume clears it.
   */
  private boolean waitingForLocation, inBackground;
  /**
   * Set from the OPEN_APP_SETTINGS extra or by setOpenSettings, and read one second after the
   * splash ends to decide whether to open app settings.
   */
  private boolean openSettings;
  /**
   * The last intent passed to handleIntent, read again by checkOpenSettingsExtra after the splash.
   */
  private Intent intent;
  private CountDownTimer splashTimer;
  /**
   * Handed to the exit dialog; it is assigned only when attach found ads enabled and the network
   * up, and stays null otherwise.
   */
  private com.google.android.gms.ads.AdView bannerAd;
  /**
   * Assigned under the same conditions as the banner. The load-failure callback sets it back to
   * null, which makes the splash, maybeShowAd and onExitRequested behave as if there were no ad.
   */
  private InterstitialAd interstitialAd;
  /**
   * Set when the splash hands over to the interstitial. The listener's onAdClosed() callback clears it and
   * runs continueAfterSplash, so startup resumes once. Both flags are volatile because ad
   * callbacks read them.
   */
  private volatile boolean adPendingFinish = false;
  /**
   * Set by onExitRequested. The listener's onAdOpened() callback clears it and then shows the exit dialog.
   */
  private volatile boolean finishAfterAd = false;
  /**
   * Counts maybeShowAd calls while ads are enabled; counts 0, 3, 6 and so on are the ones allowed
   * to show the ad.
   */
  private int adCounter;
  /**
   * Once maybeShowAd has shown an interstitial, onExitRequested skips the ad and goes straight to
   * the exit dialog.
   */
  private boolean adShown;
  /**
   * The refresh loop, the delayed SDK init and the settings check are all posted here, so detach
   * can remove them with one call.
   */
  private final Handler handler = new Handler();
  /**
   * Reposts itself every 15 * 60 * 1000 = 900000 ms (15 minutes). restartForecastRefresh removes
   * pending runs before posting, so only one chain stays scheduled.
   */
  private final Runnable refreshRunnable = new Runnable() {
    @Override
    public void run() {
      fetchWeatherForAddresses(WeatherSdk.getInstance().getAddressManager().getAddresses());

      handler.postDelayed(refreshRunnable, 15 * 60 * 1000);
    }
  };
  /**
   * Reset to false on each attach and set by hideRateDialog whenever a load fails.
   */
  public static boolean rateHidden;

  /**
   * Acts only on connectivity changes while a view is attached. Online, it dismisses the network
   * dialog, loads the address when the user wants the device location and no named address exists,
   * and restarts the refresh loop. Offline, it hides loading and shows a toast.
   */
  private BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      if (MainPresenter.this.context == null || intent == null) {
        return;
      }

      if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
        if (getView() == null) {
          return;
        }

        if (ConnectivityUtils.isNetworkAvailable(MainPresenter.this.context)) {
          if (networkDialog != null && networkDialog.isShowing()) {
            networkDialog.dismiss();
          }

          boolean fetchCurrentLocation = AppPreferences.getInstance().isSettingCurrentLocation();
          Address selectedAddress = WeatherSdk.getInstance().getAddressManager().getCurrentAddress();

          // An address with an empty name counts as unresolved. Example: with the current-location
          // setting on and a stored address that has a name, only notifyAddressLoaded runs.
          if ((selectedAddress == null || TextUtils.isEmpty(selectedAddress.getAddressName()))
              && fetchCurrentLocation) {
            // Only an existing entry has an id to put into the ADDRESS_LIST_CHANGED event.
            if (selectedAddress != null) {
              AutoStartEvent addressEvent = new AutoStartEvent(AutoStartAction.ADDRESS_LIST_CHANGED);
              addressEvent.addressId = selectedAddress.getId();
              EventBus.getDefault().post(addressEvent);
            }
            // Coordinates of exactly 0.0, 0.0 count as no position yet, so the detecting overlay
            // appears only when there is no position to show.
            if (selectedAddress == null || (selectedAddress.getLatitude() == 0.0 && selectedAddress.getLongitude() == 0.0)) {
              getView().showLoading(MainPresenter.this.context.getString(R.string.alert_detecting_data));
            }

            loadWeatherData();
          } else {
            notifyAddressLoaded();
          }

          restartForecastRefresh();
        } else {
          getView().hideLoading();
          Toast.makeText(MainPresenter.this.context,
              ResourceUtils.getString(MainPresenter.this.context, R.string.network_not_found), Toast.LENGTH_LONG).show();
        }
      }
    }
  };

  /**
   * Relays the once-a-minute ACTION_TIME_TICK broadcast as a TIME_CLOCK settings event.
   */
  private BroadcastReceiver timeTickReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      EventBus.getDefault().post(new MessageEventSettings(EventSettings.TIME_CLOCK));
    }
  };

  /**
   * On any provider change, it dismisses the GPS dialog once location is on, and it refetches the
   * location whenever the current-location setting is on.
   */
  private BroadcastReceiver locationProvidersReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      if (WeatherFormatter.isLocationEnabled(MainPresenter.this.context)) {
        if (locationDialog != null && locationDialog.isShowing()) {
          locationDialog.dismiss();
        }
      }

      if (AppPreferences.getInstance().isSettingCurrentLocation()) {
        fetchCurrentLocation();
      }
    }
  };

  @Override
  public void attach(Context ctx) {
    super.attach(ctx);
    rateHidden = false;
    // Starts the refresh chain; the first run happens when the main loop handles this post.
    handler.post(refreshRunnable);
    WeatherSdk.getInstance().init(context, context.getPackageName());

    // The timer reads interstitialAd, which the ad loading just below assigns before attach
    // returns, so the first tick already sees whether an ad exists.
    startSplashTimer();

    if (BuildFlags.ADS_ENABLED && ConnectivityUtils.isNetworkAvailable(context)) {
      // run() executes on the calling thread
      // Init interest ad
      new Thread(() -> loadInterstitialAd()).run();

      // Init banner ad
      new Thread(() -> loadBannerAd()).run();

      // SDK init and the shared banner run 2000 ms later, and only when ads are enabled and the
      // network was up at this point.
      handler.postDelayed(() -> {
        initSdk();
        loadSharedBanner();
      }, 2000L);
    }

    checkLocationStatus();
    if (AppPreferences.getInstance().isOnGoingNotification()) {
      NotificationUtils.startOnGoingNotification(context);
    }

    if (AppPreferences.getInstance().isDailyNotification() && Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
      NotificationUtils.scheduleDailyNotificationJobs();
    }
    // Receivers and the EventBus subscription are registered last; detach undoes each of them.
    context.registerReceiver(connectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    context.registerReceiver(timeTickReceiver, new IntentFilter(Intent.ACTION_TIME_TICK));
    context.registerReceiver(locationProvidersReceiver, new IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION));
    EventBus.getDefault().register(this);
  }

  @Override
  public void detach() {
    context.unregisterReceiver(connectivityReceiver);
    context.unregisterReceiver(timeTickReceiver);
    context.unregisterReceiver(locationProvidersReceiver);
    EventBus.getDefault().unregister(this);
    splashTimer.cancel();
    handler.removeCallbacksAndMessages(null);
    super.detach();
  }

  /**
   * Only ACTIVE_CURRENT_LOCATION is handled, and only with the current-location setting on and a
   * network; every other action is ignored.
   */
  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onMessageEvent(final AutoStartEvent event) {
    if (event == null) {
      return;
    }
    if (event.action == AutoStartAction.ACTIVE_CURRENT_LOCATION) {
      if (!AppPreferences.getInstance().isSettingCurrentLocation() || !ConnectivityUtils.isNetworkAvailable(context)) {
        return;
      }
      // A loader of its own, with no callbacks: the shared locationTracker keeps the listener of
      // fetchCurrentLocation, which ends the location button's wait.
      new WeatherLoader(context, new WeatherLoadListener() {
        @Override
        public void onSuccess(long addressId) {
        }

        @Override
        public void onError(Exception e1) {
        }
      }).load(context);
    }
  }

  /**
   * With a network, loads the address only if the current-location setting is on and no current
   * address is stored. Without a network, it shows the network dialog and suppresses the rate
   * dialog.
   */
  private void checkLocationStatus() {
    if (ConnectivityUtils.isNetworkAvailable(context)) {
      if (AppPreferences.getInstance().isSettingCurrentLocation()
          && WeatherSdk.getInstance().getAddressManager().getCurrentAddress() == null) {
        loadWeatherData();
      }
    } else {
      showNoNetworkDialog();
      hideRateDialog();
    }
  }

  /**
   * Failures are logged and swallowed, so the delayed task still goes on to loadSharedBanner.
   */
  private void initSdk() {
    try {
      LibInitializer.init(context);
    } catch (Exception e) {
      Logger.log(e);
    }
  }

  private void loadSharedBanner() {
    // The banner is kept in a static slot and the listener reads that slot, so it toggles
    // whichever banner the slot holds when the callback fires.
    AdPlacement.BANNER = AdsHelper.createBannerAd(context, new AdListener() {
      @Override
      public void onAdFailedToLoad(int errorCode) {
        super.onAdFailedToLoad(errorCode);
        AdPlacement.BANNER.setVisibility(View.GONE);
      }

      @Override
      public void onAdLoaded() {
        super.onAdLoaded();
        AdPlacement.BANNER.setVisibility(View.VISIBLE);
      }
    });
    if (getView() != null) {
      getView().showBanner();
    }
  }

  /**
   * Shows loading, then counts down for 7000 ms in release builds (2000 ms when DEBUG_MODE makes
   * the timeout 0), ticking every 100 ms.
   */
  private void startSplashTimer() {
    if (getView() != null) {
      getView().showLoading();
    }

    final long splashTimeout = BuildFlags.DEBUG_MODE ? 0 : 5000;
    final long totalDuration = 2000 + splashTimeout;

    splashTimer = new CountDownTimer(totalDuration, 100) {
      @Override
      public void onTick(long millisUntilFinished) {
        // Keep waiting while the ad is still loading or may not be shown
        if (interstitialAd != null && (!interstitialAd.isLoaded() || inBackground)) {
          // After 2000 ms the splash gives way to the loading overlay
          if ((totalDuration - millisUntilFinished) >= 2000 && getView() != null) {
            getView().hideSplash();
          }
          return;
        }
        // Reached when there is no ad, or the ad is loaded while in the foreground. Example in
        // release: if the ad loads 3000 ms in, the next tick ends the splash instead of waiting
        // until 7000 ms. Cancelling keeps onFinish from calling onSplashFinished a second time.
        splashTimer.cancel();
        onSplashFinished();
      }

      @Override
      public void onFinish() {
        // Reached when the ticks kept waiting for the whole duration; onSplashFinished then checks
        // the ad state once more.
        onSplashFinished();
      }
    };
    splashTimer.start();
  }

  /**
   * Both branches hide the splash. In the ad branch the loading overlay stays up until onAdClosed
   * hides it.
   */
  private void onSplashFinished() {
    if (getView() == null) {
      return;
    }

    // Startup continues right away when in the background, with no ad, or when isLoaded() is false.
    // Otherwise it waits for the ad listener's onAdClosed() callback.
    if (inBackground || interstitialAd == null
        || !interstitialAd.isLoaded()) {
      continueAfterSplash();
      getView().hideLoading();
    } else {
      adPendingFinish = true;
      interstitialAd.show();
    }

    getView().hideSplash();
  }

  /**
   * The listener serves two flows: onAdOpened completes an exit request, and onAdClosed resumes a
   * splash that handed over to the ad.
   */
  private void loadInterstitialAd() {
    if (BuildFlags.ADS_ENABLED && ConnectivityUtils.isNetworkAvailable(context)) {
      interstitialAd = AdsHelper.createOpenAppInterstitial(context, new AdListener() {
        @Override
        public void onAdFailedToLoad(int errorCode) {
          super.onAdFailedToLoad(errorCode);
          // Once this is null, later ticks and calls treat the app as having no ad.
          interstitialAd = null;
        }

        @Override
        public void onAdOpened() {
          super.onAdOpened();
          // Only onExitRequested sets this flag, so ads shown by the splash or by maybeShowAd do
          // not lead to the exit dialog.
          if (finishAfterAd) {
            finishAfterAd = false;

            DialogUtils.showExitAppDialog(context, bannerAd, (dialog, which) -> {
              if (getView() != null) {
                getView().finish();
              }
            });
          }
        }

        @Override
        public void onAdClosed() {
          super.onAdClosed();
          // Only the splash hand-over resumes startup; closing an ad shown by maybeShowAd or by
          // the exit flow does nothing here.
          if (adPendingFinish) {
            adPendingFinish = false;

            if (getView() != null) {
              getView().hideLoading();
            }

            continueAfterSplash();
          }
        }
      });
    }
  }

  private void loadBannerAd() {
    if (BuildFlags.ADS_ENABLED) {
      bannerAd = AdsHelper.createBannerAd(context, new AdListener() {
        @Override
        public void onAdFailedToLoad(int errorCode) {
          super.onAdFailedToLoad(errorCode);
          if (bannerAd != null) {
            bannerAd.setVisibility(View.GONE);
          }
        }

        @Override
        public void onAdLoaded() {
          super.onAdLoaded();
          if (bannerAd != null) {
            bannerAd.setVisibility(View.VISIBLE);
          }
        }
      });
    }
  }

  /**
   * With a network, it requests the location permission, offers the enable-location dialog, or
   * requests the location. Whatever that step did, it then syncs the lock screen service, checks
   * for the settings extra and offers the rate dialog.
   */
  private void continueAfterSplash() {
    if (ConnectivityUtils.isNetworkAvailable(context)) {
      if (PermissionUtils.hasLocationPermission(context)) {
        if (!WeatherFormatter.isLocationEnabled(context)
            && AppPreferences.getInstance().shouldAskEnableLocation()) {
          // The preference is cleared before the dialog is shown, so this path offers the dialog
          // only while shouldAskEnableLocation still returns true.
          AppPreferences.getInstance().setAskEnableLocation(false);
          showEnableLocationDialog();
        } else {
          requestCurrentLocation();
        }
      } else {
        PermissionUtils.requestLocationPermission(context);
      }
    }
    updateLockScreenService();
    checkOpenSettingsExtra();
    DialogUtils.showRateDialog(context, true);
  }

  private void showEnableLocationDialog() {
    // Built once. Its first callback retries the location fetch and its second opens the system
    // location settings.
    if (locationDialog == null) {
      locationDialog = DialogUtils.createGpsSettingsDialog(context,
          (dialog, which) -> fetchCurrentLocation(),
          (dialog, which) -> getView().openLocationSettings());
    }
    locationDialog.show();
  }

  private void checkOpenSettingsExtra() {
    if (intent != null) {
      Bundle extras = intent.getExtras();
      if (extras != null && extras.containsKey("OPEN_APP_SETTINGS")) {
        openSettings = true;
      }
    }
    // openSettings is read when the 1000 ms delay expires, so a setOpenSettings call made in
    // between still takes effect.
    handler.postDelayed(() -> {
      if (openSettings) {
        getView().openAppSettings();
      }
    }, 1000L);
  }

  private void updateLockScreenService() {
    if (AppPreferences.getInstance().isLockScreenEnabled()) {
      context.startService(new Intent(context, RegisterLockScreenService.class));
    } else {
      context.stopService(new Intent(context, RegisterLockScreenService.class));
    }
  }

  /**
   * Does nothing unless the current-location setting is on and the network is up. The first call
   * creates the shared loader; later calls reuse it and its listener.
   */
  private void fetchCurrentLocation() {
    if (AppPreferences.getInstance().isSettingCurrentLocation() && ConnectivityUtils.isNetworkAvailable(context)) {
      if (locationTracker == null) {
        locationTracker = new WeatherLoader(context, new WeatherLoadListener() {
          @Override
          public void onSuccess(long addressId) {
            if (getView() != null) {
              // Passes the button flag before clearing it, so a button-started request asks the
              // view to select the first address.
              getView().showAddressUpdated(waitingForLocation);
              waitingForLocation = false;
              getView().hideLoading();
              WeatherSdk.getInstance().onCurrentLocationUpdated(context);
            }
          }

          @Override
          public void onError(Exception e) {
            if (getView() != null) {
              getView().hideLoading();
            }
            hideRateDialog();
          }
        });
      }
      locationTracker.load(context);
    }
  }

  /**
   * Outside high-accuracy mode with location on, it asks first: one choice opens location
   * settings, and the other fetches anyway and ends the button's wait. Otherwise it fetches
   * directly, and fetchCurrentLocation itself does not check whether the location service is on.
   */
  private void requestCurrentLocation() {
    if (!isHighAccuracyMode() && WeatherFormatter.isLocationEnabled(context)) {
      DialogUtils.showLowAccuracyDialog(context, (dialog, which) -> getView().openLocationSettings(), (dialog, which) -> {
        fetchCurrentLocation();
        if (waitingForLocation && getView() != null) {
          waitingForLocation = false;
          getView().hideLoading();
        }
      });
      return;
    }
    fetchCurrentLocation();
  }

  /**
   * From KITKAT on, compares the secure location_mode setting with high accuracy; a missing
   * setting is logged and treated as 0, which never matches. Earlier versions count any allowed
   * provider as high accuracy.
   */
  private boolean isHighAccuracyMode() {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
      int mode;
      try {
        mode = Settings.Secure.getInt(context.getContentResolver(), "location_mode");
      } catch (Settings.SettingNotFoundException e) {
        Logger.log(e);
        mode = 0;
      }
      return mode == Settings.Secure.LOCATION_MODE_HIGH_ACCURACY;
    }
    return !TextUtils.isEmpty(Settings.Secure.getString(context.getContentResolver(), "location_providers_allowed"));
  }

  /**
   * Starts one independent ForecastLoader per non-null address. Success only logs the time;
   * failure logs and suppresses the rate dialog. Nothing happens without a context, addresses or a
   * network.
   */
  private void fetchWeatherForAddresses(List<Address> addresses) {
    if (context != null && !WeatherFormatter.isNullOrEmpty(addresses) && ConnectivityUtils.isNetworkAvailable(context)) {
      for (Address address : addresses) {
        if (address != null) {
          new ForecastLoader(context, new ForecastListener() {
            @Override
            public void onSuccess(String message, long time) {
              Logger.log(Long.valueOf(time));
            }

            @Override
            public void onFailure(String message, long time) {
              Logger.logError(message);
              hideRateDialog();
            }
          }).load(address.getLatitude(), address.getLongitude(), address.getId().longValue());
        }
      }
    }
  }

  /**
   * Stores the intent for checkOpenSettingsExtra. ADDRESS_ID selects that address without opening
   * the drawer, and an unknown id is ignored. OPEN_WIDGET_SETTINGS also sets inBackground, so a
   * splash that ends while the flag is still set skips the interstitial.
   */
  @Override
  public void handleIntent(Intent intent) {
    this.intent = intent;
    if (this.intent != null) {
      if (this.intent.hasExtra("ADDRESS_ID")) {
        long addressId = this.intent.getLongExtra("ADDRESS_ID", 0L);
        Address address = WeatherSdk.getInstance().getAddressManager().getAddress(addressId);
        if (address != null && getView() != null) {
          getView().onAddressSelected(address, false);
        }
      }
      if (this.intent.hasExtra("OPEN_WIDGET_SETTINGS")) {
        inBackground = true;
        if (getView() != null) {
          getView().openWidgetSettings();
        }
      }
    }
  }

  /**
   * Without a network it shows the network dialog and stops; with one it dismisses that dialog.
   * The rest applies only to current-location users. It prompts to enable location when needed.
   * With no current address, it requests the location if location is usable and loads the address
   * otherwise. With an address present, it restarts the refresh.
   */
  @Override
  public void checkNetworkAndLocation() {
    if (!ConnectivityUtils.isNetworkAvailable(context)) {
      showNoNetworkDialog();
      return;
    }
    if (networkDialog != null && networkDialog.isShowing()) {
      networkDialog.dismiss();
    }
    if (AppPreferences.getInstance().isSettingCurrentLocation()) {
      if (PermissionUtils.hasLocationPermission(context) && !WeatherFormatter.isLocationEnabled(context)) {
        showEnableLocationDialog();
      }
      if (WeatherSdk.getInstance().getAddressManager().getCurrentAddress() == null) {
        if (WeatherFormatter.isLocationEnabled(context) && PermissionUtils.hasLocationPermission(context)) {
          requestCurrentLocation();
        } else {
          loadWeatherData();
        }
      } else {
        restartForecastRefresh();
      }
    }
  }

  /**
   * Removing pending runs first keeps a single refresh chain; the post runs it again at once and
   * restarts the 15-minute cycle.
   */
  private void restartForecastRefresh() {
    handler.removeCallbacks(refreshRunnable);
    handler.post(refreshRunnable);
    if (getView() != null) {
      getView().refreshPages();
    }
  }

  /**
   * With location on, shows the detecting overlay and requests the location; otherwise it falls
   * back to the address loader.
   */
  @Override
  public void onLocationRequested() {
    if (WeatherFormatter.isLocationEnabled(context)) {
      getView().showLoading(context.getString(R.string.alert_detecting_data));
      requestCurrentLocation();
    } else {
      loadWeatherData();
    }
  }

  @Override
  public void onLocationButtonClicked() {
    // Set before any check, so even if the request stops at the permission or network step, the
    // next address result is still treated as button-started.
    waitingForLocation = true;
    if (ConnectivityUtils.isNetworkAvailable(context)) {
      if (PermissionUtils.hasLocationPermission(context)) {
        if (WeatherFormatter.isLocationEnabled(context)) {
          getView().showLoading(context.getString(R.string.alert_detecting_data));
          requestCurrentLocation();
        } else {
          showEnableLocationDialog();
        }
      } else {
        PermissionUtils.requestLocationPermission(context);
      }
    } else {
      showNoNetworkDialog();
    }
  }

  @Override
  public boolean isOpenSettings() {
    return this.openSettings;
  }

  @Override
  public void setOpenSettings(boolean isOpenSettings) {
    this.openSettings = isOpenSettings;
  }

  @Override
  public void maybeShowAd() {
    if (BuildFlags.ADS_ENABLED) {
      // Show the interstitial on the first and on every third call
      if ((adCounter == 0 || adCounter % 3 == 0) && interstitialAd != null && interstitialAd.isLoaded()) {
        interstitialAd.show();
        adShown = true;
      }
      adCounter++;
    }
  }

  @Override
  public void onExitRequested() {
    // The ad goes first only if one is loaded and maybeShowAd has not shown one; onAdOpened then
    // opens the exit dialog.
    if (interstitialAd != null && interstitialAd.isLoaded() && !adShown) {
      finishAfterAd = true;
      interstitialAd.show();
    } else {
      // The finish is posted 150 ms after the choice on a new Handler, which detach's
      // removeCallbacksAndMessages does not cover.
      DialogUtils.showExitAppDialog(context, bannerAd,
          (dialog, which) -> new Handler().postDelayed(() -> getView().finish(), 150L));
    }
  }

  @Override
  public void onPermissionResult(final int[] grantResults) {
    // Only the first result is checked. An empty array, which the platform passes for a cancelled
    // request, counts as denied and falls back to the address loader.
    if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
      if (!WeatherFormatter.isLocationEnabled(context)) {
        showEnableLocationDialog();
      } else {
        requestCurrentLocation();
      }
    } else {
      loadWeatherData();
    }
  }

  @Override
  public void onPause() {
    // While this is set, splash ticks keep waiting and onSplashFinished skips the interstitial.
    inBackground = true;
    super.onPause();
  }

  @Override
  public void onResume() {
    super.onResume();
    inBackground = false;
  }

  @Override
  public void onBackgroundStateChanged() {
    inBackground = true;
  }

  /**
   * Runs the address loader only when the current-location setting is on. Success reports the
   * address and hides loading; failure logs and suppresses the rate dialog.
   */
  private void loadWeatherData() {
    if (!AppPreferences.getInstance().isSettingCurrentLocation()) {
      return;
    }
    new CurrentAddressLoader(context, new CurrentAddressListener() {
      @Override
      public void onSuccess(String message, long addressId) {
        notifyAddressLoaded();
        if (getView() != null) {
          getView().hideLoading();
        }
      }

      @Override
      public void onFailure(String message) {
        Logger.logError(message);
        hideRateDialog();
      }
    }).load();
  }

  /**
   * Sets the static flag and posts HIDE_RATE for EventBus subscribers.
   */
  private void hideRateDialog() {
    rateHidden = true;
    EventBus.getDefault().post(new AutoStartEvent(AutoStartAction.HIDE_RATE));
  }

  /**
   * Unlike the location loader's success path, this does not clear waitingForLocation.
   */
  private void notifyAddressLoaded() {
    if (getView() != null) {
      getView().showAddressUpdated(waitingForLocation);
    }
  }

  /**
   * Built once with an action that opens network settings; show is skipped while it is already
   * showing, so repeated offline checks do not stack dialogs.
   */
  private void showNoNetworkDialog() {
    if (networkDialog == null) {
      networkDialog = DialogUtils.createNetworkErrorDialog(context, (dialog, which) -> {
        if (getView() != null) {
          getView().openNetworkSettings();
        }
      }, null);
    }
    if (!networkDialog.isShowing()) {
      networkDialog.show();
    }
  }
}
