/*
 * Pairs a string id with a gradle string; the only constructor takes both, so an instance always
 * starts with the two values given, and the setters can replace either later.
 */
package com.callero.youdao.bean;

public class GradleItemBean {
    private String id;
    private String gradle;

    @Override
    public String toString() {
        return "ItemBean{" +
                "id='" + id + '\'' +
                ", gradle='" + gradle + '\'' +
                '}';
    }

    /**
     * Both arguments are stored as given, null included.
     */
    public GradleItemBean(String id, String gradle) {
        this.id = id;
        this.gradle = gradle;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getGradle() {
        return gradle;
    }

    public void setGradle(String gradle) {
        this.gradle = gradle;
    }
}
