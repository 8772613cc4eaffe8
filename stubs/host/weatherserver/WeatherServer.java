// Stands in for the weather server that the weather SDK asks: forecast, place search and reverse geocoding, answered from the place files (*.json) of a folder.
package weatherserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * One file per place: {addressName, country_code, latitude, longitude, timezone, offset, currently, hourly, daily},
 * keys named after the SDK model getters (times in s, °F, mph, hPa). With "shiftToToday": true its times move by whole
 * days (same local clock time) so that its first day is today.
 * GET /forecast?lat=&lon= (or ?place=text) [&time=day start in s: only that day's hours, isHourlyByTime true]
 * GET /search?q=text -> {results: [{formatted_address, geometry: {location: {lat, lng}}}]}
 * GET /reverse?lat=&lon= -> {addressName, country_code, latitude, longitude, timezone} of the nearest place
 */
public class WeatherServer {
    private final List<JSONObject> places = new ArrayList<>();
    private final HttpServer server;

    private WeatherServer(File folder, int port) throws IOException, JSONException {
        File[] files = folder.listFiles((dir, name) -> name.endsWith(".json"));
        if (files == null) throw new IOException("no folder " + folder);
        for (File file : files) {
            places.add(new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)));
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
    }

    /** Serves the place files of folder on 127.0.0.1:port (0: a free port). */
    public static WeatherServer start(File folder, int port) throws IOException, JSONException {
        WeatherServer weatherServer = new WeatherServer(folder, port);
        weatherServer.server.start();
        return weatherServer;
    }

    /** The base URL, to be set as the system property weather.server. */
    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        String body;
        try {
            Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
            switch (exchange.getRequestURI().getPath()) {
                case "/forecast":
                    JSONObject place = query.containsKey("place") ? named(query.get("place")) : nearest(query);
                    body = place == null ? null : forecast(place, query.get("time")).toString();
                    break;
                case "/search":
                    body = search(query.getOrDefault("q", "")).toString();
                    break;
                case "/reverse":
                    body = nearest(query) == null ? null : reverse(nearest(query)).toString();
                    break;
                default:
                    body = null;
            }
            if (body == null) {
                status = 404;
                body = "{\"error\":\"not found\"}";
            }
        } catch (Exception e) {
            status = 400;
            body = "{\"error\":" + JSONObject.quote(String.valueOf(e)) + "}";
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private JSONObject forecast(JSONObject place, String time) throws JSONException {
        JSONObject reply = new JSONObject(place.toString());
        for (String key : new String[]{"addressName", "country_code", "shiftToToday"}) reply.remove(key);
        if (place.optBoolean("shiftToToday")) {
            long firstDay = place.getJSONObject("daily").getJSONArray("data").getJSONObject(0).getLong("time");
            ZoneId zone = ZoneId.of(place.getString("timezone"));
            LocalDate from = Instant.ofEpochSecond(firstDay).atZone(zone).toLocalDate();
            shift(reply, ChronoUnit.DAYS.between(from, LocalDate.now(zone)), zone);
            reply.put("offset", zone.getRules().getOffset(Instant.now()).getTotalSeconds() / 3600.0);
        }
        if (time != null) {
            long start = Long.parseLong(time);
            JSONArray hours = reply.getJSONObject("hourly").getJSONArray("data");
            JSONArray day = new JSONArray();
            for (int i = 0; i < hours.length(); i++) {
                long t = hours.getJSONObject(i).getLong("time");
                if (t >= start && t < start + 86400) day.put(hours.getJSONObject(i));
            }
            reply.getJSONObject("hourly").put("data", day);
            reply.put("isHourlyByTime", true);
        }
        return reply;
    }

    /** Moves every "time" / "...Time" value by days, keeping its local clock time. */
    private static void shift(Object json, long days, ZoneId zone) throws JSONException {
        if (json instanceof JSONArray) {
            for (int i = 0; i < ((JSONArray) json).length(); i++) shift(((JSONArray) json).get(i), days, zone);
        } else if (json instanceof JSONObject) {
            JSONObject object = (JSONObject) json;
            for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                String key = keys.next();
                if (key.equals("time") || key.endsWith("Time")) {
                    object.put(key, Instant.ofEpochSecond(object.getLong(key)).atZone(zone).plusDays(days).toEpochSecond());
                } else {
                    shift(object.get(key), days, zone);
                }
            }
        }
    }

    private JSONObject search(String text) throws JSONException {
        JSONArray results = new JSONArray();
        String wanted = text.trim().toLowerCase(Locale.ROOT);
        for (JSONObject place : places) {
            if (wanted.isEmpty() || !place.getString("addressName").toLowerCase(Locale.ROOT).contains(wanted)) continue;
            JSONObject location = new JSONObject().put("lat", place.getDouble("latitude")).put("lng", place.getDouble("longitude"));
            results.put(new JSONObject().put("formatted_address", place.getString("addressName"))
                    .put("geometry", new JSONObject().put("location", location)));
        }
        return new JSONObject().put("results", results);
    }

    private static JSONObject reverse(JSONObject place) throws JSONException {
        JSONObject reply = new JSONObject();
        for (String key : new String[]{"addressName", "country_code", "latitude", "longitude", "timezone"}) reply.put(key, place.get(key));
        return reply;
    }

    private JSONObject named(String text) throws JSONException {
        for (JSONObject place : places) {
            if (place.getString("addressName").toLowerCase(Locale.ROOT).contains(text.trim().toLowerCase(Locale.ROOT))) return place;
        }
        return null;
    }

    private JSONObject nearest(Map<String, String> query) throws JSONException {
        double lat = Double.parseDouble(query.get("lat"));
        double lon = Double.parseDouble(query.get("lon"));
        JSONObject best = null;
        double bestDistance = Double.MAX_VALUE;
        for (JSONObject place : places) {
            double distance = distance(lat, lon, place.getDouble("latitude"), place.getDouble("longitude"));
            if (distance < bestDistance) {
                bestDistance = distance;
                best = place;
            }
        }
        return best;
    }

    /** Great-circle distance in radians. */
    private static double distance(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
        return 2 * Math.asin(Math.min(1, Math.sqrt(a)));
    }

    private static Map<String, String> query(String raw) throws IOException {
        Map<String, String> query = new HashMap<>();
        if (raw == null) return query;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) query.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return query;
    }

    /** java weatherserver.WeatherServer FOLDER [PORT]: serves until stopped. */
    public static void main(String[] args) throws Exception {
        WeatherServer weatherServer = start(new File(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 8080);
        System.out.println("weather.server=" + weatherServer.getUrl());
    }
}
