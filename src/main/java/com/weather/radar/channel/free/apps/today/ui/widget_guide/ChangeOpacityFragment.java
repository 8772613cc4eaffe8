/*
 * Lets the user pick a widget background opacity on a seek bar whose progress is read as
 * hundredths. The choice is previewed on an image and saved only when apply is pressed.
 * onCreateView scales the stored fraction by 100 for the bar and uses it directly as the preview
 * alpha. The seek bar listener divides progress by 100 for the live preview. onApply writes that
 * fraction back, refreshes the widgets and shows a toast, so moving the bar alone stores nothing.
 */
package com.weather.radar.channel.free.apps.today.ui.widget_guide;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.AppCompatSeekBar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.common.AppUtils;
import com.weather.radar.channel.free.apps.today.R;
import com.weather.radar.channel.free.apps.today.util.WeatherFormatter;
import com.weather.radar.channel.free.apps.today.ui.widgets.WidgetPreferences;

public class ChangeOpacityFragment extends Fragment {
  @BindView(R.id.seek_bar_opacity) AppCompatSeekBar seekBarOpacity;
  @BindView(R.id.iv_background_preview) ImageView ivBackgroundPreview;
  Unbinder unbinder;
  /**
   * Captured in onCreate and used by every preference, refresh and toast call, which therefore
   * rely on onCreate having run first.
   */
  private Context context;

  public static ChangeOpacityFragment newInstance() {
    Bundle args = new Bundle();

    ChangeOpacityFragment fragment = new ChangeOpacityFragment();
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    context = getContext();
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_change_widget_opacity, container, false);
    unbinder = ButterKnife.bind(this, view);

    // Example: a stored 0.75 gives progress 75 and preview alpha 0.75; the int cast truncates, so
    // 0.759 also gives 75.
    seekBarOpacity.setProgress((int) (WidgetPreferences.getTransparentOpacity(context) * 100));
    ivBackgroundPreview.setAlpha(WidgetPreferences.getTransparentOpacity(context));

    return view;
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    seekBarOpacity.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
      @Override
      public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Reads the bar's own progress, so a progress of 40 becomes alpha 0.4.
        ivBackgroundPreview.setAlpha(seekBarOpacity.getProgress() / 100.0f);
      }

      @Override
      public void onStartTrackingTouch(SeekBar seekBar) {

      }

      @Override
      public void onStopTrackingTouch(SeekBar seekBar) {

      }
    });
  }

  @OnClick(R.id.btn_apply) void onApply() {
    // Stored before the widget refresh, so the refresh can pick up the new value.
    WidgetPreferences.setTransparentOpacity(context, seekBarOpacity.getProgress() / 100.0f);
    WeatherFormatter.updateWidgets(context);
    AppUtils.showToast(context, context.getString(R.string.msg_set_opacity_successfully));
  }

  @OnClick(R.id.rl_container) void fakeClick() {
    // Swallows clicks on the container view
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    unbinder.unbind();
  }
}
