/*
 * A serializable record of three strings, a code, a label and a value, stored as map values by
 * ClubCache and UserCache and so written to file with them.
 */
package app.model;

import java.io.Serializable;

public class CacheItem implements Serializable {

    private String code;
    private String label;
    private String value;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

}
