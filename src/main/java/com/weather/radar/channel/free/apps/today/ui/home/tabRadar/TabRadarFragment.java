/*
 * Shows the radar web map for address in a WebView with JavaScript on. showMap runs from initData
 * and from setAddress, and returns early until the view, address and context all exist, so
 * whichever comes last starts the first load. Before the page finishes, each address loads a fresh
 * map URL, replacing any load still running. After that, the loaded map is moved with
 * WebMapOverlays.setMapView.
 */
package com.weather.radar.channel.free.apps.today.ui.home.tabRadar;

import android.annotation.SuppressLint;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.maryuvarova.weathersdk.models.Address;
import com.weather.radar.channel.free.apps.today.R;
import com.weather.radar.channel.free.apps.today.layers.WebMapOverlays;
import com.weather.radar.channel.free.apps.today.ui.base.BaseFragment;

/**
 * Radar tab of the home pager: the web map centred on the address the pager gives it.
 */
public class TabRadarFragment extends BaseFragment {

    private WebView webView;
    private Address address;
    /**
     * Until the page has loaded, a new address loads the page again; afterwards the map is moved.
     */
    private boolean pageFinished;

    public static TabRadarFragment newInstance() {
        return new TabRadarFragment();
    }

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_tab_radar;
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void initViews(View view) {
        webView = view.findViewById(R.id.web_radar_map);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Nothing here clears this flag, so it stays true for any later page load in this
                // WebView.
                pageFinished = true;
            }
        });
    }

    @Override
    public void initData() {
        showMap();
    }

    public void setAddress(Address address) {
        this.address = address;
        showMap();
    }

    private void showMap() {
        // getContext() is null once the fragment is detached, so late calls are dropped.
        if (webView == null || address == null || getContext() == null)
            return;
        if (pageFinished) {
            WebMapOverlays.setMapView(getContext(), webView, WebMapOverlays.defaultOverlay, address.getLatitude(), address.getLongitude());
        } else {
            webView.loadUrl(WebMapOverlays.buildMapUrl(getContext(), WebMapOverlays.defaultOverlay, address.getLatitude(), address.getLongitude()));
        }
    }
}
