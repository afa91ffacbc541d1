/*
 * Serializable holder for current weather conditions as filled by WeatherParser: a current
 * reading, a temperature pair, icon codes and two sunrise/sunset pairs. Temperatures and icons are
 * ints, while wind, humidity, description and all times are strings kept as sent.
 */
package app.model;

import java.io.Serializable;

public class Weather implements Serializable {

    /**
     * Set from the JSON key idd.
     */
    private int id;
    /**
     * A single current reading, separate from the temperature1/temperature2 pair.
     */
    private int temp; //温度
    private String windDirection; //风向
    private String windStrength; //风力
    private String humidity; //湿度
    private String publishTime; //发布时间
    /**
     * Filled from the keys temperature1 and temperature2; no ordering between the two is enforced
     * here.
     */
    private int temperature1;
    private int temperature2;
    private String weather; //气象描述
    /**
     * Icons are integer codes taken as sent; this class does not map them to images.
     */
    private int img1; //图标1
    private int img2; //图标2
    /**
     * Pair 1 and pair 2 come from the keys with suffix 1 and 2 respectively.
     */
    private String sunrise1; //日出时间
    private String sunset1; //日落时间
    private String sunrise2; //日出时间
    private String sunset2; //日落时间
    private String addTime;

    public int getTemp() {
        return temp;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setWindDirection(String windDirection) {
        this.windDirection = windDirection;
    }

    public String getWindDirection() {
        return windDirection;
    }

    public void setTemp(int tmep) {
        this.temp = tmep;
    }

    public void setWindStrength(String windStrength) {
        this.windStrength = windStrength;
    }

    public String getWindStrength() {
        return windStrength;
    }

    public void setTemperature1(int temperature1) {
        this.temperature1 = temperature1;
    }

    public void setHumidity(String humidity) {
        this.humidity = humidity;
    }

    public String getHumidity() {
        return humidity;
    }

    public void setTemperature2(int temperature2) {
        this.temperature2 = temperature2;
    }

    public void setPublishTime(String publishTime) {
        this.publishTime = publishTime;
    }

    public String getPublishTime() {
        return publishTime;
    }

    public void setImg1(int img1) {
        this.img1 = img1;
    }

    public void setWeather(String weather) {
        this.weather = weather;
    }

    public int getTemperature1() {
        return temperature1;
    }

    public void setImg2(int img2) {
        this.img2 = img2;
    }

    public void setSunrise1(String sunrise1) {
        this.sunrise1 = sunrise1;
    }

    public int getTemperature2() {
        return temperature2;
    }

    public void setSunset1(String sunset1) {
        this.sunset1 = sunset1;
    }

    public String getWeather() {
        return weather;
    }

    public void setSunrise2(String sunrise2) {
        this.sunrise2 = sunrise2;
    }

    public String getSunrise1() {
        return sunrise1;
    }

    public void setSunset2(String sunset2) {
        this.sunset2 = sunset2;
    }

    public String getSunset1() {
        return sunset1;
    }

    public void setAddTime(String addTime) {
        this.addTime = addTime;
    }

    public String getSunrise2() {
        return sunrise2;
    }

    public String getSunset2() {
        return sunset2;
    }

    @Override
    public String toString() {
        // The debug form shows the id and the current temp, e.g. 【7:25】.
        return "【" + id + ":" + temp + "】";
    }
}
