/*
 * Holds a qrcode string and an invitationCode string with getters and setters; nothing here builds
 * or checks either value, and toString prints both quoted.
 */
package com.callero.youdao.bean;

public class YaoMsgBean {
    private String qrcode;
    private String invitationCode;

    @Override
    public String toString() {
        return "YaoMsgBean{" +
                "qrcode='" + qrcode + '\'' +
                ", invitationCode='" + invitationCode + '\'' +
                '}';
    }

    public String getQrcode() {
        return qrcode;
    }

    public void setQrcode(String qrcode) {
        this.qrcode = qrcode;
    }

    public String getInvitationCode() {
        return invitationCode;
    }

    public void setInvitationCode(String invitationCode) {
        this.invitationCode = invitationCode;
    }
}
