/*
 * A serializable day of weather for one city: date and weekday text, day and night conditions,
 * high and low temperatures, wind fields, humidity, PM2.5, sunrise, lunar date, list position, a
 * status code and icon codes for day and night. It is a plain holder with a setter for every
 * field, while getters exist only for the temperatures, the conditions, wind direction, humidity,
 * PM2.5 and the two icons. toString shows only the record id and city id.
 */
package app.model;

import java.io.Serializable;

 /*
 * 天气
 */
public class DailyWeather implements Serializable {
    /**
     * id and cityId are the only fields that toString prints.
     */
    private int id;
    private int cityId;
    private String date;
    private String week;
    private String dayWeather;
    private String nightWeather;
    /**
     * Temperatures are whole numbers, stored exactly as set with no unit conversion or ordering
     * check between high and low.
     */
    private int highTemp;
    private int lowTemp;
    /**
     * windDirection has no night counterpart, while wind power is split into windPower and
     * nightWindPower and wind text into dayWind and nightWind.
     */
    private String windDirection;
    private String windPower;
    private String dayWind;
    private String nightWind;
    private int humidity;
    /**
     * Stored as an int with no range check; the getter returns whatever was last set.
     */
    private int pm25;
    /**
     * Status and position are plain ints set from outside; nothing in this class interprets them.
     */
    private int status;
    private String sunrise;
    private int position;
    private String lunar;
    /**
     * Icon codes of the day and the night weather.
     */
    private int dayIcon;
    private int nightIcon;
    private String nightWindPower;

    public int getHighTemp() {
        return highTemp;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public int getLowTemp() {
        return lowTemp;
    }

    public void setCityId(int cityId) {
        this.cityId = cityId;
    }

    public void setWeek(String week) {
        this.week = week;
    }

    public String getNightWeather() {
        return nightWeather;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setDayWeather(String dayWeather) {
        this.dayWeather = dayWeather;
    }

    public String getWindDirection() {
        return windDirection;
    }

    public void setHighTemp(int highTemp) {
        this.highTemp = highTemp;
    }

    public void setNightWeather(String nightWeather) {
        this.nightWeather = nightWeather;
    }

    public int getHumidity() {
        return humidity;
    }

    public void setLowTemp(int lowTemp) {
        this.lowTemp = lowTemp;
    }

    public void setWindDirection(String windDirection) {
        this.windDirection = windDirection;
    }

    public int getPm25() {
        return pm25;
    }

    public void setHumidity(int humidity) {
        this.humidity = humidity;
    }

    public void setWindPower(String windPower) {
        this.windPower = windPower;
    }

    public void setPm25(int pm25) {
        this.pm25 = pm25;
    }

    public void setDayWind(String dayWind) {
        this.dayWind = dayWind;
    }

    public void setNightWind(String nightWind) {
        this.nightWind = nightWind;
    }

    public void setSunrise(String sunrise) {
        this.sunrise = sunrise;
    }

    public String getDayWeather() {
        return dayWeather;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setLunar(String lunar) {
        this.lunar = lunar;
    }

    public int getDayIcon() {
        return dayIcon;
    }

    public void setDayIcon(int dayIcon) {
        this.dayIcon = dayIcon;
    }

    public int getNightIcon() {
        return nightIcon;
    }

    public void setNightIcon(int nightIcon) {
        this.nightIcon = nightIcon;
    }

    public void setNightWindPower(String nightWindPower) {
        this.nightWindPower = nightWindPower;
    }

    @Override
    public String toString() {
        // Record 7 for city 101 prints 【7:101】; none of the weather values appear.
        StringBuilder sb = new StringBuilder();
        sb.append("【");
        sb.append(this.id);
        sb.append(":");
        sb.append(this.cityId);
        sb.append("】");
        return sb.toString();
    }
}
