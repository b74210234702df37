package com.callero.youdao.bean;

import java.util.List;

/**
 * image is a list of absolute image URLs; it is null when the key is absent.
 */
public class ShopBannerBean {
    private List<String> image;

    @Override
    public String toString() {
        return "ShopBannerBean{" +
                "image=" + image +
                '}';
    }

    public List<String> getImage() {
        return image;
    }

    public void setImage(List<String> image) {
        this.image = image;
    }
}
