package com.callero.youdao.bean;

/**
 * id, level and parent_id are primitive ints compared with ==, and read 0 when absent. level 1 is a
 * group; level 2 is an item whose parent_id is its group's id.
 */
public class GradeBean {
    private int id;
    private String name;
    private int level;
    private int parent_id;

    @Override
    public String toString() {
        return "GradeBean{" +
                "id=" + id +
                ", name='" + name + '\'' +
                ", level=" + level +
                ", parent_id=" + parent_id +
                '}';
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int getParent_id() {
        return parent_id;
    }

    public void setParent_id(int parent_id) {
        this.parent_id = parent_id;
    }
}
