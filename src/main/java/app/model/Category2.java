/*
 * Holds an immutable id–name pair for a category; toString() renders it in corner brackets, e.g.
 * id 3 with name X becomes 【3:X】.
 */
package app.model;

public class Category2 extends PlaceholderModel {

    private int id;
    private String name;

    //构造函数
    public Category2(int id, String name) {
        this.id = id;
        this.name = name;
    }

    //get方法
    public int getId() {
        return id;
    }

    //get方法
    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return "【" + id + ":" + name + "】";
    }
}
