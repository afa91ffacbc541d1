/*
 * A Deal with extra fields: category placement, a title, newOldPercent and price data.
 * DealCategoryParser fills these after DealParser has set the Deal fields.
 */
package app.model;

/**
 *  DealCategory
 *
 */
public class DealCategory extends Deal {
    private String title;
    private int categoryId; // 自身分类ID
    /**
     * Read from the JSON key pCategoryId.
     */
    private int parentCategoryId; // 父分类ID
    private int newOldPercent;
    private int priceType;
    /**
     * Price text as received, stored next to priceType.
     */
    private String price;

    public String getTitle() {
        return title;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getParentCategoryId() {
        return parentCategoryId;
    }

    public void setParentCategoryId(int parentCategoryId) {
        this.parentCategoryId = parentCategoryId;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public int getNewOldPercent() {
        return newOldPercent;
    }

    public void setNewOldPercent(int newOldPercent) {

        this.newOldPercent = newOldPercent;
    }

    public int getPriceType() {
        return priceType;
    }

    public void setPriceType(int priceType) {
        this.priceType = priceType;
    }

    public String getPrice() {
        return price;
    }

    @Override
    public String toString() {
        // Prints only the id inherited from Deal, e.g. 【12】, so two objects with the same id print
        // alike whatever their titles.
        return "【" + this.id + "】";
    }
}
