/*
 * Holds one user's profile, such as the data myData returns, as Gson decodes it from a reply; it
 * has no logic beyond getters, setters and toString.
 */
package com.callero.youdao.net.entity;

/**
 * The strings stay null when absent. grade_id is a string that callers later parse as an int. sex
 * is 1 for male, 2 for female, 0 when absent.
 */
public class UserBean {
    /**
     * Gson matches each field to the JSON key with the same spelling, so renaming a field such as
     * grade_name leaves it null after decoding and raises no error.
     */
    private String logo;
    private String name;
    private String grade_name;
    private String grade_id;
    private String phone;
    /**
     * A quoted number such as "2" still decodes here. A non-numeric value makes Gson fail the
     * whole reply, which then reaches the subscriber's onError.
     */
    private int sex;

    @Override
    public String toString() {
        return "UserBean{" +
                "logo='" + logo + '\'' +
                ", name='" + name + '\'' +
                ", grade_name='" + grade_name + '\'' +
                ", grade_id='" + grade_id + '\'' +
                ", phone='" + phone + '\'' +
                ", sex=" + sex +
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

    public String getGrade_name() {
        return grade_name;
    }

    public void setGrade_name(String grade_name) {
        this.grade_name = grade_name;
    }

    public String getGrade_id() {
        return grade_id;
    }

    public void setGrade_id(String grade_id) {
        this.grade_id = grade_id;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }
}
