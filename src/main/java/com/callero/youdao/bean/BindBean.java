/*
 * Holds two string values, wei and ali, behind plain getters and setters; toString prints both in
 * quotes, so an unset field shows as 'null'.
 */
package com.callero.youdao.bean;

public class BindBean {
    private String wei;

    private String ali;

    @Override
    public String toString() {
        return "BindBean{" +
                "wei='" + wei + '\'' +
                ", ali='" + ali + '\'' +
                '}';
    }

    public String getWei() {
        return wei;
    }

    public void setWei(String wei) {
        this.wei = wei;
    }

    public String getAli() {
        return ali;
    }

    public void setAli(String ali) {
        this.ali = ali;
    }
}
