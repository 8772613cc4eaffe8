// Stands in for the weather SDK's place search reply.
package com.maryuvarova.weathersdk.models.search;

import java.util.List;

public class ResultSearch {
    public List<AddressComponent> results;
}
