// Stands in for the weather SDK's daily forecast block.
package com.maryuvarova.weathersdk.models.weather;

import java.util.ArrayList;
import java.util.List;

public class Daily {
    private List<DataDay> data = new ArrayList<>();

    public List<DataDay> getData() { return data; }
}
