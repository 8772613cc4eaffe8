/*
 * Holds one walkthrough step, its text and image resource, as a Parcelable so it can travel in a
 * fragment's arguments. writeToParcel writes text, then drawableRes, and the Parcel constructor
 * must read them back in that same order.
 */
package com.weather.radar.channel.free.apps.today.ui.widget_guide;

import android.os.Parcel;
import android.os.Parcelable;

public class WidgetGuideStep implements Parcelable {
  String text;
  int drawableRes;

  WidgetGuideStep(String text, int drawableRes) {
    this.text = text;
    this.drawableRes = drawableRes;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(this.text);
    dest.writeInt(this.drawableRes);
  }

  private WidgetGuideStep(Parcel in) {
    this.text = in.readString();
    this.drawableRes = in.readInt();
  }

  public static final Creator<WidgetGuideStep> CREATOR = new Creator<WidgetGuideStep>() {
    @Override
    public WidgetGuideStep createFromParcel(Parcel source) {
      return new WidgetGuideStep(source);
    }

    @Override
    public WidgetGuideStep[] newArray(int size) {
      return new WidgetGuideStep[size];
    }
  };
}
