/*
 * Holds a deal record whose nested item is a JobInfo.
 */
package app.model;

public class GoodsDeal extends DealRecord {
    private JobInfo item;

    public JobInfo getItem() {
        return item;
    }

    public void setItem(JobInfo item) {
        this.item = item;
    }
}
