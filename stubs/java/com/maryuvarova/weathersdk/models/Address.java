// Stands in for the weather SDK's saved place model.
package com.maryuvarova.weathersdk.models;

import com.maryuvarova.weathersdk.models.weather.WeatherEntity;

public class Address {
    private Long id;
    private String addressName;
    private double latitude;
    private double longitude;
    /** The place that follows the device location; 0,0 until it is located. */
    private boolean isCurrentAddress;
    private String country_code;
    private WeatherEntity weatherEntity;

    public Long getId() { return id; }
    public void setId(Long id) { this.id = id; }
    public String getAddressName() { return addressName; }
    public void setAddressName(String addressName) { this.addressName = addressName; }
    public double getLatitude() { return latitude; }
    public void setLatitude(double latitude) { this.latitude = latitude; }
    public double getLongitude() { return longitude; }
    public void setLongitude(double longitude) { this.longitude = longitude; }
    public boolean getIsCurrentAddress() { return isCurrentAddress; }
    public void setIsCurrentAddress(boolean isCurrentAddress) { this.isCurrentAddress = isCurrentAddress; }
    public String getCountry_code() { return country_code; }
    public void setCountry_code(String country_code) { this.country_code = country_code; }
    public WeatherEntity getWeatherEntity() { return weatherEntity; }
    public void setWeatherEntity(WeatherEntity weatherEntity) { this.weatherEntity = weatherEntity; }

    /** Saved places are the same place when their ids are. */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        return o instanceof Address && id != null && id.equals(((Address) o).id);
    }

    @Override
    public int hashCode() {
        return id != null ? id.hashCode() : System.identityHashCode(this);
    }
}
