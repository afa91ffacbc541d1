/*
 * Holds a deal record whose nested item is a HouseDealItem parsed from "dealItem".
 */
package app.model;

public class HouseDeal extends DealRecord {
    private HouseDealItem item;

    public HouseDealItem getItem() {
        return item;
    }

    public void setItem(HouseDealItem item) {
        this.item = item;
    }
}
