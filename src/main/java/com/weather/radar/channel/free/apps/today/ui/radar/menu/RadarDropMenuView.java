/*
 * Builds a two-column grid menu of the radar types from RadarTypeProvider and keeps one of them
 * selected. On construction it inflates its layout, reads the stored type from AppPreferences and
 * passes the list and the selection to AdapterDropMenu. The adapter calls back here when a row is
 * tapped. A tap is accepted only while a network is available; the type is then saved, the
 * highlight moves and the outer listener is notified.
 */
package com.weather.radar.channel.free.apps.today.ui.radar.menu;

import android.content.Context;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;

import com.common.AppUtils;
import com.common.ConnectivityUtils;
import com.weather.radar.channel.free.apps.today.R;
import com.weather.radar.channel.free.apps.today.layers.RadarTypeProvider;
import com.weather.radar.channel.free.apps.today.layers.WebMapOverlays;
import com.weather.radar.channel.free.apps.today.models.radar.RadarType;
import com.weather.radar.channel.free.apps.today.prefs.AppPreferences;
import com.weather.radar.channel.free.apps.today.ui.base.lifecycle.LifecycleListener;
import com.weather.radar.channel.free.apps.today.ui.radar.adapter.AdapterDropMenu;
import com.weather.radar.channel.free.apps.today.ui.radar.RadarTypeListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Grid drop-down of radar types. It stores the chosen type in AppPreferences and then passes it to
 * its listener.
 */
public class RadarDropMenuView extends LifecycleListener implements RadarTypeSelectListener {

    private Context context;
    private AdapterDropMenu adapter;
    private RadarTypeListener listener;
    private List<RadarType> radarTypes = new ArrayList<>();

    /**
     * loadRadarTypes replaces this with the stored type or the first type before the adapter is
     * built.
     */
    private String selectedType = WebMapOverlays.defaultOverlay;

    private View contentView;

    public RadarDropMenuView(Context context, RadarTypeListener listener) {
        super(context);
        this.listener = listener;
        this.context = context;
        // Called from the constructor, so context and listener must be assigned before this line.
        setupView();
    }

    @Override
    public void setupView() {
        contentView = LayoutInflater.from(context).inflate(R.layout.subview_drop_menu, null);
        addView(contentView);

        loadRadarTypes();
        setupRecyclerView();
    }

    private void loadRadarTypes() {
        // Cleared first so that loading again does not duplicate entries.
        radarTypes.clear();
        radarTypes.addAll(RadarTypeProvider.getRadarTypes(context));

        // Fall back to the first radar type when none has been stored yet
        selectedType = AppPreferences.getInstance().getRadarType();
        if (selectedType.isEmpty()) {
            // This path reads the provider's first entry, so it needs at least one radar type.
            selectedType = radarTypes.get(0).type;
            AppPreferences.getInstance().setRadarType(selectedType);
        }
    }

    @Override
    protected void setupRecyclerView() {
        adapter = new AdapterDropMenu(context, radarTypes, this, selectedType);
        RecyclerView recycleView = contentView.findViewById(R.id.rv_drop_menu);
        // Two columns, so six types fill three rows.
        recycleView.setLayoutManager(new GridLayoutManager(context, 2));

        recycleView.setItemAnimator(new DefaultItemAnimator());
        recycleView.setAdapter(adapter);
    }

    @Override
    public void onRadarTypeSelected(RadarType radarType) {
        // While offline a tap only shows a toast; the selection, the stored preference and the
        // highlight stay unchanged and the listener is not called.
        if (!ConnectivityUtils.isNetworkAvailable(context)) {
            AppUtils.showToast(context, context.getString(R.string.network_not_found));
            return;
        }
        selectedType = radarType.type;
        // Stored and highlighted first, then the listener is told.
        AppPreferences.getInstance().setRadarType(selectedType);
        adapter.setSelectedType(selectedType);

        listener.onRadarTypeSelected(radarType);
    }
}
