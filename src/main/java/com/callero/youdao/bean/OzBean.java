/*
 * Holds one institution entry as ten strings: ids for the row, the user and the school, the school
 * name, a picture path, a phone, and four further values including the rating in pingf. Each field
 * has a getter and setter, and toString prints them all.
 */
package com.callero.youdao.bean;

/**
 * Every field is a string. pingf goes through Float.parseFloat, so it must hold a number and not be
 * null; renzheng is "1" for a verified institution.
 */
public class OzBean {
    private String id;
    private String user_id;
    /**
     * school_id is distinct from id and user_id; the three are stored and returned separately, and
     * no link between them is checked here.
     */
    private String school_id;
    private String school_name;
    private String logo;
    private String renzheng;
    private String hot;
    private String li;
    /**
     * Kept as text: a value such as "4.5" parses to 4.5f, while null throws NullPointerException
     * and non-numeric text throws NumberFormatException in Float.parseFloat.
     */
    private String pingf;
    private String phone;

    @Override
    public String toString() {
        return "OzBean{" +
                "id='" + id + '\'' +
                ", user_id='" + user_id + '\'' +
                ", school_id='" + school_id + '\'' +
                ", school_name='" + school_name + '\'' +
                ", logo='" + logo + '\'' +
                ", renzheng='" + renzheng + '\'' +
                ", hot='" + hot + '\'' +
                ", li='" + li + '\'' +
                ", pingf='" + pingf + '\'' +
                ", phone='" + phone + '\'' +
                '}';
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getSchool_id() {
        return school_id;
    }

    public void setSchool_id(String school_id) {
        this.school_id = school_id;
    }

    public String getSchool_name() {
        return school_name;
    }

    public void setSchool_name(String school_name) {
        this.school_name = school_name;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public String getRenzheng() {
        return renzheng;
    }

    public void setRenzheng(String renzheng) {
        this.renzheng = renzheng;
    }

    public String getHot() {
        return hot;
    }

    public void setHot(String hot) {
        this.hot = hot;
    }

    public String getLi() {
        return li;
    }

    public void setLi(String li) {
        this.li = li;
    }

    public String getPingf() {
        return pingf;
    }

    /**
     * No check is done when the value is set, so a bad rating only fails later, when it is parsed.
     */
    public void setPingf(String pingf) {
        this.pingf = pingf;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }
}
