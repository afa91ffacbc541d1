/*
 * Holds a fixed list of ten product categories with ids 1 through 10, built in the constructor,
 * and looks up a category name by id. getInstance lazily creates one shared instance under the
 * class lock, though the public constructor also allows separate copies.
 */
package app.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 商品分类
 */
public class ProductCategories implements Serializable {

    private List<Category> categories = new ArrayList<Category>(10);
    private static ProductCategories instance;

    public ProductCategories() {
        categories.add(new Category(1, "餐饮美食"));
        categories.add(new Category(2, "酒店娱乐"));
        categories.add(new Category(3, "超市百货"));
        categories.add(new Category(4, "服饰箱包"));
        categories.add(new Category(5, "家具建材"));
        categories.add(new Category(6, "数码家电"));
        categories.add(new Category(7, "礼品手工"));
        categories.add(new Category(8, "农副粮油"));
        categories.add(new Category(9, "本地服务"));
        categories.add(new Category(10, "其他"));
    }

    public static synchronized ProductCategories getInstance() {
        if (ProductCategories.instance == null) {
            ProductCategories.instance = new ProductCategories();
        }
        return ProductCategories.instance;
    }

    /**
     * Linear search over the list; an id outside 1 to 10, such as 0, returns an empty string
     * rather than null.
     */
    public String getName(int categoryId) {
        for (Category category : categories) {
            if (category.getCategoryId() == categoryId) {
                return category.getName();
            }
        }
        return "";
    }

    /**
     * Returns the internal list itself, so changes made by callers affect every later getName on
     * this instance.
     */
    public List<Category> getCategories() {
        return categories;
    }

}
