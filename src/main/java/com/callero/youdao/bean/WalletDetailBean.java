/*
 * Holds one line of title, price, type and creation time, all as text, with a getter and setter
 * for each field and a toString that lists them all.
 */
package com.callero.youdao.bean;

/**
 * All four are strings and stay null when absent.
 */
public class WalletDetailBean {
    private String title;
    /**
     * price stays text, so any sign or currency mark in the source is kept as is, and no sum is
     * formed here.
     */
    private String price;
    private String type;
    private String create_time;

    @Override
    public String toString() {
        return "WalletDetailBean{" +
                "title='" + title + '\'' +
                ", price='" + price + '\'' +
                ", type='" + type + '\'' +
                ", create_time='" + create_time + '\'' +
                '}';
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getCreate_time() {
        return create_time;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }
}
