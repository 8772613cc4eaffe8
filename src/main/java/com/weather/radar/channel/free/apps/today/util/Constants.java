package com.weather.radar.channel.free.apps.today.util;

import com.google.android.gms.ads.e;
import com.google.android.gms.ads.h;

/**
 * Process-wide mutable static fields. Every reader and writer shares the same values.
 */
public class Constants {
	public static int sharedCounter = 0;
	public static String dayFragmentTag = "WeatherListDayFragment";
	public static String hourFragmentTag = "WeatherListHourFragment";
	public static h interstitialAd;
	public static e adRequest;
	public static String developerEmail = "contact@developer.example";
	public static boolean adsShown = false;
}
