package com.callero.youdao.bean;

/**
 * id is an int because it is passed on as an int intent extra; it reads 0 when absent. cityName may
 * be null.
 */
public class CityMsgBean {
    private int id;
    private String cityName;

    @Override
    public String toString() {
        return "CityMsgBean{" +
                "id=" + id +
                ", cityName='" + cityName + '\'' +
                '}';
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }
}
