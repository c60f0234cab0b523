package com.bradevex.credit.entity;

/**
 * data of the convenience-service calls: the first query call, MGetReturnMsg and the SMS calls.
 */
public class ServiceInfo {
    /**
     * First call: "0" when the task was accepted.
     */
    private String state;
    /**
     * The task id, sent back as id.
     */
    private String id;
    /**
     * Sent back with the SMS code.
     */
    private String token;
    /**
     * MGetReturnMsg: "1" an SMS code is needed, "2" still running, "3" wrong input, "5" failed,
     * "6" done.
     */
    private String isInput;
    /**
     * SMS calls: "0" when the code was accepted, otherwise msg tells why.
     */
    private String code;
    private String msg;

    public String getState() {
        return state;
    }

    public String getId() {
        return id;
    }

    public String getToken() {
        return token;
    }

    public String getIsInput() {
        return isInput;
    }

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
