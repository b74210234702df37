/*
 * Holds one line of goods: id, name, picture, sku, a float unit price, a quantity and a check
 * state. There is a getter and setter for each field, and toString lists them all.
 */
package com.callero.youdao.bean;

/**
 * price is a float because callers sum price * goods_count into a float. state is client-side check
 * state (1 = checked), never sent by the server.
 */
public class ShopCarBean {
    private String id;
    private String name;
    private String img;
    private String sku;
    /**
     * A worked line total: a price of 12.5 with a goods_count of 2 gives 25.0, which is added to
     * the running float sum.
     */
    private float price;
    /**
     * goods_count is an int, so it reads 0 when unset, and the line then adds nothing to a price *
     * goods_count sum.
     */
    private int goods_count;
    private int state;

    @Override
    public String toString() {
        return "ShopCarBean{" +
                "id='" + id + '\'' +
                ", name='" + name + '\'' +
                ", img='" + img + '\'' +
                ", sku='" + sku + '\'' +
                ", price=" + price +
                ", goods_count=" + goods_count +
                ", state=" + state +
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

    public String getSku() {
        return sku;
    }

    public void setSku(String sku) {
        this.sku = sku;
    }

    public float getPrice() {
        return price;
    }

    public void setPrice(float price) {
        this.price = price;
    }

    public int getGoods_count() {
        return goods_count;
    }

    public void setGoods_count(int goods_count) {
        this.goods_count = goods_count;
    }

    public int getState() {
        return state;
    }

    /**
     * setState only stores the value; nothing here keeps it to 0 or 1.
     */
    public void setState(int state) {
        this.state = state;
    }
}
