/*
 * Serializable tree node for a named place with latitude, longitude, its own id and its parent's
 * id, where children holds nested nodes of the same type.
 */
package app.model;

import java.io.Serializable;
import java.util.List;

public class Area implements Serializable {
    private List<Area> children;
    private double latitude;
    private double longitude;
    private String name;
    private int id;
    private int parentId;

    public int getId() {
        return this.id;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setChildren(List<Area> children) {
        this.children = children;
    }

    public String getName() {
        return this.name;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setParentId(int parentId) {
        this.parentId = parentId;
    }

    public List<Area> getChildren() {
        return this.children;
    }

    /**
     * Shows only id and name, e.g. id 5 and name "North" print as 【5:North】.
     */
    public String toString() {
        return "【" + this.id + ":" + this.name + "】";
    }
}
