package com.callero.youdao.bean;

/**
 * Both strings stay null when absent, and the ticker then shows the text null.
 */
public class BroadcastBean {
    private String name;
    private String course_name;

    @Override
    public String toString() {
        return "BroadcastBean{" +
                "name='" + name + '\'' +
                ", course_name='" + course_name + '\'' +
                '}';
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCourse_name() {
        return course_name;
    }

    public void setCourse_name(String course_name) {
        this.course_name = course_name;
    }
}
