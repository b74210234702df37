/*
 * Holds one forum post entry: its id, title, optional picture, read count, school name and
 * creation time, with one getter and setter per field and a toString that prints them all. Only
 * reading_quantity is numeric; the other fields are strings stored as given.
 */
package com.callero.youdao.bean;

/**
 * logo is null for a post without a picture. id is a string because it is passed on as the
 * article_id String extra. reading_quantity is an int and reads 0 when absent.
 */
public class ForumBean {
    private String id;
    private String title;
    private String logo;
    /**
     * Because it is an int, toString prints it unquoted, for example reading_quantity=0 when it is
     * unset.
     */
    private int reading_quantity;
    private String school_name;
    private String create_time;

    @Override
    public String toString() {
        return "ForumBean{" +
                "id='" + id + '\'' +
                ", title='" + title + '\'' +
                ", logo='" + logo + '\'' +
                ", reading_quantity=" + reading_quantity +
                ", school_name='" + school_name + '\'' +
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

    public String getLogo() {
        return logo;
    }

    /**
     * No check is made here, so passing null marks the post as having no picture.
     */
    public void setLogo(String logo) {
        this.logo = logo;
    }

    public int getReading_quantity() {
        return reading_quantity;
    }

    public void setReading_quantity(int reading_quantity) {
        this.reading_quantity = reading_quantity;
    }

    public String getSchool_name() {
        return school_name;
    }

    public void setSchool_name(String school_name) {
        this.school_name = school_name;
    }

    public String getCreate_time() {
        return create_time;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }
}
