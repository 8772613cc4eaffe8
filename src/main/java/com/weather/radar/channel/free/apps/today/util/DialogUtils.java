/*
 * Builds the app's MaterialDialog prompts: network and GPS settings, confirmations, unit,
 * date-format and language pickers, and the exit, rate and weather-news prompts. Each built dialog
 * passes through applyTextSizes; create methods return it unshown for the caller, while show
 * methods display it at once. The pickers share one flow: build the row labels, find the row of
 * the current stored value, give both with the callback to RadioSelectAdapter, then hand the
 * adapter its dialog before showing. The two news dialogs share currentDialog so one is not
 * stacked on another, and the exit and news prompts write preferences themselves.
 */
package com.weather.radar.channel.free.apps.today.util;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.MaterialDialog.Builder;
import com.afollestad.materialdialogs.MaterialDialog.ListCallbackSingleChoice;
import com.afollestad.materialdialogs.MaterialDialog.SingleButtonCallback;
import com.common.PermissionUtils;
import com.google.android.gms.ads.AdView;
import com.common.DateFormatter;
import com.common.PreferenceStore;
import com.maryuvarova.lib.RateDialogHelper;
import com.weather.radar.channel.free.apps.today.R;
import com.weather.radar.channel.free.apps.today.ui.home.main.MainPresenter;
import com.weather.radar.channel.free.apps.today.models.Precipitation;
import com.weather.radar.channel.free.apps.today.models.Pressure;
import com.weather.radar.channel.free.apps.today.models.WindSpeed;
import com.weather.radar.channel.free.apps.today.prefs.AppPreferences;
import com.weather.radar.channel.free.apps.today.ui.dialog.RadioSelectAdapter;
import com.weather.radar.channel.free.apps.today.ui.news.WeatherNewsPrefs;
import com.weather.radar.channel.free.apps.today.util.storage.AdsHelper;
import com.weather.radar.channel.free.apps.today.util.storage.DateFormatOptions;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class DialogUtils {
	/**
	 * The last news dialog built by showNewsPermissionDialog or showDailyNewsDialog; both check it
	 * so neither opens while one is showing.
	 */
	private static MaterialDialog currentDialog;

	/**
	 * Back and outside taps cannot close it, so it ends only through Settings or Cancel and their
	 * callbacks.
	 */
	public static MaterialDialog createNetworkErrorDialog(Context context, SingleButtonCallback onPositive, SingleButtonCallback onNegative) {
		return applyTextSizes(new Builder(context)
				.title(R.string.network_not_found)
				.content(R.string.msg_network_setttings)
				.positiveText(R.string.settings)
				.onPositive(onPositive)
				.negativeText(R.string.button_cancel)
				.onNegative(onNegative)
				.cancelable(false)
				.canceledOnTouchOutside(false)
				.build());
	}

	/**
	 * Sizes use dip units, so they follow screen density but not the user's font scale. The content view may be
	 * null, so only that view is null-checked.
	 */
	public static MaterialDialog applyTextSizes(MaterialDialog dialog) {
		// Sizes are applied after build, so the caller's builder settings are kept and only text
		// sizes change.
		dialog.getTitleView().setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
		if (dialog.getContentView() != null) {
			dialog.getContentView().setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
		}
		dialog.getActionButton(DialogAction.NEGATIVE).setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
		dialog.getActionButton(DialogAction.POSITIVE).setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
		return dialog;
	}

	public static void showDeleteAddressDialog(Context context, SingleButtonCallback onPositive) {
		applyTextSizes(new Builder(context).title(R.string.dialog_delete_address)
				.content(R.string.dialog_msg_delete_address)
				.positiveText(R.string.dialog_button_delete)
				.negativeText(R.string.dialog_button_cancel)
				.onPositive(onPositive)
				.build()).show();
	}

	/**
	 * Shows only an OK button; onDismiss runs however the dialog closes, not only on OK.
	 */
	public static void showLastLocationWarningDialog(Context context, DialogInterface.OnDismissListener onDismiss) {
		applyTextSizes(new Builder(context).content(R.string.title_warning_delete_last_location)
				.negativeText(R.string.button_ok)
				.dismissListener(onDismiss)
				.build()).show();
	}

	public static MaterialDialog createGpsSettingsDialog(Context context, SingleButtonCallback onNegative, SingleButtonCallback onPositive) {
		return applyTextSizes(new Builder(context)
				.title(R.string.title_gps_settings)
				.content(R.string.msg_gps_settings)
				.positiveText(R.string.settings)
				.onPositive(onPositive)
				.negativeText(R.string.button_cancel)
				.onNegative(onNegative)
				.cancelable(false)
				.canceledOnTouchOutside(false)
				.build());
	}

	/**
	 * Returned unshown, with only an OK button and no title or content; a tap outside closes it.
	 */
	public static MaterialDialog createOkDialog(Context context) {
		return applyTextSizes(new Builder(context).canceledOnTouchOutside(true)
				.positiveText(context.getString(R.string.lbl_ok))
				.build());
	}

	public static void showLowAccuracyDialog(Context context, SingleButtonCallback onPositive, SingleButtonCallback onNegative) {
		applyTextSizes(new Builder(context).content(R.string.lbl_alert_gps_low_accuracy_mode)
				.positiveText(R.string.settings)
				.onPositive(onPositive)
				.negativeText(R.string.button_cancel)
				.onNegative(onNegative)
				.canceledOnTouchOutside(false)
				.cancelable(false)
				.build()).show();
	}

	/**
	 * Turn off maps to onPositive and Keep to onNegative; the dialog cannot be dismissed any other
	 * way.
	 */
	public static void showLockScreenDialog(Context context, SingleButtonCallback onPositive, final SingleButtonCallback onNegative) {
		applyTextSizes(new Builder(context)
				.content(R.string.txt_off_lock_screen)
				.positiveText(R.string.txt_turn_off)
				.onPositive(onPositive)
				.negativeText(R.string.txt_keep)
				.onNegative(onNegative)
				.canceledOnTouchOutside(false)
				.cancelable(false)
				.build()).show();
	}

	public static void showExitAppDialog(Context context, AdView adView, SingleButtonCallback onPositive) {
		final View view = LayoutInflater.from(context).inflate(R.layout.dialog_exit_app, null);
		final FrameLayout frAds = (FrameLayout) view.findViewById(R.id.fr_container_ads_exit);
		final CheckBox cbNeverShow = (CheckBox) view.findViewById(R.id.cb_never_show_again);
		AdsHelper.attachAdView(frAds, adView);

		// The preference is written on each toggle, so it keeps the last checked state even if the
		// user then answers No or closes the dialog.
		cbNeverShow.setOnCheckedChangeListener((button, isChecked) ->
		{
			AppPreferences.getInstance().setShowExitAppDialogAgain(isChecked);
		});

		applyTextSizes(new Builder(context)
				.title(R.string.msg_exit_app)
				.customView(view, false)
				.positiveText(R.string.btn_yes)
				.onPositive(onPositive)
				.negativeText(R.string.btn_no)
				.build()).show();
	}

	public static void showDateFormatDialog(Context context, String currentSelected, ListCallbackSingleChoice callback) {
		// Without a context or callback nothing is shown and the callback is never called.
		if (context == null || callback == null) {
			return;
		}

		List<String> items = new ArrayList<>();
		String strDateFormat = android.provider.Settings.System.getString(context.getContentResolver(),
				android.provider.Settings.System.DATE_FORMAT);

		// Row 0 previews the current date in the device format, resolved as in DateUtils: the
		// system setting, or the medium date format when that is empty.
		DateFormat dateFormat = TextUtils.isEmpty(strDateFormat) ?
				android.text.format.DateFormat.getMediumDateFormat(context.getApplicationContext()) :
				new SimpleDateFormat(strDateFormat);

		String formattedDate = dateFormat.format(System.currentTimeMillis()).trim();
		items.add(formattedDate + " (" + context.getString(R.string.lbl_system) + ")");

		// Stays 0, the system row, when currentSelected matches no entry of DATE_FORMATS, null
		// included.
		int initSelected = 0;
		for (int i = 0; i < DateFormatOptions.DATE_FORMATS.length; i++) {
			// Each later row shows the current date in that pattern followed by the pattern
			// itself, in DATE_FORMATS order.
			formattedDate = DateFormatter.format(System.currentTimeMillis(), DateFormatOptions.DATE_FORMATS[i]);
			items.add(formattedDate + " (" + DateFormatOptions.DATE_FORMATS[i] + ")");
		}

		// position 0 is the system format, so stored formats are shifted by one
		for (int j = 0; j < DateFormatOptions.DATE_FORMATS.length; j++) {
			if (DateFormatOptions.DATE_FORMATS[j].equals(currentSelected)) {
				// A match at DATE_FORMATS[1] selects row 2; every row after 0 sits one past its
				// DATE_FORMATS index.
				initSelected = j + 1;
			}
		}

		RadioSelectAdapter adapter = new RadioSelectAdapter(context, items, initSelected, callback);

		final MaterialDialog dialog = applyTextSizes(new Builder(context)
				.title(R.string.lbl_choose_date_format)
				.negativeText(R.string.button_cancel)
				.adapter(adapter, new LinearLayoutManager(context))
				.build());

		// The adapter is created before the dialog exists, so it receives the dialog here, before
		// show.
		adapter.setDialog(dialog);
		dialog.show();
	}

	public static void showWindSpeedDialog(Context context, String currentSelected, ListCallbackSingleChoice callback) {
		if (context == null || callback == null) {
			return;
		}

		// The preselected row is the matching index in WindSpeed.values(), so getList must return
		// labels in that same order.
		List<String> items = WindSpeed.getList(context);

		// No match, null included, leaves the first row selected; the precipitation and pressure
		// pickers below work the same way.
		int initSelected = 0;
		for (int i = 0; i < WindSpeed.values().length; i++) {
			if (TextUtils.equals(currentSelected, WindSpeed.values()[i].toString())) {
				initSelected = i;
			}
		}

		RadioSelectAdapter adapter = new RadioSelectAdapter(context, items, initSelected, callback);

		final MaterialDialog dialog = applyTextSizes(new Builder(context)
				.title(R.string.lbl_choose_wind_speed_unit)
				.adapter(adapter, new LinearLayoutManager(context))
				.negativeText(R.string.button_cancel)
				.build());

		adapter.setDialog(dialog);
		dialog.show();
	}

	public static void showPrecipitationDialog(Context context, String currentSelected, ListCallbackSingleChoice callback) {
		if (context == null || callback == null) {
			return;
		}

		// Precipitation.getList must follow Precipitation.values() order for the preselection to
		// land on the right row.
		List<String> items = Precipitation.getList(context);
		int initSelected = 0;
		for (int i = 0; i < Precipitation.values().length; i++) {
			if (TextUtils.equals(currentSelected, Precipitation.values()[i].toString())) {
				initSelected = i;
			}
		}

		RadioSelectAdapter adapter = new RadioSelectAdapter(context, items, initSelected, callback);

		final MaterialDialog dialog = applyTextSizes(new Builder(context)
				.title(R.string.lbl_choose_precipitation_unit)
				.adapter(adapter, new LinearLayoutManager(context))
				.negativeText(R.string.button_cancel)
				.build());

		adapter.setDialog(dialog);
		dialog.show();
	}

	public static void showPressureDialog(Context context, String currentSelected, ListCallbackSingleChoice callback) {
		if (context == null || callback == null) {
			return;
		}

		List<String> items = Pressure.getList(context);

		int initSelected = 0;
		for (int i = 0; i < Pressure.values().length; i++) {
			if (TextUtils.equals(currentSelected, Pressure.values()[i].toString())) {
				initSelected = i;
			}
		}
		RadioSelectAdapter adapter = new RadioSelectAdapter(context, items, initSelected, callback);
		final MaterialDialog dialog = applyTextSizes(new Builder(context)
				.title(R.string.lbl_choose_pressure_unit)
				.adapter(adapter, new LinearLayoutManager(context))
				.negativeText(R.string.button_cancel)
				.build());
		adapter.setDialog(dialog);
		dialog.show();
	}

	public static void showLanguageDialog(Context context, List<String> items, int position, ListCallbackSingleChoice callback) {
		// Unlike the other pickers there is no null check, and position is passed straight through
		// as the preselected row.
		RadioSelectAdapter adapter = new RadioSelectAdapter(context, items, position, callback);
		// Done reports the adapter's current selection to callback with a null view and null text,
		// so the callback must rely on the position alone.
		MaterialDialog dialog = new Builder(context)
				.title(R.string.lbl_select_language)
				.items(items)
				.positiveText(R.string.Done)
				.onPositive((clickedDialog, action) -> callback.onSelection(clickedDialog, null, adapter.getSelectedPosition(), null))
				.build();

		// The builder's item list is replaced by RadioSelectAdapter on the built dialog's
		// RecyclerView, so rows and selection come from the adapter.
		dialog.getRecyclerView().setLayoutManager(new LinearLayoutManager(context));
		dialog.getRecyclerView().setAdapter(adapter);
		applyTextSizes(dialog).show();
	}

	/**
	 * The app's rate prompt (RateDialogHelper, shown at most once, here or on exit), from an
	 * Activity only, and not once the home screen has hidden it (MainPresenter.rateHidden). With
	 * afterFirstLaunch it waits until the app has been launched more than once.
	 */
	public static void showRateDialog(Context context, boolean afterFirstLaunch) {
		if (context instanceof Activity && !MainPresenter.rateHidden) {
			// Passes the contact address from Constants and the app name along with the launch
			// threshold.
			RateDialogHelper.showRateDialog((Activity) context, afterFirstLaunch ? 2 : 1,
					Constants.developerEmail, context.getString(R.string.app_name));
		}
	}

	/**
	 * Counts Cancel taps on the news permission dialog in PreferenceStore, separate from
	 * AppPreferences.
	 */
	private static void incrementOverlayCancelCount(Context context) {
		int count = PreferenceStore.get(context, "COUNT_CANCEL_OVERLAY_PERMISSION", 0);
		PreferenceStore.put(context, "COUNT_CANCEL_OVERLAY_PERMISSION", count + 1);
	}

	private static boolean isOverlayCancelLimitReached(Context context) {
		int count = PreferenceStore.get(context, "COUNT_CANCEL_OVERLAY_PERMISSION", 0);
		// Reached after two Cancel taps: counts 0 and 1 still allow an automatic prompt, while 2
		// or more do not.
		return count >= 2;
	}

	public static void showNewsPermissionDialog(Context context, boolean isFromSwitchCompat) {
		// Returns if either news dialog is on screen, since both are held in currentDialog.
		if (currentDialog != null && currentDialog.isShowing()) {
			return;
		}

		// Nothing to ask when news is off or the overlay permission is already granted.
		if (!WeatherNewsPrefs.isNewsEnabled(context) || PermissionUtils.canDrawOverlays(context)) {
			return;
		}

		// after repeated cancels an automatic prompt switches the news feature off instead of asking
		// again; the user's own switch always asks
		if (isOverlayCancelLimitReached(context) && !isFromSwitchCompat) {
			WeatherNewsPrefs.setNewsEnabled(context, false);
			return;
		}

		currentDialog = applyTextSizes(new Builder(context)
				.title(R.string.lbl_today_weather_news)
				.content(R.string.lbl_description_today_weather_news_permission)
				.negativeText(R.string.button_cancel)
				.onNegative((clickedDialog, action) -> {
					// Only the Cancel button counts; closing the dialog any other way leaves the
					// count unchanged.
					incrementOverlayCancelCount(context);
				})
				.positiveText(R.string.lbl_grant)
				.onPositive((clickedDialog, action) -> {
					// The permission result is not read here; the next call sees it through
					// canDrawOverlays.
					PermissionUtils.requestOverlayPermission(context);
				})
				.build());
		currentDialog.show();
	}

	/**
	 * Turn off disables news and Keep changes nothing; onClose runs on every dismissal, whichever
	 * button was pressed.
	 */
	public static void showDailyNewsDialog(Context context, DialogInterface.OnDismissListener onClose) {
		if (currentDialog != null && currentDialog.isShowing()) {
			return;
		}

		currentDialog = applyTextSizes(new Builder(context)
				.title(R.string.lbl_daily_weather_news)
				.content(R.string.lbl_confirm_turn_off_weather_news)
				.negativeText(R.string.txt_turn_off)
				.onNegative((clickedDialog, action) -> {
					WeatherNewsPrefs.setNewsEnabled(context, false);
				})
				.positiveText(R.string.txt_keep)
				.dismissListener(onClose)
				.build());
		currentDialog.show();
	}
}
