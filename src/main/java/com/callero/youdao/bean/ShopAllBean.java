/*
 * Holds the two product lists of one shop reply, hot and new, which Gson reads from JSON. The
 * outer class only carries the lists. HotBean and NewBean are static nested classes, so they are
 * built without an outer ShopAllBean instance, and they differ only in HotBean's extra sold count.
 * Each list is returned by reference, so a caller that changes it changes the stored list.
 */
package com.callero.youdao.bean;

import com.google.gson.annotations.SerializedName;
import java.util.List;

/**
 * The JSON key new is a Java keyword, so it maps to newX. Either list is null when the key is
 * absent.
 */
public class ShopAllBean {
    private List<HotBean> hot;
    /**
     * Without this annotation Gson would look for a JSON key named newX and leave the list null.
     */
    @SerializedName("new")
    private List<NewBean> newX;

    @Override
    public String toString() {
        // The lists print through their own toString, so each element shows as HotBean{...} or
        // NewBean{...}.
        return "ShopAllBean{" +
                "hot=" + hot +
                ", newX=" + newX +
                '}';
    }

    public List<HotBean> getHot() {
        return hot;
    }

    public void setHot(List<HotBean> hot) {
        this.hot = hot;
    }

    /**
     * The getter uses the name newX, matching the field rather than the JSON key.
     */
    public List<NewBean> getNewX() {
        return newX;
    }

    public void setNewX(List<NewBean> newX) {
        this.newX = newX;
    }

    /**
     * sold is an int and reads 0 when absent; the strings stay null.
     */
    public static class HotBean {
        private String id;
        private String name;
        private String img;
        /**
         * price stays text here, unlike the float price in ShopCarBean.
         */
        private String price;
        /**
         * sold prints unquoted, for example sold=0 when the key is missing.
         */
        private int sold;

        @Override
        public String toString() {
            return "HotBean{" +
                    "id='" + id + '\'' +
                    ", name='" + name + '\'' +
                    ", img='" + img + '\'' +
                    ", price='" + price + '\'' +
                    ", sold=" + sold +
                    '}';
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getImg() {
            return img;
        }

        public void setImg(String img) {
            this.img = img;
        }

        public String getPrice() {
            return price;
        }

        public void setPrice(String price) {
            this.price = price;
        }

        public int getSold() {
            return sold;
        }

        public void setSold(int sold) {
            this.sold = sold;
        }
    }

    /**
     * All four are strings and stay null when absent.
     */
    public static class NewBean {
        /**
         * NewBean has the same four strings as HotBean but no sold count, so a caller showing both
         * lists gets no count for new items.
         */
        private String id;
        private String name;
        private String img;
        private String price;

        @Override
        public String toString() {
            return "NewBean{" +
                    "id='" + id + '\'' +
                    ", name='" + name + '\'' +
                    ", img='" + img + '\'' +
                    ", price='" + price + '\'' +
                    '}';
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getImg() {
            return img;
        }

        public void setImg(String img) {
            this.img = img;
        }

        public String getPrice() {
            return price;
        }

        public void setPrice(String price) {
            this.price = price;
        }
    }
}
