/*
 * Adds a house listing's kind, title, price and area to the shared Deal fields;
 * HouseDealItemParser fills them from JSON.
 */
package app.model;

public class HouseDealItem extends Deal {
    private int kind;
    private String title;
    /**
     * Kept as the raw JSON string, unlike CarDealItem's int price, so no arithmetic is done on it
     * here.
     */
    private String price; // 价格
    private int houseArea; // 房屋面积

    public int getKind() {
        return kind;
    }

    public void setKind(int kind) {
        this.kind = kind;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public void setHouseArea(int houseArea) {
        this.houseArea = houseArea;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getPrice() {
        return price;
    }

    public int getHouseArea() {
        return houseArea;
    }

    @Override
    public String toString() {
        return "【" + this.id + "】";
    }
}
