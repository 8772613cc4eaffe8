/*
 * Shows saved addresses as rows of a RecyclerView list, each with its name, a current-location
 * marker, a weather icon, a background picture and the current temperature. The adapter builds
 * every row from the single item_address_nav layout and passes the shared click listener to each
 * ViewHolder. The ViewHolder reads the dark-background preference and the address's weather on
 * every bind, so a row shows those values as they were at its last bind. updateAddress swaps in a
 * new copy of an address and redraws the whole list.
 */
package com.weather.radar.channel.free.apps.today.ui.home.navigation.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import com.maryuvarova.weathersdk.models.Address;
import com.maryuvarova.weathersdk.models.weather.WeatherEntity;
import com.weather.radar.channel.free.apps.today.R;
import com.weather.radar.channel.free.apps.today.prefs.AppPreferences;
import com.weather.radar.channel.free.apps.today.ui.base.adapter.BaseAdapter;
import com.weather.radar.channel.free.apps.today.ui.base.adapter.holder.ItemViewHolder;
import com.weather.radar.channel.free.apps.today.util.WeatherFormatter;

import java.util.List;

public class NavAddressAdapter extends BaseAdapter<Address, ItemViewHolder> {
	public NavAddressAdapter(Context context, List<Address> listItem, OnItemClickListener itemClickListener) {
		super(context, listItem);
		setItemClickListener(itemClickListener);
	}

	/**
	 * Both creation paths go through createAddressViewHolder, so the RecyclerView call and the
	 * base adapter's createHolder yield the same holder type.
	 */
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return createAddressViewHolder(parent, viewType);
	}

	@Override
	public ItemViewHolder createHolder(ViewGroup parent, int viewType) {
		return createAddressViewHolder(parent, viewType);
	}

	public ViewHolder createAddressViewHolder(ViewGroup parent, int viewType) {
		return new ViewHolder(context, createItemView(parent, viewType), itemClickListener);
	}

	// Replaces the item that has the same id as the given address and refreshes the list.
	public void updateAddress(Address address) {
		if (address == null) {
			return;
		}
		int size = items.size();
		for (int i = 0; i < size; i++) {
			Address item = items.get(i);
			// Ids are compared by numeric value through longValue, so two distinct Long objects
			// holding the same number match. Only the first match is replaced, and an address
			// whose id is not in the list leaves the list untouched.
			if (item != null && Long.compare(item.getId().longValue(), address.getId().longValue()) == 0) {
				items.set(i, address);
				notifyDataSetChanged();
				return;
			}
		}
	}

	@Override
	protected int getItemLayoutResId(int viewType) {
		return R.layout.item_address_nav;
	}

	static class ViewHolder extends ItemViewHolder {

		@BindView(R.id.iv_current_location)
		ImageView ivCurrentLocation;

		@BindView(R.id.iv_background)
		ImageView ivBackground;

		@BindView(R.id.tv_address_name)
		TextView tvAddressName;

		@BindView(R.id.iv_icon_weather)
		ImageView ivIconWeather;

		@BindView(R.id.tv_temperature_nav)
		TextView tvTemperature;

		@BindView(R.id.iv_dark_background)
		ImageView ivDarkBackground;

		public ViewHolder(Context context, View view, OnItemClickListener itemClickListener) {
			super(context, view, itemClickListener, null);
		}

		@Override
		public void bind(Object object) {
			bindAddress((Address) object);
		}

		public void bindAddress(Address address) {
			// The overlay visibility is set before the null check, so a reused row never keeps the
			// overlay state of the address it showed before.
			if (AppPreferences.getInstance().isDarkBackgroundEnabled()) {
				ivDarkBackground.setVisibility(View.VISIBLE);
			} else {
				ivDarkBackground.setVisibility(View.GONE);
			}

			if (address == null) {
				return;
			}

			String addressName = address.getAddressName();
			// An address marked as current falls back to a localized label when it has no name.
			// Other addresses show their name as it is, even when it is empty.
			if (address.getIsCurrentAddress()) {
				ivCurrentLocation.setVisibility(View.VISIBLE);
				if (TextUtils.isEmpty(addressName)) {
					addressName = context.getString(R.string.txt_current_location);
				}
			} else {
				ivCurrentLocation.setVisibility(View.GONE);
			}
			tvAddressName.setText(addressName);

			WeatherEntity weatherEntity = address.getWeatherEntity();
			if (weatherEntity == null || weatherEntity.getCurrently() == null) {
				// No current weather: show the default icon, background and placeholder text
				ivIconWeather.setImageResource(WeatherFormatter.getWeatherIconResId("", ""));
				WeatherFormatter.loadBackground(context, WeatherFormatter.getBackgroundResource(""), R.drawable.default_bg_widget, ivBackground);
				tvTemperature.setText(R.string.default_hint);
				return;
			}

			ivIconWeather.setImageResource(
					WeatherFormatter.getWeatherIconResId(weatherEntity.getCurrently().getIcon(), weatherEntity.getCurrently().getSummary()));
			WeatherFormatter.loadBackground(context, WeatherFormatter.getBackgroundResource(weatherEntity.getCurrently().getIcon()), R.drawable.default_bg_widget, ivBackground);
			// The text joins three parts in this order: the formatted number, the unit_temperature
			// string and the temperature unit.
			String temperature = WeatherFormatter.formatTemperature(weatherEntity.getCurrently().getTemperature())
					+ context.getString(R.string.unit_temperature) + WeatherFormatter.getTemperatureUnit();
			tvTemperature.setText(temperature);
		}
	}
}
