/*
 * Displays the unit settings as a dialog and forwards the user's actions to UnitSettingsPresenter,
 * which owns the pending values and pushes labels and toggle states back through the View methods.
 * The two toggles report temperature unit and time format as soon as they change. Four rows open
 * option dialogs through the presenter, and the Done button asks the presenter to save before
 * closing. Closing the dialog any other way saves nothing from here.
 */
package com.weather.radar.channel.free.apps.today.ui.home.navigation.unitsetting;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;
import android.widget.ToggleButton;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.weather.radar.channel.free.apps.today.R;
import com.weather.radar.channel.free.apps.today.ui.base.mvp.core.fragment.BaseFragmentPresenter;
import com.weather.radar.channel.free.apps.today.ui.base.mvp.core.fragment.SupportMvpFragment;

public class UnitSettingsDialogFragment
		extends SupportMvpFragment<UnitSettingsContract.Presenter>
		implements UnitSettingsContract.View {

	@BindView(R.id.tg_temperature)
	ToggleButton tgTemperature;

	@BindView(R.id.tg_time_format)
	ToggleButton tgTimeFormat;

	@BindView(R.id.tv_date_format)
	TextView tvDateFormat;

	@BindView(R.id.tv_distance_format)
	TextView tvWindSpeedFormat;

	@BindView(R.id.tv_pressure_format)
	TextView tvPressureFormat;

	@BindView(R.id.tv_precipitation_format)
	TextView tvPrecipitationFormat;

	@BindView(R.id.tv_precipitation)
	TextView tvPrecipitation;

	public static UnitSettingsDialogFragment newInstance() {
		return new UnitSettingsDialogFragment();
	}

	@Override
	protected Class<? extends BaseFragmentPresenter> getPresenterClass() {
		return UnitSettingsPresenter.class;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// setStyle has to run before the dialog is created, which is why it sits in onCreate; the
		// alert dialog theme sets the look of the dialog window.
		setStyle(STYLE_NORMAL, R.style.Theme_AppCompat_Light_Dialog_Alert);
	}

	@Override
	public android.view.View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The title feature must be requested before the window gets its content, so this runs
		// before the layout is inflated and returned. The transparent background lets the layout
		// draw its own shape. When the fragment is not shown as a dialog, getDialog is null and
		// this step is skipped.
		if(getDialog() != null && getDialog().getWindow() != null) {
			getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
			getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		}
		android.view.View contentView = inflater.inflate(R.layout.dialog_unit_settings, container, false);
		// Views are bound before super.onCreateView runs, so the fields are already set when the
		// base class does its own work.
		ButterKnife.bind(this, contentView);
		super.onCreateView(inflater, container, savedInstanceState);
		return contentView;
	}

	private void setupToggles() {
		tgTemperature.setOnCheckedChangeListener((buttonToggle, isFahrenheit) -> getPresenter()
				.setTemperatureUnit(isFahrenheit));

		tgTimeFormat.setOnCheckedChangeListener((buttonToggle, isTimeFormat12h) -> getPresenter()
				.setTimeFormat(isTimeFormat12h));
		// replaceAll removes every colon in the label, so a label ending in a colon is shown
		// without it.
		tvPrecipitation.setText(getString(R.string.details_weather_precipitation).replaceAll(":", ""));
	}

	@Override
	public void onViewCreated(android.view.View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		setupToggles();
	}

	@OnClick(R.id.rl_date_format)
	void onClickDateFormat() {
		// Without a presenter the click does nothing.
		if (getPresenter() != null) {
			getPresenter().showDateFormatDialog();
		}
	}

	@OnClick(R.id.rl_distance_format)
	void onClickWindSpeed() {
		if (getPresenter() != null) {
			getPresenter().showWindSpeedDialog();
		}
	}

	@OnClick(R.id.rl_pressure_format)
	void onClickPressure() {
		if (getPresenter() != null) {
			getPresenter().showPressureDialog();
		}
	}

	@OnClick(R.id.rl_precipitation_format)
	void onClickPrecipitation() {
		if (getPresenter() != null) {
			getPresenter().showPrecipitationDialog();
		}
	}

	@OnClick(R.id.btn_done)
	void onClickDone() {
		// When there is no presenter the dialog stays open, so it is never dismissed without a
		// save attempt.
		if (getPresenter() != null) {
			getPresenter().saveSettings();
			dismiss();
		}
	}

	@Override
	public void setTimeFormatChecked(boolean checked) {
		tgTimeFormat.setChecked(checked);
	}

	@Override
	public void setTemperatureChecked(boolean checked) {
		tgTemperature.setChecked(checked);
	}

	@Override
	public void setDateFormat(String format) {
		tvDateFormat.setText(format);
	}

	@Override
	public void setWindSpeedFormat(String format) {
		tvWindSpeedFormat.setText(format);
	}

	@Override
	public void setPressureFormat(String format) {
		tvPressureFormat.setText(format);
	}

	@Override
	public void setPrecipitationFormat(String format) {
		tvPrecipitationFormat.setText(format);
	}
}
