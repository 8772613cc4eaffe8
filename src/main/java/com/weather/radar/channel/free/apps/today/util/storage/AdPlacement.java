package com.weather.radar.channel.free.apps.today.util.storage;

import com.google.android.gms.ads.AdView;

/**
 * The app's one banner, loaded by the home screen and moved by AdsHelper.attachAdView into the
 * banner container of whichever screen shows it. While it is null, those containers stay hidden.
 */
public class AdPlacement {
	public static AdView BANNER;

	public static void release() {
		BANNER = null;
	}
}
