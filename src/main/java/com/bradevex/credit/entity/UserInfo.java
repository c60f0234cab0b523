package com.bradevex.credit.entity;

/**
 * The signed-in user: data of MLogin and MRegist, kept by LocalData and saved as JSON under
 * "LastLogin". The app patches its own copy after a change instead of asking the server again.
 */
public class UserInfo {
    /**
     * Sent as userid.
     */
    private String id;
    /**
     * The login token, sent as verify.
     */
    private String verify;
    /**
     * "1" person, "2" company.
     */
    private String state;
    /**
     * "0" no own report yet, "1" created.
     */
    private String isInit;
    /**
     * "2" VIP.
     */
    private String vipLevel;
    /**
     * "0" unknown, "1" female, "2" male; may be null.
     */
    private String sex;
    /**
     * Avatar path relative to BaseConstant.PIC_URL, "" for none.
     */
    private String headImage;
    private String nickName;
    /**
     * A person's self-description or a company's business.
     */
    private String info;
    /**
     * The login id as typed: phone number or e-mail.
     */
    private String account;

    public String getId() {
        return id;
    }

    public String getVerify() {
        return verify;
    }

    public String getState() {
        return state;
    }

    public String getIsInit() {
        return isInit;
    }

    public void setIsInit(String isInit) {
        this.isInit = isInit;
    }

    public String getVipLevel() {
        return vipLevel;
    }

    public void setVipLevel(String vipLevel) {
        this.vipLevel = vipLevel;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getHeadImage() {
        return headImage;
    }

    public void setHeadImage(String headImage) {
        this.headImage = headImage;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }
}
