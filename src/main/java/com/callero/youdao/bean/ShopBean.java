package com.callero.youdao.bean;

/**
 * Used for both goods and video favourites: goods fill goods_id and img, videos fill video_id and
 * image, so the other pair stays null. id is the favourite row id. apply is an int and reads 0 when
 * absent.
 */
public class ShopBean {
    private String id;
    private String goods_id;
    private String video_id;
    private String name;
    private String price;
    private String img;
    private String image;
    private int apply;

    @Override
    public String toString() {
        return "ShopBean{" +
                "id='" + id + '\'' +
                ", goods_id='" + goods_id + '\'' +
                ", video_id='" + video_id + '\'' +
                ", name='" + name + '\'' +
                ", price='" + price + '\'' +
                ", img='" + img + '\'' +
                ", image='" + image + '\'' +
                ", apply=" + apply +
                '}';
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getGoods_id() {
        return goods_id;
    }

    public void setGoods_id(String goods_id) {
        this.goods_id = goods_id;
    }

    public String getVideo_id() {
        return video_id;
    }

    public void setVideo_id(String video_id) {
        this.video_id = video_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public int getApply() {
        return apply;
    }

    public void setApply(int apply) {
        this.apply = apply;
    }
}
