// Stands in for the weather SDK's HTTP client: asks the weather server (system property weather.server) and maps its JSON onto the models.
package com.maryuvarova.weathersdk.network;

import android.os.Handler;
import android.os.Looper;

import com.maryuvarova.weathersdk.events.AutoStartAction;
import com.maryuvarova.weathersdk.events.AutoStartEvent;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class WeatherApi {
    /** Network work runs here, never on the main thread. */
    public static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(r -> {
        Thread thread = new Thread(r, "weathersdk");
        thread.setDaemon(true);
        return thread;
    });

    private WeatherApi() {
    }

    public static String baseUrl() {
        return System.getProperty("weather.server", "http://127.0.0.1:8080");
    }

    /** GET baseUrl + path with the given name/value query pairs; any reply but 200 with a JSON object fails. */
    public static JSONObject get(String path, Object... params) throws IOException, JSONException {
        StringBuilder url = new StringBuilder(baseUrl()).append(path);
        for (int i = 0; i < params.length; i += 2) {
            url.append(i == 0 ? '?' : '&').append(params[i]).append('=')
                    .append(URLEncoder.encode(String.valueOf(params[i + 1]), "UTF-8"));
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(url.toString()).openConnection();
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(15000);
        try {
            int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + code + " from " + url);
            }
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
                return new JSONObject(out.toString("UTF-8"));
            }
        } finally {
            connection.disconnect();
        }
    }

    public static void onMain(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    public static void post(AutoStartAction action, long addressId) {
        AutoStartEvent event = new AutoStartEvent(action);
        event.addressId = addressId;
        EventBus.getDefault().post(event);
    }

    /** Fills a new model from a JSON object whose keys are the model's field names (= its getter names). */
    public static <T> T fromJson(JSONObject json, Class<T> type) throws JSONException {
        try {
            Constructor<T> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            T model = constructor.newInstance();
            for (Field field : type.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()) || json.isNull(field.getName())) continue;
                field.setAccessible(true);
                field.set(model, read(json.get(field.getName()), field.getType(), field.getGenericType()));
            }
            return model;
        } catch (ReflectiveOperationException e) {
            throw new JSONException("cannot make " + type.getSimpleName() + ": " + e);
        }
    }

    private static Object read(Object value, Class<?> type, Type generic) throws JSONException {
        if (type == double.class || type == Double.class) return ((Number) value).doubleValue();
        if (type == long.class || type == Long.class) return ((Number) value).longValue();
        if (type == int.class || type == Integer.class) return ((Number) value).intValue();
        if (type == boolean.class || type == Boolean.class) return (Boolean) value;
        if (type == String.class) return String.valueOf(value);
        if (type == List.class) {
            Class<?> item = (Class<?>) ((ParameterizedType) generic).getActualTypeArguments()[0];
            JSONArray array = (JSONArray) value;
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) list.add(read(array.get(i), item, item));
            return list;
        }
        return fromJson((JSONObject) value, type);
    }

    /** The reverse of fromJson; null fields are left out. */
    public static JSONObject toJson(Object model) throws JSONException {
        JSONObject json = new JSONObject();
        try {
            for (Field field : model.getClass().getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers())) continue;
                field.setAccessible(true);
                Object value = field.get(model);
                if (value != null) json.put(field.getName(), write(value));
            }
        } catch (IllegalAccessException e) {
            throw new JSONException(e.toString());
        }
        return json;
    }

    private static Object write(Object value) throws JSONException {
        if (value instanceof Number || value instanceof Boolean || value instanceof String) return value;
        if (value instanceof List) {
            JSONArray array = new JSONArray();
            for (Object item : (List<?>) value) array.put(write(item));
            return array;
        }
        return toJson(value);
    }
}
