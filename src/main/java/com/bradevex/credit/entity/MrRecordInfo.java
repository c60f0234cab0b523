package com.bradevex.credit.entity;

/**
 * One 秒人 lookup of mine (MMyMRLogList): the record id, the kind and value looked up, the
 * name found and when.
 */
public class MrRecordInfo {
    private String id;
    private String state;
    private String account;
    private String name;
    private String create_time;

    public String getId() {
        return id;
    }

    public String getState() {
        return state;
    }

    public String getAccount() {
        return account;
    }

    public String getName() {
        return name;
    }

    public String getCreate_time() {
        return create_time;
    }
}
