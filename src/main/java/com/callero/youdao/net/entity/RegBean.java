package com.callero.youdao.net.entity;

/**
 * No fields: callers never read the data of these replies.
 */
public class RegBean {
    @Override
    public String toString() {
        return "RegBean{}";
    }
}
