/*
 * Keeps five string fields, id, title, virtual, yu_virtual and create_time, as a plain record with
 * getter and setter pairs and a toString that quotes each value. Every field, create_time
 * included, is text, so any number or date parsing falls to the caller.
 */
package com.callero.youdao.bean;

public class RecoardBean {

    private String id;
    private String title;
    /**
     * virtual and yu_virtual are separate strings; nothing here computes or links one from the
     * other.
     */
    private String virtual;
    private String yu_virtual;
    private String create_time;

    @Override
    public String toString() {
        return "RecoardBean{" +
                "id='" + id + '\'' +
                ", title='" + title + '\'' +
                ", virtual='" + virtual + '\'' +
                ", yu_virtual='" + yu_virtual + '\'' +
                ", create_time='" + create_time + '\'' +
                '}';
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getVirtual() {
        return virtual;
    }

    public void setVirtual(String virtual) {
        this.virtual = virtual;
    }

    public String getYu_virtual() {
        return yu_virtual;
    }

    public void setYu_virtual(String yu_virtual) {
        this.yu_virtual = yu_virtual;
    }

    public String getCreate_time() {
        return create_time;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }
}
