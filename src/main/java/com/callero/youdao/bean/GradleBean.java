/*
 * Groups selectable grade items under one heading name. The outer object holds the heading and a
 * list of ItemBean entries, and each ItemBean keeps an id, a label and a selection state that
 * callers change with setState. Because ItemBean is an inner class, every item is tied to the
 * GradleBean instance it was created from.
 */
package com.callero.youdao.bean;

import java.util.List;

/**
 * Client-side grouping of grades, never parsed from JSON. name and itemList stay null until set.
 */
public class GradleBean {
    private String name;
    /**
     * The list is stored by reference, so any change a caller makes to it after setItemList also
     * shows up here.
     */
    private List<ItemBean> itemList;

    @Override
    public String toString() {
        return "GradleBean{" +
                "name='" + name + '\'' +
                ", itemList=" + itemList +
                '}';
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<ItemBean> getItemList() {
        return itemList;
    }

    public void setItemList(List<ItemBean> itemList) {
        this.itemList = itemList;
    }

    /**
     * A non-static inner class: callers create it with gb.new ItemBean(id, gradle, state). state 1
     * means selected, 0 not selected.
     */
    public class ItemBean {
        private int id;
        private String gradle;
        private int state;

        /**
         * No validation is done: any id, label or state value is stored exactly as given.
         */
        public ItemBean(int id, String gradle, int state) {
            this.id = id;
            this.gradle = gradle;
            this.state = state;
        }

        @Override
        public String toString() {
            return "ItemBean{" +
                    "id=" + id +
                    ", gradle='" + gradle + '\'' +
                    ", state=" + state +
                    '}';
        }

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getGradle() {
            return gradle;
        }

        public void setGradle(String gradle) {
            this.gradle = gradle;
        }

        public int getState() {
            return state;
        }

        public void setState(int state) {
            this.state = state;
        }
    }
}
