package com.weather.radar.channel.free.apps.today.ui.widget_guide;

class GuideStepInfo {
  int previewRes;
  int backgroundRes;
  String label;

  /**
   * The constructor takes previewRes, label, backgroundRes, which is not the field order.
   */
  GuideStepInfo(int previewRes, String label, int backgroundRes) {
    this.previewRes = previewRes;
    this.backgroundRes = backgroundRes;
    this.label = label;
  }
}
