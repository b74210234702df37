package com.callero.youdao.net.entity;

/**
 * Login reply data. token and phone stay null when absent; expires is in seconds and reads 0 when
 * absent.
 */
public class LoginBean {
    private String token;
    private String phone;
    private int expires;

    @Override
    public String toString() {
        return "LoginBean{" +
                "token='" + token + '\'' +
                ", phone='" + phone + '\'' +
                ", expires=" + expires +
                '}';
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public int getExpires() {
        return expires;
    }

    public void setExpires(int expires) {
        this.expires = expires;
    }
}
