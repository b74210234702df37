package com.callero.youdao.bean;

/**
 * Reply of v1/Recharge with pay_type 1. wx_pay is null when the key is absent.
 */
public class WeiBean {
    private WxPayBean wx_pay;

    @Override
    public String toString() {
        return "WeiBean{" +
                "wx_pay=" + wx_pay +
                '}';
    }

    public WxPayBean getWx_pay() {
        return wx_pay;
    }

    public void setWx_pay(WxPayBean wx_pay) {
        this.wx_pay = wx_pay;
    }

    /**
     * WeChat PayReq values, all strings; any may be null.
     */
    public static class WxPayBean {
        private String appid;
        private String partnerid;
        private String prepayid;
        private String noncestr;
        private String timestamp;
        private String sign;

        @Override
        public String toString() {
            return "WxPayBean{" +
                    "appid='" + appid + '\'' +
                    ", partnerid='" + partnerid + '\'' +
                    ", prepayid='" + prepayid + '\'' +
                    ", noncestr='" + noncestr + '\'' +
                    ", timestamp='" + timestamp + '\'' +
                    ", sign='" + sign + '\'' +
                    '}';
        }

        public String getAppid() {
            return appid;
        }

        public void setAppid(String appid) {
            this.appid = appid;
        }

        public String getPartnerid() {
            return partnerid;
        }

        public void setPartnerid(String partnerid) {
            this.partnerid = partnerid;
        }

        public String getPrepayid() {
            return prepayid;
        }

        public void setPrepayid(String prepayid) {
            this.prepayid = prepayid;
        }

        public String getNoncestr() {
            return noncestr;
        }

        public void setNoncestr(String noncestr) {
            this.noncestr = noncestr;
        }

        public String getTimestamp() {
            return timestamp;
        }

        public void setTimestamp(String timestamp) {
            this.timestamp = timestamp;
        }

        public String getSign() {
            return sign;
        }

        public void setSign(String sign) {
            this.sign = sign;
        }
    }
}
