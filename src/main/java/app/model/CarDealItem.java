/*
 * Adds a car ride's seats, price, car model, start time, and start and end places with coordinates
 * to the shared Deal fields. CarDealItemParser fills every field from JSON, and the accessors only
 * store and return values without checking them.
 */
package app.model;

public class CarDealItem extends Deal {
    /**
     * Read from the JSON key "kind". It has a setter but no getter in this class.
     */
    protected int kind;
    protected int seatNum;          // 乘坐人数
    /**
     * Stored apart from seatNum with no check tying the two, so nothing here keeps it at or below
     * seatNum.
     */
    protected int remainingSeatNum; // 剩余可乘坐人数
    protected int price;            // 价格
    protected String carModel;      // 汽车型号
    protected String startTimeMessage;    // 出发时间
    protected String startPlace;    // 出发地点
    protected double startLatitude; // 出发纬度
    protected double startLongitude;// 出发经度
    protected String endPlace;      // 目的地点
    protected double endLatitude;   // 目的纬度
    protected double endLongitude;  // 目的经度
    /**
     * Kept apart from startTimeMessage; the two strings come from separate JSON keys, "startTime"
     * and "startTimeMessage".
     */
    protected String startTime;

    public int getSeatNum() {
        return seatNum;
    }

    public void setStartLatitude(double startLatitude) {
        this.startLatitude = startLatitude;
    }

    public void setKind(int kind) {
        this.kind = kind;
    }

    public void setCarModel(String carModel) {
        this.carModel = carModel;
    }

    public int getRemainingSeatNum() {
        return remainingSeatNum;
    }

    public void setStartLongitude(double startLongitude) {
        this.startLongitude = startLongitude;
    }

    public void setSeatNum(int seatNum) {
        this.seatNum = seatNum;
    }

    public void setStartTimeMessage(String startTimeMessage) {
        this.startTimeMessage = startTimeMessage;
    }

    public int getPrice() {
        return price;
    }

    public void setEndLatitude(double endLatitude) {
        this.endLatitude = endLatitude;
    }

    public void setRemainingSeatNum(int remainingSeatNum) {
        this.remainingSeatNum = remainingSeatNum;
    }

    public void setStartPlace(String startPlace) {
        this.startPlace = startPlace;
    }

    public String getCarModel() {
        return carModel;
    }

    public void setEndLongitude(double endLongitude) {
        this.endLongitude = endLongitude;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public void setEndPlace(String endPlace) {
        this.endPlace = endPlace;
    }

    public String getStartTimeMessage() {
        return startTimeMessage;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getStartPlace() {
        return startPlace;
    }

    public double getStartLatitude() {
        return startLatitude;
    }


    public double getStartLongitude() {
        return startLongitude;
    }

    public String getEndPlace() {
        return endPlace;
    }

    public double getEndLatitude() {
        return endLatitude;
    }

    public double getEndLongitude() {
        return endLongitude;
    }

    public String getStartTime() {
        return startTime;
    }

    /**
     * Prints only the inherited Deal id in 【】 brackets; for example, id 42 gives "【42】".
     */
    @Override
    public String toString() {
        return "【" + this.id + "】";
    }
}
