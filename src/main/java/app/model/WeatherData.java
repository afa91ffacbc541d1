/*
 * Holds the current weather, a daily forecast list, and per-day temperature and icon series. A
 * lazily created shared instance first loads them from a file cache. refresh() fetches JSON with a
 * GET to "weather/weatherApi". parseWeather then replaces the fields, saves the object on a
 * background thread and broadcasts "kBroadcast_WeatherRefresh" for listeners.
 */
package app.model;

import android.content.Intent;
import android.os.Bundle;

import app.util.FileStore;
import app.util.PathUtil;

import com.lanlaren.huairen.WCApplication;
import com.lanlaren.huairen.net.utils.HttpUtils;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeoutException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WeatherData implements Serializable {

    private Weather current;
    private List<DailyWeather> forecasts;

    private Date updateTime;
    /**
     * Holds the highest of every forecast day's high and low; it is 0 when the forecast list is
     * empty.
     */
    private int maxTemp;
    private int minTemp;
    /**
     * Runs parallel to forecasts: index i holds day i's high, in the same way as minTemps,
     * dayIcons and nightIcons.
     */
    private List<Integer> maxTemps;
    private List<Integer> minTemps;
    private List<Integer> dayIcons;
    private List<Integer> nightIcons;

    /**
     * Created on the first getInstance call; getInstance never replaces it once set.
     */
    private static WeatherData instance;

    /**
     * Leaves every field null or zero and does not touch the cache.
     */
    public WeatherData() {
    }

    public WeatherData(boolean loadCache) {
        if (loadCache) {
            WeatherData org = loadCache();
            // A cache missing its update time, current weather or forecasts is ignored as a whole,
            // leaving this object empty.
            if (org != null
                    && org.getUpdateTime() != null
                    && org.getCurrent() != null
                    && org.getForecasts() != null) {
                setUpdateTime(org.getUpdateTime());
                setCurrent(org.getCurrent());
                setForecasts(org.getForecasts());
                setMaxTemp(org.getMaxTemp());
                setMinTemp(org.getMinTemp());
                setMaxTemps(org.getMaxTemps());
                setMinTemps(org.getMinTemps());
                setDayIcons(org.getDayIcons());
                setNightIcons(org.getNightIcons());
            }
        }
    }

    private static void saveCache(WeatherData org) {
        if (org != null) {
            // Runs the saver on a new thread, so parseWeather goes on to the broadcast without
            // waiting for it.
            Thread thread = new Thread(new WeatherDataSaver(org));
            thread.start();
        }
    }

    private static WeatherData loadCache() {
        WeatherData data = null;

        try {
            // Any failure loading or casting the cached object yields null, which the constructor
            // treats as having no cache.
            data = (WeatherData) FileStore.loadObject(cacheKey());
        } catch (final Exception e) {
        }

        return data;
    }

    static String cacheKey() {
        return PathUtil.getPath("wc_gweather", PathUtil.TYPE_GET_FILE_FROM_SYSTEM, true);
    }

    /**
     * Synchronized so that two threads racing on the first call cannot each load the cache and
     * create separate instances.
     */
    public static synchronized WeatherData getInstance() {
        if (WeatherData.instance == null) {
            WeatherData.instance = new WeatherData(true);
        }

        return WeatherData.instance;
    }

    public Date getUpdateTime() {
        return updateTime;
    }

    public void setMaxTemp(int maxTemp) {
        this.maxTemp = maxTemp;
    }

    public void setCurrent(Weather current) {
        this.current = current;
    }

    public void setUpdateTime(Date updateTime) {
        this.updateTime = updateTime;
    }

    public void setForecasts(List<DailyWeather> forecasts) {
        this.forecasts = forecasts;
    }

    public Weather getCurrent() {
        return current;
    }

    public void setMinTemp(int minTemp) {
        this.minTemp = minTemp;
    }

    public void setMaxTemps(List<Integer> maxTemps) {
        this.maxTemps = maxTemps;
    }

    public List<DailyWeather> getForecasts() {
        return forecasts;
    }

    public void setMinTemps(List<Integer> minTemps) {
        this.minTemps = minTemps;
    }

    public int getMaxTemp() {
        return maxTemp;
    }

    public void setDayIcons(List<Integer> dayIcons) {
        this.dayIcons = dayIcons;
    }

    public int getMinTemp() {
        return minTemp;
    }

    public void setNightIcons(List<Integer> nightIcons) {
        this.nightIcons = nightIcons;
    }

    public List<Integer> getMaxTemps() {
        return maxTemps;
    }

    private String fetchWeatherJson() {
        // Keeps this initial value when the request throws an IOException or TimeoutException; the
        // error itself is dropped.
        String jsonStr = "";

        Bundle params = new Bundle();

        try {
            jsonStr = HttpUtils.doGet("weather/weatherApi", params);
        } catch (IOException | TimeoutException e) {
        }

        return jsonStr;
    }

    public List<Integer> getMinTemps() {
        return minTemps;
    }

    public List<Integer> getDayIcons() {
        return dayIcons;
    }

    public List<Integer> getNightIcons() {
        return nightIcons;
    }

    private int parseWeather(String jsonStr) {
        if (jsonStr == null) {
            return -1;
        }

        JSONObject json;
        try {
            json = new JSONObject(jsonStr);

            // Returns -1 for a non-zero "state" or a missing "data". A missing "weather" or
            // "future" throws and also returns -1 through the catch, after current may already
            // have been replaced.
            if (json == null || json.getInt("state") != 0 || json.isNull("data")) {
                return -1;
            }

            JSONObject data = json.getJSONObject("data");

            JSONObject weatherJson = data.getJSONObject("weather");
            Weather weather = WeatherParser.parse(weatherJson);
            setCurrent(weather);

            JSONArray array = data.getJSONArray("future");
            int count = array.length();

            // Clears the old list in place before replacing it, which empties it for any caller
            // still holding it from getForecasts.
            if (forecasts != null && forecasts.size() > 0) {
                forecasts.clear();
            }

            forecasts = new ArrayList<>(count);
            maxTemps = new ArrayList<>(count);
            minTemps = new ArrayList<>(count);
            dayIcons = new ArrayList<>(count);
            nightIcons = new ArrayList<>(count);
            maxTemp = 0;
            minTemp = 0;

            for (int i = 0; i < count; i++) {
                json = array.getJSONObject(i);
                DailyWeather forecast = WeatherForecastParser.parse(json);
                forecasts.add(forecast);

                maxTemps.add(forecast.getHighTemp());
                minTemps.add(forecast.getLowTemp());
                dayIcons.add(forecast.getDayIcon());
                nightIcons.add(forecast.getNightIcon());

                // Seeds both bounds with day 0's high so the min and max calls compare real
                // values. For example, days (30,20) and (28,18) give maxTemp 30 and minTemp 18.
                if (i == 0) {
                    maxTemp = minTemp = forecast.getHighTemp();
                }
                maxTemp = Math.max(maxTemp, forecast.getHighTemp());
                maxTemp = Math.max(maxTemp, forecast.getLowTemp());
                minTemp = Math.min(minTemp, forecast.getHighTemp());
                minTemp = Math.min(minTemp, forecast.getLowTemp());
            }

            setUpdateTime(new Date());

            // Reached only after every day has parsed, so a failed parse never saves or
            // broadcasts.
            saveCache(this);

            Intent intent = new Intent();
            intent.setAction("kBroadcast_WeatherRefresh");
            WCApplication.getInstance().sendBroadcast(intent);

            return 1;
        } catch (final JSONException e) {
            return -1;
        }
    }

    /**
     * Returns 1 after a successful update and broadcast, and -1 otherwise. The network request
     * runs on the calling thread.
     */
    public int refresh() {
        String json = fetchWeatherJson();

        return parseWeather(json);
    }
}
