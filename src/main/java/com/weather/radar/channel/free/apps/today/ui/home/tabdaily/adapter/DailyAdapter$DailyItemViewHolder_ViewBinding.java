/*
 * Fills the row holder's view fields by id from the inflated row and later clears them. Each
 * lookup uses Utils.findRequiredViewAsType, which throws an exception naming the field when the id
 * is absent or the view has another type, so the row layout must contain all twenty-three views.
 * unbind nulls every field and works once; a later call throws IllegalStateException.
 */
package com.weather.radar.channel.free.apps.today.ui.home.tabdaily.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.weather.radar.channel.free.apps.today.R;

public class DailyAdapter$DailyItemViewHolder_ViewBinding implements Unbinder {
    private DailyAdapter.DailyItemViewHolder target;

    public DailyAdapter$DailyItemViewHolder_ViewBinding(DailyAdapter.DailyItemViewHolder target, View source) {
        this.target = target;

        target.tvTypeTemperature = Utils.findRequiredViewAsType(source, R.id.tvTypeTemperature, "field 'tvTypeTemperature'", TextView.class);
        target.tvTimeHour = Utils.findRequiredViewAsType(source, R.id.tvTimeHour, "field 'tvTimeHour'", TextView.class);
        // Several field names differ from their ids: tvDateHour takes tvDateHourly, tvWindSpeed
        // takes tvWidSpeed, tvWindChill takes tvWillChill, tvDewPoit takes tvDewPoint, tvWindDect
        // takes tvWindDrect, tvSummary takes tv_summary_item, lnlMinMaxTemperature takes
        // llMinMaxTemperature, and llDetailButton takes ll_detail_weather_item.
        target.tvDateHour = Utils.findRequiredViewAsType(source, R.id.tvDateHourly, "field 'tvDateHour'", TextView.class);
        target.tvHumidity = Utils.findRequiredViewAsType(source, R.id.tvHumidity, "field 'tvHumidity'", TextView.class);
        target.tvChanceOfRain = Utils.findRequiredViewAsType(source, R.id.tv_chance_of_rain, "field 'tvChanceOfRain'", TextView.class);
        target.tvPrecipitation = Utils.findRequiredViewAsType(source, R.id.tvPrecipitation, "field 'tvPrecipitation'", TextView.class);
        target.tvWindSpeed = Utils.findRequiredViewAsType(source, R.id.tvWidSpeed, "field 'tvWindSpeed'", TextView.class);
        target.tvWindChill = Utils.findRequiredViewAsType(source, R.id.tvWillChill, "field 'tvWindChill'", TextView.class);
        target.tvDewPoit = Utils.findRequiredViewAsType(source, R.id.tvDewPoint, "field 'tvDewPoit'", TextView.class);
        target.tvCloudCover = Utils.findRequiredViewAsType(source, R.id.tvCloudCover, "field 'tvCloudCover'", TextView.class);
        target.tvOzone = Utils.findRequiredViewAsType(source, R.id.tv_ozone, "field 'tvOzone'", TextView.class);
        target.tvPressure = Utils.findRequiredViewAsType(source, R.id.tvPressure, "field 'tvPressure'", TextView.class);
        target.tvMinTemperature = Utils.findRequiredViewAsType(source, R.id.tvMinTemperature, "field 'tvMinTemperature'", TextView.class);
        target.tvMaxTemperature = Utils.findRequiredViewAsType(source, R.id.tvMaxTemperature, "field 'tvMaxTemperature'", TextView.class);
        target.tvWindDect = Utils.findRequiredViewAsType(source, R.id.tvWindDrect, "field 'tvWindDect'", TextView.class);
        target.tvDay = Utils.findRequiredViewAsType(source, R.id.tvDay, "field 'tvDay'", TextView.class);
        target.tvSummary = Utils.findRequiredViewAsType(source, R.id.tv_summary_item, "field 'tvSummary'", TextView.class);
        target.tvMoonPhases = Utils.findRequiredViewAsType(source, R.id.tv_moon_phases, "field 'tvMoonPhases'", TextView.class);
        target.tvUVIndex = Utils.findRequiredViewAsType(source, R.id.tv_uv_index, "field 'tvUVIndex'", TextView.class);
        // The last four lookups cast to ImageView or LinearLayout, so changing those view types in
        // the layout makes holder creation fail.
        target.ivWeather = Utils.findRequiredViewAsType(source, R.id.ivWeather, "field 'ivWeather'", ImageView.class);
        target.llTemperature = Utils.findRequiredViewAsType(source, R.id.llTemperature, "field 'llTemperature'", LinearLayout.class);
        target.lnlMinMaxTemperature = Utils.findRequiredViewAsType(source, R.id.llMinMaxTemperature, "field 'lnlMinMaxTemperature'", LinearLayout.class);
        target.llDetailButton = Utils.findRequiredViewAsType(source, R.id.ll_detail_weather_item, "field 'llDetailButton'", LinearLayout.class);
    }

    @Override
    public void unbind() {
        DailyAdapter.DailyItemViewHolder target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Nulling target first is what makes a second unbind throw instead of clearing the fields
        // twice.
        this.target = null;

        // Only the holder's references are cleared; the views themselves stay in the row.
        target.tvTypeTemperature = null;
        target.tvTimeHour = null;
        target.tvDateHour = null;
        target.tvHumidity = null;
        target.tvChanceOfRain = null;
        target.tvPrecipitation = null;
        target.tvWindSpeed = null;
        target.tvWindChill = null;
        target.tvDewPoit = null;
        target.tvCloudCover = null;
        target.tvOzone = null;
        target.tvPressure = null;
        target.tvMinTemperature = null;
        target.tvMaxTemperature = null;
        target.tvWindDect = null;
        target.tvDay = null;
        target.tvSummary = null;
        target.tvMoonPhases = null;
        target.tvUVIndex = null;
        target.ivWeather = null;
        target.llTemperature = null;
        target.lnlMinMaxTemperature = null;
        target.llDetailButton = null;
    }
}
