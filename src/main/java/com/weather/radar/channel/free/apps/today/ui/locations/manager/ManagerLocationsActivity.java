/*
 * Shows the user's saved weather addresses, lets them switch the current-location setting, remove
 * addresses in a delete mode, open the search screen to add one, and pick an address to return to
 * the caller. The presenter fills the list through showAddresses and sets which edit icon is
 * visible. The activity keeps deleteMode and copies it into the adapter, which reports finished
 * deletions back through onSelectionDeleted. Leaving the screen always sets a RESULT_OK result
 * whose ON_CLICK_ADDRESS flag tells the caller whether an address was tapped.
 */
package com.weather.radar.channel.free.apps.today.ui.locations.manager;

import android.content.Intent;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;
import android.widget.ToggleButton;

import butterknife.BindView;
import butterknife.OnClick;

import com.common.AppUtils;
import com.maryuvarova.weathersdk.WeatherSdk;
import com.maryuvarova.weathersdk.models.Address;
import com.weather.radar.channel.free.apps.today.BuildFlags;
import com.weather.radar.channel.free.apps.today.R;
import com.weather.radar.channel.free.apps.today.prefs.AppPreferences;
import com.weather.radar.channel.free.apps.today.ui.base.adapter.BaseAdapter;
import com.weather.radar.channel.free.apps.today.ui.base.mvp.core.activity.BaseActivityPresenter;
import com.weather.radar.channel.free.apps.today.ui.base.mvp.core.activity.MvpActivity;
import com.weather.radar.channel.free.apps.today.ui.locations.manager.adapter.ManagerLocationAdapter;
import com.weather.radar.channel.free.apps.today.ui.locations.search.SearchLocationActivity;
import com.weather.radar.channel.free.apps.today.util.WeatherFormatter;
import com.weather.radar.channel.free.apps.today.util.storage.AdPlacement;
import com.weather.radar.channel.free.apps.today.util.storage.AdsHelper;

import java.util.ArrayList;
import java.util.List;

public class ManagerLocationsActivity extends MvpActivity<ManagerLocationsContract.ManagerPresenter>
        implements BaseAdapter.OnItemClickListener, ManagerLocationsContract.ManagerView,
        ManagerLocationAdapter.DeleteCallback {


    /**
     * Whether rows are being selected for deletion. It is copied into the adapter and decides
     * which icon onSelectionDeleted shows. It starts false, so the adapter built in initData opens
     * in normal mode.
     */
    private boolean deleteMode = false;
    @BindView(R.id.toolbar_edit)
    Toolbar toolbar;
    @BindView(R.id.ll_banner_edit)
    LinearLayout llBannerBottom;
    @BindView(R.id.tg_current_location)
    ToggleButton tgCurrentLocation;
    @BindView(R.id.iv_select_location)
    ImageView ivSelectLocation;
    @BindView(R.id.iv_delete_location)
    ImageView ivDeleteLocation;
    @BindView(R.id.rv_my_location)
    RecyclerView rvMyLocation;
    /**
     * Created in initData with an empty list and filled later by showAddresses.
     */
    private ManagerLocationAdapter adapter;

    @Override
    protected Class<? extends BaseActivityPresenter> getPresenterClass() {
        return ManagerLocationsPresenter.class;
    }

    @Override
    public void initViews() {
        setupToolbar();

        // setup current location toggle
        boolean isCurrentLocation = AppPreferences.getInstance().isSettingCurrentLocation();
        // The stored state is set before the listener is attached, so this initial value is not
        // sent to the presenter.
        tgCurrentLocation.setChecked(isCurrentLocation);
        tgCurrentLocation.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // The presenter may refuse to turn current location off and then reset this toggle
            // through setCurrentLocationChecked(true).
            if (getPresenter() != null)
                getPresenter().setCurrentLocation(isChecked);
        });
    }

    @Override
    public void initData() {
        // Init locations
        adapter = new ManagerLocationAdapter(this, new ArrayList <>(), deleteMode, this, this);

        // init my location
        LinearLayoutManager manager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        rvMyLocation.setLayoutManager(manager);

        rvMyLocation.setItemAnimator(new DefaultItemAnimator());
        rvMyLocation.setAdapter(adapter);
    }

    private void setupToolbar() {
        setSupportActionBar(toolbar);
        // Toolbar navigation goes through onBackPressed, so the same empty-list guard applies.
        toolbar.setNavigationOnClickListener(v -> onBackPressed());

        if (getSupportActionBar() != null)
            getSupportActionBar().setTitle("");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The banner is attached on every resume, and only when ADS_ENABLED is set.
        loadBanner();
    }

    private void loadBanner() {
        if (BuildFlags.ADS_ENABLED)
            AdsHelper.attachAdView(llBannerBottom, AdPlacement.BANNER);
    }

    @Override
    public void onBackPressed() {
        boolean isCurrentLocation = AppPreferences.getInstance().isSettingCurrentLocation();

        // Leaving is refused while the address manager has no addresses and the current-location
        // setting is off, so the screen cannot close with no location at all.
        if (WeatherFormatter.isNullOrEmpty(WeatherSdk.getInstance().getAddressManager().getAddresses()) && !isCurrentLocation) {
            Toast.makeText(this, getString(R.string.txt_detele_back), Toast.LENGTH_LONG).show();
        } else {
            Intent returnIntent = new Intent();
            // false tells the caller that no address was picked.
            returnIntent.putExtra("ON_CLICK_ADDRESS", false);
            setResult(RESULT_OK, returnIntent);
            finish();
        }
    }

    @OnClick(R.id.iv_delete_location)
    void onClickDeleteImage() {
        if (adapter != null) {
            // With nothing selected, the delete icon acts as a cancel: it leaves delete mode and
            // swaps the icons back. Otherwise the adapter is asked to delete the selection.
            if (adapter.hasNoSelection()) {

                deleteMode = false;
                ivDeleteLocation.setVisibility(View.GONE);
                ivSelectLocation.setVisibility(View.VISIBLE);
                adapter.setDeleteMode(false);
            } else {
                adapter.confirmDelete(null);
            }
        }
    }

    @OnClick(R.id.iv_select_location)
    void onClickSelectImage() {
        // This only enters delete mode. notifyDataSetChanged rebinds every row so each one
        // reflects the new mode.
        if (!deleteMode) {
            deleteMode = true;
            ivDeleteLocation.setVisibility(View.VISIBLE);
            ivSelectLocation.setVisibility(View.GONE);
            AppUtils.showToast(this, getString(R.string.lbl_select_addresses_to_delete));
            adapter.setDeleteMode(deleteMode);
            adapter.notifyDataSetChanged();
        }
    }

    @OnClick(R.id.ll_add_location)
    void onClickAddLocation() {
        // No result is awaited here. The list is refreshed when the presenter receives an
        // address-list event.
        startActivity(new Intent(this, SearchLocationActivity.class));
    }


    @Override
    public void onSelectionDeleted() {
        if (adapter != null) {
            if (adapter.getItemCount() == 0) {
                ivSelectLocation.setVisibility(View.GONE);
                ivDeleteLocation.setVisibility(View.GONE);

            } else {
                if (deleteMode)
                    ivDeleteLocation.setVisibility(View.VISIBLE);
                else
                    ivSelectLocation.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void setSelectIconVisibility(int visibility) {
        ivSelectLocation.setVisibility(visibility);
    }

    @Override
    public void setCurrentLocationChecked(boolean checked) {
        tgCurrentLocation.setChecked(checked);
    }

    @Override
    public void showAddresses(List <Address> addressList) {
        // Needs the adapter created in initData to exist before the presenter calls this.
        adapter.replaceItems(addressList);
    }

    @Override
    public void setDeleteIconVisibility(int visibility) {
        ivDeleteLocation.setVisibility(visibility);
    }

    @Override
    public void onItemClick(View itemView, int position) {
        Intent returnIntent = new Intent();
        List <Address> addresses = adapter.getItems();
        // The position is checked against the list size. For example, with 3 items and position 3
        // the result still returns, but without ADDRESS_ID.
        if (!WeatherFormatter.isNullOrEmpty(addresses) && addresses.size() > position) {
            returnIntent.putExtra("ADDRESS_ID", addresses.get(position).getId());
        }
        // true tells the caller an address was tapped, even if no ID could be attached.
        returnIntent.putExtra("ON_CLICK_ADDRESS", true);
        setResult(RESULT_OK, returnIntent);
        finish();
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_manager_location;
    }
}
