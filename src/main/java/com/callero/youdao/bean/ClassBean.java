/*
 * Carries a tiitle string and a time string through plain getters and setters; nothing here checks
 * or parses either, so time stays as text.
 */
package com.callero.youdao.bean;

public class ClassBean {
    private String tiitle;
    private String time;

    @Override
    public String toString() {
        return "ClassBean{" +
                "tiitle='" + tiitle + '\'' +
                ", time='" + time + '\'' +
                '}';
    }

    public String getTiitle() {
        return tiitle;
    }

    public void setTiitle(String tiitle) {
        this.tiitle = tiitle;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
