/*
 * Keeps a fixed list of ten categories, with ids 1 to 10 in list order, and maps between id, name
 * and list position. getInstance() lazily builds one shared instance under the class lock. The
 * constructor is public, so separate instances with the same defaults can also exist.
 */
package app.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CategoryManager implements Serializable {

    private static CategoryManager instance;
    private List<Category2> categories = new ArrayList<>(10);

    public CategoryManager() {
        //初始化为默认值
        categories.add(new Category2(1, "餐饮美食"));
        categories.add(new Category2(2, "休闲娱乐"));
        categories.add(new Category2(3, "酒店旅游"));
        categories.add(new Category2(4, "快递物流"));
        categories.add(new Category2(5, "婚庆摄影"));
        categories.add(new Category2(6, "装修建材"));
        categories.add(new Category2(7, "维修回收"));
        categories.add(new Category2(8, "商务服务"));
        categories.add(new Category2(9, "怀仁单位"));
        categories.add(new Category2(10, "其他"));
    }

    //单例对象
    public synchronized static CategoryManager getInstance() {
        if (instance == null) {
            instance = new CategoryManager();
        }
        return instance;
    }

    /**
     * Linear search in list order; an id not in the list yields an empty string.
     */
    public String getCategoryName(int categoryId) {
        for (Category2 category : categories) {
            if (category.getId() == categoryId) {
                return category.getName();
            }
        }
        return "";
    }

    /**
     * Returns the position in list order, so id 3 gives 2. An unknown id also gives 0, the same as
     * the first entry.
     */
    public int indexOfCategory(int categoryId) {
        int i = 0;
        for (Category2 category : categories) {
            if (category.getId() == categoryId) {
                return i;
            }
            i++;
        }
        return 0;
    }

    /**
     * Inverse of indexOfCategory for valid positions. An out-of-range position, e.g. -1 or 10,
     * gives 0, which no entry uses as an id.
     */
    public int getCategoryIdAt(int index) {
        if (index >= 0 && index < categories.size()) {
            return categories.get(index).getId();
        } else {
            return 0;
        }
    }
}
