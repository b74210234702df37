package com.callero.youdao.bean;

import com.callero.youdao.net.entity.WeiXinBean;

/**
 * Reply of v1/Recharge with pay_type 1. wx_pay is null when the key is absent.
 */
public class WeiBean {
    private WeiXinBean wx_pay;

    @Override
    public String toString() {
        return "WeiBean{" +
                "wx_pay=" + wx_pay +
                '}';
    }

    public WeiXinBean getWx_pay() {
        return wx_pay;
    }

    public void setWx_pay(WeiXinBean wx_pay) {
        this.wx_pay = wx_pay;
    }
}
