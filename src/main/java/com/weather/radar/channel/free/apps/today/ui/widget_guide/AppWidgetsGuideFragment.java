/*
 * Shows a four-step paged walkthrough for adding app widgets, with a page indicator and a next
 * button that turns into a confirm button on the last page. onCreateView binds the views.
 * onViewCreated fills guideSteps, hands that same list to WidgetGuidePagerAdapter and links the
 * indicator to the pager. The page listener then keeps the button's text and icon in step with the
 * current page. Pressing the button either advances one page or, on the last page, backs out of
 * the activity, and the views are unbound in onDestroyView.
 */
package com.weather.radar.channel.free.apps.today.ui.widget_guide;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.AppCompatImageView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.weather.radar.channel.free.apps.today.R;
import com.weather.radar.channel.free.apps.today.ui.customviews.CirclePageIndicatorLockScreen;

import java.util.ArrayList;
import java.util.List;

public class AppWidgetsGuideFragment extends Fragment {
  @BindView(R.id.pager_widget_guide) ViewPager pagerWidgetGuide;
  @BindView(R.id.circle_pager) CirclePageIndicatorLockScreen circlePager;
  @BindView(R.id.tv_next_guide) TextView tvNextGuide;
  @BindView(R.id.iv_next_guide) AppCompatImageView ivNextGuide;
  private WidgetGuidePagerAdapter pagerAdapter;
  /**
   * The adapter keeps a reference to this very list, so it is refilled in place by initSteps;
   * assigning a new list here would leave the adapter reading the old one.
   */
  private List<WidgetGuideStep> guideSteps = new ArrayList<>();

  private Unbinder unbinder;

  /**
   * The arguments bundle is empty; no state is passed in.
   */
  public static AppWidgetsGuideFragment newInstance() {
    Bundle args = new Bundle();

    AppWidgetsGuideFragment fragment = new AppWidgetsGuideFragment();
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_widget_guide, container, false);
    unbinder = ButterKnife.bind(this, view);
    return view;
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    circlePager.setStrokeColor(Color.BLUE);
    circlePager.setFillColor(Color.BLUE);

    // Must run before the adapter is built, since the adapter's page count is the list size; an
    // empty list would give a pager with no pages.
    initSteps();

    pagerAdapter = new WidgetGuidePagerAdapter(getActivity().getSupportFragmentManager(),guideSteps);
    pagerWidgetGuide.setAdapter(pagerAdapter);
    circlePager.setViewPager(pagerWidgetGuide);
    // Set the button for page 0 here, since otherwise updateNextButton runs only from the
    // listener's onPageSelected callback.
    updateNextButton(0);
    pagerWidgetGuide.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
      @Override
      public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

      }

      @Override
      public void onPageSelected(int position) {
        updateNextButton(position);
      }

      @Override
      public void onPageScrollStateChanged(int state) {

      }
    });
  }

  private void initSteps() {
    // Clearing first means each call leaves exactly four steps instead of appending another four
    // to an earlier set.
    guideSteps.clear();
    guideSteps.add(new WidgetGuideStep(getString(R.string.lbl_guide_app_widgets_step_0), R.drawable.guide_step_0));
    guideSteps.add(new WidgetGuideStep(getString(R.string.lbl_guide_app_widgets_step_1), R.drawable.guide_step_1));
    guideSteps.add(new WidgetGuideStep(getString(R.string.lbl_guide_app_widgets_step_2), R.drawable.guide_step_2));
    guideSteps.add(new WidgetGuideStep(getString(R.string.lbl_guide_app_widgets_step_3), R.drawable.guide_step_3));
  }

  private void updateNextButton(int position) {
    // The last index is size() - 1, which is 3 for the four steps: position 3 shows the confirm
    // text and check icon, and positions 0 to 2 show the next text and arrow.
    if (position == guideSteps.size() - 1) {
      tvNextGuide.setText(getString(R.string.lbl_ok_got_it));
      ivNextGuide.setImageResource(R.drawable.ic_check_black_24dp);
    } else {
      tvNextGuide.setText(getString(R.string.lbl_next));
      ivNextGuide.setImageResource(R.drawable.ic_arrow_right_black_24dp);
    }
  }

  @OnClick(R.id.ll_next_page) void onNextGuide() {
    // Uses the same last-index test as updateNextButton. From page 1 a click moves the pager to
    // page 2, which fires onPageSelected and updates the button.
    if (pagerWidgetGuide.getCurrentItem() == guideSteps.size() - 1) {
      // On the last step the button calls onBackPressed on getActivity() instead of advancing.
      getActivity().onBackPressed();
    } else {
      pagerWidgetGuide.setCurrentItem(pagerWidgetGuide.getCurrentItem() + 1);
    }
  }

  @OnClick(R.id.rl_container) void fakeClick() {
    // Swallows clicks on the container view
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    // Nulls the bound view fields, so no view may be touched after this.
    unbinder.unbind();
  }
}
