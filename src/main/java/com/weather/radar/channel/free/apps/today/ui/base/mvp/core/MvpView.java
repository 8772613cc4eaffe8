/*
 * Marker with no methods; it is the type a presenter attaches as its view.
 */
package com.weather.radar.channel.free.apps.today.ui.base.mvp.core;

public interface MvpView  {

}
