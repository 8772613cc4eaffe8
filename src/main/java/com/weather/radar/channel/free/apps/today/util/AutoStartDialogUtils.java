package com.weather.radar.channel.free.apps.today.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.afollestad.materialdialogs.MaterialDialog;
import com.common.Logger;
import com.weather.radar.channel.free.apps.today.R;

/**
 * Some phone makers stop apps from starting in the background unless the user allows it in their
 * own auto-start manager. Widgets, notifications and the lock screen need that.
 */
public class AutoStartDialogUtils {
	private static final String PREFS_NAME = "com.weather.radar.channel.free.apps.today";
	private static final String KEY_AUTO_START_ENABLED = "KEY_AUTO_START_ENABLED";

	private static final ComponentName[] AUTO_START_SCREENS = {
			new ComponentName("com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity"),
			new ComponentName("com.letv.android.letvsafe", "com.letv.android.letvsafe.AutobootManageActivity"),
			new ComponentName("com.huawei.systemmanager", "com.huawei.systemmanager.optimize.process.ProtectActivity"),
			new ComponentName("com.huawei.systemmanager", "com.huawei.systemmanager.startupmgr.ui.StartupNormalAppListActivity"),
			new ComponentName("com.coloros.safecenter", "com.coloros.safecenter.permission.startup.StartupAppListActivity"),
			new ComponentName("com.oppo.safe", "com.oppo.safe.permission.startup.StartupAppListActivity"),
			new ComponentName("com.iqoo.secure", "com.iqoo.secure.ui.phoneoptimize.AddWhiteListActivity"),
			new ComponentName("com.vivo.permissionmanager", "com.vivo.permissionmanager.activity.BgStartUpManagerActivity"),
			new ComponentName("com.asus.mobilemanager", "com.asus.mobilemanager.entry.FunctionActivity")
	};

	/**
	 * The maker's auto-start screen on this device, or null when it has none.
	 */
	private static Intent findAutoStartIntent(Context context) {
		PackageManager packageManager = context.getPackageManager();
		for (ComponentName component : AUTO_START_SCREENS) {
			Intent intent = new Intent().setComponent(component);
			if (packageManager.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null) {
				return intent;
			}
		}
		return null;
	}

	/**
	 * True on devices with an auto-start manager, where the user may have to allow the app.
	 */
	public static boolean shouldShowAutoStart(Context context) {
		return findAutoStartIntent(context) != null;
	}

	/**
	 * True once the user has gone to the auto-start manager from the dialog.
	 */
	public static boolean isAutoStartEnabled(Context context) {
		return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getBoolean(KEY_AUTO_START_ENABLED, false);
	}

	/**
	 * Explains why auto-start is needed. The positive button opens the maker's auto-start screen;
	 * callback runs after either button.
	 */
	public static void showAutoStartDialog(Context context, MaterialDialog.SingleButtonCallback callback) {
		DialogUtils.applyTextSizes(new MaterialDialog.Builder(context)
				.content(R.string.lbl_enable_auto_start_content)
				.positiveText(R.string.lbl_grant)
				.onPositive((dialog, which) -> {
					Intent intent = findAutoStartIntent(context);
					if (intent != null) {
						try {
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							context.startActivity(intent);
							context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit()
									.putBoolean(KEY_AUTO_START_ENABLED, true).apply();
						} catch (Exception e) {
							Logger.logError(e);
						}
					}
					if (callback != null) callback.onClick(dialog, which);
				})
				.negativeText(R.string.button_cancel)
				.onNegative((dialog, which) -> {
					if (callback != null) callback.onClick(dialog, which);
				})
				.build()).show();
	}
}
