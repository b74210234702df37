/*
 * Holds one record made of a name, an integer status and a creation-time string, with a getter and
 * setter for each field and a toString that prints all three.
 */
package com.callero.youdao.bean;

/**
 * status is an int and reads 0 when absent; name and create_time stay null.
 */
public class DetailBean {
    private String name;
    private int status;
    private String create_time;

    @Override
    public String toString() {
        // toString prints status unquoted and the two strings in single quotes, so a missing
        // string shows as 'null'.
        return "DetailBean{" +
                "name='" + name + '\'' +
                ", status=" + status +
                ", create_time='" + create_time + '\'' +
                '}';
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getCreate_time() {
        return create_time;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }
}
