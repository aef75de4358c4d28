/*
 * Names analytics steps, each pairing a "before" event name with an "after" name. The one-argument
 * constructor sets after to an empty string. getStep and getBefore both return the before name, so
 * PAYMENT_CONFIG, which PaymentConfigManager passes to dcServer through getStep, yields
 * "payment_config", and its getAfter yields "".
 */
package com.misarel.hei.android.constants;

public enum DcStep {

    GET_CODE("get_code", "get_code_result"),
    LOGIN_CONFIRM("login_confirm_before", "login_confirm_after"),
    LOGIN("login_start", "login_end"),
    HISTORY_LOGIN("history_login_before", "history_login_after"),
    LOGIN_CHANNEL("login_channel_start", "login_channel_end"),
    GET_CID_CODE("get_cid_code", "get_cid_code_result"),
    BIND_CID("bind_cid_start", "bind_cid_end"),
    REGISTER_CONFIRM("register_confirm_before", "register_confirm_after"),
    ACCOUNT_EXIST("account_exist_before", "account_exist_after"),
    LOGOUT("logout_start", "logout_end"),
    LOGOUT_CHANNEL("logout_channel_start", "logout_channel_end"),
    HEI_INIT_ORDERID("hei_init_orderId"),
    HEI_INIT_ORDERID_REQUEST("hei_init_orderid_before", "hei_init_orderid_after"),
    HEI_CHECK_ORDER("hei_check_order_before", "hei_check_order_after"),
    HEI_PAY_ORDER("hei_pay_order_before", "hei_pay_order_after"),
    HEI_CANCEL_ORDER("hei_cancel_order_before", "hei_cancel_order_after"),
    HEI_FAILED_ORDER("hei_failed_order_before", "hei_failed_order_after"),
    HEI_PAY_GETINFO("hei_pay_getinfo_before", "hei_pay_getinfo_after"),
    HEI_QUERY_ORDER("hei_query_order"),
    HEI_PAY_RESULT("hei_pay", "hei_pay_result"),
    CUBE_QUERY_REALNAMES("cube_query_realnames_before", "cube_query_realnames_after"),
    CUBE_REALNAMES("cube_realnames_before", "cube_realnames_after"),
    CUBE_QUERY_PAYMENT("cube_query_payment_before", "cube_query_payment_after"),
    CUBE_RELATIONS("cube_relations_before", "cube_relations_after"),
    CUBE_STATUSES("cube_statuses_before", "cube_statuses_after"),
    CUBE_GEOIPS("cube_geoips_before", "cube_geoips_after"),
    CUBE_SHARE_REALNAMES("cube_share_realnames_before", "cube_share_realnames_after"),
    CUBE_ABTEST("cube_abtest_before", "cube_abtest_after"),
    CUBE_AUDIT("cube_audit_before", "cube_audit_after"),
    CUBE_OPERATION("cube_operation_before", "cube_operation_after"),
    CUBE_BATCH_ACTIVATE("cube_batchActivate_before", "cube_batchActivate_after"),
    DC_CONFIG("dc_config"),
    FRONT_CONFIG("front_config"),
    PAYMENT_CONFIG("payment_config"),
    REGISTER("register", "register_after");
    private final String before;
    private final String after;

    /**
     * Used for single-event steps such as DC_CONFIG or HEI_QUERY_ORDER. Callers reading getAfter
     * for these get "" and never null.
     */
    DcStep(String before) {
        this.before = before;
        this.after = "";
    }

    DcStep(String before, String after) {
        this.before = before;
        this.after = after;
    }

    /**
     * Returns the same value as getBefore; callers logging a single event use this name.
     */
    public String getStep() {
        return before;
    }

    public String getBefore() {
        return before;
    }

    public String getAfter() {
        return after;
    }
}
