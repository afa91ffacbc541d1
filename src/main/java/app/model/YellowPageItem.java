/*
 * Links an item record to a YellowPage by yellowPageId and, when the server embeds it, by the
 * parsed YellowPage object itself.
 */
package app.model;

import java.io.Serializable;

public class YellowPageItem implements Serializable {

    private int id;
    private int yellowPageId;
    /**
     * Null when the JSON lacked it; otherwise YellowPageItemParser has set its favorited to 1.
     */
    private YellowPage yellowPage;
    private String addTime;

    public int getYellowPageId() {
        return yellowPageId;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setYellowPage(YellowPage yellowPage) {
        this.yellowPage = yellowPage;
    }

    public void setAddTime(String addTime) {
        this.addTime = addTime;
    }

    public YellowPage getYellowPage() {
        return yellowPage;
    }

    public void setYellowPageId(int yellowPageId) {
        this.yellowPageId = yellowPageId;
    }

    @Override
    public String toString() {
        return "【" + id + ":" + yellowPageId + "】";
    }
}
