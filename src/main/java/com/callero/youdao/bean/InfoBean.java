/*
 * Holds one entry of id, title and content text, with a getter and setter for each field and a
 * toString that prints all three.
 */
package com.callero.youdao.bean;

/**
 * All three are strings and stay null when absent.
 */
public class InfoBean {
    private String id;
    private String title;
    private String content;

    @Override
    public String toString() {
        // Each field is quoted in the output, so a missing value shows as 'null'.
        return "InfoBean{" +
                "id='" + id + '\'' +
                ", title='" + title + '\'' +
                ", content='" + content + '\'' +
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

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
