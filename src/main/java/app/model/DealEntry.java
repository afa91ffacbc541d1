/*
 * A DealRecord that also carries the DealCategory it refers to; dealItem stays null when the JSON
 * had none.
 */
package app.model;

/**
 *  Entry
 *
 */
public class DealEntry extends DealRecord  {
    private DealCategory dealItem;
    public DealEntry(){
    }

    public DealCategory getDealItem(){
        return  dealItem;
    }

    public void setDealItem(DealCategory dealItem) {
        this.dealItem = dealItem;
    }


}
