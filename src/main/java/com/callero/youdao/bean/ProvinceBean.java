package com.callero.youdao.bean;

/**
 * id is an int and reads 0 when absent; shortName may be null.
 */
public class ProvinceBean {
    private int id;
    private String shortName;

    @Override
    public String toString() {
        return "ProvinceBean{" +
                "id=" + id +
                ", shortName='" + shortName + '\'' +
                '}';
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getShortName() {
        return shortName;
    }

    public void setShortName(String shortName) {
        this.shortName = shortName;
    }
}
