package com.bradevex.credit.entity;

/**
 * A selectable tag of AppraiseActivity, built by the client. no is the tag number sent in type.
 */
public class TagsInfo {
    private String no;
    private String name;
    private boolean isselect;

    public String getNo() {
        return no;
    }

    public void setNo(String no) {
        this.no = no;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isselect() {
        return isselect;
    }

    public void setIsselect(boolean isselect) {
        this.isselect = isselect;
    }
}
