// Stands in for the weather SDK's place store: saved places and their forecasts in an SQLite database on the device.
package com.maryuvarova.weathersdk.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.maryuvarova.weathersdk.events.AutoStartAction;
import com.maryuvarova.weathersdk.models.Address;
import com.maryuvarova.weathersdk.models.weather.WeatherEntity;
import com.maryuvarova.weathersdk.network.WeatherApi;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class AddressRepository extends SQLiteOpenHelper {
    private static final String PLACES = "SELECT a.id, a.addressName, a.latitude, a.longitude, a.isCurrentAddress, a.country_code, w.json, w.updated"
            + " FROM address a LEFT JOIN weather w ON w.addressId = a.id AND w.dayTime = 0";

    public AddressRepository(Context context) {
        super(context, "weathersdk.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS address (id INTEGER PRIMARY KEY AUTOINCREMENT, addressName TEXT,"
                + " latitude REAL, longitude REAL, isCurrentAddress INTEGER, country_code TEXT)");
        // dayTime 0: the place's forecast; else the hours of the day starting then (s)
        db.execSQL("CREATE TABLE IF NOT EXISTS weather (addressId INTEGER, dayTime INTEGER, json TEXT, updated INTEGER,"
                + " PRIMARY KEY (addressId, dayTime))");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /** All places, the current-location place first, then in the order they were added. */
    public synchronized List<Address> getAddresses() {
        return query(PLACES + " ORDER BY a.isCurrentAddress DESC, a.id");
    }

    /** The places the user added (without the current-location place). */
    public synchronized List<Address> getSavedAddresses() {
        return query(PLACES + " WHERE a.isCurrentAddress = 0 ORDER BY a.id");
    }

    public synchronized Address getAddress(long id) {
        List<Address> list = query(PLACES + " WHERE a.id = ?", String.valueOf(id));
        return list.isEmpty() ? null : list.get(0);
    }

    /** The current-location place, or null while current location is off. */
    public synchronized Address getCurrentAddress() {
        List<Address> list = query(PLACES + " WHERE a.isCurrentAddress = 1");
        return list.isEmpty() ? null : list.get(0);
    }

    public WeatherEntity getWeatherEntity(long addressId) {
        return getWeatherEntity(addressId, 0);
    }

    /** The forecast of a place, or with dayTimeSec the hours of that day loaded by ForecastLoader; null if none. */
    public synchronized WeatherEntity getWeatherEntity(long addressId, long dayTimeSec) {
        try (Cursor c = getReadableDatabase().rawQuery("SELECT json, updated FROM weather WHERE addressId = ? AND dayTime = ?",
                new String[]{String.valueOf(addressId), String.valueOf(dayTimeSec)})) {
            return c.moveToFirst() ? weather(c.getString(0), c.getLong(1)) : null;
        }
    }

    /** Saves a new place (its id set on it) and tells the app. */
    public void addAddress(Address address) {
        synchronized (this) {
            address.setId(getWritableDatabase().insert("address", null, values(address)));
        }
        WeatherApi.post(AutoStartAction.ADDRESS_LIST_CHANGED, address.getId());
    }

    public void removeAddress(Address address) {
        synchronized (this) {
            delete(address.getId());
        }
        WeatherApi.post(AutoStartAction.DELETE_ADDRESS, address.getId());
    }

    /** Adds the current-location place (not yet located: 0,0) unless there is one. */
    public void enableCurrentLocation() {
        Address current = getCurrentAddress();
        if (current == null) {
            current = new Address();
            current.setAddressName("");
            current.setIsCurrentAddress(true);
            synchronized (this) {
                current.setId(getWritableDatabase().insert("address", null, values(current)));
            }
        }
        WeatherApi.post(AutoStartAction.ACTIVE_CURRENT_LOCATION, current.getId());
    }

    public void disableCurrentLocation() {
        Address current = getCurrentAddress();
        if (current == null) return;
        synchronized (this) {
            delete(current.getId());
        }
        WeatherApi.post(AutoStartAction.DISABLE_CURRENT_LOCATION, current.getId());
    }

    /** Tells the app's lists about the saved places, if there are any. */
    public void loadAddresses() {
        List<Address> addresses = getAddresses();
        if (!addresses.isEmpty()) WeatherApi.post(AutoStartAction.ADDRESS_LIST_CHANGED, addresses.get(0).getId());
    }

    /** Stores the located device place as the current-location place; returns its id. */
    public synchronized long saveCurrentAddress(Address place) {
        place.setIsCurrentAddress(true);
        Address current = getCurrentAddress();
        if (current == null) return getWritableDatabase().insert("address", null, values(place));
        getWritableDatabase().update("address", values(place), "id = ?", new String[]{String.valueOf(current.getId())});
        return current.getId();
    }

    public synchronized void saveCountryCode(long addressId, String countryCode) {
        ContentValues values = new ContentValues();
        values.put("country_code", countryCode);
        getWritableDatabase().update("address", values, "id = ?", new String[]{String.valueOf(addressId)});
    }

    /** Stores a forecast reply for a saved place; false if there is no such place. */
    public synchronized boolean saveWeather(long addressId, long dayTimeSec, String json) {
        if (getAddress(addressId) == null) return false;
        ContentValues values = new ContentValues();
        values.put("addressId", addressId);
        values.put("dayTime", dayTimeSec);
        values.put("json", json);
        values.put("updated", System.currentTimeMillis());
        getWritableDatabase().insertWithOnConflict("weather", null, values, SQLiteDatabase.CONFLICT_REPLACE);
        return true;
    }

    private void delete(long id) {
        SQLiteDatabase db = getWritableDatabase();
        db.delete("address", "id = ?", new String[]{String.valueOf(id)});
        db.delete("weather", "addressId = ?", new String[]{String.valueOf(id)});
    }

    private static ContentValues values(Address address) {
        ContentValues values = new ContentValues();
        values.put("addressName", address.getAddressName());
        values.put("latitude", address.getLatitude());
        values.put("longitude", address.getLongitude());
        values.put("isCurrentAddress", address.getIsCurrentAddress() ? 1 : 0);
        values.put("country_code", address.getCountry_code());
        return values;
    }

    private List<Address> query(String sql, String... args) {
        List<Address> list = new ArrayList<>();
        try (Cursor c = getReadableDatabase().rawQuery(sql, args)) {
            while (c.moveToNext()) {
                Address address = new Address();
                address.setId(c.getLong(0));
                address.setAddressName(c.getString(1));
                address.setLatitude(c.getDouble(2));
                address.setLongitude(c.getDouble(3));
                address.setIsCurrentAddress(c.getInt(4) == 1);
                address.setCountry_code(c.getString(5));
                if (!c.isNull(6)) address.setWeatherEntity(weather(c.getString(6), c.getLong(7)));
                list.add(address);
            }
        }
        return list;
    }

    private static WeatherEntity weather(String json, long updated) {
        try {
            WeatherEntity entity = WeatherApi.fromJson(new JSONObject(json), WeatherEntity.class);
            entity.setUpdated(updated);
            return entity;
        } catch (JSONException e) {
            return null;
        }
    }
}
