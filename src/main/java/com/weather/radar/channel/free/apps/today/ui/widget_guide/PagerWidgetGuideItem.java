/*
 * Shows one walkthrough page made of a step's text and image. newInstance stores the
 * WidgetGuideStep in the arguments bundle, onCreate reads it back into guideStep, and
 * onViewCreated fills the text view and loads the image through Glide. Because the step travels as
 * a Parcelable in the arguments, the page can be recreated from its arguments alone.
 */
package com.weather.radar.channel.free.apps.today.ui.widget_guide;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.AppCompatImageView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.request.RequestOptions;
import com.common.Logger;
import com.weather.radar.channel.free.apps.today.R;

public class PagerWidgetGuideItem extends Fragment {
  @BindView(R.id.iv_step_of_guide) AppCompatImageView ivStepOfGuide;
  @BindView(R.id.tv_step_description) TextView tvStepDescription;
  private WidgetGuideStep guideStep;
  Unbinder unbinder;

  public static PagerWidgetGuideItem newInstance(WidgetGuideStep guideStep) {
    Bundle args = new Bundle();
    // This key must match the one read back in onCreate.
    args.putParcelable("widgetGuide", guideStep);

    PagerWidgetGuideItem fragment = new PagerWidgetGuideItem();
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Without arguments guideStep stays null and onViewCreated would fail on guideStep.text, so
    // instances must come from newInstance.
    if (getArguments() != null) {
      guideStep = getArguments().getParcelable("widgetGuide");
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View rootView = inflater.inflate(R.layout.fragment_widget_guide_item, container, false);
    unbinder = ButterKnife.bind(this, rootView);
    return rootView;
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    tvStepDescription.setText(guideStep.text);
    loadImage(getContext(), guideStep.drawableRes, ivStepOfGuide);
  }

  /**
   * The same resource serves as the image, the placeholder and the error image, so the view shows
   * that drawable while loading and also when loading fails. centerCrop fills the view, and
   * IMMEDIATE priority puts this request ahead of lower-priority ones. Exceptions thrown while
   * building or starting the request are logged instead of ending the page.
   */
  public void loadImage(Context context, int drawableRes, ImageView imageView) {
    try {
      RequestOptions options = new RequestOptions()
          .centerCrop()
          .placeholder(drawableRes)
          .error(drawableRes)
          .priority(Priority.IMMEDIATE);

      Glide.with(context)
          .load(drawableRes)
          .apply(options)
          .into(imageView);
    } catch (Exception e) {
      Logger.logError(e);
    }
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    unbinder.unbind();
  }
}
