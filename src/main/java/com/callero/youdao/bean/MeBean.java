/*
 * Holds five strings for one user (logo, name, phone, price and virtual), each with a getter and
 * setter, and all of them printed by toString.
 */
package com.callero.youdao.bean;

/**
 * Every field is a string, so each can go straight to TextView.setText; logo is null when the user
 * has no picture.
 */
public class MeBean {
    /**
     * Nothing here checks the value, so a null logo reaches the caller unchanged.
     */
    private String logo;
    private String name;
    private String phone;
    /**
     * price is text, not a number, so no arithmetic is done on it here and whatever format the
     * source sends is kept as is.
     */
    private String price;
    private String virtual;

    @Override
    public String toString() {
        return "MeBean{" +
                "logo='" + logo + '\'' +
                ", name='" + name + '\'' +
                ", phone='" + phone + '\'' +
                ", price='" + price + '\'' +
                ", virtual='" + virtual + '\'' +
                '}';
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getVirtual() {
        return virtual;
    }

    public void setVirtual(String virtual) {
        this.virtual = virtual;
    }
}
