package com.bradevex.credit.entity;

/**
 * data of the WeChat pay order, passed whole to WXPay.pay. The app reads none of it, so its keys
 * are not known.
 */
public class WXPayInfo {
}
