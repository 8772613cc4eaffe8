/*
 * Shows a radar web map for one saved address, while the presenter decides which address that is.
 * The start extra, the arrows and the drawer each go through the presenter, which calls
 * showAddress back. showAddress reads the overlay type from AppPreferences, whereas the drop menu
 * passes a new type in directly. pageFinished, set by the WebView client, chooses between loading
 * the whole map URL again and changing the map that is already loaded.
 */
package com.weather.radar.channel.free.apps.today.ui.radar;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.maryuvarova.weathersdk.models.Address;
import com.weather.radar.channel.free.apps.today.R;
import com.weather.radar.channel.free.apps.today.layers.WebMapOverlays;
import com.weather.radar.channel.free.apps.today.models.radar.RadarType;
import com.weather.radar.channel.free.apps.today.prefs.AppPreferences;
import com.weather.radar.channel.free.apps.today.ui.base.mvp.core.activity.BaseActivityPresenter;
import com.weather.radar.channel.free.apps.today.ui.base.mvp.core.activity.MvpActivity;
import com.weather.radar.channel.free.apps.today.ui.home.main.AddressListener;
import com.weather.radar.channel.free.apps.today.ui.radar.menu.RadarDropMenuView;
import com.weather.radar.channel.free.apps.today.ui.radar.naivgation.NavigationDrawerRadarFragment;

/**
 * Full-screen radar map for one saved address (extra "ADDRESS_ID"). The drop menu switches the
 * overlay, the arrows and the drawer switch the address. The address shown last goes back to the
 * caller as "ADDRESS_ID" when the screen is left.
 */
public class RadarActivity extends MvpActivity<RadarLocationContract.Presenter>
        implements RadarLocationContract.View, RadarTypeListener, AddressListener {

    private DrawerLayout drawerLayout;
    private WebView webView;
    private TextView tvAddress;
    private TextView tvRadarType;
    private View ivPrevious;
    private View ivNext;
    private ViewGroup dropMenuContainer;
    /**
     * The address last passed to showAddress; it is null until the presenter shows one, so
     * onRadarTypeSelected cannot build a URL before then.
     */
    private Address address;
    /**
     * Until the page has loaded, a new address loads the page again; afterwards the map is moved.
     */
    private boolean pageFinished;

    @Override
    protected Class<? extends BaseActivityPresenter> getPresenterClass() {
        return RadarLocationPresenter.class;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_radar;
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void initViews() {
        drawerLayout = findViewById(R.id.drawer_layout);
        webView = findViewById(R.id.web_radar_map);
        tvAddress = findViewById(R.id.tv_address_radar);
        tvRadarType = findViewById(R.id.tv_radar_type);
        ivPrevious = findViewById(R.id.iv_previous_address);
        ivNext = findViewById(R.id.iv_next_address);
        dropMenuContainer = findViewById(R.id.fr_drop_menu);

        // Script is enabled for the map page; once it has loaded, address and overlay changes are
        // made on this same WebView through WebMapOverlays instead of a new URL.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Set only here and never cleared, so after the first load every later change
                // takes the in-place path.
                pageFinished = true;
            }
        });

        findViewById(R.id.iv_menu_radar).setOnClickListener(v -> drawerLayout.openDrawer(GravityCompat.START));
        ivPrevious.setOnClickListener(v -> {
            // While presenter is null a tap does nothing; each call into the presenter from this
            // class is guarded the same way.
            if (presenter != null)
                presenter.selectPrevious();
        });
        ivNext.setOnClickListener(v -> {
            if (presenter != null)
                presenter.selectNext();
        });
        // Toggles the drop menu; onRadarTypeSelected hides it again after a pick.
        tvRadarType.setOnClickListener(v -> dropMenuContainer.setVisibility(
                dropMenuContainer.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE));
    }

    @Override
    public void initData() {
        // This activity is passed as a RadarTypeListener, so a radar type picked in the menu
        // arrives in onRadarTypeSelected.
        dropMenuContainer.addView(new RadarDropMenuView(this, this));
        // The label starts from the stored type, the same value that showAddress reads when it
        // loads or moves the map.
        tvRadarType.setText(WebMapOverlays.getOverlayLabel(this, AppPreferences.getInstance().getRadarType()));

        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.navigation_drawer_radar);
        if (fragment instanceof NavigationDrawerRadarFragment) {
            NavigationDrawerRadarFragment drawerFragment = (NavigationDrawerRadarFragment) fragment;
            // Drawer picks come back through onAddressSelected, and its links through
            // onLoadingStarted.
            drawerFragment.setNavigationListener(this);
            // Fills the drawer's list of saved addresses.
            drawerFragment.refreshAddresses(false);
        }

        // An unknown id shows the first saved address.
        if (presenter != null)
            presenter.selectAddressById(getIntent().getLongExtra("ADDRESS_ID", 0));
    }

    /**
     * Called by the presenter for each selection. The first call, made before the page has loaded,
     * loads the full map URL; a later call after onPageFinished only moves the loaded map to the
     * new latitude and longitude.
     */
    @Override
    public void showAddress(Address address) {
        this.address = address;
        tvAddress.setText(address.getAddressName());
        if (pageFinished) {
            WebMapOverlays.setMapView(this, webView, AppPreferences.getInstance().getRadarType(), address.getLatitude(), address.getLongitude());
        } else {
            webView.loadUrl(WebMapOverlays.buildMapUrl(this, AppPreferences.getInstance().getRadarType(), address.getLatitude(), address.getLongitude()));
        }
        // The result is replaced on every call, so the caller receives the id of the address shown
        // last, however the screen is left.
        setResult(RESULT_OK, new Intent().putExtra("ADDRESS_ID", address.getId()));
    }

    @Override
    public void setNavigationButtonsVisible(boolean visible) {
        // Both arrows always change together.
        ivPrevious.setVisibility(visible ? View.VISIBLE : View.GONE);
        ivNext.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * The type is not stored here, since the menu has stored it already; radarType.type is used
     * directly instead of the preference.
     */
    @Override
    public void onRadarTypeSelected(RadarType radarType) {
        dropMenuContainer.setVisibility(View.GONE);
        tvRadarType.setText(WebMapOverlays.getOverlayLabel(this, radarType.type));
        if (pageFinished) {
            WebMapOverlays.applyLayer(this, webView, radarType.type);
        } else if (address != null) {
            // Before the page has loaded and with no address yet, nothing is loaded; the first
            // showAddress then reads the stored type.
            webView.loadUrl(WebMapOverlays.buildMapUrl(this, radarType.type, address.getLatitude(), address.getLongitude()));
        }
    }

    /**
     * A place picked in the drawer is shown here.
     */
    @Override
    public void onAddressSelected(Address address, boolean permanent) {
        // The drawer closes first; the presenter's selection then reaches the map through
        // showAddress.
        drawerLayout.closeDrawer(GravityCompat.START);
        if (presenter != null)
            presenter.selectAddress(address);
    }

    /**
     * The drawer calls this before each of its links.
     */
    @Override
    public void onLoadingStarted() {
        drawerLayout.closeDrawers();
    }

    @Override
    public void onLoadingFinished() {
    }

    /**
     * The drawer's Home entry: goes back to the home screen with this address.
     */
    public void setAddressId(Long addressId) {
        // The address is selected before finish, so if the presenter shows it, the result already
        // carries this id; a null id finishes with the last result.
        if (addressId != null && presenter != null)
            presenter.selectAddressById(addressId);
        finish();
    }
}
