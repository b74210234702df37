package com.callero.youdao.bean;

/**
 * pay is the Alipay order string; it stays null when absent.
 */
public class RechargeBean {
    private String pay;

    @Override
    public String toString() {
        return "RechargeBean{" +
                "pay='" + pay + '\'' +
                '}';
    }

    public String getPay() {
        return pay;
    }

    public void setPay(String pay) {
        this.pay = pay;
    }
}
