/*
 * Maps one forecast JSON object onto a DailyWeather, renaming the server's numbered keys to day
 * and night setters; a null object gives null.
 */
package app.model;

import org.json.JSONException;
import org.json.JSONObject;

public class WeatherForecastParser {

    public static DailyWeather parse(JSONObject jsonObject) throws JSONException {
        if (jsonObject == null) return null;
        DailyWeather dailyWeather = new DailyWeather();
        // The id comes from idd, and the city id is taken from the key weatherId.
        dailyWeather.setId(JsonOpt.optInt(jsonObject, "idd"));
        dailyWeather.setCityId(JsonOpt.optInt(jsonObject, "weatherId"));
        dailyWeather.setPosition(JsonOpt.optInt(jsonObject, "position"));
        dailyWeather.setLunar(JsonOpt.optString(jsonObject, "lunar"));
        // The date is read from the key day.
        dailyWeather.setDate(JsonOpt.optString(jsonObject, "day"));
        dailyWeather.setWeek(JsonOpt.optString(jsonObject, "week"));
        // Suffix 1 feeds the day setters and suffix 2 the night setters, for icon, weather text,
        // wind direction and wind strength.
        dailyWeather.setDayIcon(JsonOpt.optInt(jsonObject, "img1"));
        dailyWeather.setNightIcon(JsonOpt.optInt(jsonObject, "img2"));
        dailyWeather.setDayWeather(JsonOpt.optString(jsonObject, "weather1"));
        dailyWeather.setNightWeather(JsonOpt.optString(jsonObject, "weather2"));
        // temp1 goes to the high and temp2 to the low; no check is made that one exceeds the
        // other.
        dailyWeather.setHighTemp(JsonOpt.optInt(jsonObject, "temp1"));
        dailyWeather.setLowTemp(JsonOpt.optInt(jsonObject, "temp2"));
        dailyWeather.setDayWind(JsonOpt.optString(jsonObject, "wind_direction1"));
        dailyWeather.setNightWind(JsonOpt.optString(jsonObject, "wind_direction2"));
        dailyWeather.setWindPower(JsonOpt.optString(jsonObject, "wind_strength1"));
        dailyWeather.setNightWindPower(JsonOpt.optString(jsonObject, "wind_strength2"));
        return dailyWeather;
    }
}
