package com.weather.radar.channel.free.apps.today.ui.widget_guide;

class GuideStepInfo {
  int sequence;
  int level;
  String label;

  /**
   * The constructor takes sequence, label, level, which is not the field order.
   */
  GuideStepInfo(int sequence, String label, int level) {
    this.sequence = sequence;
    this.level = level;
    this.label = label;
  }
}
