package com.callero.youdao.bean;

/**
 * price is a string and stays null when absent.
 */
public class PriceBean {
    private String price;

    @Override
    public String toString() {
        return "PriceBean{" +
                "price='" + price + '\'' +
                '}';
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }
}
