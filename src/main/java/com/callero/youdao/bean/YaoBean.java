/*
 * Groups four string values, leiji_price, recommend_ge, dai_price and yi_price, behind getter and
 * setter pairs. The price-named fields are strings, not numbers, so any arithmetic or formatting
 * needs the caller to parse them. toString quotes the first three values and prints yi_price
 * without quotes.
 */
package com.callero.youdao.bean;

public class YaoBean {
    private String leiji_price;
    private String recommend_ge;
    private String dai_price;
    private String yi_price;

    @Override
    public String toString() {
        return "YaoBean{" +
                "leiji_price='" + leiji_price + '\'' +
                ", recommend_ge='" + recommend_ge + '\'' +
                ", dai_price='" + dai_price + '\'' +
                ", yi_price=" + yi_price +
                '}';
    }

    public String getLeiji_price() {
        return leiji_price;
    }

    public void setLeiji_price(String leiji_price) {
        this.leiji_price = leiji_price;
    }

    public String getRecommend_ge() {
        return recommend_ge;
    }

    public void setRecommend_ge(String recommend_ge) {
        this.recommend_ge = recommend_ge;
    }

    public String getDai_price() {
        return dai_price;
    }

    public void setDai_price(String dai_price) {
        this.dai_price = dai_price;
    }

    public String getYi_price() {
        return yi_price;
    }

    public void setYi_price(String yi_price) {
        this.yi_price = yi_price;
    }
}
