package com.bradevex.credit.entity;

/**
 * data of getOrder.
 */
public class PayInfo {
    /**
     * The server-signed order string handed to AliPay.pay.
     */
    private String info;

    public String getInfo() {
        return info;
    }
}
