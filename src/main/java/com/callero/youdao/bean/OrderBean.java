/*
 * Holds one order row: ids, an order number, a name, two picture keys, a price and a count. Every
 * field is a string with a getter and setter, and toString lists every field.
 */
package com.callero.youdao.bean;

/**
 * One study (course) order. id and type_id are strings because they travel as String intent extras.
 * image and img are separate keys read by different adapters; either may be null.
 */
public class OrderBean {
    private String id;
    private String type_id;
    /**
     * order_sn is a separate string from id; nothing here ties the two together.
     */
    private String order_sn;
    private String name;
    private String image;
    private String img;
    /**
     * price and num are kept as text, so the caller must parse both before working out a total;
     * for example, "12.5" and "2" give 25.0.
     */
    private String price;
    private String num;

    @Override
    public String toString() {
        // Both image and img are printed, which shows which of the two keys a given reply filled.
        return "OrderBean{" +
                "id='" + id + '\'' +
                ", type_id='" + type_id + '\'' +
                ", order_sn='" + order_sn + '\'' +
                ", name='" + name + '\'' +
                ", image='" + image + '\'' +
                ", img='" + img + '\'' +
                ", price='" + price + '\'' +
                ", num='" + num + '\'' +
                '}';
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getType_id() {
        return type_id;
    }

    public void setType_id(String type_id) {
        this.type_id = type_id;
    }

    public String getOrder_sn() {
        return order_sn;
    }

    public void setOrder_sn(String order_sn) {
        this.order_sn = order_sn;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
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

    public String getNum() {
        return num;
    }

    public void setNum(String num) {
        this.num = num;
    }
}
