package com.weather.radar.channel.free.apps.today.util;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;

import com.afollestad.materialdialogs.b_2;
import com.afollestad.materialdialogs.f;
import com.afollestad.materialdialogs.f.a_2;
import com.afollestad.materialdialogs.f.g;
import com.afollestad.materialdialogs.f.j;
import com.google.android.gms.ads.e;
import com.common.ConnectivityUtils;
import com.common.DateFormatter;
import com.common.PreferenceStore;
import com.weather.radar.channel.free.apps.today.R;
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
	 * A single slot shared by both news dialogs, so neither opens while the other is still
	 * showing.
	 */
	private static f currentDialog;

	public static f createNetworkErrorDialog(Context context, j onPositive, j onNegative) {
		return applyTextSizes(new a_2(context)
				.a(R.string.network_not_found)
				.b(R.string.msg_network_setttings)
				.c(R.string.settings)
				.a(onPositive)
				.d(R.string.button_cancel)
				.b(onNegative)
				.a(false)
				.b(false)
				.b());
	}

	/**
	 * Sizes use dip units, so they follow screen density but not the user's font scale. j() may be
	 * null, so only that view is null-checked.
	 */
	public static f applyTextSizes(f dialog) {
		dialog.i().setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
		if (dialog.j() != null) {
			dialog.j().setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
		}
		dialog.a(b_2.NEGATIVE).setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
		dialog.a(b_2.POSITIVE).setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
		return dialog;
	}

	public static void showDeleteAddressDialog(Context context, j onPositive) {
		applyTextSizes(new a_2(context).a(R.string.dialog_delete_address)
				.b(R.string.dialog_msg_delete_address)
				.c(R.string.dialog_button_delete)
				.d(R.string.dialog_button_cancel)
				.a(onPositive)
				.b()).show();
	}

	public static void showLastLocationWarningDialog(Context context, DialogInterface.OnDismissListener onDismiss) {
		applyTextSizes(new a_2(context).b(R.string.title_warning_delete_last_location)
				.d(R.string.button_ok)
				.a(onDismiss)
				.b()).show();
	}

	public static f createGpsSettingsDialog(Context context, j onNegative, j onPositive) {
		return applyTextSizes(new a_2(context)
				.a(R.string.title_gps_settings)
				.b(R.string.msg_gps_settings)
				.c(R.string.settings)
				.a(onPositive)
				.d(R.string.button_cancel)
				.b(onNegative)
				.a(false)
				.b(false)
				.b());
	}

	public static f createOkDialog(Context context) {
		return applyTextSizes(new a_2(context).b(true)
				.c(context.getString(R.string.lbl_ok))
				.b());
	}

	public static void showLowAccuracyDialog(Context context, j onPositive, j onNegative) {
		applyTextSizes(new a_2(context).b(R.string.lbl_alert_gps_low_accuracy_mode)
				.c(R.string.settings)
				.a(onPositive)
				.d(R.string.button_cancel)
				.b(onNegative)
				.b(false)
				.a(false)
				.b()).show();
	}

	public static void showLockScreenDialog(Context context, j onPositive, final j onNegative) {
		applyTextSizes(new a_2(context)
				.b(R.string.txt_off_lock_screen)
				.c(R.string.txt_turn_off)
				.a(onPositive)
				.d(R.string.txt_keep)
				.b(onNegative)
				.b(false)
				.a(false)
				.b()).show();
	}

	public static void showExitAppDialog(Context context, e adRequest, j onPositive) {
		// The dialog uses the shared AppPreferences instance, which must already have a context
		// attached.
		final View view = LayoutInflater.from(context).inflate(R.layout.dialog_exit_app, null);
		final FrameLayout frAds = (FrameLayout) view.findViewById(R.id.fr_container_ads_exit);
		final CheckBox cbNeverShow = (CheckBox) view.findViewById(R.id.cb_never_show_again);
		AdsHelper.attachAdView(frAds, adRequest);

		// Each toggle writes immediately, so the checkbox's last state is the one stored.
		cbNeverShow.setOnCheckedChangeListener((button, isChecked) ->
		{
			AppPreferences.getInstance().setShowExitAppDialogAgain(isChecked);
		});

		applyTextSizes(new a_2(context)
				.a(R.string.msg_exit_app)
				.a(view, false)
				.c(R.string.btn_yes)
				.a(onPositive)
				.d(R.string.btn_no)
				.b()).show();
	}

	public static void showDateFormatDialog(Context context, String currentSelected, g callback) {
		if (context == null || callback == null) {
			return;
		}

		List<String> items = new ArrayList<>();
		// The device's date pattern may be empty. In that case the medium date format for the
		// current locale is used instead.
		String strDateFormat = android.provider.Settings.System.getString(context.getContentResolver(),
				android.provider.Settings.System.DATE_FORMAT);

		DateFormat dateFormat = TextUtils.isEmpty(strDateFormat) ?
				android.text.format.DateFormat.getMediumDateFormat(context.getApplicationContext()) :
				new SimpleDateFormat(strDateFormat);

		// Row 0 always shows today's date in the device format, marked as the system option.
		String formattedDate = dateFormat.format(System.currentTimeMillis()).trim();
		items.add(formattedDate + " (" + context.getString(R.string.lbl_system) + ")");

		int initSelected = 0;
		for (int i = 0; i < DateFormatOptions.DATE_FORMATS.length; i++) {
			formattedDate = DateFormatter.format(System.currentTimeMillis(), DateFormatOptions.DATE_FORMATS[i]);
			items.add(formattedDate + " (" + DateFormatOptions.DATE_FORMATS[i] + ")");
		}

		// position 0 is the system format, so stored formats are shifted by one
		for (int j = 0; j < DateFormatOptions.DATE_FORMATS.length; j++) {
			if (DateFormatOptions.DATE_FORMATS[j].equals(currentSelected)) {
				initSelected = j + 1;
			}
		}

		RadioSelectAdapter adapter = new RadioSelectAdapter(context, items, initSelected, callback);

		final f dialog = applyTextSizes(new a_2(context)
				.a(R.string.lbl_choose_date_format)
				.d(R.string.button_cancel)
				.a(adapter, new LinearLayoutManager(context))
				.b());

		// The adapter is built before the dialog exists, so the dialog is handed to it after
		// build() and before show().
		adapter.setDialog(dialog);
		dialog.show();
	}

	public static void showWindSpeedDialog(Context context, String currentSelected, g callback) {
		if (context == null || callback == null) {
			return;
		}

		// Rows in items must follow WindSpeed.values() order, because the matching enum index is
		// used as the selected row. With no match, the first row is selected.
		List<String> items = WindSpeed.getList(context);

		int initSelected = 0;
		for (int i = 0; i < WindSpeed.values().length; i++) {
			if (TextUtils.equals(currentSelected, WindSpeed.values()[i].toString())) {
				initSelected = i;
			}
		}

		RadioSelectAdapter adapter = new RadioSelectAdapter(context, items, initSelected, callback);

		final f dialog = applyTextSizes(new a_2(context)
				.a(R.string.lbl_choose_wind_speed_unit)
				.a(adapter, new LinearLayoutManager(context))
				.d(R.string.button_cancel)
				.b());

		adapter.setDialog(dialog);
		dialog.show();
	}

	public static void showPrecipitationDialog(Context context, String currentSelected, g callback) {
		if (context == null || callback == null) {
			return;
		}

		// Same rule as wind speed: list order must match Precipitation.values(). Unknown values
		// select row 0.
		List<String> items = Precipitation.getList(context);
		int initSelected = 0;
		for (int i = 0; i < Precipitation.values().length; i++) {
			if (TextUtils.equals(currentSelected, Precipitation.values()[i].toString())) {
				initSelected = i;
			}
		}

		RadioSelectAdapter adapter = new RadioSelectAdapter(context, items, initSelected, callback);

		final f dialog = applyTextSizes(new a_2(context)
				.a(R.string.lbl_choose_precipitation_unit)
				.a(adapter, new LinearLayoutManager(context))
				.d(R.string.button_cancel)
				.b());

		adapter.setDialog(dialog);
		dialog.show();
	}

	public static void showPressureDialog(Context context, String currentSelected, g callback) {
		if (context == null || callback == null) {
			return;
		}

		// Same rule: list order must match Pressure.values(). Unknown values select row 0.
		List<String> items = Pressure.getList(context);

		int initSelected = 0;
		for (int i = 0; i < Pressure.values().length; i++) {
			if (TextUtils.equals(currentSelected, Pressure.values()[i].toString())) {
				initSelected = i;
			}
		}
		RadioSelectAdapter adapter = new RadioSelectAdapter(context, items, initSelected, callback);
		final f dialog = applyTextSizes(new a_2(context)
				.a(R.string.lbl_choose_pressure_unit)
				.a(adapter, new LinearLayoutManager(context))
				.d(R.string.button_cancel)
				.b());
		adapter.setDialog(dialog);
		dialog.show();
	}

	/**
	 * Unlike the unit dialogs, there are no null checks here. Done reports the adapter's current
	 * position to callback, with null for the other arguments.
	 */
	public static void showLanguageDialog(Context context, List<String> items, int position, g callback) {
		RadioSelectAdapter adapter = new RadioSelectAdapter(context, items, position, callback);
		f dialog = new a_2(context)
				.a(R.string.lbl_select_language)
				.a(items)
				.c(R.string.Done)
				.a((clickedDialog, action) -> callback.a(clickedDialog, null, adapter.getSelectedPosition(), null))
				.b();

		dialog.f().setLayoutManager(new LinearLayoutManager(context));
		dialog.f().setAdapter(adapter);
		applyTextSizes(dialog).show();
	}

	/**
	 * The count is kept in PreferenceStore, not AppPreferences, so it persists across launches and
	 * is never cleared here.
	 */
	private static void incrementOverlayCancelCount(Context context) {
		int count = PreferenceStore.get(context, "COUNT_CANCEL_OVERLAY_PERMISSION", 0);
		PreferenceStore.put(context, "COUNT_CANCEL_OVERLAY_PERMISSION", count + 1);
	}

	private static boolean isOverlayCancelLimitReached(Context context) {
		int count = PreferenceStore.get(context, "COUNT_CANCEL_OVERLAY_PERMISSION", 0);
		// Two cancels reach the limit. Counts 0 and 1 still allow the dialog.
		return count >= 2;
	}

	public static void showNewsPermissionDialog(Context context, boolean isFromSwitchCompat) {
		if (currentDialog != null && currentDialog.isShowing()) {
			return;
		}

		// There is nothing to ask if news is off or the overlay permission is already held.
		if (!WeatherNewsPrefs.isNewsEnabled(context) || ConnectivityUtils.hasOverlayPermission(context)) {
			return;
		}

		// after repeated cancels the news feature is switched off instead of asking again
		if (isOverlayCancelLimitReached(context) && isFromSwitchCompat) {
			WeatherNewsPrefs.setNewsEnabled(context, false);
			return;
		}

		currentDialog = applyTextSizes(new a_2(context)
				.a(R.string.lbl_today_weather_news)
				.b(R.string.lbl_description_today_weather_news_permission)
				.d(R.string.button_cancel)
				.b((clickedDialog, action) -> {
					incrementOverlayCancelCount(context);
				})
				.c(R.string.lbl_grant)
				.a((clickedDialog, action) -> {
					ConnectivityUtils.requestOverlayPermission(context);
				})
				.b());
		currentDialog.show();
	}

	public static void showDailyNewsDialog(Context context, DialogInterface.OnDismissListener onClose) {
		if (currentDialog != null && currentDialog.isShowing()) {
			return;
		}

		currentDialog = applyTextSizes(new f.a_2(context)
				.a(R.string.lbl_daily_weather_news)
				.b(R.string.lbl_confirm_turn_off_weather_news)
				.d(R.string.txt_turn_off)
				.b((clickedDialog, action) -> {
					WeatherNewsPrefs.setNewsEnabled(context, false);
				})
				.c(R.string.txt_keep)
				.a(onClose)
				.b());
		currentDialog.show();
	}
}
