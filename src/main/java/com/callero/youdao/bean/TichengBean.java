/*
 * Holds one record of four strings (a type, a price, a creation time and y_price), with a getter
 * and setter for each field and a toString that prints them all.
 */
package com.callero.youdao.bean;

/**
 * All four are strings and stay null when absent.
 */
public class TichengBean {
    private String type;
    private String price;
    private String create_time;
    /**
     * y_price is stored beside price as separate text; nothing here relates one to the other.
     */
    private String y_price;

    @Override
    public String toString() {
        // Every value is quoted, so a missing one shows as 'null'.
        return "TichengBean{" +
                "type='" + type + '\'' +
                ", price='" + price + '\'' +
                ", create_time='" + create_time + '\'' +
                ", y_price='" + y_price + '\'' +
                '}';
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getCreate_time() {
        return create_time;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public String getY_price() {
        return y_price;
    }

    public void setY_price(String y_price) {
        this.y_price = y_price;
    }
}
