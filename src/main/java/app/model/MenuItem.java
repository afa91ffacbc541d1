/*
 * Plain serializable holder for one banner or menu cell. HomeConfig fills it from JSON and writes
 * it inside its own saved file, so changing these fields can make an older saved file unreadable,
 * after which the configuration starts empty.
 */
package app.model;

import java.io.Serializable;

/**
 * A home banner or menu cell from HomeConfig. typeId says what a tap opens (1 contact us, 2 shop,
 * 3 shop item, 4 promotion, 6 picture-word page, 7 web page, 8 and 9 welfare kinds), and kind is
 * the id of that target, or the category id for menu cells.
 */
public class MenuItem implements Serializable {

    private int typeId;
    private int kind;
    /**
     * null when the JSON lacked the key, since JsonOpt returns null for missing strings.
     */
    private String title;
    private String imageUrl;
    private String webUrl;

    public int getTypeId() {
        return typeId;
    }

    public void setTypeId(int typeId) {
        this.typeId = typeId;
    }

    public int getKind() {
        return kind;
    }

    public void setKind(int kind) {
        this.kind = kind;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getWebUrl() {
        return webUrl;
    }

    public void setWebUrl(String webUrl) {
        this.webUrl = webUrl;
    }
}
