/*
 * Stores one record with an int id and string article_id, title, zname and logo, each reached
 * through a getter and setter pair. Nothing validates the values, and toString quotes every string
 * field while printing id bare.
 */
package com.callero.youdao.bean;

public class CollForumBean {
    /**
     * A primitive int, so a new instance reads 0 until set, while the string fields start as null.
     */
    private int id;
    private String article_id;
    private String title;
    private String zname;
    private String logo;

    @Override
    public String toString() {
        return "CollForumBean{" +
                "id=" + id +
                ", article_id='" + article_id + '\'' +
                ", title='" + title + '\'' +
                ", zname='" + zname + '\'' +
                ", logo='" + logo + '\'' +
                '}';
    }

    public String getArticle_id() {
        return article_id;
    }

    public void setArticle_id(String article_id) {
        this.article_id = article_id;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getZname() {
        return zname;
    }

    public void setZname(String zname) {
        this.zname = zname;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }
}
