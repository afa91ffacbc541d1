/*
 * One node of a category tree: its id, its parent's id, a position, a title and its child nodes,
 * which are CategoryNode objects themselves.
 */
package app.model;

import java.io.Serializable;
import java.util.List;

/**
 *  Category
 *
 *
 */
public class CategoryNode implements Serializable {
    private int id;
    private int parentId;
    private int position;
    private String title;
    /**
     * CategoryCache.parseCategory always sets this to a list, empty for a leaf.
     */
    private List<CategoryNode> children;

    public CategoryNode() {
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setChildren(List<CategoryNode> children) {
        this.children = children;
    }

    public void setParentId(int parentId) {
        this.parentId = parentId;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    @Override
    public String toString() {
        // Prints the id and title in brackets, e.g. id 3 and title Books give 【3:Books】.
        return "【" + id + ":" + title +  "】";
    }
}
