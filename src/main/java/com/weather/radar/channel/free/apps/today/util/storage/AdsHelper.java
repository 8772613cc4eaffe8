/*
 * Builds and loads Google Mobile Ads banners and interstitials for several placements and places
 * banners into containers. Each placement factory reads its production ad unit string resource,
 * swaps in a shared test unit when BuildFlags.TEST_MODE is set, then hands off to a size-specific
 * creator. Every creator builds its request through buildAdRequest, which in test mode registers
 * this device by an uppercase MD5 hex of its ANDROID_ID. Banners are returned hidden (GONE) and
 * already loading. attachAdView then puts one into a container, gated on BuildFlags.ADS_ENABLED.
 */
package com.weather.radar.channel.free.apps.today.util.storage;

import android.content.Context;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;

import com.common.Logger;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.weather.radar.channel.free.apps.today.BuildFlags;
import com.weather.radar.channel.free.apps.today.R;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class AdsHelper {
    public static AdRequest buildAdRequest(Context context) {
        AdRequest.Builder builder = new AdRequest.Builder();
        if (BuildFlags.TEST_MODE) {
            // The id is the same uppercase hex the ads SDK expects for addTestDevice, so this
            // device receives test ads.
            String deviceId = getHashedAndroidId(context);
            builder.addTestDevice(deviceId);
        }
        return builder.build();

    }

    /**
     * Shows parent only when ads are enabled and adView is non-null, and hides it otherwise.
     * A view that already has a parent cannot be added elsewhere, so it is detached first. This
     * clears every child of the old parent. Errors are logged and swallowed.
     */
    public static void attachAdView(ViewGroup parent, AdView adView) {
        try {
            if (BuildFlags.ADS_ENABLED && adView != null) {
                if (adView.getParent() != null) {
                    // When the banner is already in this parent, the method returns before
                    // touching visibility, so a parent that was set to GONE earlier stays GONE.
                    if (adView.getParent() == parent) {
                        return;
                    }
                    ((ViewGroup) adView.getParent()).removeAllViews();
                }
                parent.setVisibility(View.VISIBLE);
                // Clearing the parent first leaves the banner as its only child.
                parent.removeAllViews();
                parent.addView(adView);
            } else {
                parent.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            Logger.logError(e);
        }
    }

    public static AdView createExitBanner(Context context, AdListener listener) {
        String adUnitId = context.getString(R.string.banner_medium_exit_dialog);
        if (BuildFlags.TEST_MODE) {
            adUnitId = context.getString(R.string.banner_test_id);
        }
        // Unlike createWeatherNewsBanner, the banner here is built on the application context
        // rather than on the context passed in.
        return createMediumRectangleBanner(context.getApplicationContext(), adUnitId, listener);
    }

    public static AdView createWeatherNewsBanner(Context context, AdListener listener) {
        String adUnitId = context.getString(R.string.banner_medium_weather_news);
        if (BuildFlags.TEST_MODE) {
            adUnitId = context.getString(R.string.banner_test_id);
        }
        return createLargeBanner(context, adUnitId, listener);
    }

    public static AdView createBannerAd(Context context, AdListener listener) {
        // This is the standard BANNER size on the application context. The listener is set even
        // when null, while the other creators skip a null listener.
        AdView adView = new AdView(context.getApplicationContext());
        adView.setAdSize(AdSize.BANNER);
        if (BuildFlags.TEST_MODE) {
            adView.setAdUnitId(context.getResources().getString(R.string.banner_test_id));
        } else {
            adView.setAdUnitId(context.getResources().getString(R.string.banner_ads));
        }
        adView.setAdListener(listener);
        adView.setVisibility(View.GONE);
        // Loading starts before the view is attached anywhere, and the view stays GONE until
        // something makes it visible.
        adView.loadAd(AdsHelper.buildAdRequest(context));
        return adView;
    }

    public static AdView createMediumRectangleBanner(Context context, String adId, AdListener listener) {
        AdView adView = new AdView(context);
        adView.setAdSize(AdSize.MEDIUM_RECTANGLE);
        adView.setAdUnitId(adId);
        // A null listener leaves no listener set on the banner.
        if (listener != null)
            adView.setAdListener(listener);
        adView.setVisibility(View.GONE);

        adView.loadAd(AdsHelper.buildAdRequest(context));
        return adView;
    }

    public static AdView createLargeBanner(Context context, String adId, AdListener listener) {
        AdView adView = new AdView(context);
        // This is the same flow as createMediumRectangleBanner, differing only in the LARGE_BANNER
        // size.
        adView.setAdSize(AdSize.LARGE_BANNER);
        adView.setAdUnitId(adId);
        if (listener != null)
            adView.setAdListener(listener);
        adView.setVisibility(View.GONE);

        adView.loadAd(AdsHelper.buildAdRequest(context));
        return adView;
    }

    public static InterstitialAd createOpenAppInterstitial(Context context, AdListener listener) {
        String adUnitId = context.getString(R.string.interstitial_open_app);
        if (BuildFlags.TEST_MODE) {
            adUnitId = context.getString(R.string.interstitial_test_id);
        }
        return createInterstitial(context, adUnitId, listener);
    }


    public static InterstitialAd createGiftInterstitial(Context context) {
        String adUnitId = context.getString(R.string.interstitial_gift_id);
        if (BuildFlags.TEST_MODE) {
            adUnitId = context.getString(R.string.interstitial_test_id);
        }
        // No listener is attached here, so a caller that needs load or close events must set one
        // on the returned ad.
        InterstitialAd interstitial = new InterstitialAd(context);
        interstitial.setAdUnitId((adUnitId));
        interstitial.loadAd(buildAdRequest(context));
        return interstitial;
    }

    public static InterstitialAd createInterstitial(Context context, String adUnitId, AdListener listener) {
        InterstitialAd interstitial = new InterstitialAd(context);
        interstitial.setAdUnitId((adUnitId));
        if (listener != null) {
            interstitial.setAdListener(listener);
        }
        // Loading starts at once, and the caller shows the ad later through the returned object.
        interstitial.loadAd(buildAdRequest(context));
        return interstitial;
    }

    /**
     * 获取MD5 ANDROID_ID
     */
    public static String getHashedAndroidId(Context context) {
        try {
            String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            messageDigest.update(androidId.getBytes());
            byte[] array = messageDigest.digest();
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < array.length; i++) {
                // Masking with 0xFF turns the signed byte into 0..255, and the loop pads it to two
                // digits. For example, byte 0x0A gives "a" then "0a", and byte -1 gives "ff"
                // rather than "ffffffff".
                String hex = Integer.toHexString((array[i] & 0xFF));
                while (hex.length() < 2) {
                    hex = "0" + hex;
                }
                sb.append(hex);
            }

            // The 16 MD5 bytes become 32 hex characters, uppercased, so "0a" becomes "0A".
            return sb.toString().toUpperCase();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();

        }
        // This line is reached only when MD5 is unavailable.
        return "";
    }


}
