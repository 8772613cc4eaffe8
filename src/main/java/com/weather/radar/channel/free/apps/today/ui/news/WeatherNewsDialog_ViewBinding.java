/*
 * Connects a WeatherNewsDialog to the views of its inflated layout. ButterKnife.bind() in
 * WeatherNewsDialog.show() builds this object. The constructor looks up each id, checks its type,
 * assigns it into the dialog's package-private fields and wires four click listeners that forward
 * to the dialog's handler methods. unbind() undoes all of this exactly once, nulling the fields
 * and detaching the listeners, and throws on a second call.
 */
package com.weather.radar.channel.free.apps.today.ui.news;

import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.weather.radar.channel.free.apps.today.R;

public class WeatherNewsDialog_ViewBinding implements Unbinder {
  /**
   * Set in the constructor and cleared by unbind(); a null value means the bindings have already
   * been released.
   */
  private WeatherNewsDialog target;

  /**
   * Views with click listeners are kept so unbind() can detach them; the two buttons have no field
   * in the dialog, so these references are the only handle on them.
   */
  private View viewBackground;

  private View viewLinkAppSettings;

  private View viewGotIt;

  private View viewMoreDetails;

  public WeatherNewsDialog_ViewBinding(final WeatherNewsDialog target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws when the id is missing from the layout, naming the field and method
    // from the description string; castView then checks that the view is an ImageView.
    view = Utils.findRequiredView(source, R.id.iv_background_weather_news, "field 'ivBackgroundWeatherNews' and method 'onClickContainer'");
    target.ivBackgroundWeatherNews = Utils.castView(view, R.id.iv_background_weather_news, "field 'ivBackgroundWeatherNews'", ImageView.class);
    viewBackground = view;
    // The debouncing listener drops a click that arrives before the previous click's reset has
    // run, so two taps landing together count once toward onClickContainer()'s two-tap rule.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickContainer();
      }
    });
    // findRequiredViewAsType does the lookup and the type check in one step, for fields without a
    // click handler.
    target.tvAddressName = Utils.findRequiredViewAsType(source, R.id.tv_address_name, "field 'tvAddressName'", TextView.class);
    target.tvDate = Utils.findRequiredViewAsType(source, R.id.tvDate, "field 'tvDate'", TextView.class);
    target.tvHour = Utils.findRequiredViewAsType(source, R.id.tvHour, "field 'tvHour'", TextView.class);
    target.tvHourType = Utils.findRequiredViewAsType(source, R.id.tvHourType, "field 'tvHourType'", TextView.class);
    target.tvTempMin = Utils.findRequiredViewAsType(source, R.id.tv_temp_min, "field 'tvTempMin'", TextView.class);
    target.tvTempMinUnit = Utils.findRequiredViewAsType(source, R.id.tv_temp_min_unit, "field 'tvTempMinUnit'", TextView.class);
    target.tvTempMax = Utils.findRequiredViewAsType(source, R.id.tv_temp_max, "field 'tvTempMax'", TextView.class);
    target.tvTempMaxUnit = Utils.findRequiredViewAsType(source, R.id.tv_temp_max_unit, "field 'tvTempMaxUnit'", TextView.class);
    target.ivSummary = Utils.findRequiredViewAsType(source, R.id.ivPrecipType, "field 'ivSummary'", ImageView.class);
    target.tvSummary = Utils.findRequiredViewAsType(source, R.id.tvSummary, "field 'tvSummary'", TextView.class);
    target.tvWind = Utils.findRequiredViewAsType(source, R.id.tvWind, "field 'tvWind'", TextView.class);
    target.tvRainProbability = Utils.findRequiredViewAsType(source, R.id.tv_rain_probability, "field 'tvRainProbability'", TextView.class);
    target.tvMaxTemperature = Utils.findRequiredViewAsType(source, R.id.tvMaxTemperature, "field 'tvMaxTemperature'", TextView.class);
    target.tvMinTemperature = Utils.findRequiredViewAsType(source, R.id.tvMinTemperature, "field 'tvMinTemperature'", TextView.class);
    view = Utils.findRequiredView(source, R.id.tv_link_app_settings, "field 'tvLinkToAppSettings' and method 'onOpenAppSettings'");
    target.tvLinkToAppSettings = Utils.castView(view, R.id.tv_link_app_settings, "field 'tvLinkToAppSettings'", TextView.class);
    viewLinkAppSettings = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onOpenAppSettings();
      }
    });
    target.llAdsWeatherNews = Utils.findRequiredViewAsType(source, R.id.ll_ads_weather_news, "field 'llAdsWeatherNews'", LinearLayout.class);
    target.llTurnOffFeature = Utils.findRequiredViewAsType(source, R.id.ll_turn_off_feature, "field 'llTurnOffFeature'", LinearLayout.class);
    target.llContentNews = Utils.findRequiredViewAsType(source, R.id.ll_content_news, "field 'llContentNews'", LinearLayout.class);
    target.containerWeatherNews = Utils.findRequiredViewAsType(source, R.id.container_weather_news, "field 'containerWeatherNews'", CardView.class);
    target.rlContainer = Utils.findRequiredViewAsType(source, R.id.rl_container, "field 'rlContainer'", RelativeLayout.class);
    target.cbNeverShowAgain = Utils.findRequiredViewAsType(source, R.id.cb_never_show_again, "field 'cbNeverShowAgain'", CheckBox.class);
    // These buttons have handlers but no field, so only the lookup is done.
    view = Utils.findRequiredView(source, R.id.btn_got_it, "method 'onGotIt'");
    viewGotIt = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onGotIt();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_more_details, "method 'onMoreDetails'");
    viewMoreDetails = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onMoreDetails();
      }
    });
  }

  @Override
  public void unbind() {
    WeatherNewsDialog target = this.target;
    // A second unbind(), including one made through WeatherNewsDialog.unbind(), throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields, so even a partial unbind counts as done for the check above.
    this.target = null;

    // After this the dialog's view fields are null; updateBackgroundHeight() checks rlContainer
    // for that, and other view accesses throw.
    target.ivBackgroundWeatherNews = null;
    target.tvAddressName = null;
    target.tvDate = null;
    target.tvHour = null;
    target.tvHourType = null;
    target.tvTempMin = null;
    target.tvTempMinUnit = null;
    target.tvTempMax = null;
    target.tvTempMaxUnit = null;
    target.ivSummary = null;
    target.tvSummary = null;
    target.tvWind = null;
    target.tvRainProbability = null;
    target.tvMaxTemperature = null;
    target.tvMinTemperature = null;
    target.tvLinkToAppSettings = null;
    target.llAdsWeatherNews = null;
    target.llTurnOffFeature = null;
    target.llContentNews = null;
    target.containerWeatherNews = null;
    target.rlContainer = null;
    target.cbNeverShowAgain = null;

    // Detaching the listeners drops the references from the views back to the dialog's handlers.
    viewBackground.setOnClickListener(null);
    viewBackground = null;
    viewLinkAppSettings.setOnClickListener(null);
    viewLinkAppSettings = null;
    viewGotIt.setOnClickListener(null);
    viewGotIt = null;
    viewMoreDetails.setOnClickListener(null);
    viewMoreDetails = null;
  }
}
