// Stands in for the weather SDK's place search result (a named place and its coordinates).
package com.maryuvarova.weathersdk.models.search;

public class AddressComponent {
    public String formatted_address;
    public Geometry geometry;

    public static class Geometry {
        public Location location;
    }

    public static class Location {
        public double lat;
        public double lng;
    }
}
