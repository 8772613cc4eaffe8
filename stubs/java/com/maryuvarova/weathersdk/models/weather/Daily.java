// Stands in for the weather SDK's daily forecast block.
package com.maryuvarova.weathersdk.models.weather;

import java.util.ArrayList;
import java.util.List;

public class Daily {
    private String summary;
    private String icon;
    private List<DataDay> data = new ArrayList<>();

    public String getSummary() { return summary; }
    public String getIcon() { return icon; }
    public List<DataDay> getData() { return data; }
}
