/*
 * Holds mutable static values shared across the app, including ad objects, fragment tags and the
 * contact address that DialogUtils.showRateDialog passes to the rate prompt; any class may
 * overwrite them.
 */
package com.weather.radar.channel.free.apps.today.util;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

public class Constants {
	public static int sharedCounter = 0;
	public static String dayFragmentTag = "WeatherListDayFragment";
	public static String hourFragmentTag = "WeatherListHourFragment";
	public static InterstitialAd interstitialAd;
	public static AdView bannerAdView;
	public static String developerEmail = "contact@developer.example";
	public static boolean adsShown = false;
}
