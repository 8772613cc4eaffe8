/*
 * Drives the "now" tab, turning the selected Address's weather entity into view calls for current
 * conditions, hourly and daily lists, charts, sun times and a clock, and loading a radar map page
 * into the view's WebView. setAddress is the entry point: it stores the address and, when a view
 * is attached, pushes every derived value and may start the radar load. The radar load is tracked
 * by pageLoading, pageFinished and clearHistoryPending, which are shared by loadRadarPage, the
 * 60-second timeout runnable and the WebViewClient callbacks. attach must run before any radar
 * load because it creates the WebView clients that loadRadarPage passes to the view; attach also
 * registers for EventBus settings and auto-start events, and detach unregisters.
 */
package com.weather.radar.channel.free.apps.today.ui.home.tabnow;

import com.common.ConnectivityUtils;
import com.common.Logger;
import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.maryuvarova.weathersdk.data.listener.ForecastListener;
import com.maryuvarova.weathersdk.data.loader.ForecastLoader;
import com.maryuvarova.weathersdk.events.AutoStartEvent;
import com.maryuvarova.weathersdk.events.AutoStartAction;
import com.maryuvarova.weathersdk.models.Address;
import com.maryuvarova.weathersdk.models.weather.Currently;
import com.maryuvarova.weathersdk.models.weather.Daily;
import com.maryuvarova.weathersdk.models.weather.DataDay;
import com.maryuvarova.weathersdk.models.weather.DataHour;
import com.maryuvarova.weathersdk.models.weather.Hourly;
import com.maryuvarova.weathersdk.models.weather.WeatherEntity;
import com.weather.radar.channel.free.apps.today.BuildFlags;
import com.weather.radar.channel.free.apps.today.R;
import com.weather.radar.channel.free.apps.today.prefs.AppPreferences;
import com.weather.radar.channel.free.apps.today.ui.base.mvp.core.fragment.BaseFragmentPresenter;
import com.weather.radar.channel.free.apps.today.ui.home.tabhourly.DetailDialogs;
import com.weather.radar.channel.free.apps.today.layers.WebMapOverlays;
import com.weather.radar.channel.free.apps.today.models.BarChartItem;
import com.weather.radar.channel.free.apps.today.models.eventbus.EventSettings;
import com.weather.radar.channel.free.apps.today.models.eventbus.MessageEventSettings;
import com.weather.radar.channel.free.apps.today.services.RegisterLockScreenService;
import com.weather.radar.channel.free.apps.today.util.DateUtils;
import com.weather.radar.channel.free.apps.today.util.DialogUtils;
import com.weather.radar.channel.free.apps.today.util.LockScreenHelper;
import com.weather.radar.channel.free.apps.today.util.WeatherFormatter;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class TabNowPresenter extends BaseFragmentPresenter<TabNowContract.NowView> implements TabNowContract.NowPresenter {
    /**
     * Package-private rather than private, and read both by the anonymous WebViewClient built in
     * attach and by the background temperature observable.
     */
    Address address;
    /**
     * Seconds-free offset derived in setAddress from the entity's timezone, then reused by
     * showSunTimes and showTimeClock, including clock refreshes triggered by events.
     */
    private int timezoneOffset;
    /**
     * Set true by onPageFinished; once true, loadRadarPage re-centres the existing page instead of
     * loading a new URL.
     */
    private boolean pageFinished;
    /**
     * Created lazily by cancelTimeout, so scheduleTimeout always has a handler to post to.
     */
    private Handler handler;
    /**
     * True from the start of a radar URL load until the page finishes or the timeout fires; it
     * stops repeated setAddress calls from starting a second load.
     */
    private boolean pageLoading;
    /**
     * Raised with each new radar URL load so that the next finished page clears the WebView
     * history exactly once.
     */
    private boolean clearHistoryPending;


    private ProgressChromeClient chromeClient;
    private PageWebViewClient webClient;
    private int progress;

    // Runs when the radar page has not finished loading within the timeout
    private Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            // The loading indicator is shown and the cover hidden on every firing, even if the
            // page already finished.
            try {
                if (getView() != null) {
                    getView().setRadarLoadingVisibility(View.VISIBLE);
                    getView().setFakeRadarMapVisibility(View.GONE);

                    // The timeout message appears only for a load still in flight; clearing
                    // pageLoading lets a later loadRadarPage call start a fresh attempt.
                    if (!pageFinished) {
                        if (pageLoading) {
                            pageLoading = false;
                            getView().showTimeout();
                        }
                    }
                }
            } catch (Exception e) {
                Logger.logError(e);
            }
        }
    };

    @Override
    public void attach(Context context) {
        super.attach(context);
        // Both clients are built here and handed to the view by loadRadarPage, so a radar load
        // before attach would pass nulls.
        chromeClient = new ProgressChromeClient();

        // Extends the base client: after its own finish handling, it waits 2500 ms and then
        // centres the map on the current address with the default overlay, skipping this if the
        // view or address is gone by then.
        webClient = new PageWebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                new Handler().postDelayed(() -> {

                    if (getView() != null) {
                        if (address != null) {

                            WebMapOverlays.setMapView(TabNowPresenter.this.context, getView().getRadarWebView(),
                                    WebMapOverlays.defaultOverlay, address.getLatitude(), address.getLongitude());
                        }
                    }
                }, 2500);
            }

        };


        if (getView() != null) {
            // Syncs the lock screen icon with the saved preference as soon as the view is
            // available.
            getView().setLockScreenIcon(AppPreferences.getInstance().isLockScreenEnabled());
        }

        // Registration enables the two @Subscribe handlers below; detach unregisters before the
        // base detach so no event arrives after the view is dropped.
        EventBus.getDefault().register(this);
    }

    @Override
    public void detach() {
        EventBus.getDefault().unregister(this);

        super.detach();
    }

    @Override
    public void loadWeather() {

        if (address != null) {

            // Requests a forecast for the stored address by latitude, longitude and id; without an
            // address nothing is requested, and this listener ignores both outcomes.
            ForecastLoader request = new ForecastLoader(context, new ForecastListener() {
                @Override
                public void onSuccess(String message, long lastUpdate) {

                }

                @Override
                public void onFailure(String message, long lastUpdate) {

                }
            });
            request.load(address.getLatitude(), address.getLongitude(), address.getId());
        }
    }

    @Override
    public void setAddress(Address address) {
        // The address is stored even without a view, so later calls such as loadWeather and
        // openWeatherDetailDialog still see it.
        this.address = address;
        if (getView() == null) {
            return;
        }

        // Content is shown only when the address carries a weather entity; otherwise the else
        // branch hides it.
        if (this.address != null && this.address.getWeatherEntity() != null) {

            getView().setContentVisibility(View.VISIBLE);

            WeatherEntity e = this.address.getWeatherEntity();
            DataDay today = null;

            // Hourly, daily, clock and current sections are filled only when both daily and hourly
            // data exist.
            if (e.getDaily() != null && e.getHourly() != null) {
                // Must be stored before showTimeClock and showSunTimes run further down, since
                // both read the field.
                timezoneOffset = WeatherFormatter.getTimezoneOffset(e.getTimezone());

                getView().setHourlyTimeOffset(timezoneOffset);


                getView().showHourly(e.getHourly().getData());
                // The chart values are computed on an IO thread and reach the view later on the
                // main thread.
                loadHourlyTemperatures();


                getView().showDaily(e.getDaily().getData());
                showDailyBars();



                getView().setTimeZoneId(e.getTimezone());
                showTimeClock();


                Currently currently = e.getCurrently();

                if (!WeatherFormatter.isNullOrEmpty(e.getDaily().getData())) {
                    // Today is taken to be the first entry of the daily list.
                    today = e.getDaily().getData().get(0);
                }

                if (today != null && currently != null) {
                    getView().showDate(currently, timezoneOffset);

                    getView().showCurrently(currently, today, timezoneOffset);

                    // The cast truncates, so a UV index of 5.7 is shown as "5" followed by the
                    // level text, while the level is looked up from the unrounded 5.7.
                    String uv = String.valueOf((int) currently.getUvIndex()) + " (" + WeatherFormatter.getUvIndexLevel(context, currently.getUvIndex()) + ")";
                    getView().showUvIndex(uv);

                    // Produces text of the form "(precipitation type) probability", each part
                    // formatted by WeatherFormatter.
                    String chanceOfRain = "(" + WeatherFormatter.getPrecipTypeName(context, currently.getPrecipType()) + ") "
                            + WeatherFormatter.formatPrecipProbability(currently.getPrecipProbability());
                    getView().showChanceOfRain(chanceOfRain);

                    showSunTimes(today);


                }

            }

            // The radar page is loaded only when BuildFlags.RADAR_TAB_ENABLED is false.
            if (!BuildFlags.RADAR_TAB_ENABLED) {
                loadRadarPage();
            }
        } else {
            getView().setContentVisibility(View.GONE);
        }
    }

    /**
     * This presenter's own onMessageEventSettings receives the event too and reads the icon state
     * from preferences, so callers save the preference before posting.
     */
    private void postLockScreenSettings() {

        MessageEventSettings cmd = new MessageEventSettings(EventSettings.LOCK_SCREEN_ENABLE);
        cmd.setFromNavigation(false);
        EventBus.getDefault().post(cmd);
    }

    @Override
    public void toggleLockScreen() {
        // When disabled, it enables directly if permission is held and otherwise only requests
        // permission, leaving the icon and preference unchanged. When enabled, a dialog decides:
        // the positive action clears the preference, posts the settings event and stops the lock
        // screen service; the negative action keeps the icon on.
        if (!AppPreferences.getInstance().isLockScreenEnabled()) {
            if (LockScreenHelper.getInstance().hasPermission(context)) {
                enableLockScreen();
            } else {
                LockScreenHelper.getInstance().requestPermission(context);
            }
        } else {//lock screen is enabled, ask to disable

            DialogUtils.showLockScreenDialog(context, (dialog, which) -> {
                if (getView() != null) {
                    getView().setLockScreenIcon(false);
                }
                AppPreferences.getInstance().setLockScreenEnabled(false);

                postLockScreenSettings();

                context.stopService(new Intent(context, RegisterLockScreenService.class));

            }, (dialog, which) -> {
                if (getView() != null) {
                    getView().setLockScreenIcon(true);
                }
            });
        }
    }

    @Override
    public void refreshLockScreenState() {

        // Enables the lock screen whenever permission is held, whatever the saved setting; without
        // permission only the icon is turned off and the preference is left as is.
        if (LockScreenHelper.getInstance().hasPermission(context)) {
            enableLockScreen();
        } else {
            if (getView() != null) {
                getView().setLockScreenIcon(false);
            }
        }
    }

    @Override
    public void openCurrentlyDialog() {

        // Needs current conditions and a non-empty daily list, passing the first day; the offset
        // is recomputed from the entity rather than read from the timezoneOffset field.
        if (address != null && address.getWeatherEntity() != null) {
            WeatherEntity e = address.getWeatherEntity();

            if (e.getCurrently() != null && e.getDaily() != null && !WeatherFormatter.isNullOrEmpty(e.getDaily().getData())) {

                DetailDialogs d = new DetailDialogs();

                d.showCurrentlyDialog(context, e.getCurrently(), WeatherFormatter.getTimezoneOffset(e.getTimezone()), e.getDaily().getData().get(0));
            }
        }
    }

    @Override
    public void openWeatherDetailDialog() {
        if (address != null && address.getWeatherEntity() != null) {
            WeatherEntity e = address.getWeatherEntity();


            // Unlike the currently dialog, only current conditions are required here.
            if (e.getCurrently() != null) {

                DetailDialogs d = new DetailDialogs();

                d.showWeatherDetailDialog(context, e, e.getCurrently(), WeatherFormatter.getTimezoneOffset(e.getTimezone()));
            }
        }
    }

    @Override
    public void onDaySelected(int position) {


        if (address != null && address.getWeatherEntity() != null && getView() != null) {
            Daily daily = address.getWeatherEntity().getDaily();

            if (daily != null) {
                // The size check ignores positions past the end of the daily list.
                if (!WeatherFormatter.isNullOrEmpty(daily.getData()) && daily.getData().size() > position) {
                    DataDay day = daily.getData().get(position);

                    getView().showHourlyForecast(address.getId(), day);
                }
            }

        }

    }

    /**
     * Order: icon, saved preference, toast, service start, then the settings event that other
     * subscribers react to.
     */
    private void enableLockScreen() {
        if (getView() != null) {
            getView().setLockScreenIcon(true);
        }
        AppPreferences.getInstance().setLockScreenEnabled(true);

        Toast.makeText(context, R.string.msg_lock_screen_on, Toast.LENGTH_LONG).show();

        context.startService(new Intent(context, RegisterLockScreenService.class));

        postLockScreenSettings();
    }

    private void showSunTimes(DataDay today) {

        String sunriseTime;
        String sunsetTime;

        if (AppPreferences.getInstance().isFormatTime12h()) {
            // Times arrive in seconds and are scaled to milliseconds in long arithmetic; dots are
            // stripped from the formatted text, so a marker written "a.m." ends up as "am".
            sunriseTime = DateUtils.formatWithOffset(today.getSunriseTime() * 1000L, timezoneOffset, "hh:mm a").replaceAll("\\.", "");
            sunsetTime = DateUtils.formatWithOffset(today.getSunsetTime() * 1000L, timezoneOffset, "hh:mm a").replaceAll("\\.", "");

        } else {
            sunriseTime = DateUtils.formatWithOffset(today.getSunriseTime() * 1000L, timezoneOffset, "HH:mm");
            sunsetTime = DateUtils.formatWithOffset(today.getSunsetTime() * 1000L, timezoneOffset, "HH:mm");
        }


        // No null check here; the only caller, setAddress, has already confirmed the view exists.
        getView().showSunTimes(sunriseTime, sunsetTime);
    }

    private void showTimeClock() {

        String time;
        String amPm;
        if (AppPreferences.getInstance().isFormatTime12h()) {
            // In 12-hour mode the hour and the AM/PM marker are formatted separately; in 24-hour
            // mode the marker is an empty string.
            time = DateUtils.formatNow(timezoneOffset, "hh:mm");
            amPm = DateUtils.formatNow(timezoneOffset, "a");
        } else {
            time = DateUtils.formatNow(timezoneOffset, "HH:mm");
            amPm = "";
        }

        if (getView() != null) {
            getView().showHour(time, amPm);
        }
    }

    private void loadHourlyTemperatures() {

        Observable<ArrayList<Integer>> listObservable = createHourlyTemperatureObservable();

        // Built on an IO thread and delivered on the main thread; onNext checks the view again
        // because it may have detached in between, and errors are ignored.
        listObservable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<ArrayList<Integer>>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(ArrayList<Integer> integers) {
                if (getView() != null) {
                    getView().showTemperatureChart(integers);
                }
            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onComplete() {

            }
        });

    }

    private Observable<ArrayList<Integer>> createHourlyTemperatureObservable() {
        // The address is read when the subscription runs on the IO thread, not when the observable
        // is created; missing data yields an empty list that is still emitted.
        return Observable.create((ObservableOnSubscribe<ArrayList<Integer>>) emitter -> {
            ArrayList<Integer> temperatures = new ArrayList<>();

            if (address != null && address.getWeatherEntity() != null) {
                WeatherEntity e = address.getWeatherEntity();

                Hourly hourly = e.getHourly();
                if (hourly != null) {
                    if (!WeatherFormatter.isNullOrEmpty(hourly.getData())) {
                        for (DataHour data : hourly.getData()) {

                            // Source temperatures are treated as Fahrenheit; for Celsius the raw
                            // value is converted and then rounded, so 68.4°F becomes 20.2 and then
                            // 20.
                            int temp = (int) Math.round(data.getTemperature());

                            if (!AppPreferences.getInstance().isFahrenheitTemperature()) {
                                temp = (int) Math.round(WeatherFormatter.fahrenheitToCelsius(data.getTemperature()));
                            }

                            temperatures.add(temp);
                        }
                    }
                }
            }

            // Emits nothing if the subscriber has already disposed.
            if (!emitter.isDisposed()) {

                emitter.onNext(temperatures);
                emitter.onComplete();
            }
        });
    }

    /**
     * Builds one bar per day from that day's rounded low and high, then gives every bar the same
     * scale bounds and progress maximum so they share one axis.
     */
    private void showDailyBars() {

        int maxRange = 0;

        if (address != null) {
            WeatherEntity weatherEntity = address.getWeatherEntity();
            if (weatherEntity.getDaily() != null) {
                if (!weatherEntity.getDaily().getData().isEmpty()) {
                    ArrayList<BarChartItem> bars = new ArrayList<>();

                    int scaleMax = 0, scaleMin = 0;
                    int index = 0;

                    for (DataDay daily : weatherEntity.getDaily().getData()) {

                        double mx = daily.getTemperatureMax();
                        double mn = daily.getTemperatureMin();

                        // Conversion happens before rounding, so a 77.0°F high becomes 25 in
                        // Celsius.
                        if (!AppPreferences.getInstance().isFahrenheitTemperature()) {
                            mx = WeatherFormatter.fahrenheitToCelsius(mx);
                            mn = WeatherFormatter.fahrenheitToCelsius(mn);
                        }

                        double maxRound = Math.round(mx);
                        double minRound = Math.round(mn);

                        if (index == 0) {
                            scaleMax = (int) maxRound;
                            // The scale's low bound starts at the first day's high and tracks the
                            // lowest daily high, not the lowest low. For highs 20, 25, 18:
                            // scaleMax = 25, scaleMin = 18, progressMax = |25 - 18| + 2 = 9.
                            scaleMin = scaleMax;
                        }
                        int range = (int) Math.abs(maxRound - minRound);

                        if (maxRange < range) {
                            maxRange = range;
                        }

                        if (scaleMax < maxRound) {
                            scaleMax = (int) maxRound;
                        }

                        if (scaleMin > maxRound) {
                            scaleMin = (int) maxRound;
                        }

                        bars.add(new BarChartItem((int) minRound, (int) maxRound));

                        index++;
                    }

                    // Two extra units are added to the span between the scale bounds; with a
                    // single day both bounds are equal and progressMax is 2.
                    int progressMax = Math.abs(scaleMax - scaleMin) + 2;

                    for (int i = 0; i < bars.size(); i++) {
                        bars.get(i).setProgressMax(progressMax);
                        bars.get(i).setMin(scaleMin);
                        bars.get(i).setMax(scaleMax);
                    }

                    if (getView() != null) {
                        getView().showChartDaily(bars);
                    }
                }
            }
        }
    }

    /**
     * Three cases when a view exists: start a first load, re-centre an already loaded page, or,
     * without network or weather data, show the loading indicator and hide the cover.
     */
    private void loadRadarPage() {

        if (getView() == null) {
            return;
        }

        if (ConnectivityUtils.isNetworkAvailable(context) && address != null && address.getWeatherEntity() != null) {

            // A load in flight leaves both branches idle; the flags are set before the view gets
            // the URL so that later calls during the load do nothing.
            if (!pageFinished && !pageLoading) {
                String url = WebMapOverlays.buildMapUrl(context, WebMapOverlays.defaultOverlay,
                        address.getLatitude(), address.getLongitude());

                // The timeout is scheduled before the view starts loading, so even an immediate
                // finish can cancel it.
                pageLoading = true;
                clearHistoryPending = true;
                scheduleTimeout();

                getView().showRadarMap(url, chromeClient, webClient);
            } else {
                if (pageFinished) {
                    WebMapOverlays.setMapView(context, getView().getRadarWebView(),
                            WebMapOverlays.defaultOverlay, address.getLatitude(), address.getLongitude());
                }
            }
        } else {

            getView().setRadarLoadingVisibility(View.VISIBLE);
            getView().setFakeRadarMapVisibility(View.GONE);

        }
    }

    private void scheduleTimeout() {
        // Removing any earlier posting keeps at most one timeout pending.
        cancelTimeout();

        // The radar page has 60 seconds to finish before timeoutRunnable reports a timeout.
        handler.postDelayed(timeoutRunnable, 60000);
    }

    private void cancelTimeout() {
        if (handler == null) {
            // The handler binds to the looper of the first calling thread.
            handler = new Handler();
        }

        handler.removeCallbacks(timeoutRunnable);
    }


    /**
     * Delivered on the main thread; events are ignored while no view is attached.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEventSettings(MessageEventSettings event) {

        if (event != null && getView() != null) {

            switch (event.event) {

                case TIME_CLOCK:
                    // Re-renders the clock with the current 12h/24h preference and stored offset.
                    showTimeClock();
                    break;


                case LOCK_SCREEN_ENABLE:
                    // Reads the saved preference, which is why callers update it before posting.
                    getView().setLockScreenIcon(AppPreferences.getInstance().isLockScreenEnabled());
                    break;


                case SCROLL_TAB_NOW_TO_TOP:
                    getView().resetScroll();
                    break;
            }
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(AutoStartEvent event) {

        if (event != null && getView() != null) {

            // Only the show and hide warning actions change the auto-start icon; any other action
            // is ignored.
            if (event.action.equals(AutoStartAction.SHOW_ICON_WARNING)) {
                getView().setAutoStartManagerVisibility(View.VISIBLE);
            } else if (event.action.equals(AutoStartAction.HIDE_ICON_WARNING)) {
                getView().setAutoStartManagerVisibility(View.GONE);
            }

        }
    }


    /**
     * Only records the latest load progress percentage in the presenter's progress field.
     */
    public class ProgressChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            progress = newProgress;
        }
    }

    /**
     * Base radar page client holding the loading-state logic; attach uses an anonymous subclass of
     * it.
     */
    public class PageWebViewClient extends WebViewClient {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);

            if (getView() != null) {
                // The grey cover over the page is shown when loading starts. onPageFinished hides
                // it again, uncovering the loaded page.
                getView().setFakeRadarMapVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

            // Cancelled before the view check so the timeout cannot fire after a finished page,
            // even with the view detached.
            cancelTimeout();

            if (getView() == null) {
                return;
            }
            // Clearing history once after a fresh URL load keeps earlier pages out of the
            // WebView's back stack.
            if (clearHistoryPending) {
                clearHistoryPending = false;

                view.clearHistory();
            }

            // Marks the page as loaded, so later loadRadarPage calls re-centre it instead of
            // reloading.
            pageFinished = true;
            pageLoading = false;

            getView().setRadarLoadingVisibility(View.GONE);
            getView().setFakeRadarMapVisibility(View.GONE);

            // With no network, the loading indicator is shown again over the page that has just
            // finished.
            if (!ConnectivityUtils.isNetworkAvailable(context)) {
                getView().setRadarLoadingVisibility(View.VISIBLE);
            }
        }
    }
}
