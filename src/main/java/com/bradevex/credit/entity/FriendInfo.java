package com.bradevex.credit.entity;

/**
 * A user found for the current one. friendList sends headImage and phone; compareUserHeadImg
 * sends headImg and account for the same things.
 */
public class FriendInfo {
    private String name;
    private String headImage;
    private String headImg;
    private String phone;
    private String account;

    public String getName() {
        return name;
    }

    public String getHeadImage() {
        return headImage;
    }

    public String getHeadImg() {
        return headImg;
    }

    public String getPhone() {
        return phone;
    }

    public String getAccount() {
        return account;
    }
}
