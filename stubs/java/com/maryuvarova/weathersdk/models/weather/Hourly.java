// Stands in for the weather SDK's hourly forecast block.
package com.maryuvarova.weathersdk.models.weather;

import java.util.ArrayList;
import java.util.List;

public class Hourly {
    private List<DataHour> data = new ArrayList<>();

    public List<DataHour> getData() { return data; }
}
