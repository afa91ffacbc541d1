/*
 * Holds one checkable entry as a serializable bean: a string id, a title and an int checked value,
 * filled in by CheckableItemParser and read back through plain accessors.
 */
package app.model;

import java.io.Serializable;

public class CheckableItem implements Serializable {

    private String id;
    private String title;
    private int checked;

    public CheckableItem() {
    }

    public String getId() {
        return id;
    }

    public void setChecked(int checked) {
        this.checked = checked;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getChecked() {
        return checked;
    }
}
