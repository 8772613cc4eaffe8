package com.weather.radar.channel.free.apps.today.models;

/**
 * One day's bar in the daily chart. tempMin and tempMax belong to the day; min, max and
 * progressMax are the scale shared by all bars.
 */
public class BarChartItem {
    private int tempMin;
    private int tempMax;
    private int min;
    private int max;
    private int progressMax;

    public BarChartItem(int tempMin, int tempMax) {
        this.tempMin = tempMin;
        this.tempMax = tempMax;
    }

    public int getTempMin() {
        return tempMin;
    }

    public int getTempMax() {
        return tempMax;
    }

    public void setMin(int min) {
        this.min = min;
    }

    public int getMax() {
        return max;
    }

    public void setMax(int max) {
        this.max = max;
    }

    public int getProgressMax() {
        return progressMax;
    }

    public void setProgressMax(int progressMax) {
        this.progressMax = progressMax;
    }
}
