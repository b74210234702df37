package com.callero.youdao.bean;

/**
 * is_mo is 1 for the default address. check is client-side selection state, never sent by the
 * server: it reads 0 after parsing until the screen copies is_mo into it. The strings stay null
 * when absent.
 */
public class AddrBean {
    private String id;
    private String name;
    private String phone;
    private String shiqu;
    private String address;
    private int is_mo;
    private int check;

    @Override
    public String toString() {
        return "AddrBean{" +
                "id='" + id + '\'' +
                ", name='" + name + '\'' +
                ", phone='" + phone + '\'' +
                ", shiqu='" + shiqu + '\'' +
                ", address='" + address + '\'' +
                ", is_mo=" + is_mo +
                ", check=" + check +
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

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getShiqu() {
        return shiqu;
    }

    public void setShiqu(String shiqu) {
        this.shiqu = shiqu;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public int getIs_mo() {
        return is_mo;
    }

    public void setIs_mo(int is_mo) {
        this.is_mo = is_mo;
    }

    public int getCheck() {
        return check;
    }

    public void setCheck(int check) {
        this.check = check;
    }
}
