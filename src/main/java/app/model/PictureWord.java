/*
 * A serializable picture-and-text entry: an id, text content, an image string and the image's
 * height-to-width ratio, filled by PictureWordParser and collected by PictureWordList.
 */
package app.model;

import java.io.Serializable;

public class PictureWord implements Serializable {

    private int wordId;
    private String content;
    private String image;
    /**
     * A display height follows as width times this ratio, so 0.75 at width 400 gives 300.
     */
    private double heightWidthRatio; // y/x

    public String getContent() {
        return content;
    }

    public void setHeightWidthRatio(double heightWidthRatio) {
        this.heightWidthRatio = heightWidthRatio;
    }

    public void setWordId(int wordId) {
        this.wordId = wordId;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public double getHeightWidthRatio() {
        return heightWidthRatio;
    }

    @Override
    public String toString() {
        // Prints only the id, so wordId 42 gives 【42】.
        StringBuilder sb = new StringBuilder();
        sb.append("【");
        sb.append(this.wordId);
        sb.append("】");
        return sb.toString();
    }
}
