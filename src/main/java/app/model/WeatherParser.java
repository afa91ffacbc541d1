/*
 * Fills a Weather from one JSON object, one key per field, using JsonOpt for every read; a null
 * object gives null.
 */
package app.model;

import org.json.JSONException;
import org.json.JSONObject;

public class WeatherParser {

    public static Weather parse(JSONObject jsonObject) throws JSONException {
        if (jsonObject == null) return null;
        Weather weather = new Weather();
        // The id comes from the key idd.
        weather.setId(JsonOpt.optInt(jsonObject, "idd"));
        weather.setTemp(JsonOpt.optInt(jsonObject, "temp"));
        // Snake_case keys such as wind_direction and publish_time feed the camelCase fields, while
        // keys like temperature1, img1 and sunrise1 match the field names directly.
        weather.setWindDirection(JsonOpt.optString(jsonObject, "wind_direction"));
        weather.setWindStrength(JsonOpt.optString(jsonObject, "wind_strength"));
        weather.setHumidity(JsonOpt.optString(jsonObject, "humidity"));
        weather.setPublishTime(JsonOpt.optString(jsonObject, "publish_time"));
        weather.setTemperature1(JsonOpt.optInt(jsonObject, "temperature1"));
        weather.setTemperature2(JsonOpt.optInt(jsonObject, "temperature2"));
        weather.setWeather(JsonOpt.optString(jsonObject, "weather"));
        weather.setImg1(JsonOpt.optInt(jsonObject, "img1"));
        weather.setImg2(JsonOpt.optInt(jsonObject, "img2"));
        weather.setSunrise1(JsonOpt.optString(jsonObject, "sunrise1"));
        weather.setSunset1(JsonOpt.optString(jsonObject, "sunset1"));
        weather.setSunrise2(JsonOpt.optString(jsonObject, "sunrise2"));
        weather.setSunset2(JsonOpt.optString(jsonObject, "sunset2"));
        weather.setAddTime(JsonOpt.optString(jsonObject, "addTime"));
        return weather;
    }
}
