/*
 * Shows a full-screen weather overlay drawn over other apps, built from the first saved address of
 * the weather SDK. onCreate checks the network, the lock-screen preference and overlay permission,
 * then adds the overlay windows and wires the views. It shows any cached weather at once, then
 * requests a forecast, or first a location fix when the current-location address has no
 * coordinates. Forecast callbacks and EventBus events both feed showWeather, which builds the
 * pager on its first call and only updates it later. The service stops itself on an unlock swipe,
 * on most button taps, when the phone rings or enters a call, or after 15 seconds without a
 * successful forecast; onDestroy removes the windows and releases the SDK and audio focus.
 */
package com.weather.radar.channel.free.apps.today.services;

import android.annotation.SuppressLint;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.common.AppUtils;
import com.common.ConnectivityUtils;
import com.common.Logger;
import com.common.PermissionUtils;
import com.daimajia.swipe.SwipeLayout;
import com.maryuvarova.weathersdk.WeatherSdk;
import com.maryuvarova.weathersdk.events.AutoStartAction;
import com.maryuvarova.weathersdk.events.AutoStartEvent;
import com.maryuvarova.weathersdk.loader.WeatherLoadListener;
import com.maryuvarova.weathersdk.loader.WeatherLoader;
import com.maryuvarova.weathersdk.data.listener.ForecastListener;
import com.maryuvarova.weathersdk.data.loader.ForecastLoader;
import com.maryuvarova.weathersdk.models.Address;
import com.maryuvarova.weathersdk.models.weather.WeatherEntity;
import com.weather.radar.channel.free.apps.today.BaseApplication;
import com.weather.radar.channel.free.apps.today.R;
import com.weather.radar.channel.free.apps.today.prefs.AppPreferences;
import com.weather.radar.channel.free.apps.today.util.AutoStartDialogUtils;
import com.weather.radar.channel.free.apps.today.util.LocaleHelper;
import com.weather.radar.channel.free.apps.today.util.WeatherFormatter;
import com.weather.radar.channel.free.apps.today.util.storage.AppStoreHelper;
import com.weather.radar.channel.free.apps.today.ui.customviews.CirclePageIndicatorLockScreen;
import com.weather.radar.channel.free.apps.today.ui.customviews.kenburnsview.KenBurnsView;
import com.weather.radar.channel.free.apps.today.ui.home.main.MainActivity;
import com.weather.radar.channel.free.apps.today.ui.lockscreen.LockScreenCallback;
import com.weather.radar.channel.free.apps.today.ui.lockscreen.LockScreenPagerAdapter;
import com.weather.radar.channel.free.apps.today.ui.lockscreen.OnLockActionListener;

import java.util.List;
import java.util.Objects;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Implements both listener interfaces so it can pass itself twice to the pager adapter as click
 * target and callback target, and receive page taps, touches and unlock requests.
 */
public class LockScreenService extends Service implements OnLockActionListener, LockScreenCallback {

    /**
     * Used only to remove the views in onDestroy; addOverlayViews fetches its own WindowManager
     * instance to add them.
     */
    private WindowManager windowManager;

    private KenBurnsView backgroundView;
    private LinearLayout preparingDataLayout;
    private ImageView darkBackground;

    private LockScreenPagerAdapter pagerAdapter;

    private CirclePageIndicatorLockScreen pageIndicator;
    private AudioManager audioManager;
    private AudioManager.OnAudioFocusChangeListener focusListener;
    private ViewPager viewPager;

    /**
     * touchBlocker is a zero-size window that is added before the lock screen view, and both are
     * removed in onDestroy.
     */
    private View touchBlocker, lockScreenView;
    /**
     * Starts as an empty Address rather than null, then is replaced by the first saved address or
     * by the address a loader callback returns.
     */
    private Address currentAddress = new Address();
    private SwipeRefreshLayout refreshLayout;
    private SwipeLayout swipeLayout;

    private WeatherSdk weatherManager;
    private AppPreferences preferences;

    /**
     * Set true only by a successful forecast and false on failure; the 15-second timer in onCreate
     * stops the service while it is still false.
     */
    private boolean dataLoaded = false;

    @Override
    protected void attachBaseContext(Context base) {
        // Wraps the base context so getString and the inflated layout use the locale chosen by
        // LocaleHelper.
        super.attachBaseContext(LocaleHelper.applyLocale(base));
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returns null, so the service cannot be bound and runs only as a started service.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Without a network the service stops before registering with EventBus or adding any
        // window.
        if (!ConnectivityUtils.isNetworkAvailable(this)) {
            this.stopSelf();
            return;
        }

        // preferences must be assigned before checkOverlayPermission and initViews, which both
        // read it.
        preferences = new AppPreferences(this);
        if (!preferences.isLockScreenEnabled()) {
            this.stopSelf();
            return;
        }
        // Needed for onMessageEvent to receive events; onDestroy unregisters it.
        EventBus.getDefault().register(this);
        // The touch blocker must exist before checkOverlayPermission, because addOverlayViews adds
        // it to the window manager.
        touchBlocker = new View(this);

        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        LayoutInflater layoutInflater
                = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (layoutInflater != null) {
            // lockScreenView stays null if no inflater is returned.
            lockScreenView = layoutInflater.inflate(R.layout.view_lock_screen, null);
        }

        // When permission is available this call also attaches both overlay windows, so initViews
        // works on a view that is already on screen.
        if (checkOverlayPermission()) {

            if (weatherManager == null) {
                weatherManager = new WeatherSdk();
                weatherManager.init(this, "com.weather.radar.channel.free.apps.today");
            }
            // Focus is requested so the listener can detect calls and ringing and close the
            // overlay.
            requestAudioFocus();
            initViews();

            List<Address> addresses = weatherManager.getAddressManager().getAddresses();
            if (addresses == null || addresses.isEmpty()) {
                this.stopSelf();
                return;
            }

            // Only the first saved address is ever shown on the lock screen.
            currentAddress = addresses.get(0);
            if (currentAddress != null) {

                if (currentAddress.getWeatherEntity() != null) {
                    // Cached weather is shown right away, so the screen is filled before the
                    // network request returns.
                    showWeather(currentAddress.getWeatherEntity());
                }

                // A current-location address whose latitude and longitude are both 0 has not been
                // resolved yet. The forecast request happens in the location callback instead, and
                // returning here also skips the timeout below.
                if (currentAddress.getIsCurrentAddress()
                        && currentAddress.getLatitude() == 0
                        && currentAddress.getLongitude() == 0) {
                    requestCurrentLocation();
                    return;
                }
            }
            refreshWeather(false);
        } else {
            this.stopSelf();
        }
        // This runs 15000 ms after creation and stops the service if no forecast succeeded by
        // then. It is also posted after the permission branch has already called stopSelf.
        new Handler().postDelayed(() -> {
            if (!dataLoaded) {
                this.stopSelf();
            }
        }, 15000);
    }

    /**
     * WeatherLoader resolves the device location and reports an address id. On success the stored
     * address is reloaded and its forecast requested; on error a toast is shown and the service
     * stops.
     */
    private void requestCurrentLocation() {
        new WeatherLoader(this, new WeatherLoadListener() {
            @Override
            public void onSuccess(long addressId) {
                currentAddress = weatherManager.getAddressManager().getAddress(addressId);
                refreshWeather(false);
            }

            @Override
            public void onError(Exception e) {
                AppUtils.showToast(LockScreenService.this, R.string.lbl_location_not_found);
                LockScreenService.this.stopSelf();
            }
        }).load(this);
    }

    /**
     * The listener is registered on the voice-call stream with full gain. Only transient loss is
     * acted on; ducking is just logged.
     */
    public void requestAudioFocus() {
        focusListener = focusChange -> {
            switch (focusChange) {
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                    // Stop the lock screen once the phone is ringing or in a call
                    ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();
                    // The audio mode is read 100 ms after the focus loss on a one-shot background
                    // thread, and stopSelf is called from that thread when the mode is ringtone or
                    // in-call.
                    executor.schedule(() -> {
                        Logger.log("onAudioFocusChange defer mode = " + audioManager.getMode());
                        switch (audioManager.getMode()) {
                            case AudioManager.MODE_RINGTONE:
                            case AudioManager.MODE_IN_CALL:
                                LockScreenService.this.stopSelf();
                                break;
                            default:
                                break;
                        }
                    }, 100, TimeUnit.MILLISECONDS);
                    // The scheduled check still runs; the thread then ends.
                    executor.shutdown();
                    break;
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                    Logger.log("onAudioFocusChange AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK");
                    break;
                default:
                    break;
            }
        };

        audioManager.requestAudioFocus(focusListener,
                AudioManager.STREAM_VOICE_CALL, AudioManager.AUDIOFOCUS_GAIN);
    }

    /**
     * Requires lockScreenView to be inflated; every findViewById below runs on it.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void initViews() {
        swipeLayout = lockScreenView.findViewById(R.id.view_main_lock_screen);

        refreshLayout = lockScreenView.findViewById(R.id.swipe_refresh_lock_screen);
        viewPager = lockScreenView.findViewById(R.id.viewpager_lock_screen);
        backgroundView = lockScreenView.findViewById(R.id.iv_bg_lock_screen);
        pageIndicator = lockScreenView.findViewById(R.id.indicator_lock);
        darkBackground = lockScreenView.findViewById(R.id.iv_dark_background);
        preparingDataLayout = lockScreenView.findViewById(R.id.ll_preparing_data);
        // The preparing layout stays visible until showWeather receives a non-null entity.
        preparingDataLayout.setVisibility(View.VISIBLE);

        final float density = getResources().getDisplayMetrics().density;
        // The indicator radius is 5 dp converted to pixels, for example 10 px at density 2.0.
        pageIndicator.setRadius(5 * density);

        // Pull-to-refresh is disabled, so a pull gesture does not start it; the listener would
        // reload with the spinner shown.
        refreshLayout.setEnabled(false);
        refreshLayout.setOnRefreshListener(() -> refreshWeather(true));

        // Starts in left-swipe mode, which matches page 0 in updateSwipeMode.
        enableLeftSwipe();
        // Any touch on the pager turns swiping back on, undoing onUserTouch, and then lets the
        // pager handle the event as usual.
        viewPager.setOnTouchListener((view, event) -> {
            swipeLayout.setSwipeEnabled(true);
            return viewPager.onTouchEvent(event);
        });

        updateDarkBackground();
        // Lays the overlay out full screen and hides the navigation bar in sticky immersive mode.
        lockScreenView.setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    /**
     * Runs on the main thread, so it can update views directly. A location change matters only
     * when the shown address is the current-location one, and a weather change matters only when
     * the event's address id matches the shown address.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(AutoStartEvent event) {
        Logger.log("Event: " + event.action);

        if (event.action == AutoStartAction.CURRENT_LOCATION_DATA_CHANGED) {
            if (currentAddress != null && currentAddress.getIsCurrentAddress()) {
                currentAddress = weatherManager.getAddressManager().getCurrentAddress();
                showWeather(currentAddress.getWeatherEntity());
            }
        } else if (event.action == AutoStartAction.WEATHER_DATA_CHANGED) {
            if (currentAddress != null && currentAddress.getId().equals(event.addressId)) {
                currentAddress = weatherManager.getAddressManager().getAddress(event.addressId);
                showWeather(currentAddress.getWeatherEntity());
            }
        }
    }

    public void updateDarkBackground() {
        // Shows or hides the dark tint layer according to the preference.
        if (!preferences.isDarkBackgroundEnabled()) {
            darkBackground.setVisibility(View.GONE);
        } else {
            darkBackground.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The img_background view is pulled out from the left edge, and every other direction is
     * disabled.
     */
    private void enableLeftSwipe() {
        swipeLayout.setShowMode(SwipeLayout.ShowMode.PullOut);
        swipeLayout.addDrag(SwipeLayout.DragEdge.Left, swipeLayout.findViewById(R.id.img_background));

        swipeLayout.setLeftSwipeEnabled(true);
        swipeLayout.setRightSwipeEnabled(false);
        swipeLayout.setBottomSwipeEnabled(false);
        swipeLayout.setTopSwipeEnabled(false);
    }

    /**
     * Mirrors enableLeftSwipe for page 1, pulling img_background from the right edge.
     */
    private void enableRightSwipe() {
        swipeLayout.setShowMode(SwipeLayout.ShowMode.PullOut);
        swipeLayout.addDrag(SwipeLayout.DragEdge.Right, swipeLayout.findViewById(R.id.img_background));

        swipeLayout.setLeftSwipeEnabled(false);
        swipeLayout.setRightSwipeEnabled(true);
        swipeLayout.setTopSwipeEnabled(false);
        swipeLayout.setBottomSwipeEnabled(false);
    }

    /**
     * Disables the swipe layout and stops parents from intercepting, so a touched child keeps the
     * gesture; the next touch on the pager turns swiping on again.
     */
    @Override
    public void onUserTouch() {
        if (swipeLayout != null) {
            swipeLayout.requestDisallowInterceptTouchEvent(true);
            swipeLayout.setSwipeEnabled(false);
        }
    }

    /**
     * Pages other than 0 and 1 leave the current swipe direction as it is.
     */
    private void updateSwipeMode() {
        if (viewPager.getCurrentItem() == 0) {
            enableLeftSwipe();
        } else if (viewPager.getCurrentItem() == 1) {
            enableRightSwipe();
        }
    }

    /**
     * isLoading only controls whether the refresh spinner shows during the request. When online it
     * loads the forecast for the current coordinates. When offline it falls back to the first
     * saved address, stops if that address has no cached weather, and otherwise keeps the cached
     * view and shows a toast.
     */
    private void refreshWeather(final boolean isLoading) {
        if (currentAddress != null) {

            if (ConnectivityUtils.isNetworkAvailable(this)) {
                // The coordinates are copied into locals before the request, and the address id is
                // read when load is called.
                final double latitude = currentAddress.getLatitude();
                final double longitude = currentAddress.getLongitude();

                refreshLayout.setRefreshing(isLoading);
                new ForecastLoader(this, new ForecastListener() {
                    @Override
                    public void onSuccess(String message, long addressId) {
                        try {
                            // The flag is set first, so the timeout sees success even if showing
                            // the weather throws.
                            LockScreenService.this.dataLoaded = true;
                            if (weatherManager != null) {
                                currentAddress = weatherManager.getAddressManager()
                                        .getAddress(addressId);
                                if (currentAddress != null && currentAddress.getWeatherEntity() != null) {
                                    showWeather(currentAddress.getWeatherEntity());
                                }
                            }
                            if (refreshLayout != null) {
                                refreshLayout.setRefreshing(false);
                            }
                        } catch (Exception e) {
                            Logger.logError(e);
                        }
                    }

                    @Override
                    public void onFailure(String errorMessage, long addressId) {
                        try {
                            LockScreenService.this.dataLoaded = false;
                            if (refreshLayout != null) {
                                refreshLayout.setRefreshing(false);
                            }
                            // A failed request stops the service only when there is no cached
                            // weather to keep showing.
                            if (currentAddress.getWeatherEntity() == null) {
                                LockScreenService.this.stopSelf();
                            }
                        } catch (Exception e) {
                            Logger.logError(e);
                        }
                    }
                }).load(latitude, longitude, currentAddress.getId());
            } else {

                // Offline path: reuse whatever is stored for the first address instead of
                // requesting.
                List<Address> addresses = weatherManager.getAddressManager().getAddresses();
                if (addresses == null || addresses.isEmpty()) {
                    this.stopSelf();
                    return;
                }

                currentAddress = addresses.get(0);
                if (currentAddress == null || currentAddress.getWeatherEntity() == null) {
                    this.stopSelf();
                    return;
                }

                refreshLayout.setRefreshing(false);
                Toast.makeText(this, getString(R.string.network_not_found), Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * When WeatherFormatter.isAppInstalled returns false, the package's launcher intent is started
     * if one exists. Otherwise MainActivity is opened in a fresh cleared task, but only when
     * BaseApplication.isActive returns false.
     */
    public void openWeatherApp() {
        if (!WeatherFormatter.isAppInstalled(this, "com.weather.radar.channel.free.apps.today")) {
            Intent launchIntent =
                    getPackageManager().getLaunchIntentForPackage("com.weather.radar.channel.free.apps.today");
            if (launchIntent != null) {
                launchIntent.setFlags(
                        Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(launchIntent);
            }
        } else if (!BaseApplication.isActive()) {
            Intent intent = new Intent(this, MainActivity.class);

            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        }
    }

    /**
     * Every listed view stops the service and runs onDestroy at once, except tvDoneLock, which
     * does so only when the lock-screen preference is off and then sends the unlock broadcast.
     * Other view ids do nothing.
     */
    @Override
    public void onLockClick(View view, boolean fromPage) {
        switch (view.getId()) {
            case R.id.iv_camera_lock:
                this.openWeatherApp();
                LockScreenService.this.stopSelf();
                // onDestroy is called directly, so the overlay windows are removed now rather than
                // when the system destroys the service.
                this.onDestroy();
                break;
            case R.id.iv_rate_details_lock:
                LockScreenService.this.stopSelf();
                this.onDestroy();
                // The rate and share actions start after teardown, using the service as the
                // context.
                AppStoreHelper.rateApp(this);
                break;
            case R.id.iv_share_details_lock:
                LockScreenService.this.stopSelf();
                this.onDestroy();
                AppStoreHelper.shareApp(this);
                break;
            case R.id.tvDoneLock:
                if (!preferences.isLockScreenEnabled()) {
                    LockScreenService.this.stopSelf();
                    this.onDestroy();

                    sendBroadcast(new Intent("com.weather.radar.channel.free.apps.today.weather.unlock"));
                }
                break;
            case R.id.iv_unlock:
                LockScreenService.this.stopSelf();
                this.onDestroy();
                break;
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // From Android O the service is promoted to the foreground on each start command; older
        // versions run it as a plain started service.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundNotification();
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Creates a silent low-importance channel with no lights or vibration, then posts an ongoing
     * notification with id 113 through startForeground.
     */
    private void startForegroundNotification() {
        final NotificationCompat.Builder notification =
                new NotificationCompat.Builder(this, "weather_lock_screen_mute");
        notification.setOngoing(true)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(getString(R.string.txt_lock_screen))
                .setSmallIcon(R.drawable.ic_lock)
                .setSound(null)
                .setCategory(NotificationCompat.CATEGORY_SERVICE);

        NotificationChannel channel = new NotificationChannel("weather_lock_screen_mute",
                "Weather Lock Screen Service", NotificationManager.IMPORTANCE_LOW);
        channel.setSound(null, null);
        channel.enableLights(false);
        channel.enableVibration(false);

        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        Objects.requireNonNull(manager).createNotificationChannel(channel);

        //Start foreground service
        startForeground(113, notification.build());
    }

    @Override
    public void onDestroy() {
        Logger.log("LockScreenService Destroy");
        // Unregisters from EventBus first, then releases the SDK and the audio focus.
        EventBus.getDefault().unregister(this);
        if (weatherManager != null) {
            weatherManager.release(this);
        }
        if (focusListener != null) {
            audioManager.abandonAudioFocus(focusListener);
        }
        // Each window removal has its own try, so a failure in one, for example a view that was
        // never added, does not skip the rest of the cleanup.
        try {
            if (lockScreenView != null && windowManager != null) {
                windowManager.removeView(lockScreenView);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (touchBlocker != null && windowManager != null) {
                windowManager.removeView(touchBlocker);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // The pager adapter is null when no weather was ever shown; the resulting exception is
            // caught here.
            pagerAdapter.unregisterTimeReceiver();
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    /**
     * Returns true only after the overlay windows were added. On M and later without permission,
     * the first attempt opens the system overlay settings, records 1 and returns false. Any later
     * attempt with a recorded value of at least 1 gives up: it turns the lock screen off when
     * auto-start is not enabled and stops RegisterLockScreenService.
     */
    private boolean checkOverlayPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!PermissionUtils.canDrawOverlays(this)) {
                if (preferences.getGrantOverlayPermission() >= 1) {
                    if (!AutoStartDialogUtils.isAutoStartEnabled(this)) {
                        preferences.setLockScreenEnabled(false);
                    }
                    if (WeatherFormatter.isServiceRunning(this, RegisterLockScreenService.class)) {
                        this.stopService(new Intent(this, RegisterLockScreenService.class));
                    }
                    return false;
                }
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                        Uri.parse("package:" + getPackageName()));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                preferences.setGrantOverlayPermission(1);
                return false;
            } else {
                addOverlayViews();
                return true;
            }
        } else {
            addOverlayViews();
            return true;
        }
    }

    /**
     * Adds the zero-size touch blocker and then the full-screen lock view. On O and later both use
     * the application-overlay type; older versions use the system-overlay and system-alert types.
     * Any failure is logged and stops the service, but checkOverlayPermission still returns true.
     */
    public void addOverlayViews() {
        try {
            int type;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
            } else {
                type = WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY;
            }
            WindowManager manager = (WindowManager) this.getSystemService(
                    Context.WINDOW_SERVICE);
            WindowManager.LayoutParams touchBlockerParams =
                    new WindowManager.LayoutParams(
                            0,
                            0,
                            type,
                            WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                                    | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                            PixelFormat.TRANSLUCENT);
            manager.addView(touchBlocker, touchBlockerParams);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
            } else {
                type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
            }
            // Flags of 0 leave the full-screen window focusable and touchable, so it receives all
            // input.
            WindowManager.LayoutParams parameters = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.MATCH_PARENT,
                    type,
                    0,
                    // Transparent
                    PixelFormat.TRANSLUCENT
            );
            manager.addView(lockScreenView, parameters);
        } catch (Exception e) {
            Logger.logError(e);
            this.stopSelf();
        }
    }

    /**
     * The pager, indicator and their listeners are set up only on the first call; later calls
     * update the address name and the time. A null entity still builds the pager without weather
     * and leaves the preparing layout visible. Any exception stops the service.
     */
    private void showWeather(WeatherEntity weatherEntity) {
        // Recorded before the adapter may be created, so the page and swipe listeners below are
        // added only once.
        final boolean firstShow = pagerAdapter == null;
        try {
            if (weatherEntity != null) {
                preparingDataLayout.setVisibility(View.GONE);
                // The background image is chosen from the icon of the current conditions.
                backgroundView.setImageResource(WeatherFormatter.getBackgroundResource(
                        weatherEntity.getCurrently().getIcon()));
                String address = currentAddress.getAddressName();

                if (pagerAdapter == null) {
                    pagerAdapter = new LockScreenPagerAdapter(this,
                            weatherEntity, address, this, this, viewPager);
                    viewPager.setAdapter(pagerAdapter);
                    pageIndicator.setViewPager(viewPager);
                }
                if (currentAddress != null) {
                    // On later calls, only the address name and the time change; the entity given
                    // to the adapter at creation is kept.
                    pagerAdapter.setAddress(currentAddress.getAddressName());
                }
            } else {
                if (pagerAdapter == null) {
                    pagerAdapter = new LockScreenPagerAdapter(this,
                            null, null, this, this, viewPager);
                    viewPager.setAdapter(pagerAdapter);
                    pageIndicator.setViewPager(viewPager);
                }
                pagerAdapter.setAddress(null);
            }

            pagerAdapter.updateTime();

        } catch (Exception e) {
            e.printStackTrace();
            this.stopSelf();
            return;
        }

        // Listeners already exist after the first successful call; an exception above also returns
        // before adding them.
        if (!firstShow) {
            return;
        }
        // Switching pages flips the unlock swipe direction through updateSwipeMode.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                updateSwipeMode();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        swipeLayout.addSwipeListener(new SwipeLayout.SwipeListener() {
            @Override
            public void onStartOpen(SwipeLayout layout) {
            }

            @Override
            public void onOpen(SwipeLayout layout) {
                // A fully opened swipe counts as an unlock and tears the overlay down.
                LockScreenService.this.onUnlock();
            }

            @Override
            public void onStartClose(SwipeLayout layout) {
            }

            @Override
            public void onClose(SwipeLayout layout) {
                viewPager.setAlpha(1.0f);
            }

            @Override
            public void onUpdate(SwipeLayout layout, int leftOffset, int topOffset) {
                final float swipeLimit = 300f;
                // The pager fades linearly with the drag distance: an offset of 0 gives alpha 1,
                // 150 px gives 0.5 and 300 px gives 0. Larger offsets give a negative value.
                final float alpha = (swipeLimit - Math.abs(leftOffset)) / swipeLimit;
                viewPager.setAlpha(alpha);
            }

            @Override
            public void onHandRelease(SwipeLayout layout, float xvel, float yvel) {
            }
        });
    }

    @Override
    public void onUnlockBarTouched() {
        if (viewPager != null) {
            viewPager.requestDisallowInterceptTouchEvent(true);
        }
    }

    @Override
    public void onUnlock() {
        LockScreenService.this.stopSelf();
        this.onDestroy();
    }
}
