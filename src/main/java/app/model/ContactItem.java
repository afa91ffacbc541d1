/*
 * Holds one contact entry with a kind, a name and a phone number. ContactItemParser fills it, and
 * ContactUs keeps a list of these.
 */
package app.model;

import java.io.Serializable;

public class ContactItem implements Serializable {
    private int kind;
    private String name;
    private String phone;

    public int getKind() {
        return kind;
    }

    public void setKind(int kind) {
        this.kind = kind;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getPhone() {
        return phone;
    }

    /**
     * Prints only the name in 【】 brackets.
     */
    @Override
    public String toString() {
        return "【" + this.name + "】";
    }
}
