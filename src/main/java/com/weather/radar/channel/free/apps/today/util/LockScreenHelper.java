package com.weather.radar.channel.free.apps.today.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.common.PermissionUtils;

/**
 * The lock screen is drawn over other apps, so it needs the draw-over-other-apps permission.
 */
public class LockScreenHelper {
	/** The result of the permission screen comes back to the Activity with this request code. */
	public static final int REQUEST_CODE_OVERLAY_PERMISSION = 1112;

	private static LockScreenHelper instance;

	public static LockScreenHelper getInstance() {
		if (instance == null) {
			instance = new LockScreenHelper();
		}
		return instance;
	}

	public boolean hasPermission(Context context) {
		return PermissionUtils.canDrawOverlays(context);
	}

	/**
	 * Opens the system screen where the user grants the permission. From an Activity it is
	 * started for result with REQUEST_CODE_OVERLAY_PERMISSION.
	 */
	public void requestPermission(Context context) {
		Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
				Uri.parse("package:" + context.getPackageName()));
		if (context instanceof Activity) {
			((Activity) context).startActivityForResult(intent, REQUEST_CODE_OVERLAY_PERMISSION);
		} else {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
	}
}
