package com.callero.youdao.bean;

/**
 * image is a path relative to the API host, not an absolute URL; it stays null when absent.
 */
public class BannerBean {
    private String image;

    @Override
    public String toString() {
        return "BannerBean{" +
                "image='" + image + '\'' +
                '}';
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }
}
