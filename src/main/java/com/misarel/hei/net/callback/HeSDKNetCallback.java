/*
 * Defines the callback for the support requests: a result code plus a message string. ResultCode
 * gives each outcome a Chinese label and a fixed integer.
 */
package com.misarel.hei.net.callback;

/**
 * 支持性接口相关回调
 **/
public interface HeSDKNetCallback {
    /**
     * @param code call back statusCode
     * @param msg message
     */
    void onResult(ResultCode code, String msg);
    enum ResultCode {

        SUCCESS("成功",1),

        FAILED("失败",0),

        CANCEL("取消",2),

        UNKNOWN("未知",3),

        GAME_SERVER_FAILURE("服务器异常",4),

        FRAUD("欺诈",5),

        DUPLICATE_ORDER("订单已消费或已退款，重复发货",6),

        REPEAT_ADD_COIN("订单已发货，重复加币",7),

        RETRY("重试",8),

        MALFORMED("格式异常",9),

        ADD_COIN_ERROR("给游戏加币时发生错误",10),

        CONSUME_ERROR("订单更新到已消费状态时发生错误",11),

        DUPLICATE_CHANNEL_ORDER_ID("重复的订单ID",12),

        LOGIN_REAL_NAME_FAIL("实名认证失败或取消",13),

        /**
         * 网络异常
         */
        NETWORK_ERROR("网络异常",14),
        /**
         * 账号不匹配
         */
        ACCOUNT_NOT_MATCH("账号不匹配",15),
        /**
         * 登录状态中
         */
        ACCOUNT_LOGINING("登录状态中",16);

        private String name;
        /**
         * This is the numeric code that toEntry matches. Each constant has a distinct value from 0
         * to 16.
         */
        private int value;

        private ResultCode(String name, int value) {
            this.name = name;
            this.value = value;
        }

        /**
         * Does a linear search over values(). Any integer with no match, such as 99, falls back to
         * FAILED, the same result as 0.
         */
        public static ResultCode toEntry(int value) {
            ResultCode code = FAILED;
            for (ResultCode type : values()) {
                if (type.value() == value) {
                    code = type;
                    break;
                }
            }
            return code;
        }

        /**
         * Returns the Chinese label, not the constant name, so use name() or value() where a fixed
         * identifier is needed.
         */
        public String toString() {
            return this.name;
        }

        public int value() {
            return this.value;
        }
    }
}
