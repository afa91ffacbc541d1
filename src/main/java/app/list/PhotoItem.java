/*
 * Holds a picked photo's local path along with the name and path it received on upload. It is
 * Serializable, so all three strings go through Java serialization together.
 */
package app.list;

import java.io.Serializable;

/**
 * A photo picked for a new post: the local path it is shown from, plus the file name and full path
 * the server gave back when it was uploaded.
 */
public class PhotoItem implements Serializable {
    /**
     * All three fields are set once in the constructor, and there are no setters.
     */
    private String path;
    private String fileName;
    private String fullPath;

    public PhotoItem(String path, String fileName, String fullPath) {
        this.path = path;
        this.fileName = fileName;
        this.fullPath = fullPath;
    }

    public String getPath() {
        return path;
    }

    public String getFileName() {
        return fileName;
    }

    public String getFullPath() {
        return fullPath;
    }
}
