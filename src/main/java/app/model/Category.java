/*
 * Holds a product category's numeric id and name, both fixed at construction with no setters;
 * ProductCategories builds its fixed list from these.
 */
package app.model;

public class Category extends PlaceholderModel {
    private int categoryId;
    private String name;

    public Category(int categoryId, String name) {
        this.categoryId = categoryId;
        this.name = name;
    }

    public int getCategoryId() {
        return categoryId;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        // Renders 【id:name】, so id 3 named 超市百货 prints 【3:超市百货】.
        StringBuilder sb = new StringBuilder();
        sb.append("【");
        sb.append(this.categoryId);
        sb.append(":");
        sb.append(this.name);
        sb.append("】");
        return sb.toString();
    }
}
