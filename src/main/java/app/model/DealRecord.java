/*
 * Holds the record id, deal id and add time of one deal record. CarDeal, GoodsDeal and HouseDeal
 * each add the nested item.
 */
package app.model;

import java.io.Serializable;

public class DealRecord implements Serializable {
    private int recordId;
    private int dealId;
    private String addTime;

    public void setRecordId(int recordId) {
        this.recordId = recordId;
    }

    public void setAddTime(String addTime) {
        this.addTime = addTime;
    }

    public int getDealId() {
        return dealId;
    }

    public void setDealId(int dealId) {
        this.dealId = dealId;
    }

    /**
     * Prints both ids; for example, recordId 5 and dealId 12 give "【5:12】".
     */
    @Override
    public String toString() {
        return "【" + this.recordId + ":" + this.dealId + "】";
    }
}
