/*
 * Lists radar types as drop-menu rows and highlights the row whose type matches the current
 * selection. A selected row shows the type's active icon, the active background and black text.
 * Other rows show the plain icon, the plain background and white text. Tapping a row passes its
 * RadarType to the listener, and setSelectedType stores a new selection and redraws the rows.
 */
package com.weather.radar.channel.free.apps.today.ui.radar.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import com.weather.radar.channel.free.apps.today.R;
import com.weather.radar.channel.free.apps.today.models.radar.RadarType;
import com.weather.radar.channel.free.apps.today.ui.base.adapter.BaseAdapter;
import com.weather.radar.channel.free.apps.today.ui.base.adapter.holder.ItemViewHolder;
import com.weather.radar.channel.free.apps.today.ui.radar.menu.RadarTypeSelectListener;

import java.util.List;

public class AdapterDropMenu extends BaseAdapter {

    private Context context;
    private RadarTypeSelectListener listener;
    private String selectedType;

    public AdapterDropMenu(Context context, List<RadarType> list, RadarTypeSelectListener listener, String selectedType) {
        super(context, list);
        this.context = context;
        this.listener = listener;
        this.selectedType = selectedType;
    }

    /**
     * Rebinds every row, which clears the old highlight and sets the new one.
     */
    public void setSelectedType(String selectedType) {
        this.selectedType = selectedType;
        notifyDataSetChanged();
    }

    @Override
    protected int getItemLayoutResId(int viewType) {
        return R.layout.item_menu_drop;
    }

    @Override
    public DropMenuHolder createHolder(ViewGroup parent, int viewType) {
        return new DropMenuHolder(context, createItemView(parent, viewType));
    }

    class DropMenuHolder extends ItemViewHolder {

        @BindView(R.id.tv_type_map_radar)
        TextView tvTypeMapRadar;

        @BindView(R.id.iv_type_map_radar)
        ImageView ivTypeMapRadar;

        @BindView(R.id.view_type_radar_item)
        ViewGroup viewGroupRadar;

        @Override
        public void bind(Object data) {
            bindRadarType((RadarType) data);
        }

        DropMenuHolder(Context context, View view) {
            super(context, view, null, null);
        }

        public void bindRadarType(RadarType radarType) {
            tvTypeMapRadar.setText(radarType.title);

            // The match ignores case, and a null selection highlights no row.
            if (radarType.type.equalsIgnoreCase(selectedType)) {
                ivTypeMapRadar.setImageResource(radarType.iconActive);
                viewGroupRadar.setBackgroundResource(R.drawable.bg_item_drop_radar_active);
                tvTypeMapRadar.setTextColor(context.getResources().getColor(R.color.black));
            } else {
                ivTypeMapRadar.setImageResource(radarType.icon);
                viewGroupRadar.setBackgroundResource(R.drawable.bg_item_drop_radar);
                tvTypeMapRadar.setTextColor(context.getResources().getColor(R.color.white));
            }

            // A new listener is set on every bind because recycled rows are reused for other
            // types, so each click reports the type currently bound.
            viewGroupRadar.setOnClickListener(v -> listener.onRadarTypeSelected(radarType));
        }
    }
}
