/*
 * Holds a deal record together with the CarDealItem that CarDealParser parses from its nested
 * "dealItem" object.
 */
package app.model;

public class CarDeal extends DealRecord {
    private CarDealItem item;

    public CarDealItem getItem() {
        return item;
    }

    public void setItem(CarDealItem item) {
        this.item = item;
    }
}
