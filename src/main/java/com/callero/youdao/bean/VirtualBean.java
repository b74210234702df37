/*
 * Wraps a single string named virtual with a getter and setter; toString prints it in quotes.
 */
package com.callero.youdao.bean;

public class VirtualBean {
    private String virtual;

    @Override
    public String toString() {
        return "VirtualBean{" +
                "virtual='" + virtual + '\'' +
                '}';
    }

    public String getVirtual() {
        return virtual;
    }

    public void setVirtual(String virtual) {
        this.virtual = virtual;
    }
}
