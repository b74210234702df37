package com.callero.youdao.bean;

import java.util.List;

/**
 * One goods order. order_id is a string because it travels as a String intent extra; list is null
 * when the reply has no goods array.
 */
public class AllBean {
    private String order_sn;
    private String order_id;
    private List<ListBean> list;

    @Override
    public String toString() {
        return "AllBean{" +
                "order_sn='" + order_sn + '\'' +
                ", order_id='" + order_id + '\'' +
                ", list=" + list +
                '}';
    }

    public String getOrder_sn() {
        return order_sn;
    }

    public void setOrder_sn(String order_sn) {
        this.order_sn = order_sn;
    }

    public String getOrder_id() {
        return order_id;
    }

    public void setOrder_id(String order_id) {
        this.order_id = order_id;
    }

    public List<ListBean> getList() {
        return list;
    }

    public void setList(List<ListBean> list) {
        this.list = list;
    }

    /**
     * One goods line inside an order. price and num are strings shown as returned; any of them may
     * be null.
     */
    public static class ListBean {
        private String img;
        private String name;
        private String price;
        private String num;
        private String goods_id;

        @Override
        public String toString() {
            return "ListBean{" +
                    "img='" + img + '\'' +
                    ", name='" + name + '\'' +
                    ", price='" + price + '\'' +
                    ", num='" + num + '\'' +
                    ", goods_id='" + goods_id + '\'' +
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

        public String getPrice() {
            return price;
        }

        public void setPrice(String price) {
            this.price = price;
        }

        public String getNum() {
            return num;
        }

        public void setNum(String num) {
            this.num = num;
        }

        public String getGoods_id() {
            return goods_id;
        }

        public void setGoods_id(String goods_id) {
            this.goods_id = goods_id;
        }
    }
}
