/*
 * Holds four strings and one float value, with a getter and setter for each field and a toString
 * that lists all five.
 */
package com.callero.youdao.bean;

/**
 * rat is a float for RatingBar.setRating and reads 0 when never set; the strings stay null.
 */
public class EvaBean {
    private String img;
    private String name;
    private String msg;
    private String time;
    private float rat;

    /**
     * toString quotes the four strings and prints rat as a float, so an unset rating shows as 0.0.
     */
    @Override
    public String toString() {
        return "EvaBean{" +
                "img='" + img + '\'' +
                ", name='" + name + '\'' +
                ", msg='" + msg + '\'' +
                ", time='" + time + '\'' +
                ", rat=" + rat +
                '}';
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public float getRat() {
        return rat;
    }

    /**
     * No clamping happens here, so any float, including a negative value or NaN, is kept exactly
     * as passed.
     */
    public void setRat(float rat) {
        this.rat = rat;
    }
}
