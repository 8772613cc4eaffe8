/*
 * A screen where the user types a place name and picks one of the matching addresses. Every text
 * change sends the trimmed query to the presenter, which answers through `showResults`,
 * `setRecentVisibility`, `showLoading`/`hideLoading` and `closeScreen`. The keyboard's search
 * action and a tap on the recent-address label instead ask for a forced network search. Tapping a
 * result hides the keyboard and, 100 ms later, hands that `AddressComponent` to `selectAddress`. A
 * layout listener tracks whether the keyboard is up, which changes what the close icon does.
 */
package com.weather.radar.channel.free.apps.today.ui.locations.search;

import android.os.Handler;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.common.AppUtils;
import com.maryuvarova.weathersdk.models.search.AddressComponent;
import com.weather.radar.channel.free.apps.today.BuildFlags;
import com.weather.radar.channel.free.apps.today.R;
import com.weather.radar.channel.free.apps.today.ui.base.adapter.BaseAdapter;
import com.weather.radar.channel.free.apps.today.ui.base.mvp.core.activity.BaseActivityPresenter;
import com.weather.radar.channel.free.apps.today.ui.base.mvp.core.activity.MvpActivity;
import com.weather.radar.channel.free.apps.today.ui.locations.search.adapter.AddressSearchAdapter;
import com.weather.radar.channel.free.apps.today.util.WeatherFormatter;
import com.weather.radar.channel.free.apps.today.util.storage.AdPlacement;
import com.weather.radar.channel.free.apps.today.util.storage.AdsHelper;

import java.util.ArrayList;
import java.util.List;

public class SearchLocationActivity extends MvpActivity<SearchLocationContract.Presenter> implements BaseAdapter.OnItemClickListener, SearchLocationContract.View {
    @BindView(R.id.et_search_location)
    EditText etSearch;
    @BindView(R.id.tv_recent_address_searched)
    TextView tvRecentAddressSearched;
    @BindView(R.id.ll_banner_bottom)
    LinearLayout rlBannerBottom;
    @BindView(R.id.rv_address)
    RecyclerView rvAddress;
    @BindView(R.id.lnl_search_container)
    LinearLayout rootContainer;
    @BindView(R.id.progress_bar)
    ProgressBar progressBar;

    /**
     * The latest field text, trimmed when non-empty. Read by the search action and passed to the
     * adapter with every result list.
     */
    private String query;
    /**
     * Threshold from an integer resource, compared in the layout listener with the gap between
     * root view and container heights.
     */
    private int keyboardHeight;
    private boolean keyboardVisible = false;
    private AddressSearchAdapter addressAdapter;

    @Override
    public int getLayoutResId() {
        return R.layout.activity_search_location;
    }

    @Override
    public void initViews() {
        new Handler().postDelayed(() -> {
            AppUtils.showKeyboard(this, etSearch);
        }, 250);
    }

    @Override
    public void initData() {
        // The adapter must exist before the text watcher is added, because the watcher calls
        // `addressAdapter.clearItems()`.
        setupRecyclerView();
        setupSearchInput();
        setupKeyboardListener();
        this.keyboardHeight = getResources().getInteger(R.integer.height_keyboard);
    }

    private void setupRecyclerView() {
        List<AddressComponent> newAddresses = new ArrayList<>();
        // Starts with an empty list; `query` is still null here.
        addressAdapter = new AddressSearchAdapter(this, newAddresses, this, query);
        rvAddress.setLayoutManager(new LinearLayoutManager(this));
        rvAddress.setItemAnimator(new DefaultItemAnimator());
        rvAddress.setAdapter(addressAdapter);
        tvRecentAddressSearched.setVisibility(View.GONE);
    }

    private void setupSearchInput() {
        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Reads the field itself rather than `s`; both hold the same text.
                query = etSearch.getText().toString();
                // `"  paris "` sends `"paris"`. Whitespace-only text is not empty, so it is
                // trimmed to `""` and still sent, and the presenter answers with an empty list. A
                // truly empty field clears the list locally without calling the presenter.
                if (!TextUtils.isEmpty(query)) {
                    query = query.trim();
                    getPresenter().onQueryChanged(query);
                } else {
                    tvRecentAddressSearched.setVisibility(View.GONE);
                    addressAdapter.clearItems();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        etSearch.setOnEditorActionListener((v, actionId, event) -> {
            // Only the IME search action is consumed; returning false for any other action leaves
            // it to default handling. `forceLoad` true makes the presenter show a toast and stop
            // when there is no network.
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                tvRecentAddressSearched.setVisibility(View.GONE);
                AppUtils.hideKeyboard(this, etSearch);
                getPresenter().searchAddress(query, true);
                return true;
            }
            return false;
        });
    }

    @Override
    public void showResults(List<AddressComponent> results) {
        // The query is set before the items are replaced, so rows bound by `replaceItems` see the
        // current query.
        addressAdapter.setSearchQuery(query);
        addressAdapter.replaceItems(results);
    }

    @Override
    public void setRecentVisibility(int state) {
        tvRecentAddressSearched.setVisibility(state);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The banner is attached on every resume, and only when the build flag enables ads.
        if (BuildFlags.ADS_ENABLED) {
            AdsHelper.attachAdView(rlBannerBottom, AdPlacement.BANNER);
        }
    }

    @Override
    public void onItemClick(View view, final int position) {
        // The position is checked here and again inside the delayed block, because a new result
        // list can replace the items during the 100 ms wait.
        if (addressAdapter == null || position < 0 || position >= addressAdapter.getItemCount()) {
            return;
        }
        AppUtils.hideKeyboard(this, etSearch);
        // Selection runs 100 ms after the keyboard is asked to hide instead of in the same step.
        new Handler().postDelayed(() -> {
            if (addressAdapter != null && !WeatherFormatter.isNullOrEmpty(addressAdapter.getItems()) && position < addressAdapter.getItems().size()) {
                AddressComponent address = (AddressComponent) addressAdapter.getItems().get(position);
                if (getPresenter() != null) {
                    getPresenter().selectAddress(address);
                }
            }

        }, 100);
    }

    @OnClick(R.id.iv_close)
    public void onClickCancelSearch() {
        // With text present: clear it and reopen the keyboard. Empty field with the keyboard up:
        // hide it. Empty field with the keyboard down: leave the screen.
        if (etSearch.getText().toString().isEmpty()) {
            if (keyboardVisible) {
                AppUtils.hideKeyboard(this, etSearch);
            } else {
                onBackPressed();
            }
        } else {
            // Setting empty text fires the watcher, which hides the label and clears the results.
            etSearch.setText("");
            AppUtils.showKeyboard(this, etSearch);
        }
    }

    @Override
    public void closeScreen() {
        finish();
    }

    @OnClick(R.id.tv_recent_address_searched)
    public void onClickLoadAddressOnServer() {
        // The query is re-read from the field, trimmed, and a forced network search starts for it.
        tvRecentAddressSearched.setVisibility(View.GONE);
        AppUtils.hideKeyboard(this, etSearch);
        query = etSearch.getText().toString().trim();
        getPresenter().searchAddress(query, true);
    }

    @Override
    protected Class<? extends BaseActivityPresenter> getPresenterClass() {
        return SearchLocationPresenter.class;
    }

    @Override
    public void showLoading() {
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideLoading() {
        // `progressBar` is nulled by `unbind`, while presenter callbacks can still arrive
        // afterwards.
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
    }

    private void setupKeyboardListener() {
        // Runs on every layout pass. For example, a root height of 2000 and a container height of
        // 1200 give a gap of 800; if that exceeds `keyboardHeight`, the keyboard counts as
        // visible.
        rootContainer.getViewTreeObserver().addOnGlobalLayoutListener(() -> {
            // `rootContainer` becomes null after `unbind` while this listener is still registered.
            if (rootContainer == null || rootContainer.getRootView() == null) return;

            // The keyboard counts as shown when the root view is taller than the container by more than its height
            keyboardVisible = rootContainer.getRootView().getHeight() - rootContainer.getHeight() > keyboardHeight;
        });
    }
}
